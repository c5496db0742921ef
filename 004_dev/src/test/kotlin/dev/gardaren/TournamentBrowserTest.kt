/*
 * Opens the tournament browser, history and rules screens from JSON in a fresh TournamentHost and
 * checks the actions they send and the screen they return to. openScreen() reads the current
 * screen's class name to confirm BACK lands on TournamentMenuScreen. The last test checks that
 * unreadable sync data leaves an empty browser instead of the old list.
 */
package dev.gardaren

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.pokemon.Species
import java.nio.file.Path
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TournamentBrowserTest {
    @TempDir
    lateinit var gameDir: Path

    /**
     * The simple class name of the open screen, or null when no screen is open.
     */
    private fun openScreen() = class_310.method_1551().field_1755?.javaClass?.simpleName

    @Test
    fun browserSendsTheActionOfTheSelectedTournament() {
        val t = TournamentHost(gameDir)
        t.open("menu", """{"isAdmin":false,"list":[
            {"id":"t1","name":"Spring Cup","state":"OPEN","phase":"REGISTER","count":3,"maxPlayers":16},
            {"id":"t2","name":"Live Cup","state":"RUNNING","phase":"CLOSED","count":8},
            {"id":"t0","name":"Old Cup","state":"FINISHED","count":4}]}""")
        // Of the three tournaments, only t0 is FINISHED.
        assertTrue(t.screen().contains("text \"FINISHED (1)\""))
        // Before any row is clicked, REGISTER acts on t1.
        t.click("REGISTER")
        t.click("Live Cup")
        t.click("SPECTATE")
        // After Live Cup is selected, SPECTATE and BRACKET both act on t2.
        t.click("BRACKET")
        assertEquals(listOf("register {\"id\":\"t1\"}", "spectate {\"id\":\"t2\"}", "bracket {\"id\":\"t2\"}"), t.actions())
    }

    @Test
    fun historyViewAsksForThatBracketAndBackReturnsToTheBrowser() {
        val t = TournamentHost(gameDir)
        t.open("history", """{"list":[{"id":"h1","name":"Winter Cup","champion":"Alice","count":16},
            {"id":"h2","name":"Fall Cup","champion":"Dan","count":8}]}""")
        // Fall Cup's champion Dan is drawn first, with "-" in second place because the data names
        // no runner-up.
        assertTrue(t.screen().contains("§eที่ 1 §fDan  §7ที่ 2 §f-"))
        // nth = 1 picks the second row, h2.
        t.click("VIEW", nth = 1)
        t.click("BACK")
        assertEquals(listOf("bracket {\"id\":\"h2\"}"), t.actions())
        assertEquals("TournamentMenuScreen", openScreen())
    }

    @Test
    fun rulesDrawBanLinesRedAndTheBannedSpecies() {
        PokemonSpecies.INSTANCE.register(Species("Mewtwo"))
        val t = TournamentHost(gameDir)
        t.open("rules", """{"name":"Spring Cup","lines":["Best of three.","ห้ามใช้ §aไอเทม"],"banned":["mewtwo"]}""")
        val screen = t.screen()
        // The line holding ห้ามใช้ is drawn with §c in front and its own §a removed.
        assertTrue(screen.contains("text \"§cห้ามใช้ ไอเทม\""), screen)
        // Mewtwo is registered first, so the banned "mewtwo" is drawn as a pokemon item icon.
        assertTrue(screen.contains("item 1 cobblemon:pokemon_item"), screen)
        t.click("BACK")
        assertEquals("TournamentMenuScreen", openScreen())
    }

    @Test
    fun unreadableDataLeavesAnEmptyBrowser() {
        val t = TournamentHost(gameDir)
        t.open("menu", """{"list":[{"id":"t1","name":"Spring Cup","state":"OPEN","phase":"REGISTER"}]}""")
        // "list" is a string rather than an array, and the browser falls back to its empty text
        // instead of keeping Spring Cup.
        t.sync("menu", """{"list":"oops"}""")
        assertTrue(t.screen().contains("ยังไม่มีทัวร์นาเมนต์"))
    }
}
