// Stand-in for Minecraft's VertexConsumer: takes vertices (position, colour, texture, overlay,
// light, normal) and counts them; nothing is rendered.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4588 {
    private int vertices;

    public class_4588 method_22912(float x, float y, float z) {
        vertices++;
        return this;
    }

    /** The position moved by {@code matrix}, as a vertex. */
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        org.joml.Vector3f p = matrix.transformPosition(x, y, z, new org.joml.Vector3f());
        return method_22912(p.x, p.y, p.z);
    }

    public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        return method_22918(entry.method_23761(), x, y, z);
    }

    public class_4588 method_39415(int argb) {
        return this;
    }

    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        return this;
    }

    public class_4588 method_22915(float red, float green, float blue, float alpha) {
        return this;
    }

    public class_4588 method_22913(float u, float v) {
        return this;
    }

    public class_4588 method_22922(int overlay) {
        return this;
    }

    public class_4588 method_60803(int light) {
        return this;
    }

    public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        return this;
    }

    /** The vertices taken so far. */
    public int vertices() {
        return vertices;
    }
}
