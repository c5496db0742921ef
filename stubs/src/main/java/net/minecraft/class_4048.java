// Stand-in for Minecraft's EntityDimensions: width and height in blocks.
package net.minecraft;

public record class_4048(float field_18067, float field_18068) {
}
