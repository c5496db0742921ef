package dev.obdanix.client

import dev.obdanix.ComboPartyStatePayload
import dev.obdanix.ComboStatePayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Tiny client-side store filled by the packet receivers. Read by the HUD and the screens.
 */
@Environment(EnvType.CLIENT)
object ComboClientState {
    @Volatile var state: ComboStatePayload? = null
        private set
    @Volatile var deadlineMs: Long = 0L
        private set

    // Pending consent prompt.
    @Volatile var promptOwner: String = ""
    @Volatile var promptDeadlineMs: Long = 0L
    /** Set when a prompt arrives while another screen is open; shown as soon as it frees. */
    @Volatile var promptQueued: Boolean = false
    @Volatile var promptPenaltyPct: Double = 0.0

    // Admin / party views.
    @Volatile var partyState: ComboPartyStatePayload? = null
    @Volatile var configJson: String = ""

    /**
     * An inactive payload clears the state and zeroes the deadline, so readers see no combo.
     */
    fun apply(payload: ComboStatePayload) {
        if (!payload.active) {
            state = null
            deadlineMs = 0
            return
        }
        state = payload
        // The remaining seconds become a local deadline, e.g. 30 seconds received at 2,000,000 ms
        // gives 2,030,000 ms.
        deadlineMs = System.currentTimeMillis() + payload.secondsLeft * 1000L
    }

    /**
     * This resets every field to its starting value except configJson, which keeps its last value.
     */
    fun clear() {
        state = null
        deadlineMs = 0
        promptDeadlineMs = 0
        promptOwner = ""
        promptQueued = false
        promptPenaltyPct = 0.0
        partyState = null
    }
}
