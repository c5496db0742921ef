/*
 * Checks the admin menu editor on top of HostTest. An op opens the quick menu, enters the editor,
 * and receives a group config with three groups. Edits are made through clicks and typing; saving
 * sends one MenuSavePayload whose JSON the tests parse with Gson to check order, ids, sortOrder
 * and button fields. Images for the picker are requested by name and answered with hex bytes.
 */
package dev.melrito

import com.google.gson.JsonParser
import dev.melrito.network.MenuSavePayload
import dev.melrito.network.RequestMenuConfigPayload
import dev.melrito.network.RequestMenuImageDataPayload
import dev.melrito.network.RequestMenuImagesPayload
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.HexFormat
import javax.imageio.ImageIO
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MenuEditorTest : HostTest() {
    /**
     * homes has a type, warps holds one button, and daily runs a command. warps and daily share
     * sortOrder 5.
     */
    private val config = """[{"id":"homes","label":"Homes","type":"homes","sortOrder":3},""" +
        """{"id":"warps","label":"Warps","sortOrder":5,"buttons":[{"id":"spawn","label":"Spawn","commands":["spawn"]}]},""" +
        """{"id":"daily","label":"Daily","commands":["daily"],"sortOrder":5}]"""

    private fun openEditor() {
        // Op level 2 is what makes the EDIT button appear; the second test shows there is none
        // without it.
        run("op 2")
        openMenu()
        clickText("✎ EDIT")
        run("recv MenuConfigPayload $config")
    }

    /** A card's body lies above its label. */
    private fun clickCard(label: String) {
        // The label is put into the regex without escaping. The click goes 30 pixels above the
        // label, onto the card body.
        val at = Regex("text \"$label\" at (\\d+),(\\d+)").find(run("screen"))!!.groupValues
        run("click ${at[1]} ${at[2].toInt() - 30}")
    }

    /**
     * A blank 32x16 ARGB image written as PNG and hex-encoded, as MenuImageDataPayload expects.
     */
    private fun png(): String = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB), "png", it) }
        .toByteArray().let { HexFormat.of().formatHex(it) }

    @Test
    fun adminAddsAButtonWithPickedIconAndImageAndSavesTheMenu() {
        openEditor()
        assertEquals(1, sent<RequestMenuConfigPayload>().size)
        assertEquals(1, sent<RequestMenuImagesPayload>().size)
        assertTrue(run("screen").startsWith("screen MenuEditScreen"))
        clickCard("Warps")
        clickText("+ BUTTON")
        assertTrue(run("screen").contains("text \"EDIT BUTTON\""))
        clickText("§fNew Button")
        // Key 65 with ctrl selects all of the field, so the typed text replaces the default label.
        run("key 65 ctrl", "type Market")
        clickText("§8command; command")
        // The command text is split on ';' into the two commands the saved button holds.
        run("type warp market; say hi")
        clickText("PICK")
        run("type gold")
        click("item 1 minecraft:gold_ingot")
        run("recv MenuImagesPayload [\"arena.png\",\"shop.png\"]")
        // The last PICK on screen is the image picker's, not the icon picker used above.
        val images = Regex("text \"PICK\" at (\\d+),(\\d+)").findAll(run("screen")).last().groupValues
        run("click ${images[1].toInt() + 1} ${images[2].toInt() + 1}")
        run("screen")
        // Opening the picker asks for each listed image's data by name, in list order.
        assertEquals(listOf("arena.png", "shop.png"), sent<RequestMenuImageDataPayload>().map { it.name })
        // Only arena.png gets real PNG bytes; shop.png gets three bytes.
        run("recv MenuImageDataPayload arena.png ${png()}", "recv MenuImageDataPayload shop.png 00ff00")
        val picker = run("screen")
        assertTrue(picker.contains("texture huataewmonmenu:menu_image/") && picker.contains("text \"§8...\""), picker)
        clickText("arena")
        clickText("SAVE")
        clickText("← BACK")
        // The first SAVE keeps the button and BACK returns to the group list; this SAVE sends the
        // menu and reports it on the action bar.
        assertTrue(clickText("SAVE").contains("action bar: §6[Menu] §aส่งบันทึกแล้ว"))

        val saved = JsonParser.parseString(sent<MenuSavePayload>().single().json).asJsonArray
        assertEquals(listOf("homes", "warps", "daily"), saved.map { it.asJsonObject["id"].asString })
        // The new button is at index 1, after the existing spawn button.
        val market = saved[1].asJsonObject["buttons"].asJsonArray[1].asJsonObject
        assertEquals("Market", market["label"].asString)
        assertEquals("minecraft:gold_ingot", market["icon"].asString)
        assertEquals("arena.png", market["image"].asString)
        assertEquals(listOf("warp market", "say hi"), market["commands"].asJsonArray.map { it.asString })
    }

    @Test
    fun onlyAdminsSeeEditAndSaveDropsBlankIdsAndKeepsTheNewOrder() {
        openMenu()
        assertFalse(run("screen").contains("✎ EDIT"))
        run("close")
        openEditor()
        // ◀ on Daily's card (the third) moves it before Warps
        val left = Regex("text \"§f◀\" at (\\d+),(\\d+)").findAll(run("screen")).toList()[2].groupValues
        run("click ${left[1].toInt() + 1} ${left[2].toInt() + 1}")
        clickCard("Homes")
        clickText("§fhomes")
        // Clearing homes' id leaves it blank, so the save drops that group.
        run("key 65 ctrl", "key 259")
        clickText("SAVE")
        clickText("SAVE")
        val saved = JsonParser.parseString(sent<MenuSavePayload>().single().json).asJsonArray
        // sortOrder is rewritten from the new positions, so daily gets 0 and warps gets 1.
        assertEquals(listOf("warps" to 1, "daily" to 0), saved.map { it.asJsonObject.let { g -> g["id"].asString to g["sortOrder"].asInt } })
    }
}
