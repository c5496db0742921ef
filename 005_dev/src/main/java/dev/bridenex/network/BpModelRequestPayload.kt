/*
 * Carries two strings from player to server: the encoder writes name then sha, and the decoder
 * reads two strings back in that order, so both lambdas must keep the same field order or the
 * values swap.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Player -> server: send the model file [name] whose SHA-1 is [sha], in chunks. */
data class BpModelRequestPayload(val name: String, val sha: String) : class_8710 {
    /**
     * Returns the ID that register() binds CODEC to, which is how this payload is matched with its
     * codec.
     */
    override fun method_56479(): class_8710.class_9154<BpModelRequestPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpModelRequestPayload> = class_8710.class_9154(id("model_request"))
        val CODEC: class_9139<class_2540, BpModelRequestPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.name); buf.method_10814(p.sha) },
            { buf -> BpModelRequestPayload(buf.method_19772(), buf.method_19772()) },
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
