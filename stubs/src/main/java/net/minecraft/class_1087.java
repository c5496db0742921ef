// Stand-in for Minecraft's BakedModel: the model an item stack is drawn with (the item renderer
// draws the stack's item texture, or its builtin renderer).
package net.minecraft;

public final class class_1087 {
}
