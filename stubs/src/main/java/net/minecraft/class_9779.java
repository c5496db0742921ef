// Stand-in for Minecraft's RenderTickCounter: handed to HUD and world render callbacks; gives the tick delta.
package net.minecraft;

public class class_9779 {
    /** How far between two ticks the frame is drawn: the host draws at whole ticks. */
    public float method_60637(boolean ignoreFreeze) {
        // Always 1 here; Minecraft returns the fraction between ticks.
        return 1f;
    }
}
