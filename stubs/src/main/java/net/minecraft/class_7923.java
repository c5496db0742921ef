// Stand-in for Minecraft's Registries: the item, sound event and block registries, filled by Items,
// SoundEvents and Blocks, and the block entity type, entity type, item group and data component type
// registries, filled by the mods.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60655("minecraft", "air"));
    public static final class_2378<class_3414> field_41172 = new class_2378<>(null);
    public static final class_2378<class_9331<?>> field_49658 = new class_2378<>(null);
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_2960.method_60655("minecraft", "air"));
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(null);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(null);
    public static final class_2378<class_1761> field_44687 = new class_2378<>(null);

    static {
        class_1802.bootstrap();
        class_3417.bootstrap();
        class_2246.bootstrap();
        class_1299.bootstrap();
    }
}
