// Stand-in for Minecraft's WorldRenderer: the packed light at a position. The stand-in world has no
// light sources or shade, so every position is fully lit (sky 15, block 15).
package net.minecraft;

public class class_761 {
    public static int method_23794(class_1937 world, class_2338 pos) {
        return 0x00F000F0;
    }
}
