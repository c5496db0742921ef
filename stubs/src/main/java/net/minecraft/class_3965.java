// Stand-in for Minecraft's BlockHitResult: the block a use aims at and the point hit (its centre
// unless given).
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 pos;

    public class_3965(class_2338 pos) {
        this(new class_243(pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5), pos);
    }

    public class_3965(class_243 hit, class_2338 pos) {
        super(hit);
        this.pos = pos;
    }

    public class_2338 method_17777() {
        return pos;
    }

    public class_2338 pos() {
        return pos;
    }

    @Override
    public class_240 method_17783() {
        return class_240.field_1332;
    }
}
