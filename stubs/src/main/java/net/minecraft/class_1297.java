// Stand-in for Minecraft's Entity: a UUID, a network id, its type, a position and where it looks, a
// team, the glowing/invisible/sneaking flags (set by the host), its world, the entity it rides and
// its passengers, and the hooks an entity type overrides (no physics: nothing moves it).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private double x, y, z;
    private float yaw, pitch;
    private class_268 team;
    private boolean glowing, invisible, sneaking, removed;
    private class_1937 world = new class_1937(false);
    private class_1299<?> type = class_1299.UNTYPED;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();

    public class_1297(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1297(class_1299<?> type, class_1937 world) {
        this(UUID.randomUUID());
        this.type = type;
        this.world = world;
    }

    /** initDataTracker */
    protected void method_5693(class_2945.class_9222 builder) {
    }

    /** readCustomDataFromNbt */
    protected void method_5749(class_2487 nbt) {
    }

    /** writeCustomDataToNbt */
    protected void method_5652(class_2487 nbt) {
    }

    /** tick: the stand-in has no entity logic of its own. */
    public void method_5773() {
    }

    /** move: no physics, nothing moves. */
    public void method_5784(class_1313 type, class_243 movement) {
    }

    /** Yes/no traits that entity types answer for themselves (nothing in the stand-in reads them). */
    public boolean method_31746() {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    public boolean method_30948() {
        return false;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5753() {
        return false;
    }

    public boolean method_49693() {
        return false;
    }

    /** canAddPassenger */
    protected boolean method_5818(class_1297 passenger) {
        return true;
    }

    /** updatePassengerForDismount: where a passenger gets off (here: at this entity). */
    public class_243 method_24829(class_1309 passenger) {
        return new class_243(x, y, z);
    }

    /** startRiding */
    public boolean method_5873(class_1297 entity, boolean force) {
        if (entity == this || vehicle != null || !(force || entity.method_5818(this))) return false;
        vehicle = entity;
        entity.passengers.add(this);
        return true;
    }

    /** getPassengerList */
    public List<class_1297> method_5685() {
        return Collections.unmodifiableList(new ArrayList<>(passengers));
    }

    /** hasPassengers */
    public boolean method_5782() {
        return !passengers.isEmpty();
    }

    /** removeAllPassengers */
    public void method_5772() {
        for (class_1297 p : passengers) p.vehicle = null;
        passengers.clear();
    }

    /** discard */
    public void method_31472() {
        method_5772();
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** getYaw */
    public float method_36454() {
        return yaw;
    }

    /** squaredDistanceTo */
    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isSneaking */
    public boolean method_5715() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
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
        return type;
    }

    /** Entities in the stand-in world stay alive while they are in it. */
    public boolean method_5805() {
        return true;
    }

    /** getVehicle: the entity it rides, or null. */
    public class_1297 method_5854() {
        return vehicle;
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

    /** getPitch */
    public float method_36455() {
        return pitch;
    }

    /** The position between the last tick's and this one's (the stand-in moves in whole steps). */
    public class_243 method_30950(float tickDelta) {
        return new class_243(x, y, z);
    }

    /** Height of its box: a standing player's. */
    public float method_17682() {
        return 1.8f;
    }
}
