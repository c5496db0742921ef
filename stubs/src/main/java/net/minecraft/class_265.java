// Stand-in for Minecraft's VoxelShape: a union of boxes, in block units of one block.
package net.minecraft;

import java.util.List;
import java.util.stream.Collectors;

public final class class_265 {
    private final List<double[]> boxes;

    class_265(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** The boxes: {minX, minY, minZ, maxX, maxY, maxZ} each. */
    public List<double[]> boxes() {
        return boxes;
    }

    /** isEmpty */
    public boolean method_1110() {
        return boxes.isEmpty();
    }

    @Override
    public String toString() {
        return boxes.isEmpty() ? "empty" : boxes.stream().map(b -> String.format(java.util.Locale.ROOT,
                "[%.3f,%.3f,%.3f..%.3f,%.3f,%.3f]", b[0], b[1], b[2], b[3], b[4], b[5])).collect(Collectors.joining("+"));
    }
}
