/*
 * Runs the screen for opening a duel room. The player types a wager or picks a preset, and each
 * frame the screen checks that amount against the limits and balance in DuelState and against team
 * blockers, then shows the prize and the first problem it finds. In cobblemon mode it adds a
 * single/double toggle, a team-size toggle and a scrollable format list. Those choices live in
 * formatId, doubles and teamSize. Create sends them along with mode and amount, then switches back
 * to hub. The bar scroller is shared by drawFormats and the wheel, click, drag and release
 * handlers, so they all move one list.
 */
package dev.alnetia.client

import dev.bridenex.client.BpField
import dev.bridenex.client.BpUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * ฉากเปิดห้อง: พิมพ์ยอดเดิมพัน พร้อมปุ่มยอดสำเร็จรูปที่กดเพื่อตั้งยอดได้
 *
 * โหมด cobblemon แสดงตัวเลือกแบบ/ทีม และ "ฟอร์แมท" ด้วย
 * พร้อมรายละเอียดของแต่ละฟอร์แมทเวลาโฮเวอร์
 */
@Environment(EnvType.CLIENT)
class DuelCreateScreen(private val hub: class_437?, private val mode: String) :
    DuelScreenBase("Create Room", hub) {
    override val heading = "§6Create Room"
    override val panelW = 340
    /**
     * The taller panel in cobblemon mode makes room for the battle-type and team-size row and the
     * format list.
     */
    override val panelH get() = if (isCobblemon()) 258 else 214

    private fun isCobblemon() = mode == "cobblemon"

    private val wagerField = BpField(0, 0, 10, 16, "0", 13)

    /**
     * Only digits are kept, so "1,500" reads as 1500. Empty text, or a number too large for a
     * Long, gives 0 because toLongOrNull returns null.
     */
    private fun typed(): Long = wagerField.text.filter { it.isDigit() }.toLongOrNull() ?: 0L

    /** สิ่งที่บล็อกการเปิดห้องของเจ้าของเอง — ว่าง = พร้อม */
    private fun teamBlockers(): List<String> {
        // A non-empty busy list from DuelState wins outright and is returned as it is, so the team
        // checks below are skipped.
        if (DuelState.busy.isNotEmpty()) return DuelState.busy
        if (!isCobblemon()) return emptyList()
        // client คำนวนเอง: ทีมไม่ครบขนาดที่เลือก + คุณสมบัติทีมที่ฟอร์แมทที่เลือกกันไว้
        val out = ArrayList(DuelState.teamBlock)
        // The format rules and the party-size check run only when DuelState.teamBlock is empty.
        // For example, with teamSize 6 and partySize 4 the size message is added. A negative
        // partySize falls outside 0 until teamSize and adds nothing.
        if (out.isEmpty()) {
            DuelState.formats.firstOrNull { it.id == formatId }?.let { out.addAll(it.block) }
            if (DuelState.partySize in 0 until teamSize)
                out.add("§cห้องนี้ต้องมีโปเกม่อน §f$teamSize§c ตัว (คุณมี ${DuelState.partySize}) / need $teamSize")
        }
        return out
    }

    private var formatId = DuelState.formats.firstOrNull()?.id ?: ""
    private var doubles = false
    private var teamSize = 4

    /** แถบเลื่อนรายการฟอร์แมท */
    private val rowH = 15
    /**
     * This is a var because drawFormats swaps in a new scroller when the number of rows that fit
     * changes.
     */
    private var bar = GridScroller(cols = 1, visibleRows = 6, pitch = rowH)

    override fun fields() = listOf(wagerField)

    override fun method_25426() {
        // The field is pushed 74 px right so the 70 px wager label drawn in drawContent fits to
        // its left.
        wagerField.x = px + pad + 74
        wagerField.y = contentTop + 24
        wagerField.w = panelW - pad * 2 - 74
        // The field starts focused so digits go straight into the wager.
        wagerField.focused = true
    }

    private fun arenasBusy(): Boolean {
        // This is true when the mode has no free arena or already has a queue. An unknown mode
        // gives false. It only changes the hint text and never blocks Create.
        return DuelState.modes.firstOrNull { it.id == mode }?.let { it.free == 0 || it.queue > 0 } ?: false
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // While the field has focus, non-digit characters are swallowed by returning true, so they
        // never reach it. When the field has no focus, every character goes to super.
        if (wagerField.focused && !chr.isDigit()) return true
        return super.method_25400(chr, modifiers)
    }

    override fun drawContent(ctx: class_332, mouseX: Int, mouseY: Int) {
        val x = px + pad
        val w = panelW - pad * 2
        val modeName = DuelState.modes.firstOrNull { it.id == mode }?.name ?: mode
        BpUi.sectionTitle(ctx, modeName, x, contentTop, w)
        val note = if (isCobblemon()) "§7ผู้ชนะได้ทั้งกอง หักภาษี §f${DuelState.taxPercent}%§7 · ทุกตัวสู้ที่ §fLv ${DuelState.battleLevel}"
        else "§7ผู้ชนะได้ทั้งกอง หักภาษี §f${DuelState.taxPercent}%§7 / winner takes the pot"
        BpUi.text(ctx, note, x, contentTop + 12, BpUi.DIM, w)

        // ===== เดิมพัน =====
        BpUi.text(ctx, "§7เดิมพัน / Wager", x, BpUi.centerY(wagerField.y, wagerField.h), BpUi.DIM, 70)
        wagerField.render(ctx)

        var y = contentTop + 46
        var bx = x
        DuelState.presets.take(4).forEach { p ->
            val label = if (p >= 1000 && p % 1000 == 0L) "${p / 1000}k" else p.toString()
            btn(ctx, mouseX, mouseY, bx, y, 52, 16, label, BpUi.B_NAVY) { wagerField.text = p.toString(); wagerField.focused = true }
            bx += 56
        }
        // Clear sits after the last preset, but minOf keeps it from running past the panel's right
        // edge.
        btn(ctx, mouseX, mouseY, minOf(bx, x + w - 46), y, 46, 16, "Clear", BpUi.B_NAVY) { wagerField.text = "" }
        y += 22

        val amount = typed()
        val blockers = teamBlockers()
        // All three bounds are inclusive.
        val moneyOk = amount <= DuelState.maxWager && amount >= DuelState.minWager && amount <= DuelState.balance
        val ok = moneyOk && blockers.isEmpty()
        val pot = amount * 2
        // The tax is rounded and taken from the doubled pot. For example, a wager of 1000 at 5%
        // gives a pot of 2000, a tax of 100 and a prize of 1900.
        val prize = pot - Math.round(pot * DuelState.taxPercent / 100.0)
        BpUi.text(ctx, "§7ชนะได้ / Prize: §a${DuelState.cash(prize)}", x, y, BpUi.TEXT, w); y += 11
        // The first matching case wins, so only one reason shows. The busy-arena line is just a
        // warning and does not affect ok.
        val why = when {
            amount <= 0 -> "§8ใส่จำนวนเงิน / enter an amount"
            amount < DuelState.minWager -> "§cต่ำกว่าขั้นต่ำ / below minimum ${DuelState.money(DuelState.minWager)}"
            amount > DuelState.maxWager -> "§cเกินสูงสุด / above maximum ${DuelState.money(DuelState.maxWager)}"
            amount > DuelState.balance -> "§cเงินไม่พอ / not enough (มี ${DuelState.money(DuelState.balance)})"
            arenasBusy() -> "§eสนามเต็ม — เงินถูกกันทันที และคู่ต่อสู้จะเข้าคิวรอสนาม"
            else -> "§8เงินจะถูกกันไว้ทันที / your wager is held right away"
        }
        // The hint is red only when the money check fails, so a busy-arena warning stays faint.
        BpUi.text(ctx, why, x, y, if (moneyOk) BpUi.FAINT else BpUi.RED, w)
        y += 15

        if (isCobblemon()) {
            val hw = (w - 6) / 2
            btn(ctx, mouseX, mouseY, x, y, hw, 16, if (doubles) "Double Battle" else "Single Battle",
                if (doubles) BpUi.B_VIOLET else BpUi.B_NAVY) { doubles = !doubles }
            tip(x, y, hw, 16, listOf("§7Single §8= ออกทีละ 1 ตัว", "§7Double §8= ออกพร้อมกัน 2 ตัว", "§8เลือกตัวเปิดได้เองก่อนเริ่ม"))
            btn(ctx, mouseX, mouseY, x + hw + 6, y, hw, 16, if (teamSize >= 6) "6 v 6" else "4 of 6",
                if (teamSize >= 6) BpUi.B_AMBER else BpUi.B_NAVY) { teamSize = if (teamSize >= 6) 4 else 6 }
            tip(x + hw + 6, y, hw, 16, listOf("§74 of 6 §8= เลือก 4 ตัวจากในทีม", "§76 v 6 §8= ลงทั้ง 6 ตัว", "§8ทั้งสองฝ่ายต้องมีโปเกม่อนพอ"))
            y += 20
            drawFormats(ctx, mouseX, mouseY, x, y, w)
        }

        val by = contentBottom - 20
        btn(ctx, mouseX, mouseY, x, by, 130, 17, "Create", if (ok) BpUi.B_GREEN else BpUi.B_OFF, ok) {
            // Cobblemon mode sends the format id, and other modes send an empty string in its
            // place. Battle type goes as "DOUBLE" or "SINGLE", and team size goes as text.
            DuelState.send("create", mode, amount.toString(), if (isCobblemon()) formatId else "", if (doubles) "DOUBLE" else "SINGLE", teamSize.toString())
            field_22787?.method_1507(hub)
        }
        if (blockers.isNotEmpty()) tip(x, by, 130, 17,
            listOf("§cทีมของคุณเปิดห้องแบบนี้ไม่ได้ / cannot open this room:") + blockers.map { "  $it" } +
                listOf("§7แก้ทีมแล้วปุ่มจะกดได้เอง / fix your team and the button unlocks"))
        btn(ctx, mouseX, mouseY, x + w - 96, by, 96, 17, "Cancel", BpUi.B_NAVY) { method_25419() }
    }

    private fun drawFormats(ctx: class_332, mouseX: Int, mouseY: Int, x: Int, top: Int, w: Int) {
        BpUi.sectionTitle(ctx, "Format", x, top, w, BpUi.AZURE)
        BpUi.textRight(ctx, "§8ชี้เพื่อดูรายละเอียด", x, top, BpUi.FAINT, w - 4)
        val listTop = top + 13
        val listBottom = contentBottom - 26
        val vis = visibleRows(listBottom - listTop, rowH)
        val list = DuelState.formats
        // สร้างใหม่เฉพาะตอนจำนวนแถวเปลี่ยน — scrolled / dragged / released
        // ใช้อ็อบเจ็กต์ตัวเดียวกันจึงเลื่อนได้จริง
        if (bar.visibleRows != vis) bar = GridScroller(cols = 1, visibleRows = vis, pitch = rowH)
        bar.update(list.size)
        // คลิปรายการให้อยู่ในช่องของมัน
        val viewBottom = listTop + vis * rowH
        // These counts mark where this frame's format rows begin in hits and tips, so the pruning
        // below touches only those entries.
        val hitMark = hits.size
        val tipMark = tips.size
        clip(ctx, x, listTop, x + w - 5, viewBottom)
        // The range 0..vis is inclusive, so one extra row is drawn and the partly scrolled-in row
        // at the bottom is filled. Rows shift up by subPx.
        for (i in 0..vis) {
            val idx = i + bar.firstRow
            if (idx >= list.size) break
            val f = list[idx]
            val ry = listTop + i * rowH - bar.subPx; val cardH = rowH - 2; val ty = BpUi.centerY(ry, cardH)
            val sel = f.id == formatId; val wC = w - 5
            // Hover counts only for rows lying fully inside the view, so a half-hidden card never
            // lights up.
            val inside = ry >= listTop && ry + cardH <= viewBottom
            val hov = inside && BpUi.hovering(mouseX, mouseY, x, ry, wC, cardH)
            val blocked = f.block.isNotEmpty()
            card(ctx, x, ry, wC, cardH, hov, sel, if (blocked) BpUi.RED else if (sel) BpUi.GOLD else BpUi.AZURE)
            BpUi.text(ctx, (if (blocked) "§7" else "§f") + f.name, x + 8, ty, BpUi.TEXT, wC - 40)
            if (sel) BpUi.textRight(ctx, if (blocked) "§c✖" else "§6✔", x, ty, if (blocked) BpUi.RED else BpUi.GOLD, wC - 6)
            // พื้นที่คลิกเลือกฟอร์แมท + คำใบ้ตอนชี้
            val fid = f.id
            // fid is captured so each click lambda keeps its own row's id.
            hits.add(DuelScreenBase.Hit(x, ry, wC, cardH) { BpUi.click(); formatId = fid })
            tip(x, ry, wC, cardH, listOf("§f${f.name}") + f.tip +
                (if (blocked) listOf("§cทีมของคุณใช้กติกานี้ไม่ได้ / your team breaks this:") + f.block.map { "  $it" } else emptyList()))
        }
        // This ends the clip opened before the loop.
        ctx.method_44380()
        // ทิ้งพื้นที่คลิก/คำใบ้ของแถวที่เลยขอบรายการ
        val kept = hits.filterIndexed { k, h -> !(k >= hitMark && (h.y < listTop || h.y + h.h > viewBottom)) }
        hits.clear(); hits.addAll(kept)
        val keptTips = tips.filterIndexed { k, t -> !(k >= tipMark && (t.y < listTop || t.y + t.h > viewBottom)) }
        tips.clear(); tips.addAll(keptTips)
        // วาดแถบเลื่อนหลังปิดคลิป
        bar.render(ctx, x + w - 3, listTop, vis * rowH, mouseX, mouseY)
    }

    /** ล้อเมาส์เลื่อนรายการฟอร์แมท (โหมด cobblemon) */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        // In cobblemon mode the wheel is always consumed, wherever the pointer is.
        if (isCobblemon()) { bar.scrolled(vAmt); return true }
        return super.method_25401(mouseX, mouseY, hAmt, vAmt)
    }

    /** คลิกแถบเลื่อนรายการฟอร์แมท (โหมด cobblemon) */
    override fun clickedExtra(mouseX: Double, mouseY: Double): Boolean = isCobblemon() && bar.clicked(mouseX, mouseY)

    override fun method_25403(realX: Double, realY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The drag y is divided by sc before it reaches the scroller. Only a drag that the
        // scroller claims stops here.
        if (bar.dragged(realY / sc)) return true
        return super.method_25403(realX, realY, button, dx, dy)
    }

    override fun method_25406(realX: Double, realY: Double, button: Int): Boolean {
        // The scroller gets the release first, so ending a drag does not also pass through to
        // super.
        if (bar.released()) return true
        return super.method_25406(realX, realY, button)
    }
}
