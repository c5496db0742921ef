// Stand-in for Fabric API's WorldRenderContext: the camera, the matrix stack and the vertex
// consumers of a world frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public interface WorldRenderContext {
    class_4184 camera();

    class_4587 matrixStack();

    class_4597 consumers();
}
