/*
 * Walks the homes page of the quick menu. The server's list of homes arrives through a recv
 * command. Choosing a home leads to teleport and delete, which go out as MenuButtonClickPayload
 * ids made of a prefix and the home name. The chosen icon is not sent; it is written to a JSON
 * file under the test's game directory.
 */
package dev.melrito

import dev.melrito.network.MenuButtonClickPayload
import dev.melrito.network.RequestHomesPayload
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HomeTest : HostTest() {
    private fun openHomes() {
        openMenu()
        clickText("Homes")
        // Delivered only after the page is open, as the answer to the single RequestHomesPayload
        // checked below.
        run("recv HomesPayload [\"base\",\"farm\",\"nether\"]")
    }

    @Test
    fun homesListTeleportsAndKeepsTheChosenIconInTheClientConfig() {
        openHomes()
        assertEquals(1, sent<RequestHomesPayload>().size)
        clickText("farm")
        clickText("CHANGE ICON")
        click("item 1 cobblemon:poke_ball")
        // The regex requires the picked item to be drawn right before the "farm" label.
        assertTrue(run("screen").contains(Regex("item 1 cobblemon:poke_ball at \\d+,\\d+\\s+text \"farm\"")))
        val file = gameDir.resolve("config/huataewmonmenu_client/home_icons.json")
        assertTrue(Files.readString(file).contains("\"farm\": \"cobblemon:poke_ball\""))
        clickText("TELEPORT")
        assertEquals(listOf(MenuButtonClickPayload("__home__farm")), sent<MenuButtonClickPayload>())
    }

    @Test
    fun deleteTakesTwoClicksAndABlankNameSetsNoHome() {
        openHomes()
        clickText("nether")
        clickText("DELETE")
        // The first DELETE only arms the confirm button; nothing is sent yet.
        assertTrue(sent<MenuButtonClickPayload>().isEmpty())
        clickText("CONFIRM DELETE")
        assertEquals(listOf(MenuButtonClickPayload("__delhome__nether")), sent<MenuButtonClickPayload>())

        run("recv OpenMenuPayload")
        clickText("Homes")
        clickText("+ SET HOME")
        // A name of only spaces followed by Enter is refused, and the HOME NAME prompt stays open.
        run("type   ", "key 257")
        assertTrue(run("screen").contains("text \"HOME NAME\""))
        run("type mine")
        clickText("CONFIRM")
        assertEquals(MenuButtonClickPayload("__sethome__mine"), sent<MenuButtonClickPayload>().last())
    }
}
