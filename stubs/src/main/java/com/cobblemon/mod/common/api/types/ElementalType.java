// Stand-in for Cobblemon's ElementalType: a move type's name and its colour (0xRRGGBB).
package com.cobblemon.mod.common.api.types;

public class ElementalType {
    private final String name;
    private final int hue;

    public ElementalType(String name, int hue) {
        this.name = name;
        this.hue = hue;
    }

    public String getName() {
        return name;
    }

    public int getHue() {
        return hue;
    }
}
