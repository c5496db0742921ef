// Stand-in for Minecraft's Text: a styled string with appended siblings.
package net.minecraft;

public interface class_2561 extends class_5348 {
    /** The plain text. */
    default String method_10851() {
        return getString();
    }

    /** This text as ordered text. */
    default class_5481 method_30937() {
        return class_2477.method_10517().method_30934(this);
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
