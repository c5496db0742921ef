package dev.bridenex.mixin;

import dev.bridenex.client.BackpackBagView;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1707;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the backpack's skin as the background of its generic container screen instead of
 * the vanilla chest texture, whenever the screen is a bag view.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_476.class)
public abstract class GenericContainerScreenMixin extends class_465<class_1707> {

    // Mixin shape: never instantiated; the super call only satisfies javac.
    @SuppressWarnings("DataFlowIssue")
    private GenericContainerScreenMixin() { super(null, null, null); }

    /**
     * At HEAD and cancelled only for bag views, so every other container screen draws the vanilla
     * background.
     */
    @Inject(method = "drawBackground", at = @At("HEAD"), cancellable = true)
    private void bridenex$bagSkin(class_332 context, float delta, int mouseX, int mouseY, CallbackInfo ci) {
        if (!BackpackBagView.INSTANCE.isBagView(field_2797)) {
            return;
        }
        // The skin fully replaces the background; cancelling the remainder keeps the chest texture
        // from drawing over it.
        BackpackBagView.INSTANCE.drawSkin(context, field_2776, field_2800, mouseX, mouseY);
        ci.cancel();
    }
}
