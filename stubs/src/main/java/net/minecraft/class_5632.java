// Stand-in for Minecraft's TooltipData: extra tooltip content an item stack may carry.
package net.minecraft;

public interface class_5632 {
}
