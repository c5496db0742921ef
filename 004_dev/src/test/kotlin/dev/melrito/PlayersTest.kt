/*
 * Covers the quick menu's player pages: teleport requests, pay, and skin change. Each page asks
 * for or receives the online players from PLAYERS. The pages send MenuButtonClickPayload ids or a
 * PayPayload. The skin page watches the local player's tab entry on each tick to report progress.
 * It also reopens itself after the game clears the screen, until the player closes it.
 */
package dev.melrito

import dev.melrito.network.MenuButtonClickPayload
import dev.melrito.network.PayPayload
import dev.melrito.network.RequestOnlinePlayersPayload
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PlayersTest : HostTest() {
    @Test
    fun teleportListsOnlinePlayersWithSearchAndSendsTpaOrTpahere() {
        openMenu()
        clickText("Teleport")
        assertEquals(1, sent<RequestOnlinePlayersPayload>().size)
        // Typed text filters the list, so "car" leaves only the matching player.
        run("recv OnlinePlayersPayload $PLAYERS", "type car")
        val screen = run("screen")
        assertTrue(screen.contains("text \"Carol\"") && !screen.contains("text \"Alice\""), screen)
        clickText("HERE ←")
        // The HERE button sends a tpahere id built from the shown player name.
        assertEquals(listOf(MenuButtonClickPayload("__tpahere__Carol")), sent<MenuButtonClickPayload>())
        run("recv OpenMenuPayload")
        clickText("Teleport")
        run("type zz")
        // A filter with no match draws a message instead of rows.
        assertTrue(run("screen").contains("text \"ไม่พบผู้เล่น\""))
    }

    @Test
    fun payPicksAPlayerAndSendsTheAmount() {
        openMenu()
        clickText("Pay")
        run("recv OnlinePlayersPayload $PLAYERS")
        clickText("Bob")
        // The non-digit is dropped, so "15x00" is sent as 1500.
        run("type 15x00", "key 257")
        assertEquals(listOf(PayPayload("Bob", 1500)), sent<PayPayload>())
        assertTrue(run("screen").startsWith("screen QuickMenuScreen"))
    }

    @Test
    fun payRefusesAZeroAmountAndNoPlayer() {
        openMenu()
        clickText("Pay")
        // Enter before any player is picked sends nothing.
        run("recv OnlinePlayersPayload $PLAYERS", "key 257")
        clickText("Alice")
        // An amount of 0 is refused, even through CONFIRM, and the pay screen stays open.
        run("type 0", "key 257")
        clickText("CONFIRM")
        assertTrue(sent<PayPayload>().isEmpty())
        assertTrue(run("screen").startsWith("screen PayScreen"))
    }

    @Test
    fun changeSkinCopiesAPlayersSkinAndReportsTheChange() {
        // Only the first tab entry gets a skin texture; the second has none, which is also true of
        // the local player at first.
        run("tab Alice minecraft:textures/skins/alice.png", "tab Bob")
        openMenu()
        clickText("Skin")
        clickText("Bob")
        // Picking a player whose skin matches the current one sends nothing and says so.
        assertTrue(sent<MenuButtonClickPayload>().isEmpty())
        assertTrue(run("screen").contains("text \"§7ใช้สกินนี้อยู่แล้ว\""))
        clickText("Alice")
        // The copy id uses the player's uuid from PLAYERS, not the name.
        assertEquals(listOf(MenuButtonClickPayload("__skin__copy__10920508-d5d8-3eed-93d2-92f193afe7d7")), sent<MenuButtonClickPayload>())
        assertTrue(run("tick", "screen").contains("text \"§eกำลังเปลี่ยนสกิน...\""))
        // Once the local player's tab entry shows the copied texture, the next tick reports the
        // change as done.
        run("tab Player minecraft:textures/skins/alice.png", "tick")
        assertTrue(run("screen").contains("text \"§aเปลี่ยนสกินเรียบร้อย\""))
    }

    @Test
    fun skinNamesAreCheckedAndTheWatcherReopensTheScreenUntilItIsClosed() {
        openMenu()
        clickText("Skin")
        // A name with a space and '!' is refused and nothing is sent.
        run("type bad name!", "key 257")
        assertTrue(sent<MenuButtonClickPayload>().isEmpty())
        // After ctrl+A the typed name replaces the bad one, and Enter sends the set id.
        run("key 65 ctrl", "type Notch_2", "key 257")
        clickText("RESET SKIN")
        assertEquals(listOf("__skin__set__Notch_2", "__skin__reset__"), sent<MenuButtonClickPayload>().map { it.id })
        // the game closes the screen (as a respawn does): the watcher opens it again
        class_310.method_1551().method_1507(null)
        assertTrue(run("tick").contains("screen opened: ChangeSkinScreen"))
        // After an explicit close, a tick no longer reopens the skin screen.
        assertTrue(run("close", "tick", "screen").contains("screen: none"))
    }
}
