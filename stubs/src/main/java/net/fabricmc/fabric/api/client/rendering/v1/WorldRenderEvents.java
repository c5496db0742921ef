// Stand-in for Fabric API's WorldRenderEvents: before the outline of the block the crosshair aims at
// is drawn, listeners may hide it (any false hides it); the host's `world` command fires it.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_239;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<BeforeBlockOutline> BEFORE_BLOCK_OUTLINE = new Event<>(listeners -> (context, hit) -> {
        for (BeforeBlockOutline l : listeners) if (!l.beforeBlockOutline(context, hit)) return false;
        return true;
    });

    @FunctionalInterface
    public interface BeforeBlockOutline {
        boolean beforeBlockOutline(WorldRenderContext context, class_239 hitResult);
    }
}
