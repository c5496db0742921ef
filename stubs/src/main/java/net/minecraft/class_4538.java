// Stand-in for Minecraft's WorldView: a block view that knows which chunks are loaded.
package net.minecraft;

public interface class_4538 extends class_1922 {
    boolean method_8393(int chunkX, int chunkZ);
}
