// Stand-in for Cobblemon's Species: its name and resource id (cobblemon:<name in lower case>).
package com.cobblemon.mod.common.pokemon;

import java.util.Locale;

import net.minecraft.class_2960;

public class Species {
    private final String name;
    private final class_2960 resourceIdentifier;

    public Species(String name) {
        this.name = name;
        this.resourceIdentifier = class_2960.method_60655("cobblemon", name.toLowerCase(Locale.ROOT));
    }

    public String getName() {
        return name;
    }

    public class_2960 getResourceIdentifier() {
        return resourceIdentifier;
    }
}
