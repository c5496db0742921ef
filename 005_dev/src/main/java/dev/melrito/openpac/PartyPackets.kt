package dev.melrito.openpac

/** Registers the party payloads (guarded against a second call). */
object PartyPackets {
    @Volatile private var done = false
    fun registerCommon() {
        // The flag is set before registering, so a repeat call skips every registration.
        if (done) return; done = true
        PartyDataPayload.register()
        RequestPartyInfoPayload.register()
        PartyActionPayload.register()
    }
}
