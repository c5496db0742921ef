// Stand-in for Minecraft's DiffuseLighting: switches the lighting for 3D models in the GUI; the host
// draws nothing, so there is nothing to switch.
package net.minecraft;

public final class class_308 {
    private class_308() {}

    /**
     * Empty here; the game changes the render lighting.
     */
    public static void method_34742() {
    }

    public static void method_24211() {
    }
}
