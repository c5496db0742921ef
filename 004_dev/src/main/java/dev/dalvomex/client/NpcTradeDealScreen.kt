/*
 * Shows one NPC trade, looked up by tradeId in NpcTradeData on every use, as a centred panel. The
 * panel has a header, a clipped scrollable list of required inputs, and a fixed footer with the
 * rewards and the Trade button. Each draw pass in method_25394 clears and rebuilds the clickable
 * rectangles in hits, so method_25402 only reacts to what was drawn last. List rows register
 * through addHit, which drops rectangles outside the current clip bounds. The player's choices
 * live in deposit, one value per input, and filled, ready and drawInput read it with the same
 * rule. Trade sends a NpcTradeDoPayload and returns to parent; a missing trade or
 * NpcTradeData.tooFar() also returns to parent.
 */
package dev.dalvomex.client

import com.google.gson.Gson

import dev.dalvomex.network.NpcTradeDoPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** เครื่อง Trade — layout คงที่: หัว = ชื่อ trade + เงิน, ส่วน "ใส่ของ" เลื่อนได้, ท้าย = สิ่งที่จะได้ + ปุ่ม Trade อยู่ล่างสุดเสมอ */
@Environment(EnvType.CLIENT)
class NpcTradeDealScreen(private val parent: class_437, private val tradeId: String) : class_437(class_2561.method_43470("Trade")) {

    /**
     * A clickable rectangle and its action; method_25402 tests the edges inclusively, so a Hit at
     * x=10 with w=20 accepts mouseX from 10 through 30.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()
    private val gson = Gson()
    /**
     * Clip bounds used by addHit; they stay open-ended except while the input list is drawn, so
     * header and footer buttons added through hits.add are never filtered.
     */
    private var clipTop = Int.MIN_VALUE
    private var clipBottom = Int.MAX_VALUE
    private fun addHit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        if (y < clipTop || y + h > clipBottom) return // ซ่อนอยู่นอกกรอบเลื่อน → ห้ามกด
        hits.add(Hit(x, y, w, h, action))
    }

    private var px = 0
    private var py = 0
    private var pw = 0
    private var ph = 0
    private var scroll = 0
    private val smooth = dev.melrito.client.SmoothScroll(12f)
    /**
     * Scrollbar geometry cached from the last draw pass so clicks and drags can hit-test it; barH
     * stays 0 when nothing scrolls, which disables the bar, and barGrab holds the pointer's offset
     * inside the thumb during a drag or -1 otherwise.
     */
    private var barX = 0; private var barY = 0; private var barH = 0; private var barThumbY = 0; private var barThumbH = 0; private var barGrab = -1
    // tooltip ของไอเท็ม (ถือไว้หลัง render เพื่อวาดทับทั้งหน้า ไม่โดนกรอบเลื่อน)
    private var hoverStack: class_1799? = null
    private var hoverLines: List<class_2561>? = null
    private var hoverX = 0; private var hoverY = 0

    /** ลากแถบ scrollbar ไปยังตำแหน่ง mouseY (รักษา offset ตรงที่จับ) */
    private fun barTo(mouseY: Double) {
        // Maps the thumb's top edge back to a scroll value: with barH 150, thumb 93 and maxScroll
        // 90, travel is 57; grabbing 40 px into the thumb and moving to barY+68 gives off 28, so
        // scroll becomes 28*90/57 = 44. The floor of 1 avoids dividing by zero.
        val travel = (barH - barThumbH).coerceAtLeast(1)
        val off = (mouseY - barY - barGrab).coerceIn(0.0, travel.toDouble())
        smooth.drag((off * maxScroll() / travel).toInt())
    }

    // ===== ข้อมูล trade — ดึงใหม่ทุกครั้งจาก NpcTradeData =====
    private fun trade(): NpcTradeDto? = NpcTradeData.trades.firstOrNull { it.id == tradeId }

    /** นับจำนวนช่องที่ใส่ครบแล้ว */
    private fun filled(t: NpcTradeDto): Int {
        // MONEY inputs count from the live balance alone, whatever deposit holds. A deposit array
        // sized for a different input list yields 0 instead of indexing out of range.
        if (deposit.size != t.inputs.size) return 0
        return t.inputs.withIndex().count { (i, e) ->
            when {
                e.kind == "MONEY" -> NpcTradeData.balance >= e.amount
                e.pokemon -> deposit[i] >= 0 // -1 = ยังไม่ใส่
                else -> deposit[i] >= e.count
            }
        }
    }

    // ===== ข้อมูลเลือก/คงที่ (ย่อ/ขยายไม่รีเซ็ต) =====
    /** จำนวนที่ใส่ของแต่ละช่อง (ช่อง pokemon = slot ที่เลือก), -1 = ยังไม่ใส่ */
    private var deposit: IntArray = IntArray(0)

    // ===== layout คงที่ =====
    private val headH = 44  // ความสูงส่วนหัว
    /**
     * Cards are drawn 3 px shorter than a row, leaving a gap; maxScroll and the thumb size both
     * derive from inputs.size * rowH.
     */
    private val rowH = 24

    private val footH = 50 // แถบท้าย: สิ่งที่จะได้ + ปุ่ม Trade
    private fun listH() = ph - headH - footH
    /**
     * With ph 244 the list is 244-44-50 = 150 px tall; ten inputs need 240 px, so scrolling stops
     * at 90, while six inputs (144 px) give 0, which hides the scrollbar.
     */
    private fun maxScroll(): Int {
        val t = trade() ?: return 0
        return maxOf(0, t.inputs.size * rowH - listH())
    }

    override fun method_25426() {
        // The panel is at most 376x244 and keeps a 6 px margin on each side in smaller windows,
        // centred by halving the leftover space.
        pw = minOf(376, this.field_22789 - 12); ph = minOf(244, this.field_22790 - 12)
        px = (this.field_22789 - pw) / 2; py = (this.field_22790 - ph) / 2
        val t = trade() ?: return
        // deposit is only replaced when its size no longer matches the inputs, so running this
        // again on resize keeps the player's picks.
        if (deposit.size != t.inputs.size) deposit = IntArray(t.inputs.size) { -1 } // -1 = ยังไม่ได้ใส่
    }

    /**
     * True only when every input is satisfied; it decides both the Trade button's look and whether
     * its Hit is registered at all.
     */
    private fun ready(t: NpcTradeDto): Boolean {
        if (deposit.size != t.inputs.size) return false
        return t.inputs.withIndex().all { (i, e) ->
            when {
                e.kind == "MONEY" -> NpcTradeData.balance >= e.amount
                e.pokemon -> deposit[i] >= 0
                else -> deposit[i] >= e.count
            }
        }
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(g, mouseX, mouseY, partialTick)
        // Clearing hits first means later clicks only match rectangles from this pass; hover state
        // is reset so a tooltip shows only while the pointer is over an icon now.
        hits.clear(); hoverStack = null; hoverLines = null
        npcPanel(g, px, py, pw, ph)
        // The trade can vanish from NpcTradeData between passes; the screen then returns to parent
        // instead of drawing.
        val t = trade() ?: run { method_25419(); return }
        // Repeated here because the trade's input list may change or first arrive after
        // method_25426 ran.
        if (deposit.size != t.inputs.size) deposit = IntArray(t.inputs.size) { -1 } // ยังไม่ใส่
        if (NpcTradeData.tooFar()) { method_25419(); return }
        // scroll is read from smooth once per pass, bounded by the current maxScroll, and every
        // row position below is computed from it.
        scroll = smooth.tick(maxScroll())

        // ===== หัว: ‹ Back | ชื่อ trade | เงินคงเหลือ =====
        val ng = dev.melrito.client.GameUi
        g.method_51433(field_22793, "‹ Back", px + 8, py + 8, 0x8A8A92, false)
        hits.add(Hit(px + 6, py + 5, 44, 13) { method_25419() })
        // Formatting codes (§ plus one character) are removed before the label is measured and
        // trimmed by pixel width.
        val label = t.label.replace(Regex("§."), "")
        val bal = NpcTradeData.money(NpcTradeData.balance)
        val balW = field_22793.method_1727(bal) + 12
        val balX = px + pw - 8 - balW
        ng.well(g, balX, py + 4, balW, 16) // ป้ายเงินแบบ well
        ng.centerText(g, field_22793, bal, balX, py + 4, balW, 16, 0xFFF2C94C.toInt())
        // The title is centred, so the balance width is reserved on both sides; pw 376 and balW 60
        // leave 196 px for the label.
        val titleCap = pw - 60 - balW * 2
        ng.title(g, field_22793, trimW(label, titleCap), px + pw / 2, py + 8)

        // ===== ส่วน "ใส่ของ" (เลื่อนได้) =====
        val lx = px + 8; val lw = pw - 16; val ly = py + headH; val lh = listH()
        val ins = "ใส่ของ"; val done = filled(t)
        npcSection(g, lx, ly - 13,
            "§7$ins " + (if (done >= t.inputs.size) "§a$done/${t.inputs.size}" else "§e$done/${t.inputs.size}"),
            if (done >= t.inputs.size) 0xFF3FB950.toInt() else 0xFFE1A04D.toInt())
        val hint = "§8ของยังอยู่ในกระเป๋าจนกว่าจะกด Trade"
        g.method_51433(field_22793, trimW(hint, lw - 90), lx + 84, ly - 12, 0xFFFFFF, false)
        // The rectangle given to method_44379 matches clipTop/clipBottom, so rows scrolled partly
        // out of view are cut visually and their buttons are rejected by addHit.
        g.method_44379(lx, ly, lx + lw, ly + lh); clipTop = ly; clipBottom = ly + lh
        var y = ly - scroll
        for ((i, e) in t.inputs.withIndex()) {
            // Only rows touching the visible band are drawn; y still advances for skipped rows so
            // later positions stay correct.
            if (y + rowH >= ly && y <= ly + lh) drawInput(g, e, i, lx, y, lw, mouseX, mouseY)
            y += rowH
        }
        clipTop = Int.MIN_VALUE; clipBottom = Int.MAX_VALUE
        g.method_44380()
        barH = 0
        if (maxScroll() > 0) {
            // Thumb height is visible height over total height, scaled to the track, with a 16 px
            // floor: lh 150 and 240 px of rows give 150*150/240 = 93.
            val x = px + pw - 7; val th = maxOf(16, lh * lh / (t.inputs.size * rowH))
            val ty = ly + (lh - th) * scroll / maxScroll()
            ng.scrollbar(g, x, ly, lh, ty, th, barGrab >= 0) // ไฮไลต์ตอนกำลังลาก
            barX = x; barY = ly; barH = lh; barThumbY = ty; barThumbH = th
        }

        // ===== แถบท้าย (อยู่ล่างสุดเสมอ) =====
        val fy = py + ph - footH + 6
        g.method_25294(px + 6, fy - 6, px + pw - 6, fy - 5, 0x33FFFFFF) // เส้นคั่น
        // สิ่งที่จะได้ (แถวเดียว เกินแสดง +N)
        npcSection(g, px + 8, fy, "§7จะได้รับ", 0xFF4A9EFF.toInt())
        var cx = px + 8 + field_22793.method_1727("จะได้รับ") + 14
        val outRight = px + pw - 108 // เผื่อพื้นที่ปุ่ม Trade ด้านขวา
        var overflow = 0
        for (e in t.outputs) {
            // An entry is skipped once its start leaves under 26 px before outRight; cx then stops
            // advancing, so every later entry is also counted into the +N text.
            if (cx + 26 > outRight) { overflow++; continue }
            cx = drawEntry(g, e, cx, fy - 4, mouseX, mouseY)
        }
        if (overflow > 0) g.method_51433(field_22793, "§8+$overflow", cx, fy + 1, 0xFFFFFF, false)
        // ปุ่ม Trade
        val ok = ready(t)
        val bw = 92; val bx = px + pw - 10 - bw
        npcBtnMain(g, bx, fy + 16, bw, 20, "Trade", ok, mouseX, mouseY)
        // The Trade Hit exists only when ready is true, so clicking the disabled button does
        // nothing.
        if (ok) hits.add(Hit(bx, fy + 16, bw, 20) { confirm(t) })
        g.method_51433(field_22793, trimW(if (ok) "§aพร้อมแลกแล้ว" else "§8ยังใส่ของไม่ครบ", pw - bw - 34), px + 10, fy + 22, 0xFFFFFF, false)

        // tooltip ไอเท็ม (เหนือทุกอย่าง) ให้เห็น component เหมือนในกระเป๋า
        hoverStack?.let { g.method_51446(field_22793, it, hoverX, hoverY) }
        hoverLines?.let { g.method_51434(field_22793, it, hoverX, hoverY) }
        super.method_25394(g, mouseX, mouseY, partialTick)
    }

    /** วาดแถวของที่ต้องใส่ (ปุ่ม + ไอคอน + ชื่อ) */
    private fun drawInput(g: class_332, e: NpcTradeEntryDto, i: Int, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
        // Same satisfaction rule as filled and ready; it drives the green border, the tint and the
        // icon background.
        val full = when {
            e.kind == "MONEY" -> NpcTradeData.balance >= e.amount
            e.pokemon -> deposit[i] >= 0
            else -> deposit[i] >= e.count
        }
        // การ์ด (เต็ม = ขอบเขียว + tint)
        val hov = x <= mouseX && mouseX <= x + w && y <= mouseY && mouseY <= y + rowH - 3
        npcCard(g, x, y, w, rowH - 3, hov, if (full) 0xFF3FB950.toInt() else 0xFF8A6A40.toInt())
        if (full) g.method_25294(x + 2, y, x + w, y + rowH - 3, 0x223FB950) // tint เบาๆ

        // bx is the right edge of the free space; buttons and the count text are placed leftward
        // from it, and its final value limits the label width.
        var bx = x + w - 5
        // สีปุ่ม (พื้น, ตอน hover): แดง/ฟ้า/เขียว
        val red = 0xCC7A1E2A.toInt() to 0xFFC0303E.toInt()
        val blue = 0xCC1B4E96.toInt() to 0xFF3478D8.toInt()
        val green = 0xCC0E5C2A.toInt() to 0xFF27A75A.toInt()
        fun btn(label: String, bwIn: Int, bg: Int, bgH: Int, act: () -> Unit) {
            // A button is skipped if its left edge would come within 60 px of the card's left
            // side; since bx is unchanged, a later, narrower button may still fit.
            if (bx - bwIn - 3 < x + 60) return // ที่ไม่พอ → ไม่วาดปุ่ม
            bx -= bwIn + 3
            npcBtn(g, bx, y + 2, bwIn, 17, label, bg, bgH, mouseX, mouseY)
            addHit(bx, y + 2, bwIn, 17, act)
        }

        if (e.kind == "MONEY") {
            val txt = if (full) "§aเงินพอ" else "§cเงินไม่พอ"
            g.method_51433(field_22793, txt, x + w - 6 - field_22793.method_1727(txt), y + 7, 0xFFFFFF, false)
            // For MONEY rows bx sits 4 px left of the status text, so the amount label is trimmed
            // before reaching it.
            bx = x + w - (10 + field_22793.method_1727(txt))
        } else if (e.pokemon) {
            // ปุ่มเลือก pokemon จากทีม — ใส่ = ฟ้า (Pick/Change) / ยกเลิก = แดง ×
            if (deposit[i] >= 0) btn("×", 17, red.first, red.second) { deposit[i] = -1 }
            btn(if (deposit[i] >= 0) "Change" else "Pick", 56, blue.first, blue.second) {
                // The pick screen gets this screen and a callback that writes the chosen slot into
                // deposit[i], which is kept on this instance and read on the next draw pass.
                class_310.method_1551().method_1507(NpcPartyPickScreen(this, e) { given -> deposit[i] = given })
            }
        } else {
            // ของ: เก็บจำนวนที่ใส่ + คลิก +1/Fill = ไม่เกิน e.count และไม่เกินที่มีจริง ("จำนวน/มีจริง")
            val have = NpcTradeData.inBag(e)
            if (deposit[i] > have) deposit[i] = have // ของหาย → หดตาม
            // have2 treats -1 as zero. Example: count 5, have 3, deposit -1 gives have2 0, so only
            // +1 appears (Fill needs have >= 5) and the text shows 0/5 with the held amount.
            val have2 = maxOf(0, deposit[i])
            if (have2 > 0) btn("×", 17, red.first, red.second) { deposit[i] = -1 }
            if (have >= e.count && have2 < e.count) btn("Fill", 40, green.first, green.second) { deposit[i] = e.count }
            if (have2 < e.count && have > have2) btn("+1", 26, blue.first, blue.second) { deposit[i] = have2 + 1 }
            val s = if (have2 >= e.count) "§a$have2§7/${e.count}" else "§f$have2§7/${e.count}  §8มี $have"
            val sw = field_22793.method_1727(s)
            // The count text is drawn only if it leaves more than 40 px after the card's left
            // edge.
            if (bx - sw - 8 > x + 40) { bx -= sw + 8; g.method_51433(field_22793, s, bx, y + 7, 0xFFFFFF, false) }
        }
        val iconX = x + 8
        var textX = iconX
        if (e.kind == "MONEY") {
            val m = "§e" + NpcTradeData.money(e.amount)
            g.method_51433(field_22793, m, iconX, y + 7, 0xFFFFFF, false)
        } else {
            val st = iconFor(e, i) // pokemon ใส่แล้ว = sprite ตัวที่ใส่ / ยังไม่ใส่ = sprite ที่ต้องการ
            if (!st.method_7960()) {
                g.method_25294(iconX - 2, y + 2, iconX + 18, y + 20, if (full) 0x443FB950 else 0x55000000)
                g.method_51427(st, iconX, y + 3)
                // Pokemon icons store tooltip lines for the required entry; other icons store the
                // stack itself, and both are drawn after the clip is lifted.
                if (iconX <= mouseX && mouseX <= iconX + 16 && y + 3 <= mouseY && mouseY <= y + 19) { hoverX = mouseX; hoverY = mouseY; if (e.pokemon) hoverLines = e.tooltip(true) else hoverStack = st }
                textX = iconX + 22
            }
            // Items use display when it is not blank, otherwise the stack's own name; the text is
            // trimmed to the space left of bx, never below 20 px.
            val body = if (e.pokemon) pokemonLabel(e, i) else "${if (e.display.isNotBlank()) e.display else st.method_7964().string} §7x${e.count}"
            g.method_51433(field_22793, "§f${trimW(body, maxOf(20, bx - textX - 6))}", textX, y + 7, 0xFFFFFF, false)
        }
    }

    /** ไอคอนช่อง pokemon: ใส่แล้ว = sprite ตัวที่ใส่ / ยังไม่ใส่ = sprite ที่ trade ต้องการ */
    private fun iconFor(e: NpcTradeEntryDto, i: Int): class_1799 {
        if (e.pokemon && deposit[i] >= 0) {
            // If the chosen slot is no longer in NpcTradeData.party, the required entry's icon is
            // shown instead.
            NpcTradeData.party.firstOrNull { it.slot == deposit[i] }?.let { return NpcTradeData.stackOf(it.icon) }
        }
        return NpcTradeData.stackOf(e.itemSnbt)
    }

    /** ข้อความช่อง pokemon: ยังไม่ใส่ → "ชื่อที่ต้องใช้ — ยังไม่ได้เลือก"; ใส่แล้ว → ชื่อ pokemon ที่ใส่ ✔ */
    private fun pokemonLabel(e: NpcTradeEntryDto, i: Int): String {
        // A chosen slot missing from the party falls back to the not-yet-chosen text.
        val dto = if (deposit[i] >= 0) NpcTradeData.party.firstOrNull { it.slot == deposit[i] } else null
        return if (dto != null) "${dto.display.ifBlank { dto.species }} §a✔"
        else "${e.species.replaceFirstChar { it.uppercase() }} §8— ยังไม่ได้เลือก"
    }

    /** วาดหนึ่งรายการในแถบล่าง (ของ/เงิน) แล้วคืน x ถัดไป */
    private fun drawEntry(g: class_332, e: NpcTradeEntryDto, x: Int, y: Int, mouseX: Int, mouseY: Int): Int {
        if (e.kind == "MONEY") {
            val s = "§e" + NpcTradeData.money(e.amount)
            g.method_51433(field_22793, s, x, y + 5, 0xFFFFFF, false)
            return x + field_22793.method_1727(s) + 8
        }
        val st = NpcTradeData.stackOf(e.itemSnbt)
        if (!st.method_7960()) {
            g.method_51427(st, x, y)
            if (x <= mouseX && mouseX <= x + 16 && y <= mouseY && mouseY <= y + 16) { hoverX = mouseX; hoverY = mouseY; if (e.pokemon) hoverLines = e.tooltip(false) else hoverStack = st } // hover คอลัมน์ "จะได้รับ" = รายละเอียดตัวที่จะได้รับ
        }
        val cnt = if (e.count > 1) "x${e.count}" else ""
        if (cnt.isNotEmpty()) g.method_51433(field_22793, cnt, x + 17, y + 5, 0xFFFFFF, false)
        // An item with count 1 advances by 22 px; with count 3 it advances by 18 plus the width of
        // x3 plus 6. An empty stack advances the same way, leaving a gap.
        return x + 18 + if (cnt.isEmpty()) 4 else field_22793.method_1727(cnt) + 6
    }

    // ===== ยืนยัน: ส่งเฉพาะสิ่งที่ "ใส่แล้ว" (ของอัตโนมัติ / pokemon ตามช่องที่เลือก) =====
    private fun confirm(t: NpcTradeDto) {
        // Only pokemon inputs with a chosen slot are sent, as JSON such as
        // {"pokemon":[{"i":2,"slot":0}]}; item counts in deposit and MONEY rows are not part of
        // the payload.
        val picks = ArrayList<Map<String, Int>>()
        t.inputs.forEachIndexed { i, e ->
            if (e.pokemon && deposit[i] >= 0) picks.add(mapOf("i" to i, "slot" to deposit[i]))
        }
        ClientPlayNetworking.send(NpcTradeDoPayload(NpcTradeData.npcId, t.id, gson.toJson(mapOf("pokemon" to picks))))
        // The screen returns to parent right after sending, without waiting for a reply.
        method_25419()
    }

    private fun trimW(s: String, maxW: Int): String {
        // Widths of 8 px or less give an empty string. Otherwise characters are dropped from the
        // end until the text plus an ellipsis fits; if nothing fits, only the ellipsis is
        // returned.
        if (maxW <= 8) return ""; if (field_22793.method_1727(s) <= maxW) return s
        var t = s; while (t.isNotEmpty() && field_22793.method_1727(t + "…") > maxW) t = t.dropLast(1); return t + "…"
    }

    // ===== input + เลื่อน =====
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The bar's hit area starts 2 px left of barX and is 8 px wide; it is tested before
            // hits, so the bar wins where they overlap.
            if (barH > 0 && mouseX >= barX - 2 && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + barH) {
                // เริ่มลาก scrollbar (จับที่ thumb = รักษา offset, นอก thumb = จับกลาง)
                barGrab = if (mouseY >= barThumbY && mouseY < barThumbY + barThumbH) (mouseY - barThumbY).toInt() else barThumbH / 2
                // barTo runs right away, so a press on the track moves the thumb before any drag.
                barTo(mouseY); return true
            }
            // Only the first matching Hit runs, in the order drawn; its action may replace the
            // screen, so the loop returns immediately.
            for (h in hits) if (mouseX >= h.x && mouseX <= h.x + h.w && mouseY >= h.y && mouseY <= h.y + h.h) { NpcSounds.click(); h.action(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // While barGrab is set, drags keep moving the scroll position even after the pointer
        // leaves the bar.
        if (barGrab >= 0) { barTo(mouseY); return true }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean { if (barGrab >= 0) { barGrab = -1; return true }; return super.method_25406(mouseX, mouseY, button) }
    /**
     * Wheel input goes to smooth at any pointer position and is always reported as handled; tick
     * applies it on the next draw pass.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean { smooth.wheel(vAmount); return true }
    /**
     * The Back hit, confirm and both auto-close checks all end here, so each plays the close sound
     * and shows parent.
     */
    override fun method_25419() { NpcSounds.close(); class_310.method_1551().method_1507(parent) }
    override fun method_25421() = false
}
