// Stand-in for Minecraft's ArmorItem: an item worn in one armour slot, of a material.
package net.minecraft;

public class class_1738 extends class_1792 {
    public class_1738(class_6880<class_1741> material, class_8051 type, class_1793 settings) {
        // Material and type are dropped here; Minecraft's ArmorItem keeps both.
        super(settings);
    }

    /** Stand-in for ArmorItem.Type: the slot the item is worn in. */
    public enum class_8051 {
        /** helmet */
        field_41934,
        /** chestplate */
        field_41935,
        /** leggings */
        field_41936,
        /** boots */
        field_41937
    }
}
