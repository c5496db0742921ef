/*
 * Shows a scrollable marketplace history panel with a search box, a Refresh button and one tab per
 * entry in the type list. query() stores the trimmed search text, sends it with the selected type
 * through MpClientState, and records the current history stamp. Each render compares that stamp
 * with MpClientState.historyStamp to tell when an answer has arrived, then draws the rows held in
 * MpClientState.history. Rendering also rebuilds the list of clickable rectangles, and the click
 * handler reads that list, so clicks act on the layout of the last drawn frame.
 */
package dev.bravilio.client

import dev.melrito.client.GameUi
import dev.melrito.client.SmoothBar

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.max
import kotlin.math.min

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class MpHistoryScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Marketplace History")) {

    /**
     * A clickable rectangle paired with its action; all of them are cleared and added again on
     * every render.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()

    private val queryField = MpField(0, 0, 10, 15, "ค้นหาชื่อผู้เล่น / ร้าน / ไอเทม…", 32)
    private val types = listOf("ALL", "BUY", "SELL", "REMOVE", "CLOSE", "EXPIRED")
    private var type = "ALL"

    private var scroll = 0
    private val bar = SmoothBar(12f)
    /**
     * awaiting stays true from a query until historyStamp differs from askedAt, which blocks
     * sending the search text again while an answer is pending.
     */
    private var awaiting = false
    private var askedAt = 0L
    /**
     * Setup can run more than once for the same screen, so the old history is cleared and the
     * first query sent only on the first pass.
     */
    private var firstInit = true
    private var lastQuery = ""

    private var px = 0
    private var py = 0
    private var pw = 0
    private var ph = 0
    private val headH = 62
    private val rowH = 24
    private val footH = 20
    private var clipTop = Int.MIN_VALUE
    private var clipBottom = Int.MAX_VALUE
    /**
     * Formats each row's time, read as epoch milliseconds, as day/month hour:minute.
     */
    private val stamp = SimpleDateFormat("dd/MM HH:mm")

    override fun method_25426() {
        // The panel is at most 400 by 250 and keeps 6 pixels clear on each side; on a 300-wide
        // window pw is 288 and px is 6.
        pw = min(400, field_22789 - 12)
        ph = min(250, field_22790 - 12)
        px = (field_22789 - pw) / 2
        py = (field_22790 - ph) / 2
        queryField.focused = true
        if (firstInit) {
            firstInit = false
            // Clearing the shared list means the loading text shows instead of rows from an
            // earlier visit.
            MpClientState.history = emptyList()
            query()
        }
    }

    private fun query() {
        askedAt = MpClientState.historyStamp
        awaiting = true
        // The trimmed text is kept so that render only sends a new query when the trimmed field
        // text differs from it.
        lastQuery = queryField.text.trim()
        MpClientState.send(
            "history", """{"q":"${esc(lastQuery)}","type":"$type"}"""
        )
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled too; a"b becomes a\"b inside the JSON string.
     */
    private fun esc(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * With the largest panel height of 250 this leaves 168 pixels, room for 7 rows of 24.
     */
    private fun listH() = ph - headH - footH
    private fun maxScroll() = max(0, MpClientState.history.size * rowH - listH())

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        MpUi.drawPanel(ctx, px, py, pw, ph)

        if (awaiting && MpClientState.historyStamp != askedAt) awaiting = false
        // Once the previous answer has arrived, a changed search text is sent as a new query.
        if (!awaiting && queryField.text.trim() != lastQuery) query()

        // ── title bars ─────────────────────────────────────────────
        val back = "§7‹ ESC"
        val backW = field_22793.method_1727(back)
        ctx.method_51433(field_22793, back, px + 8, py + 7, 0xFFFFFF, false)
        // Rectangles are added in drawing order, and a click runs only the first one that contains
        // the pointer.
        hits += Hit(px + 6, py + 5, backW + 4, 12) { method_25419() }
        ctx.method_25300(
            field_22793,
            MpUi.trimW("§6ประวัติการซื้อขาย", max(30, pw - (backW + 14) * 2)),
            px + pw / 2,
            py + 7,
            0xFFFFFF,
        )

        // ── search row: query + refresh ────────────────────────────
        val sy = py + 22
        val refreshW = 62
        queryField.x = px + 10
        queryField.y = sy
        // The field fills what the 10-pixel left margin, the 6-pixel gap and the Refresh button
        // leave; at pw 400 it is 308 wide and Refresh sits at px+324.
        queryField.w = max(40, pw - 30 - refreshW)
        queryField.render(ctx, field_22793)
        val rx = queryField.x + queryField.w + 6
        MpUi.button(ctx, rx, sy, refreshW, 15, mouseX, mouseY, MpUi.STEEL, "Refresh")
        hits += Hit(rx, sy, refreshW, 15) { query() }

        // ── type tabs ──────────────────────────────────────────────
        val ty = py + 42
        var bx = px + 10
        for (t in types) {
            val label = if (t == "ALL") "All" else t.lowercase().replaceFirstChar { it.uppercase() }
            val bw = field_22793.method_1727(label) + 14
            // A tab that would cross the right margin stops the loop, so it and every later tab
            // are left out on narrow panels.
            if (bx + bw > px + pw - 10) break
            val on = type == t
            MpUi.button(ctx, bx, ty, bw, 15, mouseX, mouseY, if (on) MpUi.AZURE else MpUi.STEEL, label)
            hits += Hit(bx, ty, bw, 15) {
                // Clicking the tab already selected does nothing; a new tab scrolls back to the
                // top and queries again.
                if (type != t) {
                    type = t
                    bar.jump(0)
                    query()
                }
            }
            bx += bw + 4
        }

        // ── history list ───────────────────────────────────────────
        val lx = px + 8
        val lw = pw - 16
        val ly = py + headH
        val lh = listH()
        val rows = MpClientState.history

        if (rows.isEmpty()) {
            ctx.method_25300(
                field_22793,
                if (awaiting) "§7กำลังโหลด…" else "§7ยังไม่มีประวัติที่ตรงกับที่ค้นหา",
                px + pw / 2,
                ly + lh / 2 - 4,
                0xFFFFFF,
            )
        }

        // The scroll offset comes from the bar, given the full content height and the visible list
        // height.
        scroll = bar.tick(rows.size * rowH, lh)
        ctx.method_44379(lx, ly, lx + lw, ly + lh)
        clipTop = ly
        clipBottom = ly + lh
        var y = ly - scroll
        // When the pointer is outside the list, -1 is passed, so rows hidden under the clip don't
        // show as hovered.
        val inList = mouseY in ly until (ly + lh)
        for (r in rows) {
            // Only rows that overlap the visible list area are drawn.
            if (y + rowH >= ly && y <= ly + lh) {
                drawRow(ctx, r, lx, y, lw - 6, if (inList) mouseX else -1, if (inList) mouseY else -1)
            }
            y += rowH
        }
        clipTop = Int.MIN_VALUE
        clipBottom = Int.MAX_VALUE
        ctx.method_44380()
        bar.render(ctx, lx + lw - 4, ly, lh, mouseX, mouseY)

        ctx.method_51433(
            field_22793,
            MpUi.trimW(
                "§8แสดง ${rows.size} จากทั้งหมด ${MpClientState.historyTotal} รายการ · ของทุกชิ้นบันทึกปลายทางไว้",
                pw - 20,
            ),
            px + 10,
            py + ph - 14,
            0xFFFFFF,
            false,
        )

        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun drawRow(
        ctx: class_332,
        r: MpLogDto,
        x: Int,
        y: Int,
        w: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        val hov = mouseX in x..(x + w) && mouseY in y..(y + rowH - 2)
        GameUi.inset(ctx, x, y, w, rowH - 2, hov)
        // A 2-pixel strip on the row's left edge takes the colour from the entry's tone.
        ctx.method_25294(x + 1, y + 1, x + 3, y + rowH - 3, r.tone())

        val timeStr = "§8" + stamp.format(Date(r.time))
        val timeW = field_22793.method_1727(timeStr)
        ctx.method_51433(field_22793, timeStr, x + w - 4 - timeW, y + 3, 0xFFFFFF, false)

        // Price and recorded destination sit on the right of the second line;
        // the item text is trimmed to the space left of them.
        val price = if (r.price > 0) "§e" + MpClientState.money(r.price) else ""
        // The width includes 8 pixels of padding, and the text is drawn at x+w-priceW, so it ends
        // 8 pixels from the row's right edge.
        val priceW = if (price.isBlank()) 0 else field_22793.method_1727(price) + 8
        if (price.isNotBlank()) {
            ctx.method_51433(field_22793, price, x + w - 4 - priceW + 4, y + 13, 0xFFFFFF, false)
        }
        val destLabel = when (r.dest) {
            "BAG" -> "§7→ กระเป๋า"
            "MAIL" -> "§7→ Mail"
            "BAG+MAIL" -> "§7→ กระเป๋า+Mail"
            else -> ""
        }
        // The destination label ends 8 pixels before the price starts, or in the price's place
        // when there is no price.
        val destW = if (destLabel.isBlank()) 0 else field_22793.method_1727(destLabel) + 8
        if (destLabel.isNotBlank()) {
            ctx.method_51433(
                field_22793,
                destLabel,
                x + w - 4 - priceW - destW + 4,
                y + 13,
                0xFFFFFF,
                false,
            )
        }
        // The first line is trimmed so that it stops 12 pixels short of the time shown on its
        // right.
        ctx.method_51433(field_22793, MpUi.trimW(r.line(), w - 12 - timeW), x + 6, y + 3, 0xFFFFFF, false)

        val what = "§f${r.display}" + if (r.count > 1) " §7x${r.count}" else ""
        // The item text keeps at least 20 pixels even when the price and destination take up the
        // rest of the row.
        ctx.method_51433(field_22793, MpUi.trimW(what, max(20, w - 12 - priceW - destW)), x + 6, y + 13, 0xFFFFFF, false)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The scrollbar and then the search field get the left click before any rectangle from
            // the last frame.
            if (bar.clicked(mouseX, mouseY)) return true
            if (queryField.click(mouseX, mouseY)) return true

            for (h in hits) {
                if (mouseX >= h.x && mouseX <= h.x + h.w && mouseY >= h.y && mouseY <= h.y + h.h) {
                    MpUi.click()
                    h.action()
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // The wheel always scrolls the list and is always reported as handled.
        bar.wheel(vAmount)
        return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (queryField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is never offered to the search field, so it reaches the default key handling; any
        // key the field uses scrolls the list back to the top.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE && queryField.keyPressed(keyCode)) {
            bar.jump(0)
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        MpUi.close()
        // Closing goes back to the screen that opened this one.
        field_22787?.method_1507(parent)
    }

    override fun method_25421() = false
}
