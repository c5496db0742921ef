package dev.galnonia.network

/**
 * Asset-streaming channels, registered separately from the casino data plane.
 */
object CasinoAssetPackets {

    @Volatile private var done = false

    fun registerCommon() {
        // Repeat calls return here, so each asset channel registers once.
        if (done) return
        done = true
        CasinoAssetRequestPayload.register()
        CasinoAssetChunkPayload.register()
    }
}
