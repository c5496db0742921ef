// Stand-in for Minecraft's Packet: a vanilla packet (printed when sent).
package net.minecraft;

public interface class_2596<T> {
}
