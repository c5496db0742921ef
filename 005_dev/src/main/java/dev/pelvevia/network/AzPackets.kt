/*
 * Registers both AFK Zone payload types; repeat calls return early.
 */
package dev.pelvevia.network

object AzPackets {
    @Volatile private var done = false
    fun registerCommon() {
        if (done) return
        done = true
        AzActionPayload.register()
        AzDataPayload.register()
    }
}
