package dev.sybelor.mixin;

import com.mojang.authlib.GameProfile;

import dev.sybelor.client.PmNames;
import dev.zalmevex.client.LiveBadge;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Paints the player's Premium name ({@link PmNames}) and the live-streamer badge
 * ({@link LiveBadge}) into the Tab list by post-processing the row text the list already built.
 * The return value is only replaced when a decoration actually changed it.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public class PlayerListHudMixin {

  @Inject(method = "getPlayerName", at = @At("RETURN"), cancellable = true)
  private void sybelor$decorateRow(class_640 entry,
      CallbackInfoReturnable<class_2561> cir) {
    if (entry == null) return;
    GameProfile profile = entry.method_2966();
    if (profile == null) return;
    class_2561 original = cir.getReturnValue();
    if (original == null) return;

    class_2561 out = original;
    // 1) Premium name - paints the row.
    class_2561 painted = PmNames.paintFor(out, profile.getId());
    // A null from a decorator means "no change", so the current text is kept.
    if (painted != null) out = painted;
    // 2) live badge applied to the (possibly already-painted) name.
    class_2561 badged = LiveBadge.INSTANCE.decorate(out, profile.getId());
    // The badge wraps whatever the name step produced, so both can apply to one row.
    if (badged != null) out = badged;

    // Identity comparison: the return value is replaced only when a decorator returned a different
    // object.
    if (out != original) cir.setReturnValue(out);
  }
}
