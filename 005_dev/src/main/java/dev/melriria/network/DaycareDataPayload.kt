package dev.melriria.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C: everything else the daycare client is told, as a kind and a JSON body: "open" (the daycare
 * menu), "unbreed" (party list, opens Unbreed), "pokemon_list" ({slot, list}), "feedback" ({success, msg}).
 */
data class DaycareDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<DaycareDataPayload> = ID

    companion object {
        val ID = class_8710.class_9154<DaycareDataPayload>(class_2960.method_60655("melriria", "data"))

        /**
         * kind and json both go through the same string writer, unlike the byte-array path used
         * for JSON elsewhere; kind is read first.
         */
        val CODEC = class_9139.method_56438<class_2540, DaycareDataPayload>(
            { p, buf -> buf.method_10814(p.kind); buf.method_10814(p.json) },
            { buf -> DaycareDataPayload(buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            // Registered server-to-client only.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
