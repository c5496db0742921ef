// Stand-in for Minecraft's World: client or server side, and its registries.
package net.minecraft;

public class class_1937 {
    private static final class_5455 REGISTRIES = new class_5455();

    public final boolean field_9236;

    public class_1937(boolean client) {
        this.field_9236 = client;
    }

    public class_5455 method_30349() {
        return REGISTRIES;
    }
}
