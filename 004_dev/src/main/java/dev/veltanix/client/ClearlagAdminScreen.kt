/*
 * Builds a client-side admin panel that edits a ClearlagMenuData config in place and sends it to
 * the server as JSON. Drawing and click handling are split by tab (Clear, Limits, Bans): each
 * render function draws controls at fixed offsets from the centered panel, and the matching click
 * function tests the same rectangles, so coordinates must change in both places together. Edits
 * only change data.config locally; the server sees them only when Save, Clear Now or Top Lag
 * Chunks sends a ClearlagSavePayload. Sub-screens get this screen plus callbacks that write back
 * into the same config objects, and the two list tabs share one scroller.
 */
package dev.veltanix.client

import com.google.gson.Gson
import dev.veltanix.config.ChunkLimitRule
import dev.veltanix.config.ClearlagMenuData
import dev.veltanix.network.ClearlagNowPayload
import dev.veltanix.network.ClearlagSavePayload
import dev.veltanix.network.ReqTopChunksPayload
import dev.elvirix.client.ImageUi
import dev.elvirix.client.NumberInputScreen
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

// Admin Clearlag panel: theme UI + per-item chunk-cap editor + OP bypass.
@Environment(EnvType.CLIENT)
class ClearlagAdminScreen(private val data: ClearlagMenuData) : class_437(class_2561.method_43470("ClearLag")) {
    /**
     * Starts on the tab stored in the companion, so reopening the panel shows the tab that was
     * last selected in any instance.
     */
    private var tab = lastTab
    /**
     * One scroller serves both the Limits and Bans lists; it is reset on every tab switch so a
     * scroll position from one list is never applied to the other.
     */
    private val scroller = GridScroller(1, 6, 26)
    private val scrollOffset: Int
        get() = scroller.firstRow
    /**
     * Baseline for the live countdown, because data.stats is a snapshot taken when the screen was
     * built and is not refreshed here.
     */
    private val openedAtMs = System.currentTimeMillis()

    /**
     * A getter/setter pair lets renderClear and clickClear walk one list and share one
     * index-to-cell mapping.
     */
    private data class Toggle(val label: String, val get: () -> Boolean, val set: (Boolean) -> Unit)
    /**
     * List order fixes grid position: entry i goes to column i % 2, row i / 2, so the ten entries
     * fill rows 0 to 4.
     */
    private val clearToggles = listOf(
        Toggle("Clear Ground Items", { data.config.clearItems }) { data.config.clearItems = it },
        Toggle("Clear XP Orbs", { data.config.clearXpOrbs }) { data.config.clearXpOrbs = it },
        Toggle("Clear Monsters", { data.config.clearHostile }) { data.config.clearHostile = it },
        Toggle("Clear Animals/Mobs", { data.config.clearAnimals }) { data.config.clearAnimals = it },
        Toggle("Clear Villagers", { data.config.clearVillagers }) { data.config.clearVillagers = it },
        Toggle("Clear Wild Pokemon", { data.config.clearWildPokemon }) { data.config.clearWildPokemon = it },
        Toggle("ลบเรือว่าง (ไม่มีคนนั่ง)", { data.config.clearEmptyBoats }) { data.config.clearEmptyBoats = it },
        Toggle("กันสัตว์เลี้ยงมีเจ้าของ", { data.config.protectTamed }) { data.config.protectTamed = it },
        Toggle("กันตัวที่จูงเชือกอยู่", { data.config.protectLeashed }) { data.config.protectLeashed = it },
        Toggle("Announce Result", { data.config.broadcastResult }) { data.config.broadcastResult = it },
    )

    /**
     * The 460x276 panel is centered in the current screen size; the getters below recompute on
     * every access, so a resize recenters everything.
     */
    private val panelW = 460
    private val panelH = 276
    private val panelX get() = (field_22789 - panelW) / 2
    private val panelY get() = (field_22790 - panelH) / 2
    /**
     * Footer buttons sit 28 px above the panel bottom, at panelY + 248.
     */
    private val botY get() = panelY + panelH - 28
    private val togBtnW = 46
    private val rowH = 24
    /**
     * Six rows of rowH + 2 = 26 px give a list area 156 px tall, from listY = panelY + 50 down to
     * panelY + 206.
     */
    private val maxVisible = 6
    private val listY get() = panelY + 50

    // Clear tab: grid 2 คอลัมน์
    private fun cellX(col: Int) = panelX + 14 + col * 218

    /**
     * Clear-tab cells: column 0 starts at panelX + 14 and column 1 at panelX + 232, with rows 19
     * px apart from panelY + 74.
     */
    private fun cellY(row: Int) = panelY + 74 + row * 19

    /**
     * Toggle buttons sit 166 px into a cell; in column 1 that is panelX + 398, so the 46 px button
     * ends at panelX + 444, inside the 460 px panel.
     */
    private fun togBtnX(col: Int) = cellX(col) + 166

    // ItemStack cache per item id
    private val stackCache = HashMap<String, class_1799>()

    /**
     * Looks the id up in the item registry and builds a stack once per id string; later frames
     * reuse the cached stack, and the map is never cleared while the screen lives.
     */
    private fun stackOf(id: String) = stackCache.getOrPut(id) {
        (class_7923.field_41178.method_10223(class_2960.method_60654(id)) as class_1792).method_7854()
    }
    private val tabW = 128

    /**
     * Three 128 px tabs with 8 px gaps span 400 px, so tab i starts at panelX + 30 + 136 * i.
     */
    private fun tabX(i: Int) = panelX + panelW / 2 - (tabW * 3 + 16) / 2 + i * (tabW + 8)

    override fun method_25394(g: class_332, mx: Int, my: Int, dt: Float) {
        method_25420(g, mx, my, dt)
        val px = panelX; val py = panelY
        ImageUi.panel(g, px, py, panelW, panelH)
        // Hint text only; closing is handled by the key handler further down.
        g.method_51433(field_22793, "\u2039 ESC", px + 10, py + 7, 0x8A8A92, false) // กด ESC เพื่อปิด
        GameUi.title(g, field_22793, "CLEARLAG", px + panelW / 2, py + 7 - 4)

        // tabs
        listOf("Clear", "Limits (${data.config.chunkLimits.size})", "Bans (${data.config.itemBans.size})").forEachIndexed { i, t ->
            val active = tab == i
            // The active tab gets a highlighted label and fill; every other tab is drawn greyed.
            ImageUi.btn(g, field_22793, tabX(i), py + 24, tabW, 16, "${if (active) "§b" else "§7"}$t",
                if (active) 0xFFE0A030.toInt() else 0x88151830.toInt(), 0xCC335599.toInt(), mx, my)
        }

        // Any tab value other than 0 or 1 falls through to the Bans view.
        when (tab) {
            0 -> renderClear(g, mx, my)
            1 -> renderLimits(g, mx, my)
            else -> renderBans(g, mx, my)
        }

        // footer
        if (tab == 0) ImageUi.btn(g, field_22793, px + 14, botY, 110, 18, "§c🧹 Clear Now!", 0x99551111.toInt(), 0xCCAA2222.toInt(), mx, my)
        // Save is drawn on every tab, while Clear Now above appears only on tab 0.
        ImageUi.btn(g, field_22793, px + panelW - 100, botY, 86, 18, "§aSave", 0x99225522.toInt(), 0xCC44AA44.toInt(), mx, my)
        super.method_25394(g, mx, my, dt)
    }

    private fun renderClear(g: class_332, mx: Int, my: Int) {
        // แถวบน = ค่าหลัก
        g.method_25303(field_22793, "§fระบบ:", panelX + 14, panelY + 50, 0xFFFFFF)
        // The master switch is drawn as a plain button whose fill color follows the current state.
        val en = if (data.config.enabled) "§aON" else "§cOFF"
        ImageUi.btn(g, field_22793, panelX + 52, panelY + 46, 44, 16, en, if (data.config.enabled) 0x99225522.toInt() else 0x99552222.toInt(), 0xCC44AA44.toInt(), mx, my)
        // These boxes only display values; clicks on the same rectangles in clickClear open the
        // number editors.
        numBox(g, panelX + 104, panelY + 46, 168, "ล้างทุก §b${data.config.intervalMinutes}§f นาที (ตามนาฬิกา)", mx, my)
        numBox(g, panelX + 280, panelY + 46, 166, "เว้นไอเทมใหม่ §b${data.config.itemGraceSeconds}§f วิ", mx, my)

        // toggles จัดเป็น 2 คอลัมน์
        clearToggles.forEachIndexed { i, t ->
            val col = i % 2; val row = i / 2
            // Each toggle's state is read once, so its label shade and its button always agree
            // within a frame.
            val on = t.get()
            g.method_25303(field_22793, (if (on) "§f" else "§8") + t.label, cellX(col), cellY(row) + 4, 0xFFFFFF)
            ImageUi.btn(g, field_22793, togBtnX(col), cellY(row), togBtnW, 16, if (on) "§aON" else "§7OFF", if (on) 0x99225522.toInt() else 0x88333344.toInt(), 0xCC44AA44.toInt(), mx, my)
        }
        // (size + 1) / 2 rounds up, so the cap row lands below the last toggle row even for an odd
        // count; with ten toggles that is cellY(5) = panelY + 169, putting the tool row at panelY
        // + 191.
        val capY = cellY((clearToggles.size + 1) / 2)
        val capOn = data.config.entityCapEnabled
        g.method_25303(field_22793, (if (capOn) "§f" else "§8") + "ล้างฉุกเฉินเมื่อ entity เกิน", panelX + 14, capY + 4, 0xFFFFFF)
        ImageUi.btn(g, field_22793, panelX + 148, capY, togBtnW, 16, if (capOn) "§aON" else "§7OFF", if (capOn) 0x99225522.toInt() else 0x88333344.toInt(), 0xCC44AA44.toInt(), mx, my)
        numBox(g, panelX + 200, capY, 72, "§b${data.config.entityCap}", mx, my)

        // Top Lag Chunks
        val toolY = capY + 22
        ImageUi.btn(g, field_22793, panelX + 14, toolY, 150, 16, "§b🔍 Top Lag Chunks", 0x99113355.toInt(), 0xCC2244AA.toInt(), mx, my)
        ImageUi.btn(g, field_22793, panelX + 170, toolY, 190, 16, "§e🛡 Item Whitelist (${data.config.protectedItems.size})", 0x99553311.toInt(), 0xCCAA6622.toInt(), mx, my)

        // countdown + สถิติ
        val next = data.stats.nextClearInSeconds
        // Counts down locally from the snapshot. Example: next = 125 and the screen was opened
        // 10.4 s ago, so 10 whole seconds are subtracted and 115 shows as 1:55. A negative
        // snapshot means off, and coerceAtLeast keeps the display at 0:00 once the time has
        // passed.
        val live = if (next < 0) -1 else (next - ((System.currentTimeMillis() - openedAtMs) / 1000).toInt()).coerceAtLeast(0)
        val countdown = if (live < 0) "§cOFF" else "§b${live / 60}:${"%02d".format(live % 60)}"
        // A lastClearAt of zero is treated as "never cleared" rather than as a real timestamp.
        val last = if (data.stats.lastClearAt == 0L) "§8ยังไม่เคยล้าง" else
            "§7ล่าสุด: ไอเทม §f${data.stats.lastItems} §7• ม็อบ/เรือ §f${data.stats.lastMobs} §7• โปเกมอน §f${data.stats.lastPokemon}"
        g.method_25303(field_22793, "§fรอบถัดไป: $countdown", panelX + 14, toolY + 22, 0xFFFFFF)
        g.method_25303(field_22793, last, panelX + 140, toolY + 22, 0xFFFFFF)
        g.method_25300(field_22793, "§8กันเสมอ: ตัวติดชื่อ • บอส • Legend ทุก tier • ตัวมีเจ้าของ • NPC • มีคนขี่ • เรือมีของ (chest boat)", panelX + panelW / 2, toolY + 35, 0xFFFFFF)
    }

    private fun renderLimits(g: class_332, mx: Int, my: Int) {
        val rules = data.config.chunkLimits
        // The empty-list hint is drawn, but scroller.update still runs with zero so the scroller
        // state follows the list.
        if (rules.isEmpty()) g.method_25300(field_22793, "§7ยังไม่มีกฎ — Add เพื่อจำกัดจำนวนบล็อกต่อ chunk (เช่น hopper ≤ 8)", panelX + panelW / 2, listY + 40, 0xFFFFFF)

        // Updated every frame, so deletions and additions change the scroll range right away.
        scroller.update(rules.size)
        // Restricts drawing to the list rectangle until the matching method_44380 call, so rows
        // pushed past the edges by scrolling are clipped.
        g.method_44379(panelX + 8, listY, panelX + panelW - 8, listY + maxVisible * (rowH + 2))
        // The range 0..maxVisible is inclusive and draws seven rows, so a partly scrolled row can
        // show at the bottom edge.
        for (i in 0..maxVisible) {
            val idx = i + scrollOffset
            if (idx >= rules.size) break
            val r = rules[idx]
            // Subtracting subPx shifts rows by a partial row for smooth scrolling, on top of the
            // whole-row offset.
            val ry = listY + i * (rowH + 2) - scroller.subPx
            g.method_25296(panelX + 12, ry, panelX + panelW - 12, ry + rowH, 0xFF1E1E22.toInt(), ImageUi.darker(0xFF1E1E22.toInt()))
            val stack = stackOf(r.itemId)
            g.method_51427(stack, panelX + 16, ry + 4)
            g.method_25303(field_22793, "§f${stack.method_7964().string}", panelX + 38, ry + 4, 0xFFFFFF)
            g.method_25303(field_22793, "§7สูงสุด §e${r.limit} §7ต่อ chunk", panelX + 38, ry + 14, 0xFFFFFF)
            ImageUi.btn(g, field_22793, panelX + panelW - 112, ry + 4, 50, 16, "§bEdit", 0x99113355.toInt(), 0xCC2244AA.toInt(), mx, my)
            ImageUi.btn(g, field_22793, panelX + panelW - 56, ry + 4, 34, 16, "§cX", 0x99551111.toInt(), 0xCCAA2222.toInt(), mx, my)
        }
        g.method_44380()
        // The scrollbar is drawn 9 px from the panel's right edge, 154 px tall, next to the
        // clipped list.
        scroller.render(g, panelX + panelW - 9, listY, maxVisible * (rowH + 2) - 2, mx, my)

        // footer: OP bypass + add + preset
        val opY = panelY + panelH - 66
        // The footer row sits at panelY + 210, just below the list's bottom edge at panelY + 206.
        val op = data.config.opBypass
        g.method_25303(field_22793, (if (op) "§f" else "§8") + "OP วาง/ใช้ได้ไม่ติดลิมิตและแบน", panelX + 14, opY + 4, 0xFFFFFF)
        ImageUi.btn(g, field_22793, panelX + 196, opY, togBtnW, 16, if (op) "§aON" else "§7OFF", if (op) 0x99225522.toInt() else 0x88333344.toInt(), 0xCC44AA44.toInt(), mx, my)
        ImageUi.btn(g, field_22793, panelX + 260, opY, 90, 16, "§a+ Add", 0x99225522.toInt(), 0xCC44AA44.toInt(), mx, my)
        ImageUi.btn(g, field_22793, panelX + 356, opY, 90, 16, "§ePreset", 0x99553311.toInt(), 0xCCAA6622.toInt(), mx, my)
        g.method_25300(field_22793, "§8นับจากของจริงใน chunk ตอนวาง — บล็อก + armor stand/item frame/เรือ/รถราง", panelX + panelW / 2, panelY + panelH - 44, 0xFFFFFF)
    }

    private fun renderBans(g: class_332, mx: Int, my: Int) {
        val rules = data.config.itemBans
        if (rules.isEmpty()) g.method_25300(field_22793, "§7ยังไม่มีกฎ — Add เพื่อห้ามวาง/ใช้ไอเทมในบางโลก", panelX + panelW / 2, listY + 40, 0xFFFFFF)

        scroller.update(rules.size)
        g.method_44379(panelX + 8, listY, panelX + panelW - 8, listY + maxVisible * (rowH + 2))
        for (i in 0..maxVisible) {
            val idx = i + scrollOffset
            if (idx >= rules.size) break
            val r = rules[idx]
            val ry = listY + i * (rowH + 2) - scroller.subPx
            g.method_25296(panelX + 12, ry, panelX + panelW - 12, ry + rowH, 0xFF1E1E22.toInt(), ImageUi.darker(0xFF1E1E22.toInt()))
            val stack = stackOf(r.itemId)
            g.method_51427(stack, panelX + 16, ry + 4)
            // Each flag shows as a red letter when set and a grey one when not set.
            val badges = (if (r.blockPlace) "§cP" else "§8P") + " " + (if (r.blockUse) "§cU" else "§8U")
            g.method_25303(field_22793, "§f${stack.method_7964().string} $badges", panelX + 38, ry + 4, 0xFFFFFF)
            // แสดงเฉพาะชื่อโลกหลัง namespace และตัดเมื่อยาวเกิน
            val dims = r.dimensions.joinToString(", ") { it.substringAfterLast(':') }
                .let { if (it.length > 40) it.take(39) + "…" else it }
            // Each dimension id keeps only the part after its last colon; a joined string longer
            // than 40 characters becomes its first 39 characters plus an ellipsis.
            g.method_25303(field_22793, "§7ห้ามใน: §e$dims", panelX + 38, ry + 14, 0xFFFFFF)
            ImageUi.btn(g, field_22793, panelX + panelW - 112, ry + 4, 50, 16, "§bEdit", 0x99113355.toInt(), 0xCC2244AA.toInt(), mx, my)
            ImageUi.btn(g, field_22793, panelX + panelW - 56, ry + 4, 34, 16, "§cX", 0x99551111.toInt(), 0xCCAA2222.toInt(), mx, my)
        }
        g.method_44380()
        scroller.render(g, panelX + panelW - 9, listY, maxVisible * (rowH + 2) - 2, mx, my)

        ImageUi.btn(g, field_22793, panelX + 14, panelY + panelH - 66, 90, 16, "§a+ Add", 0x99225522.toInt(), 0xCC44AA44.toInt(), mx, my)
        g.method_25300(field_22793, "§8P = ห้ามวาง • U = ห้ามคลิกขวาใช้ • ค้นหาแล้วกด Add All ได้ (เช่น \"rod\" = เบ็ดทุกอัน)", panelX + panelW / 2, panelY + panelH - 44, 0xFFFFFF)
    }

    /**
     * Draws a dark 16 px box with a frame that turns gold while the pointer is over it, and
     * centers the label in it.
     */
    private fun numBox(g: class_332, x: Int, y: Int, w: Int, label: String, mx: Int, my: Int) {
        val hov = ImageUi.hit(x, y, w, 16, mx, my)
        g.method_25294(x, y, x + w, y + 16, 0xFF101013.toInt())
        GameUi.frame(g, x, y, w, 16, if (hov) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        g.method_25300(field_22793, "§f$label", x + w / 2, y + 4, 0xFFFFFF)
    }

    /**
     * The scroller gets drags first; only when it declines is the drag passed to the base screen.
     */
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        scroller.dragged(my) || super.method_25403(mx, my, b, dx, dy)

    /**
     * Same pattern for releases: the scroller gets the release first, and only unhandled releases
     * reach the base screen.
     */
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean =
        scroller.released() || super.method_25406(mx, my, b)

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        val size = when (tab) { 1 -> data.config.chunkLimits.size; 2 -> data.config.itemBans.size; else -> 0 }
        // Wheel input goes to the scroller on every tab and is always reported as handled.
        scroller.scrolled(v); return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go straight to the base screen.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Order matters: scrollbar first, then tabs, then tab content, then the footer, so
        // overlapping rectangles resolve in that order.
        if (scroller.clicked(mouseX, mouseY)) return true // ลากสกรอลล์บาร์
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        val mc = class_310.method_1551()
        // Switching tabs records the choice in the companion and resets the shared scroller.
        for (i in 0..2) if (ImageUi.hit(tabX(i), panelY + 24, tabW, 16, mx, my)) { tab = i; lastTab = i; scroller.reset(); return true }

        if (tab == 0) if (clickClear(mx, my, mc)) return true
        if (tab == 1) if (clickLimits(mx, my, mc)) return true
        if (tab == 2) if (clickBans(mx, my, mc)) return true

        if (tab == 0 && ImageUi.hit(panelX + 14, botY, 110, 18, mx, my)) {
            // The whole config is serialized and sent before the clear request, so the server
            // receives the edited settings ahead of the clear.
            val s = gson.toJson(data.config); ClientPlayNetworking.send(ClearlagSavePayload(s)); ClientPlayNetworking.send(ClearlagNowPayload()); return true
        }
        if (ImageUi.hit(panelX + panelW - 100, botY, 86, 18, mx, my)) {
            val s = gson.toJson(data.config); ClientPlayNetworking.send(ClearlagSavePayload(s)); return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun clickClear(mx: Int, my: Int, mc: class_310): Boolean {
        // Toggles the master switch locally only; nothing is sent until one of the sending buttons
        // is clicked.
        if (ImageUi.hit(panelX + 52, panelY + 46, 44, 16, mx, my)) { data.config.enabled = !data.config.enabled; return true }
        if (ImageUi.hit(panelX + 104, panelY + 46, 168, 16, mx, my)) {
            // The callback writes the result into the config only when it runs; this screen is
            // passed in as the first argument.
            mc.method_1507(NumberInputScreen(this, "ล้างทุกกี่นาที (ตามนาฬิกาเซิฟ)", data.config.intervalMinutes.toString(), 1f, 180f) { v -> data.config.intervalMinutes = v.toInt() }); return true
        }
        if (ImageUi.hit(panelX + 280, panelY + 46, 166, 16, mx, my)) {
            mc.method_1507(NumberInputScreen(this, "เว้นไอเทมที่พึ่งตก (วินาที)", data.config.itemGraceSeconds.toString(), 0f, 600f) { v -> data.config.itemGraceSeconds = v.toInt() }); return true
        }
        // Uses the same i % 2, i / 2 mapping as renderClear; changing one without the other makes
        // clicks miss the drawn buttons.
        clearToggles.forEachIndexed { i, t ->
            if (ImageUi.hit(togBtnX(i % 2), cellY(i / 2), togBtnW, 16, mx, my)) { t.set(!t.get()); return true }
        }
        // Recomputed here with the same formula as in renderClear so the cap row's hit boxes line
        // up with what was drawn.
        val capY = cellY((clearToggles.size + 1) / 2)
        if (ImageUi.hit(panelX + 148, capY, togBtnW, 16, mx, my)) { data.config.entityCapEnabled = !data.config.entityCapEnabled; return true }
        if (ImageUi.hit(panelX + 200, capY, 72, 16, mx, my)) {
            mc.method_1507(NumberInputScreen(this, "เพดาน entity ทั้งเซิฟ", data.config.entityCap.toString(), 100f, 100000f) { v -> data.config.entityCap = v.toInt() }); return true
        }
        val toolY = capY + 22
        if (ImageUi.hit(panelX + 14, toolY, 150, 16, mx, my)) {
            // บันทึกก่อนแล้วค่อยสแกน
            val s = gson.toJson(data.config); ClientPlayNetworking.send(ClearlagSavePayload(s)); ClientPlayNetworking.send(ReqTopChunksPayload()); return true
        }
        if (ImageUi.hit(panelX + 170, toolY, 190, 16, mx, my)) {
            // The whitelist editor gets the same data object, so its edits are included in the
            // next save from this panel.
            mc.method_1507(WhitelistScreen(this, data)); return true
        }
        return false
    }

    private fun clickLimits(mx: Int, my: Int, mc: class_310): Boolean {
        val rules = data.config.chunkLimits
        for (i in 0..maxVisible) {
            val idx = i + scrollOffset
            if (idx >= rules.size) break
            val ry = listY + i * (rowH + 2) - scroller.subPx
            // Rows that stick out of the list area, even partly, are skipped. Example: with subPx
            // 0, row 6 has ry = listY + 156, its bottom exceeds listY + 156, so it cannot be
            // clicked even though the loop reached it.
            if (ry < listY || ry + rowH > listY + maxVisible * (rowH + 2)) continue
            if (ImageUi.hit(panelX + panelW - 112, ry + 4, 50, 16, mx, my)) {
                val r = rules[idx]
                // The callback holds the rule object rather than its index, so it updates the
                // right rule even if the list changes before it runs.
                mc.method_1507(NumberInputScreen(this, "สูงสุดต่อ chunk: ${stackOf(r.itemId).method_7964().string}", r.limit.toString(), 1f, 10000f) { v -> r.limit = v.toInt() })
                return true
            }
            // Returning right after removeAt keeps the loop from reading indices that have
            // shifted.
            if (ImageUi.hit(panelX + panelW - 56, ry + 4, 34, 16, mx, my)) { rules.removeAt(idx); return true }
        }
        val opY = panelY + panelH - 66
        if (ImageUi.hit(panelX + 196, opY, togBtnW, 16, mx, my)) { data.config.opBypass = !data.config.opBypass; return true }
        if (ImageUi.hit(panelX + 260, opY, 90, 16, mx, my)) {
            // Only the first picked id is used. A rule is created only inside the number callback,
            // so if that callback never runs no rule is added. If a rule for the id already
            // exists, only its limit is replaced, which keeps one rule per id.
            mc.method_1507(ItemPickerScreen(this, "เลือกบล็อกที่จะจำกัดต่อ chunk", placeableOnly = true, allowAddAll = false) { ids ->
                val id = ids.first()
                mc.method_1507(NumberInputScreen(this, "สูงสุดต่อ chunk: ${stackOf(id).method_7964().string}", "5", 1f, 10000f) { v ->
                    (rules.firstOrNull { it.itemId == id } ?: ChunkLimitRule().also { it.itemId = id; rules.add(it) }).limit = v.toInt()
                })
            })
            return true
        }
        if (ImageUi.hit(panelX + 356, opY, 90, 16, mx, my)) {
            // Only ids not already present are added, so existing limits are kept; a hopper rule
            // already set to 4 stays at 4.
            for ((id, limit) in PRESET) if (rules.none { it.itemId == id }) rules.add(ChunkLimitRule().also { it.itemId = id; it.limit = limit })
            return true
        }
        return false
    }

    private fun clickBans(mx: Int, my: Int, mc: class_310): Boolean {
        val rules = data.config.itemBans
        for (i in 0..maxVisible) {
            val idx = i + scrollOffset
            if (idx >= rules.size) break
            val ry = listY + i * (rowH + 2) - scroller.subPx
            if (ry < listY || ry + rowH > listY + maxVisible * (rowH + 2)) continue
            // Edit passes the existing rule to BanEditScreen, while Add below passes null with the
            // picked ids.
            if (ImageUi.hit(panelX + panelW - 112, ry + 4, 50, 16, mx, my)) { val r = rules[idx]; mc.method_1507(BanEditScreen(this, data, listOf(r.itemId), r)); return true }
            if (ImageUi.hit(panelX + panelW - 56, ry + 4, 34, 16, mx, my)) { rules.removeAt(idx); return true }
        }
        if (ImageUi.hit(panelX + 14, panelY + panelH - 66, 90, 16, mx, my)) {
            // Add All is allowed here, so the picker callback may pass several ids to one
            // BanEditScreen.
            mc.method_1507(ItemPickerScreen(this, "เลือกไอเทมที่จะแบนตามโลก", placeableOnly = false, allowAddAll = true) { ids ->
                mc.method_1507(BanEditScreen(this, data, ids, null))
            })
            return true
        }
        return false
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Key code 256 closes the panel outright instead of returning to a parent, and sends
        // nothing, so unsaved edits are not sent to the server.
        if (k == 256) { class_310.method_1551().method_1507(null); return true }
        return super.method_25404(k, s, m)
    }

    override fun method_25421() = false

    companion object {
        /**
         * Lives in the companion so the chosen tab carries over between instances of the screen.
         */
        var lastTab = 0
        /**
         * One shared serializer is used for all config payloads.
         */
        private val gson = Gson()
        // Preset ลิมิตต่อ chunk (ปรับใน UI ได้)
        private val PRESET = listOf(
            "minecraft:hopper" to 8, "minecraft:observer" to 10, "minecraft:redstone" to 30,
            "minecraft:piston" to 20, "minecraft:sticky_piston" to 20,
            "minecraft:comparator" to 20, "minecraft:repeater" to 20,
        )
    }
}
