package dev.solleto.mixin;

import dev.solleto.client.AwHuntHide;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Right after AW's {@code EntitySlotsHandler.SlotProvider.tick()} collects the entity's slots,
 * blanks them for players hidden by Hide &amp; Seek. Only replaces entries with empty stacks,
 * so the list keeps its length.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "moe.plushie.armourers_workshop.core.client.other.EntitySlotsHandler$SlotProvider", remap = false)
public abstract class AwSlotProviderTickMixin {

    @Shadow
    protected List<class_1799> slots;

    /**
     * Injected after collect so the list already holds this tick's entries before it is blanked;
     * injecting earlier would be overwritten by collect.
     */
    @Inject(method = "tick(Ljava/lang/Object;)Z",
            at = @At(value = "INVOKE",
                    target = "Lmoe/plushie/armourers_workshop/core/client/other/EntitySlotsHandler$SlotProvider;collect(Ljava/lang/Object;Ljava/util/List;)V",
                    shift = At.Shift.AFTER))
    private void solleto$hideHuntWardrobe(Object owner, CallbackInfoReturnable<Boolean> cir) {
        // Runs every tick; blankWardrobe returns at once unless the minigame is active and the
        // owner is hidden.
        AwHuntHide.blankWardrobe(owner, slots);
    }
}
