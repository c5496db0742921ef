/*
 * Sends a JSON state string from server to client as UTF-8 bytes, and decoding uses the same
 * charset so non-ASCII text survives. The JSON is neither parsed nor checked here.
 */
package dev.alnetia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> client: state JSON. */
data class DuelStatePayload(val json: String) : class_8710 {
    override fun method_56479() = ID

    companion object {
        val ID = class_8710.class_9154<DuelStatePayload>(id("state"))
        val CODEC = class_9139.method_56438<class_2540, DuelStatePayload>(
            { value, buf -> buf.method_10813(value.json.toByteArray(Charsets.UTF_8)) },
            { buf -> DuelStatePayload(String(buf.method_10795(), Charsets.UTF_8)) },
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
