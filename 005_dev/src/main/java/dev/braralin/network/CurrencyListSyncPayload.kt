/*
 * Syncs the server's currency list to the client as three parallel lists, where entry i of keys,
 * symbols and colors describes one currency. Each list goes out as a var-int count followed by its
 * entries, and the decoder rebuilds the lists in that same order.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → Client: currency keys with their symbols and colours, matched by index. */
data class CurrencyListSyncPayload(val keys: List<String>, val symbols: List<String>, val colors: List<Int>) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CurrencyListSyncPayload> = ID
    companion object {
        val ID = class_8710.class_9154<CurrencyListSyncPayload>(class_2960.method_60655("braralin", "currency_list_sync"))
        val CODEC = class_9139.method_56438<class_2540, CurrencyListSyncPayload>(
            { payload, buf ->
                buf.method_10804(payload.keys.size); payload.keys.forEach { buf.method_10814(it) }
                buf.method_10804(payload.symbols.size); payload.symbols.forEach { buf.method_10814(it) }
                // Colours are fixed four-byte ints, so values with the high byte set keep all 32
                // bits.
                buf.method_10804(payload.colors.size); payload.colors.forEach { buf.method_53002(it) }
            },
            { buf ->
                val keys = List(buf.method_10816()) { buf.method_19772() }
                val symbols = List(buf.method_10816()) { buf.method_19772() }
                // The three counts are read independently and never compared, so lists of unequal
                // length arrive as sent; an empty list decodes from a count of 0.
                CurrencyListSyncPayload(keys, symbols, List(buf.method_10816()) { buf.readInt() })
            }
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
