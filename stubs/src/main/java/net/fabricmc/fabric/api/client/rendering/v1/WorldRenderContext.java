// Stand-in for Fabric API's WorldRenderContext: what a world render callback draws with.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;
import org.joml.Matrix4f;

public interface WorldRenderContext {
    class_4597 consumers();

    class_4587 matrixStack();

    class_4184 camera();

    Matrix4f projectionMatrix();

    class_9779 tickCounter();
}
