/*
 * Lays out and draws a fixed 3×2 grid of party cells, and maps pointer positions back to cell
 * indices. draw paints each cell and returns the hovered index. hit applies the same cell geometry
 * to a click. tooltip builds the hover text, and cap and genderSym format names for both. All
 * positions come from cellX and cellY, so drawing and hit-testing line up as long as the same
 * left/top origin is passed to both.
 */
package dev.melriria.client

import dev.melriria.network.PokemonSummaryPacket
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * Shared 6-cell party grid (3 cols × 2 rows): a recessed well, beveled frame, item icon + name.
 * Coordinates are pixels in the CURRENT pose scale.
 */
@Environment(EnvType.CLIENT)
object DcPartyGrid {
    const val COLS = 3
    const val ROWS = 2
    const val CELL = 64
    const val GAP = 10
    const val LABEL_H = 12
    /**
     * Total grid width: 3 * 64 + 2 * 10 = 212 px.
     */
    const val W = COLS * CELL + (COLS - 1) * GAP
    /**
     * Each row reserves CELL plus LABEL_H for its name label: 2 * (64 + 12) + 10 = 162 px.
     */
    const val H = ROWS * (CELL + LABEL_H) + (ROWS - 1) * GAP

    /**
     * Cells fill row by row. For example, i = 4 is column 1, so x = left + 74.
     */
    fun cellX(left: Int, i: Int) = left + (i % COLS) * (CELL + GAP)
    /**
     * Row step includes the label strip, so i = 4 (row 1) gives y = top + 86.
     */
    fun cellY(top: Int, i: Int) = top + (i / COLS) * (CELL + LABEL_H + GAP)

    /** Cell index under (mx,my), or -1. */
    fun hit(left: Int, top: Int, mx: Double, my: Double): Int {
        for (i in 0 until COLS * ROWS) {
            val cx = cellX(left, i); val cy = cellY(top, i)
            // Only the 64×64 square counts, so clicks on the label strip below a cell miss and
            // return -1.
            if (mx >= cx && mx < cx + CELL && my >= cy && my < cy + CELL) return i
        }
        return -1
    }

    /**
     * Draw the grid. [drawSprites] false draws only the wells and frames (no icons, labels or hover).
     * Returns the hovered index (or -1).
     */
    fun draw(ctx: class_332, left: Int, top: Int, list: List<PokemonSummaryPacket>, mx: Int, my: Int, drawSprites: Boolean): Int {
        val tr = class_310.method_1551().field_1772
        var hot = -1
        for (i in 0 until COLS * ROWS) {
            val cx = cellX(left, i); val cy = cellY(top, i)
            val pkm = list.getOrNull(i)
            // Hover needs sprites on and an occupied slot, so empty cells and wells-only passes
            // never report a hovered index.
            val over = drawSprites && pkm != null && mx >= cx && mx < cx + CELL && my >= cy && my < cy + CELL
            if (over) hot = i
            GameUi.well(ctx, cx, cy, CELL, CELL)
            if (pkm == null) {
                // Indices past the end of the list draw as empty wells with a dash and skip the
                // frame.
                GameUi.centerText(ctx, tr, "—", cx, cy, CELL, CELL, 0x8A8A92)
                continue
            }
            // unbreedable: tinted cell and an "UNBREED" tag.
            if (pkm.unbreedable) ctx.method_25294(cx + 1, cy + 1, cx + CELL - 1, cy + CELL - 1, 0x55B83A34)
            // Frame colour priority: hovered gold, then unbreedable red, then default grey.
            GameUi.frame(ctx, cx, cy, CELL, CELL, if (over) 0xFFF2C94C.toInt() else if (pkm.unbreedable) 0xFF7E2420.toInt() else 0xFF303036.toInt())
            if (!drawSprites) continue
            val item = DaycareRender.decodeStack(pkm.icon)
            // The 40 px icon is centred with a (64 - 40) / 2 = 12 px inset. If the stack fails to
            // decode, the species name is drawn instead.
            if (item != null) DaycareRender.drawScaledItem(ctx, item, cx + (CELL - 40) / 2, cy + (CELL - 40) / 2, 40)
            else GameUi.centerText(ctx, tr, cap(pkm.species), cx, cy, CELL, CELL, 0xFFFFFF)
            if (pkm.unbreedable) GameUi.centerText(ctx, tr, "UNBREED", cx, cy + 2, CELL, 8, 0xE8A33C)
            // The name plus gender symbol is cut to CELL + 8 = 72 px, so it can overhang the cell
            // by 4 px on each side.
            val name = tr.method_27523(cap(pkm.species) + " " + genderSym(pkm.gender), CELL + 8)
            GameUi.centerText(ctx, tr, name, cx, cy + CELL + 2, CELL, 7, if (over) 0xFFF2C94C.toInt() else 0xFFFFFF)
        }
        return hot
    }

    /**
     * The list is mutable so callers can append extra lines, as the selector screen does.
     */
    fun tooltip(pkm: PokemonSummaryPacket, withHeld: Boolean): MutableList<class_2561> = mutableListOf<class_2561>(
        class_2561.method_43470("§f" + cap(pkm.species) + " " + genderSym(pkm.gender) + "  §7Lv." + pkm.level),
        class_2561.method_43470("§7Nature: §f" + cap(pkm.nature)),
        class_2561.method_43470("§7Ability: §f" + cap(pkm.ability)),
    ).apply {
        if (withHeld) add(class_2561.method_43470("§7ถือ: " + (if (pkm.heldItem.isBlank()) "§8-" else "§f" + pkm.heldItem)))
        // The IV summary always takes two lines, added after the optional held-item line.
        val iv = DaycareRender.ivLines(pkm.ivs)
        add(iv.first); add(iv.second)
        if (pkm.shiny) add(class_2561.method_43470("§6✦ SHINY"))
    }

    /**
     * An empty string stays empty, and only the first character is upper-cased.
     */
    fun cap(s: String) = if (s.isEmpty()) "" else s[0].toString().uppercase() + s.substring(1)
    /**
     * Case-insensitive. Any value other than MALE or FEMALE gets a grey dash.
     */
    fun genderSym(g: String) = when (g.uppercase()) { "MALE" -> "§b♂"; "FEMALE" -> "§d♀"; else -> "§7-" }
}
