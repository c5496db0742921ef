/*
 * Checks the edge cases the ranked jobs rest on: a result arriving over another screen, a blank
 * cancel reason, the ready countdown, bad JSON, refused tier claims, and the reward, tier and ban
 * editors. Each test starts a fresh Host in its own temp directory and resets the shared
 * ClientRankState flags. Payloads arrive directly through ClientPlayNetworking or through the
 * host's recv command, and results are read from the output buffer or Wire.SENT_PAYLOADS. Fixtures
 * come from RankedJobsTest and are edited with string replacements where a test needs another
 * state.
 */
package dev.braralin

import dev.braralin.client.ClientRankState
import dev.braralin.network.AdminDataSyncPayload
import dev.braralin.network.AdminRequestPayload
import dev.braralin.network.BattleResultPayload
import dev.braralin.network.ClaimTierRewardPayload
import dev.braralin.network.CurrencyListSyncPayload
import dev.braralin.network.MatchFoundPayload
import dev.braralin.network.OpenRankMenuPayload
import dev.braralin.network.RewardTableSyncPayload
import dev.zaltavia.client.net.EssConfigPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The rules and error paths the ranked jobs rest on. */
class RankedRulesTest {
    @TempDir
    lateinit var gameDir: Path
    private val buf = ByteArrayOutputStream()
    private lateinit var host: Host

    @BeforeEach
    fun boot() {
        Host.out = PrintStream(buf, true, Charsets.UTF_8)
        host = Host.start(gameDir, false)
        // The same reset as in RankedJobsTest, since ClientRankState outlives each host.
        ClientRankState.inQueue = false; ClientRankState.matchFound = false; ClientRankState.matchFoundAt = 0L
    }

    /**
     * Clears the buffer first, so the returned text is only what these commands printed.
     */
    private fun run(vararg commands: String): String {
        buf.reset()
        commands.forEach { host.command(it) }
        return buf.toString(Charsets.UTF_8)
    }

    @Test
    fun resultOverAnotherModsScreenGoesToChatInstead() {
        // This puts EssMenuScreen up first, as the last assertion confirms.
        ClientPlayNetworking.deliver(EssConfigPayload("{}", 0))
        buf.reset()
        // With that screen open, the result goes to chat with a [Ranked] prefix and EssMenuScreen
        // stays.
        ClientPlayNetworking.deliver(BattleResultPayload("Misty", "Player", false, -12, 1, 33))
        assertTrue(buf.toString(Charsets.UTF_8).contains("chat: §6[Ranked]"))
        assertTrue(run("screen").contains("screen EssMenuScreen"))
    }

    @Test
    fun blankCancelReasonSaysNothingButStillCloses() {
        ClientPlayNetworking.deliver(OpenRankMenuPayload(RankedJobsTest.MENU))
        // The reason is read from an empty file via @path; no chat line appears, yet the open menu
        // still closes.
        assertFalse(run("recv BattleCancelledPayload @${blank()}").contains("chat:"))
        assertTrue(run("screen").contains("screen: none"))
    }

    @Test
    fun readyCountdownTurnsRedInTheLastTenSeconds() {
        // A UUID string that does not parse is still accepted for the match.
        ClientPlayNetworking.deliver(MatchFoundPayload("Misty", "not-a-uuid"))
        assertEquals(30L, ClientRankState.readySecondsLeft())
        // Backdating by 25 s leaves 30 − 25 = 5 seconds, which is under ten, so the hud shows
        // §c5s.
        ClientRankState.matchFoundAt = System.currentTimeMillis() - 25_000
        assertTrue(run("close", "hud").contains("§8· §c5s"))
        // With matchFound off, the countdown reads 0 whatever matchFoundAt holds.
        ClientRankState.matchFound = false
        assertEquals(0L, ClientRankState.readySecondsLeft())
    }

    @Test
    fun badMenuJsonLeavesTheRewardTableUnloaded() {
        ClientPlayNetworking.deliver(RewardTableSyncPayload(RankedJobsTest.TABLE))
        assertTrue(ClientRankState.rewardTableLoaded)
        // Unparsable menu JSON resets rewardTableLoaded and empties rewards.
        ClientPlayNetworking.deliver(OpenRankMenuPayload("not json"))
        assertFalse(ClientRankState.rewardTableLoaded)
        assertTrue(ClientRankState.rewards.isEmpty())
    }

    @Test
    fun tierClaimRefusalsAndAnUnconfirmedClaimReopens() {
        // hasWonThisSeason becomes false and claimedTiers is emptied, while the player's tier 1
        // from MENU stays.
        ClientPlayNetworking.deliver(OpenRankMenuPayload(RankedJobsTest.MENU.replace("\"hasWonThisSeason\":true", "\"hasWonThisSeason\":false").replace("[0]", "[]")))
        run("click 330 256")
        ClientPlayNetworking.deliver(RewardTableSyncPayload(RankedJobsTest.TABLE.replace("[0]", "[]")))
        // Without a win, the locked label is drawn and cut short with an ellipsis.
        assertTrue(run("screen").contains("§8🔒 Win f…"))
        assertTrue(run("click 206 296").contains("action bar: §eคุณต้องชนะ"))   // Bronze before a win
        // Gold is refused because it is above the player's tier 1; the Silver click after it goes
        // through.
        assertTrue(run("click 332 296").contains("action bar: §cคุณยังไม่ถึง Tier Gold"))
        run("click 269 296")
        ClientPlayNetworking.deliver(RewardTableSyncPayload(RankedJobsTest.TABLE.replace("[0]", "[]")))   // server did not confirm
        run("click 269 296")
        // The resync still lists no claimed tiers, so the second Silver click is allowed and two
        // claims are sent in all.
        assertEquals(2, Wire.SENT_PAYLOADS.count { it is ClaimTierRewardPayload })
    }

    @Test
    fun rewardEditorRejectsBadAmountsAndRanks() {
        // One currency is known, so the editor has something to pick before an amount is typed.
        ClientPlayNetworking.deliver(CurrencyListSyncPayload(listOf("impactor:dollars"), listOf("$"), listOf(0xFFAA00)))
        ClientPlayNetworking.deliver(OpenRankMenuPayload(RankedJobsTest.MENU))
        run("click 395 280")
        ClientPlayNetworking.deliver(AdminDataSyncPayload("""{"rewards":[{"rankMin":1,"rankMax":3,"rewards":[]}]}"""))
        // An amount of 0 is rejected with a message, and no set_rewards is sent.
        run("click 400 85", "click 200 50", "click 460 244", "click 400 272", "type 0", "click 360 290")
        assertTrue(run("screen").contains("§cจำนวนเงินต้องเป็นตัวเลขมากกว่า 0"))
        // 250 is accepted; then rank min is set to 9 against rank max 3, which fails the rank
        // check.
        run("click 400 272", "key 259", "type 250", "click 360 290", "click 370 68", "key 259", "type 9", "click 360 312")
        assertTrue(run("screen").contains("§cRank Max ต้องมากกว่าหรือเท่ากับ Rank Min"))
        // Rank min 2 with max 3 passes, and the single set_rewards holds both the new range and
        // currencyAmount 250.
        run("click 370 68", "key 259", "type 2", "click 360 312")
        val saved = Wire.SENT_PAYLOADS.filterIsInstance<AdminRequestPayload>().single { it.action == "set_rewards" }.jsonData
        assertTrue(saved.contains("\"rankMin\":2,\"rankMax\":3") && saved.contains("\"currencyAmount\":250"))
    }

    @Test
    fun deletingAnEntrySendsOnlySavedEntriesAndCancelDropsANewOne() {
        ClientPlayNetworking.deliver(CurrencyListSyncPayload(listOf("impactor:dollars"), listOf("$"), listOf(0xFFAA00)))
        ClientPlayNetworking.deliver(OpenRankMenuPayload(RankedJobsTest.MENU))
        run("click 395 280")
        ClientPlayNetworking.deliver(AdminDataSyncPayload("""{"rewards":[{"rankMin":1,"rankMax":3,"rewards":[]},{"rankMin":4,"rankMax":6,"rewards":[]}]}"""))
        run("click 400 85", "click 200 315", "click 450 312")   // + New Entry, then Cancel
        run("click 200 50", "click 460 244", "click 400 272", "type 250", "click 360 290", "click 290 86", "click 360 312")   // money on 1-3, delete 4-6, Save
        // The delete sends set_rewards at once with only the stored 1-3 entry, without the unsaved
        // 250; the later Save sends the edited entry.
        val sets = Wire.SENT_PAYLOADS.filterIsInstance<AdminRequestPayload>().filter { it.action == "set_rewards" }.map { it.jsonData }
        assertEquals("""[{"rankMin":1,"rankMax":3,"rewards":[]}]""", sets[0])
        assertTrue(sets[1].contains("\"currencyAmount\":250"), sets.toString())
    }

    @Test
    fun tierEditorAsksForCurrenciesOnceEvenAfterThePicker() {
        // With no currencies known the editor must ask once, and visiting the picker and coming
        // back must not ask again.
        ClientRankState.availableCurrencies = emptyList()
        ClientPlayNetworking.deliver(OpenRankMenuPayload(RankedJobsTest.MENU))
        run("click 395 280", "click 400 195", "click 160 80", "click 190 245", "close")   // Tier Reward, Bronze, + Item, back
        assertEquals(1, Wire.SENT_PAYLOADS.filterIsInstance<AdminRequestPayload>().count { it.action == "request_currencies" })
    }

    @Test
    fun banLimitsStepBetweenUnlimitedZeroAndSix() {
        ClientPlayNetworking.deliver(OpenRankMenuPayload(RankedJobsTest.MENU))
        run("click 395 280")
        // legendary 6 and mythical 0 are loaded, and sub_legendary has no entry.
        ClientPlayNetworking.deliver(AdminDataSyncPayload("""{"banList":{"bannedSpecies":["mewtwo"],"typeLimits":{"legendary":6,"mythical":0}}}"""))
        // Three limit clicks are expected to send legendary:6, mythical:-1 and sub_legendary:0 as
        // "type:value".
        run("click 230 140", "click 467 205", "click 411 241", "click 467 223", "click 250 74", "click 420 75")
        val sent = Wire.SENT_PAYLOADS.filterIsInstance<AdminRequestPayload>().filter { it.action.startsWith("ban_") }
        assertEquals(listOf("legendary:6", "mythical:-1", "sub_legendary:0"), sent.map { it.jsonData })   // blank species sends nothing
    }

    private fun blank(): Path = gameDir.resolve("blank.txt").also { it.toFile().writeText("") }
}
