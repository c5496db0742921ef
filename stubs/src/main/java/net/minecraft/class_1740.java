// Stand-in for Minecraft's ArmorMaterials: the registered armour materials the code names.
package net.minecraft;

public final class class_1740 {
    private class_1740() {}

    public static final class_6880<class_1741> field_7892 = material();

    private static class_6880<class_1741> material() {
        class_1741 m = new class_1741();
        return () -> m;
    }
}
