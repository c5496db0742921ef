// Stand-in for Minecraft's Window: a fixed 1920x1080 window at GUI scale 3, so 640x360 scaled.
package net.minecraft;

public class class_1041 {
    public int method_4486() {
        return 640;
    }

    public int method_4502() {
        return 360;
    }

    public double method_4495() {
        return 3.0;
    }

    /** The native window handle (one window here). */
    public long method_4490() {
        return 1L;
    }
}
