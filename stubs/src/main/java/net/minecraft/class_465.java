// Stand-in for Minecraft's HandledScreen: a screen over a screen handler, laid out in the middle of
// the window; it draws its background, the stacks in its enabled slots and its title.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;
    protected class_1735 field_2787;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
        field_2787 = null;
        // Only the stacks are drawn, with no count overlay, hover highlight or tooltip as in the
        // game.
        for (class_1735 slot : field_2797.field_7761) {
            if (!slot.method_7682()) continue;
            context.method_51427(slot.method_7677(), field_2776 + slot.field_7873, field_2800 + slot.field_7872);
            if (method_2387(slot, mouseX, mouseY)) field_2787 = slot;
        }
        // Only the title is drawn; the game also draws the player inventory's title.
        context.method_51439(field_22793, method_25440(), field_2776 + 8, field_2800 + 6, 0x404040, false);
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    protected boolean method_2387(class_1735 slot, double pointX, double pointY) {
        double x = pointX - field_2776, y = pointY - field_2800;
        return x >= slot.field_7873 - 1 && x < slot.field_7873 + 17 && y >= slot.field_7872 - 1 && y < slot.field_7872 + 17;
    }
}
