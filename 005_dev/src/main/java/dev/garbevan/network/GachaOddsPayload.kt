/*
 * Delivers one gacha's odds to the client as an id, a display name and a JSON string of rows, in
 * that wire order.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** One gacha's odds rows as JSON; opens or refreshes the odds view (S2C). */
data class GachaOddsPayload(
    val gachaId: String,
    val name: String,
    val json: String
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaOddsPayload> = class_8710.class_9154(id("odds"))
        val CODEC: class_9139<class_2540, GachaOddsPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.gachaId)
                buf.method_10814(value.name)
                // Only json uses the 1048576-argument pair method_10788/method_10800, while
                // gachaId and name use method_10814/method_19772, so each field's write and read
                // calls must change together.
                buf.method_10788(value.json, 1048576)
            },
            { buf -> GachaOddsPayload(buf.method_19772(), buf.method_19772(), buf.method_10800(1048576)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaOddsPayload> = ID
}
