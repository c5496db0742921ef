package dev.garbevan.client.screens

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414

/** One-shot UI sounds for the gacha client screens. */
@Environment(EnvType.CLIENT)
object GachaSounds {
    /**
     * Sound events are built from the "cobblemon" namespace ids; playback needs those sounds
     * registered.
     */
    private val OPEN: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.on"))
    private val CLOSE: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))
    private val CLICK: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))

    /** Button click (pitch 0.8, volume 0.6). */
    fun click() = play(CLICK, pitch = 0.8f, volume = 0.6f)

    /**
     * Any exception from the sound manager is dropped, so a sound failure never breaks the screen
     * action that triggered it.
     */
    private fun play(event: class_3414, pitch: Float, volume: Float) {
        try {
            class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(event, pitch, volume))
        } catch (_: Exception) {
            // playback failures are ignored
        }
    }

    /** Play when opening the gacha menu. */
    fun openMenu() = play(OPEN, pitch = 2f, volume = 0.6f)

    /** Play when closing the gacha menu. */
    fun closeMenu() = play(CLOSE, pitch = 1.8f, volume = 0.6f)
}
