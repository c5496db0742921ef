// Stand-in for Minecraft's Blocks: air, the block of every empty position, and the few blocks (with
// their items and the sand tag) that the mods show.
package net.minecraft;

import java.util.List;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("minecraft", "air"), new class_2248(class_4970.class_2251.method_9637()));

    static {
        class_2248 grass = register("grass_block");
        class_2248 sand = register("sand");
        class_2248 redSand = register("red_sand");
        class_7923.field_41175.bindTag(class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("minecraft", "sand")),
                List.of(sand, redSand));
    }

    private static class_2248 register(String path) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", path),
                new class_2248(class_4970.class_2251.method_9637()));
    }

    static void bootstrap() {
    }
}
