// Stand-in for Minecraft's GameRenderer: holds the camera, at the player's eyes looking where it looks.
package net.minecraft;

public class class_757 {
    public class_4184 method_19418() {
        class_746 player = class_310.method_1551().field_1724;
        return new class_4184(player.method_5836(1f), player.method_36454(), player.method_36455());
    }
}
