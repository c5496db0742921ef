/*
 * Shows an admin list of quests built from ClientPassStateHolder.state, with a remove control on
 * each row and buttons that open the add-quest screens or go back. Layout is worked out once in
 * method_25426. Each render rebuilds the rows from the shared state, draws the visible slice
 * through a GridScroller, and records the rectangles of fully shown remove controls. The click
 * handler then tests those rectangles. Every change is sent as an AdminActionPayload rather than
 * applied locally.
 */
package dev.dralavex.client.screens

import com.google.gson.Gson
import dev.dralavex.client.ClientPassStateHolder
import dev.dralavex.network.AdminActionPayload
import dev.dralavex.network.ClosePassPayload
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** รายการเควสทั้ง Custom และ Random พร้อมปุ่มลบ และปุ่มไปหน้าเพิ่มเควส */
@Environment(EnvType.CLIENT)
class AdminQuestScreen(private val parent: class_437) : class_437(class_2561.method_43470("Quests")) {

    private val gson = Gson()
    /**
     * Wraps the action name and the map, serialised to JSON, in one payload.
     */
    private fun send(action: String, map: Map<String, Any?>) =
        ClientPlayNetworking.send(AdminActionPayload(action, gson.toJson(map)))

    /**
     * The panel has a fixed size and is centred in method_25426.
     */
    private val panelW = 430; private val panelH = 244
    private var panelX = 0; private var panelY = 0
    private var sx = 0

    /**
     * The list area holds (244 - 90) / 13 = 11 rows of 13 px, which matches visibleRows(); render
     * swaps in a new scroller if that count differs.
     */
    private var bar = GridScroller(1, 11, 13)
    private val rowH = 13
    private fun visibleRows() = ((panelH - 90) / rowH).coerceAtLeast(1)

    /**
     * Each rectangle is stored as [x, y, width, height], the layout that isInside and Ui.button
     * read.
     */
    private var customBtn = IntArray(4); private var randomBtn = IntArray(4); private var backBtn = IntArray(4)
    private val rows = mutableListOf<Row>()
    /**
     * Holds only the last frame's fully visible rows, so a click can hit only a control that was
     * drawn whole.
     */
    private val removeRects = mutableListOf<Pair<IntArray, Row>>()
    private class Row(val label: String, val remove: () -> Unit)

    override fun method_25426() {
        // For example, a value of 854 in field_22789 gives panelX = (854 - 430) / 2 = 212.
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
        sx = panelX + 14
        customBtn = intArrayOf(sx, panelY + 28, 150, 18)
        randomBtn = intArrayOf(sx + 156, panelY + 28, 150, 18)
        // Anchored 14 px in from the right edge and 24 px up from the bottom, so it sits at panelX
        // + 356.
        backBtn = intArrayOf(panelX + panelW - 14 - 60, panelY + panelH - 24, 60, 18)
    }

    /**
     * Custom quests come first, then daily and weekly randoms. Ids starting with "r:" are skipped.
     */
    private fun rebuildRows() {
        rows.clear()
        val s = ClientPassStateHolder.state
        s.quests.filter { !it.id.startsWith("r:") }.forEach { q ->
            rows.add(Row("§7[${q.category.take(1)}] §f" + q.name.substringBefore('\n') + " §8(+${q.xp})") {
                send("remove_quest", mapOf("id" to q.id, "category" to q.category))
            })
        }
        // Removal is by list index, captured when the row is built. Rows are rebuilt every frame,
        // so the index matches the state that was last drawn.
        s.dailyRandom.forEachIndexed { i, lbl -> rows.add(Row("§d[R·Daily] §f$lbl") { send("remove_random_quest", mapOf("category" to "DAILY", "index" to i)) }) }
        s.weeklyRandom.forEachIndexed { i, lbl -> rows.add(Row("§d[R·Weekly] §f$lbl") { send("remove_random_quest", mapOf("category" to "WEEKLY", "index" to i)) }) }
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        Ui.panel(context, panelX, panelY, panelW, panelH)
        val tr = field_22793
        // Rebuilt before the header so that the count shown is current.
        rebuildRows()
        val s = ClientPassStateHolder.state

        context.method_27535(tr, Ui.colorize("§6§lQuests §7(${rows.size})"), sx, panelY + 12, 0xFFFFFF)
        Ui.button(context, tr, customBtn[0], customBtn[1], customBtn[2], customBtn[3], "§a+ Custom Quest", mouseX, mouseY, accent = 0xCC1EA64C.toInt())
        Ui.button(context, tr, randomBtn[0], randomBtn[1], randomBtn[2], randomBtn[3], "§d+ Random Quest", mouseX, mouseY, accent = 0xCC7A38C6.toInt())
        context.method_27535(tr, Ui.colorize("§7Random/วัน: §f${s.dailyRandomCount}   §7Random/สัปดาห์: §f${s.weeklyRandomCount}"), sx, panelY + 52, 0xFFFFFF)
        Ui.sep(context, panelX + 12, panelY + 64, panelX + panelW - 12)

        // รายการเควส (ลบได้) — smooth/clip
        removeRects.clear()
        val top = panelY + 70
        val rows0 = visibleRows()
        // A new scroller is created only when the number of rows that fit changes.
        if (bar.visibleRows != rows0) bar = GridScroller(1, rows0, rowH)
        bar.update(rows.size)
        val bottom = top + rows0 * rowH
        context.method_44379(panelX + 4, top - 1, panelX + panelW - 4, bottom - 1)
        // The inclusive range draws one extra row so that a row scrolled part-way in still shows
        // at the bottom. The loop stops at the end of the list.
        for (r in 0..rows0) {
            val i = bar.firstRow + r
            val row = rows.getOrNull(i) ?: break
            val y = top + r * rowH - bar.subPx
            context.method_27535(tr, Ui.colorize(Ui.trimEllipsis(tr, row.label, panelW - 58)), sx, y, 0xFFFFFF)
            val rx = intArrayOf(panelX + panelW - 32, y - 1, 14, 11)
            // A row counts as whole only if its 11 px control lies inside the clip area, top - 1
            // to bottom - 1.
            val whole = (y - 1) >= top - 1 && (y + 10) <= bottom - 1
            val hov = whole && mouseX >= rx[0] && mouseX <= rx[0] + rx[2] && mouseY >= rx[1] && mouseY <= rx[1] + rx[3]
            context.method_27535(tr, Ui.colorize(if (hov) "§c§l✖" else "§c✖"), rx[0] + 2, y, 0xFFFFFF)
            if (whole) removeRects.add(rx to row)
        }
        context.method_44380()
        bar.render(context, panelX + panelW - 14, top - 1, rows0 * rowH, mouseX, mouseY)
        if (rows.isEmpty()) context.method_27535(tr, Ui.colorize("§7ยังไม่มีเควส — กดปุ่มด้านบนเพิ่ม"), sx, panelY + 72, 0xFFFFFF)

        Ui.button(context, tr, backBtn[0], backBtn[1], backBtn[2], backBtn[3], "§7Back", mouseX, mouseY)
    }

    /**
     * Scrolling is always consumed, wherever the pointer is.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean { bar.scrolled(v); return true }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(mouseY)) return true; return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true; return super.method_25406(mouseX, mouseY, button)
    }
    /**
     * Only button 0 is handled. The scrollbar is tested first, then the three buttons, then the
     * remove controls, and the first hit wins.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (bar.clicked(mouseX, mouseY)) return true
            if (isInside(mouseX, mouseY, customBtn)) { field_22787?.method_1507(AdminAddQuestScreen(this)); return true }
            if (isInside(mouseX, mouseY, randomBtn)) { field_22787?.method_1507(AdminRandomQuestScreen(this)); return true }
            if (isInside(mouseX, mouseY, backBtn)) { field_22787?.method_1507(parent); return true }
            // Only sends the request. The row stays until the shared state changes.
            for ((rx, row) in removeRects) if (isInside(mouseX, mouseY, rx)) { row.remove(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Plays the close sound and sends ClosePassPayload before the default handling.
     */
    override fun method_25419() { PassSounds.closeMenu(); ClientPlayNetworking.send(ClosePassPayload()); super.method_25419() }
    /**
     * Edges are inclusive. A hit plays a click sound, so the chained tests sound once, on the
     * first match.
     */
    private fun isInside(mouseX: Double, mouseY: Double, b: IntArray): Boolean {
        val hit = (mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3])
        if (hit) PassSounds.click(); return hit
    }
    override fun method_25421(): Boolean = false
}
