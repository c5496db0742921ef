/*
 * Builds an admin panel that reloads the saved draft settings, edits the price and announcement
 * format in text fields, flips three toggles, and opens sub-screens. Layout comes from rows():
 * drawBody walks the same list of heights through next(), so contentHeight and the drawn rows stay
 * in step. Toggles write straight into LtDraft. Text field edits only reach LtDraft through
 * commit(), which runs before Save and before opening Tiers & Odds, Machines or Display.
 */
package dev.torvavex.client

import dev.ixvonor.ui.HTextField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/** Admin dashboard — machine-count readiness, trade price, broadcast format, toggles, navigation. */
@Environment(EnvType.CLIENT)
class LtAdminScreen : LtBaseScreen("Legend Trade — Admin", null) {

    private val priceField = HTextField(0, 0, 120, 15, "250000", 12)
    private val formatField = HTextField(0, 0, 200, 15, "&6[Legend Trade] ...", 200)

    init {
        // Reload runs before the fields are filled, so they show the latest stored draft rather
        // than stale values.
        LtDraft.reload()
        priceField.text = fmt(LtDraft.price)
        formatField.text = LtDraft.announceFormat
        fields.add(priceField); fields.add(formatField)
    }
    /**
     * Whole numbers lose the ".0". For example 250000.0 becomes "250000", while 12.5 stays "12.5".
     */
    private fun fmt(v: Double): String = if (v == kotlin.math.floor(v)) v.toLong().toString() else v.toString()

    override fun panelWidth(): Int = 400
    private val rowH = 22

    /**
     * Each entry is one row's height, in the order drawBody draws them. The third entry is the
     * font height plus 6, for the placeholder hint line. A row added to drawBody needs an entry
     * here, or heights[i++] shifts the layout or runs past the end.
     */
    private fun rows(): List<Int> = listOf(
        rowH, rowH, field_22793.field_2000 + 6,
        rowH, rowH, rowH, 4, rowH, rowH // 4 = gap between toggle group and nav row
    )
    /**
     * Adds 6 pixels of padding above and below the rows.
     */
    override fun contentHeight(): Int = 6 + rows().sum() + 6
    override fun headerRight(): String = if (LtClientState.poolReady) "§7${LtClientState.machines.size} เครื่อง" else "§cไม่พบ legendtag.txt"

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val x = panelX + 10
        val w = panelW - 20
        var y = contentTop + 6
        // The index i walks heights, and each next() moves y down by the current row's height.
        val heights = rows(); var i = 0
        fun next() { y += heights[i++] }

        ctx.method_25303(field_22793, "§7ราคาต่อครั้ง", x, cy(y, 15), 0xFFFFFF)
        priceField.x = x + 110; priceField.y = y; priceField.w = 120; priceField.render(ctx, field_22793)
        ctx.method_25303(field_22793, "§8${LtClientState.symbol}", priceField.x + priceField.w + 6, cy(y, 15), 0xFFFFFF)
        next()

        ctx.method_25303(field_22793, "§7ข้อความประกาศ", x, cy(y, 15), 0xFFFFFF)
        formatField.x = x + 110; formatField.y = y; formatField.w = w - 120; formatField.render(ctx, field_22793)
        next()

        ctx.method_25303(field_22793, trim("§8{player} {left} {right} {result} {tier} · ใช้ & แทนรหัสสี", w), x, y, 0xFFFFFF)
        next()

        // The flag stores "skip", so the toggle passes its negation and shows ON while the feature
        // is enabled.
        toggle(ctx, x, y, mouseX, mouseY, "หน้ายืนยันตอนสังเวย Shiny / 6IV", !LtDraft.skipRiskConfirm) { LtDraft.skipRiskConfirm = !LtDraft.skipRiskConfirm }
        next()
        toggle(ctx, x, y, mouseX, mouseY, "ประกาศในแชททุกครั้งที่สุ่มเสร็จ", !LtDraft.announceOff) { LtDraft.announceOff = !LtDraft.announceOff }
        next()
        toggle(ctx, x, y, mouseX, mouseY, "ส่งเข้า Discord ผ่าน Essentials", !LtDraft.webhookOff) { LtDraft.webhookOff = !LtDraft.webhookOff }
        next()
        // Uses up the 4-pixel gap entry in rows().
        next() // gap
        // Three buttons and two 8-pixel gaps fill the width. For example, with w = 380, bw = (380
        // - 16) / 3 = 121.
        val bw = (w - 16) / 3
        btn(ctx, x, y, bw, 18, mouseX, mouseY, -298551080, "Tiers & Odds") { commit(); field_22787?.method_1507(LtTierScreen(this)) }
        btn(ctx, x + bw + 8, y, bw, 18, mouseX, mouseY, -298551080, "Machines") { commit(); field_22787?.method_1507(LtMachineScreen(this)) }
        btn(ctx, x + (bw + 8) * 2, y, bw, 18, mouseX, mouseY, -298551080, "Display") { commit(); field_22787?.method_1507(LtDisplayScreen(this)) }
        next()
        // History does not commit the fields. It asks the server for page 0 with an empty query
        // before opening the screen.
        btn(ctx, x, y, bw, 18, mouseX, mouseY, -864405306, "History") { LtClientState.send("history", "{\"q\":\"\",\"page\":0}"); field_22787?.method_1507(LtHistoryScreen(this)) }
        btn(ctx, x + bw + 8, y, bw, 18, mouseX, mouseY, -1440599474, "Rescan Models") { LtClientState.send("admin_rescan", "{}") }
    }

    private fun commit() {
        // An unparsable price keeps the previous value, so "abc" leaves LtDraft.price unchanged.
        LtDraft.price = priceField.text.trim().toDoubleOrNull() ?: LtDraft.price
        LtDraft.announceFormat = formatField.text
    }

    private fun toggle(ctx: class_332, x: Int, y: Int, mouseX: Int, mouseY: Int, label: String, on: Boolean, action: () -> Unit) {
        btn(ctx, x, y, 46, 16, mouseX, mouseY, if (on) -870406580 else -1440599474, if (on) "ON" else "OFF") { action() }
        // The label starts 54 pixels in, after the 46-pixel button, so its width is cut to panelW
        // - 90.
        ctx.method_25303(field_22793, trim("§7$label", panelW - 90), x + 54, cy(y, 16), 0xFFFFFF)
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val hint = if (LtClientState.poolReady) "§7แก้แล้วกด Save" else "§cไม่พบ legendtag.txt — เครื่องจะเปิดไม่ได้"
        ctx.method_25303(field_22793, trim(hint, panelW - 130), panelX + 10, footerY + 5, 0xFFFFFF)
        // Commit runs before save, so unsaved text field edits are written too.
        btn(ctx, panelX + panelW - 10 - 110, footerY, 110, 18, mouseX, mouseY, -870406580, "Save") { commit(); LtDraft.save() }
    }
}
