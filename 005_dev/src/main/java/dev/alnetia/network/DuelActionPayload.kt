/*
 * Carries a UI action name plus an optional argument from client to server, and register() adds it
 * to the C2S play registry.
 */
package dev.alnetia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client -> server UI actions. */
data class DuelActionPayload(
    val action: String,
    val arg: String = "",
) : class_8710 {
    override fun method_56479() = ID

    companion object {
        /**
         * The id is built by id(), so it lives under the alnetia namespace.
         */
        val ID = class_8710.class_9154<DuelActionPayload>(id("action"))
        val CODEC = class_9139.method_56438<class_2540, DuelActionPayload>(
            { value, buf ->
                buf.method_10814(value.action)
                buf.method_10814(value.arg)
            },
            { buf -> DuelActionPayload(buf.method_19772(), buf.method_19772()) },
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
