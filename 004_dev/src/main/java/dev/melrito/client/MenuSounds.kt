package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414

/** One-shot UI sounds for the quick menu screens. */
@Environment(EnvType.CLIENT)
object MenuSounds {
    /**
     * Open, close and click come from the cobblemon namespace; the error sound is vanilla.
     */
    private val OPEN: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.on"))
    private val CLOSE: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))
    private val CLICK: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))
    private val ERROR: class_3414 = class_3414.method_47908(class_2960.method_60655("minecraft", "block.note_block.bass"))

    /**
     * All sounds play at volume 0.6. Pitch sets the tone: open is high at 2, error is low at 0.5.
     */
    fun click() = play(CLICK, pitch = 0.8f, volume = 0.6f)

    fun openMenu() = play(OPEN, pitch = 2f, volume = 0.6f)

    fun closeMenu() = play(CLOSE, pitch = 1.8f, volume = 0.6f)

    fun error() = play(ERROR, pitch = 0.5f, volume = 0.6f)

    /** closeMenu under the name the NPC screens call. */
    fun close() = closeMenu()

    /** A sound failure never breaks the screen action that played it. */
    private fun play(event: class_3414, pitch: Float, volume: Float) {
        try {
            // Any exception is swallowed here.
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(event, pitch, volume))
        } catch (_: Exception) {
        }
    }
}
