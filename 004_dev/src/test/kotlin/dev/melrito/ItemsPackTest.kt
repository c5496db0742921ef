/*
 * Drives the item pack manager and viewer through the shared Session helpers, which are reset
 * before each test, using fixed screen coordinates. Pack lists, views and currencies arrive as
 * recv commands with JSON. The tests check the PackEditPayload, PackUsePayload and
 * RequestViewPayload messages the screens send. edits() keeps only the start of each edit's JSON,
 * so one string compares action, pack id and type.
 */
package dev.melrito

import dev.melrito.Session.at
import dev.melrito.Session.run
import dev.melrito.Session.screen
import dev.melrito.Session.sent
import dev.melrito.itemspack.PackEditPayload
import dev.melrito.itemspack.PackUsePayload
import dev.melrito.itemspack.RequestViewPayload
import host.Wire
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ItemsPackTest {
    @BeforeEach
    fun reset() = Session.reset()

    /**
     * A RANDOM pack with two entries: 16 grass blocks at 50 percent, and a 10 to 100 currency
     * range with percent -1. The viewer draws them as "50.00%" and "10-100 T", using the
     * currency's symbol.
     */
    private val box = """{"id":"p2","name":"Lucky Box","type":"RANDOM","iconSnbt":"{id:\"minecraft:ender_pearl\",count:1}","entries":[{"kind":"ITEM","itemSnbt":"{id:\"minecraft:grass_block\",count:16}","count":16,"percent":50},{"kind":"CURRENCY","currencyId":"impactor:tokens","minAmount":10,"maxAmount":100,"percent":-1}]}"""
    private val packs = """[{"id":"p1","name":"Starter","type":"ITEMS","entries":[]},$box]"""
    private val currencies = """[{"id":"impactor:tokens","symbol":"T"}]"""

    /**
     * Cuts each JSON before its name field:
     * `{"action":"delete","packId":"p2","type":"ITEMS","name":...}` becomes
     * `{"action":"delete","packId":"p2","type":"ITEMS"`.
     */
    private fun edits() = sent<PackEditPayload>().map { it.json.substringBefore(",\"name\"") }

    @Test
    fun managerGivesCreatesAndEditsPacks() {
        run("recv PackListPayload ${at(packs)} $currencies true", "recv OpenManagerPayload")
        assertTrue(screen().startsWith("ManagerScreen") && screen().contains("Lucky Box"))
        // Give the first pack; create a random pack (a blank name sends nothing)
        run("click 115 132", "click 470 37", "click 280 225", "type Event Box", "click 280 225")
        // Edit Lucky Box: per-entry percent of the first entry, then remove the second entry, then delete the pack
        run("click 220 132", "click 395 142", "type 40", "click 300 211", "click 440 166", "click 300 305")
        assertEquals(listOf("""{"action":"giveself","packId":"p1","type":"ITEMS"""", """{"action":"create","packId":"","type":"RANDOM"""",
            """{"action":"setpercent","packId":"p2","type":"ITEMS"""", """{"action":"remove","packId":"p2","type":"ITEMS"""",
            """{"action":"delete","packId":"p2","type":"ITEMS""""), edits())
        // The typed 40 is sent as 40.0, for entry index 0 with slot -1.
        assertTrue(sent<PackEditPayload>()[1].json.contains("\"name\":\"Event Box\"") && sent<PackEditPayload>()[2].json.contains("\"index\":0,\"slot\":-1,\"percent\":40.0"))
    }

    @Test
    fun aPackItemIsUsedAndItsContentsViewed() {
        // The custom_data tag carries the pack id and type that the client reads when the item is
        // used.
        run("""give {id:"minecraft:chest",count:1,components:{"minecraft:custom_data":{huataewmonitemspack:{pack_id:"p2",pack_type:"RANDOM"}}}}""")
        // Using a tagged chest on a block succeeds; the next two ticks send the use packet and
        // then the view request for p2.
        assertTrue(run("use 0 64 0").contains("block SUCCESS"))
        run("click 300 200", "tick", "tick")
        assertEquals(listOf(PackUsePayload(true)), sent<PackUsePayload>())
        assertEquals(listOf(RequestViewPayload("p2")), sent<RequestViewPayload>())
        run("recv PackListPayload ${at(packs)} $currencies false", "recv PackViewPayload $box")
        val view = screen()
        assertTrue(view.startsWith("ViewScreen") && view.contains("10-100 T") && view.contains("50.00%"))
    }

    @Test
    fun plainItemsAndBadPacksAreLeftAlone() {
        run("give ender_pearl 4")
        assertTrue(run("use 0 64 0").contains("item PASS"))
        // A plain item passes, and a view payload that is not JSON opens no screen and sends
        // nothing.
        run("click 300 200", "tick", "tick", "recv PackViewPayload {not a pack")
        assertTrue(Wire.SENT_PAYLOADS.isEmpty())
        assertTrue(run("screen").contains("screen: none"))
    }
}
