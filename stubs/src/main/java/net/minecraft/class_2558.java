// Stand-in for Minecraft's ClickEvent: an action and its value.
package net.minecraft;

public record class_2558(class_2559 action, String value) {
    /**
     * Only open_url exists here, while the game has more actions.
     */
    public enum class_2559 {
        /** open_url */ field_11749
    }

    @Override
    public String toString() {
        return action + " " + value;
    }
}
