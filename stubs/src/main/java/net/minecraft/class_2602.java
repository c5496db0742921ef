// Stand-in for Minecraft's ClientPlayPacketListener: the client side that play packets are for.
package net.minecraft;

public interface class_2602 {
}
