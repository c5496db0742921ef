// Stand-in for Minecraft's DefaultSkinHelper: the skin of a player whose own skin is unknown.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private class_1068() {}

    /** The stand-in has one default skin for every player. */
    public static class_8685 method_4648(UUID uuid) {
        return class_8685.DEFAULT;
    }
}
