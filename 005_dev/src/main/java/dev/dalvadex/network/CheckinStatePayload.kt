/*
 * Sends the check-in state from server to client as JSON text plus an open flag. Because open
 * defaults to false, a sender that leaves it out does not ask for the screen.
 */
package dev.dalvadex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** S2C — the ClientCheckinState as JSON; open asks the client to show the check-in screen. */
data class CheckinStatePayload(val json: String, val open: Boolean = false) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CheckinStatePayload> = ID

    companion object {
        val ID: class_8710.class_9154<CheckinStatePayload> = class_8710.class_9154(id("state"))
        /**
         * Both lambdas cap the JSON at 1 shl 20 = 1,048,576, and the boolean is written and read
         * after the text.
         */
        val CODEC: class_9139<class_2540, CheckinStatePayload> = class_9139.method_56438(
            { v, b -> b.method_10788(v.json, 1 shl 20); b.method_52964(v.open) },
            { b -> CheckinStatePayload(b.method_10800(1 shl 20), b.readBoolean()) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
