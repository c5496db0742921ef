// Stand-in for Cobblemon's MoveTemplate: a move's name, shown name and type.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.class_5250;

public class MoveTemplate {
    private final String name;
    private final class_5250 displayName;
    private final ElementalType elementalType;

    public MoveTemplate(String name, class_5250 displayName, ElementalType elementalType) {
        this.name = name;
        this.displayName = displayName;
        this.elementalType = elementalType;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored text here, whereas Cobblemon derives it from a lang key on the move name.
     */
    public class_5250 getDisplayName() {
        return displayName;
    }

    public ElementalType getElementalType() {
        return elementalType;
    }
}
