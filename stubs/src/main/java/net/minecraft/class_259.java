// Stand-in for Minecraft's VoxelShapes: the empty shape, the full block, boxes and unions.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_259 {
    private class_259() {}

    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL = new class_265(List.<double[]>of(new double[]{0, 0, 0, 1, 1, 1}));

    /** empty */
    public static class_265 method_1073() {
        return EMPTY;
    }

    /** fullCube */
    public static class_265 method_1077() {
        return FULL;
    }

    /** cuboid; a box with no volume is the empty shape. */
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x2 <= x1 || y2 <= y1 || z2 <= z1) return EMPTY;
        return new class_265(List.<double[]>of(new double[]{x1, y1, z1, x2, y2, z2}));
    }

    /** union */
    public static class_265 method_1084(class_265 a, class_265 b) {
        // Boxes are only put together with overlaps kept, while the game merges them into one
        // shape.
        List<double[]> boxes = new ArrayList<>(a.boxes());
        boxes.addAll(b.boxes());
        return new class_265(boxes);
    }
}
