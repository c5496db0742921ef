/*
 * Runs the season pass client through one shared host and checks its screens, its client state and
 * the payloads it sends out. The host starts once per class in a temporary game directory, with
 * its output captured into out. Each test first clears the open screen and the sent-payload list.
 * run returns only the output of its own commands. open hands a state JSON to OpenPassPayload
 * through a temporary file. actions and claims turn the sent payloads into short strings for
 * comparison.
 */
package dev.dralavex

import dev.dralavex.client.ClientPassStateHolder
import dev.dralavex.client.screens.AdminHistoryScreen
import dev.dralavex.client.screens.LeftoverScreen
import dev.dralavex.client.screens.PassBoardScreen
import dev.dralavex.config.Balls
import dev.dralavex.network.AdminActionPayload
import dev.dralavex.network.ClaimRewardPayload
import dev.dralavex.network.PassMessagePayload
import dev.dralavex.network.RequestOpenPassPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** One host for the class: the pass payloads and its key binding are registered once a JVM, as in the game. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PassTest {
    /**
     * Collects all host output; run resets it before each batch of commands.
     */
    private val out = ByteArrayOutputStream()
    private lateinit var host: Host
    private lateinit var gameDir: Path
    /**
     * Looked up again on each access rather than held.
     */
    private val mc get() = class_310.method_1551()

    @BeforeAll
    fun boot() {
        Host.out = PrintStream(out, true, "UTF-8")
        gameDir = Files.createTempDirectory("pass")
        host = Host.start(gameDir, false)
    }

    @BeforeEach
    fun fresh() {
        // Clears any screen an earlier test left open, and emptying the payload list makes every
        // count start at zero.
        mc.method_1507(null)
        Wire.SENT_PAYLOADS.clear()
    }

    private fun run(vararg commands: String): String {
        // Resetting first means the returned text holds only this batch's output.
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    private fun click(label: String) {
        // Uses the first match and clicks two pixels in from the text's corner. A missing label
        // fails the test.
        val m = Regex(Regex.escape("text \"$label\"") + " at (-?\\d+),(-?\\d+)").find(run("screen")) ?: error("no $label")
        run("click ${m.groupValues[1].toInt() + 2} ${m.groupValues[2].toInt() + 2}")
    }

    /**
     * trim drops the trailing space when json is empty, so the action reads as plain list_players.
     */
    private fun actions() = Wire.SENT_PAYLOADS.filterIsInstance<AdminActionPayload>().map { "${it.action} ${it.json}".trim() }

    /**
     * A ClaimRewardPayload reads as level and premium, for example 2 false. Any other payload
     * reads as its class name, for example ClaimAllPayload.
     */
    private fun claims() = Wire.SENT_PAYLOADS.map { if (it is ClaimRewardPayload) "${it.level} ${it.premium}" else it::class.simpleName }

    private fun open(json: String = STATE) {
        // The state reaches recv as a file path after @, so the JSON needs no escaping on the
        // command line.
        val f = Files.writeString(Files.createTempFile(gameDir, "pass", ".json"), json)
        run("recv OpenPassPayload @$f")
    }

    @Test
    fun theKeyAsksForThePassOnceThePlayerBoundIt() {
        // Key 80 does nothing until it is bound.
        assertTrue(run("key 80").contains("no key binding"))
        // The tick lets the bound key be handled, and exactly one request is sent.
        run("bind key.dralavex.open 80", "key 80", "tick")
        assertEquals(1, Wire.SENT_PAYLOADS.filterIsInstance<RequestOpenPassPayload>().size)
    }

    @Test
    fun syncsUpdateTheStateWithoutOpeningAndMessagesGoToChat() {
        val f = Files.writeString(Files.createTempFile(gameDir, "pass", ".json"), STATE)
        // The later PassSyncPayload sets premium and level over the full sync while season and
        // levels stay.
        run("recv PassFullSyncPayload @$f", "recv PassSyncPayload {\"premium\":true,\"level\":5}")
        // Neither sync opens a screen.
        assertEquals(null, mc.field_1755)
        val s = ClientPassStateHolder.state
        assertTrue(s.premium && s.level == 5 && s.season.name == "Frost" && s.levels.size == 4)
        assertTrue(run("recv PassMessagePayload Level 2 claimed").contains("chat: Level 2 claimed"))
        // A blank message delivered directly adds no chat line, even after a tick.
        ClientPlayNetworking.deliver(PassMessagePayload("  "))
        assertFalse(run("tick").contains("chat:"))
    }

    @Test
    fun boardClaimsReachedRewardsButKeepsThePremiumTrackLocked() {
        open()
        assertTrue(mc.field_1755 is PassBoardScreen)
        run("click 180 150")
        // The claim sent is level 2's free reward; level 1's free reward is already marked claimed
        // in STATE.
        click("CLAIM")
        run("click 180 195")
        val locked = run("screen")
        // The premium row stays locked because premium is false in STATE, so no claim goes out for
        // it.
        assertTrue("ต้องมี Premium Pass" in locked, locked)
        // This click answers with the bass note block sound.
        assertTrue(run("click 505 254").contains("block.note_block.bass"))
        click("CLAIM ALL")
        assertEquals(listOf("2 false", "ClaimAllPayload"), claims())
        click("QUEST")
        val quests = run("screen")
        // A quest name shows only up to its line break. Progress 2 of amount 5 with xp 50 gives
        // 2/5 +50 XP, and the claimed quest gets a check mark.
        assertTrue("\"Catch 5 Pokemon\"" in quests && "\"2/5  +50 XP\"" in quests && "\"✔ Defeat 3\"" in quests, quests)
    }

    @Test
    fun endedSeasonOpensLeftoversThatGoToMail() {
        // daysLeft -1 opens the leftover screen instead of the board.
        open(STATE.replace("\"daysLeft\":12", "\"daysLeft\":-1"))
        assertTrue(mc.field_1755 is LeftoverScreen)
        click("Lv.2")
        run("click 258 120")
        click("CLAIM ALL → MAIL")
        click("SEASON ปัจจุบัน")
        assertEquals(listOf("2 false", "ClaimAllPayload", "-1 false"), claims())
    }

    @Test
    fun adminQuestsRemoveAndAddWithAPickedBall() {
        open()
        click("ADMIN")
        click("QUESTS")
        // The two remove buttons delete q1 from DAILY and the first WEEKLY random quest, at index
        // 0.
        run("click 507 130", "click 507 169")
        click("+ CUSTOM QUEST")
        // After these two clicks the quest type is CRAFT_BALL, the type that offers the ball
        // picker.
        run("click 310 137", "click 310 137")
        click("PICK BALL (ANY)")
        val balls = run("screen")
        // The picker lists poke_ball but leaves out pokemon_item.
        assertTrue("cobblemon:poke_ball" in balls && "pokemon_item" !in balls, balls)
        click("Poke Ball")
        // The amount becomes 3; xp is sent as 100 without being typed here.
        run("click 160 193", "type 3")
        click("ADD QUEST")
        assertEquals(listOf("remove_quest {\"id\":\"q1\",\"category\":\"DAILY\"}", "remove_random_quest {\"category\":\"WEEKLY\",\"index\":0}",
            "add_quest {\"category\":\"DAILY\",\"type\":\"CRAFT_BALL\",\"target\":\"cobblemon:poke_ball\",\"amount\":3,\"xp\":100}"), actions())
    }

    @Test
    fun rewardEditorNeedsAHeldItemThenSetsMoneyAndClears() {
        open()
        click("ADMIN")
        click("REWARDS")
        // Opens the editor for level 3's premium reward, the one the sent payloads name.
        run("click 210 190")
        click("SET FROM HAND")
        assertTrue("You must hold an item in hand" in run("screen"))
        // These steps choose the MONEY type with amount 2500, which SET then sends.
        run("click 300 127", "click 300 127", "click 270 153", "type 2500")
        click("SET")
        run("click 210 190")
        click("CLEAR")
        assertEquals(listOf("set_reward {\"level\":3,\"track\":\"premium\",\"type\":\"MONEY\",\"amount\":2500}",
            "clear_reward {\"level\":3,\"track\":\"premium\"}"), actions())
    }

    @Test
    fun playersAndHistoryAreAskedForAndListed() {
        open()
        click("ADMIN")
        click("PLAYERS")
        val players = run("recv AdminPlayersPayload [{\"name\":\"Alice\",\"level\":12,\"premium\":true},{\"name\":\"Bob\",\"level\":4}]", "screen")
        // The first player's ranked line is drawn twice.
        assertEquals(2, Regex("\"1\\. Alice\"").findAll(players).count(), players)
        assertTrue("\"2. Bob\"" in players)
        click("BACK")
        click("HISTORY")
        assertTrue(mc.field_1755 is AdminHistoryScreen)
        val history = run("recv AdminHistoryPayload [{\"seasonNumber\":2,\"endedAt\":\"2026-11-30T23:59:00Z\",\"entries\":[{\"name\":\"Alice\",\"level\":30,\"premium\":true}]}]", "screen")
        // The (1) counts the season's single entry, and ✦ follows the level of a premium entry.
        assertTrue("Season 2 · 2026-11-30 (1)" in history && "\"Lv30 ✦\"" in history, history)
        assertEquals(listOf("list_players", "list_history"), actions())
    }

    @Test
    fun onlyCraftableBallsMakeQuests() {
        // The ultra ball counts as questable; the master ball and pokemon_item do not.
        assertTrue(Balls.isQuestable("cobblemon:ultra_ball"))
        assertFalse(Balls.isQuestable("cobblemon:master_ball"))
        assertFalse(Balls.isQuestable("cobblemon:pokemon_item"))
    }

    private companion object {
        /**
         * The player is at level 3 of 12 with 40 of 100 XP, is not premium, and isOp is true for
         * the admin tests. levels skips level 4, so it has four entries. Level 1's free reward is
         * already claimed, and quest q1 stands at 2 of 5.
         */
        const val STATE = """{"season":{"number":3,"name":"Frost","state":"ACTIVE","daysLeft":12},"level":3,"maxLevel":12,"premium":false,""" +
            """"intoLevel":40,"neededLevel":100,"isOp":true,"levels":[""" +
            """{"level":1,"free":{"type":"MONEY","moneyAmount":500,"hasReward":true},"premium":{"type":"COMMAND","display":"Title","hasReward":true},"freeClaimed":true},""" +
            """{"level":2,"free":{"type":"COMMAND","display":"Diamond","hasReward":true},"premium":{"type":"POKEMON","species":"eevee","level":20,"hasReward":true}},""" +
            """{"level":3,"free":{"type":"COMMAND","display":"Crate","hasReward":true}},{"level":5,"free":{"type":"MONEY","moneyAmount":2000,"hasReward":true}}],""" +
            """"quests":[{"id":"q1","category":"DAILY","name":"Catch 5 Pokemon\n§7any","xp":50,"progress":2,"amount":5},""" +
            """{"id":"r:0","category":"DAILY","name":"Defeat 3","xp":30,"progress":3,"amount":3,"claimed":true}],""" +
            """"dailyRandom":["Catch 3 fire","Defeat 5"],"weeklyRandom":["Hatch 2"],"dailyRandomCount":2,"weeklyRandomCount":1}"""
    }
}
