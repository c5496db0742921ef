/*
 * Drives the event client through a test session. Each test feeds server frames with data, clicks
 * drawn labels or runs host commands, then checks the screen, HUD or world output and the actions
 * the client sent. Session.reset before each test starts it from an empty session. The companion
 * holds the JSON frames that the admin and vote tests load. games() comes first in the admin tests
 * because their clicks go through the hub it opens. The wand and ring tests call the controllers
 * directly after a world render, then read what was sent.
 */
package dev.jalnolia

import dev.jalnolia.Ev.actions
import dev.jalnolia.Ev.click
import dev.jalnolia.Ev.data
import dev.jalnolia.Ev.run
import dev.jalnolia.client.EvClientState
import dev.jalnolia.client.EvEditController
import dev.jalnolia.client.EvHuntNames
import dev.jalnolia.client.EvWandController
import dev.jalnolia.network.EvModelReqPayload
import dev.melrito.Session
import host.Wire
import java.util.UUID
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The game admin screens, the player's screens, HUD, world render, model download, op tools, events. */
class EvGameTest {
    /**
     * Runs before every test, so each one starts from a reset session rather than the screens and
     * frames of the last.
     */
    @BeforeEach
    fun reset() = Session.reset()

    /**
     * Alice's UUID as text. It matches Alice's entry in TB, and the round, tag and hunt-name
     * frames reuse it so the client can tie them to her.
     */
    private val alice = "10920508-d5d8-3eed-93d2-92f193afe7d7"

    /** The hub with the game types (and a type this client has no screen for). */
    private fun games() {
        // Sends the three frames the hub needs, in this order: state, an open request, then MENU2,
        // whose Quiz type has no screen on this client.
        data("state", Ev.STATE); data("open_menu", "{}"); data("menu", MENU2)
    }

    @Test
    fun huntAdminSetsModeAndAdminTeam() {
        games()
        // Quiz has count 0 and no client screen, so the click only shows a notice; the expected
        // list below holds no action for it.
        click("§fQuiz")
        assertTrue(Session.screen().contains("§eมอดฝั่งเครื่องนี้ยังไม่มีหน้าจอของ"))
        click("§fHide & Seek"); click("§fForest Hunt"); data("event", HUNT)
        // HUNT starts with mode CLASSIC and admin team NONE, so these two clicks send the new
        // values INFECTION and SEEK.
        click("Infection"); click("ลงทีมหา")
        // Adding a point from the spawn section sends grid_add with only the event id.
        click("จุดเกิด"); click("+ Point Here")
        assertEquals(listOf("""hunt_set {"id":"h1","field":"mode","value":"INFECTION"}""",
            """hunt_set {"id":"h1","field":"adminTeam","value":"SEEK"}""", """grid_add {"id":"h1"}"""), actions())
    }

    @Test
    fun teamAdminSetsModesAndBasePositions() {
        games(); click("§fRandom Team Battle"); click("§fTeam Clash"); data("event", TEAM)
        click("แอดมินเข้าร่วม (ดราฟต์)"); click("พกโปเกม่อนมาเอง")
        // The extra argument picks among several drawn Set Here labels; the expected base0 shows
        // which one the test means.
        click("สถานที่"); click("Set Here", 2)
        assertEquals(listOf("""tb_set {"id":"t1","field":"teamMode","value":"ADMIN"}""",
            """tb_set {"id":"t1","field":"monMode","value":"BYO"}""", """tb_pos {"id":"t1","which":"base0"}"""), actions())
    }

    @Test
    fun playerRoundsSignUpCheckInReadyWatchAndBetWithinLimits() {
        // Every time in the frame is now plus an offset: check-in at 600000 ms (10 minutes), start
        // at 300000 ms (5 minutes) and ready deadline at 60000 ms (1 minute), so all three stay in
        // the future while the test runs.
        val now = System.currentTimeMillis()
        val rounds = """{"rounds":[{"id":"a","name":"Sky Cup","phase":"SIGNUP","checkinAt":${now + 600000},"now":$now,"slots":8},""" +
            """{"id":"c","name":"Road Rush","style":"LAND","phase":"CHECKIN","startAt":${now + 300000},"now":$now,"mine":true,""" +
            """"bet":{"enabled":true,"min":10,"max":500,"pool":120},"people":[{"uuid":"$alice","name":"Alice","in":true,"backed":100}]},""" +
            """{"id":"d","name":"Deep Dive","style":"LIQUID","phase":"READY","readyDeadline":${now + 60000},"now":$now,"hasStand":true,"mine":true,"myStarter":true}]}"""
        // Opening the player screen sends rounds {} before any click, which is why it heads the
        // expected list.
        assertTrue(data("open_player", "{}").contains("screen opened: EvRoundScreen"))
        data("rounds", rounds)
        // Each round sits in a different phase, so each label is drawn once: Join signs up to a,
        // Check-in checks in to c, and Ready and Watch both go to d, the round with a stand.
        click("Join"); click("Check-in"); click("Ready"); click("Watch")
        // Only round c has betting on, with min 10 and max 500; Alice is listed with 100 backed,
        // so her label reads Alice (100).
        click("แทงพนัน"); click("Alice §8(100)"); click("จำนวนเงิน"); run("type 5")
        // An amount of 5 is below the minimum of 10, so Confirm answers not taken and no bet is
        // sent.
        assertTrue(click("Confirm").contains("(not taken)"))
        // Typing 0 after the 5 makes 50, which is inside 10..500, so this Confirm sends bet value
        // 50 on Alice.
        click("5"); run("key 269", "type 0"); click("Confirm")
        assertEquals(listOf("rounds {}", """signup {"id":"a"}""", """checkin {"id":"c"}""", """ready {"id":"d"}""", """spectate {"id":"d"}""",
            """bet {"id":"c","on":"$alice","value":50}"""), actions())
    }

    @Test
    fun teamBattleVoteOpensByItselfAndTagsAndWheelShow() {
        data("tb", TB)
        // TB arrives in phase VOTE with myTeam 0, and the vote screen opens on the next tick
        // without a click.
        assertTrue(run("tick").contains("screen opened: EvTbScreen"))
        // Carol has 0 votes, so her label shows (0). Voting sends her UUID, and My Pokémon sends
        // tb_mine with an empty body.
        click("Carol §e(0)"); click("My Pokémon")
        assertEquals(listOf("""tb_vote {"target":"0b0c3d7e-1111-4a5b-9c9d-000000000003"}""", "tb_mine {}"), actions())
        // The camera stands at 0 60 0 and Alice at 2 60 3, so her tag is drawn in the world render
        // below.
        run("close", "pos 0 60 0", "player Alice 2 60 3")
        // The second tag's UUID does not parse, yet Alice's team 1 tag must still show, as
        // [Mystic].
        data("tbtags", """{"tags":[{"uuid":"$alice","team":1},{"uuid":"bad","team":0}]}""")
        assertTrue(run("world").contains("text normal \"[Mystic]\" at 2.60,1.03,3.00"))
        data("tbwheel", """{"stayPct":20,"spins":[{"name":"Alice","stay":true}]}""")
        // stayPct 20 is shown alongside its remainder, 100 − 20 = 80%.
        assertTrue(run("hud").contains("§6วงล้อ §7— อยู่ต่อ §a20% §7/ ตกรอบ §c80%"))
    }

    @Test
    fun raceHudShowsProgressAndTheNextRingUntilTheRunEnds() {
        data("state", Ev.STATE); run("pos 10 60 0", "look 0 0")
        data("run", """{"active":true,"event":"e1","name":"Sky Cup","index":1,"total":3,"lap":1,"laps":2,"remainMs":95000,"x":20,"y":72,"z":20}""")
        val hud = run("hud")
        // Index 1 of total 3 shows as 1/3, but lap 1 of 2 shows as 2/2. remainMs 95000 is 95 s, so
        // the time reads 1:35, and the check looks for its 1:3 prefix.
        assertTrue(hud.contains("§fห่วง §61§7/§f3  §7·  §7รอบ §62§7/§f2") && hud.contains("§f1:3"), hud)
        // An inactive run removes the ring line from the HUD.
        data("run", """{"active":false}""")
        assertFalse(run("hud").contains("§fห่วง"))
    }

    @Test
    fun ringModelsAreAskedForOnceAndDrawnWhenAllChunksArrive() {
        data("state", Ev.STATE); run("pos 10 60 0")
        // The first render finds the ring model missing and draws no model layer.
        assertFalse(run("world").contains("entity_translucent"))
        run("world")
        // There were two renders but only one request: model aaaa1111 is asked for once.
        assertEquals(listOf(EvModelReqPayload("aaaa1111")), Session.sent<EvModelReqPayload>())
        val bytes = javaClass.getResource("/dev/ixvonor/tiny.bbmodel")!!.readBytes()
        // Integer halving: an odd size leaves the extra byte in the second chunk.
        val half = bytes.size / 2
        // Each byte becomes two lowercase hex digits, the form the recv command takes.
        fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
        // Chunk 1 of 2 arrives first; with chunk 0 still missing, the next render draws nothing.
        run("recv EvModelChunkPayload aaaa1111 1 2 ${hex(bytes.copyOfRange(half, bytes.size))}")
        assertFalse(run("world").contains("entity_translucent"))
        // Once chunk 0 fills the gap, the model is drawn in an entity_translucent layer named
        // after aaaa1111.
        run("recv EvModelChunkPayload aaaa1111 0 2 ${hex(bytes.copyOfRange(0, half))}")
        assertTrue(run("world").contains("layer entity_translucent(jalnolia:bbmodel/aaaa1111/0)"))
    }

    @Test
    fun wandMarksArenaCornersWhereTheOpAims() {
        Ev.eventScreen()
        // Scrolls the event screen, then reads it 500 times while keeping the previous text in
        // last, giving the arena-edge label time to be drawn before it is clicked.
        run("scroll 300 200 -20"); var last = ""
        repeat(500) { val now = Session.screen(); if (now == last && now.contains("ขอบสนาม · ")) return@repeat; last = now }
        click("ขอบสนาม · เปิด"); click("โหมดเลือกมุมในโลก")
        repeat(4) { run("close") }
        run("pos 0 60 0", "look 0 0", "world")
        // Clears the payloads sent during setup, so only the wand click is left to check.
        Wire.SENT_PAYLOADS.clear()
        // With corner mode on, the press is consumed and sends corner b of e1 at 0, 61, 32, where
        // the op aims.
        assertTrue(EvWandController.onMouseButton(1, 1))
        assertEquals(listOf("""arena_corner {"id":"e1","which":"b","x":0,"y":61,"z":32}"""), actions())
    }

    @Test
    fun shiftClickOnARingLeavesTheNextRightReleaseToTheGame() {
        data("state", Ev.STATE); EvClientState.editMode = true
        run("pos 10 69 0", "look 0 0", "world")
        // Edit mode and sneaking together make the press on the ring open EvRingScreen and report
        // it handled.
        class_310.method_1551().field_1724.setSneaking(true)
        assertTrue(EvEditController.onMouseButton(1, 1) && Session.screen().startsWith("EvRingScreen"))
        // The release after that press returns false, leaving it to the game, and closing the ring
        // screen does not change that.
        assertFalse(EvEditController.onMouseButton(1, 0))
        run("close")
        assertFalse(EvEditController.onMouseButton(1, 0))
    }

    @Test
    fun soundToastHuntNamesAndUnknownKinds() {
        // Sounds play at volume 0.7, and toasts gain the [Event] prefix.
        assertTrue(data("sound", """{"sound":"cobblemon:pc.on"}""").contains("sound cobblemon:pc.on volume 0.7"))
        assertTrue(data("toast", """{"text":"Sky Cup soon"}""").contains("§6[Event] §fSky Cup soon"))
        // The entry that is not a UUID is skipped without stopping the valid one, so Alice stays
        // hidden.
        data("huntnames", """{"hide":["$alice","not-a-uuid"]}""")
        assertTrue(EvHuntNames.hidden(UUID.fromString(alice)))
        // Empty toast and sound frames and an unknown kind print nothing: no sound, no toast and
        // no error.
        val quiet = data("toast", "{}") + data("sound", "{}") + data("nothing_known", "{}")
        assertFalse(quiet.contains("sound ") || quiet.contains("[Event]") || quiet.contains("error"), quiet)
    }

    @Test
    fun anActionTooBigToSendIsRefused() {
        // About 31,000 characters of JSON is refused: send returns false and records no action.
        assertFalse(EvClientState.send("paint_edit", "{\"cells\":\"" + "x".repeat(31_000) + "\"}"))
        assertEquals(emptyList<String>(), actions())
    }

    @Test
    fun losingOpDropsTheHeldTool() {
        data("state", Ev.STATE)
        // The tool is set while the state says isOp true; a later state with isOp false empties
        // it.
        EvClientState.setTool("paint", "e1")
        data("state", Ev.STATE.replace("\"isOp\":true", "\"isOp\":false"))
        assertEquals("", EvClientState.tool)
    }

    companion object {
        /**
         * QUIZ has count 0 and no ready field, making it the type with no screen. Both events are
         * stopped and have an empty refuse.
         */
        const val MENU2 = """{"cfg":{},"events":[{"id":"h1","name":"Forest Hunt","style":"HUNT","grid":2,"running":false,"refuse":""},{"id":"t1","name":"Team Clash","style":"TEAM","running":false,"refuse":""}],"types":[{"id":"HUNT","family":"hunt","name":"Hide & Seek","count":1,"ready":1},{"id":"TEAM","family":"team","name":"Random Team Battle","count":1,"ready":1},{"id":"QUIZ","family":"quiz","name":"Quiz","count":0}],"worlds":["minecraft:overworld"]}"""
        /**
         * Starts with mode CLASSIC and admin team NONE, the values the hunt test changes.
         */
        const val HUNT = """{"id":"h1","name":"Forest Hunt","style":"HUNT","arena":{"on":true,"hasA":true,"hasB":true,"minX":0,"minY":60,"minZ":0,"maxX":50,"maxY":80,"maxZ":50},"grid":[{"x":5,"y":64,"z":5,"yaw":0},{"x":9,"y":64,"z":9,"yaw":90}],"rings":[],"hunt":{"mode":"CLASSIC","adminTeam":"NONE","hideSec":60,"lives":2,"seekerSpawn":{"x":1,"y":64,"z":1,"yaw":0,"pitch":0},"rewards":{"CS":[{"place":1,"money":300}],"CH":[]}}}"""
        const val TEAM = """{"id":"t1","name":"Team Clash","style":"TEAM","arena":{},"grid":[],"rings":[],"team":{"minPlayers":6,"monCount":3,"level":50,"items":["minecraft:gold_ingot"],"cmds":["home"],"types":["fire","water"],"rewards":{"W":[{"place":1,"money":100}]}}}"""
        /**
         * Alice has 1 vote and Carol 0 on team 0, the player's team; Dan is alone on team 1.
         */
        const val TB = """{"active":true,"phase":"VOTE","myTeam":0,"teams":[{"idx":0,"members":[{"uuid":"10920508-d5d8-3eed-93d2-92f193afe7d7","name":"Alice","votes":1},{"uuid":"0b0c3d7e-1111-4a5b-9c9d-000000000003","name":"Carol","votes":0}]},{"idx":1,"members":[{"uuid":"0b0c3d7e-1111-4a5b-9c9d-000000000004","name":"Dan","votes":0}]}]}"""
    }
}
