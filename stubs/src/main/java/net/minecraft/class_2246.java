// Stand-in for Minecraft's Blocks: air, the block of every empty position.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("minecraft", "air"), new class_2248(class_4970.class_2251.method_9637()));

    static void bootstrap() {
    }
}
