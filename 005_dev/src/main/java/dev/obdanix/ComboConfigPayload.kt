/*
 * Defines a server-to-client play packet that carries a JSON string and an open flag, with its
 * channel id and codec; register adds it to Fabric's play-phase S2C registry.
 */
package dev.obdanix

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

// ── Packet payloads ──

data class ComboConfigPayload(val json: String, val open: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ComboConfigPayload> = ID
    companion object {
        /**
         * Channel id is obdanix:config.
         */
        val ID = class_8710.class_9154<ComboConfigPayload>(
            class_2960.method_60655("obdanix", "config"))

        /**
         * Writes the string then the boolean and reads them back in that same order, with one
         * shared 1,000,000 length cap.
         */
        val CODEC = class_9139.method_56438<class_2540, ComboConfigPayload>(
            { p, buf -> buf.method_10788(p.json, 1_000_000); buf.method_52964(p.open) },
            { buf -> ComboConfigPayload(buf.method_10800(1_000_000), buf.readBoolean()) }
        )

        fun register() = PayloadTypeRegistry.playS2C().register(ID, CODEC)
    }
}
