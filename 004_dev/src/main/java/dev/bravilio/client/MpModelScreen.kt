/*
 * Lists every model name from MpClientState so the user can edit each model's permission text and
 * non-negative priority and pick at most one default, then sends everything as a single JSON
 * "set_models" message on Save. Each render rebuilds the hits list of clickable rectangles, and
 * the mouse handler scans that list later, so clicks act on the layout of the last drawn frame.
 * Rows keep their MpField objects across reloads. drawRow positions each field, and rows scrolled
 * out of view get y = -999 so that rendering and clicking skip them. The SmoothBar turns wheel,
 * drag and release events into the row offset.
 */
package dev.bravilio.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.melrito.client.GameUi
import dev.melrito.client.SmoothBar

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

import kotlin.math.max
import kotlin.math.min

/**
 * Marketplace model editor. For each loaded stall model: a permission node
 * (empty = everyone may use it) + a priority number, plus which model is the default.
 */
@Environment(EnvType.CLIENT)
class MpModelScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Marketplace Models")) {

    /**
     * Cleared and refilled on every render; the click handler runs the first rectangle in this
     * list that contains the mouse.
     */
    private val hits = ArrayList<Hit>()

    @Environment(EnvType.CLIENT)
    private class Row(val model: String) {
        val perm = MpField(0, 0, 10, 14, "permission node (ว่าง = ทุกคนได้)", 96)
        var priority = 0
    }

    private val rows = ArrayList<Row>()
    /**
     * An empty value means no model is the default; clicking the current default's button sets it
     * back to empty.
     */
    private var defaultModel = ""
    private var scroll = 0
    private val bar = SmoothBar(12f)
    private var status = ""
    private var statusOk = true

    /**
     * Panel bounds, set when the screen initialises and reused by every draw and hit rectangle.
     */
    private var px = 0; private var py = 0; private var pw = 0; private var ph = 0
    private val rowH = 36
    private val headH = 30
    private val footH = 26

    @Environment(EnvType.CLIENT)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    /**
     * Caps the panel at 370x238 with at least 6 pixels of margin per side and centres it; a width
     * of 300 gives pw 288 and px 6.
     */
    override fun method_25426() {
        pw = min(370, field_22789 - 12)
        ph = min(238, field_22790 - 12)
        px = (field_22789 - pw) / 2
        py = (field_22790 - ph) / 2
        reload()
    }

    private fun reload() {
        // keep in-progress edits where models overlap; add new, drop removed
        val keep = rows.associateBy { it.model }
        rows.clear()
        defaultModel = MpClientState.defaultModel
        for (name in MpClientState.modelNames) {
            // Server values only seed rows that are new; a model already listed keeps its unsaved
            // text and priority.
            val row = keep[name] ?: Row(name).also {
                val cur = MpClientState.modelPerms[name]
                it.perm.text = cur?.first ?: ""
                // A model with no stored entry starts with an empty permission and priority 0.
                it.priority = cur?.second?.toInt() ?: 0
            }
            rows += row
        }
    }

    /**
     * With the full 238-pixel panel the list area is 238 - 30 - 26 = 182 pixels.
     */
    private fun listH() = ph - headH - footH
    private fun maxScroll() = max(0, rows.size * rowH - listH())

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()

        MpUi.drawPanel(ctx, px, py, pw, ph)
        ctx.method_51433(field_22793, "§7‹ Back", px + 8, py + 7, 0xFFFFFF, false)
        hits += Hit(px + 6, py + 5, 40, 12) { back() }
        GameUi.title(ctx, field_22793, "STALL MODELS", px + pw / 2, py + 7 - 4)

        val lx = px + 8; val lw = pw - 16; val ly = py + headH; val lh = listH()
        if (rows.isEmpty()) {
            ctx.method_25300(field_22793,
                "§7ยังไม่มีไฟล์ .bbmodel ใน config", px + pw / 2, ly + lh / 2 - 12, 0xFFFFFF)
            ctx.method_25300(field_22793,
                "§8config/bravilio/models", px + pw / 2, ly + lh / 2, 0xFFFFFF)
        }
        // The bar receives the content height and the viewport height and returns the current
        // offset.
        scroll = bar.tick(rows.size * rowH, lh)
        // Hits added before this index, such as Back, are exempt from the visibility filter below.
        val rowsFrom = hits.size
        ctx.method_44379(lx, ly, lx + lw, ly + lh)
        var y = ly - scroll
        rows.forEachIndexed { i, row ->
            if (y + rowH >= ly && y <= ly + lh) drawRow(ctx, row, i, lx, y, lw - 8, mouseX, mouseY)
            if (y < ly || y + rowH > ly + lh) row.perm.y = -999 // hide off-view edit boxes
            y += rowH
        }
        ctx.method_44380()
        // drop off-view row hits (the hidden perm box won't be clickable)
        val kept = hits.filterIndexed { i, h -> i < rowsFrom || (h.y >= ly && h.y + h.h <= ly + lh) }
        hits.clear(); hits += kept
        bar.render(ctx, lx + lw - 4, ly, lh, mouseX, mouseY)

        // footer: status + Save
        val fy = py + ph - footH + 5
        ctx.method_25294(px + 8, fy - 4, px + pw - 8, fy - 3, 0x22FFFFFF)
        if (status.isNotEmpty()) {
            ctx.method_51433(field_22793,
                (if (statusOk) "§a" else "§c") + status, px + 10, fy + 4, 0xFFFFFF, false)
        }
        val sw = 90; val sx = px + pw - 10 - sw
        MpUi.button(ctx, sx, fy, sw, 18, mouseX, mouseY, MpUi.GREEN, "Save")
        hits += Hit(sx, fy, sw, 18) { save() }

        // Fields are drawn after clipping ends, so only fields that still have a positive y
        // appear.
        rows.forEach { if (it.perm.y > 0) it.perm.render(ctx, field_22793) }
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun drawRow(ctx: class_332, r: Row, i: Int, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
        ctx.method_25294(x, y, x + w, y + rowH - 2, if (i % 2 == 0) 0x33000000 else 0x22000000)
        val isDefault = r.model == defaultModel
        // line 1: model name + [Default] toggle
        val tagW = 66
        ctx.method_51433(field_22793, "§f${MpUi.trimW(r.model, w - tagW - 14)}", x + 5, y + 5, 0xFFFFFF, false)
        MpUi.button(ctx, x + w - tagW - 4, y + 2, tagW, 14, mouseX, mouseY,
            if (isDefault) MpUi.GREEN else MpUi.STEEL, if (isDefault) "Default" else "Set Default")
        // isDefault is captured at draw time, so the click toggles against the state shown in that
        // frame.
        hits += Hit(x + w - tagW - 4, y + 2, tagW, 14) { defaultModel = if (isDefault) "" else r.model }

        // line 2: permission box + priority -/n/+
        val py2 = y + 19
        val priW = 64
        r.perm.x = x + 5; r.perm.y = py2; r.perm.w = w - priW - 18
        val prx = x + w - priW - 4
        MpUi.button(ctx, prx, py2, 14, 14, mouseX, mouseY, MpUi.RED, "-")
        // Priority never drops below 0; the plus button has no upper bound.
        hits += Hit(prx, py2, 14, 14) { r.priority = max(0, r.priority - 1) }
        val pv = r.priority.toString()
        ctx.method_25300(field_22793, "§f$pv", prx + 32 - 0, py2 + 3, 0xFFFFFF)
        MpUi.button(ctx, prx + priW - 14, py2, 14, 14, mouseX, mouseY, MpUi.GREEN, "+")
        hits += Hit(prx + priW - 14, py2, 14, 14) { r.priority += 1 }
    }

    private fun save() {
        val arr = JsonArray()
        // Rows are sent in list order with trimmed permission text.
        for (r in rows) arr.add(JsonObject().apply {
            addProperty("model", r.model)
            addProperty("permission", r.perm.text.trim())
            addProperty("priority", r.priority)
        })
        MpClientState.send("set_models", JsonObject().apply {
            addProperty("default", defaultModel); add("list", arr)
        }.toString())
        // The success status is set as soon as the message is sent, without waiting for any reply.
        status = "บันทึกแล้ว"; statusOk = true
    }

    private fun back() { MpUi.close(); field_22787?.method_1507(parent) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A left click on the scrollbar is handled before the fields or buttons.
        if (button == 0 && bar.clicked(mouseX, mouseY)) return true
        if (button == 0) {
            // every field gets the click so the others can lose focus
            var focusedAny = false
            rows.forEach { if (it.perm.y > 0 && it.perm.click(mouseX, mouseY)) focusedAny = true }
            // A click that focuses a field stops here; otherwise each hit is tested with inclusive
            // edges.
            if (focusedAny) return true
            for (h in hits) if (mouseX >= h.x && mouseX <= h.x + h.w && mouseY >= h.y && mouseY <= h.y + h.h) {
                MpUi.click(); h.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // The wheel always reports the event as handled, wherever the pointer is.
        bar.wheel(vAmount); return true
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
        // any() stops at the first field that accepts the character, so later fields never receive
        // it.
        if (rows.any { it.perm.charTyped(chr) }) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 is never passed to the fields and always reaches the superclass.
        if (keyCode != 256 && rows.any { it.perm.keyPressed(keyCode) }) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Closing goes through back(), so MpUi.close() runs and the parent screen is restored.
     */
    override fun method_25419() = back()
    override fun method_25421(): Boolean = false
}
