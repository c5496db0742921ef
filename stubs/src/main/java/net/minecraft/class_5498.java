// Stand-in for Minecraft's Perspective: first person or one of the third-person views.
package net.minecraft;

public enum class_5498 {
    /** first person */ field_26664,
    /** third person, behind */ field_26665,
    /** third person, in front */ field_26666;

    public boolean method_31034() {
        return this == field_26664;
    }
}
