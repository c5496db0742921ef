/*
 * Drives the duel client screens through one shared Host. Each test feeds DuelStatePayload JSON
 * built from BASE, can open the hub with DuelOpenPayload, replays clicks and typing as host
 * commands, and then checks either the screen dump or the DuelActionPayloads the client sent.
 * state() and openHub() put data in, and sent() and screen() read results out. The host lives for
 * the whole class, so Wire.SENT_PAYLOADS and DuelState carry over between tests, and leave()
 * resets the screen and session and drains stale payloads before every test.
 */
package dev.alnetia

import dev.alnetia.client.DuelAdminScreen
import dev.alnetia.client.DuelCreateScreen
import dev.alnetia.client.DuelHubScreen
import dev.alnetia.client.DuelLeadSelectScreen
import dev.alnetia.client.DuelState
import dev.alnetia.client.DuelTeamSelectScreen
import dev.alnetia.network.DuelActionPayload
import dev.alnetia.network.DuelOpenPayload
import dev.alnetia.network.DuelStatePayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** One host for the class: the duel payloads are registered once a JVM, as in the game. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DuelTest {
    /**
     * Receives everything Host prints; screen() resets it before each dump, so only the latest
     * output is read.
     */
    private val out = ByteArrayOutputStream()
    private lateinit var host: Host
    /**
     * A getter, so each use calls class_310.method_1551() again instead of keeping one result.
     */
    private val mc get() = class_310.method_1551()

    @BeforeAll
    fun boot() {
        // Set before Host.start so that output printed while starting also lands in the buffer.
        Host.out = PrintStream(out, true, "UTF-8")
        host = Host.start(Files.createTempDirectory("duel"), false)
    }

    /** Each test starts off the server's screens with a fresh session. */
    @BeforeEach
    fun leave() {
        // Passing null to method_1507, quitting, and then calling sent() keeps one test's screen
        // and payloads from reaching the next.
        mc.method_1507(null)
        host.command("quit")
        sent()
    }

    /**
     * filterIsInstance copies the duel actions before the clear, and the clear drops every payload
     * type, not only duel ones. Each action becomes "action|arg" with trailing pipes trimmed, so
     * an empty arg gives plain "cancel" and an arg of "0|2" gives "sel_team|0|2".
     */
    private fun sent(): List<String> =
        Wire.SENT_PAYLOADS.filterIsInstance<DuelActionPayload>().also { Wire.SENT_PAYLOADS.clear() }.map { "${it.action}|${it.arg}".trimEnd('|') }

    private fun screen(): String {
        out.reset()
        host.command("screen")
        return out.toString(Charsets.UTF_8)
    }

    /**
     * BASE has no outer braces, and extra must start with a comma, as the myRoom and SELECT
     * snippets do, so the result is one JSON object.
     */
    private fun state(extra: String = "") = ClientPlayNetworking.deliver(DuelStatePayload("{$BASE$extra}"))

    /**
     * The state goes in before the open payload, so the hub already has fixture data when it
     * appears.
     */
    private fun openHub(extra: String = "") {
        state(extra)
        ClientPlayNetworking.deliver(DuelOpenPayload())
        assertTrue(mc.field_1755 is DuelHubScreen)
    }

    @Test
    fun hubShowsModesRoomsAndStats() {
        openHub()
        val s = screen()
        // 50,000¢ comes from balance 50000 with symbol ¢, §a3W comes from wins 3, and ADMIN comes
        // from op true.
        assertTrue("\"50,000¢\"" in s && "รอ 2 · สนาม 1/2" in s && "§fAlice" in s && "§a3W" in s && "\"ADMIN\"" in s, s)
    }

    @Test
    fun stateSyncFillsTheStateAndSkipsJsonThatIsNoObject() {
        state()
        val rev = DuelState.revision
        assertEquals(2, DuelState.rooms.size)
        // The shape is built from r1's battleType DOUBLE and teamSize 6.
        assertEquals("Double · 6v6", DuelState.rooms[0].shape)
        assertEquals(0, DuelState.formats[0].limits["legendary"])
        // A JSON array is not an object, so revision must stay where the valid sync left it.
        ClientPlayNetworking.deliver(DuelStatePayload("[1,2]"))
        assertEquals(rev, DuelState.revision)
    }

    @Test
    fun joinSendsTheRoomAndALockedRoomTakesNoClick() {
        openHub()
        // Two clicks are made, but only join|r1 is expected; the other click lands on the room the
        // test treats as locked.
        host.command("click 485 158")
        host.command("click 480 182")
        assertEquals(listOf("join|r1"), sent())
    }

    @Test
    fun createRoomSendsWagerFormatAndShape() {
        openHub()
        host.command("click 400 137")
        assertTrue(mc.field_1755 is DuelCreateScreen)
        // 500 is under minWager 1000, so this first confirm sends nothing and a message shows
        // instead; sent() later holds a single create.
        host.command("type 500")
        host.command("click 200 268")
        assertTrue("ต่ำกว่าขั้นต่ำ" in screen())
        host.command("click 300 132")
        host.command("click 200 180")
        host.command("click 400 180")
        host.command("click 200 268")
        // The create line joins mode id, wager, format id, battle type and team size with pipes.
        assertEquals(listOf("create|cobblemon|10000|ou|DOUBLE|6"), sent())
        assertTrue(mc.field_1755 is DuelHubScreen)
    }

    @Test
    fun myMatchCancelsWhileWaitingAndForfeitsWhenStarted() {
        // The fixture prizes are twice the wager less taxPercent 5: a wager of 1000 gives 2000 −
        // 100 = 1900, and r1's 5000 gives 9500.
        openHub(""","myRoom":{"id":"m","mode":"cobblemon","modeName":"Pokemon","state":"WAITING","wager":1000,"host":"Player","mine":true,"isHost":true,"prize":1900}""")
        // The same click sends cancel while the room is WAITING, and forfeit once a new state
        // marks it FIGHTING.
        host.command("click 470 268")
        state(""","myRoom":{"id":"m","mode":"cobblemon","modeName":"Pokemon","state":"FIGHTING","wager":1000,"host":"Player","mine":true,"isHost":true,"prize":1900}""")
        host.command("click 470 268")
        assertEquals(listOf("cancel", "forfeit"), sent())
    }

    @Test
    fun teamPreviewSendsThePickedTeam() {
        // Step 1 with an empty sel opens team selection straight from the state, without
        // DuelOpenPayload.
        state(SELECT.format(1, "[]"))
        assertTrue(mc.field_1755 is DuelTeamSelectScreen)
        // Three row clicks are made against need 2, and only indices 0 and 2 end up in the sent
        // team.
        host.command("click 150 115")
        host.command("click 150 165")
        host.command("click 150 140")
        host.command("click 320 268")
        assertEquals(listOf("sel_team|0|2"), sent())
    }

    @Test
    fun leadPickSendsTheLead() {
        // Step 2 with sel [0,2] and leads 1 opens lead selection.
        state(SELECT.format(2, "[0,2]"))
        assertTrue(mc.field_1755 is DuelLeadSelectScreen)
        // This first click at the confirm spot comes before any lead pick and sends nothing, so
        // only one sel_leads is expected.
        host.command("click 320 225")
        host.command("click 360 170")
        host.command("click 320 225")
        assertEquals(listOf("sel_leads|1"), sent())
    }

    @Test
    fun closingADuelScreenIsReported() {
        openHub()
        host.command("tick")
        host.command("close")
        host.command("tick")
        // The tick, close, tick sequence on the hub reports close twice.
        assertEquals(listOf("close", "close"), sent())
        state(SELECT.format(1, "[]"))
        // A state without the select block closes the team screen, leaves field_1755 null and
        // reports close once.
        state()
        assertNull(mc.field_1755)
        assertEquals(listOf("close"), sent())
    }

    @Test
    fun adminConsoleSendsRulesArenasAndSound() {
        openHub()
        host.command("click 490 137")
        assertTrue(mc.field_1755 is DuelAdminScreen)
        // The expected actions are admin_tax with 5, the removal of pit (the arena marked not
        // ready) and sound *default*; the two clicks at one spot yield a single removal.
        host.command("click 300 130")
        host.command("click 280 90")
        host.command("click 500 150")
        host.command("click 500 150")
        host.command("click 490 90")
        host.command("click 150 162")
        assertEquals(listOf("admin_tax|5", "admin_arena_remove|pit", "admin_sound|*default*"), sent())
    }

    private companion object {
        /**
         * BASE omits the outer braces so that state() can append fields. Both rooms are WAITING,
         * r2 and ubers carry block lists, and pit has bSet false.
         */
        const val BASE = """"op":true,"symbol":"¢","balance":50000,"taxPercent":5,"wins":3,"losses":1,"minWager":1000,"maxWager":100000,
            "partySize":6,"presets":[1000,5000,10000],
            "modes":[{"id":"cobblemon","name":"Pokemon","ready":true,"free":1,"arenas":2},{"id":"pvp_rental","name":"PvP Rental","ready":true}],
            "rooms":[{"id":"r1","mode":"cobblemon","modeName":"Pokemon","state":"WAITING","wager":5000,"host":"Alice","format":"ou","mine":false,"isHost":false,"prize":9500,"battleType":"DOUBLE","teamSize":6},
              {"id":"r2","mode":"cobblemon","modeName":"Pokemon","state":"WAITING","wager":20000,"host":"Bob","mine":false,"isHost":false,"prize":38000,"block":["no legendaries"]}],
            "formats":[{"id":"ou","name":"Standard OU","limits":{"legendary":0}},{"id":"ubers","name":"Ubers","block":["7 members"]}],
            "arenas":[{"name":"colosseum","type":"any","ready":true,"aSet":true,"bSet":true},{"name":"pit","type":"pvp","ready":false,"aSet":true,"bSet":false}]"""
        /**
         * A format string in which %d takes the step and %s the sel JSON array; the tests pick
         * against need 2 and leads 1.
         */
        const val SELECT = ""","select":{"step":%d,"need":2,"leads":1,"seconds":60,"oppName":"Alice","sel":%s,
            "my":[{"displayName":"Pikachu","level":50},{"displayName":"Eevee","level":50},{"displayName":"Onix","level":50}],
            "opp":[{"displayName":"Mew","level":50}]}"""
    }
}
