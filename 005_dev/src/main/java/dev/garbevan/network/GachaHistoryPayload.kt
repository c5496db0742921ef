/*
 * Sends one page of a gacha's history from server to client as a JSON string, along with a name,
 * the page number and a total. The codec writes gacha id, name, JSON, page and total in that order
 * and reads them back in the same order. Register adds the type to the server-to-client registry.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** (S2C) */
data class GachaHistoryPayload(
    val gachaId: String,
    val name: String,
    /**
     * Page JSON (up to 1048576 characters on the wire).
     */
    val json: String,
    val page: Int,
    val total: Int
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaHistoryPayload> = class_8710.class_9154(id("history_page"))
        val CODEC: class_9139<class_2540, GachaHistoryPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.gachaId)
                buf.method_10814(value.name)
                // The reader applies the same 1048576-character cap, so both sides accept the same
                // maximum JSON length.
                buf.method_10788(value.json, 1048576)
                buf.method_10804(value.page)
                buf.method_10804(value.total)
            },
            { buf ->
                GachaHistoryPayload(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_10800(1048576),
                    buf.method_10816(),
                    buf.method_10816()
                )
            }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaHistoryPayload> = ID
}
