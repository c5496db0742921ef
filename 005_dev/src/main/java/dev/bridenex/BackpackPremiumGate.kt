package dev.bridenex

import java.util.UUID

/** プレミアム判定。 */
fun interface BackpackPremiumGate {
    /**
     * Must return quickly; exceptions are treated as non-premium by the caller.
     */
    fun isPremium(uuid: UUID): Boolean
}
