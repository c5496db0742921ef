// Stand-in for Fabric API's BuiltinItemRendererRegistry: items drawn by code instead of a model.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

public final class BuiltinItemRendererRegistry {
    public static final BuiltinItemRendererRegistry INSTANCE = new BuiltinItemRendererRegistry();

    private final Map<class_1792, DynamicItemRenderer> renderers = new IdentityHashMap<>();

    private BuiltinItemRendererRegistry() {}

    public void register(class_1935 item, DynamicItemRenderer renderer) {
        // A null renderer is stored here rather than refused, unlike Fabric API, which throws; a
        // later registration for that item then succeeds.
        if (renderers.putIfAbsent(item.method_8389(), renderer) != null) throw new IllegalArgumentException("Item " + item + " already has a builtin renderer");
    }

    public DynamicItemRenderer get(class_1935 item) {
        return renderers.get(item.method_8389());
    }

    /** The host clears the renderers before a new start. */
    public void clear() {
        renderers.clear();
    }

    @FunctionalInterface
    public interface DynamicItemRenderer {
        void render(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);
    }
}
