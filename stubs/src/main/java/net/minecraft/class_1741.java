// Stand-in for Minecraft's ArmorMaterial: an armour material.
package net.minecraft;

public final class class_1741 {}
