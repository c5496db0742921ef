// Stand-in for Minecraft's SoundManager: prints each sound it plays; knows the registered sounds.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1109 sound) {
        host.Host.print("sound " + sound);
    }

    /** The sounds under {@code id}, or null when no sound is registered under it. */
    public class_1146 method_4869(class_2960 id) {
        return class_7923.field_41172.method_10250(id) ? new class_1146(id) : null;
    }
}
