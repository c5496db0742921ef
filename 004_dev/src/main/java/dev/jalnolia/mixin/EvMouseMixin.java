package dev.jalnolia.mixin;

import dev.jalnolia.client.EvEditController;
import dev.jalnolia.client.EvPaintController;
import dev.jalnolia.client.EvWandController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mouse hooks on the client's mouse callbacks - the input path for the Paint tool, the Wand and
 * the edit gizmo.
 *
 * <p>A controller consumes its input - cancelling the callback - only when it reports that it
 * handled it. A cancelled button press or scroll never reaches the vanilla handler.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class EvMouseMixin {

  @Inject(method = "onMouseButton(JIII)V", at = @At("HEAD"), cancellable = true)
  private void valnorixEvent$onMouseButton(
      long window, int button, int action, int mods, CallbackInfo ci) {
    class_310 client = class_310.method_1551();
    // Events for any other window are left to vanilla untouched.
    if (client == null || window != client.method_22683().method_4490()) return;
    // Paint tool first.
    if (EvPaintController.onMouseButton(button, action)) {
      ci.cancel();
      return;
    }
    // The wand: a handled gesture eats the press.
    if (EvWandController.onMouseButton(button, action)) {
      ci.cancel();
      return;
    }
    // Edit-gizmo handles; the controllers above take precedence.
    if (EvEditController.onMouseButton(button, action)) {
      // Unhandled presses fall through to the vanilla handler.
      ci.cancel();
    }
  }

  @Inject(method = "onMouseScroll(JDD)V", at = @At("HEAD"), cancellable = true)
  private void valnorixEvent$onMouseScroll(
      long window, double horizontal, double vertical, CallbackInfo ci) {
    class_310 client = class_310.method_1551();
    // Same window filter as for buttons.
    if (client == null || window != client.method_22683().method_4490()) return;
    // Paint tool first; unhandled scrolls fall through to vanilla.
    if (EvPaintController.onMouseScroll(vertical)) {
      ci.cancel();
      return;
    }
    // Edit-gizmo scroll.
    if (EvEditController.onMouseScroll(vertical)) {
      ci.cancel();
    }
  }
}
