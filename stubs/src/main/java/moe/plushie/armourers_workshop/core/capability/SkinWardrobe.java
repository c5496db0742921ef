// Stand-in for Armourer's Workshop's SkinWardrobe (the code reaches it by reflection): an entity's
// wardrobe with its render toggles; a set bit in flags() is an equipment slot (by its ordinal)
// whose equipment is not rendered.
package moe.plushie.armourers_workshop.core.capability;

import java.util.BitSet;
import java.util.Map;
import java.util.WeakHashMap;

import moe.plushie.armourers_workshop.core.utils.OpenEquipmentSlot;
import net.minecraft.class_1309;

public class SkinWardrobe {
    private static final Map<class_1309, SkinWardrobe> WARDROBES = new WeakHashMap<>();

    private final class_1309 entity;
    private final BitSet flags = new BitSet();

    private SkinWardrobe(class_1309 entity) {
        this.entity = entity;
    }

    public static SkinWardrobe of(class_1309 entity) {
        return entity == null ? null : WARDROBES.computeIfAbsent(entity, SkinWardrobe::new);
    }

    public BitSet flags() {
        return flags;
    }

    public boolean shouldRenderEquipment(OpenEquipmentSlot slot) {
        return !flags.get(slot.ordinal());
    }

    public class_1309 entity() {
        return entity;
    }
}
