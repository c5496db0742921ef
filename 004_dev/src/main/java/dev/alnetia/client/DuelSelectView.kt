/*
 * Holds an immutable client-side snapshot of one duel selection step: pick counts, timer, opponent
 * name and readiness, both rosters and the indices picked so far.
 */
package dev.alnetia.client

import dev.braralin.client.ClientPokemonData
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Every field has a default, so DuelSelectView() gives step 1 needing four picks with one lead,
 * double false, and empty rosters and selection.
 */
@Environment(EnvType.CLIENT)
data class DuelSelectView(
    val step: Int = 1,
    val need: Int = 4,
    val leads: Int = 1,
    val double: Boolean = false,
    val seconds: Long = 0,
    val oppName: String = "",
    val oppReady: Boolean = false,
    val my: List<ClientPokemonData> = emptyList(),
    // The opponent's roster.
    val opp: List<ClientPokemonData> = emptyList(),
    // Indices into `my` already chosen this step.
    val sel: List<Int> = emptyList(),
)
