// Stand-in for Minecraft's AbstractBlock: only its Settings, which blocks are built with.
package net.minecraft;

public abstract class class_4970 {
    /** Stand-in for AbstractBlock.Settings: no properties are kept. */
    public static class class_2251 {
        public static class_2251 method_9637() {
            return new class_2251();
        }
    }
}
