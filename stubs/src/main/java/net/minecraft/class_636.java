// Stand-in for Minecraft's ClientPlayerInteractionManager: a slot click is sent to the server
// (printed).
package net.minecraft;

public class class_636 {
    /** Pick from inventory: the main-inventory slot swaps with the selected hotbar slot (printed). */
    public void method_2916(int slot) {
        class_1661 inv = class_310.method_1551().field_1724.method_31548();
        class_1799 picked = inv.field_7547.get(slot);
        inv.field_7547.set(slot, inv.field_7547.get(inv.field_7545));
        inv.field_7547.set(inv.field_7545, picked);
        host.Host.print("pick slot " + slot + " to hotbar " + inv.field_7545);
    }

    /**
     * No slot changes here, unlike Minecraft.
     */
    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
        host.Host.print("click slot " + slotId + " of handler " + syncId + " (button " + button + ", " + actionType + ")");
    }
}
