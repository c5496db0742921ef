/*
 * Drives the quick menu through host commands and checks what each screen draws and which payloads
 * go out. Each test opens the menu, by key or through openMenu, then reads the printed screen
 * dump, clicks labels by their text and compares the sent payloads by type. Cards act by their
 * type: some open a client screen, some ask the server, and plain buttons send their id and close
 * the menu. The menu opens only after a sync, and the synced JSON sets each card's type and order.
 */
package dev.melrito

import dev.melrito.client.ClientMenuState
import dev.melrito.config.GroupType
import dev.melrito.network.MenuButtonClickPayload
import dev.melrito.network.RequestOpenGtsPayload
import dev.melrito.network.RequestOpenMenuPayload
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class QuickMenuTest : HostTest() {
    @Test
    fun keyGAsksForTheMenuAndEachCardActsByItsType() {
        // The key press only queues the request, so the tick is needed before the
        // RequestOpenMenuPayload appears among the sent payloads.
        run("key 71", "tick")
        assertEquals(1, sent<RequestOpenMenuPayload>().size)
        openMenu()
        val screen = run("screen")
        // The dump starts with the screen class and its title, so startsWith checks both the
        // screen type and the server name.
        assertTrue(screen.startsWith("screen QuickMenuScreen \"Server\""), screen)
        listOf("Daily", "Homes", "Teleport", "Pay", "GTS", "Skin").forEach { assertTrue(screen.contains("text \"$it\""), it) }

        // GTS is handled on the server, so its card sends a request rather than opening a screen,
        // while Homes opens HomeScreen on the client.
        clickText("GTS")
        assertEquals(1, sent<RequestOpenGtsPayload>().size)
        clickText("Homes")
        assertTrue(run("screen").startsWith("screen HomeScreen"))
        // Closing HomeScreen leaves the quick menu showing, which the Daily click below relies on.
        run("close")
        clickText("Daily")
        // A plain button sends its id once and closes every screen, as the next check shows.
        assertEquals(listOf(MenuButtonClickPayload("daily")), sent<MenuButtonClickPayload>())
        assertEquals("screen: none", run("screen").trim())
    }

    @Test
    fun folderCardsOpenInOrderWithBreadcrumbAndButtonsSendTheirId() {
        // Spawn has sortOrder 2 and Market has 1, so Market must be drawn first, and the subgroup
        // Arenas comes before both buttons.
        openMenu("""[{"id":"warps","label":"Warps","buttons":[{"id":"spawn","label":"Spawn","tooltip":"GoToSpawn","sortOrder":2},""" +
            """{"id":"market","label":"Market","sortOrder":1}],"subGroups":[{"id":"arenas","label":"Arenas","buttons":[{"id":"a1","label":"Arena1"}]}]}]""")
        clickText("Warps")
        val folder = run("screen")
        assertTrue(folder.startsWith("screen GroupDetailScreen \"Warps\""), folder)
        // Comparing indexOf positions in the dump checks the draw order: subgroups first, then
        // buttons by ascending sortOrder.
        assertTrue(folder.indexOf("\"Arenas\"") < folder.indexOf("\"Market\"") && folder.indexOf("\"Market\"") < folder.indexOf("\"Spawn\""), folder)
        clickText("Arenas")
        // A nested folder's title joins the parent and child labels with " > ".
        assertTrue(run("screen").contains("text \"Warps > Arenas\""))
        run("close")
        // Finds where Spawn is drawn; a scroll of 0 at that point leaves the tooltip text in the
        // next dump.
        val m = Regex("text \"Spawn\" at (\\d+),(\\d+)").find(run("screen"))!!
        assertTrue(run("scroll ${m.groupValues[1]} ${m.groupValues[2]} 0", "screen").contains(": GoToSpawn"))
        clickText("Spawn")
        assertEquals(listOf(MenuButtonClickPayload("spawn")), sent<MenuButtonClickPayload>())
        assertEquals("screen: none", run("screen").trim())
    }

    @Test
    fun menuOpensOnlyAfterSyncAndNeverOverAnotherScreen() {
        // Before any MenuSyncPayload arrives, an open request shows no screen.
        assertTrue(run("recv OpenMenuPayload", "screen").contains("screen: none"))
        openMenu()
        clickText("Homes")
        // A second open request while HomeScreen is up must not replace it.
        run("recv OpenMenuPayload")
        assertTrue(run("screen").startsWith("screen HomeScreen"))
        // an unknown card type is a plain group; cards go by sortOrder
        run("recv MenuSyncPayload Server 3 3 2 [{\"id\":\"b\",\"type\":\"warp\",\"sortOrder\":2},{\"id\":\"a\",\"type\":\"pay\",\"sortOrder\":1}]")
        // Card b's type warp is not a known type and becomes GROUP, and a, with the lower
        // sortOrder, comes first.
        assertEquals(listOf("a" to GroupType.PAY, "b" to GroupType.GROUP), ClientMenuState.groups.map { it.id to it.type })
    }

    @Test
    fun premiumLineShowsTheTimeLeftFromSelfInfo() {
        // The dollar sign is escaped so the host receives the nested class name.
        val selfInfo = "recv dev.melrito.client.SelfInfoClient\$Payload"
        openMenu()
        assertTrue(run("screen").contains("text \"ไม่มี Premium\""))
        // 172830000 ms is 48 hours and 30 seconds, so the line shows 2 days.
        run("$selfInfo {\"premium\":true,\"msLeft\":172830000,\"tier\":\"gold\"}")
        assertTrue(run("screen").contains("text \"Premium · 2 วัน\""))
        // Text that is not JSON leaves the last premium line in place.
        run("$selfInfo not json")
        assertTrue(run("screen").contains("text \"Premium · 2 วัน\""))
        // 2730000 ms is 45 minutes and 30 seconds; the line shows 45, so the part below a minute
        // is dropped.
        run("$selfInfo {\"premium\":true,\"msLeft\":2730000}")
        assertTrue(run("screen").contains("text \"Premium · 45 นาที\""))
        // premium false wins over a nonzero msLeft.
        run("$selfInfo {\"premium\":false,\"msLeft\":2730000}")
        assertTrue(run("screen").contains("text \"ไม่มี Premium\""))
    }
}
