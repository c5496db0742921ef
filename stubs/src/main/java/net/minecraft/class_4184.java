// Stand-in for Minecraft's Camera: where the world is seen from (the player's eye in the host) and
// which way it looks.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private final class_243 pos;
    private final float yaw, pitch;

    public class_4184(class_243 pos, float yaw, float pitch) {
        this.pos = pos;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_243 method_19326() {
        return pos;
    }

    /** getYaw */
    public float method_19330() {
        return yaw;
    }

    /** getPitch */
    public float method_19329() {
        return pitch;
    }

    /** The rotation that turns the view's -z axis to the look direction (yaw 0 looks along +z). */
    public Quaternionf method_23767() {
        return new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0f);
    }
}
