// Stand-in for Minecraft's Biome: an entry of the biome registry, nothing more.
package net.minecraft;

public class class_1959 {
}
