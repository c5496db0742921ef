// Stand-in for Minecraft's ServerPlayNetworkHandler: the player's connection; a disconnect removes
// the player and prints the kick.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;
    private boolean disconnected;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_52396(class_2561 reason) {
        if (disconnected) return;
        disconnected = true;
        // The player is removed at once here; the game removes it later, on the server thread.
        field_14140.method_5682().method_3760().remove(field_14140);
        host.Host.print("kicked " + field_14140.method_7334().getName() + ": " + reason.method_10851());
    }

    public boolean isDisconnected() {
        return disconnected;
    }
}
