package dev.nordebex.client

import dev.nordebex.network.ClientBountyState
import dev.nordebex.network.ClientClaimEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** What the server last sent for the bounty screens; times count down from when it arrived. */
@Environment(EnvType.CLIENT)
object ClientBountyStateHolder {
    /**
     * Quest notices stay fresh for 4.5 seconds.
     */
    private const val NOTICE_MS = 4500L

    var state = ClientBountyState()
        private set
    /**
     * Arrival time of the last state; the countdowns subtract from here.
     */
    private var stateAt = System.currentTimeMillis()
    var claimLog: List<ClientClaimEntry> = emptyList()

    /** The board's global notice and when it came (ms). */
    var notice = ""
        private set
    var noticeAt = 0L
        private set
    /**
     * Quest level maps to its text and arrival time in ms.
     */
    private val questNotices = HashMap<Int, Pair<String, Long>>()

    /**
     * Resets stateAt so the countdowns start again from the new values.
     */
    fun update(s: ClientBountyState) { state = s; stateAt = System.currentTimeMillis() }

    /** A notice for the quest at [level], or (level null) for the whole board. */
    fun notice(text: String, level: Int?) {
        val now = System.currentTimeMillis()
        if (level == null) { notice = text; noticeAt = now } else questNotices[level] = text to now
    }

    /**
     * Whole seconds since the state came, using integer division, so 2999 ms counts as 2.
     */
    private fun elapsed() = (System.currentTimeMillis() - stateAt) / 1000

    /** Seconds to the next reset. */
    fun liveReset(): Long = (state.resetSeconds - elapsed()).coerceAtLeast(0)

    /** Seconds left of a cooldown that had [remaining] seconds when the state came. */
    fun liveCooldown(remaining: Long): Long = (remaining - elapsed()).coerceAtLeast(0)

    /** The quest's notice while it is fresh (as long as the global one shows). */
    fun noticeFor(level: Int): String? =
        questNotices[level]?.takeIf { System.currentTimeMillis() - it.second < NOTICE_MS }?.first

    fun clear() {
        // Uses update so stateAt resets along with the empty state.
        update(ClientBountyState()); claimLog = emptyList()
        notice = ""; noticeAt = 0L; questNotices.clear()
    }
}
