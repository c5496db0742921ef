/*
 * Carries one listing uuid from client to server. The same message serves both to withdraw an
 * active listing and to reclaim an expired one.
 */
package dev.fenrelor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — cancel an own listing, or claim an expired one back. */
data class GtsCancelPayload(val listingUuid: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<GtsCancelPayload> = ID

    companion object {
        /**
         * The codec is built exactly like GtsBuyPayload's, so only the id cancel tells the server
         * which request this is.
         */
        val ID: class_8710.class_9154<GtsCancelPayload> = class_8710.class_9154(id("cancel"))
        val CODEC: class_9139<class_2540, GtsCancelPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.listingUuid) },
            { b -> GtsCancelPayload(b.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
