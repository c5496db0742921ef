package dev.fennoza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414

/** One-shot UI sounds for the pasture screens. */
@Environment(EnvType.CLIENT)
object PastureSounds {
    private val CLICK: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))
    private val CLOSE: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))

    fun click() = play(CLICK, 0.8f)
    fun closeMenu() = play(CLOSE, 1.8f)

    /** A sound failure never breaks the screen action that played it. */
    private fun play(event: class_3414, pitch: Float) {
        try {
            // The pitch comes before the fixed 0.6 volume. Any exception from the sound system is
            // swallowed.
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(event, pitch, 0.6f))
        } catch (_: Exception) {
        }
    }
}
