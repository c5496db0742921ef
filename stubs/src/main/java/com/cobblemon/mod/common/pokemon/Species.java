// Stand-in for Cobblemon's Species: its name, resource id (cobblemon:<name in lower case>) and one
// form (base scale 1, a hitbox of the given size; 1x1 blocks unless given).
package com.cobblemon.mod.common.pokemon;

import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_4048;

public class Species {
    private final String name;
    private final class_2960 resourceIdentifier;
    private final FormData form;

    public Species(String name) {
        this(name, 1f, 1f);
    }

    public Species(String name, float width, float height) {
        this.name = name;
        this.form = new FormData(1f, new class_4048(width, height));
        this.resourceIdentifier = class_2960.method_60655("cobblemon", name.toLowerCase(Locale.ROOT));
    }

    public String getName() {
        return name;
    }

    /** The form for these aspects: the stand-in has one form for all. */
    public FormData getForm(Set<String> aspects) {
        return form;
    }

    public class_2960 getResourceIdentifier() {
        return resourceIdentifier;
    }
}
