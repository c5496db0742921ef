// Stand-in for Minecraft's RaycastContext: the segment a block ray follows and what it collides with.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;

    /**
     * Shape, fluids and entity are ignored here.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluids, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    public class_243 start() {
        return start;
    }

    public class_243 end() {
        return end;
    }

    /** Stand-in for RaycastContext.ShapeType. */
    public enum class_3960 {
        field_17558, field_17559, field_17560, field_23142
    }

    /** Stand-in for RaycastContext.FluidHandling. */
    public enum class_242 {
        field_1348, field_1347, field_1345, field_36338
    }
}
