/*
 * Runs the shop client against one Host for the whole class, with a local image server serving a
 * 1x1 PNG. run empties the captured output, feeds host commands and returns what they printed.
 * click finds a label's drawn position in the screen dump and clicks 2 pixels inside it. open
 * sends a sync and then an open payload. fresh resets the screen, disconnects and clears sent
 * payloads before each test, so the sent checks see only that test's payloads.
 */
package dev.lanvenix

import dev.lanvenix.client.ClientShopState
import dev.lanvenix.network.AdminAddCategoryPayload
import dev.lanvenix.network.AdminAddHeldItemPayload
import dev.lanvenix.network.AdminAddPokemonPayload
import dev.lanvenix.network.AdminReloadPayload
import dev.lanvenix.network.AdminSetCategoryCurrencyPayload
import dev.lanvenix.network.AdminUpsertItemPayload
import dev.lanvenix.network.BuyItemPayload
import dev.lanvenix.network.SellItemPayload
import host.Host
import host.Wire
import host.imageserver.ImageServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import net.minecraft.class_310
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** One host for the class (the shop payloads register once a JVM, as in the game). */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ShopTest {
    /**
     * Collects everything the host prints; run resets it before each batch of commands.
     */
    private val out = ByteArrayOutputStream()
    private lateinit var host: Host
    private lateinit var images: ImageServer

    @BeforeAll
    fun boot() {
        // The PNG sits in a temp folder that the image server shares; the port it ends up on is
        // read later through images.port().
        val dir = Files.createTempDirectory("shop-img")
        Files.write(dir.resolve("mons.png"), PNG)
        images = ImageServer.start(dir, 0)
        // Output is redirected before the host starts, with autoflush on and UTF-8, so the Thai
        // and symbol text reads back intact.
        Host.out = PrintStream(out, true, "UTF-8")
        host = Host.start(Files.createTempDirectory("shop"), false)
    }

    @AfterAll
    fun stop() = images.stop()

    @BeforeEach
    fun fresh() {
        // Clears any open screen, then quit disconnects, which the disconnect test shows leaves
        // the shop state not ready. Clearing SENT_PAYLOADS keeps earlier payloads out of each
        // test's checks.
        class_310.method_1551().method_1507(null)
        host.command("quit")
        Wire.SENT_PAYLOADS.clear()
    }

    private fun run(vararg commands: String): String {
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    private fun click(text: String): String {
        // Only the first match is used. The label is regex-escaped so signs such as + and ⟳ match
        // literally, and a missing label fails with an error naming it.
        val m = Regex(Regex.escape("text \"$text\"") + " at (\\d+),(\\d+)").find(run("screen")) ?: error("no $text")
        // Adding 2 on each axis clicks inside the text rather than on its corner.
        return run("click ${m.groupValues[1].toInt() + 2} ${m.groupValues[2].toInt() + 2}")
    }

    private inline fun <reified T> sent(): List<T> = Wire.SENT_PAYLOADS.filterIsInstance<T>()

    /**
     * The balance 1200 matches the ores category; the admin tests pass owner = true before
     * clicking ADMIN.
     */
    private fun open(owner: Boolean = false) =
        run("recv ShopSyncPayload Shop 6 5 $owner true true ₽ 1200 ${cats(images.port())} $CURRENCIES 0", "recv OpenShopPayload")

    @Test
    fun syncThenOpenShowsCategoriesChipsAndTheImage() {
        // Without a sync first, the open payload shows no screen.
        assertTrue(run("recv OpenShopPayload", "screen").contains("screen: none"))
        assertTrue(open().contains("screen opened: ShopScreen"))
        // The image can take up to 40 polls 50 ms apart, about 2 seconds in all, to show.
        var s = run("screen")
        // the image comes from the image host on its own thread
        for (i in 0 until 40) if (!s.contains("texture lanvenix:shop_image/")) { Thread.sleep(50); s = run("tick", "screen") }
        // Each chip follows from cats. Pearl's daily limit of 3 with 1 used shows 2/3. The
        // nugget's lifetime count of 10 out of 10 shows SOLD OUT. The map's permission shows the
        // lock, and amount 16 draws the pearl stack.
        listOf("\"Ores\"", "\"Paper\"", "\"Pokemon\"", "\"2/3\"", "\"SOLD OUT\"", "\"⚿\"", "item 16 minecraft:ender_pearl", "texture lanvenix:shop_image/")
            .forEach { assertTrue(s.contains(it), it) }
    }

    @Test
    fun buySellAllAndSearch() {
        // Gold sits in slot 0 (5) and slot 9 (3), 8 in all, which SELL ALL later totals.
        run("give 0 minecraft:gold_ingot 5", "give 9 minecraft:gold_ingot 3")
        open()
        run("click 210 100")
        // One + brings the quantity to 2, so the buy payload carries 2 for gold_x1.
        click("+"); click("BUY")
        assertEquals(listOf(BuyItemPayload("ores", "gold_x1", 2)), sent<BuyItemPayload>())
        click("SELL"); run("click 210 100")
        click("SELL ALL")
        // SELL ALL counts both stacks: 5 + 3 = 8.
        assertTrue(run("screen").contains("จำนวน x8 (มี 8 ชิ้น)"))
        run("click 250 218")
        assertEquals(listOf(SellItemPayload("ores", "gold_x1", 8)), sent<SellItemPayload>())
        click("BUY")
        // Searching pear keeps the ender pearl and drops gold from the list.
        val found = run("click 430 291", "type pear", "screen")
        assertTrue(found.contains("minecraft:ender_pearl") && !found.contains("minecraft:gold_ingot at 2"), found)
    }

    @Test
    fun transactionResultGoesToChatAndSetsTheBalance() {
        open()
        // A failed result still sets the balance, here to 77.5, and its message goes to chat with
        // the [Shop] prefix.
        assertTrue(run("recv TransactionResultPayload false 77.5 Not enough money").contains("chat: §6[Shop] §rNot enough money"))
        assertEquals(77.5, ClientShopState.balance)
    }

    @Test
    fun premiumCategoriesShowTheDiscountUntilTheNextSync() {
        open()
        // Gives a 10% premium discount for ores only. The next sync clears it, so
        // premiumBuyApplies turns false.
        run("recv ShopPremiumPayload 10 5 [\"ores\"]")
        assertTrue(run("click 210 100", "screen").contains("§6Premium Account: §7ส่วนลด §610%"))
        open()
        assertFalse(ClientShopState.premiumBuyApplies("ores"))
    }

    @Test
    fun adminCategoriesCurrencyReloadAndHeldItem() {
        open(owner = true)
        click("ADMIN")
        click("+ CAT")
        // + CAT with no id typed shows an error; only the later add reaches the payload list.
        assertTrue(run("screen").contains("กรุณากรอก ID หมวดหมู่ก่อน"))
        run("click 160 70", "click 150 197", "type tools", "click 210 197", "type Tools")
        // The currency label moves ores from ₽ to the next currency, tokens.
        click("+ CAT"); click("⟳ RELOAD"); click("ค่าเงิน: ₽ (คลิกเปลี่ยน)")
        // The typed 100 and 40 become the held item's 100.0 and 40.0 in the payload.
        run("give 0 minecraft:chest 1", "click 285 197", "type 100", "click 345 197", "type 40")
        click("+ ADD")
        assertEquals(listOf(AdminAddCategoryPayload("tools", "Tools", "minecraft:chest", "", "impactor:pokedollar")), sent<AdminAddCategoryPayload>())
        // RELOAD sends exactly one reload payload.
        assertEquals(1, sent<AdminReloadPayload>().size)
        assertEquals(listOf(AdminSetCategoryCurrencyPayload("ores", "tokens")), sent<AdminSetCategoryCurrencyPayload>())
        assertEquals(listOf(AdminAddHeldItemPayload("ores", 100.0, 40.0)), sent<AdminAddHeldItemPayload>())
    }

    @Test
    fun editItemSendsLimitsPermissionsAndBind() {
        open(owner = true)
        click("ADMIN")
        run("click 160 70", "click 320 88")
        click("✎ EDIT ITEM")
        assertTrue(run("screen").startsWith("screen EditItemScreen"))
        run("click 150 189", "click 250 188", "key 259", "type 50", "click 130 248", "type shop.vip")
        click("BIND: OFF"); click("✔ SAVE")
        val item = sent<AdminUpsertItemPayload>().single().item
        // Turning BIND on adds @bind after the typed permission.
        assertEquals(listOf("shop.vip", "@bind"), item.permissions)
        // The global limit typed as 50 comes out as a daily limit of 50.
        assertEquals("DAILY" to 50, item.globalLimit.type to item.globalLimit.maxPerPeriod)
        // The item limit of 3 matches pearl_x16's daily limit in cats.
        assertEquals(3, item.limit.maxPerPeriod)
    }

    @Test
    fun addPokemonChecksThePrice() {
        open(owner = true)
        click("ADMIN")
        run("click 160 70")
        click("+ POKEMON")
        run("click 215 108", "type pikachu", "click 240 142", "key 259", "type 3", "click 240 176", "type abc")
        // abc is not a number, so saving shows an error and sends no payload.
        assertTrue(run("click 250 262", "screen").contains("ใส่ราคาซื้อให้ถูกต้อง"))
        run("click 240 176", "key 259", "key 259", "key 259", "type 1500", "click 250 262")
        // Once the field is fixed to 1500, the payload holds ores, pikachu, the typed 3, price
        // 1500.0 and 0.
        assertEquals(listOf(AdminAddPokemonPayload("ores", "pikachu", 3, 1500.0, 0)), sent<AdminAddPokemonPayload>())
    }

    @Test
    fun inventoryPickSelectsAHotbarSlotOrPicksFromTheBag() {
        run("give 2 minecraft:gold_ingot 7", "give 20 minecraft:paper 12")
        open(owner = true)
        click("ADMIN"); click("PICK FROM BAG")
        // Paper in bag slot 20 is moved into hotbar 0.
        assertTrue(run("click 275 166").contains("pick slot 20 to hotbar 0"))
        click("PICK FROM BAG")
        // Gold already in hotbar slot 2 is selected instead: a packet for slot 2 goes out, and the
        // inventory field reads 2.
        assertTrue(run("click 275 212").contains("packet class_2868[slot=2]"))
        assertEquals(2, class_310.method_1551().field_1724!!.method_31548().field_7545)
    }

    @Test
    fun disconnectForgetsTheShop() {
        open()
        run("close", "quit")
        // quit forgets the synced shop, so a later open payload shows no screen.
        assertFalse(ClientShopState.isReady)
        assertTrue(run("recv OpenShopPayload", "screen").contains("screen: none"))
    }

    companion object {
        /**
         * Two currencies; the admin currency button moves ores from the first to the second.
         */
        const val CURRENCIES = """[{"key":"impactor:pokedollar","symbol":"₽"},{"key":"tokens","symbol":"T"}]"""

        /**
         * The port points the mons image at the local server. Ores holds one plain item, one with
         * a daily limit, one with a spent global limit and one needing a permission, plus a Paper
         * subcategory.
         */
        fun cats(port: Int) = """[{"id":"ores","name":"§bOres","icon":"minecraft:gold_ingot","currencySymbol":"₽","currencyKey":"impactor:pokedollar","balance":1200,"sortIndex":1,""" +
            """"items":[{"id":"gold_x1","itemId":"minecraft:gold_ingot","displayName":"§6Gold","price":500,"sellPrice":250},""" +
            """{"id":"pearl_x16","itemId":"minecraft:ender_pearl","displayName":"§fPearl","amount":16,"price":200,"sellPrice":100,"limit":{"type":"DAILY","maxPerPeriod":3},"currentCount":1},""" +
            """{"id":"nugget_x4","itemId":"minecraft:gold_nugget","amount":4,"price":300,"globalLimit":{"type":"LIFETIME","maxPerPeriod":10},"globalCurrentCount":10},""" +
            """{"id":"vip_map","itemId":"minecraft:filled_map","price":900,"permissions":["shop.vip"]}],""" +
            """"subCategories":[{"id":"paper","name":"§aPaper","icon":"minecraft:paper","currencyKey":"impactor:pokedollar","items":[{"id":"paper","itemId":"minecraft:paper","price":50}]}]},""" +
            """{"id":"mons","name":"§dPokemon","imageUrl":"http://127.0.0.1:$port/mons.png","currencySymbol":"T","currencyKey":"tokens","sortIndex":2,""" +
            """"items":[{"id":"pika","itemId":"minecraft:egg","isPokemon":true,"pokemonSpecies":"pikachu","minPerfectIv":3,"price":30}]}]"""

        /** A 1x1 PNG. */
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")
    }
}
