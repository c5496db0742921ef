// Stand-in for Minecraft's Entity: a UUID, a position, a team, the glowing/invisible flags (set by
// the host) and its world.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private double x, y, z;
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

    void setWorld(class_1937 world) {
        this.world = world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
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
}
