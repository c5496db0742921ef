package dev.melrito.mail

/** Registers the mail payloads (guarded against a second call). */
object MailPackets {
    @Volatile private var done = false
    fun registerCommon() {
        // Later calls return at once, so each payload type is registered only once.
        if (done) return; done = true
        // S→C
        MailboxPayload.register()
        MailAdminPayload.register()
        MailHistoryPayload.register()
        OpenMailboxPayload.register()
        // C→S
        MailActionPayload.register()
        AdminActionPayload.register()
        RequestAdminPayload.register()
    }
}
