/*
 * Server-to-client signal whose only content on the wire is one boolean. The encoder always writes
 * true whatever dummy holds, and the decoder reads that boolean, discards it and returns a default
 * instance, so dummy is always true on arrival.
 */
package dev.alnetia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> client: open signal. */
data class DuelOpenPayload(val dummy: Boolean = true) : class_8710 {
    override fun method_56479() = ID

    companion object {
        val ID = class_8710.class_9154<DuelOpenPayload>(id("open"))
        val CODEC = class_9139.method_56438<class_2540, DuelOpenPayload>(
            { _, buf -> buf.method_52964(true) },
            { buf -> buf.readBoolean(); DuelOpenPayload() },
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
