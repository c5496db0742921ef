/*
 * Tests answers to teleport requests: requests arrive as payloads, show on the HUD, in a popup and
 * in the quick menu, and each deny or held accept sends one TpaResponsePayload naming the
 * requester. FtbClientState.pendingTpa holds the open requests, which change on a cancel, a repeat
 * from the same player, or a timeout.
 */
package dev.melrito

import dev.melrito.client.FtbClientState
import dev.melrito.network.TpaResponsePayload
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TpaTest : HostTest() {
    /**
     * The UUID ends in the digit n so each test player gets its own id; Carl's timeout of 1 lapses
     * within the 1100 ms sleep below, so it counts seconds.
     */
    private fun request(name: String, n: Int, timeout: Int = 60) =
        run("recv TpaRequestPayload $name 0b0c3d7e-1111-4a5b-9c9d-00000000000$n $timeout")

    @Test
    fun hudCardOpensThePopupWhereDenyAndHoldToAcceptAnswer() {
        request("Alice", 1); request("Bob", 2)
        val hud = run("hud")
        assertTrue(hud.contains("text \"Alice\"") && hud.contains("text \"Bob\""), hud)
        // Clicking the HUD hint needs a tick before the popup opens.
        click("text \"[G] เปิดเพื่อตอบรับ\"", from = "hud")
        run("tick")
        assertTrue(run("screen").startsWith("screen TpaPopup"))
        // The last DENY in the dump belongs to Bob, the later request, as the sent payload shows.
        val deny = Regex("text \"DENY\" at (\\d+),(\\d+)").findAll(run("screen")).last().groupValues
        run("click ${deny[1].toInt() + 1} ${deny[2].toInt() + 1}")
        assertEquals(listOf(TpaResponsePayload("Bob", false)), sent<TpaResponsePayload>())
        // The shorter hold sends nothing; the longer one accepts Alice and closes the popup.
        clickText("HOLD", " 0 200")
        assertEquals(1, sent<TpaResponsePayload>().size)
        clickText("HOLD", " 0 800")
        assertEquals(TpaResponsePayload("Alice", true), sent<TpaResponsePayload>().last())
        assertEquals("screen: none", run("screen").trim())
    }

    @Test
    fun quickMenuStripAnswersAndCancelledOrLapsedRequestsGo() {
        request("Alice", 1); request("Bob", 2); request("Carl", 3, 1); request("Dan", 4)
        // Cancelling Dan's id drops him, and Alice's repeated request moves her behind Carl.
        run("recv TpaCancelPayload 0b0c3d7e-1111-4a5b-9c9d-000000000004")
        request("Alice", 1)
        assertEquals(listOf("Bob", "Carl", "Alice"), FtbClientState.pendingTpa.map { it.name })
        // Waiting past Carl's one-second timeout lets his request lapse before the strip is drawn.
        Thread.sleep(1100)
        openMenu()
        val strip = run("screen")
        assertTrue(strip.contains("text \"TPA REQUESTS\"") && !strip.contains("Carl") && !strip.contains("+1"), strip)
        // The first DENY on the strip belongs to Bob.
        val bob = Regex("text \"DENY\" at (\\d+),(\\d+)").find(strip)!!.groupValues
        run("click ${bob[1].toInt() + 1} ${bob[2].toInt() + 1}")
        clickText("HOLD TO ACCEPT", " 0 800")
        assertEquals(listOf(TpaResponsePayload("Bob", false), TpaResponsePayload("Alice", true)), sent<TpaResponsePayload>())
        // Answered requests leave the pending list.
        assertTrue(FtbClientState.pendingTpa.isEmpty())
    }
}
