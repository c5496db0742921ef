// Stand-in for Minecraft's KeyBinding: a named binding to a key or mouse button. The host presses
// it; it stays down until the start of the tick after the next one, and each press is counted for
// wasPressed. Bindings are known by their name; a new one replaces an old one of the same name.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> BY_NAME = new LinkedHashMap<>();

    private final String name;
    private final class_3675.class_307 type;
    private final int code;
    private int timesPressed;
    private boolean pressed;
    private boolean releasing;

    public class_304(String name, class_3675.class_307 type, int code, String category) {
        this.name = name;
        this.type = type;
        this.code = code;
        BY_NAME.put(name, this);
    }

    /** True once for each press not yet taken. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    /** Whether this binding is on the keyboard key {@code keyCode}. */
    public boolean method_1417(int keyCode, int scanCode) {
        return type == class_3675.class_307.field_1668 && code == keyCode;
    }

    public String name() {
        return name;
    }

    void press() {
        timesPressed++;
        pressed = true;
        releasing = false;
    }

    /** Presses the bindings on this input; returns them. */
    public static List<class_304> press(class_3675.class_307 type, int code) {
        List<class_304> hit = new ArrayList<>();
        for (class_304 k : BY_NAME.values()) {
            if (k.type == type && k.code == code) {
                k.press();
                hit.add(k);
            }
        }
        return hit;
    }

    static void releaseHeld() {
        for (class_304 k : BY_NAME.values()) {
            if (k.releasing) k.pressed = false;
            k.releasing = k.pressed;
        }
    }
}
