/*
 * Shows a pack's entries in a read-only, scrollable grid of cards inside a panel scaled to fit the
 * window. Layout is worked out in unscaled panel units: method_25426 picks the scale and centres
 * the panel, and every frame method_25394 applies that scale, draws the cards and a footer, and
 * notes which card the mouse is over. That hovered index, set in drawCard, is read later in the
 * same frame by the footer and by drawEntryTooltip. Scroll, click, drag and release events go to
 * the GridScroller first, and ESC or the header button goes back to the parent screen.
 */
package dev.melrito.itemspack.client

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.itemspack.EntryKind
import dev.melrito.itemspack.Pack
import dev.melrito.itemspack.PackEntry
import dev.melrito.itemspack.PackType

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Read-only viewer for a pack's contents: a fit-scaled panel with a scrolling
 * card grid and a status line for the hovered card. ESC or the back button
 * returns to the parent screen. Hit-tests run in unscaled coords via `realX / sc`.
 */
@Environment(EnvType.CLIENT)
class ViewScreen(private val parent: class_437?, private val pack: Pack) : class_437(class_2561.method_43470("Pack Contents")) {

    private val isRandom = pack.typeEnum() == PackType.RANDOM
    /**
     * Indexed like pack.entries; lookups use getOrElse so a shorter array gives 0.0 instead of
     * throwing.
     */
    private val percents: DoubleArray by lazy { PackRender.effectivePercents(pack.entries) }
    // Random packs list the rarest entries first.
    private val order: List<Int> by lazy {
        // sortedBy is stable, so entries with the same percentage keep their pack order.
        if (isRandom) pack.entries.indices.sortedBy { percents.getOrElse(it) { 0.0 } }
        else pack.entries.indices.toList()
    }

    /**
     * Index into pack.entries, not into the display order; -1 means nothing is hovered.
     */
    private var hoveredIdx = -1

    private var sc = 1f // UI scale
    private var px = 0
    private var py = 0 // panel position in unscaled coords
    private val bar = GridScroller(COLS, ROWS, PITCH)

    override fun method_25426() {
        super.method_25426()
        // The 8 extra units leave a margin around the panel. Scale and position are recomputed on
        // every init, so they follow window resizes.
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        // Centres the panel in scaled space; e.g. width 854 at sc 1 gives (854 - 407) / 2 = 223.
        px = ((field_22789 / sc).toInt() - W) / 2
        py = ((field_22790 / sc).toInt() - H) / 2
    }

    // Rarity tier → accent.
    private fun rarity(pct: Double): Int = when {
        // Tiers are checked from lowest up, so 0.5 gets the first accent and 5.0 the third (below
        // 10).
        pct < 1.0 -> 0xFFF2C94C.toInt()
        pct < 3.0 -> 0xFFA45FD6.toInt()
        pct < 10.0 -> 0xFF4F9FE0.toInt()
        pct < 30.0 -> 0xFF4CC94C.toInt()
        else -> 0xFF8A8A92.toInt()
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The background is drawn before the scale is pushed, so it covers the whole unscaled
        // screen.
        method_25420(ctx, mouseX, mouseY, delta)
        val matrices = ctx.method_51448()
        matrices.method_22903()
        matrices.method_22905(sc, sc, 1f)

        // Mouse coordinates are divided by sc so hit-tests match the scaled drawing.
        val lmx = (mouseX / sc).toInt()
        val lmy = (mouseY / sc).toInt()
        val tr = field_22793

        // ---- static chrome ----
        GameUi.panel(ctx, px, py, W, H)

        var y = py + PAD
        ctx.method_51433(tr, "‹ ESC", px + PAD, y, 0x8A8A92, false)
        GameUi.title(ctx, tr, "PACK CONTENTS", px + W / 2, y)
        val tag = if (isRandom) "RANDOM" else "ITEMS"
        ctx.method_51433(tr, tag, px + W - PAD - tr.method_1727(tag), y, if (isRandom) 0xA45FD6 else 0xFFF2C94C.toInt(), false)
        y += 20
        val sub =
            if (isRandom) "สุ่ม 1 ชิ้น · ${pack.entries.size} รายการ" else "ได้ทั้งหมด ${pack.entries.size} รายการ"
        GameUi.centerText(ctx, tr, trim("§f${pack.name} §8· §7$sub", W - PAD * 2), px, y, W, 11, 0xFFFFFF)
        y += 2

        val gx = px + PAD
        val gy = y + 16
        GameUi.well(ctx, gx - 3, gy - 3, GRID_W + 6, GRID_H + 6)
        // Reset every frame; only a card under the mouse sets it again during this pass.
        hoveredIdx = -1
        if (pack.entries.isEmpty()) {
            GameUi.centerText(ctx, tr, "ว่างเปล่า", gx, gy, GRID_W, GRID_H, 0x8A8A92)
        } else {
            bar.update(pack.entries.size)
            // Outside the grid well, cards get -1 as mouse coordinates, so rows scrolled half out
            // of view and clipped by the scissor can't be hovered.
            val inGrid = lmx in gx until gx + GRID_W && lmy in gy until gy + GRID_H
            GameUi.scissor(ctx, sc, gx - 2, gy - 2, gx + GRID_W + 2, gy + GRID_H + 2)
            // One extra row covers the partly visible row that appears when subPx shifts the grid
            // up.
            val visible = ROWS + 1
            for (vr in 0 until visible) {
                val row = bar.firstRow + vr
                for (col in 0 until COLS) {
                    val gIdx = row * COLS + col
                    // Stops at the end of the last, partly filled row.
                    if (gIdx >= order.size) break
                    val sx = gx + col * (CARD_W + GAP)
                    // Each card is drawn at its place in the visible window, minus the scroller's
                    // sub-row pixel offset.
                    val sy = gy + vr * PITCH - bar.subPx
                    // order maps display position to entry index, so drawCard and hoveredIdx work
                    // in entry indices.
                    drawCard(ctx, order[gIdx], sx, sy, if (inGrid) lmx else -1, if (inGrid) lmy else -1)
                }
            }
            // Closes the clipping opened by GameUi.scissor, so the scrollbar and footer are not
            // clipped.
            ctx.method_44380()
            // Drawn in the 10-unit strip that W reserves to the right of the grid.
            bar.render(ctx, gx + GRID_W + 4, gy, GRID_H, lmx, lmy)
        }
        y = gy + GRID_H + 8

        // Status line: details of the hovered card.
        val hov = pack.entries.getOrNull(hoveredIdx)
        val foot = if (hov != null) {
            // percents is looked up with the entry index, the same key the card uses for its
            // badge.
            val pct = if (isRandom) "  §8·  §7โอกาส §f${"%.2f".format(percents.getOrElse(hoveredIdx) { 0.0 })}%" else ""
            "§f${PackRender.label(hov)} §7${PackRender.amountText(pack, hov)}$pct"
        } else "§8ชี้ที่การ์ดเพื่อดูรายละเอียด"
        GameUi.centerText(ctx, tr, trim(foot, W - PAD * 2), px, y, W, 11, 0xFFFFFF)

        // Popped before the tooltip, so the tooltip uses raw screen coordinates and is not scaled.
        matrices.method_22909()
        drawEntryTooltip(ctx, mouseX, mouseY)
    }

    private fun drawEntryTooltip(ctx: class_332, mouseX: Int, mouseY: Int) {
        val entry = pack.entries.getOrNull(hoveredIdx) ?: return
        when (entry.kindEnum()) {
            // Items with an empty display stack get no tooltip.
            EntryKind.ITEM -> PackRender.displayStack(entry).takeIf { !it.method_7960() }
                ?.let { ctx.method_51446(field_22793, it, mouseX, mouseY) }
            EntryKind.POKEMON -> {
                // Only the first letter of the species is capitalised; a null species shows
                // "Pokemon".
                val species = entry.species?.let { raw -> raw.replaceFirstChar { it.uppercase() } } ?: "Pokemon"
                ctx.method_51434(
                    field_22793,
                    listOf(
                        class_2561.method_43470("§f$species §7Lv.${entry.level}"),
                        class_2561.method_43470("§7Random IV: §f${entry.minPerfectIv}"),
                        class_2561.method_43470("§7lock shiny: §f${entry.shiny}"),
                        class_2561.method_43470("§7lock HA: §f${entry.hiddenAbility}"),
                        class_2561.method_43470("§7Unbreed: §f${entry.unbreed}")),
                    mouseX, mouseY)
            }
            EntryKind.CURRENCY -> ctx.method_51434(
                field_22793,
                listOf(
                    class_2561.method_43470("§f${PackRender.label(entry)}"),
                    class_2561.method_43470("§7${PackRender.amountText(pack, entry)}")),
                mouseX, mouseY)
        }
    }

    private fun drawCard(ctx: class_332, idx: Int, x: Int, y: Int, mx: Int, my: Int) {
        val entry = pack.entries[idx]
        val hov = mx in x until x + CARD_W && my in y until y + CARD_H
        // Later cards overwrite earlier ones, but cards don't overlap, so at most one matches.
        if (hov) hoveredIdx = idx
        GameUi.inset(ctx, x, y, CARD_W, CARD_H, hov)
        val pct = percents.getOrElse(idx) { 0.0 }
        val acc = if (isRandom) rarity(pct) else 0xFF303036.toInt()
        // Non-hovered random cards get a dimmed rarity frame; hovered cards keep only the inset
        // highlight.
        if (isRandom && !hov) GameUi.frame(ctx, x, y, CARD_W, CARD_H, GameUi.shade(acc, 0.55f))

        PackRender.drawRewardIcon(ctx, entry, x + (CARD_W - ICON) / 2, y + 5, ICON)
        var ty = y + 5 + ICON + 3
        GameUi.centerText(ctx, field_22793, trim(PackRender.label(entry), CARD_W - 4), x, ty, CARD_W, 9, 0xFFFFFF)
        ty += 10
        val amt = PackRender.amountText(pack, entry)
        // Amounts that GameUi.hasEmoji flags are drawn without trimming.
        GameUi.centerText(ctx, field_22793, if (GameUi.hasEmoji(amt)) amt else trim(amt, CARD_W - 4), x, ty, CARD_W, 9, 0xC8C8CC)

        if (isRandom) {
            // A 12-unit band at the bottom of the card holds the rarity strip, with a one-unit
            // accent line on top.
            val strip = y + CARD_H - 12
            GameUi.soft(ctx, x + 1, strip, x + CARD_W - 1, y + CARD_H - 1,
                GameUi.shade(acc, 0.45f), top = 1.1f, bottom = 0.88f)
            ctx.method_25294(x + 1, strip, x + CARD_W - 1, strip + 1, acc)
            // The alpha byte is masked off, so the text colour is passed as plain RGB like the
            // other text colours here.
            GameUi.centerText(ctx, field_22793, "${"%.2f".format(pct)}%", x, strip + 1, CARD_W, 10, acc and 0xFFFFFF)
        }
    }

    /**
     * Text that fits is returned unchanged. Otherwise characters are dropped from the end until
     * text plus "…" fits, which can leave only "…".
     */
    private fun trim(text: String, maxW: Int): String {
        if (field_22793.method_1727(text) <= maxW) return text
        var s = text
        while (s.isNotEmpty() && field_22793.method_1727("$s\u2026") > maxW) s = s.dropLast(1)
        return "$s\u2026"
    }

    // ---------------- interaction ----------------

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // The scroller gets the wheel first; unconsumed scrolls go to the base class.
        if (bar.scrolled(vAmount)) return true
        return super.method_25401(mouseX, mouseY, hAmount, vAmount)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Converted to the same unscaled space as px and py.
            val lx = mouseX / sc
            val ly = mouseY / sc
            // Scrollbar clicks take priority over the header button.
            if (bar.clicked(lx, ly)) return true
            // Back button in the header returns to the parent screen.
            if (lx >= px + PAD - 2 && lx < px + PAD + 36 && ly >= py + PAD - 2 && ly < py + PAD + 10) {
                PackSounds.closeMenu()
                class_310.method_1551().method_1507(parent)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Drag is checked only by vertical position, in unscaled units.
        if (bar.dragged(mouseY / sc)) return true
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the GLFW Escape key code, handled here with the same sound and navigation as the
        // header button.
        if (keyCode == 256) {
            PackSounds.closeMenu()
            class_310.method_1551().method_1507(parent)
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false

    private companion object {
        /**
         * Grid width is 6*58 + 5*5 = 373.
         */
        const val COLS = 6 // 6*58 + 5*5 = 373 grid width
        const val CARD_W = 58
        const val CARD_H = 76
        const val GAP = 5
        const val PITCH = CARD_H + GAP
        const val ICON = 32 // icon ≤ card interior width (56)
        const val ROWS = 3 // compact viewport: scrolls for more
        const val GRID_W = COLS * (CARD_W + GAP) - GAP // 373
        /**
         * Three rows of pitch 81 minus the trailing gap gives 238.
         */
        const val GRID_H = ROWS * PITCH - GAP // 238

        const val PAD = 12
        /**
         * Grid plus padding on both sides plus 10 units for the scrollbar: 373 + 24 + 10 = 407.
         */
        const val W = GRID_W + PAD * 2 + 10 // 407
        const val H = 322
    }
}
