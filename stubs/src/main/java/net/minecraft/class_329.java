// Stand-in for Minecraft's InGameHud: holds the chat; prints the overlay message.
package net.minecraft;

public class class_329 {
    private final class_338 chat = new class_338();

    public class_338 method_1743() {
        return chat;
    }

    /** The message over the hotbar: printed. */
    public void method_1758(class_2561 message, boolean tinted) {
        // The tinted flag is ignored here, unlike in the game.
        host.Host.print("overlay: " + message.getString());
    }
}
