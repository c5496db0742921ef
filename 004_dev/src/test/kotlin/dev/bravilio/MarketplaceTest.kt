/*
 * Exercises the marketplace client on one Host kept for the whole class. Tests feed MpDataPayload
 * JSON through the host's recv command with data(), press buttons by their drawn text with
 * click(), and compare the MpActionPayloads in Wire.SENT_PAYLOADS as "action json" strings.
 * fresh() resets the screen, quits the session and clears payloads before every test, since the
 * host and MpClientState carry over between tests. STATE describes the market and three stall
 * slots, and stall() adds one stall as a visitor or its owner sees it.
 */
package dev.bravilio

import dev.bravilio.client.MpClientState
import dev.bravilio.network.MpActionPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** One host for the class, as the game starts the parts once. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class MarketplaceTest {
    private val out = ByteArrayOutputStream()
    private lateinit var host: Host

    @BeforeAll
    fun boot() {
        Host.out = PrintStream(out, true, "UTF-8")
        host = Host.start(Files.createTempDirectory("market"), false)
    }

    @BeforeEach
    fun fresh() {
        // Together with quit and the clear, this keeps the previous test's screen and payloads out
        // of the next one.
        class_310.method_1551().method_1507(null)
        host.command("quit")
        Wire.SENT_PAYLOADS.clear()
    }

    private fun run(vararg commands: String): String {
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /**
     * Finds the text's top-left point in the dump and clicks 2 pixels right and down so the click
     * lands inside the text; text at 100,40 gets a click at 102 42. A missing label fails with "no
     * <text>".
     */
    private fun click(text: String): String {
        val m = Regex(Regex.escape("text \"$text\"") + " at (\\d+),(\\d+)").find(run("screen")) ?: error("no $text")
        return run("click ${m.groupValues[1].toInt() + 2} ${m.groupValues[2].toInt() + 2}")
    }

    /** The actions sent since the last call, as "action json". */
    private fun sent(): List<String> = Wire.SENT_PAYLOADS.filterIsInstance<MpActionPayload>()
        .map { "${it.action} ${it.json}" }.also { Wire.SENT_PAYLOADS.clear() }

    /**
     * Passes kind and JSON as text to the host's recv command and returns what the host printed.
     */
    private fun data(kind: String, json: String) = run("recv MpDataPayload $kind $json")

    /** A visitor sees Bob's open stall; its owner sees it closed. */
    private fun stall(owner: Boolean) = data("state", STATE) +
        data("stall", if (owner) STALL.replace("\"isOwner\":false,\"open\":true", "\"isOwner\":true,\"open\":false") else STALL)

    @Test
    fun hubShowsStatsAndOpsToggleAdminModeAndPokemonSelling() {
        data("state", STATE)
        assertTrue(data("open", """{"screen":"menu"}""").contains("screen opened: MpMenuScreen"))
        val s = run("screen")
        // 4 files, 3 loaded and 1 broken match STATE's models, where only broken has ok false.
        assertTrue(s.contains("4 ไฟล์ §7· §aโหลดแล้ว 3 §7· §cเสีย 1") && s.contains("stall_red §7(§aพร้อม)"), s)
        // Each label shows the current setting, so ADMIN MODE: OFF sends on true and POKEMON
        // SELLING: ON sends allowPokemon false.
        click("ADMIN MODE: OFF"); click("RESCAN MODELS"); click("POKEMON SELLING: ON")
        assertEquals(listOf("admin_mode {\"on\":true}", "rescan_models {}", "set_config {\"allowPokemon\":false}"), sent())
        data("state", STATE.replace("\"isOp\":true", "\"isOp\":false"))
        // With isOp false, the admin toggle is not drawn at all.
        assertFalse(run("screen").contains("ADMIN MODE"))
    }

    @Test
    fun settingsRejectBadNumbersAndSaveTheRest() {
        data("state", STATE); data("open", """{"screen":"menu"}""")
        click("SETTINGS")
        run("click 310 136", "key 259", "type x")
        // A non-numeric value blocks the save and shows an error line instead of sending.
        assertTrue(click("SAVE").let { run("screen") }.contains("ตัวเลขไม่ถูกต้อง"))
        run("click 310 136", "key 259", "type 3")
        click("SAVE")
        // Only the edited field changes; the other values echo STATE, with taxPercent and range as
        // decimals.
        assertEquals(listOf("set_config {\"taxPercent\":3.0,\"maxListings\":12,\"range\":8.0,\"lifetimeDays\":7,\"cardName\":\"Licence\"}"), sent())
    }

    @Test
    fun visitorBuysAndIsToldWhenMoneyIsShort() {
        assertTrue(stall(false).contains("screen opened: MpStallScreen"))
        // The first click selects listing l1, and BUY sends the stall key with that id.
        run("click 200 110"); click("BUY")
        assertEquals(listOf("buy {\"key\":\"w:10:0:10\",\"id\":\"l1\"}"), sent())
        val mon = run("click 200 160", "screen")
        // l3 costs 2000 against the fixture's balance 900, and the asserted text also covers the
        // ivs, level 25 and the shiny mark.
        assertTrue(mon.contains("\"เงินไม่พอ\"") && mon.contains("\"Spe 31\"") && mon.contains("§7Lv. §f25 §6✦"), mon)
    }

    @Test
    fun stallClosesWhenThePlayerIsTooFar() {
        stall(false)
        // Raising y from 0 to 64 takes the stall out of range 8, and the open stall screen closes
        // on the update.
        data("stall", STALL.replace("\"y\":0", "\"y\":64"))
        assertTrue(run("screen").contains("screen closed: MpStallScreen"))
    }

    @Test
    fun ownerOpensTheShopRenamesAndSeesSales() {
        stall(true)
        click("CLOSED")
        // new listings only while the shop is closed
        click("ADD ITEM")
        // While the shop is open, ADD ITEM keeps the stall screen and asks for no inventory, as
        // the expected actions show.
        assertTrue(run("screen").startsWith("screen MpStallScreen"))
        // The key press moves the cursor before the existing name, so typing New_ yields
        // New_Bob_Goods.
        click("RENAME"); run("key 268", "type New_"); click("SAVE")
        assertEquals(listOf("set_open {\"key\":\"w:10:0:10\",\"open\":true}", "rename_shop {\"key\":\"w:10:0:10\",\"name\":\"New_Bob_Goods\"}"), sent())
        click("SALES")
        assertTrue(run("screen").contains("§7ผู้ซื้อ §fAlice"))
    }

    @Test
    fun addListingAsksForTheInventoryAndListsThePick() {
        stall(true)
        click("ADD ITEM")
        // ADD ITEM on a closed shop asks for the inventory under this stall's key.
        assertEquals(listOf("my_inventory {\"key\":\"w:10:0:10\"}"), sent())
        data("inventory", INVENTORY)
        // Picks the slot 0 gold and types price 150; list_item carries it as 150.0, with bundle 1,
        // amount 0 and an empty note.
        run("click 165 97", "click 200 259", "type 150")
        click("CONFIRM")
        assertEquals("list_item {\"key\":\"w:10:0:10\",\"slot\":0,\"bundle\":1,\"amount\":0,\"price\":150.0,\"note\":\"\"}", sent().last())
    }

    @Test
    fun searchFiltersSortsAndLocates() {
        data("state", STATE); data("open", """{"screen":"search"}""")
        // Opening search asks at once with an empty query and shows the loading line until results
        // arrive.
        assertEquals(listOf("search {\"q\":\"\"}"), sent())
        assertTrue(run("screen").contains("กำลังโหลดตลาด…"))
        data("search", SEARCH)
        // Nothing starts with zz, so the no-results line quotes the query.
        assertTrue(run("type zz", "screen").contains("ไม่พบสินค้าที่ขึ้นต้นด้วย \"zz\""))
        // Two deletions clear zz; pi matches Pikachu but not Paper, so the filter works on the
        // start of the name.
        val s = run("key 259", "key 259", "type pi", "screen")
        assertTrue(s.contains("§fPikachu") && !s.contains("Paper"), s)
        // LOCATE pins Mon_Mart, whose key carries a dimension and a block position.
        assertTrue(click("LOCATE").contains("chat: §6[Marketplace] §aปักหมุดร้าน §fMon_Mart"))
        // the arrow over Mon_Mart (20:64:10) as seen from the player's eye at 0,1.62,0
        assertTrue(run("world").contains("text see-through \"▼\" at 20.80,65.38,10.50"))
        // An arrow key in another dimension draws nothing.
        MpClientState.markArrow("minecraft:the_nether:20:64:10")
        assertFalse(run("world").contains("▼"))
        // arrowSeconds 0 hides the arrow even in the overworld.
        data("state", STATE.replace("\"arrowSeconds\":20", "\"arrowSeconds\":0"))
        MpClientState.markArrow("minecraft:overworld:20:64:10")
        assertFalse(run("world").contains("▼"))
    }

    @Test
    fun modelsSetTheDefaultAndPermissions() {
        data("state", STATE); data("open", """{"screen":"menu"}""")
        click("MODELS")
        // Makes stall_blue the default and gives stall_red permission market.red; the other models
        // keep STATE's modelPerms, or an empty permission with priority 0.
        run("click 430 134", "click 200 113", "type market.red")
        click("SAVE")
        assertEquals(listOf("set_models {\"default\":\"stall_blue\",\"list\":[{\"model\":\"stall_red\",\"permission\":\"market.red\",\"priority\":0}," +
            "{\"model\":\"stall_blue\",\"permission\":\"market.vip\",\"priority\":5},{\"model\":\"broken\",\"permission\":\"\",\"priority\":0}," +
            "{\"model\":\"card\",\"permission\":\"\",\"priority\":0}]}"), sent())
    }

    @Test
    fun historyAsksAndShowsWhereThingsWent() {
        data("state", STATE); data("open", """{"screen":"menu"}""")
        click("HISTORY")
        // The history page starts with an empty query and type ALL.
        assertEquals(listOf("history {\"q\":\"\",\"type\":\"ALL\"}"), sent())
        data("history", HISTORY)
        val s = run("screen")
        // dest BAG+MAIL shows as an arrow line, and the total of 42 comes from the payload rather
        // than from the two rows.
        assertTrue(s.contains("§7→ กระเป๋า+Mail") && s.contains("§aBUY §fAlice") && s.contains("ทั้งหมด 42 รายการ"), s)
        click("CLOSE")
        // The CLOSE filter asks again with type CLOSE.
        assertEquals(listOf("history {\"q\":\"\",\"type\":\"CLOSE\"}"), sent())
    }

    @Test
    fun licenceItemIsDrawnWithTheCardModelOnceItArrives() {
        stall(true)
        click("ADD ITEM"); data("inventory", INVENTORY)
        // No model is drawn before the data arrives, yet the card model named by cardModel has
        // already been requested.
        assertFalse(run("screen").contains("model "))
        assertTrue(sent().contains("model {\"name\":\"card\"}"))
        // The resource JSON has all whitespace stripped before it goes through the recv command.
        data("model", """{"name":"card","data":${javaClass.getResource("/dev/ixvonor/tiny.bbmodel")!!.readText().replace(Regex("\\s"), "")}}""")
        // Once the data is in, the card model is drawn with 28 vertices.
        assertTrue(Regex("model \\S+bravilio:bbmodel/card/0\\) 28 vertices").containsMatchIn(run("screen")))
    }

    @Test
    fun aBrokenModelIsAskedForOnceAndDataThatIsNoJsonIsIgnored() {
        data("state", STATE)
        // A model reply without data leaves modelFor null and triggers no second request.
        data("model", """{"name":"broken"}""")
        assertEquals(null, MpClientState.modelFor("broken", false))
        assertTrue(sent().isEmpty())
        // "not json" is ignored, so isOp keeps true from the last state.
        data("state", "not json")
        assertTrue(MpClientState.isOp)
    }

    companion object {
        /**
         * myStall is the first slot, broken is the only model with ok false, and stall_blue alone
         * has an entry in modelPerms.
         */
        const val STATE = """{"isOp":true,"slots":["w:10:0:10","w:20:0:10","w:30:0:10"],"stalls":[{"key":"w:10:0:10","model":"stall_red"},""" +
            """{"key":"w:20:0:10","model":"stall_blue"}],"myStall":"w:10:0:10","models":[{"name":"stall_red","ok":true},{"name":"stall_blue","ok":true},""" +
            """{"name":"broken","ok":false},{"name":"card","ok":true}],"defaultModel":"stall_red","modelPerms":{"stall_blue":{"permission":"market.vip","priority":5}},""" +
            """"lifetimeDays":7,"symbol":"₽","taxPercent":5,"maxListings":12,"renewWindowMs":86400000,"range":8,"cardName":"Licence","cardModel":"card","arrowSeconds":20}"""
        /**
         * A val rather than const because it embeds System.currentTimeMillis() as the sale time,
         * taken when the companion is first used.
         */
        val STALL = """{"key":"w:10:0:10","shopName":"Bob_Goods","owner":"Bob","isOwner":false,"open":true,"balance":900,"remainingMs":3600000,"x":3,"y":0,"z":2,""" +
            """"listings":[{"id":"l1","itemSnbt":"{id:\"minecraft:gold_ingot\",count:1}","count":4,"stock":20,"display":"Gold","price":120},""" +
            """{"id":"l2","itemSnbt":"{id:\"minecraft:ender_pearl\",count:1}","soldOut":true,"display":"Pearl","price":50},""" +
            """{"id":"l3","itemSnbt":"{id:\"cobblemon:pokemon_item\",count:1}","pokemon":true,"display":"Pikachu","price":2000,"level":25,"shiny":true,""" +
            """"ability":"Static","nature":"Timid","ivs":[31,20,31,31,10,31]}],"sales":[{"net":456,"display":"Gold","count":4,"buyer":"Alice","time":${System.currentTimeMillis()}}]}"""
        const val INVENTORY = """{"items":[{"slot":0,"snbt":"{id:\"minecraft:gold_ingot\",count:1}","count":10},{"slot":5,"snbt":"{id:\"bravilio:license\",count:1}","count":1}]}"""
        /**
         * Mon_Mart's key includes a dimension, while Paper's stall key uses the short slot form.
         */
        const val SEARCH = """{"results":[{"key":"w:10:0:10","display":"Paper","shopName":"Bob_Goods","ownerName":"Bob","price":5,"count":16,"stock":3,""" +
            """"itemSnbt":"{id:\"minecraft:paper\",count:1}"},{"key":"minecraft:overworld:20:64:10","display":"Pikachu","species":"pikachu","shopName":"Mon_Mart","ownerName":"Alice",""" +
            """"price":2000,"itemSnbt":"{id:\"cobblemon:pokemon_item\",count:1}","pokemon":true}]}"""
        /**
         * The times are fixed; the second row is a CLOSE with dest BAG+MAIL and no price.
         */
        const val HISTORY = """{"total":42,"rows":[{"time":1765540000000,"type":"BUY","player":"Alice","shopName":"Bob_Goods","price":120,"dest":"BAG","display":"Gold","count":4},""" +
            """{"time":1765530000000,"type":"CLOSE","player":"Bob","shopName":"Bob_Goods","dest":"BAG+MAIL","display":"Paper","count":16}]}"""
    }
}
