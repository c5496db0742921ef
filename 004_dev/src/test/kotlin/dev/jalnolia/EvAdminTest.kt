/*
 * Tests the race admin screens: the hub, the event list for each style, the setup tabs and their
 * editors, and the models, display and announce pages. Each test starts from a reset Session and
 * drives the screens with Ev's fixtures and label clicks. It then compares the actions sent, in
 * order, so each expected list follows the click order exactly. Rows low on the General tab need
 * scrollDown first.
 */
package dev.jalnolia

import dev.jalnolia.Ev.actions
import dev.jalnolia.Ev.click
import dev.jalnolia.Ev.data
import dev.jalnolia.Ev.run
import dev.melrito.Session
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The admin screens, from the server's open_menu / menu / event data. */
class EvAdminTest {
    @BeforeEach
    fun reset() = Session.reset()

    /** Scrolls the event setup's General tab down to its screen buttons (the smooth scroll eases by the clock: wait until it has moved and settled). */
    private fun scrollDown() {
        // The loop ends once two reads in a row match each other, differ from the first read and
        // show the arena row. At 5 ms a poll, it waits about 2.5 s at most. If that time passes,
        // it simply returns, and the next click fails for its missing label.
        val before = Session.screen()
        run("scroll 300 200 -20")
        var last = before
        repeat(500) {
            Thread.sleep(5)
            val now = Session.screen()
            if (now == last && now != before && now.contains("\"ขอบสนาม · ")) return
            last = now
        }
    }

    @Test
    fun hubShowsTypeCardsAndOpensTheStyleList() {
        // The outputs are joined so one check covers both the hub opening and its ready labels.
        val hub = Ev.data("state", Ev.STATE) + data("open_menu", "{}") + data("menu", Ev.MENU) + run("screen")
        assertTrue(hub.contains("screen opened: EvHubScreen") && hub.contains("§aพร้อม 1/1") && hub.contains("§eยังไม่พร้อม"), hub)
        assertTrue(click("§fแข่งบิน").contains("screen opened: EvRaceListScreen"))
        // Ev.actions drops menu requests, so they are counted from Session.sent directly; there
        // are two once the list is open.
        assertEquals(2, Session.sent<dev.jalnolia.network.EvActionPayload>().count { it.action == "menu" })
    }

    @Test
    fun listDeletesOnTheSecondClickAndCreatesANamedEvent() {
        Ev.airList()
        click("✖")
        // The first ✖ sends nothing; the ! drawn after it then sends the delete.
        assertEquals(emptyList<String>(), actions())
        click("!")
        // Key 257 submits the typed name, and the new event takes the list's AIR style.
        click("+ New Event"); click("ชื่ออีเวนต์"); run("type Night Cup", "key 257")
        assertEquals(listOf("""event_del {"id":"e1"}""", """event_new {"value":"Night Cup","style":"AIR"}"""), actions())
        assertTrue(click("§fSky Cup").contains("screen opened: EvEventScreen"))
    }

    @Test
    fun raceSetupSendsGeneralRingGridAndTestActions() {
        Ev.eventScreen()
        // the_nether sets the dimension, Enabled turns e1 off because it was on, and Set Here
        // sends spectator_here.
        click("the_nether"); click("Enabled"); click("Set Here")
        // ▼ moves r1 down by 1. The second ✖ is r2's, and ! deletes it.
        click("Rings"); click("กลับทิศทั้งสนาม"); click("▼"); click("✖", 2); click("!")
        // The grid's ✖ removes slot 0.
        click("Grid"); click("+ เพิ่มช่องกริดตรงนี้"); click("✖")
        click("Test")
        // Starting a test closes the setup screen.
        assertTrue(click("Start Test").contains("screen closed: EvEventScreen"))
        assertEquals(listOf("""event_set {"id":"e1","field":"dim","value":"minecraft:the_nether"}""",
            """event_set {"id":"e1","field":"off","value":true}""", """spectator_here {"id":"e1"}""",
            """course_reverse {"id":"e1"}""", """ring_move {"id":"e1","ring":"r1","value":1}""",
            """ring_del {"id":"e1","ring":"r2"}""", """grid_add {"id":"e1"}""", """grid_del {"id":"e1","value":0}""",
            """test_start {"id":"e1"}"""), actions())
    }

    @Test
    fun landGridShowsItsSlotBelowTheAutoGridRow() {
        data("state", Ev.STATE); data("open_menu", "{}"); data("menu", Ev.MENU)
        click("§fแข่งขี่ภาคพื้น"); click("§fRoad Rush")
        // Turns EVENT into e2 of LAND style and keeps only its first grid slot.
        data("event", Ev.EVENT.replace("\"id\":\"e1\",\"name\":\"Sky Cup\",\"style\":\"AIR\"", "\"id\":\"e2\",\"name\":\"Road Rush\",\"style\":\"LAND\"")
            .replace(",{\"x\":4,\"y\":64,\"z\":2,\"yaw\":0,\"pitch\":0}", ""))
        // With only one slot, both TP and ✖ act on slot 0.
        click("Grid"); click("TP"); click("✖")
        assertEquals(listOf("""grid_tp {"id":"e2","value":0}""", """grid_del {"id":"e2","value":0}"""), actions())
    }

    @Test
    fun ringAndCheckpointEditorsSetTheirFields() {
        Ev.eventScreen()
        // The #2 row is r2.
        click("Rings"); click("§7#2 §fring_a")
        // broken is picked as the model, the gate mode is set to MANUAL, and Move Here sends
        // ring_here.
        click("broken"); click("MANUAL (ใส่เอง)"); click("Move Here")
        // Done returns to the ring list, where the finish line r3 opens the checkpoint editor.
        click("Done"); click("§6[เส้นชัย] §fเส้นสตาร์ท/เส้นชัย")
        assertTrue(Session.screen().startsWith("EvRingScreen \"Checkpoint\""))
        // The second Use My Position is for post 2.
        click("Use My Position", 2); click("Reverse")
        assertEquals(listOf("""ring_set {"id":"e1","ring":"r2","field":"model","value":"broken"}""",
            """ring_set {"id":"e1","ring":"r2","field":"gateMode","value":"MANUAL"}""", """ring_here {"id":"e1","ring":"r2"}""",
            """cp_post {"id":"e1","ring":"r3","which":"2"}""", """cp_flip {"id":"e1","ring":"r3"}"""), actions())
    }

    @Test
    fun arenaSetsModeCornersAndFallLine() {
        Ev.eventScreen(); scrollDown()
        // The arena header reads as on. The clicks set the PAINT mode, place corner a, switch the
        // fall line to follow the box bottom, and clear the corners.
        click("ขอบสนาม · เปิด"); click("ระบายเอง (วาดสนาม)"); click("Use My Position"); click("ตามก้นกล่อง"); click("Clear Corners")
        assertEquals(listOf("""arena_set {"id":"e1","field":"mode","value":"PAINT"}""", """arena_corner {"id":"e1","which":"a"}""",
            """arena_set {"id":"e1","field":"fallAuto","value":true}""", """arena_clear {"id":"e1"}"""), actions())
    }

    @Test
    fun scheduleSendsRepeatAndTimesAndRefusesLettersInATime() {
        Ev.eventScreen(); scrollDown()
        // The schedule header shows the start time 21:10, and the repeat button sends WEEKLY.
        click("ตาราง · 21:10 น."); click("ทุกสัปดาห์")
        click("20:00"); run("key 269", "key 259", "key 259")
        // The two key 259 presses take off 00, as the sent 20:30 shows. The letter in x30 is
        // refused, so 2 of the 3 characters are taken.
        assertTrue(run("type x30").contains("typed \"x30\" (2 of 3 taken)"))
        run("key 257")
        // a slider's value box takes digits too
        click("5"); run("key 269", "key 259", "type 9", "key 257")
        assertEquals(listOf("""sched_set {"id":"e1","field":"repeat","value":"WEEKLY"}""",
            """sched_set {"id":"e1","field":"signup","value":"20:30"}""", """sched_set {"id":"e1","field":"readyMinutes","value":9}"""), actions())
    }

    @Test
    fun rewardsTakeAnInventoryItemAndASpecies() {
        // Gives 5 gold ingots, which the item picker below hands back.
        run("species pikachu eevee", "give minecraft:gold_ingot 5")
        Ev.eventScreen(); scrollDown()
        click("รางวัล + พนัน (2)"); click("เลือกไอเทม")
        // These coordinates hit the gold ingot in the picker. It sends the item and then its count
        // of 5.
        run("click 229 179")
        // Choosing Eevee sends the species along with level 30, the reward's existing level.
        click("เปลี่ยนโปเกม่อน"); click("§7Eevee"); click("ตั้งเป็นรางวัล")
        // The bet is enabled in EVENT, so the toggle sends false.
        click("เปิดให้แทง")
        assertEquals(listOf("""reward_set {"id":"e1","list":"","index":"0","field":"item","value":"{id:\"minecraft:gold_ingot\",count:1}"}""",
            """reward_set {"id":"e1","list":"","index":"0","field":"count","value":5}""",
            """reward_set {"id":"e1","index":"0","list":"","field":"species","value":"eevee"}""",
            """reward_set {"id":"e1","index":"0","list":"","field":"level","value":30}""",
            """bet_set {"id":"e1","field":"enabled","value":false}"""), actions())
    }

    @Test
    fun betIsLockedWithoutAnEconomy() {
        Ev.airList(); click("§fSky Cup"); data("event", Ev.EVENT.replace("\"economy\":true", "\"economy\":false"))
        scrollDown(); click("รางวัล + พนัน (2)")
        assertTrue(Session.screen().contains("§cไม่พบระบบเงิน (Impactor) — แทงไม่ได้"))
        // Without an economy, the bet toggle does not take the click.
        assertEquals("click 159,275 (not taken)", click("เปิดให้แทง").trim().lines().last())
    }

    @Test
    fun modelsListTheServersFilesAndReload() {
        Ev.airList(); click("Models")
        val s = Session.screen()
        // All three of ring_a's flags are ticked, and broken shows its problem text.
        assertTrue(s.contains("§fring_a") && s.contains("§a✔idle  §a✔active  §a✔active_idle") && s.contains("§cbad json"), s)
        click("Reload")
        assertEquals(listOf("models_reload {}"), actions())
    }

    @Test
    fun displayAndAnnounceSendConfig() {
        // Full Bright is on in STATE, so it sends false. Show Gate sends nothing; it sets
        // EvClientState.showGate, which is checked at the end.
        Ev.airList(); click("Display"); click("Full Bright"); click("Show Gate")
        // Back leads to the Announce page, where the start toggle sends announceStart false.
        click("§7‹ Back"); click("Announce"); click("เริ่มแข่ง")
        // The first-finisher message field sends the typed text on key 257.
        click("ข้อความของคนที่เข้าเส้นชัยคนแรก"); run("type %player% won", "key 257")
        assertEquals(listOf("""cfg_set {"field":"fullBright","value":false}""", """cfg_set {"field":"announceStart","value":false}""",
            """cfg_set {"field":"msgFinishFirst","value":"%player% won"}"""), actions())
        assertTrue(dev.jalnolia.client.EvClientState.showGate)
    }
}
