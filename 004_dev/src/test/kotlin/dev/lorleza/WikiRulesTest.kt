/*
 * Checks the wiki client through WikiHost, opened in a new temporary game directory for each test,
 * so files written by one test never reach the next. Tests push server data with data, act through
 * click and WkClientState.requestDetail, and then read the screen text and the list of actions the
 * client has sent.
 */
package dev.lorleza

import dev.lorleza.client.WkClientState
import dev.lorleza.client.WkTypes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The rules the wiki's jobs rest on: the detail cache, late replies, big frames, bad frames, type matchups. */
class WikiRulesTest {
    /**
     * JUnit fills this with a new temporary directory for each test method.
     */
    @TempDir
    lateinit var gameDir: Path

    @Test
    fun aLateDetailIsCachedButNotShown() {
        val w = WikiHost.opened(gameDir)
        w.click("Pikachu")
        w.data("detail", WikiHost.PIKACHU.replace("pikachu", "bulbasaur").replace("Pikachu", "Bulbasaur"))
        assertTrue(w.screen().contains("กำลังโหลด…"))
        // Bulbasaur's detail arrived unasked but was cached, so asking for it now sends no
        // request; only the opening action and the pikachu request from the click are recorded.
        WkClientState.requestDetail("bulbasaur", "")
        assertEquals(listOf("caught {}", """detail {"k":"pikachu","form":""}"""), w.actions())
    }

    @Test
    fun theDetailCacheKeepsThe48LastUsed() {
        val w = WikiHost.opened(gameDir)
        // 0..48 is 49 details, one more than the cache keeps, so the oldest one, mon0, is dropped.
        for (i in 0..48) w.data("detail", """{"k":"mon$i","form":""}""")
        WkClientState.requestDetail("mon1", "")
        WkClientState.requestDetail("mon0", "")
        // mon1 is answered from the cache and sends nothing, while the evicted mon0 has to be
        // asked of the server; drop(1) removes the action sent on opening.
        assertEquals(listOf("""detail {"k":"mon0","form":""}"""), w.actions().drop(1))
    }

    @Test
    fun aBigIndexTravelsGzippedAndABrokenOrOversizedOneKeepsTheLast() {
        val w = WikiHost.opened(gameDir)
        val mons = (1..300).joinToString(",") { """{"k":"mon$it","n":$it,"d":"Mon $it","t":["normal"]}""" }
        w.data("index", """{"mon":[$mons]}""")
        assertTrue(w.screen().contains("§7300 ตัว"))
        // A cut-off index and an index padded past 9 shl 20 characters are both ignored, so the
        // count from the 300-entry index stays on screen.
        w.data("index", """{"mon":[""")
        w.data("index", """{"mon":[],"pad":"${"x".repeat(9 shl 20)}"}""")
        assertTrue(w.screen().contains("§7300 ตัว"))
    }

    @Test
    fun adminScreenIsForOperatorsOnly() {
        val w = WikiHost.opened(gameDir)
        w.data("admin", """{"op":true}""")
        w.click("ADMIN")
        // Losing operator status while the admin screen is open must switch that screen to the
        // operators-only notice.
        w.data("admin", """{"op":false}""")
        assertTrue(w.screen().contains("เฉพาะ OP เท่านั้น"))
    }

    @Test
    fun typeDefencesMultiplyOverBothTypes() {
        val grassPoison = WkTypes.defences(listOf("grass", "poison"))
        // Each value is the product of the factors against both types, so 0.5 and 0.5 give the
        // 0.25 below, and 0.5 and 2 give the neutral 1.0 for ground.
        assertEquals(2.0, grassPoison["fire"])
        assertEquals(0.25, grassPoison["grass"])
        assertEquals(1.0, grassPoison["ground"])
        // A zero from either type makes the product zero, whatever the other type gives.
        assertEquals(0.0, WkTypes.defences(listOf("ground", "flying"))["electric"])
        assertEquals("×0.25", WkTypes.multiplierText(0.25))
        // Whole multipliers print without a decimal part, so 4.0 shows as ×4, while 0.25 keeps its
        // digits.
        assertEquals("×4", WkTypes.multiplierText(4.0))
    }
}
