// Stand-in for Minecraft's ModelPart: a pivot (in pixels) and a rotation that its children follow.
package net.minecraft;

import org.joml.Quaternionf;

public class class_630 {
    public float field_3657, field_3656, field_3655;
    public float field_3654, field_3675, field_3674;

    public class_630(float pivotX, float pivotY, float pivotZ) {
        field_3657 = pivotX;
        field_3656 = pivotY;
        field_3655 = pivotZ;
    }

    /** Moves the matrices to the part's pivot and turns them by its rotation. */
    public void method_22703(class_4587 matrices) {
        // Nothing is scaled here, unlike Minecraft.
        matrices.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
    }
}
