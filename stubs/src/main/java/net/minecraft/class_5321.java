// Stand-in for Minecraft's RegistryKey: a registry entry's id (here: a world's dimension).
package net.minecraft;

public record class_5321<T>(class_2960 method_29177) {
}
