// Stand-in for Minecraft's StringNbtReader: parses SNBT ({key:value,...}, lists, typed arrays,
// quoted or bare strings, numbers with b/s/L/f/d suffixes, true/false as bytes).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class class_2522 {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String s;
    private int i;

    private class_2522(String s) {
        this.s = s;
    }

    /** Parses a compound; throws IllegalArgumentException on malformed input. */
    public static class_2487 method_10718(String snbt) {
        class_2522 r = new class_2522(snbt);
        r.skip();
        if (r.peek() != '{') throw r.error("Expected '{'");
        class_2487 c = r.compound();
        r.skip();
        if (r.i < r.s.length()) throw r.error("Unexpected trailing data");
        return c;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at position " + i + ": " + s);
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private char peek() {
        return i < s.length() ? s.charAt(i) : '\0';
    }

    private void expect(char c) {
        skip();
        if (peek() != c) throw error("Expected '" + c + "'");
        i++;
    }

    /**
     * Values come back as plain Java objects (Byte, String, List, int[]) instead of the game's NBT
     * elements.
     */
    private Object value() {
        skip();
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return quoted();
        return bare(word());
    }

    private class_2487 compound() {
        expect('{');
        class_2487 c = new class_2487();
        skip();
        if (peek() == '}') {
            i++;
            return c;
        }
        while (true) {
            skip();
            String key = peek() == '"' || peek() == '\'' ? quoted() : word();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            c.put(key, value());
            skip();
            if (peek() == ',') {
                i++;
                continue;
            }
            expect('}');
            return c;
        }
    }

    private Object list() {
        expect('[');
        if (i + 1 < s.length() && s.charAt(i + 1) == ';' && "BIL".indexOf(s.charAt(i)) >= 0) {
            char type = s.charAt(i);
            i += 2;
            List<Number> nums = new ArrayList<>();
            for (Object o : items()) {
                if (!(o instanceof Number n)) throw error("Expected a number in the array");
                nums.add(n);
            }
            return switch (type) {
                case 'B' -> { byte[] a = new byte[nums.size()]; for (int k = 0; k < a.length; k++) a[k] = nums.get(k).byteValue(); yield a; }
                case 'I' -> nums.stream().mapToInt(Number::intValue).toArray();
                default -> nums.stream().mapToLong(Number::longValue).toArray();
            };
        }
        return items();
    }

    private List<Object> items() {
        List<Object> out = new ArrayList<>();
        skip();
        if (peek() == ']') {
            i++;
            return out;
        }
        while (true) {
            out.add(value());
            skip();
            if (peek() == ',') {
                i++;
                continue;
            }
            expect(']');
            return out;
        }
    }

    private String quoted() {
        char q = s.charAt(i++);
        StringBuilder sb = new StringBuilder();
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '\\' && i < s.length()) sb.append(s.charAt(i++));
            else if (c == q) return sb.toString();
            else sb.append(c);
        }
        throw error("Unterminated string");
    }

    private String word() {
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_-.+".indexOf(s.charAt(i)) >= 0)) i++;
        return s.substring(start, i);
    }

    private Object bare(String w) {
        if (w.isEmpty()) throw error("Expected value");
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String body = w.substring(0, w.length() - 1);
            if (last == 'b' && INT.matcher(body).matches()) return Byte.parseByte(body);
            if (last == 's' && INT.matcher(body).matches()) return Short.parseShort(body);
            if (last == 'l' && INT.matcher(body).matches()) return Long.parseLong(body);
            if (last == 'f' && DECIMAL.matcher(body).matches()) return Float.parseFloat(body);
            if (last == 'd' && DECIMAL.matcher(body).matches()) return Double.parseDouble(body);
            if (INT.matcher(w).matches()) return Integer.parseInt(w);
            if (DECIMAL.matcher(w).matches()) return Double.parseDouble(w);
        } catch (NumberFormatException e) {
            // out of range: kept as a string, as the game does
        }
        if (w.equalsIgnoreCase("true")) return (byte) 1;
        if (w.equalsIgnoreCase("false")) return (byte) 0;
        return w;
    }
}
