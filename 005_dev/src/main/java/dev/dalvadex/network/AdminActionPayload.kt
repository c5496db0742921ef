/*
 * Carries an action name and action-specific JSON from client to server; register() adds ID and
 * CODEC to the client-to-server payload registry.
 */
package dev.dalvadex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Admin gửi action lên server; dữ liệu tuỳ action qua JSON. */
data class AdminActionPayload(val action: String, val json: String = "") : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<AdminActionPayload> = class_8710.class_9154(id("admin_action"))
        /**
         * Encoding writes action then json, and decoding reads them back in that same order; json
         * is limited to 1 shl 20 characters both ways.
         */
        val CODEC: class_9139<class_2540, AdminActionPayload> = class_9139.method_56438(
            { v, b -> b.method_10814(v.action); b.method_10788(v.json, 1 shl 20) },
            { b -> AdminActionPayload(b.method_19772(), b.method_10800(1 shl 20)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
