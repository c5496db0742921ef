package dev.nordebex.network

import net.minecraft.class_2960

/**
 * Builds identifiers under the nordebex namespace; id("bounty_admin") gives
 * nordebex:bounty_admin.
 */
internal fun id(path: String): class_2960 = class_2960.method_60655("nordebex", path)

/** Max length of a string field in a bounty packet. */
internal const val MAX_STR = 1 shl 20

/** Registers every bounty payload type (the client start calls it once). */
object BountyPackets {
    fun registerAll() {
        BountyDataPayload.register(); BountyAdminPayload.register()
        ClaimPayload.register(); RerollPayload.register(); ClaimAllPayload.register()
        CloseBountyPayload.register(); RequestClaimLogPayload.register()
    }
}
