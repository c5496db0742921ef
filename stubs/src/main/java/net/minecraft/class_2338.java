// Stand-in for Minecraft's BlockPos: a block position (x, y, z), and its mutable form.
package net.minecraft;

public class class_2338 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    protected int x, y, z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int z() {
        return z;
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    /** This position moved by {@code off}. */
    public class_2338 method_10081(class_2338 off) {
        return new class_2338(x + off.x, y + off.y, z + off.z);
    }

    /** This position moved back by {@code off}. */
    public class_2338 method_10059(class_2338 off) {
        return new class_2338(x - off.x, y - off.y, z - off.z);
    }

    /** The block above. */
    public class_2338 method_10084() {
        return new class_2338(x, y + 1, z);
    }

    /** An immutable copy (a mutable position changes afterwards, this does not). */
    public class_2338 method_10062() {
        // This is always a new object here; Minecraft's BlockPos returns itself, and only the
        // mutable form copies.
        return new class_2338(x, y, z);
    }

    /** The block that holds the point {@code v}. */
    public static class_2338 method_49638(class_243 v) {
        return new class_2338((int) Math.floor(v.field_1352), (int) Math.floor(v.field_1351), (int) Math.floor(v.field_1350));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "class_2338[x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    /** Stand-in for BlockPos.Mutable: a position that can be moved in place. */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
