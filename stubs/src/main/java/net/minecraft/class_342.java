// Stand-in for Minecraft's TextFieldWidget: a one-line text box with a cursor; typing, Backspace,
// Delete, Left/Right/Home/End edit it while it has the focus.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Unlike Minecraft's text field, this one keeps no selection and no scroll offset.
 */
public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private int cursor;
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = s -> true;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height);
        this.renderer = renderer;
    }

    public void method_1852(String text) {
        if (!textPredicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        changed();
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    public void method_1890(Predicate<String> predicate) {
        this.textPredicate = predicate;
    }

    private boolean editable() {
        return field_22764 && method_25370();
    }

    /** Inserts {@code s} at the cursor, within the length limit and the predicate. */
    private void write(String s) {
        String room = s.substring(0, Math.min(s.length(), maxLength - text.length()));
        String next = text.substring(0, cursor) + room + text.substring(cursor);
        if (!textPredicate.test(next)) return;
        text = next;
        cursor += room.length();
        changed();
    }

    private void erase(int from, int to) {
        if (from < 0 || to > text.length() || from >= to) return;
        String next = text.substring(0, from) + text.substring(to);
        if (!textPredicate.test(next)) return;
        text = next;
        cursor = from;
        changed();
    }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!editable() || chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        write(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!editable()) return false;
        // Modifiers are ignored, so Minecraft's Shift selection, Ctrl word moves and Ctrl+A/C/V/X
        // do nothing here.
        switch (keyCode) {
            case 259 -> erase(cursor - 1, cursor);
            case 261 -> erase(cursor, cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor under the mouse. */
    @Override
    protected void method_25348(double mouseX, double mouseY) {
        cursor = renderer.method_27523(text, (int) mouseX - method_46426() - 4).length();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x - 1, y - 1, x + method_25368() + 1, y + method_25364() + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF000000);
        int textY = y + (method_25364() - 8) / 2;
        if (text.isEmpty() && placeholder != null) context.method_27535(renderer, placeholder, x + 4, textY, 0xFF707070);
        else context.method_25303(renderer, text, x + 4, textY, 0xFFE0E0E0);
    }
}
