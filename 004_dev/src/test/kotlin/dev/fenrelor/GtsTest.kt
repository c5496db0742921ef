/*
 * Tests the GTS market screen through HostTest commands. market() feeds an open listing set and an
 * expired set with recv GtsDataPayload. Tests then click drawn text and check the typed payloads
 * sent. The test treats L2 as the local player's own listing, and isAdmin exposes the ADMIN
 * button. The last test checks that the list or grid choice is written to a file in the Fabric
 * config dir and mirrored in GtsScreen.gridView.
 */
package dev.fenrelor

import dev.fenrelor.client.GtsScreen
import dev.fenrelor.network.GtsAdminSavePayload
import dev.fenrelor.network.GtsBuyPayload
import dev.fenrelor.network.GtsCancelPayload
import dev.fenrelor.network.GtsClosePayload
import dev.fenrelor.network.GtsSellItemPayload
import dev.fenrelor.network.GtsSellPokemonPayload
import dev.fenrelor.network.ReqGtsAdminPayload
import dev.fenrelor.network.ReqGtsPartyPayload
import dev.fenrelor.network.ReqGtsPayload
import dev.melrito.HostTest
import java.nio.file.Files
import net.fabricmc.loader.api.FabricLoader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GtsTest : HostTest() {
    /**
     * Two hours past the wall clock, so the open listings are still live while the tests run.
     */
    private val later = System.currentTimeMillis() + 7_200_000
    private val open = """{"listings":[{"listingUuid":"L1","endTime":$later,"sellerName":"Alice","isPokemon":true,"isShiny":true,""" +
        """"pokemonName":"Pikachu","pokemonLevel":25,"gender":"MALE","price":50000,"ability":"Static|HA","types":"Electric"},""" +
        """{"listingUuid":"L2","endTime":$later,"sellerName":"player","itemName":"minecraft:paper|Paper","itemCount":16,"price":1200},""" +
        """{"listingUuid":"L3","endTime":${later + 1000},"sellerName":"Bob","itemName":"gold_ingot","itemCount":3,"price":900}],""" +
        """"currencySymbol":"PD","isAdmin":true}"""
    /**
     * endTime 1000 is far in the past, which makes this the claimable expired listing.
     */
    private val expired = """[{"listingUuid":"L9","endTime":1000,"sellerName":"Player","itemName":"egg","itemCount":5,"price":300}]"""

    private fun market() = run("recv GtsDataPayload open $open", "recv GtsDataPayload expired $expired")

    @Test
    fun marketBuysCancelsOwnAndClaimsExpired() {
        market()
        val s = run("screen")
        // A shiny male Pikachu gets the star, level and male sign. gold_ingot's price carries the
        // currency symbol PD.
        assertTrue(s.contains("text \"§6★ Pikachu §7Lv.25 §9♂\"") && s.contains("text \"900 PD\""), s)
        // The expired egg is drawn before the open listings.
        assertTrue(s.indexOf("egg") < s.indexOf("Pikachu"), s)
        clickText("§6★ Pikachu §7Lv.25 §9♂")
        // Only the part of "Static|HA" before the bar is shown.
        assertTrue(run("screen").contains("text \"Static\""))
        // BUY needs CONFIRM before GtsBuyPayload is sent.
        clickText("BUY"); clickText("CONFIRM")
        assertEquals(listOf(GtsBuyPayload("L1")), sent<GtsBuyPayload>())
        // For "minecraft:paper|Paper", the name after the bar is shown with its count.
        clickText("§fPaper §7x16")
        clickText("CANCEL LISTING"); clickText("CONFIRM")
        clickText("§fegg §7x5")
        // Claiming an expired listing also sends GtsCancelPayload, and the claimed egg then
        // disappears from the screen.
        clickText("CLAIM")
        assertEquals(listOf(GtsCancelPayload("L2"), GtsCancelPayload("L9")), sent<GtsCancelPayload>())
        assertFalse(run("screen").contains("egg"))
        clickText("REFRESH")
        // REFRESH adds to the listing requests already sent, making three in all.
        assertEquals(3, sent<ReqGtsPayload>().size)
    }

    @Test
    fun escapeTellsTheServerAndReturnsToTheParent() {
        openMenu(); market()
        // Escape sends GtsClosePayload and reopens the menu the GTS was opened from.
        assertTrue(run("close").contains("screen opened: QuickMenuScreen"))
        assertEquals(1, sent<GtsClosePayload>().size)
    }

    @Test
    fun sellPokemonSendsThePartyPositionAndPrice() {
        market()
        clickText("SELL POKEMON")
        assertEquals(1, sent<ReqGtsPartyPayload>().size)
        // Mew is the third entry (index 2) although its slot field is 4. The sale sends 2, its
        // position in this list.
        run("recv GtsDataPayload party [{\"slot\":0,\"isEmpty\":false,\"pokemonName\":\"Eevee\",\"level\":12},{\"slot\":1},{\"slot\":4,\"isEmpty\":false,\"pokemonName\":\"Mew\",\"level\":50}]")
        clickText("LIST FOR SALE")
        // With no Pokémon chosen, LIST FOR SALE sends nothing.
        assertEquals(emptyList<GtsSellPokemonPayload>(), sent<GtsSellPokemonPayload>())
        clickText("Mew")
        run("type 70000")
        clickText("LIST FOR SALE")
        assertEquals(listOf(GtsSellPokemonPayload(2, 70000.0)), sent<GtsSellPokemonPayload>())
    }

    @Test
    fun sellItemMaxTakesAllMatchingStacks() {
        // Paper sits in slots 0 and 9 (20 + 30), with eggs in slot 3 as a non-matching item.
        run("give 0 minecraft:paper 20", "give 9 minecraft:paper 30", "give 3 minecraft:egg 5")
        market()
        clickText("SELL ITEM")
        click("item 20 minecraft:paper")
        // The price field is found by its placeholder text.
        clickText("§8เช่น 10000"); run("type 500")
        // MAX takes all matching paper: 20 + 30 = 50. The payload carries slot 0 and price 500.0.
        clickText("MAX")
        clickText("LIST FOR SALE")
        assertEquals(listOf(GtsSellItemPayload(500.0, 50, 0, "Paper")), sent<GtsSellItemPayload>())
        assertTrue(run("screen").startsWith("screen GtsScreen"))
    }

    @Test
    fun adminSavesTheConfigAndRefusesANonNumber() {
        market()
        clickText("ADMIN")
        assertEquals(1, sent<ReqGtsAdminPayload>().size)
        run("recv GtsDataPayload admin {\"tierFloors\":{\"legendary\":100000},\"ivFloors\":[0,0,0,0,0,0],\"maxPrice\":9000000,\"maxListingsPerPlayer\":5,\"listingDurationHours\":48,\"taxPercent\":5}")
        assertTrue(run("screen").let { it.startsWith("screen GtsAdminScreen") && it.contains("100000") }, run("screen"))
        // Editing the 48 hours field to contain an x makes SAVE send nothing.
        clickText("48"); run("key 259", "key 259", "type x")
        clickText("✔ SAVE")
        assertEquals(emptyList<GtsAdminSavePayload>(), sent<GtsAdminSavePayload>())
        run("key 259", "type 24")
        clickText("✔ SAVE")
        val saved = sent<GtsAdminSavePayload>().single().json
        // The saved json keeps the untouched legendary floor next to the new 24 hours.
        assertTrue(saved.contains("\"listingDurationHours\":24") && saved.contains("\"legendary\":100000"), saved)
        // The server's admin reply after the save puts the notice text on screen.
        run("recv GtsDataPayload admin {\"listingDurationHours\":24}")
        assertTrue(run("screen").contains("บันทึกแล้ว"))
    }

    @Test
    fun listOrGridChoiceIsKeptInTheConfigDir() {
        market()
        val file = FabricLoader.getInstance().configDir.resolve("fenrelor_client_view.txt")
        val refresh = Regex("text \"REFRESH\" at (\\d+),(\\d+)").find(run("screen"))!!.groupValues
        // the square toggles sit left of Refresh: grid, then list
        run("click ${refresh[1].toInt() - 24} ${refresh[2].toInt() + 4}")
        // Each click writes the choice to the file straight away and updates the static
        // GtsScreen.gridView.
        assertEquals("grid", Files.readString(file))
        assertTrue(GtsScreen.gridView)
        run("click ${refresh[1].toInt() - 44} ${refresh[2].toInt() + 4}")
        assertEquals("list", Files.readString(file))
        assertFalse(GtsScreen.gridView)
    }
}
