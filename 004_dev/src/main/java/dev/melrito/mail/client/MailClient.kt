/*
 * Client entry point that registers the shared packet types and then routes each incoming mail
 * payload. Mailbox, admin and history payloads go into MailClientState, and the open payload shows
 * MailboxScreen. Each receiver queues its work with ctx.client().execute instead of acting inside
 * the callback. On disconnect, both the cached state and MailRender's cache are cleared so nothing
 * carries over to the next connection. The companion's sendAction is how player mail actions reach
 * the server.
 */
package dev.melrito.mail.client

import com.google.gson.JsonObject

import dev.melrito.mail.MailActionPayload
import dev.melrito.mail.MailAdminPayload
import dev.melrito.mail.MailHistoryPayload
import dev.melrito.mail.MailPackets
import dev.melrito.mail.MailboxPayload
import dev.melrito.mail.OpenMailboxPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class MailClient : ClientModInitializer {

    private val logger: Logger = LoggerFactory.getLogger("ValnorixMail/Client")

    override fun onInitializeClient() {
        // Payload types are registered before the receivers that refer to their IDs.
        MailPackets.registerCommon()
        ClientPlayNetworking.registerGlobalReceiver(MailboxPayload.ID) { payload, ctx ->
            ctx.client().execute { MailClientState.updateMailbox(payload.json) }
        }

        ClientPlayNetworking.registerGlobalReceiver(MailAdminPayload.ID) { payload, ctx ->
            ctx.client().execute { MailClientState.updateAdmin(payload.json) }
        }

        ClientPlayNetworking.registerGlobalReceiver(MailHistoryPayload.ID) { payload, ctx ->
            ctx.client().execute { MailClientState.updateHistory(payload.json) }
        }

        ClientPlayNetworking.registerGlobalReceiver(OpenMailboxPayload.ID) { _, ctx ->
            ctx.client().execute {
                val mc = class_310.method_1551()
                // This check stops a repeated open packet from stacking a second mailbox; the
                // screen already showing becomes the new screen's parent.
                if (mc.field_1755 !is MailboxScreen) {
                    mc.method_1507(MailboxScreen(mc.field_1755))
                    MailSounds.openMenu()
                }
            }
        }

        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            MailClientState.clear()
            MailRender.clearCache()
        }

        logger.info("Mail client ready!")
    }

    companion object {
        /**
         * mailId defaults to empty for actions that target no single mail, and it is still sent as
         * an empty string.
         */
        fun sendAction(action: String, mailId: String = "") {
            // Built through JsonObject so quotes and backslashes in the values are escaped
            val json = JsonObject().apply {
                addProperty("action", action)
                addProperty("mailId", mailId)
            }.toString()
            ClientPlayNetworking.send(
                MailActionPayload(json)
            )
        }
    }
}
