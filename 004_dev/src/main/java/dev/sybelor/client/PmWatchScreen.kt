/*
 * Builds a client screen where the player fills a fixed number of watch slots with species, drawn
 * as a card grid with each species' later evolution forms listed under its card. buildRows first
 * reloads the local picks if PmWatchState's stamp has moved, then emits rows of notes, one PmRow
 * per grid row, and stat lines. A card's hit area opens PmSpeciesPickScreen, whose callback writes
 * the chosen key into picks. That write, and the corner remove action, both end in save, which
 * sends the non-blank picks to the server.
 */
package dev.sybelor.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.valmeza.client.DxCobblemonClient
import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Rare Watch — a grid of cards with the evolution chain beneath each one.
 */
@Environment(EnvType.CLIENT)
class PmWatchScreen(parent: class_437? = null) : PmBaseScreen("Rare Watch — เฝ้าตัวหายาก", parent) {

    /**
     * Local working copy of the picks; blank strings are padding that keeps a chosen key at its
     * slot index, and they are skipped by keyAt and save.
     */
    private var picks: MutableList<String> = PmWatchState.picks.toMutableList()
    /**
     * When this differs from PmWatchState.stamp, buildRows throws away local picks and copies the
     * shared state again.
     */
    private var seenStamp = PmWatchState.stamp

    /**
     * Used by cardW, gridX and the row chunking in buildRows, so changing it reflows the whole
     * grid.
     */
    private val perRow = 3
    private val cardGap = 8
    private val nameH = 16
    /** Height of one evolution row underneath a card. */
    private val chainH = 13
    /**
     * Used only for the height of the delete box: 8 + 3 * 2 = 14.
     */
    private val GLYPH_H = 8

    /** Card width — the grid fills the body. */
    private fun cardW(): Int = ((bodyW - cardGap * (perRow - 1)) / perRow).coerceAtLeast(52)

    /** Box holds a capped icon. */
    private fun boxH(): Int = (cardW() * 3 / 4).coerceIn(52, 92)
    /**
     * Example: bodyW 340 gives cardW (340 - 16) / 3 = 108, boxH 81 and icon 63; a wide body caps
     * boxH at 92, so the icon is 74 clamped to 64.
     */
    private fun iconSize(): Int = (boxH() - 18).coerceIn(24, 64)

    /**
     * Centres whatever integer division left over; when cardW is held at its floor of 52 on a
     * narrow body, this offset goes negative.
     */
    private fun gridX(): Int = contentLeft + (bodyW - (cardW() * perRow + cardGap * (perRow - 1))) / 2

    /**
     * Lazy, so it is fetched only the first time spriteOf finds an empty sprite.
     */
    private val fallback by lazy { DxCobblemonClient.fallbackPokeBall() }

    override fun panelWidth() = 372

    /** The evolution tail under a slot's species: everything after the base form. */
    private fun tailOf(slot: Int): List<PmSpeciesEntry> {
        val key = keyAt(slot) ?: return emptyList()
        val chain = PmWatchState.chainOf(key)
        // A chain holding only the species itself (or nothing) yields no tail, so the card
        // reserves no chain space.
        return if (chain.size <= 1) emptyList() else chain.drop(1)
    }

    /**
     * An index beyond the list or a blank entry both count as an empty card.
     */
    private fun keyAt(slot: Int) = picks.getOrNull(slot)?.takeIf { it.isNotBlank() }

    override fun buildRows(): List<PmRow> {
        if (PmWatchState.stamp != seenStamp) {
            seenStamp = PmWatchState.stamp
            picks = PmWatchState.picks.toMutableList()
        }
        val out = mutableListOf<PmRow>()

        out += note("§7เลือกได้ §f${PmWatchState.slots} §7ตัว — เมื่อสปีชีส์นั้นเกิดใกล้ตัว จะเตือนในแชทและทำให้เรืองแสง")
        out += note("§8คลิกการ์ดเพื่อเลือกหรือเปลี่ยน · กด §c✖§8 มุมการ์ดเพื่อเอาออก")
        out += gap()

        // The grid.
        val slots = PmWatchState.slots
        // Chunks slots into rows; with 5 slots this gives 0..2 and then 3..4.
        var first = 0
        while (first < slots) {
            val last = (first + perRow).coerceAtMost(slots)
            // One shared tail height so every card in a row lines up.
            val tails = (first until last).map { tailOf(it) }
            val deepest = tails.maxOf { it.size }
            // Example: boxH 81, and a row whose deepest tail has 2 forms, gives 81 + 16 + 3 + 2 *
            // 13 = 126.
            val h = boxH() + nameH + if (deepest == 0) 0 else 3 + deepest * chainH
            // Copied into a val because the lambda would otherwise capture the var first and see
            // its final value.
            val row = first
            out += PmRow(h) { ctx, y, mx, my ->
                for (slot in row until last) drawCard(ctx, slot - row, slot, y, mx, my, tails[slot - row])
            }
            first = last
        }

        out += gap()
        out += statRow("ระยะเตือนในแชท", "${PmWatchState.radius} บล็อก")
        out += statRow("ระยะเรืองแสง", "ไกลสุดเท่าที่เห็นตัวได้")
        out += note("§8ตัวที่เจอจะเรืองแสงสีทองเฉพาะคุณคนเดียว — คนอื่นมองไม่เห็นแสงนี้")
        val rm = PmWatchState.repeatMs
        // Integer division: 90000 ms shows as 1 minute, and anything under 1000 ms shows as 1
        // second.
        val rep = if (rm >= 60_000) "${rm / 60_000} นาที" else "${(rm / 1000).coerceAtLeast(1)} วินาที"
        out += note("§8ตัวเดิมจะไม่เตือนซ้ำจนกว่าจะผ่านไป $rep")
        if (!PmWatchState.premium) {
            out += note("§cPremium ของคุณหมดอายุแล้ว — รายการที่เลือกไว้ยังอยู่ แต่จะยังไม่เตือนจนกว่าจะต่ออายุ")
        }
        return out
    }

    private fun drawCard(
        ctx: class_332, column: Int, slot: Int, y: Int, mx: Int, my: Int,
        tail: List<PmSpeciesEntry>,
    ) {
        val w = cardW()
        val bh = boxH()
        val x = gridX() + column * (w + cardGap)
        val key = keyAt(slot)
        val cardH = bh + nameH
        // Hover covers the icon box and name strip only, not the chain below.
        val hover = mx in x until (x + w) && my in y until (y + cardH)

        GameUi.inset(ctx, x, y, w, cardH, hover)
        if (key == null) {
            GameUi.centerText(ctx, field_22793, "+", x, y, w, bh, if (hover) -865972 else 9079442, scale = 2f)
        } else {
            val s = iconSize()
            val stack = spriteOf(key)
            PmUi.drawItemScaled(ctx, stack, x + (w - s) / 2, y + (bh - s) / 2, s)
        }

        // Name strip — grey when empty, gold when set.
        val stripY = y + bh
        val name = if (key == null) "§8ว่าง" else "§6${PmWatchState.displayOf(key)}"
        GameUi.soft(ctx, x + 1, stripY, x + w - 1, y + cardH - 1, -15461353)
        // One-pixel line at the top of the strip, changing colour with hover.
        ctx.method_25294(x + 1, stripY, x + w - 1, stripY + 1, if (hover) -865972 else -13619146)
        GameUi.centerText(ctx, field_22793, PmUi.trimW(name, w - 6), x, stripY + 1, w, nameH - 2, 16777215)

        // The picker receives the current non-blank picks; its callback pads picks with blanks up
        // to the slot and then saves.
        hit(x, y, w, cardH) {
            field_22787?.method_1507(PmSpeciesPickScreen(this, picks.filter { it.isNotBlank() }) { key ->
                while (picks.size <= slot) picks += ""
                picks[slot] = key
                save()
            })
        }

        // Delete corner, only on a set card, with its own hit area.
        if (key != null) {
            val mark = "§c✖"
            // Box is the glyph width (at least 6) plus 3 px padding on each side, anchored 3 px
            // inside the card's top-right corner.
            val mw = (PmUi.width(mark) - 1).coerceAtLeast(6)
            val padM = 3
            val cw = mw + padM * 2
            val ch = GLYPH_H + padM * 2
            val cx = x + w - cw - 3
            val cy = y + 3
            val bHover = mx in cx until (cx + cw) && my in cy until (cy + ch)
            ctx.method_25294(cx, cy, cx + cw, cy + ch, if (bHover) -4703692 else -15724525)
            GameUi.frame(ctx, cx, cy, cw, ch, if (bHover) -3126718 else -13619146)
            ctx.method_51433(field_22793, mark, cx + padM, cy + padM, 16777215, false)
            hit(cx, cy, cw, ch) {
                val had = PmWatchState.displayOf(key)
                // removeAt shifts every later pick down one index, so the following cards move
                // back a slot.
                if (slot < picks.size) picks.removeAt(slot)
                save()
                setStatus("§eเอา §f$had §eออกแล้ว")
            }
        }

        // Evolution chain underneath the card.
        drawChain(ctx, x, y + cardH + 3, w, tail)
    }

    private fun drawChain(ctx: class_332, x: Int, top: Int, w: Int, tail: List<PmSpeciesEntry>) {
        if (tail.isEmpty()) return
        // Connector line down the card's left edge.
        val lastY = top + (tail.size - 1) * chainH
        // Vertical connector runs from 3 px above the first entry to the last entry's tick at ry +
        // 6.
        ctx.method_25294(x + 5, top - 3, x + 6, lastY + 7, -11908526)
        tail.forEachIndexed { i, entry ->
            val ry = top + i * chainH
            ctx.method_25294(x + 6, ry + 6, x + 10, ry + 7, -11908526)
            val icon = DxCobblemonClient.pokemonItem(entry.icon)
            // Entries whose icon item is empty get no icon, but their name is still drawn.
            if (!icon.method_7960()) PmUi.drawItemScaled(ctx, icon, x + 11, ry, 12)
            // Text starts at x + 25 and is trimmed to w - 26, so it stays inside the card width.
            ctx.method_25303(field_22793, PmUi.trimW("§7" + entry.d, w - 26), x + 25, PmUi.centerY(ry, 12), 11055296)
        }
    }

    private fun spriteOf(key: String): class_1799 =
        DxCobblemonClient.pokemonItem(PmWatchState.iconOf(key)).let { if (it.method_7960()) fallback else it }

    /**
     * Blank padding is dropped, so the server receives only the chosen keys, in slot order.
     */
    private fun save() {
        val arr = JsonArray()
        picks.filter { it.isNotBlank() }.forEach { arr.add(it) }
        PmClientState.send("watch_set", JsonObject().apply { add("picks", arr) })
        setStatus("§aบันทึกแล้ว")
    }

    private fun statRow(label: String, value: String): PmRow = PmRow(12) { ctx, y, _, _ ->
        // Reserve the value's real width and trim the label to the space left.
        val vw = (PmUi.width(value) + 4).coerceAtMost(bodyW * 3 / 5)
        val shown = PmUi.trimW(value, vw)
        ctx.method_25303(field_22793, PmUi.trimW("§7$label", bodyW - vw - 6), contentLeft, PmUi.centerY(y, 12), 11055296)
        ctx.method_25303(field_22793, "§f$shown", contentLeft + bodyW - PmUi.width(shown), PmUi.centerY(y, 12), 16777215)
    }

    private fun note(text: String): PmRow = PmRow(11) { ctx, y, _, _ ->
        ctx.method_25303(field_22793, PmUi.trimW(text, bodyW), contentLeft, y, 11055296)
    }

    private fun gap(): PmRow = PmRow(6) { _, _, _, _ -> }

    override fun contentHeight(): Int = rowListHeight()

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) = drawRowList(context, mouseX, mouseY)

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // Button width is 90, or a third of the panel if that is narrower; the hint text is
        // trimmed to the remaining space.
        val w = 90.coerceAtMost(panelW / 3)
        button(context, panelX + panelW - w - 8, footerY, w, 18, mouseX, mouseY, -1440599474, "Done") { back() }
        context.method_51433(field_22793, PmUi.trimW("§7บันทึกอัตโนมัติทุกครั้งที่เลือก", panelW - w - 24), panelX + 8, PmUi.centerY(footerY, 18), 11055296, false)
    }

    /**
     * Passes the vertical scroll amount to rowSmooth and returns true, so every wheel event is
     * consumed here.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        rowSmooth.wheel(vertical)
        return true
    }
}
