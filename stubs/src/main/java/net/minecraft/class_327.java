// Stand-in for Minecraft's TextRenderer: every character is 6 wide, a line is 9 high, and
// formatting codes (section sign + one character) take no room.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_327 {
    public static final int CHAR_WIDTH = 6;

    public final int field_2000 = 9;

    public int method_1727(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // A trailing § counts as one 6-wide character here; the game drops it.
            if (cp == '\u00a7' && i + 1 < text.length()) {
                i += 2;
                continue;
            }
            w += CHAR_WIDTH;
            i += Character.charCount(cp);
        }
        return w;
    }

    /** getWidth of ordered text */
    public int method_30880(class_5481 text) {
        return method_1727(string(text));
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}. */
    public String method_27523(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = end + Character.charCount(text.codePointAt(end));
            if (text.charAt(end) == '\u00a7' && next < text.length()) next++;
            if (method_1727(text.substring(0, next)) > maxWidth) break;
            end = next;
        }
        return text.substring(0, end);
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}, styles kept. */
    public class_5348 method_1714(class_5348 text, int maxWidth) {
        List<class_2583> styles = new ArrayList<>();
        List<String> parts = new ArrayList<>();
        int[] room = {maxWidth};
        text.method_27658((style, part) -> {
            String fit = method_27523(part, room[0]);
            styles.add(style);
            parts.add(fit);
            room[0] -= method_1727(fit);
            return fit.length() < part.length() ? Optional.of(Boolean.TRUE) : Optional.empty();
        }, class_2583.field_24360);
        return new class_5348() {
            @Override
            public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
                for (int i = 0; i < parts.size(); i++) {
                    Optional<T> r = visitor.accept(styles.get(i).withParent(style), parts.get(i));
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }
        };
    }

    /** Splits {@code text} into lines no wider than {@code width}, breaking after spaces where it can. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_2583> styles = new ArrayList<>();
        StringBuilder chars = new StringBuilder();
        text.method_27658((style, part) -> {
            for (int i = 0; i < part.length(); i++) styles.add(style);
            chars.append(part);
            return Optional.empty();
        }, class_2583.field_24360);
        String all = chars.toString();
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        while (start <= all.length()) {
            int newline = all.indexOf('\n', start);
            int limit = newline < 0 ? all.length() : newline;
            int end = start + method_27523(all.substring(start, limit), width).length();
            if (end < limit && all.charAt(end) == ' ') {
                end++;
            } else if (end < limit) {
                int space = all.lastIndexOf(' ', end - 1);
                if (space >= start) end = space + 1;
                else if (end == start) end = start + Character.charCount(all.codePointAt(start));
            }
            lines.add(line(all, styles, start, end));
            if (end == all.length()) break;
            start = end < limit ? end : limit + 1;
        }
        return lines;
    }

    private static class_5481 line(String all, List<class_2583> styles, int start, int end) {
        return visitor -> {
            for (int i = start; i < end; ) {
                int cp = all.codePointAt(i);
                if (!visitor.accept(i - start, styles.get(i), cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /**
     * Draws text in the world through the vertex consumers: recorded there with its layer and its
     * position after {@code matrix}. Returns the x after the text.
     */
    public int method_27521(String text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix,
                            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        // Colour, shadow, background and light are ignored here, and only immediate consumers
        // record the text.
        if (consumers instanceof class_4597.class_4598 immediate && !text.isEmpty()) {
            org.joml.Vector3f at = matrix.transformPosition(new org.joml.Vector3f(x, y, 0));
            immediate.record("text " + layerType + " \"" + text + "\" at " + class_4597.class_4598.pos(at));
        }
        return (int) x + method_1727(text);
    }

    /** Draws a text in the world, as the string form above. */
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix,
                            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        return method_27521(text.getString(), x, y, color, shadow, matrix, consumers, layerType, backgroundColor, light);
    }

    /** Stand-in for TextRenderer.TextLayerType. */
    public enum class_6415 {
        /** normal */ field_33993,
        /** see-through */ field_33994;

        @Override
        public String toString() {
            return this == field_33993 ? "normal" : "see-through";
        }
    }

    /** The characters of ordered text as a string. */
    public static String string(class_5481 text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }
}
