/*
 * Runs each legend trade job through a HostSession, started in a fresh temporary game directory
 * and quit after every test. The session is fed LtTestData snapshots with recv commands and
 * steered with pos, click, key and type commands. Assertions read the host's printed output, the
 * mirrored LtClientState, or the LtActionPayload and LtModelReqPayload messages the client sent.
 * The click coordinates aim at widgets of the screens drawn from these snapshots, so moving a
 * widget means changing the numbers here.
 */
package dev.torvavex

import dev.quatero.HostSession
import dev.torvavex.LtTestData.HEX
import dev.torvavex.LtTestData.LIVE
import dev.torvavex.LtTestData.PARTY
import dev.torvavex.LtTestData.SHA
import dev.torvavex.LtTestData.STATE
import dev.torvavex.LtTestData.UI_EMPTY
import dev.torvavex.LtTestData.UI_FULL
import dev.torvavex.LtTestData.UI_LEFT
import dev.torvavex.client.LtClientState
import dev.torvavex.network.LtActionPayload
import dev.torvavex.network.LtModelReqPayload
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** One test a job of the legend trade, each from the start through the host. */
class LegendTradeJobsTest {
    /**
     * JUnit supplies a new directory for each test, so no game files carry over between tests.
     */
    @TempDir
    lateinit var gameDir: Path
    /**
     * A new session for each test; stop quits it after every test.
     */
    private lateinit var s: HostSession

    @BeforeEach
    fun start() {
        s = HostSession(gameDir)
    }

    @AfterEach
    fun stop() = s.quit()

    /**
     * Keeps only the actions with the given name, so single() below also proves that the action
     * went out exactly once.
     */
    private fun actions(name: String) = s.sent<LtActionPayload>().filter { it.action == name }

    @Test
    fun joinAsksForSyncAndStateIsMirrored() {
        // A sync with an empty body is expected on joining, before any state has been received.
        assertEquals("{}", actions("sync").single().json)
        s.run("recv LtDataPayload state $STATE")
        assertEquals(listOf("m1", "m2"), LtClientState.machines.map { it.key })
        // money formats STATE's price 1500 with a thousands separator and STATE's symbol "coins".
        assertEquals("1,500 coins", LtClientState.money(LtClientState.price))
    }

    @Test
    fun modelIsRequestedOnceAndStreamedIn() {
        // Standing at 0.5 64 0 puts the player near m1 at 0,64,5. Drawing the world twice checks
        // that the model is requested only once.
        s.run("recv LtDataPayload state $STATE", "pos 0.5 64 0", "world", "world")
        assertEquals(listOf(LtModelReqPayload(SHA)), s.sent<LtModelReqPayload>())
        // The whole MODEL arrives as chunk 0 of 1. Its one element has two faces, so two quads
        // give the 8 vertices.
        s.run("recv LtModelChunkPayload $SHA 0 1 $HEX")
        assertTrue(s.run("world").contains("torvavex:bbmodel/$SHA/0): 8 vertices"))
    }

    @Test
    fun machineRendererDrawsBallsAndPokemonOnTheirBones() {
        s.run("recv LtDataPayload state $STATE", "pos 0.5 64 0", "world", "recv LtModelChunkPayload $SHA 0 1 $HEX",
            "species mewtwo 1.5 2", "species lugia 2 5", "recv LtDataPayload live $LIVE")
        val world = s.run("world")
        // LIVE gives the left slot a Cobblemon ball and the right slot an ender pearl item. The
        // pearl is drawn as a single 4-vertex quad; the ball and both Pokémon are 24 vertices
        // each.
        assertTrue(world.contains("entity_cutout(cobblemon:textures/poke_balls/poke_ball.png): 24 vertices"), world)
        assertTrue(world.contains("entity_cutout(minecraft:textures/item/ender_pearl.png): 4 vertices"), world)
        assertTrue(world.contains("entity_cutout(cobblemon:textures/pokemon/mewtwo.png): 24 vertices"), world)
        // The right side's "shiny=true" prop selects the lugia_shiny texture instead of lugia.
        assertTrue(world.contains("entity_cutout(cobblemon:textures/pokemon/lugia_shiny.png): 24 vertices"), world)
    }

    @Test
    fun useKeyOnAMachineOpensItsTradeScreen() {
        // The click plus one tick must send exactly one open, naming m1.
        s.run("recv LtDataPayload state $STATE", "pos 0.5 64 0 0 0", "click 320 180 1", "tick")
        assertEquals("""{"key":"m1"}""", actions("open").single().json)
        // The server's open_ui reply opens LtScreen, after which exactly one party request is
        // expected.
        assertTrue(s.run("recv LtDataPayload open_ui {}").contains("screen opened: LtScreen"))
        assertEquals(1, actions("party").size)
    }

    @Test
    fun tradeScreenPicksBothSlotsAndConfirmsTheRiskyRoll() {
        s.run("recv LtDataPayload state $STATE", "recv LtDataPayload open_ui {}", "recv LtDataPayload ui $UI_EMPTY",
            "recv LtDataPayload party $PARTY", "click 230 158", "click 230 134")
        // The two clicks pick the left slot and then Mewtwo, so put carries the side and Mewtwo's
        // uuid from PARTY.
        assertEquals("""{"side":"left","uuid":"00000000-0000-0000-0000-000000000001"}""", actions("put").single().json)
        s.run("recv LtDataPayload ui $UI_LEFT", "click 390 158", "click 230 162", "recv LtDataPayload ui $UI_FULL")
        // UI_FULL holds Lugia marked risky, so the roll button opens LtConfirmScreen; the roll is
        // counted only after the confirm click.
        assertTrue(s.run("click 300 265").contains("screen opened: LtConfirmScreen"))
        s.run("click 250 220")
        assertEquals(1, actions("roll").size)
    }

    @Test
    fun adminSavesTheConfig() {
        s.run("recv LtDataPayload state $STATE", "recv LtDataPayload open_admin {}", "click 260 89",
            "key 259", "key 259", "key 259", "key 259", "type 2500", "click 147 171", "click 443 282")
        val config = actions("admin_config").single().json
        // The price comes back as a double, 2500.0, and the clicked toggle shows as announceOff
        // true.
        assertTrue(config.contains("\"price\":2500.0") && config.contains("\"announceOff\":true"), config)
    }

    @Test
    fun historyIsSearchedAndShown() {
        s.run("recv LtDataPayload open_history {}")
        s.run("recv LtDataPayload history {\"matched\":1,\"total\":1,\"rows\":[{\"date\":\"13/08/2026\",\"time\":\"12:00\",\"player\":\"Steve\",\"left\":\"Mewtwo\",\"right\":\"Lugia\",\"result\":\"Rayquaza\",\"tier\":\"legendary\"}]}")
        assertTrue(s.run("screen").contains("Rayquaza"))
        s.run("click 200 150", "type Steve", "key 257")
        // Typing into the search field and pressing Enter (key 257) sends the query with the page
        // set back to 0.
        assertEquals("""{"q":"Steve","page":0}""", actions("history").last().json)
    }
}
