// Stand-in for Minecraft's RenderTickCounter: handed to HUD callbacks; the project reads nothing from it.
package net.minecraft;

public class class_9779 {
}
