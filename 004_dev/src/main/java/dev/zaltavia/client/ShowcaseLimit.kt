package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Showcase limits from the server (EssLimitPayload) and the running cooldown (EssCooldownPayload). */
@Environment(EnvType.CLIENT)
object ShowcaseLimit {
    var maxPerMessage = 0
        private set
    var warning = ""
        private set
    var cooldownWarning = ""
        private set
    var itemWarning = ""
        private set
    /** Wall-clock ms when the current cooldown ends; 0 = none. */
    var cooldownUntil = 0L
        private set

    /**
     * All four values are replaced together, as one EssLimitPayload carries them.
     */
    fun update(maxPerMessage: Int, warning: String, cooldownWarning: String, itemWarning: String) {
        this.maxPerMessage = maxPerMessage
        this.warning = warning
        this.cooldownWarning = cooldownWarning
        this.itemWarning = itemWarning
    }

    fun startCooldown(seconds: Int) {
        // Negative seconds count as 0, so the cooldown ends now. For example, 10 gives now + 10000
        // ms.
        cooldownUntil = System.currentTimeMillis() + seconds.coerceAtLeast(0) * 1000L
    }
}
