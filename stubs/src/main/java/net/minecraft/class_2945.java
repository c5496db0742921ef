// Stand-in for Minecraft's DataTracker and its Builder: the synced values an entity declares (the
// stand-in's entities declare none it reads).
package net.minecraft;

public class class_2945 {
    public static class class_9222 {
    }
}
