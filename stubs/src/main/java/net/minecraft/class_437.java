// Stand-in for Minecraft's Screen: a title, the client, a size, a text renderer and children.
// init, render, close and mouse/key/char input reach the children as they do in the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public class_310 field_22787;
    public class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    /** Sets the client and size, drops the children and builds the screen again. */
    public void method_25410(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    /** clearAndInit: drops the children and builds the screen again at its size. */
    protected void method_41843() {
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public class_364 method_25399() {
        return focused;
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** Draws the children. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 d : new ArrayList<>(drawables)) d.method_25394(context, mouseX, mouseY, delta);
    }

    /** Darkens the world behind the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        if (child instanceof class_4068 d) drawables.remove(d);
        children.remove(child);
        if (focused == child) focus(null);
    }

    protected void method_48265(class_364 child) {
        focus(child);
    }

    private void focus(class_364 child) {
        if (focused == child) return;
        if (focused != null) focused.method_25365(false);
        focused = child;
        if (child != null) child.method_25365(true);
    }

    /** The first child that takes the click gets the focus. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                focus(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    /** A drag in progress ends on the focused child; else the child under the mouse gets it. */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.method_25406(mouseX, mouseY, button);
        }
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25406(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    /** Escape (256) closes the screen; other keys go to the focused child. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Unlike the game, Escape closes even when method_25421 returns false, and Tab does not
        // move the focus.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    public static boolean method_25442() {
        return class_310.method_1551().field_1774.isHeld(class_309.SHIFT);
    }

    public static boolean method_25441() {
        return class_310.method_1551().field_1774.isHeld(class_309.CONTROL);
    }

    public static boolean method_25443() {
        return class_310.method_1551().field_1774.isHeld(class_309.ALT);
    }

    /** The item's tooltip lines as the client shows them. */
    public static List<class_2561> method_25408(class_310 client, class_1799 stack) {
        class_1792.class_9635 context = client.field_1687 != null ? class_1792.class_9635.method_59528(client.field_1687) : class_1792.class_9635.field_51353;
        return stack.method_7950(context, client.field_1724, class_1836.field_41070);
    }
}
