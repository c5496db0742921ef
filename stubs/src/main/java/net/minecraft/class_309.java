// Stand-in for Minecraft's Keyboard: the clipboard (printed when set) and the modifier keys the
// host holds down during a key command.
package net.minecraft;

import host.Host;

public class class_309 {
    /** GLFW modifier bits. */
    public static final int SHIFT = 1, CONTROL = 2, ALT = 4;

    private String clipboard = "";
    private int modifiers;

    /**
     * Kept in a field and printed, not put on the system clipboard as the game does.
     */
    public void method_1455(String text) {
        clipboard = text;
        Host.print("clipboard: " + text);
    }

    public String method_1460() {
        return clipboard;
    }

    /** Set by the host while it delivers a key with modifiers. */
    public void setModifiers(int modifiers) {
        this.modifiers = modifiers;
    }

    boolean isHeld(int modifier) {
        return (modifiers & modifier) != 0;
    }
}
