/*
 * Tests the baccarat casino client against a CasinoSession that is booted and synced once for the
 * class. Its helpers deliver server data, run host commands, and list sent actions as (action,
 * json) pairs. The current screen is cleared before each test. The action history is never reset,
 * so newActions takes only what one block adds. Tests that place or read a table each use their
 * own x position in the shared world.
 */
package dev.galnonia

import dev.galnonia.CasinoSession.actions
import dev.galnonia.CasinoSession.blocksNear
import dev.galnonia.CasinoSession.data
import dev.galnonia.CasinoSession.SPOTS
import dev.galnonia.CasinoSession.run
import dev.galnonia.CasinoSession.sha1
import dev.galnonia.client.BaccaratScreen
import dev.galnonia.client.TableClientState
import dev.galnonia.game.BetSpot
import dev.galnonia.game.Slot
import java.io.File
import java.util.Locale
import net.minecraft.class_2338
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** One test per casino job: the server's data in, the table and screens used, what shows and what is sent. */
class CasinoJobsTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            CasinoSession.boot()
            CasinoSession.sync()
        }
    }

    @BeforeEach
    fun noScreen() { class_310.method_1551().method_1507(null) }

    private fun newActions(block: () -> Unit): List<Pair<String, String>> {
        // Counts the actions before the block and drops that many after it. For example, 5 before
        // and 7 after returns the last 2.
        val before = actions().size
        block()
        return actions().drop(before)
    }

    @Test
    fun rightClickingATableSendsUseBlock() {
        run("place 0 64 -20 galnonia:baccarat_table")
        // The use at 1,64,-20 is consumed. The hit point sent is that block's position plus 0.5 on
        // each axis.
        val sent = newActions { assertTrue(run("use 1 64 -20").contains("use 1,64,-20: block CONSUME")) }
        assertEquals(listOf("use_block" to """{"x":1,"y":64,"z":-20,"hx":1.5,"hy":64.5,"hz":-19.5}"""), sent)
    }

    @Test
    fun theTablePlacesItsPartsAndBreakingOneRemovesTheTable() {
        val p = class_2338(40, 64, 0)
        run("place 40 64 0 galnonia:baccarat_table")
        val blocks = blocksNear(p)
        // The origin block plus 12 parts gives 13 blocks near p. Breaking one part removes all of
        // them.
        assertEquals(13, blocks.size)
        assertEquals("galnonia:baccarat_table", blocks[p])
        assertEquals(12, blocks.values.count { it == "galnonia:baccarat_table_part" })
        assertTrue(run("break 41 65 0").contains("broke galnonia:baccarat_table_part[offset="))
        assertEquals(emptyMap<class_2338, String>(), blocksNear(p))
    }

    @Test
    fun openShowsTheMenuAndItsBaccaratCardOpensTheTableScreen() {
        val sent = newActions {
            data("open", "{}")
            data("menu", """{"rulesOk":true,"layoutOk":true,"seats":6,"games":[{"id":"baccarat","name":"Baccarat","desc":"Punto banco","ready":true}]}""")
            // A failed status puts its text on the menu screen.
            data("status", """{"ok":false,"text":"Table is full"}""")
            val menu = run("screen")
            assertTrue(menu.contains("screen CasinoMenuScreen") && menu.contains("BACCARAT") && menu.contains("Table is full"))
            // The click opens BaccaratScreen. Together with opening the menu, it sends menu then
            // baccarat requests, each with {}.
            assertTrue(run("click 240 180").contains("screen opened: BaccaratScreen"))
        }
        assertEquals(listOf("menu" to "{}", "baccarat" to "{}"), sent)
    }

    @Test
    fun adminsEditLimitsAndSettingsOnTheBaccaratScreen() {
        data("menu", """{"games":[{"id":"baccarat","name":"Baccarat"}]}""")
        data("open", "{}")
        run("click 240 180")
        data("baccarat", """{"admin":true,"rulesOk":true,"layoutOk":false,"spots":$SPOTS,""" +
            """"settings":{"bankerCommissionPercent":5,"winTaxEnabled":true},"skins":["vip.png"]}""")
        // layoutOk false puts the warning text asserted here on the screen.
        assertTrue(run("screen").contains("§cอ่านโมเดลโต๊ะไม่ได้ — โต๊ะจะไม่เปิด"))
        // The expected actions follow these clicks in order: a limit change for spot p, commission
        // typed as 7.5 and submitted, the win-tax toggle, then verify and reload.
        val sent = newActions { run("click 446 119", "click 405 165", "type 7.5", "key 257", "click 390 183", "click 300 285", "click 370 285") }
        assertEquals(listOf(
            "save_limit" to """{"id":"p","min":100,"max":51000}""",
            "save_baccarat" to """{"bankerCommissionPercent":7.5}""",
            "save_baccarat" to """{"winTaxEnabled":false}""",
            "verify" to "{}", "reload" to "{}"), sent)
    }

    @Test
    fun anUnsetSettingStepsFromItsShownDefaultAndEditsInAnyLocale() {
        // Opens BaccaratScreen directly with a null argument, without going through the menu.
        class_310.method_1551().method_1507(BaccaratScreen(null))
        data("baccarat", """{"admin":true,"rulesOk":true,"layoutOk":true,"spots":$SPOTS,"settings":{}}""")
        val was = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)   // a comma decimal separator
        // finally restores the locale even if a click throws.
        val sent = try { newActions { run("click 446 187", "click 405 151", "key 257") } } finally { Locale.setDefault(was) }
        // With empty settings, stepping sends win tax 11.0 and submitting the untouched commission
        // sends 5.0. Both use a dot, not the German comma.
        assertEquals(listOf("save_baccarat" to """{"winTaxPercent":11.0}""", "save_baccarat" to """{"bankerCommissionPercent":5.0}"""), sent)
    }

    @Test
    fun theBetPromptBuildsAStakeFromChipsAndConfirmsIt() {
        data("bet_prompt", """{"x":0,"y":64,"z":0,"spot":"p","name":"Player","mult":"1:1","min":500,"max":10000,"mine":0,"balance":7000}""")
        run("click 295 193", "click 340 193")   // +1k, +5k on the 500 pre-staged
        assertTrue(run("click 340 193").contains("(not taken)"))   // another 5k passes the balance
        // 500 + 1,000 + 5,000 = 6,500. The refused third chip left the stake unchanged.
        assertTrue(run("screen").contains("6,500 :pokedollar:"))
        // Confirming sends the staged 6500 for spot p at the table position.
        val sent = newActions { run("click 245 253") }
        data("bet_prompt", """{"x":0,"y":64,"z":0,"spot":"b","name":"Banker","min":500,"max":10000,"mine":2000,"balance":9000}""")
        // This prompt already has 2000 of the player's own stake on b, and the clicked button
        // sends clear_bet for that spot.
        val withdrawn = newActions { run("click 395 215") }
        assertEquals(listOf("bet" to """{"x":0,"y":64,"z":0,"spot":"p","amount":6500}"""), sent)
        assertEquals(listOf("clear_bet" to """{"x":0,"y":64,"z":0,"spot":"b"}"""), withdrawn)
    }

    @Test
    fun theModelPickerSetsScaleOutcomeAndModel() {
        val sent = newActions {
            data("pick_model", """{"x":5,"y":64,"z":5,"model":"bacarat.bbmodel","scale":1.0}""")
            val shown = run("screen")
            assertTrue(shown.contains("§fbacarat.bbmodel") && shown.contains("§a5 KB"))
            // The clicks raise the scale from 1.0 to 1.25, set the outcome to PLAYER and pick
            // chip_100.bbmodel. The assets request comes first.
            run("click 430 93", "click 305 113", "click 250 181")
        }
        assertEquals(listOf(
            "assets" to "{}",
            "set_scale" to """{"x":5,"y":64,"z":5,"scale":1.25}""",
            "set_outcome" to """{"x":5,"y":64,"z":5,"outcome":"PLAYER"}""",
            "set_model" to """{"x":5,"y":64,"z":5,"model":"chip_100.bbmodel"}"""), sent)
    }

    @Test
    fun tableAndStepDataMirrorTheLiveTable() {
        data("table", """{"x":60,"y":64,"z":0,"phase":"BETTING","endsAt":1015000,"now":1000000,"seat":2,"balance":7000,""" +
            """"bets":[{"seat":2,"spot":"p","amount":2350,"mine":true}],"cards":[{"slot":"PLAYER_1","card":0}],""" +
            """"totals":{"player":1},"history":["P","B","T"],"maxChips":10}""")
        // endsAt − now = 15000 ms, so secondsLeft reads 15, or 14 if a second has passed.
        data("step", """{"x":60,"y":64,"z":0,"kind":"deal","slots":[{"slot":"BANKER_1"}]}""")
        val t = TableClientState.get(class_2338(60, 64, 0))!!
        assertEquals("BETTING" to 2, t.phase to t.seat)
        assertTrue(t.secondsLeft() in 14..15)
        // Spot id p maps to BetSpot.PLAYER, and the bet marked mine gives 2350.
        assertEquals(2350L, t.mineOn(BetSpot.PLAYER))
        assertEquals(listOf(Slot.PLAYER_1, Slot.BANKER_1), t.cards.keys.toList())
        // PLAYER_1 has a card and is revealed. BANKER_1, added by the deal step, has none and is
        // not.
        assertTrue(t.cards.getValue(Slot.PLAYER_1).revealed && !t.cards.getValue(Slot.BANKER_1).revealed)
        // History strings arrive as single characters.
        assertEquals(listOf('P', 'B', 'T'), t.history)
        assertEquals("deal_bank" to 1, t.animName to t.playerTotal)
    }

    @Test
    fun theRendererDrawsModelDealerChipsCardsAndBoard() {
        run("place 80 64 0 galnonia:baccarat_table")
        data("table", """{"x":80,"y":64,"z":0,"phase":"BETTING","seat":1,"bets":[{"seat":1,"spot":"p","amount":2350}],""" +
            """"cards":[{"slot":"BANKER_1"}],"history":["B"]}""")
        // Cuts the world dump to the section for the table at 80,64,0, ending at the next block
        // entity.
        val world = run("world").substringAfter("block entity galnonia:baccarat_table at 80,64,0:").substringBefore("block entity")
        assertTrue(world.contains("layer entity_cutout_no_cull(galnonia:bbmodel/bacarat.bbmodel/0): 72 vertices"), world)
        assertTrue(world.contains("layer entity_cutout_no_cull(galnonia:dealer/dealer.png): 24 vertices"), world)   // the npc slot
        assertTrue(world.contains("layer entity_cutout(galnonia:bbmodel/bacarat.bbmodel/1): 4 vertices"), world)   // one card back in flight
        // The 2350 bet draws chips of two models, chip_1000 and chip_100.
        assertTrue(world.contains("chip_1000.bbmodel/0): 48 vertices") && world.contains("chip_100.bbmodel/0): 72 vertices"), world)
        assertTrue(world.contains("layer entity_translucent_cull(galnonia:board/80_64_0): 4 vertices"), world)
        assertTrue(world.contains("text normal \"§eรอเดิมพันแรก\""), world)
    }

    @Test
    fun aimingAtABetSpotWhileSeatedShowsItsLimitsAndStake() {
        run("place 100 64 0 galnonia:baccarat_table")
        data("table", """{"x":100,"y":64,"z":0,"phase":"BETTING","endsAt":0,"seat":1,"bets":[{"seat":1,"spot":"p","amount":2350,"mine":true}]}""")
        run("aim 101 64 0 101.25 65.0 0.875")   // the p1_p bone of the table, which faces south
        val hud = run("hud")
        // The HUD shows the spot's name and payout, a money amount and the 2350 staked. The
        // outline of the aimed block is hidden.
        assertTrue(hud.contains("§fPlayer  §61:1") && hud.contains("§f50,000 :pokedollar:") && hud.contains("วางไว้ 2,350 :pokedollar:"), hud)
        assertTrue(run("world").contains("block outline at 101,64,0: hidden"))
        // Aiming at another point on the same block shows no spot.
        run("aim 101 64 0 101.95 65.0 0.2")
        assertTrue(!run("hud").contains("Player"))
    }

    @Test
    fun assetsArriveInChunksAndAreCachedByTheirHash() {
        for (b in listOf(CasinoSession.model, CasinoSession.chip, CasinoSession.skin)) {
            // Each asset's bytes are cached under a name formed from sha1 of those bytes plus
            // .asset.
            assertTrue(File("config/galnonia-cache/${sha1(b)}.asset").readBytes().contentEquals(b))
        }
        // No .part file may remain once the chunks are assembled.
        assertEquals(emptyList<File>(), File("config/galnonia-cache").listFiles()!!.filter { it.name.endsWith(".part") })
    }
}
