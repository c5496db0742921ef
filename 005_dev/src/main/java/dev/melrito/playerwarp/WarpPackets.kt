package dev.melrito.playerwarp

/** Registers the player warp payloads (guarded against a second call). */
object WarpPackets {
    @Volatile private var done = false
    fun registerCommon() {
        // The flag is set before any registration, so a second call registers nothing.
        if (done) return; done = true
        WarpDataPayload.register()
        RequestWarpListPayload.register()
        WarpActionPayload.register()
        AdminConfigPayload.register()
    }
}
