/*
 * Sends the pack manager's data to the client as two JSON strings, each packed as UTF-8 bytes,
 * followed by the op flag. The decoder reads the packs block, then the currencies block, then the
 * flag, matching the encoder's order.
 */
package dev.melrito.itemspack

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: every pack (JSON list of Pack), the known currencies (JSON list of CurrencyInfo) and whether the player is an op. */
data class PackListPayload(val packsJson: String, val currenciesJson: String, val isOp: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PackListPayload> = ID

    companion object {
        val ID: class_8710.class_9154<PackListPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonitemspack", "pack_list"))

        val CODEC: class_9139<class_2540, PackListPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10813(p.packsJson.toByteArray(Charsets.UTF_8))
                buf.method_10813(p.currenciesJson.toByteArray(Charsets.UTF_8))
                // The flag comes after both byte arrays, so it can be read only once both
                // variable-length blocks have been consumed.
                buf.method_52964(p.isOp)
            },
            { buf -> PackListPayload(String(buf.method_10795(), Charsets.UTF_8), String(buf.method_10795(), Charsets.UTF_8), buf.readBoolean()) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
