/*
 * Registers both Dx payload types once; repeat calls return early.
 */
package dev.valmeza.network

object DxPackets {
    @Volatile private var done = false
    fun registerCommon() {
        if (done) return
        done = true
        DxActionPayload.register()
        DxDataPayload.register()
    }
}
