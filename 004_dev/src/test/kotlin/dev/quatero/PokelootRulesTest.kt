/*
 * Checks the crate rules beneath the jobs: hit box size, reach, the size limit on an action and
 * clamping of a typed setting, each on a fresh host session in its own temporary directory.
 */
package dev.quatero

import dev.quatero.PlTestData.CRATES
import dev.quatero.PlTestData.STATE
import dev.quatero.PlTestData.openHub
import dev.quatero.client.PlClientState
import dev.quatero.client.PlCrateDto
import dev.quatero.client.PlCrateRenderer
import dev.quatero.network.PlActionPayload
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PokelootRulesTest {
    @TempDir
    lateinit var gameDir: Path
    private lateinit var s: HostSession

    @BeforeEach
    fun start() {
        s = HostSession(gameDir)
    }

    @AfterEach
    fun stop() = s.quit()

    @Test
    fun hitBoxFollowsTheModelOrTheFixedSizeWithSlackButNotBelow() {
        s.run("recv PlDataPayload state $STATE")
        // An epic crate whose base stands at y 64.
        val crate = PlCrateDto("c", 0.5, 64.0, 0.5, 0f, "epic", false, 0)
        val model = PlCrateRenderer.hitBox(crate, PlClientState.tiers["epic"])
        // 16 px at scale 1.5 is 1.5 blocks, plus 0.15 slack on the sides and top.
        assertEquals(64.0, model.field_1322, 1e-9)
        // The top is 64 + 1.5 + 0.15 = 65.65, while the bottom stays at 64 with no slack below.
        assertEquals(65.65, model.field_1325, 1e-9)
        // Across the box, 1.5 + 2 × 0.15 = 1.8.
        assertEquals(1.8, model.field_1320 - model.field_1323, 1e-9)
        // With no tier, the fixed size applies: 1.3 across and a top at 65.35.
        val fixed = PlCrateRenderer.hitBox(crate, null)
        assertEquals(1.3, fixed.field_1320 - fixed.field_1323, 1e-9)
        assertEquals(65.35, fixed.field_1325, 1e-9)
    }

    @Test
    fun aCrateBeyondReachIsNotOpened() {
        // c1 at z 3.5 is about 7.5 blocks from a player at z -4, past the reach of 5.0 set in
        // STATE.
        s.run("recv PlDataPayload state $STATE", "recv PlDataPayload crates $CRATES", "pos 0.5 64 -4 0 10", "use 0 63 9")
        assertTrue(s.sent<PlActionPayload>().none { it.action == "open" })
    }

    @Test
    fun anOversizedActionIsNotSent() {
        // é takes two bytes in UTF-8 and e takes one, so 16000 of each give about 32000 and 16000
        // bytes; the limit lies between the two.
        assertFalse(PlClientState.send("loot_add", "{\"snbt\":\"" + "é".repeat(16000) + "\"}"))
        assertTrue(PlClientState.send("loot_add", "{\"snbt\":\"" + "e".repeat(16000) + "\"}"))
    }

    @Test
    fun aTypedValueOutOfRangeIsClampedAndSaidSo() {
        openHub(s)
        // Key 257 is GLFW Enter; 999 is clamped to the top of 4–128, and the screen states the
        // range.
        s.run("click 200 124", "click 480 56", "type 999", "key 257")
        assertEquals("""{"field":"minDistance","v":128}""", s.sent<PlActionPayload>().single { it.action == "cfg_set" }.json)
        assertTrue(s.run("screen").contains("ค่าที่ตั้งได้คือ 4–128 — ปรับให้เป็น 128"))
    }
}
