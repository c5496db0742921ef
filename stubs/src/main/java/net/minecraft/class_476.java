// Stand-in for Minecraft's GenericContainerScreen: a chest-like screen of 1 to 6 rows.
package net.minecraft;

public class class_476 extends class_465<class_1707> {
    public class_476(class_1707 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        field_2779 = 114 + handler.rows() * 18;
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // One piece of the texture, where the game draws the rows and the inventory separately.
        context.method_25290(class_2960.method_60656("textures/gui/container/generic_54.png"), field_2776, field_2800, 0, 0, field_2792, field_2779, 256, 256);
    }
}
