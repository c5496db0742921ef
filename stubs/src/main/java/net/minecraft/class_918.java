// Stand-in for Minecraft's ItemRenderer: an item drawn in the world is recorded by the vertex
// consumers (the host's `world` command prints it with its position).
package net.minecraft;

import org.joml.Vector3f;

public class class_918 {
    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 consumers, class_1937 world, int seed) {
        if (stack.method_7960() || !(consumers instanceof class_4597.class_4598 immediate)) return;
        Vector3f at = matrices.method_23760().method_23761().transformPosition(new Vector3f());
        immediate.record("item " + stack + " at " + class_4597.class_4598.pos(at));
    }
}
