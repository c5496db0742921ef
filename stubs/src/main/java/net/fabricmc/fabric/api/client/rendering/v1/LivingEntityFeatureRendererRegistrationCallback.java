// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback: listeners add feature
// layers to an entity renderer when it is made.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3883;
import net.minecraft.class_3887;

public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = new Event<>(listeners -> (type, renderer, helper, context) -> {
        for (LivingEntityFeatureRendererRegistrationCallback l : listeners) l.registerRenderers(type, renderer, helper, context);
    });

    /** {@code entityType} and {@code context} are not kept by the stand-in. */
    void registerRenderers(Object entityType, class_3883<?, ?> entityRenderer, RegistrationHelper registrationHelper, Object context);

    interface RegistrationHelper {
        void register(class_3887<?, ?> featureRenderer);
    }
}
