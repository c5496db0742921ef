/*
 * Injects at the head of class_312's mouse-button and scroll handlers and hands each event to
 * AzPaintController first. When the controller reports it handled the event, the rest of the
 * handler is cancelled, so vanilla never sees it.
 */
package dev.pelvevia.mixin;

import dev.pelvevia.client.AzPaintController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mouse hooks for the zone paint tool: a click or scroll it handles never reaches vanilla. */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class AzMouseMixin {

  @Inject(method = "onMouseButton(JIII)V", at = @At("HEAD"), cancellable = true)
  private void pelvevia$onMouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
    class_310 client = class_310.method_1551();
    // Events from any window other than the client's main one go to the normal handler untouched.
    if (client == null || window != client.method_22683().method_4490()) return;
    if (AzPaintController.onMouseButton(button, action)) ci.cancel();
  }

  @Inject(method = "onMouseScroll(JDD)V", at = @At("HEAD"), cancellable = true)
  private void pelvevia$onMouseScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
    class_310 client = class_310.method_1551();
    if (client == null || window != client.method_22683().method_4490()) return;
    // Only the vertical scroll amount reaches the tool. The horizontal value is not passed on.
    if (AzPaintController.onMouseScroll(vertical)) ci.cancel();
  }
}
