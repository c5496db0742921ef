/*
 * Plays a sound, or checks that it exists, given only its string id, building the sound event
 * straight from that id. Volume and pitch are clamped before playback.
 */
package dev.ixvonor.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414

@Environment(EnvType.CLIENT)
object SoundPreview {

    fun play(id: String, volume: Float = 1f, pitch: Float = 1f) {
        // Blank or unparseable ids return without sound.
        val i = id.trim().ifBlank { return }
        val ident = class_2960.method_12829(i) ?: return
        val ev = class_3414.method_47908(ident)
        val inst = class_1109.method_4757(ev, pitch.coerceIn(0.5f, 2f), volume.coerceIn(0f, 1f))
        class_310.method_1551().method_1483().method_4873(inst)
    }

    fun short(id: String) = id.removePrefix("minecraft:")

    fun known(id: String): Boolean {
        // Blank or unparseable ids, a null lookup result and any throwable all give false.
        val i = id.trim().ifBlank { return false }
        val ident = class_2960.method_12829(i) ?: return false
        return try {
            class_310.method_1551().method_1483().method_4869(ident) != null
        } catch (e: Throwable) { false }
    }
}
