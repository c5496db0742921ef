/*
 * Sends a music action and its JSON body from client to server under the "norrolia" namespace.
 */
package dev.norrolia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — a music action as JSON. action: "save" (the edited MusicConfig). */
data class MusicActionPayload(val action: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MusicActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<MusicActionPayload> = class_8710.class_9154(class_2960.method_60655("norrolia", "action"))
        /**
         * The JSON is capped at MUSIC_MAX_STR, 1 shl 20 or 1,048,576 characters, on both write and
         * read. The action string has no explicit cap here.
         */
        val CODEC: class_9139<class_2540, MusicActionPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.action); b.method_10788(p.json, MUSIC_MAX_STR) },
            { b -> MusicActionPayload(b.method_19772(), b.method_10800(MUSIC_MAX_STR)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
