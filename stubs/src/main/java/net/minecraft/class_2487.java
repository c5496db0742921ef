// Stand-in for Minecraft's NbtCompound: named values (compounds, strings, numbers, lists, arrays)
// in insertion order; toString writes SNBT.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class class_2487 implements class_2520 {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Object> values = new LinkedHashMap<>();

    public class_2487 method_10582(String key, String value) {
        values.put(key, value);
        return this;
    }

    public void method_10548(String key, float value) {
        values.put(key, value);
    }

    public void method_10570(String key, byte[] value) {
        // Stores a copy, and method_10547 returns another copy, so changing either array leaves
        // the compound unchanged, unlike Minecraft, whose compound keeps and returns the caller's
        // array itself.
        values.put(key, value.clone());
    }

    /** The float under {@code key}, or 0. */
    public float method_10583(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0f;
    }

    /** The byte array under {@code key}, or an empty one. */
    public byte[] method_10547(String key) {
        return values.get(key) instanceof byte[] b ? b.clone() : new byte[0];
    }

    public class_2520 method_10566(String key, class_2520 value) {
        // Strings, numbers and arrays from the other setters are kept as plain Java values, so
        // replacing one returns null here, where Minecraft returns the previous element of any
        // kind.
        Object old = values.put(key, value);
        return old instanceof class_2520 e ? e : null;
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    /** The compound under {@code key}, or an empty one. */
    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    /** The int under {@code key}, or 0. */
    public int method_10550(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** The string under {@code key}, or "". */
    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    Object get(String key) {
        return values.get(key);
    }

    void put(String key, Object value) {
        values.put(key, value);
    }

    Iterable<String> keys() {
        return values.keySet();
    }

    class_2487 copy() {
        class_2487 c = new class_2487();
        values.forEach((k, v) -> c.values.put(k, copyValue(v)));
        return c;
    }

    private static Object copyValue(Object v) {
        if (v instanceof class_2487 c) return c.copy();
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object o : l) out.add(copyValue(o));
            return out;
        }
        if (v instanceof int[] a) return a.clone();
        if (v instanceof long[] a) return a.clone();
        if (v instanceof byte[] a) return a.clone();
        return v;
    }

    @Override
    public boolean equals(Object o) {
        // SNBT text follows insertion order, so compounds with the same entries added in a
        // different order are unequal here, unlike Minecraft, whose compounds compare their
        // entries regardless of order.
        return o instanceof class_2487 c && toString().equals(c.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, this);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v instanceof class_2487 c) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : c.values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(PLAIN_KEY.matcher(e.getKey()).matches() ? e.getKey() : quote(e.getKey())).append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, l.get(i));
            }
            sb.append(']');
        } else if (v instanceof String s) {
            sb.append(quote(s));
        } else if (v instanceof Byte b) {
            sb.append(b).append('b');
        } else if (v instanceof Short s) {
            sb.append(s).append('s');
        } else if (v instanceof Long l) {
            sb.append(l).append('L');
        } else if (v instanceof Float f) {
            sb.append(f).append('f');
        } else if (v instanceof Double d) {
            sb.append(d).append('d');
        } else if (v instanceof byte[] a) {
            sb.append("[B;");
            for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]).append('B');
            sb.append(']');
        } else if (v instanceof int[] a) {
            sb.append("[I;");
            for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]);
            sb.append(']');
        } else if (v instanceof long[] a) {
            sb.append("[L;");
            for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]).append('L');
            sb.append(']');
        } else {
            sb.append(v);
        }
    }

    private static String quote(String s) {
        char q = s.contains("\"") && !s.contains("'") ? '\'' : '"';
        StringBuilder sb = new StringBuilder().append(q);
        for (char ch : s.toCharArray()) {
            if (ch == q || ch == '\\') sb.append('\\');
            sb.append(ch);
        }
        return sb.append(q).toString();
    }
}
