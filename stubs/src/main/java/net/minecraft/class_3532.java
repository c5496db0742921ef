// Stand-in for Minecraft's MathHelper.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15375(float value) {
        return (int) Math.floor(value);
    }
}
