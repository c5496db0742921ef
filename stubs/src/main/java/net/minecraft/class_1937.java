// Stand-in for Minecraft's World: client or server side, its registries and its dimension.
package net.minecraft;

public class class_1937 {
    private static final class_7225.class_7874 REGISTRIES = new class_7225.class_7874() {};

    public final boolean field_9236;
    private final class_5321<class_1937> dimension = new class_5321<>(class_2960.method_60655("minecraft", "overworld"));

    public class_1937(boolean client) {
        this.field_9236 = client;
    }

    public class_7225.class_7874 method_30349() {
        return REGISTRIES;
    }

    public class_5321<class_1937> method_27983() {
        return dimension;
    }
}
