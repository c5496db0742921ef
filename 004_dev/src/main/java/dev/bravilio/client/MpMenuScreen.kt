/*
 * Builds and draws a marketplace hub panel from a list of blocks (actions, a separator, stats),
 * which blocks() rebuilds from MpClientState on every call. method_25426 measures the blocks to
 * size and center the panel, and switches to compact mode (no hint lines) when the full height
 * would not fit. method_25394 draws the blocks shifted by the SmoothBar offset, clipped to the
 * content area, and records clickable rectangles in hits. The mouse handlers give the bar first
 * claim on input and then test the hits from the latest draw, so panel size and compact mode only
 * change when method_25426 runs again.
 */
package dev.bravilio.client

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
 * Marketplace hub. Each action is its own button; the panel lays itself
 * out by measuring its blocks, shrinks (dropping hints) when it is cramped,
 * and scrolls inside itself when the screen stays too short.
 */
@Environment(EnvType.CLIENT)
class MpMenuScreen : class_437(class_2561.method_43470("Marketplace")) {

    /**
     * Clickable rectangle plus its callback; instances live only until the next draw clears hits.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    /**
     * Sealed so the when in heightOf must cover all three block kinds without an else branch.
     */
    private sealed class Block
    private class Action(
        val label: String,
        val tone: Int,
        val hint: String,
        val enabled: Boolean = true,
        val onClick: () -> Unit
    ) : Block()

    private object Sep : Block()
    private class Stat(val label: String, val value: String) : Block()

    private val hits = ArrayList<Hit>()
    /**
     * Panel rectangle (px, py, pw, ph), set only by method_25426 and read by every draw.
     */
    private var px = 0
    private var py = 0
    private var pw = 0
    private var ph = 0
    private var scroll = 0
    private val bar = SmoothBar(10f)
    /**
     * Height of all blocks without header or padding; the bar compares it against viewH to work
     * out scrolling.
     */
    private var contentH = 0
    private var compact = false

    private val headH = 42
    private val btnH = 18
    /**
     * Each action slot is 20 tall while its button (btnH) is 18, leaving a 2-pixel gap before the
     * hint or next block.
     */
    private val actionH = 20
    private val hintH = 14
    private val sepH = 7
    private val statH = 12
    private val padH = 10

    private fun blocks(): List<Block> {
        val s = MpClientState
        val out = ArrayList<Block>()
        if (s.isOp) {
            val on = s.adminMode
            // The click lambda captures on, so it sends the inverse of the state shown when this
            // list was built. It flips the local flag before sending the request.
            out += Action(
                if (on) "Admin Mode: ON" else "Admin Mode: OFF",
                if (on) MpUi.GREEN else MpUi.STEEL,
                "§8คลิกขวาบล็อกเพื่อเพิ่ม/ลบช่องตั้งร้าน (กล่องเขียว)"
            ) { s.adminMode = !on; s.send("admin_mode", "{\"on\":${!on}}") }
            out += Action("Models", MpUi.VIOLET,
                "§8เลือกโมเดลเริ่มต้น + ผูก permission ให้แต่ละไฟล์") {
                field_22787?.method_1507(MpModelScreen(this))
            }
            out += Action("Rescan Models", MpUi.AZURE,
                "§8อ่านไฟล์ .bbmodel ใน config ใหม่") { s.send("rescan_models") }
            out += Action("Settings", MpUi.GOLD,
                "§8ค่าธรรมเนียม · จำนวนรายการ · ระยะ · อายุร้าน · บัตร") {
                field_22787?.method_1507(MpSettingsScreen(this))
            }
            out += Action("History", MpUi.STEEL,
                "§8ประวัติซื้อ/ขาย/เก็บของ/ปิดร้าน/หมดอายุ — ค้นหาชื่อได้ บอกด้วยว่าของไปที่ไหน") {
                field_22787?.method_1507(MpHistoryScreen(this))
            }
        }
        if (s.isOp) {
            val on = s.allowPokemon
            out += Action(
                if (on) "Pokemon Selling: ON" else "Pokemon Selling: OFF",
                if (on) MpUi.GREEN else MpUi.RED,
                "§8ปิดแล้วปุ่ม Add Pokemon จะหายไปจากทุกร้าน"
            ) { s.allowPokemon = !on; s.send("set_config", "{\"allowPokemon\":${!on}}") }
        }
        out += Sep
        out += Stat("ช่องที่เปิดไว้", s.slots.size.toString())
        out += Stat("ร้านทั้งหมด", s.stalls.size.toString())
        // The failure count is appended to the model stat only when it is above zero.
        val bad = s.failedCount()
        out += Stat("โมเดล",
            if (s.modelNames.isEmpty()) "§cยังไม่มีไฟล์"
            else "${s.modelNames.size} ไฟล์ §7· §aโหลดแล้ว ${s.readyCount()}" +
                (if (bad > 0) " §7· §cเสีย $bad" else ""))
        out += Stat("โมเดลเริ่มต้น", s.defaultModel.ifBlank { "§7(ใช้ไฟล์แรก)" })
        out += Stat("อายุร้าน", "${s.lifetimeDays} วัน")
        // Looks up the stall whose key equals myStall; with no match the stat falls back to the
        // grey placeholder text.
        val mine = s.stalls.firstOrNull { it.key == s.myStall }
        out += Stat("ร้านของฉัน", mine?.model?.let { "$it §7(${s.modelStatus(it)})" } ?: "§7ยังไม่มี")
        return out
    }

    /**
     * Action height depends on compact, so the same list measures differently before and after
     * compact is decided.
     */
    private fun heightOf(block: Block): Int = when (block) {
        is Action -> actionH + if (compact) 0 else hintH
        is Sep -> sepH
        is Stat -> statH
    }

    override fun method_25426() {
        pw = min(320, field_22789 - 12)
        val list = blocks()
        // Reset compact first so total() measures with hints. Example for an op (6 actions, 1
        // separator, 6 stats): 42+6*34+7+72+10 = 335. With field_22790 = 300, 335 > 288 turns
        // compact on, and the remeasured total is 42+120+7+72+10 = 251.
        compact = false
        fun total() = headH + list.sumOf { heightOf(it) } + padH
        compact = total() > field_22790 - 12
        val need = total()
        contentH = need - headH - padH
        // Height is capped at field_22790 minus 12. With field_22790 = 240, the compact 251
        // becomes ph 228, giving viewH 176 against contentH 199, so 23 pixels scroll.
        ph = min(need, field_22790 - 12)
        px = (field_22789 - pw) / 2
        py = (field_22790 - ph) / 2
    }

    private val viewH get() = ph - headH - padH
    private val maxScroll get() = max(0, contentH - viewH)

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        // Hits are rebuilt every frame, so clicks only match what the last draw placed.
        hits.clear()
        MpUi.drawPanel(ctx, px, py, pw, ph)

        val esc = "§7‹ ESC"
        ctx.method_51433(field_22793, esc, px + 8, py + 7, 0xFFFFFF, false)
        hits += Hit(px + 6, py + 5, field_22793.method_1727(esc) + 4, 12) { method_25419() }
        GameUi.title(ctx, field_22793, "MARKETPLACE", px + pw / 2, py + 7)
        ctx.method_25300(field_22793, "§7ร้านค้าผู้เล่น", px + pw / 2, py + 26, 0xFFFFFF)

        val cx = px + 12
        val cw = pw - 24
        val cy = py + headH
        val view = viewH
        // The bar returns the current scroll offset for these content and view heights.
        scroll = bar.tick(contentH, view)
        // Clips drawing to the content strip below the header; method_44380 after the loop ends
        // the clip.
        ctx.method_44379(px + 1, cy, px + pw - 1, cy + view)
        var y = cy - scroll
        for (block in blocks()) {
            when (block) {
                is Action -> {
                    val visible = y + btnH >= cy && y <= cy + view
                    if (visible) {
                        MpUi.button(ctx, cx, y, cw, btnH, mouseX, mouseY, block.tone, block.label, block.enabled)
                        if (block.enabled && y >= cy && y + btnH <= cy + view)
                            hits += Hit(cx, y, cw, btnH, block.onClick)
                    }
                    y += actionH
                    if (!compact) {
                        // The hint sits just under the button slot and is drawn only when its top
                        // edge is within the view.
                        if (y >= cy && y <= cy + view)
                            ctx.method_51433(field_22793, MpUi.trimW(block.hint, cw - 4), cx + 2, y, 0xFFFFFF, false)
                        y += hintH
                    }
                }
                is Sep -> {
                    if (y >= cy && y <= cy + view) ctx.method_25294(cx, y, cx + cw, y + 1, 0xFF2C2C32.toInt())
                    y += sepH
                }
                is Stat -> {
                    if (y >= cy && y <= cy + view) stat(ctx, cx, cw, y, block.label, block.value)
                    y += statH
                }
            }
        }
        ctx.method_44380()
        bar.render(ctx, px + pw - 6, cy, view, mouseX, mouseY)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    /**
     * The label is left-aligned and the value right-aligned. The value is trimmed to the width
     * left after the label, with a floor of 20. Example: bw 296 and label width 60 give 224.
     */
    private fun stat(ctx: class_332, bx: Int, bw: Int, y: Int, label: String, value: String) {
        ctx.method_51433(field_22793, "§7$label", bx + 2, y, 0xFFFFFF, false)
        val v = MpUi.trimW(value, max(20, bw - field_22793.method_1727(label) - 12))
        ctx.method_51433(field_22793, v, bx + bw - 2 - field_22793.method_1727(v), y, 0xFFFFFF, false)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The scroll bar takes left clicks before any button.
        if (button == 0 && bar.clicked(mouseX, mouseY)) return true
        // Hits are checked in draw order (ESC first), and the first rectangle containing the point
        // runs its action.
        if (button == 0) for (h in hits) {
            if (mouseX >= h.x && mouseX <= h.x + h.w && mouseY >= h.y && mouseY <= h.y + h.h) {
                MpUi.click(); h.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Wheel input always goes to the bar and is never passed to the superclass.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean =
        bar.wheel(vAmount)

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean =
        if (bar.dragged(mouseY)) true else super.method_25403(mouseX, mouseY, button, dx, dy)

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        if (bar.released()) true else super.method_25406(mouseX, mouseY, button)

    override fun method_25419() {
        // MpUi.close runs before the superclass closes the screen.
        MpUi.close()
        super.method_25419()
    }

    override fun method_25421(): Boolean = false
}
