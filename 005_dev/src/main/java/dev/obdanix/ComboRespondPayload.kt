/*
 * Carries the client's yes-or-no answer back to the server as a single boolean, encoded and
 * decoded by the codec and registered with Fabric's client-to-server play payloads.
 */
package dev.obdanix

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Client → server answer to a prompt. */
data class ComboRespondPayload(val accept: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ComboRespondPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ComboRespondPayload> = class_8710.class_9154(class_2960.method_60655("obdanix", "respond"))
        /**
         * One boolean on the wire, so the encoder and decoder must change together.
         */
        val CODEC: class_9139<class_2540, ComboRespondPayload> =
            class_9139.method_56438({ v, buf -> buf.method_52964(v.accept) }, { buf -> ComboRespondPayload(buf.readBoolean()) })

        fun register(): class_8710.class_9155<in class_9129, ComboRespondPayload> =
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
    }
}
