// Stand-in for Minecraft's InventoryScreen: the player's own inventory over the player's handler.
package net.minecraft;

public class class_490 extends class_465<class_1723> implements class_518 {
    private final class_507 recipeBook = new class_507();

    public class_490(class_1657 player) {
        // A literal title, where the game uses the translated crafting container title.
        super(player.field_7498, player.method_31548(), class_2561.method_43470("Crafting"));
    }

    @Override
    public class_507 method_2659() {
        return recipeBook;
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        context.method_25290(class_2960.method_60656("textures/gui/container/inventory.png"), field_2776, field_2800, 0, 0, field_2792, field_2779, 256, 256);
    }
}
