package dev.braralin.client.screens

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Marks the ranked screens: the matchmaking HUD line hides while one is open, a battle result may
 * replace it, and sync payloads reach it through [onDataSync] after ClientRankState is updated.
 */
@Environment(EnvType.CLIENT)
interface RankScreen {
    /**
     * The default does nothing. Screens whose content depends on the synced state override it.
     */
    fun onDataSync() {}
}
