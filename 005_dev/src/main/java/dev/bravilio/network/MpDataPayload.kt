package dev.bravilio.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: marketplace data; kind says what the JSON holds. */
data class MpDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MpDataPayload> = ID

    companion object {
        /**
         * Same path as the game-rule payload, different namespace; the namespace alone keeps the
         * two ids apart.
         */
        val ID = class_8710.class_9154<MpDataPayload>(class_2960.method_60655("bravilio", "data"))

        /** The JSON rides as UTF-8 bytes, so it may outgrow a string's limit. */
        val CODEC = class_9139.method_56438<class_2540, MpDataPayload>(
            { p, buf -> buf.method_10814(p.kind); buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf -> MpDataPayload(buf.method_19772(), buf.method_10795().toString(Charsets.UTF_8)) }
        )

        /**
         * Registers the server-to-client direction only; client and server must both call it
         * before the payload can be sent or decoded.
         */
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
