/*
 * Walks each ranked job end to end on a fresh Host per test. A server payload is delivered with
 * recv(), host commands such as screen, hud, click and type are replayed through run(), and the
 * test checks the printed dump or the payloads collected in Wire.SENT_PAYLOADS. run() clears the
 * shared output buffer first, so each returned string holds only its own commands' output.
 * ClientRankState is a shared object, so boot() resets its queue and match flags before every
 * test. RankedRulesTest also reads MENU, TABLE and ADMIN and edits them with plain text
 * replacements.
 */
package dev.braralin

import dev.braralin.client.ClientRankState
import dev.braralin.network.AdminDataSyncPayload
import dev.braralin.network.AdminRequestPayload
import dev.braralin.network.BattleCancelledPayload
import dev.braralin.network.BattleResultPayload
import dev.braralin.network.ClaimSeasonRewardPayload
import dev.braralin.network.ClaimTierRewardPayload
import dev.braralin.network.JoinQueuePayload
import dev.braralin.network.MatchFoundPayload
import dev.braralin.network.MatchReadyPayload
import dev.braralin.network.MatchReadyUpdatePayload
import dev.braralin.network.MatchmakingStatusPayload
import dev.braralin.network.OpenRankMenuPayload
import dev.braralin.network.OpenSelectBattlePayload
import dev.braralin.network.OpenStartSelectPayload
import dev.braralin.network.PokemonSelectionPayload
import dev.braralin.network.RequestRewardTablePayload
import dev.braralin.network.RewardTableSyncPayload
import dev.braralin.network.SeasonRewardClaimPayload
import dev.braralin.network.SelectReadyPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** One test per ranked job: the server's payloads in, the screens used, what shows and what is sent. */
class RankedJobsTest {
    /**
     * JUnit gives each test its own directory, and boot() starts the host in it.
     */
    @TempDir
    lateinit var gameDir: Path
    private val buf = ByteArrayOutputStream()
    private lateinit var host: Host

    @BeforeEach
    fun boot() {
        // Set before Host.start so that start-up output is captured too.
        Host.out = PrintStream(buf, true, Charsets.UTF_8)
        host = Host.start(gameDir, false)
        // These fields outlive a host; without the reset, a queue or match flag from one test
        // would show in the next test's hud or countdown.
        ClientRankState.inQueue = false; ClientRankState.matchFound = false; ClientRankState.matchFoundAt = 0L
    }

    private fun run(vararg commands: String): String {
        buf.reset()
        commands.forEach { host.command(it) }
        return buf.toString(Charsets.UTF_8)
    }

    private fun recv(payload: net.minecraft.class_8710) = ClientPlayNetworking.deliver(payload)
    /**
     * Returns the matching admin requests without clearing anything, so counts include every
     * request sent so far in the test.
     */
    private fun admin(action: String) = Wire.SENT_PAYLOADS.filterIsInstance<AdminRequestPayload>().filter { it.action == action }

    @Test
    fun rankedMenuShowsLeaderboardAndStartJoinsTheQueue() {
        recv(OpenRankMenuPayload(MENU))
        val screen = run("screen")
        assertTrue(screen.contains("screen MainRankScreen"))
        // #7 comes from myRank 7, and Season 3 comes from seasonNumber 3.
        assertTrue(screen.contains("\"Misty\"") && screen.contains("\"#7\"") && screen.contains("Season 3"))
        // Backing out of the dialog must leave no JoinQueuePayload, so the later count of one
        // proves that only the confirmed start joined.
        run("click 395 230", "click 360 202")   // Start, then Cancel in the dialog
        assertTrue(Wire.SENT_PAYLOADS.none { it is JoinQueuePayload })
        run("click 395 230", "click 260 202")   // Start, then Confirm
        assertEquals(1, Wire.SENT_PAYLOADS.count { it is JoinQueuePayload })
    }

    @Test
    fun matchmakingQueuesFindsAMatchAndReadies() {
        recv(MatchmakingStatusPayload("QUEUED"))
        // The close empties the screen before hud, which then shows the queued state.
        assertTrue(run("close", "hud").contains("§eMatchmaking"))
        recv(MatchFoundPayload("Misty", "22222222-2222-2222-2222-222222222222"))
        assertTrue(run("screen").contains("§fMisty"))
        run("click 320 270")
        // The ready click sends exactly one MatchReadyPayload(true).
        assertEquals(listOf(MatchReadyPayload(true)), Wire.SENT_PAYLOADS.filterIsInstance<MatchReadyPayload>())
        recv(MatchReadyUpdatePayload(true, true))
        // With both flags true, the dump shows two §aReady! lines.
        assertEquals(2, Regex("§aReady!").findAll(run("screen")).count())
        recv(MatchmakingStatusPayload("CANCELLED"))
        // A CANCELLED status ends on the rank menu, even though this test never opened it.
        assertTrue(run("screen").contains("screen MainRankScreen"))
    }

    @Test
    fun teamSelectAndLeadPickSendTheChoices() {
        recv(OpenSelectBattlePayload("""{"myPokemon":[{"displayName":"Pikachu","level":50}],"opponentPokemon":[{"displayName":"Starmie","level":48}],"opponentName":"Misty","timerSeconds":90}"""))
        val screen = run("screen")
        // opponentName, timerSeconds 90 and the opponent's level 48 from the JSON show in the
        // header and in a row.
        assertTrue(screen.contains("§7vs §fMisty §8· §e90s") && screen.contains("§7Lv 48"))
        run("click 320 270")
        assertEquals(listOf(SelectReadyPayload(true)), Wire.SENT_PAYLOADS.filterIsInstance<SelectReadyPayload>())
        recv(OpenStartSelectPayload("""{"pokemon":[{"displayName":"Pikachu","level":50},{"displayName":"Eevee","level":40}]}"""))
        assertTrue(run("screen").contains("screen StartSelectPopup"))
        // Picking in the popup returns to SelectBattleScreen and sends PokemonSelectionPayload(1).
        assertTrue(run("click 325 185", "screen").contains("screen SelectBattleScreen"))
        assertEquals(listOf(PokemonSelectionPayload(1)), Wire.SENT_PAYLOADS.filterIsInstance<PokemonSelectionPayload>())
    }

    @Test
    fun battleResultShowsThenCancelAndCloseClearTheScreen() {
        recv(BattleResultPayload("Player", "Misty", false, 15, 2, 30))
        val screen = run("screen")
        // The point change 15 shows as +15, and the last argument 30 shows as 30/100.
        assertTrue(screen.contains("VICTORY") && screen.contains("§a+15 แต้ม") && screen.contains("Gold · 30/100"))
        // The click on the result screen dismisses it.
        assertTrue(run("click 320 240", "screen").contains("screen: none"))
        recv(MatchmakingStatusPayload("QUEUED"))
        buf.reset()
        // recv() bypasses run(), so the chat line for the cancel reason is read straight from buf.
        recv(BattleCancelledPayload("Opponent left"))
        assertTrue(buf.toString(Charsets.UTF_8).contains("chat: §cOpponent left"))
        // Nothing follows the hud line, so the queue indicator set by QUEUED is gone after the
        // cancel.
        assertTrue(run("screen", "hud").contains("screen: none\nhud\n"))
        recv(OpenRankMenuPayload(MENU))
        // CloseRankScreenPayload also shuts the rank menu opened just before it.
        recv(dev.braralin.network.CloseRankScreenPayload("Restart"))
        assertTrue(run("screen").contains("screen: none"))
    }

    @Test
    fun seasonRewardIsClaimedOnceAndEscapeWaitsForIt() {
        recv(SeasonRewardClaimPayload(3, 2, """[{"type":"item","itemId":"minecraft:gold_ingot","amount":5}]"""))
        // close comes before screen, yet the claim screen remains, so it cannot be dismissed
        // before claiming; #2 and Gold Ingot come from the payload's rank 2 and the gold_ingot
        // item.
        val screen = run("close", "screen")
        assertTrue(screen.contains("screen SeasonRewardClaimScreen") && screen.contains("§f#2") && screen.contains("Gold Ingot"))
        // The first click at this spot claims and shows the claimed mark, the second at the same
        // spot closes the screen, and only one ClaimSeasonRewardPayload is sent.
        assertTrue(run("click 320 287", "screen").contains("§a✓ Claimed"))
        assertTrue(run("click 320 287", "screen").contains("screen: none"))
        assertEquals(1, Wire.SENT_PAYLOADS.count { it is ClaimSeasonRewardPayload })
    }

    @Test
    fun rewardTableLoadsAndATierIsClaimedOnce() {
        recv(OpenRankMenuPayload(MENU))
        // Opening the reward page asks the server for the table once.
        run("click 330 256")
        assertEquals(1, Wire.SENT_PAYLOADS.count { it is RequestRewardTablePayload })
        recv(RewardTableSyncPayload(TABLE))
        val screen = run("screen")
        // #2 - #5 comes from rankMin 2 and rankMax 5; tier 0 is in claimedTiers so it shows
        // Claimed, while tier 1 is not and offers Claim.
        assertTrue(screen.contains("§e#2 - #5") && screen.contains("§7Claimed") && screen.contains("§a✦ Claim"))
        run("click 269 296", "click 269 296")   // Silver twice
        // The second click sends nothing more, leaving one claim for tier 1.
        assertEquals(listOf(ClaimTierRewardPayload(1)), Wire.SENT_PAYLOADS.filterIsInstance<ClaimTierRewardPayload>())
    }

    @Test
    fun banListShowsSpeciesFormsAndLimits() {
        recv(OpenRankMenuPayload(MENU))
        val screen = run("click 460 256", "screen")
        assertTrue(screen.contains("screen BanListScreen"))
        // bannedForms mega is listed under a combined form name, and the limit line carries the 1
        // from typeLimits legendary.
        assertTrue(screen.contains("§fMega Evolution + Ultra Burst") && screen.contains("§eสูงสุด 1 ตัว"))
    }

    @Test
    fun matchHistoryListsPastBattles() {
        recv(OpenRankMenuPayload(MENU))
        val screen = run("click 395 256", "screen")
        assertTrue(screen.contains("screen MatchHistoryScreen"))
        // The first history row has Player as winner, so it reads WIN; the second row's
        // pointChange -12 shows in red.
        assertTrue(screen.contains("\"WIN\"") && screen.contains("§7vs §fBrock") && screen.contains("§c-12"))
    }

    @Test
    fun adminHubSendsEachPagesRequests() {
        recv(OpenRankMenuPayload(MENU))
        run("click 395 280")
        // The admin button only sends open_admin; the page then waits for AdminDataSyncPayload.
        assertEquals(1, admin("open_admin").size)
        recv(AdminDataSyncPayload(ADMIN))
        // The two arenas in ADMIN and seasonNumber 3 feed the summary line.
        assertTrue(run("screen").contains("§7Arenas: §f2 | §7Season: §f3"))
        run("click 230 85", "click 320 290", "close")                              // Battle Field: + New Arena
        run("click 230 140", "click 250 74", "type Rayquaza", "click 420 75", "close") // Ban List: add species
        run("click 400 140", "click 330 260", "close")                             // Season: Save All
        run("click 230 195", "close")                                              // Season History
        run("click 400 195", "click 320 321", "close")                             // Tier Reward: Save All
        run("click 230 250", "click 350 152")                                      // Sound: Default
        // Each page sends back what ADMIN loaded unless it was edited. The typed species arrives
        // lowercased as rayquaza, and the season end, cooldown 15, tier rewards with
        // minecraft:paper and the default sound all travel as jsonData strings.
        assertEquals(1, admin("arena_set_pos1").size)
        assertEquals("rayquaza", admin("ban_add_species").single().jsonData)
        assertEquals("31/12/2026", admin("set_season_end").single().jsonData)
        assertEquals("15", admin("set_rematch_cooldown").single().jsonData)
        assertEquals(1, admin("request_season_history").size)
        assertTrue(admin("set_tier_rewards").single().jsonData.contains("minecraft:paper"))
        assertEquals("*default*", admin("set_match_sound").single().jsonData)
    }

    companion object {
        /**
         * Kept as literal text because RankedRulesTest rewrites "\"hasWonThisSeason\":true" and
         * "[0]" with replace; "[0]" appears only in claimedTiers, and adding another would change
         * those tests too.
         */
        const val MENU = """{"playerData":{"playerName":"Player","tier":1,"tierPoints":45,"hasWonThisSeason":true},
            "leaderboard":[{"uuid":"11111111-1111-1111-1111-111111111111","playerName":"Ash","tier":4},
            {"uuid":"22222222-2222-2222-2222-222222222222","playerName":"Misty","tier":3}],"myRank":7,"isAdmin":true,
            "seasonEndDate":"31/12/2026","seasonNumber":3,"claimedTiers":[0],
            "banList":{"bannedSpecies":["mewtwo"],"bannedForms":["mega"],"typeLimits":{"legendary":1}},
            "matchHistory":[{"winnerName":"Player","loserName":"Brock","pointChange":15,"date":"2026-12-01"},
            {"winnerName":"Ash","loserName":"Player","pointChange":-12,"date":"2026-12-02"}]}"""
        /**
         * Rank 1 has no rankMax, tier 0 is claimed, and RankedRulesTest swaps the single "[0]" for
         * "[]".
         */
        const val TABLE = """{"rewards":[{"rankMin":1,"rewards":[{"itemId":"minecraft:gold_ingot","amount":10}]},
            {"rankMin":2,"rankMax":5,"rewards":[{"type":"currency","currencyId":"impactor:dollars","currencyAmount":1000}]}],
            "tierRewards":[{"tier":0,"rewards":[{"itemId":"minecraft:paper"}]},{"tier":1,"rewards":[{"itemId":"minecraft:gold_nugget","amount":8}]}],
            "claimedTiers":[0]}"""
        /**
         * Arena 2 has no pos1; these are the values the admin hub test expects to be sent back.
         */
        const val ADMIN = """{"arenas":[{"id":1,"pos1":{"x":100,"y":64,"z":-20,"dimension":"minecraft:overworld"}},{"id":2}],
            "banList":{"bannedSpecies":["mewtwo"]},"season":{"seasonNumber":3,"endDate":"31/12/2026","dailyOpenTime":"18:00"},
            "tierRewards":[{"tier":1,"rewards":[{"itemId":"minecraft:paper","amount":2}]}],
            "sounds":{"matchFound":"minecraft:ui.button.click"},"matchRules":{"rematchCooldownMinutes":15}}"""
    }
}
