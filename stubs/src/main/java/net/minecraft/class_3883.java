// Stand-in for Minecraft's FeatureRendererContext: the renderer whose model the features follow.
package net.minecraft;

public interface class_3883<T extends class_1297, M> {
    M method_4038();
}
