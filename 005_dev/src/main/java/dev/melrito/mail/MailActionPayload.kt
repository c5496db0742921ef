/*
 * Sends a mailbox action to the server as JSON text carried in UTF-8 bytes, under the path action
 * in the huataewmonmail namespace, next to admin_action for admin operations.
 */
package dev.melrito.mail

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: a mailbox action as JSON {action, mailId}. */
data class MailActionPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MailActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<MailActionPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmail", "action"))

        /**
         * The codec moves the JSON as bytes without parsing it, so any text, whether valid JSON or
         * not, decodes back to the same string.
         */
        val CODEC: class_9139<class_2540, MailActionPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf -> MailActionPayload(String(buf.method_10795(), Charsets.UTF_8)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
