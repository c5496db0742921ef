/*
 * Tests the world-rule screen and its client state. DATA arrives either through the host's recv
 * command or through ClientPlayNetworking.deliver, then clicks, typing and screen dumps check what
 * is listed and which WruleTogglePayloads go out. One Host is shared by all tests, started once in
 * a temporary directory, and every test first clears the current screen.
 */
package dev.dalbetra

import dev.dalbetra.client.ClientWruleState
import dev.dalbetra.network.WruleDataPayload
import dev.dalbetra.network.WruleTogglePayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The world rules job through the host, then the rules it rests on. */
class WorldRulesTest {
    companion object {
        private val out = ByteArrayOutputStream()
        private lateinit var host: Host

        @JvmStatic
        @BeforeAll
        fun boot() {
            Host.out = PrintStream(out, true, Charsets.UTF_8)
            host = Host.start(Files.createTempDirectory("dalbetra"), false)
        }

        /**
         * "all" sets only doDaylightCycle, so the other rules read as mixed there. keepInventory
         * is false in overworld, Pokemon spawns is non-vanilla, and pvp is special.
         */
        const val DATA = """{"groups":[{"key":"all","display":"All Dimensions"},{"key":"overworld","display":"Overworld","desc":"main"}],""" +
            """"rules":[{"key":"doDaylightCycle","name":"Day cycle","desc":"time moves"},{"key":"keepInventory","name":"Keep inventory"},""" +
            """{"key":"cobblemon:spawns","name":"Pokemon spawns","vanilla":false},{"key":"pvp","name":"PvP","special":true}],""" +
            """"values":{"all":{"doDaylightCycle":true},"overworld":{"doDaylightCycle":true,"keepInventory":false,"cobblemon:spawns":true,"pvp":false}}}"""
    }

    private fun run(vararg commands: String): String {
        // Reset first, so the result holds only the output of these commands.
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    private fun toggles(block: () -> Unit): List<Triple<String, String, Boolean>> {
        // Wire.SENT_PAYLOADS is not cleared here, so only the entries added during block are read.
        val before = Wire.SENT_PAYLOADS.size
        block()
        return Wire.SENT_PAYLOADS.drop(before).filterIsInstance<WruleTogglePayload>().map { Triple(it.group, it.rule, it.value) }
    }

    @BeforeEach
    fun noScreen() { class_310.method_1551().method_1507(null) }

    @Test
    fun theScreenShowsAGroupsRulesAndSendsToggles() {
        assertTrue(run("recv WruleDataPayload open $DATA").contains("screen opened: WorldRuleScreen"))
        run("click 150 108")   // Overworld
        val shown = run("screen")
        assertTrue(shown.contains("§fKeep inventory") && shown.contains("OFF") && shown.contains("§dPvP"), shown)
        // Each click sends the opposite of the shown value: Day cycle is ON, so it sends false,
        // and Keep inventory is OFF, so it sends true.
        val sent = toggles { run("click 500 105", "click 500 131") }   // Day cycle ON, Keep inventory OFF
        assertEquals(listOf(Triple("overworld", "doDaylightCycle", false), Triple("overworld", "keepInventory", true)), sent)
        assertTrue(run("close").contains("sound cobblemon:pc.off"))
    }

    @Test
    fun mixedValuesTurnOnAndTheFiltersKeepSpecialRules() {
        ClientPlayNetworking.deliver(WruleDataPayload("open", DATA))
        run("click 150 84")   // All Dimensions: only the day cycle is set, the rest are mixed
        // A mixed rule turns on when clicked, sending true for the "all" group.
        assertEquals(listOf(Triple("all", "keepInventory", true)), toggles { run("click 500 131") })
        run("click 500 84", "click 500 84")   // All -> Vanilla -> Mods
        val mods = run("screen")
        assertTrue(mods.contains("Pokemon spawns") && mods.contains("PvP") && !mods.contains("Day cycle"), mods)
        // Typing K into the search field leaves no match under the Mods filter, because Keep
        // inventory is vanilla.
        run("click 300 85", "type K")
        val found = run("screen")
        assertTrue(!found.contains("Keep inventory") && found.contains("ไม่พบ rule ที่ค้นหา"), found)   // Keep inventory is vanilla
    }

    @Test
    fun dataRefreshesTheOpenScreenAndUnreadableDataKeepsTheLast() {
        ClientPlayNetworking.deliver(WruleDataPayload("open", DATA))
        // The refresh changes overworld keepInventory to true. The unreadable data after it leaves
        // that value in place.
        ClientPlayNetworking.deliver(WruleDataPayload("data", DATA.replace("\"keepInventory\":false", "\"keepInventory\":true")))
        ClientPlayNetworking.deliver(WruleDataPayload("data", "{oops"))
        assertEquals(true, ClientWruleState.valueOf("overworld", "keepInventory"))
        // pvp has no value in "all", and an empty group name has none either. Both give null
        // rather than false.
        assertEquals(null, ClientWruleState.valueOf("all", "pvp"))
        assertEquals(null, ClientWruleState.valueOf("", "pvp"))
    }
}
