/*
 * Drives the backpack client and server code through the Host harness. Each test starts a fresh
 * Host in its own temporary game directory, feeds server payloads in with
 * ClientPlayNetworking.deliver, then clicks or draws the HUD and screens. It checks the payloads
 * the client sent back through sent(), which empties Wire.SENT_PAYLOADS, so each check sees only
 * what went out since the last call. The later tests build server-side objects directly (Wearer,
 * Handler, and a BackpackData installed through BackpackDataAccess) to check storage, moving and
 * slot injection without the network. The model tests put files into BpModelDownloader's cache and
 * tick with waitFor until the background work lands, deleting those files afterwards.
 */
package dev.bridenex

import com.mojang.authlib.GameProfile
import dev.bridenex.client.BackVisualState
import dev.bridenex.client.BackpackAdminScreen
import dev.bridenex.client.BackpackBagView
import dev.bridenex.client.BackpackHud
import dev.bridenex.client.BackpackPageNameScreen
import dev.bridenex.client.BackpackPartyScreen
import dev.bridenex.client.BpModelDownloader
import dev.bridenex.mixin.ScreenHandlerInvoker
import dev.bridenex.network.BpActionPayload
import dev.bridenex.network.BpAdminActionPayload
import dev.bridenex.network.BpAdminSyncPayload
import dev.bridenex.network.BpAdminViewPayload
import dev.bridenex.network.BpBackVisualPayload
import dev.bridenex.network.BpDropPayload
import dev.bridenex.network.BpModelChunkPayload
import dev.bridenex.network.BpModelManifestPayload
import dev.bridenex.network.BpModelRequestPayload
import dev.bridenex.network.BpMovePayload
import dev.bridenex.network.BpOpenAdminPayload
import dev.bridenex.network.BpOptionPayload
import dev.bridenex.network.BpPageNamePayload
import dev.bridenex.network.BpPagePayload
import dev.bridenex.network.BpSortPayload
import dev.bridenex.network.BpStatePayload
import dev.bridenex.network.BpToggleModelPayload
import dev.bridenex.network.BpVisualBulkPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Path
import java.security.MessageDigest
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback
import net.minecraft.class_1007
import net.minecraft.class_1277
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1707
import net.minecraft.class_1735
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3917
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_490
import net.minecraft.class_811
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BackpackTest {
    /**
     * JUnit injects a new directory for every test, and boot passes it to Host.start as the game
     * directory, so no saved files carry over between tests.
     */
    @TempDir
    lateinit var gameDir: Path
    /**
     * Receives everything Host prints once boot assigns it to Host.out.
     */
    private val out = ByteArrayOutputStream()
    private lateinit var host: Host
    /**
     * A getter rather than a stored value, so each use calls class_310.method_1551() again and
     * sees the instance of the Host started for the current test.
     */
    private val mc get() = class_310.method_1551()

    /** The storage grid of a screen at [LEFT],[TOP]: page pills sit 139 px below its top. */
    private fun pill(p: Int) = doubleArrayOf((LEFT - 173 + p * 25 + 5).toDouble(), (TOP + 141).toDouble())

    @BeforeEach
    fun boot() {
        // Assigned before Host.start so that any output during start-up is captured too, with
        // autoflush on.
        Host.out = PrintStream(out, true, "UTF-8")
        host = Host.start(gameDir, false)
    }

    /** Leaves the server after each test, as the game does between sessions. */
    @AfterEach
    fun quit() {
        // The state sync test shows that quit zeroes BackpackClientFlags.slots and clears
        // equipped, so the next test does not inherit this one's synced backpack state.
        host.command("quit")
    }

    /**
     * Keeps only payloads whose class lives under dev.bridenex, but clears the whole list,
     * including other payloads. Calling it just to flush, as the party test does, discards earlier
     * sends.
     */
    private fun sent(): List<Any> = Wire.SENT_PAYLOADS.filter { it.javaClass.packageName.startsWith("dev.bridenex") }.also { Wire.SENT_PAYLOADS.clear() }

    /**
     * Text drawn through the context comes back quoted, which is why the tests search for strings
     * like "\"Ores\"" rather than bare words.
     */
    private fun draw(block: (class_332) -> Unit): String {
        val ctx = class_332(mc)
        block(ctx)
        return ctx.drawn().joinToString("\n")
    }

    /**
     * The second value, 216, is the denominator the panel and tooltip show in "120/216". Only
     * slots, the stuck count, equipped and the page names vary between tests.
     */
    private fun state(slots: Int = 120, stuck: Int = 0, equipped: Boolean = true, names: List<String> = emptyList()) =
        ClientPlayNetworking.deliver(BpStatePayload(slots, 216, 0, 37, stuck, true, true, equipped, "", names, false))

    @Test
    fun storagePanelShowsThePageAndSendsPageAutoAndPull() {
        // With stuck = 3, the count 3 and the page name "Ores" must both appear in the drawn
        // panel.
        state(stuck = 3, names = listOf("Ores"))
        val panel = draw { BackpackHud.drawStoragePanel(it, LEFT, TOP, false) }
        assertTrue("\"Ores\"" in panel && "\"120/216\"" in panel && "ของค้าง 3 ชิ้น" in panel && "\"PULL\"" in panel, panel)
        // pill(1) gives x = 232 - 173 + 25 + 5 = 89 and y = 97 + 141 = 238.
        val (px, py) = pill(1)
        BackpackHud.click(LEFT, TOP, px, py, 0, 7)
        // Clicking at x = LEFT - 173 + 140 = 199 in the pill row turns autostore off. The trailing
        // 7 passed to click reappears only in the pull action below.
        BackpackHud.click(LEFT, TOP, (LEFT - 173 + 140).toDouble(), py, 0, 7)
        // The same x, 19 px lower at y = 257, sends the pull action with the 7 passed to click.
        BackpackHud.click(LEFT, TOP, (LEFT - 173 + 140).toDouble(), (TOP + 160).toDouble(), 0, 7)
        assertEquals(listOf(BpPagePayload(1), BpOptionPayload("autostore", false), BpActionPayload("pull", 7)), sent())
    }

    @Test
    fun rightClickOnAPageOnTheInventoryRenamesIt() {
        state()
        // The rename only happens when the player's screen of type class_490 is open, and that
        // screen must be back once the name is submitted.
        mc.method_1507(class_490(mc.field_1724))
        val (px, py) = pill(0)
        // Button 1 on pill(0), at x = 64, is consumed and opens BackpackPageNameScreen instead of
        // switching page.
        assertTrue(BackpackHud.click(LEFT, TOP, px, py, 1, 0))
        assertTrue(mc.field_1755 is BackpackPageNameScreen)
        host.command("type Ores")
        // Key 257 submits the typed name as a single BpPageNamePayload for page 0.
        host.command("key 257")
        assertEquals(listOf(BpPageNamePayload(0, "Ores")), sent())
        assertTrue(mc.field_1755 is class_490)
    }

    @Test
    fun stateSyncFillsTheFlagsAndDisconnectClearsThem() {
        state(slots = 60, stuck = 2, names = listOf("A", "B"))
        assertEquals(60, BackpackClientFlags.slots)
        // 60 slots give two unlocked pages. Since page 1 holds 6, the first page takes 54.
        assertEquals(2, BackpackClientFlags.unlockedPages())
        // This sets the shared page field as a side effect, so unlockedInPage answers for page 1.
        assertEquals(6, BackpackClientFlags.let { it.page = 1; it.unlockedInPage() })
        // pageNames is padded with empty strings to five entries, however many names the payload
        // carried.
        assertEquals(listOf("A", "B", "", "", ""), BackpackClientFlags.pageNames.toList())
        host.command("quit")
        assertEquals(0, BackpackClientFlags.slots)
        assertFalse(BackpackClientFlags.equipped)
    }

    @Test
    fun keysAndMouseInContainerScreensGoToTheServer() {
        state()
        // After the state sync the panel is open, so the first toggle sends panel = false. A point
        // 100 px left of LEFT is then outside the panel until it is toggled back on.
        BackpackHud.togglePanel()
        assertFalse(BackpackClientFlags.panelOpen)
        assertFalse(BackpackHud.isInPanel(LEFT, TOP, (LEFT - 100).toDouble(), (TOP + 50).toDouble()))
        BackpackHud.togglePanel()
        assertTrue(BackpackHud.isInPanel(LEFT, TOP, (LEFT - 100).toDouble(), (TOP + 50).toDouble()))
        // what the screen mixin sends for the drop key, R and shift + right click over slot 60
        ClientPlayNetworking.send(BpDropPayload(4, 60, true))
        // Payloads sent directly land in Wire.SENT_PAYLOADS in order after the two panel options,
        // just as HUD clicks do.
        ClientPlayNetworking.send(BpSortPayload(4, 60))
        ClientPlayNetworking.send(BpMovePayload(4, 60))
        assertEquals(listOf(BpOptionPayload("panel", false), BpOptionPayload("panel", true),
            BpDropPayload(4, 60, true), BpSortPayload(4, 60), BpMovePayload(4, 60)), sent())
    }

    @Test
    fun backModelIsDrawnOnThePlayerAndTheEyeHidesIt() {
        val me = mc.field_1724!!
        // Sets the local player's own back visual. The bulk payload below adds a second player,
        // keyed by UUID(1, 2).
        ClientPlayNetworking.deliver(BpBackVisualPayload(me.method_5845(), "gold", true, 0xC9A227, ""))
        ClientPlayNetworking.deliver(BpVisualBulkPayload("""[{"playerUuid":"${UUID(1, 2)}","tier":"leather","visible":true,"color":1,"model":""}]"""))
        assertEquals("leather", BackVisualState.get(UUID(1, 2))?.tier)
        // 48 vertices with the model shown. After the eye toggle this drops to 0 at once, with no
        // reply from the server, so the hide is applied locally.
        assertEquals(48, renderBack())
        // The eye sits at LEFT + 82, TOP + 33, which is (314, 130).
        assertTrue(BackpackHud.handleEyeClick(LEFT, TOP, (LEFT + 82).toDouble(), (TOP + 33).toDouble()))
        assertEquals(listOf(BpToggleModelPayload(false)), sent())
        assertEquals(0, renderBack())
    }

    /** Vertices the player's feature layers draw. */
    private fun renderBack(): Int {
        // A fresh buffer set for each call, so the count covers only this render.
        val buffers = class_4597.class_4598()
        class_1007().method_4054(mc.field_1724, 0f, 0f, class_4587(), buffers, 0xF000F0)
        // Sums the vertices of every layer drained from the buffers.
        return buffers.drain().values.sumOf { it.vertices() }
    }

    @Test
    fun backpackItemIsDrawnFlatUntilItsModelIsCached() {
        val stack = class_1799(BackpackApi.BACKPACK)
        // The tier names the model "bag6", which nothing has cached yet, so the item falls back to
        // a single textured layer of 4 vertices.
        BackpackApi.applyTier(stack, "gold", 0xC9A227, "bag6")
        assertEquals(mapOf("entity_cutout(bridenex:textures/item/backpack.png)" to 4), renderItem(stack))
        val bytes = MODEL.toByteArray()
        val sha = sha1(bytes)
        BpModelDownloader.cacheDir.mkdirs()
        // Writing the file under its SHA-1 name stands in for a finished download, so only the
        // manifest is needed to bind bag6 to it.
        BpModelDownloader.fileFor(sha).writeBytes(bytes)
        try {
            ClientPlayNetworking.deliver(BpModelManifestPayload("""[{"name":"bag6","sha1":"$sha"}]"""))
            // This first render is not checked. The cube's 6 faces × 4 vertices = 24 are expected
            // only after ticking.
            renderItem(stack)
            waitFor { renderItem(stack).values.sum() == 24 }
        } finally {
            // Deleted in finally so later tests find the cache without this model even if the wait
            // times out.
            BpModelDownloader.fileFor(sha).delete()
        }
    }

    private fun renderItem(stack: class_1799): Map<String, Int> {
        val buffers = class_4597.class_4598()
        BuiltinItemRendererRegistry.INSTANCE.get(stack.method_7909())
            .render(stack, class_811.field_4317, class_4587(), buffers, 0xF000F0, 0)
        // Maps each render layer's text form to its vertex count, giving keys like the
        // entity_cutout entry checked above.
        return buffers.drain().entries.associate { it.key.toString() to it.value.vertices() }
    }

    @Test
    fun modelIsDownloadedInChunksCheckedAndCached() {
        // Renaming e1 to e7 changes the bytes and the hash, so this download cannot hit the file
        // cached by the flat-render test.
        val bytes = MODEL.replace("e1", "e7").toByteArray()
        val sha = sha1(bytes)
        ClientPlayNetworking.deliver(BpModelManifestPayload("""[{"name":"bag7","sha1":"$sha"}]"""))
        // The request goes out on a tick, not as the manifest arrives.
        host.command("tick")
        assertEquals(listOf(BpModelRequestPayload("bag7", sha)), sent())
        try {
            // Two chunks carry the total size, each with its start offset: bytes 0 to 99, then 100
            // to the end. The cached file must equal their concatenation.
            ClientPlayNetworking.deliver(BpModelChunkPayload(sha, bytes.size.toLong(), 0, bytes.copyOfRange(0, 100)))
            ClientPlayNetworking.deliver(BpModelChunkPayload(sha, bytes.size.toLong(), 100, bytes.copyOfRange(100, bytes.size)))
            waitFor { BpModelDownloader.isCached(sha) }
            assertEquals(MODEL.replace("e1", "e7"), BpModelDownloader.fileFor(sha).readText())
        } finally {
            BpModelDownloader.fileFor(sha).delete()
        }
    }

    @Test
    fun aDownloadWhoseHashDoesNotMatchIsDiscarded() {
        val sha = sha1("something else".toByteArray())
        ClientPlayNetworking.deliver(BpModelManifestPayload("""[{"name":"bad","sha1":"$sha"}]"""))
        host.command("tick")
        // The chunk claims a total of 4 bytes and delivers all of them, but "oops" does not hash
        // to the advertised SHA-1. The temporary .part file must go away and nothing is cached.
        ClientPlayNetworking.deliver(BpModelChunkPayload(sha, 4, 0, "oops".toByteArray()))
        val part = File(BpModelDownloader.cacheDir, "$sha.part")
        waitFor { !part.exists() }
        assertFalse(BpModelDownloader.isCached(sha))
    }

    @Test
    fun tooltipShowsTheBagStateAndThePageItems() {
        state(stuck = 1)
        // Sync id 3, with backpack slots injected and set as the player's open handler, so the
        // tooltip can read page items from it.
        val handler = Handler(3)
        BackpackSlotInjector.add(handler, mc.field_1724)
        // The first slot of the handler gets 5 paper, which the tooltip lists as "item 5
        // minecraft:paper".
        handler.field_7761[0].method_53512(class_1799(class_1802.field_8407, 5))
        mc.field_1724!!.field_7512 = handler
        val data = class_1799(BackpackApi.BACKPACK).method_32347().get()
        val tooltip = TooltipComponentCallback.EVENT.invoker().getComponent(data)!!
        val drawn = draw { tooltip.method_32666(mc.field_1772, 10, 10, it) }
        assertTrue("ช่อง §e120§7/§e216" in drawn && "ค้าง 1" in drawn && "item 5 minecraft:paper" in drawn, drawn)
        // The tooltip's reported height is 22 + 11 + 15 = 48.
        assertEquals(22 + 11 + 15, tooltip.method_32661())
    }

    @Test
    fun adminGuiSyncsSavesLocksAndConfirmsMail() {
        // Opening the admin screen makes it ask for data at once with a "sync" action and an empty
        // JSON object.
        ClientPlayNetworking.deliver(BpOpenAdminPayload())
        assertTrue(mc.field_1755 is BackpackAdminScreen)
        assertEquals(listOf(BpAdminActionPayload("sync", "{}")), sent())
        ClientPlayNetworking.deliver(BpAdminSyncPayload("state",
            """{"tiers":[{"id":"gold","name":"Gold Bag","color":1,"model":""}],"settings":{},"players":[{"n":"Alice","o":true}]}"""))
        // Across these clicks and the one at 440,130, exactly two actions go out, save then
        // killswitch.
        host.command("click 470 285")
        host.command("click 300 90")
        host.command("click 330 225")
        // The backups list for Alice is accepted. The malformed one for Bob below is ignored.
        ClientPlayNetworking.deliver(BpAdminSyncPayload("backups",
            """{"player":"Alice","entries":[{"file":"a1.nbt","time":"10:00","reason":"auto","count":3}]}"""))
        // a bad list leaves Alice's page, her name included
        ClientPlayNetworking.deliver(BpAdminSyncPayload("backups", """{"player":"Bob","entries":[{"file":"b1.nbt"}]}"""))
        host.command("click 440 130")
        assertEquals(listOf("save", "killswitch"), sent().map { (it as BpAdminActionPayload).action })
        // The same point clicked again now sends snapMail for Alice's a1.nbt, the entry from the
        // accepted list.
        host.command("click 440 130")
        assertEquals(listOf(BpAdminActionPayload("snapMail", """{"player":"Alice","file":"a1.nbt"}""")), sent())
    }

    @Test
    fun viewingAnotherPlayersBagDrawsItsSkinAndTurnsItsPages() {
        // The view is for Alice, showing "54/216". The last value, 0, goes with the single page
        // change sent below.
        ClientPlayNetworking.deliver(BpAdminViewPayload(true, false, "Alice", "54/216", 20, 2, 0))
        val handler = class_1707(class_3917(), 9, class_1661(mc.field_1724), class_1277(54), 6)
        BackpackSlotInjector.add(handler, mc.field_1724)
        // Once the view payload has arrived, injecting into a handler with a 54-slot container
        // marks it as a bag view.
        assertTrue(BackpackBagView.isBagView(handler))
        val skin = draw { BackpackBagView.drawSkin(it, 100, 50, 0, 0) }
        assertTrue("\"Alice\"" in skin && "\"54/216\"" in skin, skin)
        // Both clicks are consumed, yet only the one at x 172 sends a page change, to page 1.
        assertTrue(BackpackBagView.click(100, 50, 130.0, 180.0, 0))
        assertTrue(BackpackBagView.click(100, 50, 172.0, 180.0, 0))
        assertEquals(listOf(BpPagePayload(1)), sent())
    }

    @Test
    fun adminPartyViewTakesAndReleasesOnTheSecondClick() {
        ClientPlayNetworking.deliver(BpOpenAdminPayload())
        ClientPlayNetworking.deliver(BpAdminSyncPayload("party", """{"targetUuid":"u1","targetName":"Alice","online":true,
            "slots":[{"slot":0,"empty":false,"name":"Pikachu","level":20,"iv":[31,31],"moves":["Thunderbolt"]}]}"""))
        assertTrue(mc.field_1755 is BackpackPartyScreen)
        // Flushes the sync action sent when the admin screen opened.
        sent()
        host.command("click 400 95")
        // After 400,95, this click sends partyTake for slot 0. The same click again sends
        // partyRelease, so the button alternates between the two.
        host.command("click 450 95")
        assertEquals(listOf(BpAdminActionPayload("partyTake", """{"uuid":"u1","slot":0,"name":"Alice"}""")), sent())
        host.command("click 450 95")
        assertEquals(listOf(BpAdminActionPayload("partyRelease", """{"uuid":"u1","slot":0,"name":"Alice"}""")), sent())
    }

    @Test
    fun serverStorageReadsTheOpenPageAndAutoStoreMergesFirst() {
        assertTrue(BackpackApi.isUpgrade(class_1799(BackpackApi.UPGRADE)))
        val player = Wearer()
        // An item in slot 0 of the equip inventory makes the Wearer count as wearing a backpack.
        player.`bridenex$equip`().method_5447(0, class_1799(BackpackApi.BACKPACK))
        val data = BackpackData(player.method_5667()).apply { slots = 60; page = 1 }
        // The provider answers only for this player's UUID.
        BackpackDataAccess.install(object : BackpackDataProvider { override fun get(uuid: UUID) = data.takeIf { uuid == it.uuid } })
        val storage = BackpackStorage(player)
        assertEquals(6, storage.unlockedInPage())
        // Slot 2 of page 1 maps to data.items[56], since page 1 starts at 54.
        storage.method_5447(2, class_1799(class_1802.field_8407, 60))
        assertEquals(60, data.items[56].method_7947())
        // Ten more paper first top up items[56] from 60 to 64. The other 6 go to items[0].
        assertTrue(BackpackApi.insertIntoBag(data, class_1799(class_1802.field_8407, 10)))
        assertEquals(64, data.items[56].method_7947())
        assertEquals(6, data.items[0].method_7947())
        // a locked slot takes nothing, an open one only what is allowed
        val slot = BackpackStorageSlot(storage, 6, 0, 0)
        assertFalse(slot.method_7680(class_1799(class_1802.field_8407)))
        BackpackRestrictions.restrictedItems = setOf("minecraft:paper")
        assertFalse(BackpackApi.insertIntoBag(data, class_1799(class_1802.field_8407, 1)))
        // restrictedItems is shared state, reset so later tests can store paper.
        BackpackRestrictions.restrictedItems = emptySet()
    }

    @Test
    fun shiftRightClickMovesAStackFromTheInventoryIntoTheBag() {
        val player = Wearer()
        player.`bridenex$equip`().method_5447(0, class_1799(BackpackApi.BACKPACK))
        val data = BackpackData(player.method_5667()).apply { slots = 9 }
        // This provider returns the same data for any UUID.
        BackpackDataAccess.install(object : BackpackDataProvider { override fun get(uuid: UUID) = data })
        val handler = Handler(2)
        // Handler slots 0 to 35 mirror inventory slots 0 to 35, so the injected bag slots start at
        // handler index 36.
        for (i in 0 until 36) handler.`bridenex$invokeAddSlot`(class_1735(player.method_31548(), i, 0, 0))
        BackpackSlotInjector.add(handler, player)
        player.method_31548().method_5447(4, class_1799(class_1802.field_8695, 20))
        // Moving from handler slot 4 empties inventory slot 4 into bag slot 0.
        BackpackMover.move(handler, player, 4)
        assertTrue(player.method_31548().method_5438(4).method_7960())
        assertEquals(20, data.items[0].method_7947())
        // Handler slot 36 is the first bag slot, and moving it sends the 20 items back to
        // inventory slot 0.
        BackpackMover.move(handler, player, 36)
        assertEquals(20, player.method_31548().method_5438(0).method_7947())
    }

    @Test
    fun thePremiumPageStaysLockedWithoutTheServersWord() {
        assertFalse(BackpackData(UUID(0, 1)).premiumOpen())
        // A fresh BackpackData has zero unlocked slots in the premium page.
        assertEquals(0, BackpackData(UUID(0, 1)).unlockedIn(BackpackApi.PREMIUM_PAGE))
        state()
        val (px, py) = pill(4)
        // pill(4), at x = 164, is consumed but sends no page change. Its tooltip carries the
        // Premium Account line instead.
        assertTrue(BackpackHud.click(LEFT, TOP, px, py, 0, 0))
        assertEquals(emptyList<Any>(), sent())
        val tip = draw { BackpackHud.drawTooltip(it, LEFT, TOP, px.toInt(), py.toInt(), true) }
        assertTrue("ปลดล็อกด้วย Premium Account เท่านั้น" in tip, tip)
    }

    @Test
    fun adminViewTakesOnlyTheNextHandler() {
        // The payload carries 5, which adminViewSyncId reports, and 54, the slot count the second
        // handler ends up with.
        ClientPlayNetworking.deliver(BpAdminViewPayload(true, true, "backup", "", 54, 5, 0))
        val first = Handler(5)
        BackpackSlotInjector.add(first, mc.field_1724)
        val second = Handler(6)
        BackpackSlotInjector.add(second, mc.field_1724)
        assertEquals(5, BackpackClientFlags.adminViewSyncId)
        // The first handler injected after the payload gets no slots, and only the one after it
        // gets the 54.
        assertEquals(0, first.field_7761.size)
        assertEquals(54, second.field_7761.size)
    }

    /** A server player whose equip inventory the player mixin would add. */
    private class Wearer : class_1657(GameProfile(UUID(7, 7), "Wearer")), BackpackEquipAccess {
        /**
         * A one-slot inventory. The tests put the backpack in slot 0.
         */
        private val equip = class_1277(1)
        override fun `bridenex$equip`() = equip
    }

    /** A screen handler as the game's is with the invoker mixin applied. */
    private class Handler(syncId: Int) : class_1703(syncId), ScreenHandlerInvoker {
        /**
         * Any player may use the handler.
         */
        override fun method_7597(player: class_1657) = true
        /**
         * Forwards to the protected insert and add-slot methods so that code holding a
         * ScreenHandlerInvoker can call them, as the shift-right-click test does for add-slot.
         */
        override fun `bridenex$invokeInsertItem`(stack: class_1799, start: Int, end: Int, fromLast: Boolean) =
            method_7616(stack, start, end, fromLast)
        override fun `bridenex$invokeAddSlot`(slot: class_1735) = method_7621(slot)
    }

    /** Ticks the client (which runs the work its threads hand to execute) until [done], 5 s at most. */
    private fun waitFor(done: () -> Boolean) {
        // The deadline is 5000 ms from the first call. done is checked before every tick, so a
        // condition already true returns without ticking.
        val until = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < until, "timed out")
            Thread.sleep(20)
            // Ticking runs the work the client's threads handed to execute, which is how downloads
            // reach the cache.
            host.command("tick")
        }
    }

    /**
     * Lowercase hex with two digits per byte, 40 characters for SHA-1. This is the form the
     * manifests and cache file names use.
     */
    private fun sha1(b: ByteArray) = MessageDigest.getInstance("SHA-1").digest(b).joinToString("") { "%02x".format(it) }

    private companion object {
        /**
         * Every HUD call takes LEFT and TOP as the screen origin. pill and the click coordinates
         * are offsets from them.
         */
        const val LEFT = 232
        const val TOP = 97
        /** One 8×9×3 cube, all six faces on texture 0. */
        val MODEL = """{"resolution":{"width":16,"height":16},"textures":[{"name":"skin"}],""" +
            """"elements":[{"uuid":"e1","from":[0,0,0],"to":[8,9,3],"faces":{""" +
            listOf("north", "south", "east", "west", "up", "down").joinToString(",") { """"$it":{"uv":[0,0,8,9],"texture":0}""" } +
            """}}],"outliner":["e1"]}"""
    }
}
