/*
 * Registers the three duel payload types; any later call returns early because done is already
 * set.
 */
package dev.alnetia.network

object DuelPackets {
    @Volatile private var done = false

    fun registerAll() {
        if (done) return
        done = true
        DuelActionPayload.register()
        DuelStatePayload.register()
        DuelOpenPayload.register()
    }
}
