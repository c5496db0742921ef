/*
 * Tests the paint controller directly inside the Session host. Before each test, AfkZoneTest.STATE
 * is loaded and grass is placed at 0,63,2 and 60,63,2. press renders the world so the controller
 * can aim, holds the given modifier keys for one left-button press, and clears them afterwards so
 * the next plain press stays plain. sentActions returns the AzActionPayloads sent since its last
 * call.
 */
package dev.pelvevia

import dev.melrito.Session
import dev.melrito.Session.run
import dev.pelvevia.AfkZoneTest.Companion.data
import dev.pelvevia.client.AzClientState
import dev.pelvevia.client.AzPaintController
import dev.pelvevia.network.AzActionPayload
import host.Wire
import net.minecraft.class_309
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The rules the AFK Zone jobs rest on: the paint tool's line, fill and refusals, and compressed server data. */
class AfkZoneRulesTest {
    @BeforeEach
    fun fresh() {
        Session.reset()
        data("state", AfkZoneTest.STATE)
        run("setblock 0 63 2 minecraft:grass_block", "setblock 60 63 2 minecraft:grass_block", "pos 0 64 0 0 45")
    }

    private fun sentActions(): List<AzActionPayload> = Session.sent<AzActionPayload>().also { Wire.SENT_PAYLOADS.clear() }

    private fun press(modifiers: Int = 0): Boolean {
        run("world")
        class_310.method_1551().field_1774.setModifiers(modifiers)
        return AzPaintController.onMouseButton(0, 1).also { class_310.method_1551().field_1774.setModifiers(0) }
    }

    @Test
    fun aLineIsCutAfterItsStepBudgetAndSentInBatchesOf800() {
        AzClientState.setTool("paint", "z1")
        // Each scroll up grows the radius by one, so eight scrolls give radius 8: a brush 2 × 8 +
        // 1 = 17 cells wide.
        repeat(8) { AzPaintController.onMouseScroll(1.0) }
        assertEquals(8, AzPaintController.radius)
        press(class_309.ALT)
        run("pos 60 64 0 0 45")
        press(class_309.ALT)
        // A 17x17 brush takes 12000/289 = 41 steps of the 61 needed: 17 rows of 41+16 cells.
        val edits = sentActions().filter { it.action == "paint_edit" }.map { it.json }
        // 17 rows of 57 cells make 969, which go out as one batch of 800 and one of 169.
        assertEquals(listOf(800, 169), edits.map { Regex("\"cells\":\"([^\"]*)\"").find(it)!!.groupValues[1].split(';').size })
        assertTrue(edits.all { it.contains("\"op\":\"add\"") && it.contains("\"cx\":60") })
    }

    @Test
    fun ctrlClickFillsAndTheToolRefusesOtherDimensionsAndNonOps() {
        AzClientState.setTool("paint", "z2")
        // z2 lies in the nether, so this press is still taken but sends nothing, as the single
        // fill below shows.
        assertTrue(press())
        AzClientState.setTool("paint", "z1")
        assertTrue(press(class_309.CONTROL))
        assertEquals(listOf("paint_fill {\"id\":\"z1\",\"x\":0,\"y\":63,\"z\":2}"), sentActions().map { "${it.action} ${it.json}" })
        data("state", AfkZoneTest.STATE.replace("\"isOp\":true", "\"isOp\":false"))
        // Once the state says the player is not an op, the press is not taken.
        assertFalse(press())
        assertEquals(emptyList<AzActionPayload>(), sentActions().filter { it.action != "paint_req" })
    }

    @Test
    fun aStateAboveTheThresholdArrivesCompressedAndWhole() {
        val zones = (1..60).joinToString(",") { """{"id":"z$it","name":"Zone number $it","dim":"minecraft:overworld","cells":4,"payableTiers":1}""" }
        val json = """{"isOp":true,"zones":[$zones]}"""
        // Above 4096 characters the state is sent compressed, and all 60 zones must still arrive.
        assertTrue(json.length > 4096)
        data("state", json)
        assertEquals(60, AzClientState.zones.size)
        data("open", "")
        assertTrue(Session.screen().contains("§7โซนทั้งหมด §f60\""))
    }
}
