/*
 * Builds a modal screen that lists either the player's inventory stacks or party entries from
 * MpClientState, lets the user pick one and fill price, bundle, amount or note fields, then sends
 * a list_item, list_pokemon or add_stock request through MpClientState.send. Each draw pass lays
 * everything out in a scaled virtual space and rebuilds the hits list of clickable rectangles,
 * which the mouse handler tests using coordinates divided by the same scale. Scroll input goes to
 * whichever GridScroller matches the mode. Stock mode applies whenever restockId or existingId is
 * non-blank, and it swaps the price controls for an amount stepper. Confirming sends one request
 * and returns to the parent screen.
 */
package dev.bravilio.client

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * "Add" screen for putting an inventory item or a party Pokemon up for sale:
 * pick an entry, set the price (plus bundle size and an optional note for items),
 * then Confirm. restockId non-blank → "Add stock to existing listing":
 * pick an inventory slot + an amount of the same item.
 */
@Environment(EnvType.CLIENT)
class MpAddScreen(
    private val parent: class_437?,
    private val pokemonMode: Boolean,
    private val restockId: String = "",
) : class_437(class_2561.method_43470("Add Stock")) {

    /**
     * Clickable rectangle in scaled panel coordinates, paired with the action to run when a left
     * click lands inside it.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    /**
     * Cleared and refilled on every draw, so clicks are tested against the layout of the most
     * recent frame; the mouse handler runs the first matching entry in the order they were added.
     */
    private val hits = ArrayList<Hit>()

    private val pw = PW; private val ph = PH
    private var px = 0; private var py = 0
    /**
     * Scale from panel space to real pixels; set on init, used to scale drawing and to divide
     * incoming mouse coordinates.
     */
    private var sc = 1f

    /**
     * Holds the slot value reported by the entry, not its list index, so the highlight follows the
     * slot rather than a position in the list.
     */
    private var selected = -1          // picked inventory slot / party slot
    private var count = 1
    /**
     * Upper bound for the amount stepper; a party pick sets it to 1.
     */
    private var maxCount = 1           // how many the picked stack holds (Add-item mode)
    private var existingId = ""        // post-add → merge into this record

    /**
     * Positions and widths are overwritten by the draw pass each frame before the field is
     * rendered.
     */
    private val priceField = MpField(0, 0, 10, 15, "0", 12)
    private val bundleField = MpField(0, 0, 10, 15, "1", 3)   // item mode: units per sale
    private val amountField = MpField(0, 0, 10, 15, "1", 4)   // stock mode: units to add
    private val noteField = MpField(0, 0, 10, 15, "โน้ตใต้ชื่อ (ไม่ใส่ก็ได้)", 48)   // optional note under the name

    private var status = ""
    private var hoverStack: class_1799? = null

    // Per-context scrollbars: one for the inventory grid, one for the party
    // list (different row height), so each keeps its own scroll position.
    private val itemBar = GridScroller((PW - 28) / CELL, ITEM_ROWS, CELL)
    private val partyBar = GridScroller(1, PARTY_ROWS, PARTY_ROW_H)

    /**
     * Layout in panel units: the grid area is PH - HEAD_H - FOOT_H = 236 - 30 - 46 = 160, which
     * equals ITEM_ROWS × CELL (8 × 20).
     */
    private companion object {
        const val CELL = 20
        const val HEAD_H = 30; const val FOOT_H = 46
        const val ITEM_ROWS = 8        // item grid shows only 8 rows
        const val PARTY_ROW_H = 22
        const val PARTY_ROWS = 7
        const val PW = 340
        const val PH = 236
    }
    // whole columns that fit the inner width; the scrollbar column sits outside
    private fun cols(): Int = ((pw - 28) / CELL).coerceAtLeast(1)

    /**
     * Every scroll, drag, release and layout call goes through this, so only the scroller for the
     * current mode ever moves.
     */
    private fun getBar(): GridScroller = if (pokemonMode) partyBar else itemBar

    /**
     * Fits the panel plus an 8-unit margin into the window, then centres it in scaled space; e.g.
     * if sc is 2 on a 960×540 window, the virtual area is 480×270 and px = (480 - 340) / 2 = 70.
     * Bundle and amount reset to "1" while price and note keep their text, and a my_inventory
     * request is sent.
     */
    override fun method_25426() {
        sc = GameUi.fitScale(field_22789, field_22790, pw + 8, ph + 8)
        val vw = (field_22789 / sc).toInt(); val vh = (field_22790 / sc).toInt()
        px = (vw - pw) / 2; py = (vh - ph) / 2
        bundleField.text = "1"
        amountField.text = "1"
        MpClientState.send("my_inventory", """{"key":"${MpClientState.stallKey}"}""")   // fresh snapshot
    }

    private fun entries(): Int =
        if (pokemonMode) MpClientState.partyItems.size else MpClientState.invItems.size
    private fun gridH(): Int = ph - HEAD_H - FOOT_H

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(sc, sc, 1f)
        // Mouse position mapped into the same scaled space as the panel, so hover tests match the
        // drawn rectangles.
        val msx = (realX / sc).toInt(); val msy = (realY / sc).toInt()
        hits.clear(); hoverStack = null
        MpUi.drawPanel(ctx, px, py, pw, ph)
        var st = MpClientState

        // header
        ctx.method_51433(field_22793, "‹ Back", px + 10, py + 9, 0x8A8A92, false)
        // Added first, so it wins over any overlapping rectangle added later.
        hits.add(Hit(px + 8, py + 7, 40, 12) { back() })
        GameUi.title(ctx, field_22793, if (pokemonMode) "ADD POKEMON" else "ADD ITEM",
            px + pw / 2, py + 9)

        // grid area — inventory box with its own scrollbar column
        val gx = px + 10; val gy = py + HEAD_H; val gh = gridH()
        GameUi.well(ctx, gx - 2, gy - 2, pw - 16, gh + 2)    // inset well behind the grid
        if (entries() == 0) {
            GameUi.centerText(
                ctx, field_22793,
                if (pokemonMode) "ไม่มี Pokemon ในทีม" else "กระเป๋าว่าง",
                px, gy, pw, gh, 0x8A8A92,
            )
        }
        // The scroller must learn the current entry count before the grids read firstRow and subPx
        // from it.
        getBar().update(entries())
        // Clipping keeps partially scrolled rows off the header and footer; it ends right after
        // the grid, so the scrollbar and footer are drawn unclipped.
        GameUi.scissor(ctx, sc, gx - 1, gy - 1, px + pw - 7, gy + gh - 1)   // clip to below the header, left of the bar
        if (pokemonMode) drawPartyGrid(ctx, gx, gy, gh, msx, msy)
        else drawItemGrid(ctx, gx, gy, gh, msx, msy)
        ctx.method_44380()
        getBar().render(ctx, px + pw - 12, gy, gh - 2, msx, msy)

        // footer
        val fy = py + ph - FOOT_H + 4
        GameUi.divider(ctx, px + 8, px + pw - 8, fy - 3)
        // lab and fld place controls left to right, each advancing lx by the drawn width plus a
        // gap.
        var lx = px + 10
        fun lab(t: String) {
            ctx.method_51433(field_22793, t, lx, fy + 4, 0xFFFFFF, false); lx += field_22793.method_1727(t) + 5
        }
        fun fld(f: MpField, w: Int) {
            f.x = lx; f.y = fy; f.w = w; f.render(ctx, field_22793); lx += w + 8
        }
        val stockMode = getRestocking()
        val farX = px + pw - 10                 // keep the action row on the panel
        if (stockMode) {
            // The amount field takes the width left after reserving 58 units for the stepper (15 +
            // 2 + 15 + 2 + 24) and a 4-unit gap, never less than 24.
            lab("§7เติมสต็อก"); fld(amountField, (farX - 58 - 4 - lx).coerceAtLeast(24)); stepper(ctx, lx, fy, msx, msy)
        } else {
            lab("§7ราคา"); val symW = field_22793.method_1727("§7จำนวน") + 5 + 34 + 8
            // Price width leaves room for the currency symbol and, in item mode, for the bundle
            // label plus its 34-unit field; after fld adds w + 8, the symbol at lx - 5 lands 3
            // units past the field's right edge.
            fld(priceField, (farX - (if (pokemonMode) 0 else symW) - field_22793.method_1727(st.symbol) - 6 - lx).coerceAtLeast(30))
            ctx.method_51433(field_22793, st.symbol, lx - 5, fy + 4, -0xD36B4, false); lx += field_22793.method_1727(st.symbol)
            // bundle size — items only
            if (!pokemonMode) { lab("§7จำนวน"); fld(bundleField, 34) }
        }
        // The note row appears only once an item is picked and outside stock mode.
        if (selected >= 0 && !pokemonMode && !stockMode) {
            // optional note for the item listing
            noteField.x = px + 10; noteField.y = fy + 19
            noteField.w = pw - 96; noteField.render(ctx, field_22793)
        }
        // CONFIRM / Add button (greyed until valid)
        val can = selected >= 0 && if (stockMode) amountField.text.toIntOrNull()?.let { it >= 1 } ?: false
                  else if (pokemonMode) priceField.text.toDoubleOrNull()?.let { it >= 0 } ?: false
                  else priceField.text.toDoubleOrNull()?.let { it >= 0 } ?: false && (bundleField.text.toIntOrNull()?.let { it >= 1 } ?: false)
        // can requires a pick plus, in stock mode, an amount of at least 1; otherwise a price of
        // at least 0 and, for items, a bundle of at least 1.
        MpUi.button(ctx, px + pw - 78, fy + 19, 68, 18, msx, msy, MpUi.GREEN,
            if (stockMode) "Add" else "Confirm", can)
        // A greyed button gets no hit rectangle, so clicking it does nothing.
        if (can) hits.add(Hit(px + pw - 78, fy + 19, 68, 18) { confirm() })
        if (selected < 0)
            ctx.method_51433(
                field_22793,
                MpUi.trimW(if (stockMode) "เลือกไอเทมชนิดเดียวกับรายการนั้น" else "เลือกของที่จะขายก่อน", pw - 100),
                px + 10, fy + 24, 0x8A8A92, false,
            )

        // The tooltip is drawn after the scale is popped, so it uses the real mouse position.
        ctx.method_51448().method_22909()
        hoverStack?.let { ctx.method_51446(field_22793, it, realX, realY) }
    }

    /**
     * Lays the inventory out as a cols()-wide grid; with PW 340, cols() is (340 - 28) / 20 = 15.
     */
    private fun drawItemGrid(ctx: class_332, gx: Int, gy: Int, gh: Int, msx: Int, msy: Int) {
        val s = MpClientState; val cols = cols()
        val clipBot = gy + gh - 1
        // one extra row covers the partially scrolled-in row at the bottom
        for (r in 0..ITEM_ROWS) for (c in 0 until cols) {
            // Flat list index for this cell; e.g. firstRow 2, row 1, column 3 gives (1 + 2) × 15 +
            // 3 = 48.
            val i = (r + getBar().firstRow) * cols + c
            // A missing entry ends the current row, and each later row then ends at once as well.
            val e = s.invItems.getOrNull(i) ?: break
            val cx = gx + c * CELL; val cy = gy + r * CELL - getBar().subPx
            // vy1..vy2 is the part of the cell still visible after clipping; hover and the hit
            // rectangle use only that span, so a click on the hidden part of a half-scrolled cell
            // selects nothing.
            val vy1 = maxOf(cy, gy - 1); val vy2 = minOf(cy + CELL - 2, clipBot)
            val sel = e.slot == selected
            val hov = msx in cx until cx + CELL - 2 && msy in vy1 until vy2
            GameUi.soft(ctx, cx, cy, cx + CELL - 2, cy + CELL - 2,
                if (!sel && !hov) 0xFF1E1E22.toInt() else 0xFF27272C.toInt())
            GameUi.frame(ctx, cx, cy, 18, 18, if (sel) -0xD36B4 else -0xCFCFCA)
            val stack = s.stackOf(e.snbt)
            if (!stack.method_7960()) {
                ctx.method_51427(stack, cx + 1, cy + 1)
                ctx.method_51431(field_22793, stack.method_46651(e.count), cx + 1, cy + 1)
                if (hov) hoverStack = stack
            }
            // Picking a stack fills the amount field with the whole stack and makes that count the
            // stepper limit.
            if (vy2 > vy1) hits.add(Hit(cx, vy1, 18, vy2 - vy1) {
                selected = e.slot; maxCount = e.count; count = e.count; status = ""
                amountField.text = e.count.toString()
                if (bundleField.text.isBlank()) bundleField.text = "1"   // default: single listing
                existingId = ""                     // fresh pick → don't auto-merge
            })
        }
    }

    /**
     * Same scrolling scheme as the item grid, but with one full-width row of PARTY_ROW_H per party
     * entry.
     */
    private fun drawPartyGrid(ctx: class_332, gx: Int, gy: Int, gh: Int, msx: Int, msy: Int) {
        val s = MpClientState
        // Row width shrinks by 6 while the scrollbar is active, so rows stay clear of it.
        val w = pw - 20 - if (getBar().active) 6 else 0   // reserve the scrollbar column
        val clipBot = gy + gh - 1
        // one extra row covers the partially scrolled-in row at the bottom
        for (r in 0..PARTY_ROWS) {
            val p = s.partyItems.getOrNull(r + getBar().firstRow) ?: break
            val cy = gy + r * PARTY_ROW_H - getBar().subPx
            val vy1 = maxOf(cy, gy - 1); val vy2 = minOf(cy + PARTY_ROW_H - 2, clipBot)
            val sel = p.slot == selected
            val hov = msx in gx until gx + w && msy in vy1 until vy2
            GameUi.inset(ctx, gx, cy, w, PARTY_ROW_H - 2, sel || hov)
            val stack = s.stackOf(p.snbt)
            if (!stack.method_7960()) {
                ctx.method_51427(stack, gx + 3, cy + 2)
                // Tooltip only while hovering the 16-unit icon itself, still limited to the
                // visible span.
                if (msx in gx + 3 until gx + 19 && msy in maxOf(cy + 2, vy1) until minOf(cy + 18, vy2)) hoverStack = stack
            }
            ctx.method_51433(field_22793, "§f" + MpUi.trimW(p.name, w - 30), gx + 24, cy + 2, 0xFFFFFF, false)
            ctx.method_51433(field_22793, "§7" + MpUi.trimW(p.sub, w - 30), gx + 24, cy + 11, 0xFFFFFF, false)
            if (vy2 > vy1) hits.add(Hit(gx, vy1, w, vy2 - vy1) {
                selected = p.slot; maxCount = 1; count = 1; status = ""
            })
        }
    }

    /**
     * Stock mode whenever either id is non-blank; getTargetId gives restockId precedence as the
     * target.
     */
    private fun getRestocking(): Boolean = restockId.isNotBlank() || existingId.isNotBlank()
    private fun getTargetId(): String = if (restockId.isNotBlank()) restockId else existingId

    /**
     * The three buttons span 58 units, matching the width reserved for them in the footer layout.
     */
    private fun stepper(ctx: class_332, x: Int, y: Int, msx: Int, msy: Int) {
        MpUi.button(ctx, x, y, 15, 15, msx, msy, MpUi.RED, "-")
        hits.add(Hit(x, y, 15, 15) { setAmount((amountField.text.toIntOrNull() ?: 1) - 1) })
        MpUi.button(ctx, x + 17, y, 15, 15, msx, msy, MpUi.GREEN, "+")
        hits.add(Hit(x + 17, y, 15, 15) { setAmount((amountField.text.toIntOrNull() ?: 0) + 1) })
        MpUi.button(ctx, x + 34, y, 24, 15, msx, msy, MpUi.GOLD, "All")
        hits.add(Hit(x + 34, y, 24, 15) { setAmount(maxCount) })
    }
    /**
     * Clamps to 1..maxCount, treating a maxCount below 1 as 1; e.g. with maxCount 5, "+" on 5
     * yields 6 and stores 5, and "-" on a blank field yields 0 and stores 1.
     */
    private fun setAmount(v: Int) { amountField.text = v.coerceIn(1, maxCount.coerceAtLeast(1)).toString() }

    /**
     * Sends exactly one request built as inline JSON text, then leaves; if the number it needs
     * fails to parse, it returns early and the screen stays open.
     */
    private fun confirm() {
        val s = MpClientState
        if (getRestocking()) {
            // ADD stock to an existing listing
            val amount = amountField.text.toIntOrNull() ?: return
            s.send("add_stock", """{"key":"${s.stallKey}","id":"${getTargetId()}","slot":$selected,"amount":$amount}""")
        } else {
            val price = priceField.text.toDoubleOrNull() ?: return
            if (pokemonMode) s.send("list_pokemon", """{"key":"${s.stallKey}","slot":$selected,"price":$price}""")
            else {
                // Bundle falls back to 1 if unparseable; amount is always sent as 0 in this
                // request.
                val bundle = bundleField.text.toIntOrNull() ?: 1
                val note = noteField.text.replace("\\", "").replace("\"", "")   // clean for the JSON send
                s.send("list_item", """{"key":"${s.stallKey}","slot":$selected,"bundle":$bundle,"amount":0,"price":$price,"note":"$note"}""")
            }
        }
        back()
    }

    /**
     * MpUi.close runs before switching to the parent, which may be null.
     */
    private fun back() { MpUi.close(); field_22787?.method_1507(parent) }

    // ---- input --------------------------------------------------------------
    private fun fields() = listOf(priceField, bundleField, amountField, noteField)

    /**
     * Text fields get the click first, then the scrollbar, then the hits list; only left clicks
     * are handled here.
     */
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = realX / sc; val my = realY / sc
            // Every field is offered the click, not only those before the first one that accepts
            // it.
            var hit = false; for (f in fields()) if (f.click(mx, my)) hit = true
            if (hit) return true
            if (getBar().clicked(mx, my)) return true
            for (h in hits) if (mx >= h.x && mx < h.x + h.w && my >= h.y && my < h.y + h.h) { MpUi.click(); h.action(); return true }
        }
        return super.method_25402(realX, realY, button)
    }
    /**
     * Wheel input always goes to the current mode's scroller and is always reported as handled.
     */
    override fun method_25401(mx: Double, my: Double, hAmt: Double, vAmt: Double): Boolean {
        getBar().scrolled(vAmt)
        return true
    }
    /**
     * Only the vertical position, scaled into panel space, drives the drag.
     */
    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (getBar().dragged(my / sc)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }
    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (getBar().released()) return true
        return super.method_25406(mx, my, button)
    }
    /**
     * Routes typed characters to the focused field, checked in a fixed order; with none focused,
     * the base handler gets them.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        val f = when {
            priceField.focused -> priceField
            bundleField.focused -> bundleField
            amountField.focused -> amountField
            noteField.focused -> noteField
            else -> null
        } ?: return super.method_25400(chr, modifiers)
        if (f === noteField) return f.charTyped(chr)
        // Rejected characters return true, so they are swallowed rather than passed on; the price
        // field accepts digits and at most one dot.
        if (f === priceField && !(chr.isDigit() || (chr == '.' && !priceField.text.contains('.')))) return true
        if ((f === bundleField || f === amountField) && !chr.isDigit()) return true
        return f.charTyped(chr)
    }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is never offered to the fields, so it always reaches the base key handler.
        if (keyCode != org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) for (f in fields()) if (f.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    override fun method_25421() = false
    /**
     * Routes this base-class callback through back(), so MpUi.close also runs.
     */
    override fun method_25419() { back() }
}
