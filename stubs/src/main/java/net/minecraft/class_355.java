// Stand-in for Minecraft's PlayerListHud (the tab list); named as a mixin target only.
package net.minecraft;

public class class_355 {
}
