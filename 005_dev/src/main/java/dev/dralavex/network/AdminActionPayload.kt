/*
 * Carries an admin action name and an optional JSON body from client to server, and register()
 * adds it to the play client-to-server payload registry.
 */
package dev.dralavex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class AdminActionPayload(val action: String, val json: String = "") : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<AdminActionPayload> = class_8710.class_9154(id("admin_action"))

        val CODEC: class_9139<class_2540, AdminActionPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10814(payload.action)
                // The decoder must read action and then json, mirroring this write order, and it
                // uses the same 1048576 cap on json.
                buf.method_10788(payload.json, 1048576)
            },
            { buf -> AdminActionPayload(buf.method_19772(), buf.method_10800(1048576)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
