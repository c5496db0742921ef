// Stand-in for Minecraft's ToastManager: shows each toast it is given by printing it through the host.
package net.minecraft;

import host.Host;

public class class_374 {
    /** Adds a toast to the screen. */
    public void method_1999(class_370 toast) {
        Host.print("toast: " + toast.title.method_10851() + " | " + toast.description.method_10851());
    }
}
