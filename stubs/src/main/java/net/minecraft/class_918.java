// Stand-in for Minecraft's ItemRenderer: an item with a builtin renderer (Fabric's
// BuiltinItemRendererRegistry) is drawn by it; any other as one flat quad of its item texture. An
// item drawn in the world is also recorded (the host's `world` command prints it).
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;

import org.joml.Vector3f;

public class class_918 {
    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
        if (stack.method_7960()) return;
        method_23179(stack, mode, false, matrices, vertexConsumers, light, overlay, method_4019(stack, world, null, seed));
    }

    /** The model {@code stack} is drawn with. */
    public class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) {
        // Ignores every argument here; Minecraft looks up the stack's baked model.
        return new class_1087();
    }

    /** Draws {@code stack} with {@code model}. */
    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
        if (stack.method_7960()) return;
        if (vertexConsumers instanceof class_4597.class_4598 immediate) {
            immediate.record("item " + stack + " at " + class_4597.class_4598.pos(matrices.method_23760().method_23761().transformPosition(new Vector3f())));
        }
        var builtin = BuiltinItemRendererRegistry.INSTANCE.get(stack.method_7909());
        if (builtin != null) {
            builtin.render(stack, mode, matrices, vertexConsumers, light, overlay);
            return;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        class_4588 vc = vertexConsumers.getBuffer(class_1921.method_23576(
                class_2960.method_60655(id.namespace(), "textures/item/" + id.path() + ".png")));
        var entry = matrices.method_23760();
        float[][] quad = {{-0.5f, -0.5f}, {0.5f, -0.5f}, {0.5f, 0.5f}, {-0.5f, 0.5f}};
        for (float[] v : quad) {
            vc.method_22918(entry.method_23761(), v[0], v[1], 0f).method_22915(1f, 1f, 1f, 1f)
                    .method_22913(v[0] + 0.5f, 0.5f - v[1]).method_22922(overlay).method_60803(light)
                    .method_60831(entry, 0f, 0f, 1f);
        }
    }
}
