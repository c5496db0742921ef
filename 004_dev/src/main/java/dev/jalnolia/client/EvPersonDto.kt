/*
 * Immutable client-side record of a person: uuid, name, check-in flag and backed count.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class EvPersonDto(
    val uuid: String,
    val name: String,
    val checkedIn: Boolean,
    val backed: Long,
)
