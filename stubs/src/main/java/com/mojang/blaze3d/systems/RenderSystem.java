// Stand-in for Minecraft's RenderSystem (com.mojang.blaze3d): the shader fog bounds.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static float fogStart = 0f;
    private static float fogEnd = 1.0f;

    private RenderSystem() {}

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    /**
     * No render-thread check here, unlike Minecraft's, which asserts it.
     */
    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }
}
