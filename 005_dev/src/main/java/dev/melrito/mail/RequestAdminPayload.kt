/*
 * An empty client-to-server request. Its codec writes and reads no bytes, so the ID alone
 * identifies it, and register puts it in the client-to-server registry.
 */
package dev.melrito.mail

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: ask for the admin data (answered with MailAdminPayload). */
class RequestAdminPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestAdminPayload> = ID

    companion object {
        val ID: class_8710.class_9154<RequestAdminPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmail", "request_admin"))

        /**
         * This is a plain class rather than a data class, so two decoded instances are equal only
         * if they are the same object.
         */
        val CODEC: class_9139<class_2540, RequestAdminPayload> = class_9139.method_56438(
            { _, _ -> },
            { _ -> RequestAdminPayload() }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
