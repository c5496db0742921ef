/*
 * Drives the combo client through the shared Session host. recv lines deliver payloads as if the
 * server sent them, click lines press screen coordinates, and hud or screen lines print what is
 * drawn; sent then lists the payloads the client sent out. Session is reset before each test, so
 * screens, state and sent payloads start empty. The tests cover the HUD hiding during a battle,
 * the consent prompt and its queueing behind another open screen, the party owner's invite and
 * turn-off screens, and the admin config.
 */
package dev.obdanix

import dev.melrito.Session
import dev.melrito.Session.at
import dev.melrito.Session.run
import dev.melrito.Session.sent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class CatchComboTest {
    /**
     * A ComboStatePayload written as space-separated fields for recv; the test relies only on the
     * HUD drawing Eevee, 42 and +20% from it.
     */
    private val state = "recv ComboStatePayload true cobblemon:eevee Eevee 42 5.0 10.0 20.0 0.0 120 300 false true true RIGHT_MIDDLE true 80"
    private val me = "a01e3843-e521-3998-958a-f459800e4d11"

    @BeforeEach
    fun reset() = Session.reset()

    @Test
    fun hudShowsTheComboAndHidesInABattle() {
        val hud = run(state, "hud")
        assertTrue(hud.contains("\"Eevee\"") && hud.contains("\"42\"") && hud.contains("\"+20%\""))
        run("battle b1 false false")
        Thread.sleep(550) // the HUD looks at Cobblemon's battle at most every 500 ms
        assertFalse(run("hud").contains("Eevee"))
        run("battle none")
    }

    @Test
    fun consentPromptIsAnsweredAndQueuedBehindAnotherScreen() {
        // With 10.0 as the last field, the prompt warns that joining now lowers the party combo by
        // 10%. The click below accepts it, which puts the first true in the sent list.
        assertTrue(run("recv ComboPromptPayload Carol 30 true 10.0", "screen").contains("§cเข้าตอนนี้ combo ของปาร์ตี้จะลดลง 10%"))
        run("click 240 232")
        // another screen open: a chat line now, the prompt once it closes
        val queued = run("recv MenuSyncPayload Server 3 3 2 []", "recv OpenMenuPayload", "recv ComboPromptPayload Dave 30 true 0.0", "tick")
        assertTrue(queued.contains("chat: §dParty Combo") && !queued.contains("screen opened: ConsentScreen"))
        assertTrue(run("close", "tick").contains("screen opened: ConsentScreen"))
        run("click 380 232")
        assertEquals(listOf(ComboRespondPayload(true), ComboRespondPayload(false)), sent<ComboRespondPayload>())
        // The second line repeats Eve's prompt with false, and no screen is left open after the
        // pair.
        assertTrue(run("recv ComboPromptPayload Eve 20 true 0.0", "recv ComboPromptPayload Eve 20 false 0.0", "screen").contains("screen: none"))
    }

    @Test
    fun partyComboOwnerInvitesAndTurnsItOff() {
        val menu = """[{"id":"travel","label":"Travel","type":"group","buttons":[{"id":"playerwarp","label":"Player Warps","sortOrder":0},{"id":"openpac","label":"Party","sortOrder":1},{"id":"spawn","label":"Spawn","sortOrder":2}]}]"""
        // The two clicks go through the synced menu toward its Party button, and the party data
        // then names me as both self and owner.
        run("recv ComboPartyStatePayload true true 12 0.0 [{\"uuid\":\"a\",\"name\":\"Alice\",\"declined\":false},{\"uuid\":\"d\",\"name\":\"Dave\",\"declined\":true}]",
            "recv MenuSyncPayload Server 3 3 2 ${at(menu)}", "recv OpenMenuPayload", "click 290 150", "click 320 190",
            "recv PartyDataPayload info {\"hasParty\":true,\"isOwner\":true,\"selfUuid\":\"$me\",\"members\":[{\"uuid\":\"$me\",\"name\":\"Player\",\"rank\":\"OWNER\"}]}")
        assertTrue(run("screen").contains("ชวนเข้า COMBO (2)"))
        // invite only Dave (all start ticked), then turn Party Combo off
        run("click 430 252", "click 250 138", "click 400 253", "click 430 230", "click 240 221")
        assertEquals(listOf(ComboInvitePayload(listOf("d"))), sent<ComboInvitePayload>())
        assertEquals(listOf(ComboPartyTogglePayload(false)), sent<ComboPartyTogglePayload>())
        // an inactive party state closes the turn-off confirm
        run("click 430 230")
        assertTrue(run("recv ComboPartyStatePayload false false 0 0.0 []").contains("screen closed: PartyOffConfirmScreen"))
    }

    @Test
    fun adminConfigOpensOnlyWhenAskedAndSaves() {
        val cfg = """{"timerSeconds":600,"tiers":[{"combo":10,"shinyPct":20.0}]}"""
        // Without the final true flag the config is only stored, and no screen opens.
        assertFalse(run("recv ComboConfigPayload $cfg false").contains("screen opened"))
        assertTrue(run("recv ComboConfigPayload $cfg true", "screen").contains("\"600\""))
        run("click 480 288")
        val saved = sent<ComboAdminPayload>().single()
        // The Save click sends the whole config as JSON with save set.
        assertTrue(saved.save && saved.json.startsWith("{\"timerSeconds\":600,"))
    }
}
