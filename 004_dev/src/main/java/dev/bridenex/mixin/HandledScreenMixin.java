package dev.bridenex.mixin;

import dev.bridenex.BackpackClientFlags;
import dev.bridenex.BackpackEquipSlot;
import dev.bridenex.BackpackStorage;
import dev.bridenex.client.BackpackBagView;
import dev.bridenex.client.BackpackHud;
import dev.bridenex.network.BpDropPayload;
import dev.bridenex.network.BpMovePayload;
import dev.bridenex.network.BpSortPayload;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1719;
import net.minecraft.class_1731;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_490;
import net.minecraft.class_518;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Backpack panel, keys and slot clicks on container screens.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class HandledScreenMixin<T extends class_1703> extends class_437 {

    @Shadow protected class_1735 field_2787;
    @Shadow protected int field_2776;
    @Shadow protected int field_2800;
    @Shadow @Final protected T field_2797;
    @Shadow protected int field_2792;

    @Shadow protected abstract boolean method_2387(class_1735 slot, double pointX, double pointY);

    // where the screen was laid out before the panel moved it, and whether
    // the panel is currently holding it aside — kept to restore later
    @Unique private boolean bridenex$shifted;
    @Unique private int bridenex$baseX;

    protected HandledScreenMixin(class_2561 title) { super(title); }

    @Unique
    private class_1735 bridenex$slotUnder(double mouseX, double mouseY) {
        for (class_1735 s : field_2797.field_7761) {
            if (s.method_7682() && method_2387(s, mouseX, mouseY)) return s;
        }
        return null;
    }

    // whether this screen shows backpack storage
    @Unique
    private boolean bridenex$hasBackpackSlots() {
        for (class_1735 s : field_2797.field_7761) {
            if ((Object) s.field_7871 instanceof BackpackStorage) return true;
        }
        return false;
    }

    // the backpack's own slots always move; result slots never do, and of the
    // player's inventory only the main grid and hotbar (index below 36) move
    @Unique
    private boolean bridenex$backpackMovable(class_1735 s) {
        if ((Object) s.field_7871 instanceof BackpackStorage) return true;
        // The crafting result is checked by its inventory and by its slot type, so neither kind is
        // moved.
        if ((Object) s.field_7871 instanceof class_1731) return false;
        if ((Object) s instanceof class_1719) return false;
        // Slot indices 0 to 35 cover the hotbar and main grid. Armour and offhand sit at 36 and
        // above and stay put.
        if ((Object) s.field_7871 instanceof class_1661) return s.method_34266() < 36;
        return true;
    }

    // a fresh layout starts unshifted
    @Inject(method = "init", at = @At("TAIL"))
    private void bridenex$capturePos(CallbackInfo ci) {
        // Clearing the flag makes the next shown frame capture its base from the x that init just
        // laid out.
        bridenex$shifted = false;
    }

    // shift the screen aside only when the panel will not fit beside it
    @Inject(method = "render", at = @At("HEAD"))
    private void bridenex$fitPanel(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Creative screens are never shifted.
        if ((Object) this instanceof class_481) return;
        if (!bridenex$hasBackpackSlots()) return; // nothing of ours on this screen

        // while the recipe book is open the book owns the layout
        if (this instanceof class_518 p && p.method_2659().method_2605()) {
            // Clearing the flag here makes the next shown frame take a fresh base from whatever x
            // the book leaves.
            bridenex$shifted = false;
            return;
        }

        boolean show = BackpackHud.panelShown();
        if (show) {
            // capture once: every later frame must centre inside this base, otherwise the
            // next shifted x overturns the decision and the screen snaps to the other side
            if (!bridenex$shifted) {
                // Record the base only on the first shifted frame. Later frames read it back
                // rather than the moved x.
                bridenex$baseX = field_2776;
            }
            int reach = BackpackHud.leftReach();
            int base = bridenex$baseX;
            int target = base;
            // Pass when the panel's leftmost reach still leaves at least 2 pixels before the
            // screen's left edge. For example, base 100 and reach 80 leaves 20, so the screen
            // stays put.
            if (base - reach >= 2) {
                target = base; // enough room clean at the side
            } else {
                int recipeWidth = field_2792;
                // Centre the screen's width plus the panel's reach in the window, then add the
                // reach back so the result is the screen's own x. For example, a width of 400,
                // reach 120 and screen width 176 gives (400-296)/2+120 = 172.
                int centred = (field_22789 - (reach + recipeWidth)) / 2 + reach;
                // centre on the free remainder, never left of the base, never off the screen
                target = Math.max(base, Math.min(centred, field_22789 - recipeWidth - 2));
            }
            // A shifted screen is always written, so a base it returns to also clears the flag. An
            // unshifted screen whose x already matches is left alone.
            if (target != field_2776 || bridenex$shifted) {
                field_2776 = target; // moving the origin moves every slot with it
                bridenex$shifted = target != base;
            }
        } else if (bridenex$shifted) {
            // Restore only when this code moved the screen, so a layout it never touched is left
            // as the game set it.
            field_2776 = bridenex$baseX; // back to the original position
            bridenex$shifted = false;
        }
    }


    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void bridenex$keys(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        // Creative is checked before the text field, so even B is never claimed there.
        if ((Object) this instanceof class_481) return; // creative: the game reserves its keys
        // an open text field owns the keys
        if (method_25399() instanceof class_342) return;
        // B — toggles the backpack panel
        if (keyCode == GLFW.GLFW_KEY_B && bridenex$hasBackpackSlots()) {
            BackpackHud.INSTANCE.togglePanel();
            cir.setReturnValue(true);
            return;
        }
        // This path is the game's drop key. Outside a backpack slot with an empty cursor, the
        // method returns uncancelled so the game drops as usual.
        if (field_22787 != null && field_22787.field_1690 != null && field_22787.field_1690.field_1869.method_1417(keyCode, scanCode)) {
            // ctrl drops the whole stack — as in the player's own grid
            if (field_2787 != null && (Object) field_2787.field_7871 instanceof BackpackStorage
                && field_2787.method_7681() && field_2797.method_34255().method_7960()) {
                ClientPlayNetworking.send(
                    new BpDropPayload(
                        field_2797.field_7763, field_2787.field_7874, class_437.method_25441()));
                cir.setReturnValue(true);
            }
            return;
        }
        // Every key other than B, drop and R falls through to the game untouched.
        if (keyCode != GLFW.GLFW_KEY_R) return;
        // R — sort the inventory the hovered slot belongs to
        if (field_2787 == null) return;
        ClientPlayNetworking.send(
            new BpSortPayload(
                field_2797.field_7763, field_2787.field_7874));
        cir.setReturnValue(true);
    }



    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void bridenex$click(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // The bag view takes clicks before every other handler, including on creative and
        // non-backpack screens.
        if (BackpackBagView.INSTANCE.isBagView(field_2797) && BackpackBagView.INSTANCE.click(field_2776, field_2800, mouseX, mouseY, button)) {
            cir.setReturnValue(true);
            return;
        }
        // show-through has its own switch in the player inventory
        boolean inventory = (Object) this instanceof class_490;
        if (inventory && button == 0
            && BackpackHud.INSTANCE.handleEyeClick(field_2776, field_2800, mouseX, mouseY)) {
            cir.setReturnValue(true);
            return;
        }
        if ((Object) this instanceof class_481) return; // creative: the game reserves its clicks
        if (bridenex$hasBackpackSlots()
            && BackpackHud.INSTANCE.click(field_2776, field_2800, mouseX, mouseY, button, field_2797.field_7763)) {
            cir.setReturnValue(true);
            return;
        }
        if (!class_437.method_25442()) return;
        class_1735 slot = bridenex$slotUnder(mouseX, mouseY);
        // Clear the record on every shift-click, even when the click later returns early, so
        // nothing carries over from an earlier drag.
        bridenex$dragged.clear(); // each drag starts from an empty record

        // right + shift — moves the stack into or out of the backpack, and a
        // sweep with the button held keeps moving every slot it passes
        if (button == 1) {
            if (!bridenex$hasBackpackSlots()) return; // not backpack storage: no claim
            if (field_22787 == null || field_22787.field_1724 == null) return;
            // Without an equipped backpack with at least one slot there is nowhere to move to, so
            // the click is left to the game.
            if (!BackpackClientFlags.getEquipped()
                || BackpackClientFlags.getSlots() <= 0) return;
            bridenex$dragging = true;
            bridenex$dragButton = 1;
            if (slot != null && slot.method_7681() && bridenex$backpackMovable(slot)) {
                bridenex$dragged.add(slot.field_7874);
                ClientPlayNetworking.send(
                    new BpMovePayload(
                        field_2797.field_7763, slot.field_7874));
            }
            // Claim the right shift-click even on an empty or unmovable slot. This way the game's
            // own right-click never runs while a sweep is armed.
            cir.setReturnValue(true);
        } else if (button == 0) {
            // left + shift — the game quick-moves the clicked slot; a sweep
            // quick-moves every further slot it passes
            bridenex$dragging = true;
            bridenex$dragButton = 0;
            // The left click is not cancelled: the game performs the quick-move on the first slot,
            // and only that slot is recorded, so the sweep does not repeat it.
            if (slot != null) bridenex$dragged.add(slot.field_7874);
        }
    }

    // slots already handled in this drag, so one pass does not send them twice
    @Unique private final Set<Integer> bridenex$dragged = new HashSet<>();
    // which button started the drag; the drag only carries it on
    @Unique private int bridenex$dragButton = -1;

    // a shift-drag carries on with the button that started it
    @Inject(method = "mouseDragged", at = @At("HEAD"))
    private void bridenex$drag(double mouseX, double mouseY, int button, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir) {
        if (!bridenex$dragging) return;
        // Once disarmed, the drag stays off until the next shift-click. Pressing shift again
        // mid-drag does not resume it.
        if (!class_437.method_25442() || button != bridenex$dragButton) {
            bridenex$dragging = false; // shift released or another button: disarm at once
            return;
        }
        class_1735 slot = bridenex$slotUnder(mouseX, mouseY);
        // Each slot index is handled at most once per drag.
        if (slot == null || bridenex$dragged.contains(slot.field_7874)) return; // the sweep still passes its starting slot
        if (bridenex$dragButton == 1) {
            if (!bridenex$hasBackpackSlots()) return;
            if (!slot.method_7681() || !bridenex$backpackMovable(slot)) return;
            // Record before sending, so repeated drag events over the same slot send just one
            // move.
            bridenex$dragged.add(slot.field_7874);
            ClientPlayNetworking.send(
                new BpMovePayload(
                    field_2797.field_7763, slot.field_7874));
        } else {
            bridenex$dragged.add(slot.field_7874);
            // a vacant slot has nothing for the click to fetch
            if (slot.method_7681() && field_22787 != null && field_22787.field_1761 != null) {
                // Quick-move with button 0, the same action the game takes for the shift-click
                // that started the sweep.
                field_22787.field_1761.method_2906(
                    field_2797.field_7763, slot.field_7874, 0,
                    class_1713.field_7794, field_22787.field_1724);
            }
        }
    }

    // releasing the button that started the drag ends it
    @Inject(method = "mouseReleased", at = @At("HEAD"))
    private void bridenex$release(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // Releasing some other button leaves the drag armed.
        if (button == bridenex$dragButton) {
            bridenex$dragging = false;
            bridenex$dragButton = -1;
        }
    }

    @Unique private boolean bridenex$dragging;

    // clicks on backpack and equip slots, or on the panel, count as inside the
    // screen so they do not throw the held stack out
    @Inject(method = "isClickOutsideBounds", at = @At("HEAD"), cancellable = true)
    private void bridenex$panelInside(double mouseX, double mouseY, int left, int top, int button, CallbackInfoReturnable<Boolean> cir) {
        for (class_1735 s : field_2797.field_7761) {
            if (!((Object) s.field_7871 instanceof BackpackStorage) && !((Object) s instanceof BackpackEquipSlot)) continue;
            double sx = left + s.field_7873;
            double sy = top + s.field_7872;
            // The area around each slot runs 3 pixels out from its 16-pixel face on every side, a
            // 22-pixel square. A click on a slot's edge therefore counts as inside and does not
            // drop the held stack.
            if (mouseX >= sx - 3 && mouseX < sx + 19 && mouseY >= sy - 3 && mouseY < sy + 19) {
                cir.setReturnValue(false);
                return;
            }
        }
        // Only ever answer false here, so screens keep the game's own outside test everywhere
        // else.
        if (BackpackHud.INSTANCE.isInPanel(left, top, mouseX, mouseY)) cir.setReturnValue(false);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void bridenex$panelHelp(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if ((Object) this instanceof class_481) return; // creative: the game reserves its grid and tabs
        // no help text while a stack is held on the cursor
        if (!field_2797.method_34255().method_7960()) return;
        if (BackpackBagView.INSTANCE.isBagView(field_2797)) {
            BackpackBagView.INSTANCE.drawTooltip(context, field_2776, field_2800, mouseX, mouseY);
            return;
        }
        if (!bridenex$hasBackpackSlots()) return; // no backpack storage: no help
        // The last argument tells the panel whether this is the plain player inventory.
        BackpackHud.INSTANCE.drawTooltip(context, field_2776, field_2800, mouseX, mouseY, (Object) this instanceof class_490);
    }

    // the bag view draws no foreground labels
    @Inject(method = "drawForeground", at = @At("HEAD"), cancellable = true)
    private void bridenex$bagForeground(class_332 context, int mouseX, int mouseY, CallbackInfo ci) {
        // Cancelling at the head drops the title and inventory labels only for the bag view.
        if (BackpackBagView.INSTANCE.isBagView(field_2797)) ci.cancel();
    }

    // every other screen draws its panel here, behind the slots; the plain
    // inventory is left alone
    @Inject(method = "renderBackground", at = @At("TAIL"))
    private void bridenex$genericPanel(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The plain inventory gets no storage panel from here.
        if ((Object) this instanceof class_490) return;
        if (!bridenex$hasBackpackSlots()) return; // no backpack storage: no panel
        // The recipe-book state is passed on so the panel can place itself around the open book.
        boolean recipeBook = this instanceof class_518 p
            && p.method_2659().method_2605();
        BackpackHud.INSTANCE.drawStoragePanel(context, field_2776, field_2800, recipeBook, mouseX, mouseY);
    }
}
