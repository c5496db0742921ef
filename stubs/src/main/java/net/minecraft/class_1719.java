// Stand-in for Minecraft's CraftingResultSlot: the slot that holds a crafting result.
package net.minecraft;

public class class_1719 extends class_1735 {
    public class_1719(class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
    }
}
