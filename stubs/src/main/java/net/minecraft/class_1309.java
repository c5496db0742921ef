// Stand-in for Minecraft's LivingEntity, with what it wears in each armour slot.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class class_1309 extends class_1297 {
    public class_1309(UUID uuid) {
        super(uuid);
    }

    private final Map<class_1304, class_1799> equipped = new EnumMap<>(class_1304.class);

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) {
        return equipped.getOrDefault(slot, class_1799.field_8037);
    }

    /** equipStack */
    public void method_5673(class_1304 slot, class_1799 stack) {
        equipped.put(slot, stack);
    }
}
