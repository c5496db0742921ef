/*
 * Draws a centred, scrollable panel listing the current season's bans from
 * ClientRankState.banList: banned species as an icon grid, banned battle mechanics as labelled
 * rows, and per-team limits for type tags and groups. Each frame the render pass lays sections out
 * top to bottom from a running y cursor. It stores the total height in contentH, and the
 * GridScroller reads that value on the next frame, so scrolling always follows the previous
 * frame's height. Mouse press, drag, release and wheel events go to the scroller first and reach
 * the base screen only if it does not consume them.
 */
package dev.braralin.client.screens

import dev.braralin.client.ClientBanListData
import dev.braralin.client.ClientCobblemonBridge
import dev.braralin.client.ClientRankState
import dev.braralin.client.RankSounds
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class BanListScreen(
    private val parent: class_437?
) : class_437(class_2561.method_43470("Ban List")), RankScreen {

    private val panelW = 360
    private val panelH = 300
    private var panelX = 0
    private var panelY = 0
    private val iconSize = 18
    private val cellPad = 6

    /**
     * Rebuilt in method_25426 once the panel position is known, so its viewport matches the body
     * height; any scroll state held by the earlier instance is dropped with it.
     */
    private var bar = GridScroller(1, 1, 1, wheelRows = 20)
    /**
     * Written at the end of each non-empty render and read by bar.update at the start of the next
     * one.
     */
    private var contentH = 0  // total scrollable height (content only)

    /**
     * The body runs from 32 px below the panel top to 24 px above its bottom, leaving room for the
     * title and the ESC hint; with panelH 300 that is 244 px.
     */
    private val bodyTop get() = panelY + 32
    private val bodyBot get() = panelY + panelH - 24

    override fun method_25426() {
        super.method_25426()
        // Centres the panel, e.g. an 854x480 window gives panelX 247 and panelY 90; a window
        // smaller than the panel gives negative offsets.
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        bar = GridScroller(1, bodyBot - bodyTop, 1, wheelRows = 20)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        RankUi.panel(ctx, panelX, panelY, panelW, panelH)
        ctx.method_25300(field_22793, "§c🚫 Ban List Season ${ClientRankState.seasonNumber}",
            panelX + panelW / 2, panelY + 10, 0xFFFFFF)
        ctx.method_25294(panelX + 16, panelY + 24, panelX + panelW - 16, panelY + 25, 0x44FFFFFF)

        val ban = ClientRankState.banList
        val formLabels = mapOf("mega" to "Mega Evolution + Ultra Burst", "tera" to "Terastallization", "dynamax" to "Dynamax", "zmove" to "Z-Move")
        val typeLabels = mapOf("legendary" to "Legendary", "sub_legendary" to "Sub-Legendary", "mythical" to "Mythical", "paradox" to "Paradox", "ultra_beast" to "Ultra Beast")

        val hasLimits = ban.typeLimits.isNotEmpty() || ban.groups.isNotEmpty()
        val hasAny = ban.bannedSpecies.isNotEmpty() || ban.bannedForms.isNotEmpty() || hasLimits
        // Held back so the tooltip can be drawn after super.method_25394, above everything else on
        // the screen.
        var pendingTip: String? = null

        if (!hasAny) {
            ctx.method_25300(field_22793, "§7ไม่มีการแบนใน Season นี้", panelX + panelW / 2, bodyTop + 40, 0x888888)
        } else {
            // Uses the height measured on the previous frame; on the first frame contentH is still
            // 0.
            bar.update(contentH)
            // Every section is placed relative to top, so contentH = cy - top measures content
            // height independently of the scroll offset.
            val top = bodyTop - bar.firstRow
            val listBot = bodyBot
            // Outside the visible body the hover y becomes -1, so icons scrolled under the title
            // or footer cannot raise a tooltip.
            val hoverMx = if (mouseY in bodyTop until listBot) mouseY else -1

            // Limits drawing to the body between the panel borders; it is closed by method_44380
            // before the scrollbar and footer are drawn.
            ctx.method_44379(panelX + 1, bodyTop, panelX + panelW - 1, listBot)
            var cy = top

            if (ban.bannedSpecies.isNotEmpty()) {
                ctx.method_25303(field_22793, "§cโปเกม่อนที่แบน:", panelX + 16, cy, 0xFF6666)
                cy += 12
                // Species without an item get a fallback ball, so the grid keeps one cell per name
                // and indices still match the names list.
                val items = ban.bannedSpecies.map { species ->
                    val item = ClientCobblemonBridge.pokemonItem(species)
                    if (item.method_7960()) ClientCobblemonBridge.fallbackPokeBall() else item
                }
                val names = ban.bannedSpecies.map { it.replaceFirstChar { c -> c.uppercase() } }
                val (nextY, tip) = drawIconGrid(ctx, cy, items, names, mouseX, hoverMx)
                cy = nextY
                // Only the first tooltip found is kept; at present only the species grid produces
                // one.
                if (pendingTip == null) pendingTip = tip
                cy += 6
            }

            if (ban.bannedForms.isNotEmpty()) {
                ctx.method_25303(field_22793, "§eกลไกที่แบน:", panelX + 16, cy, 0xFFDD44)
                cy += 12
                for (form in ban.bannedForms) {
                    // Unknown form keys are shown as given with a capitalised first letter, e.g.
                    // "primal" becomes "Primal".
                    val label = formLabels[form.lowercase()] ?: form.replaceFirstChar { it.uppercase() }
                    ctx.method_25294(panelX + 16, cy, panelX + panelW - 16, cy + 15, 0xFF1E1E22.toInt())
                    val icon = ClientCobblemonBridge.formIconItem(form)
                    if (!icon.method_7960()) {
                        val pose = ctx.method_51448(); pose.method_22903()
                        pose.method_22904((panelX + 18).toDouble(), cy + 0.5, 0.0)
                        pose.method_22905(0.875f, 0.875f, 1f)
                        ctx.method_51427(icon, 0, 0); pose.method_22909()
                    }
                    val tag = "§c🚫 Ban"
                    // The tag is right-aligned 24 px inside the panel edge, and the label is
                    // trimmed to stop 4 px before it.
                    val tagX = panelX + panelW - 24 - field_22793.method_1727(tag)
                    ctx.method_25303(field_22793, trimW("§f$label", tagX - 4 - (panelX + 36)), panelX + 36, cy + 4, 0xFFFFFF)
                    ctx.method_25303(field_22793, tag, tagX, cy + 4, 0xFF6666)
                    cy += 17
                }
                cy += 6
            }

            if (hasLimits) {
                ctx.method_25303(field_22793, "§bจำกัดจำนวนต่อทีม:", panelX + 16, cy, 0x66CCFF)
                cy += 12
                // Sorting by key keeps the row order stable whatever order the map arrives in.
                for ((tag, max) in ban.typeLimits.entries.sortedBy { it.key }) {
                    val label = typeLabels[tag] ?: tag.replaceFirstChar { it.uppercase() }
                    limitRow(ctx, cy, "§f$label", max)
                    cy += 13
                }
                // Walking GROUP_MEMBERS keys fixes the group order and skips any group that has no
                // limit in ban.groups.
                for (g in ClientBanListData.GROUP_MEMBERS.keys) {
                    val max = ban.groups[g] ?: continue
                    val label = ClientBanListData.GROUP_LABELS[g] ?: g
                    limitRow(ctx, cy, "§eรวม §f$label", max)
                    cy += 13
                }
            }

            // Adds 2 px of bottom padding, e.g. sections ending 180 px below top give contentH
            // 182.
            contentH = cy - top + 2
            ctx.method_44380()
            bar.render(ctx, panelX + panelW - 10, bodyTop, bodyBot - bodyTop, mouseX, mouseY)
        }
        ctx.method_25300(field_22793, "§7[ESC] กลับ", panelX + panelW / 2, panelY + panelH - 14, 0x888888)
        super.method_25394(ctx, mouseX, mouseY, delta)
        pendingTip?.let { ctx.method_51438(field_22793, class_2561.method_43470(it), mouseX, mouseY) }
    }

    private fun limitRow(ctx: class_332, cy: Int, label: String, max: Int) {
        ctx.method_25294(panelX + 16, cy, panelX + panelW - 16, cy + 11, 0xFF1E1E22.toInt())
        // A limit of zero or less is shown as a full ban rather than as a maximum count.
        val maxText = if (max <= 0) "§cแบนทั้งหมด" else "§eสูงสุด $max ตัว"
        val maxX = panelX + panelW - 22 - field_22793.method_1727(maxText)
        ctx.method_25303(field_22793, trimW(label, maxX - 4 - (panelX + 22)), panelX + 22, cy + 2, 0xFFFFFF)
        ctx.method_25303(field_22793, maxText, maxX, cy + 2, 0xFFFFFF)
    }

    /**
     * Drops one trailing character at a time until the rest plus an ellipsis fits maxW pixels; no
     * room returns an empty string, and if no character fits only the ellipsis is returned.
     */
    private fun trimW(s: String, maxW: Int): String {
        if (maxW <= 0) return ""
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    /**
     * Lays items out in 24 px cells (18 px icon plus 6 px gap) across the panel width minus
     * margins, so 328 / 24 gives 13 per row. Returns the next free y and the hovered icon's
     * tooltip, or null if none is hovered.
     */
    private fun drawIconGrid(
        ctx: class_332, startY: Int,
        items: List<class_1799>,
        tooltips: List<String>, mouseX: Int, mouseY: Int
    ): Pair<Int, String?> {
        val cell  = iconSize + cellPad
        val gridW = panelW - 32
        val perRow = (gridW / cell).coerceAtLeast(1)
        val startX = panelX + 16
        var hovered = -1

        for (i in items.indices) {
            val ix = startX + (i % perRow) * cell
            val iy = startY + (i / perRow) * cell
            // Cells wholly outside the body are skipped but still take their place in the layout;
            // partly visible cells rely on the clip region.
            if (iy + iconSize < bodyTop || iy > bodyBot) continue
            ctx.method_25294(ix - 1, iy - 1, ix + iconSize + 1, iy + iconSize + 1, 0xFF1E1E22.toInt())
            val pose = ctx.method_51448()
            pose.method_22903()
            // Item renders are 16 px, so they are scaled by 18/16 to fill the cell.
            val scale = iconSize / 16f
            pose.method_22904(ix.toDouble(), iy.toDouble(), 0.0)
            pose.method_22905(scale, scale, 1f)
            ctx.method_51427(items[i], 0, 0)
            pose.method_22909()
            // Inclusive bounds span 19 px; the 6 px gap keeps neighbouring cells from matching the
            // same point.
            if (mouseX in ix..(ix + iconSize) && mouseY in iy..(iy + iconSize)) hovered = i
        }
        // Ceiling division, e.g. 14 items at 13 per row use 2 rows, so startY + 48 is returned.
        val usedRows = (items.size + perRow - 1) / perRow
        return Pair(startY + usedRows * cell, tooltips.getOrNull(hovered))
    }

    /**
     * Only the left button can start a scroller interaction.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && bar.clicked(mouseX, mouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dX: Double, dY: Double): Boolean {
        if (bar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dX, dY)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }
    override fun method_25401(mouseX: Double, mouseY: Double, hV: Double, vV: Double): Boolean {
        if (bar.scrolled(vV)) return true
        return super.method_25401(mouseX, mouseY, hV, vV)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the GLFW key code for Escape.
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    /**
     * Plays the close sound before switching back; a null parent leaves no screen open.
     */
    override fun method_25419() { RankSounds.closeMenu(); field_22787?.method_1507(parent) }
    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    override fun method_25421() = false
}
