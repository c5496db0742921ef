// Stand-in for Minecraft's SystemToast: a title and a description shown by the toast manager.
package net.minecraft;

public class class_370 {
    final class_9037 type;
    final class_2561 title;
    final class_2561 description;

    public class_370(class_9037 type, class_2561 title, class_2561 description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    /** Creates a system toast and adds it to the manager. */
    public static void method_1658(class_374 manager, class_9037 type, class_2561 title, class_2561 description) {
        manager.method_1999(new class_370(type, title, description));
    }

    /** Stand-in for SystemToast.Type: the kind of a system toast. */
    public static final class class_9037 {
        /** A periodic notification. */
        public static final class_9037 field_47588 = new class_9037();
    }
}
