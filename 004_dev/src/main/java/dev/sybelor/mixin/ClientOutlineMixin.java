package dev.sybelor.mixin;

import dev.sybelor.client.PmRareWatch;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes rare-watch entities outline-visible on the client only, keyed by the entity's UUID.
 * Answering true from the client's outline check lights them up without touching any
 * server-side glowing state.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class ClientOutlineMixin {

  @Inject(method = "hasOutline", at = @At("HEAD"), cancellable = true)
  private void sybelor$rareWatchOutline(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
    // Returning at HEAD skips the vanilla check, so these entities outline even without glowing
    // state; all others keep the vanilla answer.
    if (entity != null && PmRareWatch.isGlowing(entity.method_5667())) {
      cir.setReturnValue(true);
    }
  }
}
