// Stand-in for Minecraft's MathHelper.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15375(float value) {
        return (int) Math.floor(value);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Hue, saturation, value (each 0..1) to a packed RGB int. */
    public static int method_15369(float hue, float saturation, float value) {
        int i = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float[] rgb = switch (i) {
            case 0 -> new float[] {value, t, p};
            case 1 -> new float[] {q, value, p};
            case 2 -> new float[] {p, value, t};
            case 3 -> new float[] {p, q, value};
            case 4 -> new float[] {t, p, value};
            // A negative hue also lands here, where Minecraft throws instead.
            default -> new float[] {value, p, q};
        };
        return ((int) (rgb[0] * 255) & 255) << 16 | ((int) (rgb[1] * 255) & 255) << 8 | ((int) (rgb[2] * 255) & 255);
    }
}
