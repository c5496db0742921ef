/*
 * Drives each loot crate job end to end through a HostSession: server messages go in as recv
 * commands, clicks and keys act on what is drawn, and the test checks the PlActionPayload and
 * PlModelReqPayload sent back or the drawn output. Each test gets a fresh session in its own
 * temporary game directory and quits it afterwards. The admin tests start from openHub, so their
 * click coordinates assume the hub as filled from MENU.
 */
package dev.quatero

import dev.quatero.PlTestData.CRATES
import dev.quatero.PlTestData.HEX
import dev.quatero.PlTestData.SHA
import dev.quatero.PlTestData.STATE
import dev.quatero.PlTestData.openHub
import dev.quatero.network.PlActionPayload
import dev.quatero.network.PlModelReqPayload
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** One test a job of the loot crates, each from the start through the host. */
class PokelootJobsTest {
    @TempDir
    lateinit var gameDir: Path
    private lateinit var s: HostSession

    @BeforeEach
    fun start() {
        s = HostSession(gameDir)
    }

    @AfterEach
    fun stop() = s.quit()

    /**
     * Sent actions with this name, in send order, so a test can require exactly one with single().
     */
    private fun actions(name: String) = s.sent<PlActionPayload>().filter { it.action == name }

    /**
     * Loads tiers and crates, places the player, draws the world once so the model is requested,
     * then delivers the whole model as chunk 0 of 1.
     */
    private fun withModel() = s.run("recv PlDataPayload state $STATE", "recv PlDataPayload crates $CRATES",
        "pos 0.5 64 0 0 20", "world", "recv PlModelChunkPayload $SHA 0 1 $HEX")

    @Test
    fun crateWorldStateIsDrawnAndClickedOpen() {
        withModel()
        val world = s.run("world")
        assertTrue(world.contains("quatero:bbmodel/$SHA/0): 16 vertices"), world)
        assertTrue(world.contains("beacon_beam.png): 16 vertices"), world)
        s.run("use 0 63 4")
        // The use from the player's spot reaches c1, and the open action carries only its id.
        assertEquals("""{"id":"c1"}""", actions("open").single().json)
        val anim = s.run("recv PlDataPayload anim {\"id\":\"c1\"}", "recv PlDataPayload anim {\"id\":\"c1\"}")
        // Two anim messages for c1 give a single sound, the common tier's openSound, at the
        // crate's coordinates.
        assertEquals(1, Regex("sound cobblemon:pc.on .* at 0.5,64.0,3.5").findAll(anim).count())
        s.run("recv PlDataPayload deny {\"id\":\"c1\"}")
        // the deny flicker runs (which frames hide the model depends on the clock)
        assertTrue(dev.quatero.client.PlClientState.denyPhase("c1") > 0f)
    }

    @Test
    fun modelIsRequestedOnceAndBuiltFromItsChunks() {
        // Drawing twice checks that the request is not repeated while the model is still missing.
        s.run("recv PlDataPayload state $STATE", "recv PlDataPayload crates $CRATES", "pos 0.5 64 0", "world", "world")
        assertEquals(listOf(PlModelReqPayload(SHA)), s.sent<PlModelReqPayload>())
        // HEX.length / 2 halves the text and / 2 * 2 rounds down to even, so the cut falls between
        // whole bytes; a 3002-character text is cut at 1500.
        val half = HEX.length / 2 / 2 * 2
        // The second chunk arrives first, and with one of two chunks missing no model is drawn.
        s.run("recv PlModelChunkPayload $SHA 1 2 ${HEX.substring(half)}")
        assertFalse(s.run("world").contains("bbmodel"))
        s.run("recv PlModelChunkPayload $SHA 0 2 ${HEX.substring(0, half)}")
        assertTrue(s.run("world").contains("bbmodel/$SHA/0): 16 vertices"))
    }

    @Test
    fun toastShowsOverTheHotbar() {
        // The toast with empty text draws no overlay, so exactly one overlay line appears,
        // carrying the Pokeloot tag.
        val out = s.run("recv PlDataPayload toast {\"text\":\"A crate spawned\"}", "recv PlDataPayload toast {\"text\":\"\"}")
        assertEquals(1, Regex("overlay: ").findAll(out).count())
        assertTrue(out.contains("overlay: §6[Pokeloot] §fA crate spawned"))
    }

    @Test
    fun adminHubAsksForTheMenuAndShowsIt() {
        openHub(s)
        assertEquals(1, actions("menu").size)
        assertTrue(s.run("screen").contains("กล่องที่มีอยู่ตอนนี้ §f2"))
        s.run("click 190 290")
        assertEquals(1, actions("rescan").size)
    }

    @Test
    fun tiersAreAddedAndRemoved() {
        openHub(s)
        // Adds a tier named Legend through the name box, then deletes the epic tier.
        s.run("click 200 90", "click 200 197", "type Legend", "click 475 197", "click 493 170")
        assertEquals("""{"name":"Legend"}""", actions("tier_add").single().json)
        assertEquals("""{"id":"epic"}""", actions("tier_del").single().json)
    }

    @Test
    fun lootIsAddedFromTheBag() {
        s.run("give minecraft:ender_pearl 2")
        openHub(s)
        s.run("click 200 90", "click 200 140", "click 170 319")
        val loot = s.run("screen")
        assertTrue(loot.contains("item 3 minecraft:gold_ingot"), loot)
        // The bag holds two pearls, but the loot entry is sent with count 1.
        s.run("click 160 206", "click 240 153", "click 360 264")
        assertTrue(actions("loot_add").single().json.contains(""""snbt":"{id:\"minecraft:ender_pearl\",count:1}""""))
    }

    @Test
    fun spawnRulesSliderSendsTheSetting() {
        openHub(s)
        // The second click carries two extra arguments and moves the minDistance slider, which
        // sends one cfg_set with 52.
        s.run("click 200 124", "click 300 54 0 100")
        assertEquals("""{"field":"minDistance","v":52}""", actions("cfg_set").single().json)
    }

    @Test
    fun dimensionIsResumedAndAdded() {
        openHub(s)
        // The nether, off in MENU, is switched back on, and the_end, listed in worlds without an
        // entry, is added.
        s.run("click 200 158", "click 421 169", "click 466 195")
        assertEquals("""{"dim":"minecraft:the_nether","field":"off","v":false}""", actions("dim_set").single().json)
        assertEquals("""{"dim":"minecraft:the_end"}""", actions("dim_add").single().json)
    }

    @Test
    fun noSpawnZoneIsAddedWhereThePlayerStands() {
        openHub(s)
        s.run("pos 120 70 -40", "click 200 192", "click 200 161", "type hub", "click 468 162")
        // The sent zone has only the typed name and radius 64, neither the player's position nor
        // the 100 of the existing zone.
        assertEquals("""{"name":"hub","radius":64}""", actions("zone_add").single().json)
    }

    @Test
    fun historyPageIsShownAndPaged() {
        openHub(s)
        s.run("click 200 226")
        // A total of 250 at pageSize 200 makes two pages, so page index 1 is the second page.
        s.run("recv PlDataPayload history {\"rows\":[{\"k\":\"OPEN\",\"tier\":\"common\",\"p\":\"Steve\",\"i\":\"3x Gold Ingot\"}],\"total\":250,\"pageSize\":200}")
        assertTrue(s.run("screen").contains("§fSteve §7· §fCommon"))
        s.run("click 141 165", "click 180 213")
        assertEquals("""{"q":"","tier":"common","page":1}""", actions("history").last().json)
    }

    @Test
    fun toolsSimulateAndShowTheResult() {
        openHub(s)
        s.run("click 200 260", "click 174 55", "click 141 97")
        assertEquals("""{"tier":"epic","runs":10000}""", actions("simulate").single().json)
        s.run("recv PlDataPayload simulate {\"runs\":10000,\"items\":19000,\"rows\":[{\"name\":\"Gold Ingot\",\"count\":19000,\"perCrate\":1.9}]}")
        // perCrate 1.9 is shown with three decimals, followed by the raw count in brackets.
        assertTrue(s.run("screen").contains("§f1.900 §7/กล่อง §8(19000)"))
    }
}
