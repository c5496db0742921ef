// Stand-in for Minecraft's PlayerEntityModel: the parts of a player model (the body is the one the
// mods use).
package net.minecraft;

public class class_591<T extends class_1309> {
    public final class_630 field_3391 = new class_630(0, 0, 0);
}
