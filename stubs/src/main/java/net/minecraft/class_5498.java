// Stand-in for Minecraft's Perspective: the camera's view (the host keeps first person).
package net.minecraft;

public enum class_5498 {
    /** first person */ field_26664;

    public boolean method_31034() {
        return this == field_26664;
    }
}
