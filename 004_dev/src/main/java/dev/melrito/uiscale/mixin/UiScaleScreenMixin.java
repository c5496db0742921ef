package dev.melrito.uiscale.mixin;

import dev.melrito.client.UiScale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives GUI auto-fit: the screen's init/resize size is divided by the factor from
 * {@link UiScale}, so widgets lay out in a virtual space, and rendering is scaled back up by the
 * same factor. A factor of 1 leaves the screen untouched.
 *
 * <ul>
 *   <li>{@code UiScale.renderScale} carries the active scale for the duration of a render pass.
 *   <li>Mouse coordinates passed to rendering are divided into the virtual space as well.
 * </ul>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class UiScaleScreenMixin {

  /** width -> virtual width. */
  @ModifyVariable(
      method = "init(Lnet/minecraft/client/MinecraftClient;II)V",
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 0)
  private int huataewuiscale$virtualWidth(int width, class_310 client, int w, int h) {
    // compute runs at the width hook so the height hook's factor call reads the value set for this
    // size.
    float s = UiScale.compute((class_437) (Object) this, w, h);
    // Example: width 1920 at factor 1.5 becomes 1280; the cast truncates toward zero.
    return s == 1.0f ? width : (int) (width / s);
  }

  /** height -> virtual height. */
  @ModifyVariable(
      method = "init(Lnet/minecraft/client/MinecraftClient;II)V",
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 1)
  private int huataewuiscale$virtualHeight(int height) {
    // Relies on compute having run in the width hook of this same call.
    float s = UiScale.factor((class_437) (Object) this);
    return s == 1.0f ? height : (int) (height / s);
  }

  /** After init, remeasure against the window's scaled size and re-init once if the fit changed. */
  @Inject(
      method = "init(Lnet/minecraft/client/MinecraftClient;II)V",
      at = @At("RETURN"))
  private void huataewuiscale$afterInit(class_310 client, int w, int h, CallbackInfo ci) {
    class_437 self = (class_437) (Object) this;
    int rw = client.method_22683().method_4486();
    int rh = client.method_22683().method_4502();
    // only re-init when the remeasure reports a change.
    if (UiScale.remeasure(self, rw, rh)) {
      self.method_25410(client, rw, rh);
    }
  }

  /** Same width/height mapping for resizes. */
  @ModifyVariable(
      method = "resize(Lnet/minecraft/client/MinecraftClient;II)V",
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 0)
  private int huataewuiscale$resizeWidth(int width, class_310 client, int w, int h) {
    // As in init, compute is called here before the height hook reads the factor.
    float s = UiScale.compute((class_437) (Object) this, w, h);
    return s == 1.0f ? width : (int) (width / s);
  }

  @ModifyVariable(
      method = "resize(Lnet/minecraft/client/MinecraftClient;II)V",
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 1)
  private int huataewuiscale$resizeHeight(int height) {
    float s = UiScale.factor((class_437) (Object) this);
    return s == 1.0f ? height : (int) (height / s);
  }

  /** Push the scale transform around the whole render pass; popped again at RETURN. */
  @Inject(
      method = "renderWithTooltip",
      at = @At("HEAD"))
  private void huataewuiscale$push(
      class_332 ctx, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
    float s = UiScale.factor((class_437) (Object) this);
    // At factor 1 nothing is pushed, and the pop below skips for the same reason, keeping the
    // matrix stack balanced.
    if (s == 1.0f) return;
    ctx.method_51448().method_22903();
    ctx.method_51448().method_22905(s, s, 1.0f);
    // Set for the rest of the pass and reset to 1 at RETURN.
    UiScale.renderScale = s;
  }

  @ModifyVariable(
      method = "renderWithTooltip",
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 0)
  private int huataewuiscale$mouseX(int mouseX) {
    float s = UiScale.factor((class_437) (Object) this);
    // Mouse coordinates are divided so hit tests match widgets laid out in the virtual space.
    return s == 1.0f ? mouseX : (int) (mouseX / s);
  }

  @ModifyVariable(
      method = "renderWithTooltip",
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 1)
  private int huataewuiscale$mouseY(int mouseY) {
    float s = UiScale.factor((class_437) (Object) this);
    return s == 1.0f ? mouseY : (int) (mouseY / s);
  }

  @Inject(
      method = "renderWithTooltip",
      at = @At("RETURN"))
  private void huataewuiscale$pop(
      class_332 ctx, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
    // The pop must see the same factor as the push, or the matrix stack goes out of balance.
    if (UiScale.factor((class_437) (Object) this) == 1.0f) return;
    ctx.method_51448().method_22909();
    UiScale.renderScale = 1.0f;
  }
}
