package dev.sybelor.mixin;

import dev.sybelor.client.PmRareWatch;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Colors the rare-watch outline: returning the rare gold as the team color paints just the
 * watched entities gold, nothing else.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public class EntityGlowColorMixin {

  @Inject(method = "getTeamColorValue", at = @At("HEAD"), cancellable = true)
  private void sybelor$rareWatchColor(CallbackInfoReturnable<Integer> cir) {
    class_1297 self = (class_1297) (Object) this;
    if (PmRareWatch.isGlowing(self.method_5667())) {
      // Overriding at HEAD makes the watched entity's team color ignored while it is watched;
      // 0xE8B54B is RGB with no alpha.
      cir.setReturnValue(0xE8B54B);
    }
  }
}
