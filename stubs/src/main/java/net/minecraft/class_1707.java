// Stand-in for Minecraft's GenericContainerScreenHandler: the container's rows of 9 slots, then the
// player's 27 inventory slots and 9 hotbar slots.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final int rows;

    public class_1707(class_3917 type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(syncId);
        this.rows = rows;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < 9; c++) method_7621(new class_1735(inventory, c + r * 9, 8 + c * 18, 18 + r * 18));
        int top = (rows - 4) * 18;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) method_7621(new class_1735(playerInventory, c + r * 9 + 9, 8 + c * 18, 103 + r * 18 + top));
        for (int c = 0; c < 9; c++) method_7621(new class_1735(playerInventory, c, 8 + c * 18, 161 + top));
    }

    public int rows() {
        return rows;
    }

    /**
     * Always true here, while the game's handler asks the container's canPlayerUse.
     */
    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }
}
