// Stand-in for Fabric API's TooltipComponentCallback: turns an item's tooltip data into the
// component that draws it (the first listener that answers wins).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_5632;
import net.minecraft.class_5684;

public interface TooltipComponentCallback {
    Event<TooltipComponentCallback> EVENT = new Event<>(listeners -> data -> {
        for (TooltipComponentCallback l : listeners) {
            class_5684 c = l.getComponent(data);
            if (c != null) return c;
        }
        return null;
    });

    class_5684 getComponent(class_5632 data);
}
