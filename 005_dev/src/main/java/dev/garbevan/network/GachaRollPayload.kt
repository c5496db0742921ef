/*
 * Tells the client about a roll's reward on a gacha block in six fields: gachaId, type, item NBT
 * text, species, a shiny flag and durationMs.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** A roll's reward to show on the gacha block (S2C). */
data class GachaRollPayload(
    val gachaId: String,
    val type: String,
    val itemNbt: String,
    val species: String,
    val shiny: Boolean,
    val durationMs: Long
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaRollPayload> = class_8710.class_9154(id("roll"))
        /**
         * The decoder's constructor arguments run left to right in this same order, so this
         * sequence is the wire format. Every field is written for every roll whatever type says,
         * so unused ones must still hold a string.
         */
        val CODEC: class_9139<class_2540, GachaRollPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.gachaId)
                buf.method_10814(value.type)
                buf.method_10788(value.itemNbt, 1048576)
                buf.method_10814(value.species)
                buf.method_52964(value.shiny)
                buf.method_52974(value.durationMs)
            },
            { buf -> GachaRollPayload(buf.method_19772(), buf.method_19772(), buf.method_10800(1048576), buf.method_19772(), buf.readBoolean(), buf.readLong()) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaRollPayload> = ID
}
