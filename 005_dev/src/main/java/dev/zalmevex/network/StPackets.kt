package dev.zalmevex.network

/** Registro idempotente de los canales propios. */
object StPackets {
    @Volatile private var done = false

    fun registerCommon() {
        if (done) return
        // Set before registering, so a repeated call returns without registering the payloads
        // twice.
        done = true
        StActionPayload.register()
        StDataPayload.register()
    }
}
