// Stand-in for Minecraft's Style: colour, bold/italic/obfuscated, font and click/hover events;
// unset values come from the parent style.
package net.minecraft;

/**
 * No equals or hashCode is defined, so styles compare by identity here, unlike Minecraft's Style,
 * which compares its values.
 */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);

    private final class_5251 color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean obfuscated;
    private final class_2960 font;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;
    private final class_124 formatting;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean obfuscated, class_2960 font,
                       class_2558 clickEvent, class_2568 hoverEvent, class_124 formatting) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.obfuscated = obfuscated;
        this.font = font;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.formatting = formatting;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, italic, obfuscated, font, clickEvent, hoverEvent, formatting);
    }

    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, obfuscated, font, clickEvent, hoverEvent, formatting);
    }

    public class_2583 method_10978(Boolean italic) {
        return new class_2583(color, bold, italic, obfuscated, font, clickEvent, hoverEvent, formatting);
    }

    public class_2583 method_36141(Boolean obfuscated) {
        return new class_2583(color, bold, italic, obfuscated, font, clickEvent, hoverEvent, formatting);
    }

    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, italic, obfuscated, font, clickEvent, hoverEvent, formatting);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, italic, obfuscated, font, clickEvent, hoverEvent, formatting);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, italic, obfuscated, font, clickEvent, hoverEvent, formatting);
    }

    /** A colour code sets the colour; bold, italic and obfuscated set their flag; reset clears all. */
    public class_2583 method_27706(class_124 f) {
        if (f == class_124.field_1070) return field_24360;
        if (f.method_532() != null) return method_27703(class_5251.method_27717(f.method_532()));
        return switch (f) {
            case field_1067 -> method_10982(true);
            case field_1056 -> method_10978(true);
            case field_1051 -> method_36141(true);
            // There are no underline or strikethrough flags here, so these and any other
            // formatting only replace the one stored formatting, where Minecraft sets its
            // underlined or strikethrough flag.
            default -> new class_2583(color, bold, italic, obfuscated, font, clickEvent, hoverEvent, f);
        };
    }

    /** This style with each unset value taken from {@code parent}. */
    class_2583 withParent(class_2583 parent) {
        if (this == field_24360) return parent;
        if (parent == field_24360) return this;
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, obfuscated != null ? obfuscated : parent.obfuscated,
                font != null ? font : parent.font, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent, formatting != null ? formatting : parent.formatting);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Style{");
        if (color != null) sb.append("color=").append(color).append(' ');
        if (Boolean.TRUE.equals(bold)) sb.append("bold ");
        if (Boolean.TRUE.equals(italic)) sb.append("italic ");
        if (Boolean.TRUE.equals(obfuscated)) sb.append("obfuscated ");
        if (formatting != null) sb.append(formatting.name()).append(' ');
        if (font != null) sb.append("font=").append(font).append(' ');
        if (clickEvent != null) sb.append("click=").append(clickEvent).append(' ');
        if (hoverEvent != null) sb.append("hover ");
        return sb.toString().trim() + "}";
    }
}
