/*
 * Registers the seven Legend payload types listed below in one call. The volatile done flag makes
 * a repeat call return at once instead of registering them again.
 */
package dev.prilerio.net

object LegendPackets {
    @Volatile
    private var done = false

    fun registerAll() {
        if (done) return
        done = true
        LegendConfigSyncPayload.register()
        LegendOpenEditorPayload.register()
        LegendRequestConfigPayload.register()
        LegendSaveConfigPayload.register()
        LegendForceSpawnPayload.register()
        LegendHistoryQueryPayload.register()
        LegendHistoryPagePayload.register()
    }
}
