/*
 * Works the clearlag menu through dev.melrito.Session. Before each test the session is reset and
 * the menu snapshot is delivered as an open payload. Clicks, typing and keys then edit the tabs.
 * Saves are read back by parsing the json of the last ClearlagSavePayload into ClearlagConfig;
 * other requests are checked as sent payloads of their own types.
 */
package dev.veltanix

import com.google.gson.Gson
import dev.melrito.Session
import dev.melrito.Session.run
import dev.veltanix.config.ClearlagConfig
import dev.veltanix.network.ClearlagNowPayload
import dev.veltanix.network.ClearlagSavePayload
import dev.veltanix.network.ClearlagTpChunkPayload
import dev.veltanix.network.ReqTopChunksPayload
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ClearlagTest {
    /**
     * nextClearInSeconds 125 is 2:05 on screen; lastClearAt 0 is drawn as never cleared.
     */
    private val menu = """{"config":{"intervalMinutes":15,"entityCap":3000,"chunkLimits":[{"itemId":"minecraft:chest","limit":8}],""" +
        """"itemBans":[{"itemId":"minecraft:egg","dimensions":["minecraft:overworld"],"blockPlace":true,"blockUse":false}],""" +
        """"protectedItems":["minecraft:paper"]},"stats":{"nextClearInSeconds":125,"lastClearAt":0},""" +
        """"dimensions":["minecraft:overworld","minecraft:the_nether","minecraft:the_end"]}"""

    @BeforeEach
    fun reset() {
        Session.reset()
        run("recv ClearlagDataPayload open ${Session.at(menu)}")
    }

    /** The config the last Save sent. */
    private fun saved(): ClearlagConfig = Gson().fromJson(Session.sent<ClearlagSavePayload>().last().json, ClearlagConfig::class.java)

    /**
     * Six backspaces empty a focused field of up to six characters before the new text is typed
     * and Enter (key 257) is pressed.
     */
    private fun retype(text: String) = run(*Array(6) { "key 259" }, "type $text", "key 257")

    @Test
    fun clearTabEditsClampAndClearNowSavesFirst() {
        val s = run("screen")
        // Only the "2:0" prefix of 2:05 is matched, so a second of countdown before drawing does
        // not fail the test.
        assertTrue(s.contains("\"§fรอบถัดไป: §b2:0") && s.contains("\"§8ยังไม่เคยล้าง\""), s)
        run("click 160 93", "click 506 159", "click 250 93"); retype("200")
        run("click 254 216", "click 320 216"); retype("50")
        run("click 124 296")
        val c = saved()
        assertTrue(!c.enabled && c.clearWildPokemon && c.entityCapEnabled)
        // The typed 200 minutes comes back as 180 and the typed cap of 50 as 100, so both fields
        // are clamped to their limits.
        assertEquals(180, c.intervalMinutes); assertEquals(100, c.entityCap)
        // Clear now saves first, which gives the one save read above, and then sends one
        // ClearlagNowPayload.
        assertEquals(1, Session.sent<ClearlagNowPayload>().size)
        run("key 256")
        // ESC closes the screen, and the save count stays at 1, so closing does not save.
        assertTrue(run("screen").contains("screen: none"), "ESC closes without saving")
        assertEquals(1, Session.sent<ClearlagSavePayload>().size)
    }

    @Test
    fun limitsPresetEditAndRemove() {
        run("click 291 71", "click 450 253", "click 450 253", "click 290 253", "click 445 100"); retype("12")
        run("click 500 126", "click 481 296")
        val c = saved()
        // The chest limit edited from 8 to 12 stays first; the preset's observer entry with limit
        // 10 follows it.
        assertEquals(listOf("minecraft:chest" to 12, "minecraft:observer" to 10), c.chunkLimits.take(2).map { it.itemId to it.limit })
        // The preset was clicked twice, yet the list has 7 entries, since ids already present are
        // not added again.
        assertEquals(7, c.chunkLimits.size, "the preset adds each id once")
        assertTrue(!c.opBypass)
    }

    @Test
    fun bansNeedADimensionAndWhitelistAppendsOnce() {
        run("click 433 71", "click 110 253", "type gold", "click 381 301", "click 420 280")
        // A ban with no dimension picked is not added, so the count stays at the one egg ban.
        assertTrue(run("screen").contains("BANS (1)"), "no dimension picked: nothing saved")
        run("click 110 253", "type gold", "click 381 301", "click 200 142", "click 300 84", "click 420 280")
        run("click 445 100", "click 200 122", "click 200 142", "click 420 280")
        run("click 169 71", "click 300 238", "click 160 288", "type gold", "click 491 99")
        run("click 160 288", "type gold", "click 491 99", "click 458 288", "click 481 296")
        val c = saved()
        assertEquals(listOf("minecraft:egg", "minecraft:gold_ingot", "minecraft:gold_nugget"), c.itemBans.map { it.itemId })
        // The egg ban's dimension was changed from the overworld to the nether.
        assertEquals(listOf("minecraft:the_nether"), c.itemBans[0].dimensions)
        assertTrue(c.itemBans[1].blockPlace && !c.itemBans[1].blockUse && c.itemBans[1].dimensions == listOf("minecraft:the_nether"))
        // gold_ingot was whitelisted twice but appears once after paper.
        assertEquals(listOf("minecraft:paper", "minecraft:gold_ingot"), c.protectedItems)
    }

    @Test
    fun topChunksListAndTeleport() {
        run("click 131 238")
        // Asking for the top chunks also sends one save.
        assertEquals(1, Session.sent<ReqTopChunksPayload>().size)
        assertEquals(1, Session.sent<ClearlagSavePayload>().size)
        val top = """{"entries":[{"dimension":"minecraft:overworld","chunkX":3,"chunkZ":-2,"total":420,"items":380,"mobs":20,"pokemon":15,"other":5},""" +
            """{"dimension":"minecraft:the_nether","chunkX":-10,"chunkZ":7,"total":96,"items":10,"mobs":80}]}"""
        val s = run("recv ClearlagDataPayload top ${Session.at(top)}", "screen")
        // Chunks are shown by their centre block: 3*16+8 = 56 and -2*16+8 = -24; -10*16+8 = -152
        // and 7*16+8 = 120.
        assertTrue(s.contains("\"§c#1 §foverworld §7(56, -24)\"") && s.contains("\"§6#2 §fthe_nether §7(-152, 120)\""), s)
        run("click 495 98")
        // Teleport sends the chunk coordinates, not block ones, and then the screen closes.
        assertEquals(listOf(ClearlagTpChunkPayload("minecraft:the_nether", -10, 7)), Session.sent<ClearlagTpChunkPayload>())
        assertTrue(run("screen").contains("screen: none"))
    }
}
