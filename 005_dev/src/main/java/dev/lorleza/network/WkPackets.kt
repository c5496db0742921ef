package dev.lorleza.network

/**
 * Central packet registration. The [WkDataPayload] body is either plain UTF-8
 * JSON, or a 0x1f marker byte followed by gzip-of-UTF-8-JSON. Receivers detect
 * the marker, so small packets stay uncompressed and big ones stay compact.
 *
 * The S2C payload ([WkDataPayload]) carries a `kind` so one receiver can
 * dispatch every server push.
 */
object WkPackets {

    /**
     * Volatile makes the flag visible across threads, but the check-then-set is not atomic.
     */
    @Volatile private var done = false

    /** Idempotent — repeated calls do nothing. */
    fun registerCommon() {
        // Guards against double registration of the payload IDs.
        if (done) return
        done = true
        WkActionPayload.register()
        WkDataPayload.register()
    }
}
