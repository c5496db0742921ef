/*
 * Lets an admin choose which species of one draft tier stay in its random pool by toggling rows
 * that add or remove species keys in the tier's excluded set. The search box filters the rows, and
 * the All In and All Out buttons act only on that filtered list. Rows are laid out each frame from
 * the scroll offset and clipped to the content area. Changes stay in LtDraft until the footer Save
 * sends the whole draft.
 */
package dev.torvavex.client

import dev.ixvonor.ui.HTextField

import kotlin.ranges.coerceAtLeast

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/** Per-tier species-pool exclusion. Every species defaults IN (drawn green); clicking
 *  one flips it out (red, no longer drawn at random). The change lands on the local
 *  [LtDraft] copy until Save sends it. */
@Environment(EnvType.CLIENT)
internal class LtExcludeScreen(private val back: LtTierScreen, private val tier: LtDraft.Tier)
    : LtBaseScreen("Pool — ${tier.display}", back) {

    private val search = HTextField(0, 0, 160, 15, "ค้นหาชื่อ", 32)
    private val rowH = 18

    init { fields.add(search) }

    /**
     * Name matching ignores case, but the key is compared as stored against the lowercased query.
     * Example: "pika" matches the name "Pikachu". A blank query returns the full species list.
     */
    private fun visible(): List<LtSpecies> {
        val q = search.text.trim().lowercase()
        if (q.isEmpty()) return tier.species
        return tier.species.filter { it.name.lowercase().contains(q) || it.key.contains(q) }
    }

    override fun panelWidth() = 360
    /**
     * Sized from the full species count, not the filtered list, with at least one row. Example: 10
     * species give 26 + 180 + 6 = 212.
     */
    override fun contentHeight() = 26 + tier.species.size.coerceAtLeast(1) * rowH + 6
    /**
     * Shows the in-pool count over the total. Example: 50 species with 3 excluded reads 47/50.
     */
    override fun headerRight() = "§7${tier.species.size - tier.excluded.size}/${tier.species.size}"

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val x = panelX + 10; val w = panelW - 20 - 6
        var y = contentTop + 4
        search.x = x; search.y = y; search.w = 160
        search.render(ctx, field_22793)
        // Only species matching the current search are affected.
        btn(ctx, x + 168, y, 76, 15, mouseX, mouseY, -870406580, "All In") {
            visible().forEach { tier.excluded.remove(it.key) }
        }
        btn(ctx, x + 250, y, 76, 15, mouseX, mouseY, -859819970, "All Out") {
            visible().forEach { tier.excluded.add(it.key) }
        }
        y += 20

        val list = visible()
        val top = y; val viewH = contentBottom - top
        val contentH = list.size * rowH
        // Rows above or below the view are skipped but still advance ry, so each row keeps its
        // place relative to the scroll.
        var ry = top - scroll
        for ((i, sp) in list.withIndex()) {
            if (ry + rowH >= top && ry <= contentBottom) {
                val on = sp.key !in tier.excluded        // default = in (green)
                // Row bounds are clamped to the view, so a half-visible row only counts as hovered
                // inside the visible area.
                val hot = mouseX >= x && mouseX < x + w && mouseY >= ry.coerceAtLeast(top) && mouseY < (ry + rowH).coerceAtMost(contentBottom)
                ctx.method_25294(x, ry, x + w, ry + rowH - 2, if (hot) -13882844 else if (i % 2 == 0) -14803422 else -15066594)
                ctx.method_25303(field_22793, if (on) "§a✔" else "§c✖", x + 6, cy(ry, rowH - 2), 16777215)
                ctx.method_25303(field_22793, trim((if (on) "§f" else "§8") + sp.name, w - 30), x + 22, cy(ry, rowH - 2), 16777215)
                rowHit(x, ry, w, rowH - 2, top, contentBottom) {
                    if (on) tier.excluded.add(sp.key) else tier.excluded.remove(sp.key)
                }
            }
            ry += rowH
        }
        // The scrollbar is sized from the filtered list, unlike contentHeight.
        scrollbar(ctx, panelX + panelW - 11, top, viewH, contentH, viewH)
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        ctx.method_25303(field_22793, trim("§7ตัวที่ ✖ จะไม่ถูกสุ่มออก แต่ยังใช้เป็นวัตถุดิบได้", panelW - 130),
            panelX + 10, footerY + 5, 16777215)
        btn(ctx, panelX + panelW - 10 - 110, footerY, 110, 18, mouseX, mouseY, -870406580, "Save") { LtDraft.save() }
    }

    /**
     * Returns to the tier screen this one was opened from.
     */
    override fun onBack() { field_22787?.method_1507(back) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Scrollbar clicks are consumed here so they never reach the base click handling.
        if (scrollbarClicked(mouseX, mouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }
}
