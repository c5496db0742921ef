// Stand-in for Minecraft's CreativeInventoryScreen: known to the mods only by its type.
package net.minecraft;

public abstract class class_481 extends class_465<class_1703> {
    protected class_481(class_1703 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }
}
