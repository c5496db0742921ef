/*
 * Opens a live bracket in a fresh TournamentHost and checks the admin moves sent from it: seat
 * swaps by clicking two players, a reshuffle, and the right-click match menu for a restart, a
 * forced winner and a confirmed both-out. The second test checks what each close does: first the
 * menu, then the selection, then the bracket itself. Re-opening with the same JSON refreshes the
 * bracket without sending another open.
 */
package dev.gardaren

import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TournamentBracketTest {
    @TempDir
    lateinit var gameDir: Path

    private val a = "11111111-1111-1111-1111-111111111111"
    private val c = "33333333-3333-3333-3333-333333333333"
    /**
     * Round 1: m1 is Alice against Bob in battle, and m2 is Cara against Dan, won by Cara. Round 2
     * holds only m3, with Cara in the p2 seat.
     */
    private val bracket = """{"id":"t3","name":"Live Cup","canEdit":true,"isAdmin":true,"arenaCount":2,"bracket":{"rounds":[
        {"matches":[{"id":"m1","p1":"$a","p1Name":"Alice","p2":"22222222-2222-2222-2222-222222222222","p2Name":"Bob","state":"IN_BATTLE"},
                    {"id":"m2","p1":"$c","p1Name":"Cara","p2":"44444444-4444-4444-4444-444444444444","p2Name":"Dan","winner":"$c"}]},
        {"matches":[{"id":"m3","p2":"$c","p2Name":"Cara"}]}]}}"""

    @Test
    fun adminSwapsSeatsReshufflesAndSettlesAMatch() {
        val t = TournamentHost(gameDir)
        t.open("bracket", bracket)
        assertTrue(t.screen().contains("text \"รอบ 1 · สนาม 2\""))
        t.click("Alice")
        // Seats count across round 1 as Alice 0, Bob 1, Cara 2 and Dan 3, so this swap sends a 0
        // and b 2.
        t.click("Cara")
        t.click("RESHUFFLE")
        // A right-click (button 1) on Bob opens the menu for his match m1.
        t.click("Bob", button = 1)
        t.click("§eRestart Battle")
        t.click("Bob", button = 1)
        t.click("§aSet Winner: §fAlice")
        t.click("Bob", button = 1)
        t.click("§cSet Both Out")
        // Both Out is sent only after its confirm label is clicked.
        t.click("§cConfirm Both Out?")
        t.command("close")
        assertEquals(listOf(
            "bracketOpen {\"id\":\"t3\"}",
            "adminSwapSeed {\"id\":\"t3\",\"a\":0,\"b\":2}",
            "adminReshuffle {\"id\":\"t3\"}",
            "adminRestartMatch {\"matchId\":\"m1\"}",
            "adminForceWinner {\"id\":\"t3\",\"matchId\":\"m1\",\"winner\":\"$a\"}",
            "adminBothOut {\"id\":\"t3\",\"matchId\":\"m1\"}",
            "bracketClose "), t.actions())
    }

    @Test
    fun escapeClosesTheMenuThenTheSelectionThenTheBracket() {
        val t = TournamentHost(gameDir)
        t.open("bracket", bracket)
        t.click("Dan", button = 1)
        // m2 already has a winner, so Dan's menu offers no moves.
        assertTrue(t.screen().contains("§7Match already finished"))
        t.command("close")
        t.click("Alice")
        t.command("close")
        // Two closes drop the menu and then the selection, and the bracket is still open.
        assertTrue(t.screen().contains("§7แอดมิน:"))
        // The same data again refreshes the open bracket instead of reopening it.
        t.open("bracket", bracket)
        t.command("close")
        // Only one bracketOpen is sent, and the single final close sends bracketClose.
        assertEquals(listOf("bracketOpen {\"id\":\"t3\"}", "bracketClose "), t.actions())
    }
}
