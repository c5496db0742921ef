// Stand-in for Minecraft's ScreenHandlerType: the kind of a screen handler, with nothing in it.
package net.minecraft;

public class class_3917 {
}
