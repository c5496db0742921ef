/*
 * Checks Gacha's chance arithmetic directly, then how the client handles boost replies that arrive
 * late, config syncs during editing, a Cancel, and malformed JSON. The payload fixtures come from
 * GachaJobsTest's companion, so both classes work on the same g1 and g2.
 */
package dev.garbevan

import dev.garbevan.GachaJobsTest.Companion.CONFIG
import dev.garbevan.GachaJobsTest.Companion.ODDS
import dev.garbevan.GachaJobsTest.Companion.POSITIONS
import dev.garbevan.client.ClientGacha
import dev.garbevan.config.Gacha
import dev.garbevan.config.RewardEntry
import dev.garbevan.network.GachaBoostSelectPayload
import dev.garbevan.network.GachaConfigSyncPayload
import dev.garbevan.network.GachaOddsPayload
import dev.garbevan.network.GachaPositionsPayload
import dev.garbevan.network.GachaViewRequestPayload
import dev.melrito.HostTest
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.deliver
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The rules and error paths the gacha jobs rest on. */
class GachaRulesTest : HostTest() {
    @Test
    fun boostRaisesThePickedShareAndRescalesTheRestToAHundred() {
        // Only a has a chance; b and c have none, so they share what is left of 100.
        val g = Gacha(boostEnabled = true, boostMultiplier = 2.0, pool = mutableListOf(
            RewardEntry(id = "a", chance = 20.0), RewardEntry(id = "b"), RewardEntry(id = "c")))
        // 100 − 20 = 80 is split over b and c, giving 40 each.
        assertEquals(mapOf("a" to 20.0, "b" to 40.0, "c" to 40.0), g.effectiveChances())
        val boosted = g.chancesFor("a")
        // Multiplier 2 doubles a to 40, and the other 60 is split over b and c as 30 each, so the
        // total stays 100.
        assertEquals(mapOf("a" to 40.0, "b" to 30.0, "c" to 30.0), boosted)
        // With boost off, the pick is ignored and the chances are the plain ones.
        assertEquals(g.effectiveChances(), g.copy(boostEnabled = false).chancesFor("a"))
        g.pool[1].chance = 90.0
        // 20 + 90 = 110 leaves nothing for c, which gets 0 rather than a negative share.
        assertEquals(0.0, g.effectiveChances()["c"])
    }

    @Test
    fun aLateBoostReplyDoesNotPopTheOddsOverAnotherScreenButTheNextOneOpens() {
        deliver(GachaOddsPayload("g1", "Starter", ODDS))
        clickText("BOOST ×1.5")
        assertEquals(1, sent<GachaBoostSelectPayload>().size)
        run("close")
        deliver(GachaOddsPayload("g1", "Starter", ODDS))
        // The reply to the boost sent before the close opens no screen.
        assertEquals("screen: none", run("screen").trim())
        deliver(GachaOddsPayload("g1", "Starter", ODDS))
        // The payload after it opens the odds screen again, so only the pending reply is dropped.
        assertTrue(run("screen").startsWith("screen GachaOddsScreen"))
    }

    @Test
    fun configSyncRefreshesBehindAnOpenGachaScreenAndBadJsonGivesAnEmptyList() {
        deliver(GachaConfigSyncPayload(CONFIG))
        clickText("Edit")
        deliver(GachaConfigSyncPayload(CONFIG.replace("Starter Gacha", "Renamed")))
        val edit = run("screen")
        // A sync while the edit screen is open updates that screen in place instead of closing it.
        assertTrue(edit.startsWith("screen GachaEditScreen") && edit.contains("Renamed"), edit)
        run("close")
        deliver(GachaConfigSyncPayload("{not json"))
        // Malformed JSON leaves an empty gacha list.
        assertTrue(run("screen").contains("text \"Gacha (0)\""))
    }

    @Test
    fun cancelPutsBackDeletesAndRenamesButKeepsANewerSync() {
        deliver(GachaConfigSyncPayload(CONFIG))
        clickText("X"); clickText("Rename"); run("key 65 ctrl", "type Lucky", "key 257")
        clickText("Cancel")
        // Cancel restores both the deleted gacha and the renamed one, in their original order.
        assertEquals(listOf("Starter Gacha", "Nether Gacha"), ClientGacha.config.gachas.map { it.name })
        deliver(GachaConfigSyncPayload(CONFIG)); clickText("Edit")
        deliver(GachaConfigSyncPayload(CONFIG.replace("Starter Gacha", "Renamed")))
        clickText("‹ Back"); clickText("Cancel")
        // A sync received during editing becomes the state Cancel returns to, so "Renamed" stays.
        assertEquals("Renamed", ClientGacha.config.gachas[0].name)
    }

    @Test
    fun attackOnAGachaOfAnotherDimensionPasses() {
        deliver(GachaPositionsPayload(POSITIONS))
        // g2 is in the_nether, so attacking its coordinates from the overworld passes.
        assertTrue(run("attack 1 70 2").contains("PASS"))
        deliver(GachaPositionsPayload("[broken"))
        // After broken positions JSON, g1's spot also passes and no view request is sent.
        assertTrue(run("attack 10 64 -5").contains("PASS"))
        assertTrue(sent<GachaViewRequestPayload>().isEmpty())
    }
}
