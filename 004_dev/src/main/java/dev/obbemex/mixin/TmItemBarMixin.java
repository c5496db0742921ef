package dev.obbemex.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3532;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drives the item bar from the {@code hwTmUsed}/{@code hwTmMax} custom-data keys for any item
 * that carries them. Items without those keys are left untouched, so normal tools keep their
 * vanilla bar.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1799.class)
public abstract class TmItemBarMixin {

    /** Remaining fraction in [0,1], or -1 if this stack doesn't carry the usage keys. */
    private static float obbemex$fraction(class_1799 stack) {
        class_9279 nbt = stack.method_57824(class_9334.field_49628);
        // Only the used key marks a stack; a missing max then reads as 0 and is rejected below.
        if (nbt == null || !nbt.method_57450("hwTmUsed")) return -1f;
        class_2487 n = nbt.method_57463();
        int max = n.method_10550("hwTmMax");
        int used = n.method_10550("hwTmUsed");
        // A max of zero or less would divide by zero, so such stacks keep the vanilla bar.
        if (max <= 0) return -1f;
        // Example: max 10, used 3 gives 0.7; used above max goes negative and is clamped to 0.
        float remaining = (float) (max - used) / max;
        return class_3532.method_15363(remaining, 0f, 1f);
    }

    @Inject(method = "isItemBarVisible", at = @At("HEAD"), cancellable = true)
    private void obbemex$visible(CallbackInfoReturnable<Boolean> cir) {
        if (obbemex$fraction((class_1799) (Object) this) >= 0f) cir.setReturnValue(true);
    }

    @Inject(method = "getItemBarStep", at = @At("HEAD"), cancellable = true)
    private void obbemex$step(CallbackInfoReturnable<Integer> cir) {
        float frac = obbemex$fraction((class_1799) (Object) this);
        // 13 is the full bar width, so 0.7 rounds to a step of 9.
        if (frac >= 0f) cir.setReturnValue(Math.round(13f * frac));
    }

    @Inject(method = "getItemBarColor", at = @At("HEAD"), cancellable = true)
    private void obbemex$color(CallbackInfoReturnable<Integer> cir) {
        float frac = obbemex$fraction((class_1799) (Object) this);
        // hue: green (full) -> yellow -> red (empty), the vanilla durability ramp.
        if (frac >= 0f) cir.setReturnValue(class_3532.method_15369(frac / 3f, 1f, 1f));
    }
}
