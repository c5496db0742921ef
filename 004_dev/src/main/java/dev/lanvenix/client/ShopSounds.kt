/*
 * Plays fixed vanilla sound events by path, each at its own pitch, through one shared helper.
 */
package dev.lanvenix.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414

/** The shop's UI sounds (vanilla sound events). */
@Environment(EnvType.CLIENT)
object ShopSounds {
    private fun play(path: String, pitch: Float) {
        // A missing sound never breaks the screen.
        try {
            // Every path is resolved in the minecraft namespace, so only vanilla ids can be named
            // here.
            val ev = class_3414.method_47908(class_2960.method_60655("minecraft", path))
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(ev, pitch))
        } catch (_: Throwable) {}
    }

    fun click() = play("ui.button.click", 1.0f)
    fun error() = play("block.note_block.bass", 0.6f)
    /**
     * Opening and closing the menu share the raised pitch 1.2, while error is lowered to 0.6.
     */
    fun openMenu() = play("block.chest.open", 1.2f)
    fun closeMenu() = play("block.chest.close", 1.2f)
}
