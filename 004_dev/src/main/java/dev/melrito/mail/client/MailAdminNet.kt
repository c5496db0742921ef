/*
 * Sends admin requests to the server. Every request except requestAdmin is one flat JSON object
 * whose "action" property names the operation (create, delete, history, edit or config), next to
 * that operation's own fields. requestAdmin sends an empty RequestAdminPayload instead. The object
 * keeps no state besides a shared Gson instance.
 */
package dev.melrito.mail.client

import com.google.gson.Gson
import com.google.gson.JsonObject

import dev.melrito.mail.AdminActionPayload
import dev.melrito.mail.ComposeRequest
import dev.melrito.mail.RequestAdminPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/** Serialises admin actions to [AdminActionPayload] JSON and sends to server. */
@Environment(EnvType.CLIENT)
object MailAdminNet {

    private val gson = Gson()

    fun requestAdmin() {
        ClientPlayNetworking.send(RequestAdminPayload())
    }

    fun sendCompose(req: ComposeRequest) {
        // Gson turns the request into a tree and the action is added beside its own members; a
        // member already named action would be replaced. asJsonObject throws if the request does
        // not serialise to an object.
        val json = gson.toJsonTree(req).asJsonObject
            .apply { addProperty("action", "create") }.toString()
        send(json)
    }

    fun sendDelete(mailId: String) {
        // Building through JsonObject escapes quotes and backslashes in mailId when the text is
        // produced.
        val json = JsonObject().apply {
            addProperty("action", "delete")
            addProperty("mailId", mailId)
        }.toString()
        send(json)
    }

    /**
     * The uuid is sent exactly as given; its format is not checked here.
     */
    fun requestHistory(uuid: String) {
        val json = JsonObject().apply {
            addProperty("action", "history")
            addProperty("uuid", uuid)
        }.toString()
        send(json)
    }

    fun sendEdit(mailId: String, subject: String, body: String) {
        val json = JsonObject().apply {
            addProperty("action", "edit"); addProperty("mailId", mailId)
            addProperty("subject", subject); addProperty("body", body)
        }.toString()
        send(json)
    }

    /**
     * The two day counts become JSON numbers and the eight text settings become strings, so a
     * caller must supply all ten every time.
     */
    fun sendConfig(
        playerMailDays: Int, auditRetentionDays: Int,
        overflowSubject: String, overflowBody: String,
        webSubject: String, webBody: String,
        newMailMessage: String,
        claimAllHeader: String, claimItemLine: String, claimCurrencyLine: String,
    ) {
        val json = JsonObject().apply {
            addProperty("action",              "config")
            addProperty("playerMailDays",      playerMailDays)
            addProperty("auditRetentionDays",  auditRetentionDays)
            addProperty("overflowSubject",     overflowSubject)
            addProperty("overflowBody",        overflowBody)
            addProperty("webSubject",          webSubject)
            addProperty("webBody",             webBody)
            addProperty("newMailMessage",      newMailMessage)
            addProperty("claimAllHeader",      claimAllHeader)
            addProperty("claimItemLine",       claimItemLine)
            addProperty("claimCurrencyLine",   claimCurrencyLine)
        }.toString()
        send(json)
    }

    /**
     * Every admin action except requestAdmin goes through here wrapped in an AdminActionPayload.
     */
    private fun send(json: String) {
        ClientPlayNetworking.send(AdminActionPayload(json))
    }
}
