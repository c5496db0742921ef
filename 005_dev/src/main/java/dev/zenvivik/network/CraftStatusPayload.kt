/*
 * Server-to-client reply with a success flag and a message, registered on the S2C play registry;
 * the flag goes on the wire before the message.
 */
package dev.zenvivik.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CraftStatusPayload(val ok: Boolean, val message: String) : class_8710 {
    override fun method_56479() = ID

    companion object {
        val ID = class_8710.class_9154<CraftStatusPayload>(
            class_2960.method_60655("zenvivik", "status")
        )

        val CODEC = class_9139.method_56438<class_2540, CraftStatusPayload>(
            { value, buf ->
                buf.method_52964(value.ok)
                buf.method_10814(value.message)
            },
            { buf -> CraftStatusPayload(buf.readBoolean(), buf.method_19772()) },
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
