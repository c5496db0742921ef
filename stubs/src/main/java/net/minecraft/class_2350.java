// Stand-in for Minecraft's Direction: up (the face of a block a click hits) and the four horizontal
// directions (the ones the mods turn to).
package net.minecraft;

public enum class_2350 {
    /** up */ field_11036,
    /** north (-z) */ field_11043,
    /** south (+z) */ field_11035,
    /** west (-x) */ field_11039,
    /** east (+x) */ field_11034;

    public class_2350 method_10153() {
        return switch (this) {
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
            // Up stays up here; in Minecraft its opposite is down.
            default -> this;
        };
    }

    /** The direction by name ("north", ...), or null. */
    public static class_2350 byName(String name) {
        for (class_2350 d : values()) if (d.toString().equals(name)) return d;
        return null;
    }

    @Override
    public String toString() {
        return switch (this) {
            case field_11036 -> "up";
            case field_11043 -> "north";
            case field_11035 -> "south";
            case field_11039 -> "west";
            case field_11034 -> "east";
        };
    }
}
