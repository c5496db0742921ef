/*
 * Pins down the rules the boss screens depend on, reusing BossJobsTest's data, click and saved
 * helpers over a reset Session: when ClientBoss sends a save, how it treats broken server JSON,
 * how move labels are coloured, what non-ops see in history and how editor branches behave.
 */
package dev.solrovio

import dev.melrito.Session
import dev.melrito.Session.run
import dev.melrito.Session.screen
import dev.melrito.Session.sent
import dev.solrovio.BossJobsTest.Companion.CONFIG
import dev.solrovio.BossJobsTest.Companion.HISTORY
import dev.solrovio.BossJobsTest.Companion.click
import dev.solrovio.BossJobsTest.Companion.data
import dev.solrovio.BossJobsTest.Companion.saved
import dev.solrovio.client.ClientBoss
import dev.solrovio.config.RankChance
import dev.solrovio.network.BossConfigSavePayload
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The rules the boss jobs rest on: when a save goes out, bad server data, move colours, op-only drops, editor branches. */
class BossRulesTest {
    @BeforeEach
    fun fresh() = Session.reset()

    @Test
    fun aSaveGoesOutOnlyWhenTheConfigChangedUnlessForcedOrReloaded() {
        data("config", CONFIG)
        // The second call finds nothing changed and sends nothing.
        ClientBoss.sendSave(); ClientBoss.sendSave()
        assertEquals(1, sent<BossConfigSavePayload>().size)
        ClientBoss.sendSave(true)
        // sendSave(true) always sends, and a fresh config push lets the next plain call send
        // again, for 3 in all.
        data("config", CONFIG); ClientBoss.sendSave()
        assertEquals(3, sent<BossConfigSavePayload>().size)
    }

    @Test
    fun aBrokenConfigGivesAnEmptyListAndABrokenLegalReplyKeepsTheLastLists() {
        data("menu", "{not json")
        // Unparsable JSON leaves an empty list and its placeholder text.
        assertTrue(screen().contains("\"Boss (0)\"") && screen().contains("\"(no bosses — click Create Boss)\""))
        data("legal", """{"species":"lugia","form":"","moves":["aeroblast"],"abilities":["pressure"]}""")
        data("legal", """["surf"]""")
        // The array reply is ignored, and the key is species and form joined by |.
        assertEquals(Triple("lugia|", listOf("aeroblast"), listOf("pressure")), Triple(ClientBoss.legalKey, ClientBoss.legalMoves, ClientBoss.legalAbilities))
    }

    @Test
    fun moveLabelsCarryTheirTypeHueAndUnknownMovesArePlain() {
        run("move psychic psychic F85888 Psychic")
        assertEquals("#F85888Psychic", ClientBoss.moveLabel("psychic"))
        // An unregistered move gets §f and words built from its id, each capitalised.
        assertEquals("§fThunder Punch", ClientBoss.moveLabel("thunder_punch"))
    }

    @Test
    fun playersWhoAreNotOpsSeeNoDropsAndSearchByDate() {
        data("history", HISTORY)
        assertFalse(screen().contains("\"  (2)\""))
        // The search text is Brock's day, formatted dd/MM in the system zone.
        val day = Instant.ofEpochMilli(1765454400000).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM"))
        run("type $day")
        assertTrue(screen().contains("\"Brock\"") && !screen().contains("\"Ash\""))
        click("Brock")
        // A non-op clicking a row stays on the history screen.
        assertTrue(screen().startsWith("BossHistoryScreen"))
    }

    @Test
    fun oneWinnerModeCyclesBackAndSeedsOneEveryoneChanceOnce() {
        data("menu", CONFIG)
        click("Edit"); click("Rewards (2)"); click("Gold Ingot", exact = false)
        click("Winners: Per player (rank range)"); click("Winners: One winner - by rank"); click("Winners: One winner - random")
        run("close")
        val r = saved().bosses[0].rewards[0]
        // Three clicks cycle back to per-player, yet the single Everyone chance seeded on the
        // first step stays and is not doubled.
        assertEquals(false to listOf(RankChance(0, 0.5)), r.oneWinner to r.rankChances)
    }

    @Test
    fun aPoolMemberWithoutSpeciesOpensNoFormCombatOrOwnSchedule() {
        data("menu", CONFIG)
        // Opens the pool, then its second member m2, which has no species.
        click("Edit", 1); click("Edit", 1)
        for (label in listOf("Form: Normal", "⚔ Combat (0m)", "Time/Days: from Pool")) {
            click(label)
            // Each label leaves the edit screen in place.
            assertTrue(screen().startsWith("BossEditScreen"), label)
        }
    }
}
