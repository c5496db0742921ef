/*
 * Carries an admin GUI action from the client to the server, with the action's arguments as JSON
 * text.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Admin -> server: an admin GUI action with its JSON arguments. */
data class BpAdminActionPayload(val action: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpAdminActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpAdminActionPayload> = class_8710.class_9154(id("admin_action"))
        /**
         * The action goes as a string and the JSON as a length-prefixed UTF-8 byte array, decoded
         * with the same charset; the JSON is not parsed here, so malformed text reaches the
         * handler unchanged.
         */
        val CODEC: class_9139<class_2540, BpAdminActionPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.action); buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf -> BpAdminActionPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8)) },
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
