// Stand-in for Minecraft's ShapeContext: who a shape is asked for; the stand-in knows only "nobody".
package net.minecraft;

public interface class_3726 {
    /** absent */
    static class_3726 method_16194() {
        return Absent.INSTANCE;
    }

    final class Absent implements class_3726 {
        static final Absent INSTANCE = new Absent();
    }
}
