package dev.pelvevia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Plain holder of a currency id and its display symbol.
 */
@Environment(EnvType.CLIENT) class AzCurrencyDto(val id: String, val symbol: String) {
    /** Part of the id after the first ':' (the whole id if it has none). */
    val short: String get() = id.substringAfter(':')
}
