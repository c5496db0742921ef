// Stand-in for Minecraft's BakedModel: the model an item stack is drawn with (its item's texture,
// or its builtin renderer).
package net.minecraft;

public final class class_1087 {
    final class_1792 item;

    class_1087(class_1792 item) {
        this.item = item;
    }
}
