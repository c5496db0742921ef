// Stand-in for Minecraft's PlayerScreenHandler: the handler of the player's own inventory screen.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        // Adds no slots; Minecraft's adds crafting, armour and inventory slots.
        super(0);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }
}
