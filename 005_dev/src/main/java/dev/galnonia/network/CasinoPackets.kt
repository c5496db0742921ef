package dev.galnonia.network

/** Registers the casino payloads; later calls do nothing. */
object CasinoPackets {

    @Volatile private var done = false

    fun registerCommon() {
        // Later calls stop here; asset channels are guarded separately.
        if (done) return
        done = true
        CasinoActionPayload.register()
        CasinoDataPayload.register()
    }
}
