// Stand-in for Minecraft's CharacterVisitor: takes one code point with its index and style.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** False stops the visit. */
    boolean accept(int index, class_2583 style, int codePoint);
}
