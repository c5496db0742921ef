/*
 * Tests the auction client by delivering server data as AucDataPayload and then using the drawn
 * screens by clicking text and sending key or type commands. Each test then checks either
 * AucClientState or the AucActionPayload list the client sent. Lot end times come from end, which
 * takes a millisecond offset. A negative offset therefore gives a lot that has already closed. The
 * helpers data and actions wrap delivering a payload and reading back what was sent.
 */
package dev.fendador

import dev.fendador.AuctionJobsTest.Companion.ME
import dev.fendador.AuctionJobsTest.Companion.end
import dev.fendador.client.AucClientState
import dev.fendador.network.AucActionPayload
import dev.fendador.network.AucDataPayload
import dev.fendador.network.decodeBody
import dev.fendador.network.encodeBody
import dev.melrito.HostTest
import java.io.IOException
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The rules and error paths the auction jobs rest on. */
class AuctionRulesTest : HostTest() {
    /**
     * Wraps the kind and raw JSON in an AucDataPayload and delivers it as if the server had sent
     * it.
     */
    private fun data(kind: String, json: String) = ClientPlayNetworking.deliver(AucDataPayload.of(kind, json))
    /**
     * Flattens every AucActionPayload sent so far into an "action json" string, so that tests can
     * filter by prefix such as "bid" or "list_".
     */
    private fun actions() = sent<AucActionPayload>().map { "${it.action} ${it.json}" }

    @Test
    fun longBodiesTravelGzippedAndAnOversizedOneIsRefused() {
        // Sixty lots make a long board body. A size of 60 afterwards shows that the whole body was
        // decoded.
        val lots = (1..60).joinToString(",") { """{"id":"L$it","name":"Lot number $it","startPrice":$it,"endAt":${end(60_000)}}""" }
        data("board", """{"now":${end(0)},"lots":[$lots]}""")
        assertEquals(60, AucClientState.board.lots!!.size)
        // The 3000-character note makes the admin_save body long, yet the sent json must equal the
        // original text exactly.
        val save = "{\"note\":\"${"x".repeat(3000)}\"}"
        AucClientState.send("admin_save", save)
        assertEquals(save, sent<AucActionPayload>().single().json)
        // 0x1F is the first byte of a gzip stream. The compressed form starts with it, and the
        // plain form starts with the JSON's own '{'.
        assertEquals(0x1F.toByte(), encodeBody(save, true)[0])
        assertEquals('{'.code.toByte(), encodeBody(save, false)[0])
        // Nine MiB of one repeated character compresses to very little. decodeBody still throws
        // IOException, so the refusal depends on the decoded size.
        assertThrows(IOException::class.java) { decodeBody(encodeBody("0".repeat(9 * 1024 * 1024), true)) }
    }

    @Test
    fun boardMergesExtraLotsOnceMarksMineAndLeadingAndKeepsItsStateOnBadJson() {
        // The board's "you" is ME in upper case. Lot A, sold by ME, must still count as mine. In
        // extra, the repeated A and B and the null id are dropped, leaving A then B.
        data("board", """{"now":1,"you":"${ME.uppercase()}","lots":[{"id":"A","sellerUuid":"$ME"}],""" +
            """"extra":[{"id":"A"},{"id":"B","bidderUuid":"$ME"},{"id":"B"},{"id":null}]}""")
        val lots = AucClientState.board.lots!!
        assertEquals(listOf("A", "B"), lots.map { it.id })
        assertTrue(lots[0].mine && !lots[0].leading && lots[1].leading && !lots[1].mine)
        // Unparsable JSON keeps the previous board instead of clearing it.
        data("board", "not json")
        assertEquals(listOf("A", "B"), AucClientState.board.lots!!.map { it.id })
    }

    @Test
    fun bidBelowTheMinimumOrOnAClosedLotSendsNothing() {
        // O ends ten minutes after the board's now, and C ended a second before it. Both lots need
        // at least 110.
        data("board", """{"now":${end(0)},"lots":[{"id":"O","name":"Open","startPrice":100,"nextBid":110,"endAt":${end(600_000)}},""" +
            """{"id":"C","name":"Shut","startPrice":100,"nextBid":110,"endAt":${end(-1000)}}]}""")
        data("open", "")
        clickText("§fOpen"); run("screen")
        // The edits in the bid field leave an amount under the 110 minimum.
        click("text \"110\""); run("key 259", "key 259", "type 5")
        assertTrue(clickText("BID").contains("not taken"))
        assertTrue(run("screen").contains("\"§7ต้องเสนออย่างน้อย §a110\""))
        run("close")
        // The closed lot shows its closed notice and also refuses BID, so no bid action is sent
        // for either lot.
        clickText("§fShut"); run("screen")
        assertTrue(run("screen").contains("\"§cรายการนี้ปิดประมูลแล้ว\""))
        assertTrue(clickText("BID").contains("not taken"))
        assertTrue(actions().none { it.startsWith("bid") })
    }

    @Test
    fun fullQuotaRefusesAListingUnlessItGoesUnderTheServer() {
        data("board", """{"now":${end(0)},"lots":[]}""")
        // used equals quota (2/2), so a normal listing is blocked. canServerLot allows listing
        // under the server instead.
        data("listinfo", """{"quota":2,"used":2,"durations":[24],"canServerLot":true,"minStart":100,"maxPrice":1000000}""")
        data("open", "")
        run("give 3 minecraft:egg 5")
        clickText("LIST ITEM")
        click("item 5 minecraft:egg")
        assertTrue(run("screen").contains("\"§7ช่องประมูลเต็มแล้ว (2/2)\""))
        assertTrue(clickText("LIST").contains("not taken"))
        clickText("ลงในนาม SERVER")
        clickText("LIST")
        // Expected body: start falls back to minStart 100, and the only duration of 24 hours
        // becomes 1440 minutes (24 × 60), with asServer set.
        assertEquals(listOf("list_item {\"slot\":3,\"amount\":1,\"name\":\"Egg\",\"start\":100,\"buyout\":0,\"minutes\":1440,\"hours\":24,\"inc\":0,\"asServer\":true}"),
            actions().filter { it.startsWith("list_") })
    }

    @Test
    fun adminClampsATypedValueToItsRangeAndKeepsOneDuration() {
        data("listinfo", """{"isAdmin":true,"quota":1}""")
        data("board", """{"now":${end(0)},"lots":[]}""")
        data("open", "")
        clickText("⚙")
        data("admin_config", """{"maxPrice":5000,"durationChoices":[24]}""")
        run("screen")
        // The typed value lies above the range the screen then reports. On save, maxPrice is
        // clamped to the top of that range.
        click("text \"5,000\""); run("key 269", "key 259", "key 259", "key 259", "key 259", "type 2000000000", "key 257")
        assertTrue(run("screen").contains("ค่าที่ตั้งได้คือ 1000–1000000000"))
        run("scroll 300 200 -4", "click 620 350 0 800")
        // Clicking the only duration would remove it. The screen refuses, so durationChoices stays
        // [24].
        clickText("24H")
        assertTrue(run("screen").contains("\"§cต้องเหลืออย่างน้อย 1 ตัวเลือก\""))
        clickText("SAVE")
        val save = actions().single { it.startsWith("admin_save") }
        // maxPrice is sent as a double, hence 1.0E9 rather than 1000000000.
        assertTrue(save.contains("\"maxPrice\":1.0E9") && save.contains("\"durationChoices\":[24]"), save)
    }
}
