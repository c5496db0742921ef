// Stand-in for Minecraft's Text: a styled string with appended siblings.
package net.minecraft;

public interface class_2561 extends class_5348 {
    /** The plain text. */
    default String method_10851() {
        return getString();
    }

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** A translated text; the stand-in's language has no lines, so it reads as its key (as the game shows a key it has no line for). */
    static class_5250 method_43471(String key) {
        return new class_5250(key);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }
}
