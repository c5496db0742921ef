// Stand-in for Cobblemon's PosableModel: a box of the given width and height, standing on its origin,
// that renders its six faces (24 vertices) through the matrices; no animation moves it.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public class PosableModel {
    private final float width;
    private final float height;
    private RenderContext context;
    private PosableState currentState;

    public PosableModel(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setContext(RenderContext context) {
        this.context = context;
    }

    public RenderContext getContext() {
        return context;
    }

    public PosableState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(PosableState state) {
        this.currentState = state;
    }

    public float getProfileScale() {
        return 1f;
    }

    /** Poses the model for {@code state}: it becomes the model's current state. */
    public void applyAnimations(class_1297 entity, PosableState state, float limbSwing, float limbSwingAmount,
                                float ageInTicks, float headYaw, float headPitch) {
        // No animation runs here; Cobblemon's model moves its parts for the pose, while this stub
        // only records the state.
        this.currentState = state;
    }

    public void render(RenderContext context, class_4587 matrices, class_4588 buffer, int light, int overlay, int color) {
        float w = width / 2;
        float[][] faces = {
                {-w, 0, -w, w, 0, -w, w, 0, w, -w, 0, w}, {-w, height, -w, -w, height, w, w, height, w, w, height, -w},
                {-w, 0, -w, -w, height, -w, w, height, -w, w, 0, -w}, {-w, 0, w, w, 0, w, w, height, w, -w, height, w},
                {-w, 0, -w, -w, 0, w, -w, height, w, -w, height, -w}, {w, 0, -w, w, height, -w, w, height, w, w, 0, w},
        };
        var entry = matrices.method_23760();
        for (float[] f : faces) {
            for (int i = 0; i < 4; i++) {
                // Every vertex gets UV 0,0 and an upward normal on all six faces, unlike
                // Cobblemon's textured parts.
                buffer.method_22918(entry.method_23761(), f[i * 3], f[i * 3 + 1], f[i * 3 + 2])
                        .method_39415(color).method_22913(0f, 0f).method_22922(overlay).method_60803(light)
                        .method_60831(entry, 0f, 1f, 0f);
            }
        }
    }
}
