/*
 * Builds an editable form with one block per tier in LtDraft.tiers, each holding five text fields
 * that are also added to the inherited fields list. Each frame, drawBody stacks the blocks blockH
 * apart and shifts them by scroll. It repositions the fields of visible blocks through labelled,
 * and unfocuses and parks the fields of hidden blocks far off-panel. Typed text reaches the tier
 * objects only through commit, which runs on Save, on Back and before the exclusion screen opens.
 * The Input toggle writes to its tier at once.
 */
package dev.torvavex.client

import dev.ixvonor.ui.HTextField
import kotlin.math.floor

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * Tiers & Odds: shows each tier's actual share of one pull alongside the editable rates,
 * plus how many species are excluded from each tier's pool.
 */
@Environment(EnvType.CLIENT)
internal class LtTierScreen(private val hub: LtAdminScreen) : LtBaseScreen("Tiers & Odds", hub) {

    /**
     * Pairs a tier with its five fields so that drawBody and commit can walk them together.
     */
    @Environment(EnvType.CLIENT)
    private class Row(
        val tier: LtDraft.Tier,
        val weight: HTextField, val level: HTextField, val iv: HTextField,
        val shiny: HTextField, val alpha: HTextField,
    )

    /**
     * Whole numbers drop their decimals: 5.0 gives "5" and 2.5 stays "2.5".
     */
    private fun fmt(v: Double) = if (v == floor(v)) v.toLong().toString() else v.toString()

    /**
     * Built once at construction and filled from the tier's current values; later edits to a tier
     * do not refresh this text.
     */
    private val rows: List<Row> = LtDraft.tiers.map { t ->
        Row(t,
            HTextField(0, 0, 56, 15, "0", 8).also { it.text = fmt(t.weight) },
            HTextField(0, 0, 42, 15, "70", 3, true).also { it.text = t.level.toString() },
            HTextField(0, 0, 42, 15, "0", 1, true).also { it.text = t.minPerfectIv.toString() },
            HTextField(0, 0, 48, 15, "0", 6).also { it.text = fmt(t.shinyPercent) },
            HTextField(0, 0, 48, 15, "0", 6).also { it.text = fmt(t.alphaPercent) },
        ).also { r -> listOf(r.weight, r.level, r.iv, r.shiny, r.alpha).forEach { f -> this.fields.add(f) } }
    }

    /**
     * Vertical pitch of one tier block; the background is drawn 8 px shorter, which leaves a gap
     * between blocks.
     */
    private val blockH = 90

    override fun panelWidth() = 420
    /**
     * Top and bottom padding of 6 around the blocks; for example, 4 tiers give 6 + 360 + 6 = 372.
     */
    override fun contentHeight() = 6 + rows.size * blockH + 6

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val x = panelX + 10
        val w = panelW - 20 - 6
        val top = contentTop + 6
        val viewH = contentBottom - top
        // Starts above the viewport by the scroll amount, so blocks slide up as scroll grows.
        var y = top - scroll

        for (r in rows) {
            // A block that lies wholly above the viewport or starts below it is skipped. Its
            // fields lose focus and are moved out of the panel, so they keep no position from an
            // earlier frame.
            if (y + blockH < top || y > contentBottom) {
                for (f in listOf(r.weight, r.level, r.iv, r.shiny, r.alpha)) { f.focused = false; f.x = -10_000; f.y = -10_000 }
                y += blockH; continue
            }
            ctx.method_25294(x, y, x + w, y + blockH - 8, 0xFF1E1E22.toInt())
            ctx.method_25294(x, y, x + w, y + 1, 0xFF2C2C32.toInt())

            // The tier's weight changes only in commit, so text typed but not yet committed is not
            // in the tier object here.
            val share = LtDraft.percentOf(r.tier)
            ctx.method_25303(field_22793, LtUi.tierColor(r.tier.display) + r.tier.display +
                "  §7\u0e2d\u0e2d\u0e01\u0e08\u0e23\u0e34\u0e07 §f" + LtClientState.pct(share), x + 6, y + 6, 0xFFFFFF)

            // labelled returns the x just past its field, so these calls lay the first line out
            // left to right.
            var fx = x + 6
            val fy = y + 6 + field_22793.field_2000 + 5
            fx = labelled(ctx, fx, fy, "Weight", r.weight)
            fx = labelled(ctx, fx, fy, "Level", r.level)
            fx = labelled(ctx, fx, fy, "Min IV", r.iv)
            labelled(ctx, fx, fy, "Shiny %", r.shiny)
            val fy2 = fy + 20
            labelled(ctx, x + 6, fy2, "Alpha %", r.alpha)
            if (r.tier.alwaysAlpha) ctx.method_25303(field_22793, "§dบังคับ Alpha ทุกตัว §8(alwaysAlpha)", x + 120, cy(fy2, 15), 0xFFFFFF)

            // Pool access + exclusion summary
            val by = fy2 + 20
            // For example, 40 species with 3 excluded gives "Pool 37/40" and a count of 3 on the
            // right.
            val excl = r.tier.excluded.size
            val total = r.tier.species.size
            // Flips banAsInput on the tier immediately, without commit; the button shows red
            // "Input: OFF" while it is set.
            btn(ctx, x + 6, by, 100, 16, mouseX, mouseY,
                if (r.tier.banAsInput) LtUi.RED else LtUi.GREEN,
                if (r.tier.banAsInput) "Input: OFF" else "Input: ON") { r.tier.banAsInput = !r.tier.banAsInput }
            btn(ctx, x + 112, by, 120, 16, mouseX, mouseY, LtUi.AZURE, "Pool  ${total - excl}/${total}") {
                // Commits first so that edits in the fields are in the tier objects before
                // LtExcludeScreen takes over. That screen is given this screen as well as the
                // tier.
                commit(); field_22787?.method_1507(LtExcludeScreen(this@LtTierScreen, r.tier))
            }
            // Trimmed to w - 250 so the text fits to the right of the two buttons, starting at x +
            // 240.
            if (excl > 0) ctx.method_25303(field_22793, trim("§7ตัดออก §f$excl §7ตัว", w - 250), x + 240, cy(by, 16), 0xFFFFFF)

            y += blockH
        }
        scrollbar(ctx, panelX + panelW - 11, top, viewH, rows.size * blockH, viewH)
    }

    /**
     * Draws the grey label, places the field 6 px right of the label's width, renders it, and
     * returns the field's right edge plus a 14 px gap.
     */
    private fun labelled(ctx: class_332, x: Int, y: Int, label: String, f: HTextField): Int {
        ctx.method_25303(field_22793, "§7$label", x, cy(y, 15), 0xFFFFFF)
        f.x = x + field_22793.method_1727(label) + 6; f.y = y
        f.render(ctx, field_22793)
        return f.x + f.w + 14
    }

    /**
     * Text that is blank or does not parse keeps the tier's current value; parsed values are
     * clamped, so a level of "150" becomes 100 and "abc" changes nothing. The field text is not
     * rewritten, so a clamped value still shows as it was typed.
     */
    private fun commit() {
        for (r in rows) {
            r.tier.weight = (r.weight.text.trim().toDoubleOrNull() ?: r.tier.weight).coerceIn(0.0, 100_000.0)
            r.tier.level = (r.level.text.trim().toIntOrNull() ?: r.tier.level).coerceIn(1, 100)
            r.tier.minPerfectIv = (r.iv.text.trim().toIntOrNull() ?: r.tier.minPerfectIv).coerceIn(0, 6)
            r.tier.shinyPercent = (r.shiny.text.trim().toDoubleOrNull() ?: r.tier.shinyPercent).coerceIn(0.0, 100.0)
            r.tier.alphaPercent = (r.alpha.text.trim().toDoubleOrNull() ?: r.tier.alphaPercent).coerceIn(0.0, 100.0)
        }
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Trimmed to panelW - 130 so the text stays clear of the Save button on the right.
        ctx.method_25303(field_22793, trim("§7Weight ไม่ต้องรวมเป็น 100 — ระบบเทียบสัดส่วนให้เอง", panelW - 130),
            panelX + 10, footerY + 5, 0xFFFFFF)
        btn(ctx, panelX + panelW - 10 - 110, footerY, 110, 18, mouseX, mouseY, LtUi.GREEN, "Save") { commit(); LtDraft.save() }
    }

    /**
     * Commits the edits to the tiers but does not call LtDraft.save before returning to the hub.
     */
    override fun onBack() { commit(); field_22787?.method_1507(hub) }

    /**
     * A click on the scrollbar is consumed here and does not reach the fields or the buttons.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (scrollbarClicked(mouseX, mouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }
}
