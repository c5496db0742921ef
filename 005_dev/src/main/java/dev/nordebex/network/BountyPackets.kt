package dev.nordebex.network

import net.minecraft.class_2960

/**
 * Builds identifiers under the nordebex namespace; id("bounty_admin") gives
 * nordebex:bounty_admin.
 */
internal fun id(path: String): class_2960 = class_2960.method_60655("nordebex", path)

/** Max length of a string field in a bounty packet. */
private const val MAX_STR = 1 shl 20
