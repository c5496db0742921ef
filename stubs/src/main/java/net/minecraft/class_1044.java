// Stand-in for Minecraft's AbstractTexture: what the texture manager keeps under an id.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    @Override
    public void close() {
    }
}
