/*
 * Shows a gacha's reward odds as a scrollable grid of cards grouped by tier, with a detail pane
 * for the selected reward and a button that boosts one reward's rate. Rows are sorted by tier,
 * highest first, then by display name. Selection is an index into that sorted list, so applyRows
 * finds the previous selection again by id. Each render pass clears and rebuilds hits and
 * hoverName, and the mouse-press handler tests that list in scaled coordinates, so a click acts on
 * whatever was last drawn. A boost request opens a three-second pending window, and the next
 * applyRows closes it after comparing the boosted row with the one remembered at send time.
 */
package dev.garbevan.client.screens

import dev.garbevan.client.ClientItems
import dev.garbevan.client.OddsRow
import dev.garbevan.config.Gacha
import dev.garbevan.network.GachaBoostSelectPayload
import java.math.BigDecimal
import java.math.RoundingMode
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Takes the gacha id sent with boost requests and an unsorted row list; the name is shown trimmed
 * to 300 px and uppercased in the title.
 */
@Environment(EnvType.CLIENT)
class GachaOddsScreen(
    val gachaId: String,
    private val gachaName: String,
    rawRows: List<OddsRow>,
) : class_437(class_2561.method_43470("Gacha Odds")) {

    private var rows: List<OddsRow> = sorted(rawRows)
    /**
     * Starts on the first boosted row, or index 0 when none is boosted. With an empty list the
     * index is still 0, getOrNull gives null, and the detail pane shows its empty text.
     */
    private var selIdx: Int = rows.indexOfFirst { it.boosted }.coerceAtLeast(0)
    /**
     * sc is the UI scale, and px/py are the panel's top-left corner in scaled units. Mouse
     * positions are divided by sc before they are compared with anything drawn.
     */
    private var sc = 1f
    private var px = 0
    private var py = 0

    private companion object {
        const val W = 500
        const val H = 280
        const val PAD = 12
        const val TITLE_H = 22
        const val FOOT = 24
        const val DW = 140
        const val GUTTER = 8
        const val CW = 50
        const val ICON = 36
        const val CH = 60
        const val GAP = 5
        const val HEAD_H = 16
    }

    private val bodyTop get() = py + PAD + TITLE_H
    private val bodyH get() = H - PAD * 2 - TITLE_H - FOOT
    private val listX get() = px + PAD
    /**
     * Card list width: 500 - 24 - 140 - 8 = 328.
     */
    private val listW get() = W - PAD * 2 - DW - GUTTER
    private val detailX get() = px + W - PAD - DW
    /**
     * With listW 328, this gives (328 - 12 + 5) / 55 = 5 columns of 50 px cards with 5 px gaps.
     */
    private val cols get() = ((listW - 12 + GAP) / (CW + GAP)).coerceAtLeast(1)

    /**
     * A placeholder that is replaced during layout with one sized to bodyH - 4 (210 - 4 = 206).
     */
    private var bar = dev.melrito.client.GridScroller(1, 1, 1, wheelRows = 20)

    // Click regions, rebuilt every frame; later entries win on overlap.
    private val hits = ArrayList<Hit>()
    private var hoverName: String? = null
    /**
     * Time in milliseconds until which a boost reply is awaited; 0 means nothing is pending. While
     * the current time is below it, the boost button shows an ellipsis and is disabled.
     */
    private var pendingUntil = 0L
    /**
     * Id of the row that was boosted when the request was sent, or null if no row was.
     */
    private var pendingPrevBoosted: String? = null
    private var status = ""
    /**
     * While the current time is below statusUntil, status replaces the footer hint.
     */
    private var statusUntil = 0L

    /**
     * r holds x1, y1, x2, y2 in scaled units; the right and bottom edges are exclusive in the
     * press test.
     */
    private class Hit(val r: IntArray, val action: () -> Unit)

    /**
     * indices point into rows and stay in sorted order within the tier.
     */
    private class Group(val tier: Int, val indices: List<Int>)

    private fun sorted(list: List<OddsRow>): List<OddsRow> =
        list.sortedWith(compareByDescending<OddsRow> { it.tier }.thenBy { displayName(it).lowercase() })

    /**
     * Keeps the selection by id when the old row had a non-empty id that still exists. Otherwise
     * the old index is clamped, so index 7 with 4 new rows becomes 3. Any call ends the pending
     * state, whether or not it carries the boost reply.
     */
    fun applyRows(newRows: List<OddsRow>) {
        val keepId = rows.getOrNull(selIdx)?.id
        rows = sorted(newRows)
        selIdx = (if (keepId.isNullOrEmpty()) -1 else rows.indexOfFirst { it.id == keepId })
            .takeIf { it >= 0 } ?: selIdx.coerceIn(0, (rows.size - 1).coerceAtLeast(0))
        // A new boosted id flashes the new boost, and losing a boost flashes a removal. If the
        // boosted row is unchanged, nothing is flashed.
        if (pendingUntil > 0L) {
            val now = rows.firstOrNull { it.boosted }
            if (now != null && now.id != pendingPrevBoosted)
                flash("§aBoost แล้ว: §f${displayName(now)} §e×${num(now.boostMult)}")
            else if (now == null && pendingPrevBoosted != null)
                flash("§7ยกเลิก Boost แล้ว")
        }
        pendingUntil = 0L
    }

    override fun method_25426() {
        // Fits the panel plus an 8 px margin into the window, then centres it in scaled units.
        sc = dev.melrito.client.GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        val vw = (field_22789 / sc).toInt()
        val vh = (field_22790 / sc).toInt()
        px = (vw - W) / 2
        py = (vh - H) / 2
        bar = dev.melrito.client.GridScroller(1, bodyH - 4, 1, wheelRows = 20)
    }

    private fun tierColor(tier: Int) = when (tier) {
        0 -> 0xFF5FD068.toInt(); 1 -> 0xFF4FA3E0.toInt(); 2 -> 0xFFA45FD6.toInt()
        3 -> 0xFFF2C94C.toInt(); else -> if (tier >= 4) 0xFFE05050.toInt() else 0xFF8A8A92.toInt()
    }

    private fun tierName(tier: Int) = when (tier) {
        0 -> "COMMON"; 1 -> "RARE"; 2 -> "EPIC"; 3 -> "LEGENDARY"
        else -> if (tier >= 4) "MYTHIC" else "REWARDS"
    }

    /**
     * Draws the background, then pushes the scale and draws the panel, cards, detail, Close button
     * and footer. It pops the scale and draws the tooltip last, so the tooltip uses unscaled mouse
     * coordinates.
     */
    override fun method_25394(g: class_332, mx2: Int, my2: Int, pt: Float) {
        method_25420(g, mx2, my2, pt)

        g.method_51448().method_22903()
        g.method_51448().method_22905(sc, sc, 1f)
        // Hover tests and hit rectangles all use these scaled coordinates.
        val mx = (mx2 / sc).toInt()
        val my = (my2 / sc).toInt()
        hits.clear()
        hoverName = null
        val f = field_22793

        dev.melrito.client.GameUi.panel(g, px, py, W, H)

        g.method_51433(f, "‹ ESC", px + PAD, py + PAD, 0x8A8A92, false)
        // The ESC label's click box reaches 2 px beyond the text on the top and left.
        hits.add(Hit(intArrayOf(px + PAD - 2, py + PAD - 2, px + PAD + 32, py + PAD + 10)) {
            method_25419()
        })
        dev.melrito.client.GameUi.title(g, f, Ui.trimEllipsis(f, gachaName, 300).uppercase(), px + W / 2, py + PAD)
        g.method_51433(f, "${rows.size} rewards", px + W - PAD - f.method_1727("${rows.size} rewards"), py + PAD, 0x8A8A92, false)

        drawGroups(g, mx, my)
        drawDetail(g, rows.getOrNull(selIdx), mx, my)

        val fy = py + H - PAD - 16
        val closeR = dev.melrito.client.GameUi.button(
            g, f, px + W - PAD - 64, fy, 64, 16, "Close",
            dev.melrito.client.GameUi.Style.SECONDARY, mx, my,
        )
        // Added after the cards and detail, so Close wins where regions overlap.
        hits.add(Hit(closeR) { method_25419() })
        val hint = if (System.currentTimeMillis() < statusUntil) status else footerHint()
        g.method_51439(f, Ui.colorize(Ui.trimEllipsis(f, hint, 404)), px + PAD, fy + 4, 0xFFFFFF, false)

        g.method_51448().method_22909()

        hoverName?.let { g.method_51438(f, class_2561.method_43470(it), mx2, my2) }
    }

    /**
     * Takes the first row's boostMult and id as the gacha's boost setting. The boost hint appears
     * only when that multiplier is positive and the id is non-empty.
     */
    private fun footerHint(): String {
        val mult = rows.firstOrNull()?.boostMult ?: 0.0
        if (mult > 0.0 && !rows.firstOrNull()?.id.isNullOrEmpty()) {
            val b = rows.firstOrNull { it.boosted }
            return if (b != null)
                "§7Boost อยู่ที่ §e${displayName(b)} §7(×${num(mult)}) §8· เปลี่ยนได้ตลอด"
            else
                "§7เลือกของ 1 ชิ้น แล้วกด §6Boost §7เพื่อเพิ่มเรท §e×${num(mult)}"
        }
        return "§8คลิกการ์ดเพื่อดูรายละเอียด"
    }

    /**
     * Buckets row indices by tier, then orders the buckets by tier descending. Because rows are
     * already sorted, each bucket keeps name order.
     */
    private fun groups(): List<Group> {
        val m = LinkedHashMap<Int, MutableList<Int>>()
        rows.indices.forEach { i -> m.getOrPut(rows[i].tier) { ArrayList() }.add(i) }
        return m.toSortedMap(compareByDescending { it })
            .map { (tier, idx) -> Group(tier, idx) }
    }

    /**
     * Header height, plus the card rows rounded up, plus 4. For example, 7 cards in 5 columns make
     * 2 rows: 16 + 2 * 65 + 4 = 150.
     */
    private fun groupH(g: Group) =
        HEAD_H + ((g.indices.size + cols - 1) / cols) * (CH + GAP) + 4

    private fun drawGroups(g: class_332, mx: Int, my: Int) {
        val f = field_22793
        dev.melrito.client.GameUi.well(g, listX, bodyTop, listW, bodyH)
        if (rows.isEmpty()) {
            dev.melrito.client.GameUi.centerText(
                g, f, "ยังไม่มีของรางวัล", listX, bodyTop, listW, bodyH, 0x8A8A92)
            // Resets the scroller to empty content so no stale offset remains.
            bar.update(0)
            return
        }
        val gs = groups()
        // The scroller gets the content height in pixels, and bar.firstRow is subtracted from y as
        // a pixel offset.
        val total = gs.sumOf { groupH(it) }
        bar.update(total)
        val v1 = bodyTop + 2
        val v2 = bodyTop + bodyH - 2
        // Clips drawing to the list viewport. The clip is ended after the loop, before the
        // scrollbar is drawn.
        dev.melrito.client.GameUi.scissor(g, sc, listX + 1, v1, listX + listW - 1, v2)
        var y = v1 - bar.firstRow
        val gx = listX + 6
        for (grp in gs) {
            val gh = groupH(grp)
            // Groups wholly outside the viewport are skipped, but y still advances by their
            // height.
            if (y + gh >= v1 && y <= v2) {
                val col = tierColor(grp.tier)
                g.method_25294(gx, y + 3, gx + 3, y + 12, col)
                // The tier header shows the summed chance of its rewards.
                val sumPct = grp.indices.sumOf { rows[it].chance }
                val head = tierName(grp.tier)
                g.method_51433(f, head, gx + 7, y + 4, col, false)
                g.method_51433(f, pct(sumPct), gx + 7 + f.method_1727(head) + 6, y + 4, 0xC8C8CC, false)
                grp.indices.forEachIndexed { i, ri ->
                    val x = gx + (i % cols) * (CW + GAP)
                    val cy = y + HEAD_H + (i / cols) * (CH + GAP)
                    // Partly visible cards are drawn, but their hover and hit areas are cut to the
                    // visible band. This keeps the hidden part from taking clicks.
                    if (cy + CH >= v1 && cy <= v2) {
                        val vy1 = maxOf(cy, v1)
                        val vy2 = minOf(cy + CH, v2)
                        val hov = mx in x until (x + CW) && my in vy1 until vy2
                        drawCard(g, x, cy, rows[ri], hov, ri == selIdx)
                        if (hov) hoverName = displayName(rows[ri])
                        if (vy2 > vy1) hits.add(Hit(intArrayOf(x, vy1, x + CW, vy2)) {
                            if (ri != selIdx) selIdx = ri
                        })
                    }
                }
            }
            y += gh
        }
        g.method_44380()
        bar.render(g, listX + listW - 6, v1, v2 - v1, mx, my)
    }

    /**
     * Boosted cards get a gold accent and frame; a selected card that is not boosted gets a
     * lighter yellow frame.
     */
    private fun drawCard(g: class_332, x: Int, y: Int, r: OddsRow, hov: Boolean, sel: Boolean) {
        val f = field_22793
        val col = if (r.boosted) 0xFFF2C94C.toInt() else tierColor(r.tier)
        dev.melrito.client.GameUi.inset(g, x, y, CW, CH, hov || sel)
        g.method_25294(x + 1, y + 1, x + CW - 1, y + 3, col)
        if (r.boosted || sel) dev.melrito.client.GameUi.frame(
            g, x, y, CW, CH, if (r.boosted) 0xFFF2C94C.toInt() else 0xFFFFD968.toInt(),
        )

        val item = ClientItems.decode(r.iconNbt)
        if (!item.method_7960()) {
            g.method_51448().method_22903()
            // A 16 px item drawn at 2x is 32 px wide, and the 9 px offset centres it in the 50 px
            // card (9 + 32 + 9).
            g.method_51448().method_46416(x + 9f, y + 4f, 0f)
            g.method_51448().method_22905(2f, 2f, 1f)
            g.method_51427(item, 0, 0)
            g.method_51448().method_22909()
        } else {
            // When the icon decodes to an empty stack, a glyph is drawn instead; pokemon rows use
            // a different glyph.
            dev.melrito.client.GameUi.centerText(
                g, f, if (r.type == "pokemon") "◆" else "□", x, y + 4, CW, 32, col)
        }
        if (r.boosted) {
            val tag = "×${num(r.boostMult)}"
            dev.melrito.client.GameUi.centerText(
                g, f, tag, x + CW - 20, y + 4, 18, 9, 0xFFF2C94C.toInt(), true)
        }
        // The chance strip takes the bottom 12 px of the card.
        val pctTop = y + CH - 12
        dev.melrito.client.GameUi.soft(g, x + 1, pctTop, x + CW - 1, y + CH - 1, 0xFF141417.toInt())
        dev.melrito.client.GameUi.centerText(
            g, f, pct(r.chance), x, pctTop, CW, 11, if (r.boosted) 0xFFF2C94C.toInt() else 0xFFFFFF)
    }

    /**
     * Name and info lines run down from under the icon box. The boost button, boost note, large
     * chance, label and divider stack up from the bottom, and the info lines are cut to the space
     * left between the two.
     */
    private fun drawDetail(g: class_332, r: OddsRow?, mx: Int, my: Int) {
        val f = field_22793
        val x = detailX
        val y = bodyTop
        val w = DW
        val h = bodyH
        dev.melrito.client.GameUi.inset(g, x, y, w, h)
        if (r == null) {
            dev.melrito.client.GameUi.centerText(g, f, "ไม่มีของรางวัล", x, y, w, h, 0x8A8A92)
            return
        }
        val col = if (r.boosted) 0xFFF2C94C.toInt() else tierColor(r.tier)
        g.method_25294(x + 1, y + 1, x + w - 1, y + 3, col)

        val box = 52
        dev.melrito.client.GameUi.well(g, x + (w - box) / 2, y + 8, box, box)
        val item = ClientItems.decode(r.iconNbt)
        if (!item.method_7960()) {
            // Scale 3 turns the 16 px item into 48 px, placed 2 px inside the 52 px well.
            val sc = 48 / 16f
            g.method_51448().method_22903()
            g.method_51448().method_46416((x + (w - 48) / 2).toFloat(), (y + 10).toFloat(), 0f)
            g.method_51448().method_22905(sc, sc, 1f)
            g.method_51427(item, 0, 0)
            g.method_51448().method_22909()
        }

        var ty = y + 8 + box + 5
        val lines = ArrayList<Pair<String, Int>>()
        nameLines(displayName(r), w - 10).forEach { lines.add(it to 0xFFFFFF) }
        // Masking drops the alpha byte so the tier colour can be used as a text colour.
        lines.add((if (r.type == "pokemon") "Pokemon" else "Item") to (col and 0xFFFFFF))
        if (r.type == "pokemon") {
            if (r.minPerfectIv > 0) lines.add("IV 31 × ${r.minPerfectIv}" to 0x6FB7E0)
            if (r.shinyChance > 0) lines.add("Shiny ${pct(r.shinyChance)}" to 0xF2C94C)
            if (r.alphaChance > 0) lines.add("Alpha ${pct(r.alphaChance)}" to 0xE05050)
        } else if (r.count > 1) {
            lines.add("จำนวน ×${r.count}" to 0xC8C8CC)
        }

        var cur = y + h - 6
        val mult = r.boostMult
        // Boost controls appear only for rows with a positive multiplier and a non-empty id.
        if (mult > 0 && r.id.isNotEmpty()) {
            val pending = System.currentTimeMillis() < pendingUntil
            // A button that cannot be used gets mouse coordinates of -1, so it never shows hover,
            // and it adds no hit region.
            val usable = r.baseChance > 0 && !pending
            val label = if (pending) "…" else if (r.boosted) "Remove Boost" else "Boost ×${num(mult)}"
            val style = when {
                !usable -> dev.melrito.client.GameUi.Style.SECONDARY
                r.boosted -> dev.melrito.client.GameUi.Style.DANGER
                else -> dev.melrito.client.GameUi.Style.PRIMARY
            }
            val br = dev.melrito.client.GameUi.button(
                g, f, x + 6, cur - 16, w - 12, 16, label, style,
                if (usable) mx else -1, if (usable) my else -1,
            )
            if (usable) hits.add(Hit(br) { sendBoost(r) })
            cur -= 20
            // Shows the base rate when the row is boosted, a warning when the base rate is zero,
            // and otherwise the preview rate.
            val boostTxt = if (r.boosted) "ปกติ ${pct(r.baseChance)}"
            else if (r.baseChance <= 0) "เรท 0% — Boost ไม่มีผล"
            else "ถ้า Boost ${pct(previewBoost(r))}"
            dev.melrito.client.GameUi.centerText(
                g, f, Ui.trimEllipsis(f, boostTxt, w - 8), x, cur - 9, w, 9, 0x8A8A92)
            cur -= 12
        }

        dev.melrito.client.GameUi.centerText(
            g, f, pct(r.chance), x, cur - 16, w, 14,
            if (r.boosted) 0xFFF2C94C.toInt() else 0xFFFFFF, scale = 1.5f)
        cur -= 18
        dev.melrito.client.GameUi.centerText(g, f, "โอกาสได้", x, cur - 9, w, 9, 0x8A8A92)
        cur -= 12
        dev.melrito.client.GameUi.divider(g, x + 8, x + w - 8, cur)

        // Each line takes 10 px. A gap of 45 px fits four lines; the coercion stops a negative
        // take.
        val maxLines = ((cur - 2 - ty) / 10).coerceAtLeast(0)
        lines.take(maxLines).forEach { (t, c) ->
            dev.melrito.client.GameUi.centerText(g, f, Ui.trimEllipsis(f, t, w - 8), x, ty, w, 9, c)
            ty += 10
        }
    }

    /**
     * Wraps to at most two lines. If the width cut has a space past its midpoint, the cut moves
     * back to that space; for example, "Great Ba" becomes "Great", leaving "Ball". The rest is
     * trimmed and ellipsized.
     */
    private fun nameLines(name: String, maxW: Int): List<String> {
        val f = field_22793
        if (f.method_1727(name) <= maxW) return listOf(name)
        var first = f.method_27523(name, maxW)
        val sp = first.lastIndexOf(' ')
        if (sp > first.length / 2) first = first.substring(0, sp)
        val rest = name.substring(first.length).trimStart()
        return listOf(first, Ui.trimEllipsis(f, rest, maxW))
    }

    /**
     * Turns the base chance into a percentage of all non-negative base chances, so base 5 out of a
     * total of 200 gives 2.5. That value and the multiplier go to Gacha.boostedPercent.
     */
    private fun previewBoost(r: OddsRow): Double {
        val total = rows.sumOf { it.baseChance.coerceAtLeast(0.0) }
        if (total <= 0.0) return 0.0
        return Gacha.boostedPercent(r.baseChance.coerceAtLeast(0.0) / total * 100.0, r.boostMult)
    }

    /**
     * Whole values drop the fraction (2.0 gives "2"); others use Double's own text (1.5 gives
     * "1.5").
     */
    private fun num(v: Double) =
        if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()

    /**
     * Whole values print as integers (50.0 gives "50%"). Others are rounded half-up to three
     * decimals with trailing zeros stripped (33.33333 gives "33.333%").
     */
    private fun pct(v: Double) =
        (if (v == v.toLong().toDouble()) v.toLong().toString()
        else BigDecimal(v).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()) + "%"

    /**
     * Drops any namespace before ':', splits on underscores and spaces, and capitalises each
     * piece, so "abc:red_fox" becomes "Red Fox". Empty pieces are kept as they are.
     */
    private fun prettySpecies(id: String): String =
        id.substringAfter(':').split("_", " ").joinToString(" ") { w ->
            if (w.isEmpty()) w else w[0].uppercase() + w.substring(1)
        }

    /**
     * Items fall back to "?" when the icon decodes to an empty stack.
     */
    private fun displayName(r: OddsRow): String =
        if (r.type == "pokemon") prettySpecies(r.species)
        else ClientItems.decode(r.iconNbt).let { if (it.method_7960()) "?" else it.method_7964().string }

    private fun flash(msg: String) {
        status = msg
        statusUntil = System.currentTimeMillis() + 3000
    }

    /**
     * If the boost channel cannot be sent on, this flashes an error and leaves nothing pending.
     * Otherwise it records the current boosted id, opens a three-second pending window, and tells
     * ClientGacha to expect a reply. The payload carries an empty id when the row is already
     * boosted, and the row's id otherwise.
     */
    private fun sendBoost(r: OddsRow) {
        if (!ClientPlayNetworking.canSend(GachaBoostSelectPayload.ID)) {
            flash("§cเซิร์ฟเวอร์ยังไม่รองรับ Boost")
            return
        }
        val prev = rows.firstOrNull { it.boosted }?.id
        pendingPrevBoosted = prev
        pendingUntil = System.currentTimeMillis() + 3000
        dev.garbevan.client.ClientGacha.expectBoostReply(gachaId)
        ClientPlayNetworking.send(GachaBoostSelectPayload(gachaId, if (r.boosted) "" else r.id))
    }

    /**
     * Only the left button is handled here. The scrollbar gets first chance at the click, then the
     * last matching hit region; a click sound plays before the action runs.
     */
    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b != 0) return super.method_25402(mx, my, b)
        val vx = mx / sc
        val vy = my / sc
        if (bar.clicked(vx, vy)) return true
        val h = hits.lastOrNull { vx >= it.r[0] && vx < it.r[2] && vy >= it.r[1] && vy < it.r[3] }
        if (h != null) {
            GachaSounds.click()
            h.action()
            return true
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        // Drag uses only the scaled y position.
        if (bar.dragged(my / sc)) return true
        return super.method_25403(mx, my, b, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mx, my, b)
    }

    /**
     * Wheel input is always consumed, and only the vertical amount is passed on.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        bar.scrolled(v)
        return true
    }

    /**
     * Plays the close sound before the screen is dismissed.
     */
    override fun method_25419() {
        GachaSounds.closeMenu()
        super.method_25419()
    }

    override fun method_25421() = false
}
