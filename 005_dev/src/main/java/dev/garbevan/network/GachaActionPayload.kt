/*
 * Carries a client-to-server admin action on one gacha as three strings, encoded and decoded by
 * CODEC once register has linked it to ID.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Admin action on one gacha, e.g. "setkey" / "getkey" (C2S). */
data class GachaActionPayload(
    val action: String,
    val gachaId: String,
    val arg: String
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaActionPayload> = class_8710.class_9154(id("action"))
        /**
         * Fields are written in the order the decoder reads them: action, gachaId, then arg.
         * Kotlin evaluates the constructor arguments left to right, so swapping either side shifts
         * every field.
         */
        val CODEC: class_9139<class_2540, GachaActionPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.action)
                buf.method_10814(value.gachaId)
                buf.method_10814(value.arg)
            },
            { buf -> GachaActionPayload(buf.method_19772(), buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaActionPayload> = ID
}
