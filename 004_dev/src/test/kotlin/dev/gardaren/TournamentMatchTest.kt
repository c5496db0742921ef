/*
 * Checks the match screens and the card bridge: a prep card's countdown and buttons, a starter
 * pick limited to the lead count, and the state that TournamentMenuBridge hands to the quick menu.
 * Each test boots a fresh TournamentHost, feeds it open or sync JSON, and compares the sent action
 * strings.
 */
package dev.gardaren

import dev.gardaren.client.TournamentMenuBridge
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TournamentMatchTest {
    @TempDir
    lateinit var gameDir: Path

    @Test
    fun prepCardCountsDownAndJoins() {
        val t = TournamentHost(gameDir)
        t.open("prep", """{"id":"t3","name":"Live Cup","secondsUntilMatches":125,"opponent":"Bob","arena":0}""")
        val screen = t.screen()
        // 125 seconds is drawn as 2:05 (2 × 60 + 5), and arena 0 as "Arena 0".
        assertTrue(screen.contains("text \"2:05\"") && screen.contains("§7สนาม: §fArena 0"), screen)
        t.click("JOIN")
        t.sync("prep", """{"id":"t3","hold":true}""")
        // A sync with hold true switches the card to its waiting text.
        assertTrue(t.screen().contains("รอแอดมินเริ่ม"))
        t.click("SPECTATE")
        assertEquals(listOf("join {\"id\":\"t3\"}", "spectate {\"id\":\"t3\"}"), t.actions())
    }

    @Test
    fun starterPickSendsTheLeadsInClickOrderOnce() {
        val t = TournamentHost(gameDir)
        t.open("startSelect", """{"matchId":"m1","leads":2,"pokemon":[
            {"iconNbt":"{id:\"cobblemon:poke_ball\",count:1}","displayName":"Pikachu"},
            {"displayName":"Eevee"},{"displayName":"Bulbasaur"}]}""")
        // Pikachu's iconNbt is drawn as a poke_ball item; the other two entries have no icon.
        assertTrue(t.screen().contains("item 1 cobblemon:poke_ball"))
        t.click("§fEevee")
        t.click("§fPikachu")
        // leads is 2, so the third click, on Bulbasaur, adds nothing.
        t.click("§fBulbasaur")
        t.click("CONFIRM")
        t.click("SENT — WAITING OPPONENT")
        t.command("close")
        assertTrue(t.screen().contains("§aEevee"))
        // The picks are sent once, in click order: Eevee is index 1 and Pikachu is index 0, so
        // starters is [1,0]; clicking the sent label again sends nothing.
        assertEquals(listOf("starters {\"matchId\":\"m1\",\"starters\":[1,0]}"), t.actions())
    }

    @Test
    fun matchCardBridgeGivesTheQuickMenuItsStateAndReadies() {
        val t = TournamentHost(gameDir)
        t.sync("card", """{"matchId":"m1","opponent":"Bob","arena":2,"secs":95,"oppReady":true,"noShow":-1}""")
        // All values are strings: arena 2 gives "2", secs 95 gives "95" and noShow −1 gives "−1".
        assertEquals(listOf("m1", "Tournament", "Bob", "2", "95", "NORMAL", "0", "1", "", "-1"), TournamentMenuBridge.state()!!.toList())
        TournamentMenuBridge.act("ready")
        TournamentMenuBridge.act("leave")
        // Only ready sends an action; leave sends nothing here.
        assertEquals(listOf("cardReady {\"matchId\":\"m1\"}"), t.actions())
        t.sync("card", """{"matchId":""}""")
        // An empty matchId clears the bridge state to null.
        assertNull(TournamentMenuBridge.state())
    }
}
