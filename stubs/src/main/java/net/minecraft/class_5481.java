// Stand-in for Minecraft's OrderedText: text handed out one code point at a time with its style.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** Hands each code point to {@code visitor}; false when the visitor stopped. */
    boolean accept(class_5224 visitor);
}
