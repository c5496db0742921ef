/*
 * Carries one chat line from server to client as a single string field, written and read with the
 * same 1048576 limit.
 */
package dev.dralavex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server-to-client: a line for the player's chat. */
data class PassMessagePayload(val message: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PassMessagePayload> = ID

    companion object {
        val ID: class_8710.class_9154<PassMessagePayload> = class_8710.class_9154(id("pass_message"))

        val CODEC: class_9139<class_2540, PassMessagePayload> = class_9139.method_56438(
            { payload, buf -> buf.method_10788(payload.message, 1048576) },
            { buf -> PassMessagePayload(buf.method_10800(1048576)) }
        )

        fun register() {
            // Registered only in the play-phase server-to-client direction, so only the server may
            // send this type.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
