/*
 * Runs at the start of the client's mouse-button and mouse-scroll handlers and hands each event to
 * ImageEditController first. When the controller returns true, the callback is cancelled, so the
 * rest of that handler does not run for the event.
 */
package dev.elvirix.mixin;

import dev.elvirix.client.ImageEditController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mouse hooks for the image edit mode: a press or scroll the controller handles never reaches vanilla. */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class ImageMouseMixin {

  @Inject(method = "onMouseButton(JIII)V", at = @At("HEAD"), cancellable = true)
  private void elvirix$onMouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
    // Only the button index and action reach the controller. The window handle and modifier bits
    // are not passed on.
    if (ImageEditController.onMouseButton(button, action)) ci.cancel();
  }

  @Inject(method = "onMouseScroll(JDD)V", at = @At("HEAD"), cancellable = true)
  private void elvirix$onMouseScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
    // Only the vertical offset is passed.
    if (ImageEditController.onMouseScroll(vertical)) ci.cancel();
  }
}
