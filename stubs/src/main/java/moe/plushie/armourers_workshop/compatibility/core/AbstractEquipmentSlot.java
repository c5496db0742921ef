// Stand-in for Armourer's Workshop's AbstractEquipmentSlot: the game's equipment slot as its own.
package moe.plushie.armourers_workshop.compatibility.core;

import moe.plushie.armourers_workshop.core.utils.OpenEquipmentSlot;
import net.minecraft.class_1304;

public final class AbstractEquipmentSlot {
    private AbstractEquipmentSlot() {
    }

    public static OpenEquipmentSlot wrap(class_1304 slot) {
        return switch (slot) {
            case field_6169 -> OpenEquipmentSlot.HEAD;
            case field_6174 -> OpenEquipmentSlot.CHEST;
            case field_6172 -> OpenEquipmentSlot.LEGS;
            case field_6166 -> OpenEquipmentSlot.FEET;
        };
    }
}
