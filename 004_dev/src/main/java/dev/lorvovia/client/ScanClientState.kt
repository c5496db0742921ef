package dev.lorvovia.client

import com.google.gson.JsonParser
import dev.lorvovia.network.ScanInfoPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1792

/** The currently scanned target: id, answer, and when we last asked/heard. */
@Environment(EnvType.CLIENT)
object ScanClientState {
    /** Entity id we're currently probing for, or 0 for none. */
    var targetId: Int = 0
    /**
     * Last answer for targetId, or null until one arrives or after the target changes.
     */
    var info: ScanInfoPayload? = null
    /** When we last sent a probe for the current target. */
    var lastProbeMs: Long = 0L
    /** The ball we last scanned with, so a ball change re-probes. */
    var lastBall: class_1792? = null
    /** When the current target actually answered. */
    var answeredAtMs: Long = 0L

    /** When we last had a raycast hit, in milliseconds. */
    var lastSeenMs: Long = 0

    /** HUD panel opacity, 0..1, set from the `hudOpacity` percent in a config payload. */
    var hudOpacity: Float = 1.0f

    fun applyHudSettings(json: String) {
        val pct = try {
            JsonParser.parseString(json).asJsonObject.get("hudOpacity")?.asInt
        } catch (t: Throwable) { null }
        // Out-of-range percents are clamped, so 150 gives 1.0 and -20 gives 0.0; a missing or
        // unreadable key leaves the opacity unchanged.
        if (pct != null) hudOpacity = pct.coerceIn(0, 100) / 100f
    }

    fun apply(payload: ScanInfoPayload) {
        // Replies for any other id, including ones that arrive after a target change or a clear,
        // are dropped.
        if (payload.entityId != targetId) return
        info = payload
        answeredAtMs = System.currentTimeMillis()
    }

    fun onTargetChanged(newId: Int) {
        targetId = newId
        // Probe timestamps are kept here, so the new target's answer counts as current only if it
        // arrives after the last probe.
        info = null
    }

    /**
     * Resets lastBall too, so the next held ball counts as a change and queues a fresh probe.
     */
    fun clear() {
        targetId = 0
        info = null
        lastProbeMs = 0L
        lastBall = null
        answeredAtMs = 0L
        lastSeenMs = 0
    }
}
