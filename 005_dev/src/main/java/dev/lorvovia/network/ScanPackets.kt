package dev.lorvovia.network

/**
 * Eigener Mod-Namensraum für die Scan-Pakete zwischen Server und Client.
 */
private const val NS = "lorvovia"

object ScanPackets {
    @Volatile
    private var done = false

    /** Registriert alle Payload-Typen einmalig (idempotent). */
    fun registerCommon() {
        // The flag is set before registering, so later calls return without registering a type
        // twice.
        if (done) return
        done = true
        ScanProbePayload.register()
        ScanInfoPayload.register()
        ScanConfigPayload.register()
        ScanAdminPayload.register()
    }
}
