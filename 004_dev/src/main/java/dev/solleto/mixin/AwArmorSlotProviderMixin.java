package dev.solleto.mixin;

import dev.solleto.client.AwArmorSkinFilter;
import dev.solleto.client.AwHuntHide;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks AW's {@code Entity.SlotProvider}, which supplies the armor and hand slots AW renders
 * merged skins from. Armor slots go through {@link AwArmorSkinFilter}; the hand slots of
 * players hidden by Hide &amp; Seek are blanked. Fail-safe to untouched.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "moe.plushie.armourers_workshop.compatibility.extensions.net.minecraft.world.entity.Entity.SlotProvider",
        remap = false)
public class AwArmorSlotProviderMixin {

    /**
     * Runs at RETURN so AW builds its list first and the filter only swaps it out when it returns
     * non-null.
     */
    @Inject(method = "getExtendedArmorSlots", at = @At("RETURN"), cancellable = true)
    private static void solleto$hideMergedSkins(class_1297 entity,
                                                         CallbackInfoReturnable<Iterable<class_1799>> cir) {
        // The Hide & Seek check and the toggle filter both happen inside filterArmorSlots, so this
        // hook needs no own check.
        Iterable<class_1799> filtered = AwArmorSkinFilter.filterArmorSlots(entity, cir.getReturnValue());
        if (filtered != null) {
            cir.setReturnValue(filtered);
        }
    }

    @Inject(method = "getExtendedHandSlots", at = @At("RETURN"), cancellable = true)
    private static void solleto$hideHuntHeld(class_1297 entity,
                                                      CallbackInfoReturnable<Iterable<class_1799>> cir) {
        // Guarded here because AwHuntHide.hides has no catch of its own.
        try {
            if (AwHuntHide.hides(entity)) {
                cir.setReturnValue(AwHuntHide.blank(cir.getReturnValue()));
            }
        } catch (Throwable ignored) { }
    }
}
