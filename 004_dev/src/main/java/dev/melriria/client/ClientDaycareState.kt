/*
 * Keeps the client's latest copy of daycare data in one shared object that screens read. update
 * copies a DaycareSyncPayload into the synced fields and sets ready. clear empties the nest, egg
 * and pokemon lists and resets ready, but leaves balance, costs and config values unchanged.
 * setFeedback stamps a status message with an expiry time. The initial values serve as defaults
 * until the first sync arrives.
 */
package dev.melriria.client

import dev.melriria.network.DaycareSyncPayload
import dev.melriria.network.EggPacket
import dev.melriria.network.NestPacket
import dev.melriria.network.PokemonSummaryPacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Singleton client-side daycare state, read by screens. */
@Environment(EnvType.CLIENT)
object ClientDaycareState {

    // ── Filled from DaycareSyncPayload ──────────────────────────────────────
    var nests: List<NestPacket> = emptyList()
    /**
     * The eggs are kept in the order they were received, with no sorting.
     */
    var eggs: List<EggPacket>   = emptyList()
    var balance: Double         = 0.0
    var claimCost: Double       = 10_000.0
    var deleteCost: Double      = 2_500.0
    var isOwner: Boolean        = false
    var maxEggStorage: Int      = 10
    var breedingDurSec: Int     = 1_800
    var hatchDurSec: Int        = 1_200
    var shinyChanceOneIn: Int   = 4_096
    var alphaChanceOneIn: Int   = 0
    var requireEggGroupCompat: Boolean  = true
    var enableInheritance: Boolean      = true
    var requireOppositeGender: Boolean  = true
    var allowDitto: Boolean             = false
    var ready: Boolean          = false

    /**
     * A value of -1 means no slot is selected, and clear resets it to -1.
     */
    var pokemonListForSlot: Int                 = -1
    var pokemonList: List<PokemonSummaryPacket> = emptyList()

    /**
     * Neither update nor clear changes this list.
     */
    var unbreedList: List<PokemonSummaryPacket> = emptyList()

    // ── Feedback display ────────────────────────────────────────────────────
    var feedbackMsg: String     = ""
    var feedbackOk: Boolean     = true
    /**
     * This is an absolute time in milliseconds, set to 3500 ms after setFeedback is called.
     */
    var feedbackUntilMs: Long   = 0L

    fun update(p: DaycareSyncPayload) {
        // The nests are sorted by index so that readers can iterate them in slot order whatever
        // order the payload used.
        nests                  = p.nests.sortedBy { it.index }
        eggs                   = p.eggs
        balance                = p.balance
        claimCost              = p.claimCost
        deleteCost             = p.deleteCost
        isOwner                = p.isOwner
        maxEggStorage          = p.maxEggStorage
        breedingDurSec         = p.breedingDurSec
        hatchDurSec            = p.hatchDurSec
        shinyChanceOneIn       = p.shinyChanceOneIn
        alphaChanceOneIn       = p.alphaChanceOneIn
        requireEggGroupCompat  = p.requireEggGroupCompat
        enableInheritance      = p.enableInheritance
        requireOppositeGender  = p.requireOppositeGender
        allowDitto             = p.allowDitto
        // ready is set only after every field has been copied.
        ready                  = true
    }

    fun setFeedback(success: Boolean, msg: String) {
        feedbackMsg    = msg
        feedbackOk     = success
        feedbackUntilMs = System.currentTimeMillis() + 3500L
    }

    /**
     * The pokemon list is emptied together with its slot marker, so the two can never be out of
     * step after clear.
     */
    fun clear() {
        nests               = emptyList()
        eggs                = emptyList()
        ready               = false
        pokemonList         = emptyList()
        pokemonListForSlot  = -1
    }
}
