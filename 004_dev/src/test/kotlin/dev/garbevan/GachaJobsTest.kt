/*
 * Drives the gacha client through each job by delivering server payloads, running host commands
 * (click, type, key, use, attack, scroll) and asserting on the drawn screen text, the world render
 * output and the payloads the client sent. Before each test, fresh() clears designate mode and
 * delivers POSITIONS, so block clicks at 10,64,-5 in the overworld hit g1. CONFIG, POSITIONS, ODDS
 * and history() sit in the companion and GachaRulesTest reuses them. Most checks compare the whole
 * list of sent payloads of one type, so an extra, missing or reordered payload fails them.
 */
package dev.garbevan

import dev.garbevan.client.ClientGacha
import dev.garbevan.network.GachaActionPayload
import dev.garbevan.network.GachaBoostSelectPayload
import dev.garbevan.network.GachaConfigSavePayload
import dev.garbevan.network.GachaConfigSyncPayload
import dev.garbevan.network.GachaDesignatePayload
import dev.garbevan.network.GachaHistoryPayload
import dev.garbevan.network.GachaHistoryRequestPayload
import dev.garbevan.network.GachaOddsPayload
import dev.garbevan.network.GachaPositionsPayload
import dev.garbevan.network.GachaRollPayload
import dev.garbevan.network.GachaSpeciesPayload
import dev.garbevan.network.GachaViewRequestPayload
import dev.melrito.HostTest
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.deliver
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** One test per gacha job: the server's payloads in, the screens used, what shows and what is sent. */
class GachaJobsTest : HostTest() {
    /**
     * Runs before every test: no test starts with a designation already armed, and every test
     * starts with g1 and g2 placed.
     */
    @BeforeEach
    fun fresh() {
        ClientGacha.designateMode = false
        deliver(GachaPositionsPayload(POSITIONS))
    }

    /**
     * The JSON of the newest config save; last() throws if no save was sent yet.
     */
    private fun lastSave() = sent<GachaConfigSavePayload>().last().json

    /** Holds a click on an empty spot so that frames are drawn for [ms] (eased scrolling, debounce). */
    private fun wait(ms: Int) = run("click 630 355 0 $ms")

    @Test
    fun adminListRenamesDeletesAndSaves() {
        deliver(GachaConfigSyncPayload(CONFIG))
        // The row reads g1's name, its coordinates from CONFIG and "พูล:3" for its three pool
        // entries e1, e2 and e3.
        assertTrue(run("screen").contains("text \"Starter Gacha (10,64,-5) พูล:3\""))
        clickText("X")
        clickText("Rename")
        // The assertion below requires the typed name to replace the old one: a save that still
        // holds "Starter" fails.
        run("key 65 ctrl", "type Lucky", "key 257")
        clickText("Save & Close")
        assertTrue(lastSave().contains("\"name\":\"Lucky\"") && !lastSave().contains("Starter"), lastSave())
        assertEquals("screen: none", run("screen").trim())
    }

    @Test
    fun createDesignatesTheNextRightClickedBlock() {
        // Before Create is clicked, using block 3,65,7 falls through to the held item (PASS).
        assertTrue(run("use 3 65 7").contains("item PASS"))
        deliver(GachaConfigSyncPayload(CONFIG))
        assertTrue(clickText("+ Create Gacha (คลิกบล็อค)").contains("action bar: §6[Gacha] §eคลิกขวาที่บล็อคเพื่อกำหนดเป็นกาชา"))
        assertEquals(1, sent<GachaConfigSavePayload>().size)
        // Once armed, the same block is claimed (SUCCESS) and one designate payload is sent; the
        // next use at 3,65,8 passes again, so designation catches only one block.
        assertTrue(run("use 3 65 7").contains("block SUCCESS"))
        assertTrue(run("use 3 65 8").contains("item PASS"))
        assertEquals(listOf(GachaDesignatePayload("minecraft:overworld", 3, 65, 7)), sent<GachaDesignatePayload>())
    }

    @Test
    fun poolEditorAddsAnItemAndAPokemonEditsAChanceAndTogglesBoost() {
        // Puts 16 ender pearls in the inventory so the item picker draws "item 16
        // minecraft:ender_pearl".
        run("give 0 minecraft:ender_pearl 16")
        deliver(GachaSpeciesPayload("""["bulbasaur","pikachu","pidgey","eevee"]"""))
        deliver(GachaConfigSyncPayload(CONFIG))
        clickText("Edit")
        clickText("+ Item"); click("item 16 minecraft:ender_pearl")
        clickText("+ Pokemon"); run("type pi")
        val found = run("screen")
        // Typing "pi" filters the species list: pidgey matches and eevee does not.
        assertTrue(found.contains("\"pidgey\"") && !found.contains("\"eevee\""), found)
        clickText("pidgey"); clickText("+"); clickText("Add")
        // The auto share is what is left of 100 split over the entries without a chance: 70 from
        // e1 leaves 30, and e2, e3, the new item and pidgey give 30 / 4 = 7.50%.
        clickText("● eevee  auto 7.50%")
        click("text \"§8auto\""); run("type 45"); clickText("‹ Back")
        // Setting eevee to 45 makes 70 + 45 = 115, which the pool screen flags.
        assertTrue(run("screen").contains("⚠ รวม 115%"))
        clickText("Boost ผู้เล่นเลือกเพิ่มเรท: ON · ×1.5")
        val pool = ClientGacha.config.gachas[0].pool
        // New entries are appended after e1, e2 and e3 in the order they were added.
        assertEquals(listOf("item", "pokemon", "pokemon", "item", "pokemon"), pool.map { it.type })
        // One click on "+" before Add gives pidgey a minPerfectIv of 1.
        assertEquals(listOf("pidgey", 1), pool.last().let { listOf(it.species, it.minPerfectIv) })
        // The boost button read ON before the click, so the toggle saves boostEnabled false;
        // eevee's typed 45 is saved as 45.0.
        assertTrue(lastSave().contains("\"boostEnabled\":false") && lastSave().contains("\"chance\":45.0"), lastSave())
    }

    @Test
    fun settingsSendKeyActionsAndSaveTheHeights() {
        deliver(GachaConfigSyncPayload(CONFIG))
        clickText("Edit"); clickText("Settings")
        clickText("Set Key (Hand)"); clickText("Get Key")
        // Both key actions carry the gacha id g1 and an empty third field.
        assertEquals(listOf(GachaActionPayload("setkey", "g1", ""), GachaActionPayload("getkey", "g1", "")), sent<GachaActionPayload>())
        clickText("(ไม่มี)"); run("type say {player}", "key 257")
        clickText("Auto Animation: ON")
        run("click 379 162", "click 379 184")   // cooldown +0.5 (kept local), reward height +0.1 (saved)
        val save = lastSave()
        assertTrue(save.contains("\"rewardYOffset\":0.1") && save.contains("\"cooldownSeconds\":0.5") && save.contains("\"animationCommand\":\"say {player}\""), save)
    }

    @Test
    fun leftClickOnAPlacedGachaOpensItsOdds() {
        // Attacking a block with no gacha passes; attacking g1's position from POSITIONS succeeds
        // and asks the server for g1's odds.
        assertTrue(run("attack 0 64 0").contains("PASS"))
        assertTrue(run("attack 10 64 -5").contains("SUCCESS"))
        assertEquals(listOf(GachaViewRequestPayload("g1")), sent<GachaViewRequestPayload>())
        deliver(GachaOddsPayload("g1", "Starter", ODDS))
        val s = run("screen")
        // From ODDS: three entries give "3 rewards", pikachu's minPerfectIv 2 gives "IV 31 × 2",
        // shinyChance 5.0 gives "Shiny 5%", boostMult gives "BOOST ×1.5", and "cobblemon:pikachu"
        // is drawn as "Pikachu".
        listOf("3 rewards", "EPIC", "RARE", "COMMON", "Pikachu", "IV 31 × 2", "Shiny 5%", "BOOST ×1.5").forEach { assertTrue(s.contains("\"$it\""), it) }
        click("item 1 minecraft:gold_ingot")
        // Clicking the gold ingot shows its count of 4 from e1.
        assertTrue(run("screen").contains("text \"จำนวน ×4\""))
    }

    @Test
    fun boostPickSendsTheRewardAndTheReplyFlashes() {
        deliver(GachaOddsPayload("g1", "Starter", ODDS))
        clickText("BOOST ×1.5")
        // The reply marks e2 as boosted with 15.0 × 1.5 = 22.5, and the screen flashes the boosted
        // reward.
        deliver(GachaOddsPayload("g1", "Starter", ODDS.replace("\"chance\":15.0,\"tier\":2", "\"chance\":22.5,\"tier\":2,\"boosted\":true")))
        assertTrue(run("screen").contains("text \"Boost แล้ว: Pikachu ×1.5\""))
        clickText("REMOVE BOOST")
        // The pick sends e2 (pikachu); REMOVE BOOST sends an empty entry id.
        assertEquals(listOf(GachaBoostSelectPayload("g1", "e2"), GachaBoostSelectPayload("g1", "")), sent<GachaBoostSelectPayload>())
    }

    @Test
    fun rollShowsTheRewardOnItsGachaUntilItEnds() {
        run("species pikachu")
        // An item roll on g1 lasting 60,000 ms draws the gold ingot as one 4-vertex quad.
        deliver(GachaRollPayload("g1", "item", "{id:\"minecraft:gold_ingot\",count:1}", "", false, 60_000))
        assertTrue(run("world").contains("layer entity_cutout(minecraft:textures/item/gold_ingot.png): 4 vertices"))
        deliver(GachaRollPayload("g1", "pokemon", "", "pikachu", true, 60_000))
        deliver(GachaRollPayload("g2", "item", "{id:\"minecraft:egg\",count:1}", "", false, 60_000))
        val world = run("world")
        // The pokemon roll on g1 replaces its gold ingot; g2's position is in the_nether per
        // POSITIONS, and its egg is not drawn.
        assertTrue(world.contains("layer entity_cutout(cobblemon:textures/item/pokemon_item.png): 4 vertices") && !world.contains("egg"), world)
        deliver(GachaRollPayload("g1", "item", "{id:\"minecraft:gold_ingot\",count:1}", "", false, 0))
        // A roll with a duration of 0 ends g1's display, leaving no render callbacks.
        assertTrue(run("world").contains("world render callbacks: nothing"))
    }

    @Test
    fun historyPagesOnScrollAndSearchesByPlayer() {
        deliver(GachaConfigSyncPayload(CONFIG))
        clickText("Edit"); clickText("History")
        deliver(GachaHistoryPayload("g1", "Starter", history(0), 0, 45))
        // Page 0 holds 20 of 45 rows.
        assertTrue(run("screen").contains("text \"20/45\""))
        repeat(7) { run("scroll 300 150 -1") }
        // Scrolling down and letting frames run for 600 ms produces the page-1 request, whose 20
        // rows bring the count to 40/45.
        wait(600)
        deliver(GachaHistoryPayload("g1", "Starter", history(20), 1, 45))
        assertTrue(run("screen").contains("text \"40/45\""))
        clickText("ค้นหาชื่อผู้เล่น…"); run("type bo")
        // After 400 ms only one search request goes out: the list below has a "bo" request and
        // none for "b".
        wait(400)
        deliver(GachaHistoryPayload("g1", "Starter", """[{"time":0,"player":"Bob","reward":"Pikachu"}]""", 0, 1))
        assertTrue(run("screen").contains("text \"1/1\""))
        assertEquals(listOf(GachaHistoryRequestPayload("g1", "", 0), GachaHistoryRequestPayload("g1", "", 1), GachaHistoryRequestPayload("g1", "bo", 0)),
            sent<GachaHistoryRequestPayload>())
    }

    companion object {
        /**
         * g1 has e1 (item, chance 70, count 4) and two pokemon with no chance, which share the
         * remaining 30 as 15 each, as in ODDS; g2 is in the nether and has no pool.
         */
        const val CONFIG = """{"gachas":[{"id":"g1","name":"Starter Gacha","x":10,"y":64,"z":-5,"boostEnabled":true,"boostMultiplier":1.5,"pool":[""" +
            """{"id":"e1","type":"item","chance":70.0,"itemNbt":"{id:\"minecraft:gold_ingot\",count:1}","count":4},""" +
            """{"id":"e2","type":"pokemon","species":"pikachu","minPerfectIv":2,"shinyChance":5.0},{"id":"e3","type":"pokemon","species":"eevee"}]},""" +
            """{"id":"g2","name":"Nether Gacha","dimension":"minecraft:the_nether","x":1,"y":70,"z":2}]}"""
        /**
         * Matches the dimensions and coordinates in CONFIG.
         */
        const val POSITIONS = """[{"id":"g1","dimension":"minecraft:overworld","x":10,"y":64,"z":-5},{"id":"g2","dimension":"minecraft:the_nether","x":1,"y":70,"z":2}]"""
        /**
         * Chances 70 + 15 + 15 = 100 with baseChance equal to chance, so no boost is active yet.
         */
        const val ODDS = """[{"type":"item","iconNbt":"{id:\"minecraft:gold_ingot\",count:1}","chance":70.0,"tier":0,"id":"e1","baseChance":70.0,"boostMult":1.5,"count":4},""" +
            """{"type":"pokemon","species":"cobblemon:pikachu","shinyChance":5.0,"chance":15.0,"tier":2,"id":"e2","baseChance":15.0,"boostMult":1.5,"minPerfectIv":2},""" +
            """{"type":"pokemon","species":"eevee","chance":15.0,"tier":1,"id":"e3","baseChance":15.0,"boostMult":1.5}]"""

        /**
         * Twenty rows starting at [from]: history(20) gives P20 to P39, with times from 1,200,000
         * ms to 2,340,000 ms.
         */
        fun history(from: Int) = (from until from + 20).joinToString(",", "[", "]") { """{"time":${it * 60_000L},"player":"P$it","reward":"Gold Ingot"}""" }
    }
}
