/*
 * Holds one duel room's fields for client rendering and derives display values from them: whether
 * the room is queued or joinable, whether it is doubles, and a short shape label.
 */
package dev.alnetia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Immutable client-side view of a duel room, used for rendering.
 */
@Environment(EnvType.CLIENT)
data class DuelRoomView(
    val id: String, val mode: String, val modeName: String,
    val state: String, val wager: Long,
    val host: String, val challenger: String, val format: String,
    val mine: Boolean, val isHost: Boolean,
    val prize: Long, val prep: Boolean = false,
    val battleType: String = "SINGLE", val teamSize: Int = 4,
    val block: List<String> = emptyList(),
    val queuePos: Int = 0, val queueWait: Long = 0L,
    val willQueue: Boolean = false
) {
    val queued: Boolean get() = state == "QUEUED"
    /**
     * Any entry in block makes the room unjoinable.
     */
    val joinable: Boolean get() = block.isEmpty()
    val doubles: Boolean get() = battleType.equals("DOUBLE", true)
    /**
     * For example, battleType "double" with teamSize 6 gives "Double · 6v6", and every size below
     * 6, even 5, reads "4v4".
     */
    val shape: String get() = (if (doubles) "Double" else "Single") + " · " + if (teamSize >= 6) "6v6" else "4v4"
}
