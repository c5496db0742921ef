// Stand-in for Minecraft's NbtElement: an NBT value; toString gives its SNBT.
package net.minecraft;

public interface class_2520 {
}
