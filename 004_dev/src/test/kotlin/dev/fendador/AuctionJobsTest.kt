/*
 * Runs each auction job on the client through the host. It delivers the server's data kinds,
 * clicks through the market screens, and checks what is drawn and which AucActionPayloads are
 * sent. openMarket feeds the board, the listing limits and the claims before open, and opening the
 * market itself sends open and then claims. Lot end times are set relative to the clock, so
 * sorting by ending time follows the offsets below.
 */
package dev.fendador

import dev.fendador.network.AucActionPayload
import dev.fendador.network.AucDataPayload
import dev.melrito.HostTest
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** One test per auction job: the server's data in, the screens used, what shows and what is sent. */
class AuctionJobsTest : HostTest() {
    /**
     * Delivers straight to client networking, skipping the host's recv command.
     */
    private fun data(kind: String, json: String) = ClientPlayNetworking.deliver(AucDataPayload.of(kind, json))

    /** The actions sent so far, "action json" each. */
    private fun actions() = sent<AucActionPayload>().map { "${it.action} ${it.json}" }

    private fun openMarket() {
        // The three data kinds come before open, so the screen has them when it opens.
        data("board", board()); data("listinfo", LISTINFO); data("claims", CLAIMS); data("open", "")
        run("screen")
    }

    @Test
    fun marketShowsLotsSearchKindsSortsAndHoverCards() {
        openMarket()
        assertEquals(listOf("open {}", "claims {}"), actions())
        val s = run("screen")
        // The quota line shows 1 used of quota 5 with premiumExtra 2, and the buyout button
        // formats 8000 as 8,000.
        listOf("§d★ Server Auction", "§d✦ §bPikachu §9♂ §7Lv.25", "§fGold Ingot §7x32", "§7ช่องประมูล §f1§7/§f5 §8(+2 Premium)", "BUY 8,000")
            .forEach { assertTrue(s.contains("\"$it\""), it) }
        val icon = Regex("item 1 cobblemon:pokemon_item at (\\d+),(\\d+)").find(s)!!
        // A zero scroll at 4 pixels inside the Pokemon icon brings up its card with the nature and
        // the 252 EVs.
        val card = run("scroll ${icon.groupValues[1].toInt() + 4} ${icon.groupValues[2].toInt() + 4} 0", "screen")
        assertTrue(card.contains("text \"§7Nature §fTimid\"") && card.contains("text \"252\""), card)
        clickText("ค้นหา"); run("type eev")
        val found = run("screen")
        assertTrue(found.contains("§bEevee") && !found.contains("Pikachu") && !found.contains("Ender Pearl"), found)
        // Three backspaces erase eev.
        repeat(3) { run("key 259") }
        clickText("§fทั้งหมด"); clickText("§7Pokemon")
        val ending = run("screen")
        // Filtering to Pokemon drops the item lot. Sorting by ending time puts Eevee, 45 seconds
        // left, before Pikachu, 10 minutes left.
        assertTrue(!ending.contains("Gold Ingot") && ending.indexOf("Eevee") < ending.indexOf("Pikachu"), ending)
        clickText("§7เรียง §fใกล้ปิด"); clickText("§7แพง")
        val rich = run("screen")
        // By price, Pikachu with bid 1200 comes before Eevee with bid 250.
        assertTrue(rich.indexOf("Pikachu") < rich.indexOf("Eevee"), rich)
    }

    @Test
    fun detailBidsWithPresetsBuysOutInTwoStepsAndRemovesOrCancels() {
        openMarket()
        clickText("§d✦ §bPikachu §9♂ §7Lv.25")
        data("detail", """{"lot":${PIKACHU},"history":[{"name":"Bob","amount":1200,"at":1}]}""")
        run("screen")
        // The +10% preset adds 10% of nextBid 1300, so the bid sent is 1430.
        clickText("+10%"); clickText("BID")
        clickText("BUY 8,000")
        // Buyout first asks for confirmation, naming 8,000, and only ✔ sends it.
        assertTrue(run("screen").contains("§eยืนยันปิดทันที — จ่าย §68,000"))
        clickText("✔")
        clickText("ADMIN REMOVE")
        // Admin removal returns to the market screen.
        assertTrue(run("screen").startsWith("screen AucScreen"))
        clickText("§fGold Ingot §7x32")
        run("screen")
        // Gold Ingot is the player's own lot, so it offers CANCEL.
        clickText("CANCEL")
        // Only these four action kinds are compared, in send order.
        assertEquals(listOf("bid {\"id\":\"L2\",\"amount\":1430}", "buyout {\"id\":\"L2\"}", "admin_remove {\"id\":\"L2\"}", "cancel {\"id\":\"L3\"}"),
            actions().filter { it.split(" ")[0] in setOf("bid", "buyout", "admin_remove", "cancel") })
    }

    @Test
    fun claimsTabClaimsALot() {
        openMarket()
        // Opening the claims tab asks again, which adds a second claims action.
        clickText("§fทั้งหมด"); clickText("§7กล่องรับของ (1)")
        assertTrue(run("screen").contains("\"§fPaper §7x3\""))
        clickText("CLAIM")
        assertEquals(listOf("open {}", "claims {}", "claims {}", "claim {\"id\":\"C1\"}"), actions())
    }

    @Test
    fun sellAPokemonAndAnItemWithTheLocalRefusals() {
        openMarket()
        clickText("LIST POKEMON")
        data("party", PARTY)
        run("screen")
        assertTrue(run("screen").contains("\"§7เลือกโปเกม่อนก่อน\""))
        clickText("§bBulbasaur §7Lv.12")
        // Bulbasaur's floor of 400 becomes the start. A buyout of 420 is refused locally, because
        // the hint requires at least 40 over the start.
        clickText("ไม่มี"); run("type 420")
        assertTrue(run("screen").contains("§7ปิดทันทีต้องสูงกว่าราคาเริ่มต้นอย่างน้อย 40"))
        assertTrue(clickText("LIST").contains("not taken"))
        // Clearing 420 and typing 1000 makes the buyout valid, and 6H gives 360 minutes.
        repeat(3) { run("key 259") }; run("type 1000")
        clickText("6H"); clickText("LIST")
        // Slots 9 and 10 hold 20 and 12 gold ingots.
        run("give 9 minecraft:gold_ingot 20", "give 10 minecraft:gold_ingot 12")
        clickText("LIST ITEM")
        // ALL takes both stacks, 32 in all. The listing is sent from slot 9 at start 100, the
        // minStart, for 24 hours.
        click("item 20 minecraft:gold_ingot"); clickText("ALL"); clickText("LIST")
        val listed = actions().filter { it.startsWith("list_") }
        assertEquals(listOf("list_pokemon {\"slot\":0,\"start\":400,\"buyout\":1000,\"minutes\":360,\"hours\":6,\"inc\":0,\"asServer\":false}",
            "list_item {\"slot\":9,\"amount\":32,\"name\":\"Gold Ingot\",\"start\":100,\"buyout\":0,\"minutes\":1440,\"hours\":24,\"inc\":0,\"asServer\":false}"), listed)
    }

    @Test
    fun adminEditsTheConfigAndARankThenSaves() {
        openMarket()
        clickText("⚙")
        data("admin_config", ADMIN)
        run("screen")
        click("text \"100\"")
        // End and three backspaces erase 100, then Enter commits 250.
        run("key 269", "key 259", "key 259", "key 259", "type 250", "key 257")
        assertTrue(run("screen").contains("§aตั้งเป็น 250 แล้ว"))
        run("scroll 300 200 -100", "click 620 350 0 800")
        clickText("▶")
        assertTrue(run("screen").contains("\"§aเล่นเสียงแล้ว\""))
        click("text \"EDIT\"")
        // Six backspaces erase Member before Rookie is typed.
        click("text \"Member\""); run("key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "type Rookie")
        clickText("‹ Back")
        clickText("+ ADD RAN")
        clickText("SAVE")
        val save = actions().single { it.startsWith("admin_save") }
        // The save holds the new minimum, the renamed tier and the added one.
        assertTrue(save.contains("\"minStartPrice\":250.0") && save.contains("\"name\":\"Rookie\"") && save.contains("\"node\":\"huataewauction.tier.new\""), save)
        // After saving, the config is requested again.
        assertEquals("admin_get {}", actions().last())
    }

    @Test
    fun escapeClosesTheMarketAndTellsTheServer() {
        openMarket()
        data("open", "")
        // A second open while the market is showing does not send a second open action.
        assertEquals(1, actions().count { it == "open {}" })
        run("close")
        assertEquals("close {}", actions().last())
        assertEquals("screen: none", run("screen").trim())
    }

    companion object {
        const val ME = "a01e3843-e521-3998-958a-f459800e4d11"
        /**
         * PIKACHU is built once when the companion loads, so its end time stays fixed from then
         * on, while board() recomputes the other lots on each call.
         */
        val PIKACHU = """{"id":"L2","seq":2,"seller":"Alice","sellerUuid":"11111111-1111-1111-1111-111111111111","isPokemon":true,"name":"Pikachu","level":25,""" +
            """"shiny":true,"nature":"Timid","ability":"Lightning Rod|HA","gender":"MALE","types":"electric","ivs":[31,20,31,31,31,31],"evs":[0,0,0,252,4,252],""" +
            """"icon":"{id:\"cobblemon:pokemon_item\",count:1}","startPrice":1000,"bid":1200,"bidder":"Bob","bidCount":2,"buyout":8000,"nextBid":1300,"endAt":${end(600_000)}}"""

        fun end(ms: Long) = System.currentTimeMillis() + ms

        /**
         * now and every other end time are computed when board() is called.
         */
        fun board() = """{"now":${end(0)},"currency":"coins","economy":true,"you":"$ME","lots":[""" +
            """{"id":"L1","seq":1,"serverLot":true,"name":"Ender Pearl","itemId":"minecraft:ender_pearl","count":16,"icon":"{id:\"minecraft:ender_pearl\",count:16}",""" +
            """"startPrice":50000,"nextBid":50500,"endAt":${end(3_600_000)}},$PIKACHU,""" +
            """{"id":"L3","seq":3,"seller":"Player","sellerUuid":"$ME","name":"Gold Ingot","itemId":"minecraft:gold_ingot","count":32,"startPrice":300,"nextBid":330,"endAt":${end(7_200_000)}},""" +
            """{"id":"L4","seq":4,"seller":"Carol","isPokemon":true,"name":"Eevee","level":10,"startPrice":200,"bid":250,"bidder":"Player","bidderUuid":"$ME","nextBid":275,"endAt":${end(45_000)}}]}"""

        /**
         * Quota 5 with 1 used and 2 premium extra; minimum start 100; bid step 10% with a minimum
         * of 25.
         */
        const val LISTINFO = """{"isAdmin":true,"tier":"vip","quota":5,"used":1,"premiumExtra":2,"maxHours":48,"durations":[1,6,12,24],"allowCustomDuration":true,""" +
            """"allowCustomIncrement":true,"maxIncrement":5000,"feePercent":2,"feeMin":50,"taxPercent":5,"canBuyout":true,"minStart":100,"maxPrice":1000000,"incPercent":10,"incMin":25}"""
        const val CLAIMS = """[{"id":"C1","seller":"Dave","name":"Paper","itemId":"minecraft:paper","count":3,"icon":"{id:\"minecraft:paper\",count:3}","startPrice":100,"bid":150,"bidCount":1}]"""
        /**
         * Slot 0 has a floor of 400, slot 1 is battling and slot 2 is empty.
         */
        const val PARTY = """[{"slot":0,"empty":false,"name":"Bulbasaur","level":12,"floor":400},{"slot":1,"empty":false,"name":"Charmander","level":30,"battling":true},{"slot":2}]"""
        const val ADMIN = """{"minStartPrice":100,"soundNewBid":"cobblemon:pc.on","tiers":[{"id":"default","name":"Member","node":"","priority":0,"lots":2,"maxDurationHours":24}]}"""
    }
}
