/*
 * Wraps the admin JSON text for the trip from server to client. The codec turns the text into
 * UTF-8 bytes and back, and register adds the ID and codec pair to the server-to-client registry.
 */
package dev.melrito.mail

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the mail admin data as JSON (AdminData). */
data class MailAdminPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MailAdminPayload> = ID

    companion object {
        val ID: class_8710.class_9154<MailAdminPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmail", "admin"))

        /**
         * Both lambdas use UTF-8, so non-ASCII text such as accented names survives the round
         * trip.
         */
        val CODEC: class_9139<class_2540, MailAdminPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf -> MailAdminPayload(String(buf.method_10795(), Charsets.UTF_8)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
