// Stand-in for Minecraft's ClientPlayerInteractionManager: a slot click is sent to the server
// (printed).
package net.minecraft;

public class class_636 {
    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
        host.Host.print("click slot " + slotId + " of handler " + syncId + " (button " + button + ", " + actionType + ")");
    }
}
