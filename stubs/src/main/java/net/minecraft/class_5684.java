// Stand-in for Minecraft's TooltipComponent: a block of a tooltip with its size, drawn with the
// draw context.
package net.minecraft;

public interface class_5684 {
    int method_32661();

    int method_32664(class_327 textRenderer);

    default void method_32666(class_327 textRenderer, int x, int y, class_332 context) {
    }
}
