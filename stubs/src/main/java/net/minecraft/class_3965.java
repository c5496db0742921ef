// Stand-in for Minecraft's BlockHitResult: the block a use aims at and the point hit (its centre
// unless given), or a ray that hit no block.
package net.minecraft;

public class class_3965 extends class_239 {
    /**
     * This stub keeps no hit side, unlike the game's block hit result.
     */
    private final class_2338 pos;
    private final boolean missed;

    public class_3965(class_2338 pos) {
        this(new class_243(pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5), pos);
    }

    public class_3965(class_243 hit, class_2338 pos) {
        super(hit);
        this.pos = pos;
        this.missed = false;
    }

    private class_3965(class_243 end) {
        super(end);
        this.pos = new class_2338((int) Math.floor(end.field_1352), (int) Math.floor(end.field_1351), (int) Math.floor(end.field_1350));
        this.missed = true;
    }

    /** A ray that hit no block: the point is where it ends. */
    public static class_3965 missed(class_243 end) {
        return new class_3965(end);
    }

    public class_2338 method_17777() {
        return pos;
    }

    public class_2338 pos() {
        return pos;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }
}
