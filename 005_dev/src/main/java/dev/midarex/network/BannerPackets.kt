/*
 * Registers every banner payload type in one call, guarded by a volatile flag so that later calls
 * return at once.
 */
package dev.midarex.network

/**
 * Registers every custom C2S / S2C payload type. Repeated calls are ignored.
 */
object BannerPackets {

    @Volatile
    private var done = false

    fun registerAll() {
        if (done) return
        // The flag is set before any register() runs, so a repeated or nested call does nothing.
        done = true
        BannerFeaturedPayload.register()
        BannerRollPayload.register()
        BannerPityPayload.register()
        BannerRollClickPayload.register()
        BannerConfigSyncPayload.register()
        BannerConfigSavePayload.register()
        BannerMenuDataPayload.register()
        BannerTicketActionPayload.register()
        BannerHistoryRequestPayload.register()
        BannerHistoryPayload.register()
    }
}
