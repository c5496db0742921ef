// Stand-in for Minecraft's Entity: a UUID, a network id, a position and where it looks, a team,
// the glowing/invisible flags (set by the host) and its world.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private double x, y, z;
    private float yaw, pitch;
    private class_268 team;
    private boolean glowing, invisible;
    private class_1937 world = new class_1937(false);

    public class_1297(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    /** Its world: a server world until a client world takes the entity in. */
    public class_1937 method_37908() {
        return world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    /** The look direction from yaw and pitch (degrees; both 0 here: looking along +z). */
    public class_243 method_5720() {
        double pitch = Math.toRadians(this.pitch), yaw = Math.toRadians(-this.yaw);
        return new class_243(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double method_23321() {
        return z;
    }

    public void setAngles(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    public class_268 method_5781() {
        return team;
    }

    public boolean method_5851() {
        return glowing;
    }

    public boolean method_5767() {
        return invisible;
    }

    /** Plays a sound at the entity: printed as the sound manager prints it. */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        host.Host.print("sound " + class_1109.method_4757(sound, pitch, volume));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setTeam(class_268 team) {
        this.team = team;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    private static int nextId = 1;
    private final int id = nextId++;

    /** The network id (a counter, from 1). */
    public int method_5628() {
        return id;
    }

    public class_1299<?> method_5864() {
        return class_1299.UNTYPED;
    }

    /** Entities in the stand-in world stay alive while they are in it. */
    public boolean method_5805() {
        return true;
    }

    /** The entity it rides; the stand-in has no riding. */
    public class_1297 method_5854() {
        return null;
    }

    public double method_5707(class_243 pos) {
        return new class_243(x, y, z).method_1025(pos);
    }

    /** A box 0.6 wide and 1.8 high standing on the position. */
    public class_238 method_5829() {
        return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    /** The eyes, 1.62 above the position. */
    public class_243 method_5836(float tickDelta) {
        return new class_243(x, y + 1.62, z);
    }

    /** The unit vector it looks along: yaw 0 faces +z (south), pitch 90 straight down. */
    public class_243 method_5828(float tickDelta) {
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
