// Stand-in for Minecraft's HoverEvent: an action and what it shows.
package net.minecraft;

public final class class_2568 {
    private final class_5247<?> action;
    private final Object contents;

    public <T> class_2568(class_5247<T> action, T contents) {
        this.action = action;
        this.contents = contents;
    }

    @Override
    public String toString() {
        return "hover " + contents;
    }

    /** Stand-in for HoverEvent.Action. */
    public static final class class_5247<T> {
        /** show_text */
        public static final class_5247<class_2561> field_24342 = new class_5247<>();

        private class_5247() {}
    }
}
