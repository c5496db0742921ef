/*
 * Holds the latest mailbox, admin and history snapshots decoded from server JSON; callers can
 * change them only through the update and clear methods. If mailbox JSON fails to parse, it falls
 * back to an empty, non-op mailbox, while failed admin or history JSON leaves null.
 */
package dev.melrito.mail.client

import com.google.gson.Gson

import dev.melrito.mail.AdminData
import dev.melrito.mail.MailHistoryData
import dev.melrito.mail.MailView
import dev.melrito.mail.MailboxData

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object MailClientState {

    private val gson = Gson()

    var mailbox: MailboxData = MailboxData(emptyList(), false)
        private set

    var admin: AdminData? = null
        private set

    var history: MailHistoryData? = null
        private set

    /**
     * mails and isOp read through to the current mailbox, so they change whenever updateMailbox
     * replaces it.
     */
    val mails: List<MailView> get() = mailbox.mails
    val isOp: Boolean        get() = mailbox.isOp

    fun updateMailbox(json: String) {
        mailbox = runCatching { gson.fromJson(json, MailboxData::class.java) }
            .getOrDefault(MailboxData(emptyList(), false))
    }

    fun updateAdmin(json: String) {
        admin = runCatching { gson.fromJson(json, AdminData::class.java) }.getOrNull()
    }

    fun updateHistory(json: String) {
        history = runCatching { gson.fromJson(json, MailHistoryData::class.java) }.getOrNull()
    }

    /**
     * Drops only the history, leaving the mailbox and admin data in place, unlike clear.
     */
    fun clearHistory() { history = null }

    fun clear() {
        mailbox = MailboxData(emptyList(), false)
        admin   = null
        history = null
    }
}
