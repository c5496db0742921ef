// Stand-in for Minecraft's PlayerEntityRenderer: a player model and its feature layers. Making one
// fires Fabric's feature registration, as the game's renderers do; rendering draws each layer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

public class class_1007 implements class_3883<class_742, class_591<class_742>> {
    private final class_591<class_742> model = new class_591<>();
    private final List<class_3887<class_742, class_591<class_742>>> features = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public class_1007() {
        // Listeners get null for the entity type and context, unlike the game.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(null, this,
                feature -> features.add((class_3887<class_742, class_591<class_742>>) feature), null);
    }

    @Override
    public class_591<class_742> method_4038() {
        return model;
    }

    public void method_4054(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        for (class_3887<class_742, class_591<class_742>> f : features) {
            f.method_4199(matrices, vertexConsumers, light, player, 0, 0, tickDelta, 0, yaw, 0);
        }
    }
}
