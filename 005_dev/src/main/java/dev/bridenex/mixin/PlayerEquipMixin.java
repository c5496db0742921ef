package dev.bridenex.mixin;

import dev.bridenex.BackpackEquipAccess;

import net.minecraft.class_1277;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives every player the one-slot equip inventory the worn backpack sits in. */
@Mixin(class_1657.class)
public abstract class PlayerEquipMixin implements BackpackEquipAccess {
    @Unique private final class_1277 bridenex$equip = new class_1277(1);

    @Override
    public class_1277 bridenex$equip() {
        return bridenex$equip;
    }
}
