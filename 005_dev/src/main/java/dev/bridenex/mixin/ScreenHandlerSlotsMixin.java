package dev.bridenex.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.bridenex.BackpackSlotInjector;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1723;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the backpack's 6×9 slots to the player's inventory handler and to the generic container
 * handler (chests and the admin view of another player's bag), for the player of their inventory.
 */
@Mixin({class_1723.class, class_1707.class})
public abstract class ScreenHandlerSlotsMixin {
    // Both constructors take the player's inventory; TAIL runs after the vanilla slots exist, so
    // the backpack slots get the indexes after them.
    @Inject(method = {"<init>(Lnet/minecraft/class_1661;ZLnet/minecraft/class_1657;)V",
            "<init>(Lnet/minecraft/class_3917;ILnet/minecraft/class_1661;Lnet/minecraft/class_1263;I)V"}, at = @At("TAIL"))
    private void bridenex$addBackpackSlots(CallbackInfo ci, @Local(argsOnly = true) class_1661 inventory) {
        // The double cast lets the mixin pass itself as the handler; field_7546 is the inventory's
        // owner.
        BackpackSlotInjector.add((class_1703) (Object) this, inventory.field_7546);
    }
}
