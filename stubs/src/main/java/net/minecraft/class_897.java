// Stand-in for Minecraft's EntityRenderer: draws an entity (the stand-in's renderers draw nothing).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 context) {
    }
}
