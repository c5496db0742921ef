/*
 * Keeps client-only view state in a singleton's plain mutable vars, which any caller may read or
 * replace without validation.
 */
package dev.bridenex.client

import java.util.ArrayList
import java.util.HashSet

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Client view-state for the Backpack Admin GUI. */
@Environment(EnvType.CLIENT)
object BackpackAdminState {
    var players: List<BpPlayer> = emptyList()
    /**
     * Null means no player is selected; nothing checks it against players.
     */
    var selectedName: String? = null
    var snapshot: AdminSnapshot? = null

    @Environment(EnvType.CLIENT)
    data class BpPlayer(val name: String, val online: Boolean)
    /**
     * selectedTier and selectedUpgrade are plain Ints, unchecked against the tiers or upgrades
     * lists.
     */
    @Environment(EnvType.CLIENT)
    data class AdminSnapshot(
        val tiers: ArrayList<AdminTier>, val upgrades: ArrayList<AdminUpgrade>,
        val settings: AdminSettings, val models: List<String>,
        val newIds: HashSet<String>, val selectedTier: Int, val selectedUpgrade: Int,
        val tab: Int)
}
