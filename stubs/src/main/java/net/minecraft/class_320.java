// Stand-in for Minecraft's Session: the logged-in user's name.
package net.minecraft;

public final class class_320 {
    private final String username;

    public class_320(String username) {
        this.username = username;
    }

    public String method_1676() {
        return username;
    }
}
