/*
 * Checks the edge rules of the legend trade through the same per-test HostSession setup as the
 * jobs test. The rules covered are a price that does not parse, a party member marked ineligible,
 * and two machines that differ only by dimension. Each check asserts on the LtActionPayload
 * actions sent. A rule holds when the forbidden action is absent, or when it carries the old
 * value.
 */
package dev.torvavex

import dev.quatero.HostSession
import dev.torvavex.LtTestData.HEX
import dev.torvavex.LtTestData.PARTY
import dev.torvavex.LtTestData.SHA
import dev.torvavex.LtTestData.STATE
import dev.torvavex.LtTestData.UI_EMPTY
import dev.torvavex.network.LtActionPayload
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class LegendTradeRulesTest {
    @TempDir
    lateinit var gameDir: Path
    private lateinit var s: HostSession

    @BeforeEach
    fun start() {
        s = HostSession(gameDir)
    }

    @AfterEach
    fun stop() = s.quit()

    private fun actions(name: String) = s.sent<LtActionPayload>().filter { it.action == name }

    @Test
    fun aPriceThatIsNoNumberKeepsTheOldPrice() {
        s.run("recv LtDataPayload state $STATE", "recv LtDataPayload open_admin {}", "click 260 89",
            "key 259", "key 259", "key 259", "key 259", "type 2x5y00", "click 443 282")
        // "2x5y00" does not parse as a number, so the saved config keeps STATE's price of 1500,
        // written as 1500.0.
        assertTrue(actions("admin_config").single().json.contains("\"price\":1500.0"))
    }

    @Test
    fun anIneligiblePartyMemberCannotBePicked() {
        s.run("recv LtDataPayload state $STATE", "recv LtDataPayload open_ui {}", "recv LtDataPayload ui $UI_EMPTY",
            "recv LtDataPayload party $PARTY", "click 230 158")
        // Pikachu has eligible false in PARTY, so clicking its row reports "(not taken)" and no
        // put is sent.
        assertTrue(s.run("click 230 190").contains("(not taken)"))
        assertEquals(0, actions("put").size)
    }

    @Test
    fun onlyMachinesOfThePlayersWorldAreDrawnAndOpened() {
        s.run("recv LtDataPayload state $STATE", "pos 0.5 64 0", "world", "recv LtModelChunkPayload $SHA 0 1 $HEX")
        // m1 and m2 stand at the same spot, m2 in the nether: one machine's 8 vertices are drawn.
        assertTrue(s.run("world").contains("/0): 8 vertices"))
        // Both machines share one box, so only the world tells them apart; only m1, in the
        // overworld, is expected to open.
        s.run("use 0 64 9")
        assertEquals(listOf("""{"key":"m1"}"""), actions("open").map { it.json })
    }
}
