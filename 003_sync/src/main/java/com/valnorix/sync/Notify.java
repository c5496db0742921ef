/*
 * Shows a system toast with the given title and body by handing the toast call to class_310's
 * execute, instead of running it on the caller's thread.
 */
package com.valnorix.sync;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

/** Tells the player through a system toast. */
final class Notify {
    private Notify() {}

    static void toast(String title, String body) {
        class_310 client = class_310.method_1551();
        client.execute(() -> class_370.method_1658(client.method_1566(), class_370.class_9037.field_47588,
                class_2561.method_43470(title), class_2561.method_43470(body)));
    }
}
