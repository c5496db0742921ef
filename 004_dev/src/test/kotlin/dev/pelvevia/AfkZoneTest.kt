/*
 * Runs each AFK Zone screen through the Session host. data hands the client an AzDataPayload as if
 * the server sent it. click finds a label in the printed screen and clicks it. sentActions turns
 * the sent AzActionPayloads into action-and-json strings and clears them, so each assertion sees
 * only what followed the previous one. Every test starts from a reset session with STATE loaded:
 * an op, its config, zone z1 with tiers t1 and t2, and a disabled nether zone z2 with a fixed Y
 * range of 64 to 65.
 */
package dev.pelvevia

import dev.jalnolia.client.EvClientState
import dev.melrito.Session
import dev.melrito.Session.run
import dev.pelvevia.client.AzClientState
import dev.pelvevia.client.AzPaintController
import dev.pelvevia.network.AzActionPayload
import dev.pelvevia.network.AzDataPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** One test per AFK Zone job, through the host: the server's data in, the screens and the world used. */
class AfkZoneTest {
    @BeforeEach
    fun fresh() {
        Session.reset()
        data("state", STATE)
    }

    /** Clicks inside the text drawn that holds (or, [exact], reads) [label]; the screen is drawn a few times first so a scroll settles. */
    private fun click(label: String, exact: Boolean = false, dx: Int = 1): String {
        repeat(6) { run("screen") }
        val drawn = run("screen")
        // With exact, the pattern around the label is empty, so the label must fill the whole
        // quoted text; "6" then matches neither "60" nor "&6".
        val any = if (exact) "" else "[^\"]*"
        val m = Regex("text \"$any" + Regex.escape(label) + "$any\" at (-?\\d+),(-?\\d+)").find(drawn) ?: error("$label not drawn:\n$drawn")
        // Offsets the drawn text's position by dx and 1 so the click falls on the text.
        return run("click ${m.groupValues[1].toInt() + dx} ${m.groupValues[2].toInt() + 1}")
    }

    private fun openZone() { data("open", ""); click("Spawn AFK") }
    /**
     * In GLFW key codes: End moves to the end, 16 Backspaces clear up to 16 characters, the new
     * text is typed, and Enter ends the edit.
     */
    private fun retype(text: String) = run("key 269", *Array(16) { "key 259" }, "type $text", "key 257")

    @Test
    fun zoneListCreatesAndDeletesOnlyOnTheSecondPress() {
        data("open", "")
        val s = Session.screen()
        // z2's fixed range 64–65 draws the narrow-Y warning, and z1's inside count of 2 draws the
        // occupants line.
        assertTrue(s.contains("§c⚠ §r§cโหมด Y ตายตัวแต่ช่วง Y แคบเกินไป (64–65)") && s.contains("§a2 คนอยู่ในโซน"), s)
        click("NEW ZONE")
        click("✖")
        // The first ✖ press only asks for confirmation; zone_del is sent only on the second press.
        assertTrue(Session.screen().contains("ลบจริง?"))
        assertEquals(listOf("zone_new {\"name\":\"AFK Zone\"}"), sentActions())
        click("ลบจริง?")
        assertEquals(listOf("zone_del {\"id\":\"z1\"}"), sentActions())
    }

    @Test
    fun zoneEditorSendsItsFieldsAndShowsTheProbe() {
        openZone()
        click("Spawn AFK", dx = 4); retype("Main AFK")
        click("THE_NETHER")
        // 5:00 is z1's 300 seconds; 99999 is cut to 3600, the value sent below.
        click("5:00"); retype("99999")
        assertTrue(Session.screen().contains("ปรับให้เป็น 3600"))
        click("CHECK HERE")
        // The probe reply comes back as a data payload and is drawn on the editor.
        data("probe", """{"lines":["§cnot inside any zone"]}""")
        assertTrue(Session.screen().contains("§cnot inside any zone"))
        click("ADD TIER")
        assertEquals(listOf(
            "zone_set {\"id\":\"z1\",\"field\":\"name\",\"value\":\"Main AFK\"}",
            "zone_set {\"id\":\"z1\",\"field\":\"dim\",\"value\":\"minecraft:the_nether\"}",
            "zone_set {\"id\":\"z1\",\"field\":\"periodSeconds\",\"value\":3600}",
            "probe {}", "tier_new {\"id\":\"z1\"}"), sentActions())
    }

    @Test
    fun tierPageSendsNameColourAndWeight() {
        openZone()
        click("[C]")
        // t1's weight of 3 out of the tiers' total of 3 + 1 gives 75%.
        assertTrue(Session.screen().contains("§7ออกประมาณ §f75% §7ของทุกรอบ"))
        click("Common"); retype("Uncommon")
        // The colour button 6 is sent as &6.
        click("6", exact = true)
        assertEquals(listOf(
            "tier_set {\"id\":\"z1\",\"tier\":\"t1\",\"field\":\"name\",\"value\":\"Uncommon\"}",
            "tier_set {\"id\":\"z1\",\"tier\":\"t1\",\"field\":\"color\",\"value\":\"&6\"}"), sentActions())
    }

    @Test
    fun rewardPageSendsCurrencyAmountAndKind() {
        openZone()
        // Scrolls the editor down to the rewards of t1.
        run("scroll 300 200 -10")
        // pokedollars belongs to t1's MONEY entry, the second one, hence index 1; its amount of
        // 100 is then retyped and sent as 250.0.
        click("pokedollars")
        click("T TOKENS")
        click("100", exact = true); retype("250")
        click("คำสั่ง", exact = true)
        assertEquals(listOf(
            "entry_set {\"id\":\"z1\",\"tier\":\"t1\",\"index\":1,\"field\":\"currencyId\",\"value\":\"impactor:tokens\"}",
            "entry_set {\"id\":\"z1\",\"tier\":\"t1\",\"index\":1,\"field\":\"amount\",\"value\":250.0}",
            "entry_set {\"id\":\"z1\",\"tier\":\"t1\",\"index\":1,\"field\":\"kind\",\"value\":\"COMMAND\"}"), sentActions())
    }

    @Test
    fun settingsSendTheConfigAndTestTheTypedSound() {
        data("open", "")
        click("SETTINGS")
        click("60", exact = true); retype("120")
        // Key 88 is X in GLFW codes; with Ctrl, the field's text is cut before the sound id is
        // typed.
        click("minecraft:entity"); run("key 88 ctrl", "type minecraft:no.such.sound")
        click("TEST", exact = true)
        // Neither typed id is saved: TEST only plays a known sound and warns on an unknown one,
        // and DEF sends *default*.
        assertTrue(Session.screen().contains("§cไม่มีเสียงนี้ในเกม"))
        click("minecraft:no"); run("key 88 ctrl", "type minecraft:block.anvil.use")
        assertTrue(click("TEST", exact = true).contains("sound minecraft:block.anvil.use"))
        click("DEF", exact = true)
        assertEquals(listOf("cfg_set {\"field\":\"graceSeconds\",\"value\":120}",
            "cfg_set {\"field\":\"rewardSound\",\"value\":\"*default*\"}"), sentActions())
    }

    @Test
    fun paintToolPaintsTheAimedGroundAndLeavesOnSneakClick() {
        openZone()
        click("PAINT AREA")
        // Closes both screens, places the ground and aims at it; the world render lets the
        // controller find its aim.
        run("close", "close", "setblock 0 63 2 minecraft:grass_block", "pos 0 64 0 0 45", "world")
        assertTrue(AzPaintController.hasAim)
        // The mouse mixin hands these to the controller: the wheel shrinks the brush, a press and release paint.
        AzPaintController.onMouseScroll(-1.0); AzPaintController.onMouseScroll(-1.0)
        assertTrue(AzPaintController.onMouseButton(0, 1)); assertTrue(AzPaintController.onMouseButton(0, 0))
        class_310.method_1551().field_1724.setSneaking(true)
        // Pressing while sneaking leaves the tool instead of painting.
        AzPaintController.onMouseButton(0, 1)
        assertEquals("", AzClientState.tool)
        // Only the single edit from the earlier press and release is sent; the sneak click adds
        // none.
        assertEquals(listOf("paint_edit {\"id\":\"z1\",\"op\":\"add\",\"y\":63,\"cx\":0,\"cz\":0,\"cells\":\"0,2\"}"),
            sentActions().filter { it.startsWith("paint_edit") })
    }

    @Test
    fun overlayDrawsThePaintedCellsOfTheShownZone() {
        openZone()
        run("close", "close")
        data("paint", """{"id":"z1","total":3,"full":true,"cells":"0,64,2;1,64,2;2,64,2"}""")
        // Three painted cells give 24 vertices, 8 per cell.
        assertTrue(run("world").contains("layer debug_quads: 24 vertices"))
        data("state", STATE.replace("\"isOp\":true", "\"isOp\":false"))
        // Once the state is no longer an op's, nothing is drawn.
        assertTrue(run("world").contains("world render callbacks: nothing"))
    }

    @Test
    fun badgesShowAboveThePlayer() {
        val me = class_310.method_1551().field_1724.method_5667()
        // Rows are keyed by uuid; the key that is not a uuid does not stop the player's own badge
        // from being drawn.
        data("badges", """{"range":100,"rows":{"$me":"§a[C]3","not-a-uuid":"x"}}""")
        assertTrue(run("world").contains("text normal \"§a[C]3\""))
        // A payload with no rows clears the badges.
        data("badges", """{"range":100}""")
        assertFalse(run("world").contains("§a[C]3"))
    }

    @Test
    fun stateSyncDropsAGoneZonesToolAndPickingAToolCancelsTheEventTool() {
        EvClientState.setTool("paint", "e1")
        AzClientState.setTool("paint", "z1")
        // Picking an AFK Zone tool clears the event tool.
        assertEquals("", EvClientState.tool)
        // z1 disappears from the state, so its paint tool is dropped.
        data("state", STATE.replace("\"id\":\"z1\"", "\"id\":\"z9\""))
        assertEquals("", AzClientState.tool)
        data("state", """{"isOp":false}""")
        data("open", "")
        assertTrue(Session.screen().contains("§7จอนี้สำหรับแอดมินเท่านั้น"))
    }

    private fun sentActions(): List<String> {
        val out = Session.sent<AzActionPayload>().map { "${it.action} ${it.json}" }
        host.Wire.SENT_PAYLOADS.clear()
        return out
    }

    companion object {
        fun data(kind: String, json: String) = ClientPlayNetworking.deliver(AzDataPayload.of(kind, json))

        /**
         * The shared server state for both AFK Zone test classes. Tests build variants by string
         * replacement, so the substrings "isOp":true and "id":"z1" must stay exactly as written.
         */
        val STATE = """{"isOp":true,"cfg":{"graceSeconds":60,"badgeMaxTiers":3,"badgeRange":48,"allowPokemon":false,"pendingFlushAt":45,"mailSubject":"AFK rewards","mailBody":"{zone} gave {count}","rewardSound":"minecraft:entity.experience_orb.pickup","premiumSpeedPercent":25,"premiumAvailable":false},"zones":[{"id":"z1","name":"Spawn AFK","dim":"minecraft:overworld","disabled":false,"periodSeconds":300,"heightUp":8,"heightDown":2,"fixedY":false,"barColor":"GREEN","cells":120,"payableTiers":1,"inside":2,"tiers":[{"id":"t1","name":"Common","abbr":"C","color":"&a","weight":3,"entries":[{"kind":"ITEM","weight":2,"itemSnbt":"{id:\"minecraft:gold_ingot\",count:1}","count":1,"label":"Gold"},{"kind":"MONEY","weight":6,"currencyId":"impactor:pokedollars","amount":100}]},{"id":"t2","name":"Rare","abbr":"R","color":"&6","weight":1,"entries":[]}]},{"id":"z2","name":"Nether Pit","dim":"minecraft:the_nether","disabled":true,"periodSeconds":90,"fixedY":true,"fixedMinY":64,"fixedMaxY":65,"cells":0,"payableTiers":0,"tiers":[]}],"worlds":["minecraft:overworld","minecraft:the_nether"],"currencies":[{"id":"impactor:pokedollars","symbol":"${"$"}"},{"id":"impactor:tokens","symbol":"T"}],"primaryCurrency":"impactor:pokedollars"}"""
    }
}
