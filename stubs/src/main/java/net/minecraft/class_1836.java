// Stand-in for Minecraft's TooltipType (basic or advanced tooltips).
package net.minecraft;

public interface class_1836 {
    /** basic */
    class_1836 field_41070 = new class_1836() {};
}
