/*
 * Draws a combo status panel on the client HUD from the latest ComboStatePayload held in
 * ComboClientState. On each frame, render decides whether to draw at all. It rebuilds the cached
 * layout only when a different state object arrives, places the panel by the anchor setting,
 * paints the card, then walks the cached blocks from top to bottom. rebuild measures every text
 * piece once and stores the blocks and the panel and content sizes in shared fields, so render
 * lays out without measuring again. Only the timer bar and its clock are recomputed each frame,
 * from ComboClientState.deadlineMs.
 */
package dev.obdanix.client

import dev.obdanix.ComboStatePayload
import kotlin.math.max
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
object ComboHud {

    /**
     * Layout sizes in GUI pixels. The panel width is STRIPE_W + PAD_L + content + PAD_R, and
     * content starts just right of the stripe and left padding.
     */
    private const val STRIPE_W = 2
    private const val PAD_L = 9
    private const val PAD_R = 9
    private const val PAD_T = 7
    private const val PAD_B = 6
    private const val ROW_GAP = 4
    private const val BAR_H = 4
    private const val COL_GAP = 14
    private const val LV_GAP = 7
    private const val TAG_GAP = 12
    private const val CLOCK_GAP = 7
    private const val EDGE_MARGIN = 6
    private const val MAX_NAME_W = 132
    private const val MIN_BAR_W = 60

    /**
     * ARGB colours. fade scales their alpha byte by the opacity setting, so the glass can be made
     * fainter without touching its hue.
     */
    private const val GLASS_TOP = 0xF00A0A0F.toInt()
    private const val GLASS_BOTTOM = 0xFF000000.toInt()
    private const val SHADOW_OUTER = 0x40000000
    private const val SHADOW_INNER = 0x66000000

    private const val HAIRLINE_TOP = 0x1FFFFFFF

    private const val TRACK = 0xCC0C0C1A.toInt()
    private const val TRACK_EDGE = 0x2EFFFFFF

    private const val GLOW_GREEN = 0xCCE7FFE9.toInt()
    private const val GLOW_BLUE = 0xCCE3F0FF.toInt()
    private const val GREEN_LIGHT = 0xFF5BE58C.toInt()
    private const val GREEN_DARK = 0xFF1E9E52.toInt()
    private const val BLUE_LIGHT = 0xFF6BB2FF.toInt()
    private const val BLUE_DARK = 0xFF2563EB.toInt()

    /**
     * Text colours carry a zero alpha byte and are passed straight to the text draw call.
     */
    private const val TEXT_NAME = 0x00FFFFFF
    private const val TEXT_LABEL = 0x008C939C
    private const val TEXT_NOTE = 0x006B7178
    private const val TEXT_GREEN = 0x005BE58C
    private const val TEXT_BLUE = 0x006BB2FF
    private const val TEXT_LOW = 0x00FF6B6B

    private const val TEXT_WARN = 0x00FF8080

    private const val ENDLESS = "∞"

    /**
     * Each block is one vertical slice of the panel. h is the height it takes, and render adds it
     * to rowY after drawing so the next block starts below it.
     */
    private sealed class Block(val h: Int) {
        class Title(h: Int, val name: String, val tag: String, val combo: String, val tagW: Int, val comboW: Int) : Block(h)
        class Timer(h: Int, val endless: Boolean, val clockW: Int) : Block(h)
        class Grid(h: Int, val cells: List<Cell>, val labelW1: Int, val valueW1: Int, val labelW2: Int, val valueW2: Int, val col1W: Int) : Block(h)
        class Line(h: Int, val text: String, val colour: Int) : Block(h)
    }
    private class Cell(val label: String, val value: String)

    /**
     * Compared by identity with the current state in render, so a new payload object triggers
     * rebuild even if its values are equal. The c-prefixed fields are only valid after the first
     * rebuild.
     */
    private var cachedFor: Any? = null
    private var cBlocks: List<Block> = emptyList()
    private var cPanelW = 0
    private var cPanelH = 0
    private var cContentW = 0

    fun render(ctx: class_332) {
        val client = class_310.method_1551()
        if (client.field_1690.field_1842) return
        if (client.field_1755 != null) return
        if (client.field_1724 == null) return
        val state = ComboClientState.state ?: return
        if (!state.active || !state.hudEnabled) return
        if (state.hudHideInBattle && inCobblemonBattle()) return

        val tr = client.field_1772
        if (cachedFor !== state) rebuild(state, tr)
        val panelW = cPanelW
        val panelH = cPanelH

        val sw = client.method_22683().method_4486()
        val sh = client.method_22683().method_4502()
        // LEFT_MIDDLE pins the panel to the left edge, and every other anchor to the right edge.
        // The vertical choice is made separately below, so an unknown anchor gives right-middle.
        val rawX = when (state.hudAnchor) {
            "LEFT_MIDDLE" -> EDGE_MARGIN
            else -> sw - panelW - EDGE_MARGIN
        }
        val rawY = when (state.hudAnchor) {
            "TOP_RIGHT" -> 26
            "BOTTOM_RIGHT" -> sh - panelH - EDGE_MARGIN - 34
            else -> (sh - panelH) / 2
        }
        // Clamping keeps the panel inside the screen margins. The max guard stops coerceIn from
        // getting a lower bound above the upper one when the panel is wider than the screen.
        // Example: sw 320 and panelW 150 give a range of 6..164.
        val x = rawX.coerceIn(EDGE_MARGIN, max(EDGE_MARGIN, sw - panelW - EDGE_MARGIN))
        val y = rawY.coerceIn(EDGE_MARGIN, max(EDGE_MARGIN, sh - panelH - EDGE_MARGIN))

        val light = if (state.isParty) BLUE_LIGHT else GREEN_LIGHT
        val dark = if (state.isParty) BLUE_DARK else GREEN_DARK
        val accentText = if (state.isParty) TEXT_BLUE else TEXT_GREEN
        card(ctx, x, y, panelW, panelH, light, dark, state.hudOpacityPct)

        val contentX = x + STRIPE_W + PAD_L
        var rowY = y + PAD_T

        for (block in cBlocks) {
            when (block) {
                is Block.Title -> {
                    ctx.method_25303(tr, block.name, contentX, rowY, TEXT_NAME)
                    // The combo number is right-aligned to the content edge. The tag, if any, goes
                    // 5 px further left, mirroring the 5 + tagW reserved in rebuild.
                    var rightX = contentX + cContentW - block.comboW
                    ctx.method_25303(tr, block.combo, rightX, rowY, accentText)
                    if (block.tag.isNotEmpty()) {
                        rightX -= (5 + block.tagW)
                        ctx.method_25303(tr, block.tag, rightX, rowY, TEXT_LABEL)
                    }
                }
                is Block.Timer -> {
                    // The bar takes whatever width the clock and its gap leave, and rebuild
                    // guaranteed at least MIN_BAR_W of it. barY centres the 4 px bar on the text
                    // line height.
                    val barW = cContentW - CLOCK_GAP - block.clockW
                    val barY = rowY + (tr.field_2000 - BAR_H) / 2
                    ctx.method_25294(contentX - 1, barY - 1, contentX + barW + 1, barY + BAR_H + 1, TRACK_EDGE)
                    ctx.method_25294(contentX, barY, contentX + barW, barY + BAR_H, TRACK)
                    val remainingSec = if (block.endless) 0.0 else remainingSeconds()
                    val fraction = if (block.endless) 1.0 else remainingFraction()
                    // Example: barW 100 with 37.5% left fills 37 px. Endless timers always fill
                    // completely and show the infinity sign instead of a clock.
                    val filled = (barW * fraction).toInt().coerceIn(0, barW)
                    if (filled > 0) {
                        ctx.method_25296(contentX, barY, contentX + filled, barY + BAR_H, light, dark)
                        ctx.method_25294(contentX, barY, contentX + filled, barY + 1, if (state.isParty) GLOW_BLUE else GLOW_GREEN)
                    }
                    val clock = if (block.endless) ENDLESS else clockOf(remainingSec.toInt())
                    val clockColor = if (!block.endless && remainingSec <= 10.0) TEXT_LOW else TEXT_LABEL
                    ctx.method_25303(tr, clock, contentX + cContentW - tr.method_1727(clock), rowY, clockColor)
                }
                is Block.Grid -> {
                    val rowH = tr.field_2000 + ROW_GAP
                    var cellY = rowY
                    // Cells alternate columns: even indices go left and odd indices go right. An
                    // odd count leaves the last row with a single cell. Each value is
                    // right-aligned to the end of its column's widest value.
                    for (i in block.cells.indices step 2) {
                        val c1 = block.cells[i]
                        ctx.method_25303(tr, c1.label, contentX, cellY, TEXT_LABEL)
                        ctx.method_25303(tr, c1.value, contentX + block.labelW1 + LV_GAP + block.valueW1 - tr.method_1727(c1.value), cellY, accentText)
                        val c2 = block.cells.getOrNull(i + 1)
                        if (c2 != null) {
                            val col2X = contentX + block.col1W + COL_GAP
                            ctx.method_25303(tr, c2.label, col2X, cellY, TEXT_LABEL)
                            ctx.method_25303(tr, c2.value, col2X + block.labelW2 + LV_GAP + block.valueW2 - tr.method_1727(c2.value), cellY, accentText)
                        }
                        cellY += rowH
                    }
                }
                is Block.Line -> ctx.method_25303(tr, block.text, contentX, rowY, block.colour)
            }
            rowY += block.h
        }
    }

    private fun card(ctx: class_332, x: Int, y: Int, w: Int, h: Int, light: Int, dark: Int, opacityPct: Int) {

        // An opacity of 0 skips the shadow, glass and hairline entirely. The accent stripe is
        // drawn regardless, at full colour.
        val f = opacityPct.coerceIn(0, 100) / 100f
        if (f > 0f) {
            ring(ctx, x, y, w, h, 2, fade(SHADOW_OUTER, f))
            ring(ctx, x, y, w, h, 1, fade(SHADOW_INNER, f))
            ctx.method_25296(x, y, x + w, y + h, fade(GLASS_TOP, f), fade(GLASS_BOTTOM, f))
            ctx.method_25294(x, y, x + w, y + 1, fade(HAIRLINE_TOP, f))
        }
        ctx.method_25296(x, y, x + STRIPE_W, y + h, light, dark)
    }

    /**
     * Four rectangles of thickness t around the rect. The top and bottom pieces span the corners,
     * and the side pieces cover only the inner height, so no area is painted twice.
     */
    private fun ring(ctx: class_332, x: Int, y: Int, w: Int, h: Int, t: Int, colour: Int) {
        ctx.method_25294(x - t, y - t, x + w + t, y, colour)
        ctx.method_25294(x - t, y + h, x + w + t, y + h + t, colour)
        ctx.method_25294(x - t, y, x, y + h, colour)
        ctx.method_25294(x + w, y, x + w + t, y + h, colour)
    }

    /**
     * Same glass as card without the shadow rings and always with the green stripe, for drawing a
     * sample at a caller-chosen rectangle.
     */
    fun previewGlass(ctx: class_332, x: Int, y: Int, w: Int, h: Int, opacityPct: Int) {
        val f = opacityPct.coerceIn(0, 100) / 100f
        if (f > 0f) {
            ctx.method_25296(x, y, x + w, y + h, fade(GLASS_TOP, f), fade(GLASS_BOTTOM, f))
            ctx.method_25294(x, y, x + w, y + 1, fade(HAIRLINE_TOP, f))
        }

        ctx.method_25296(x, y, x + STRIPE_W, y + h, GREEN_LIGHT, GREEN_DARK)
    }

    /**
     * Only the alpha byte changes. Example: SHADOW_INNER alpha 0x66 (102) at factor 0.5 becomes 51
     * (0x33), and the RGB bits are kept.
     */
    private fun fade(argb: Int, factor: Float): Int {
        val a = ((argb ushr 24 and 0xFF) * factor).toInt().coerceIn(0, 255)
        return (a shl 24) or (argb and 0x00FFFFFF)
    }

    /**
     * Blocks are appended in draw order: title, timer, then either the bonus grid with an optional
     * note or two warning lines. contentW tracks the widest row so the panel hugs its content.
     */
    private fun rebuild(state: ComboStatePayload, tr: class_327) {
        val rowH = tr.field_2000 + ROW_GAP
        val blocks = ArrayList<Block>(5)
        var contentW = 0

        // The name is passed through Ui.trimW with MAX_NAME_W before it is measured. The title
        // width then adds TAG_GAP between the name and the right-aligned combo and tag.
        val name = Ui.trimW(tr, state.displayName, MAX_NAME_W)
        val tag = if (state.isParty) "PARTY" else ""
        val combo = state.combo.toString()
        val tagW = if (tag.isEmpty()) 0 else tr.method_1727(tag)
        val comboW = tr.method_1727(combo)
        blocks += Block.Title(rowH, name, tag, combo, tagW, comboW)
        contentW = max(contentW, tr.method_1727(name) + TAG_GAP + comboW + (if (tagW == 0) 0 else 5 + tagW))

        val endless = state.totalSeconds <= 0
        // The clock width is measured on the larger of total and remaining seconds. This reserves
        // room for the longest clock the countdown can show, so the bar width fixed here does not
        // need to change as time runs down.
        val clockW = tr.method_1727(if (endless) ENDLESS else clockOf(max(state.totalSeconds, state.secondsLeft)))
        blocks += Block.Timer(rowH, endless, clockW)
        contentW = max(contentW, MIN_BAR_W + CLOCK_GAP + clockW)

        if (state.inRange) {
            val cells = ArrayList<Cell>(4)
            addCell(cells, "Shiny", state.shinyPct)
            addCell(cells, "Catch", state.catchPct)
            addCell(cells, "Spawn", state.spawnPct)
            // Only positive bonuses become cells, so the grid can hold zero to four cells. hadHa
            // records whether the starred HA cell was added and the footnote is needed.
            val hadHa = addCell(cells, "HA*", state.haPct)
            if (cells.isNotEmpty()) {
                var l1 = 0; var v1 = 0; var l2 = 0; var v2 = 0
                cells.forEachIndexed { i, c ->
                    if (i % 2 == 0) { l1 = max(l1, tr.method_1727(c.label)); v1 = max(v1, tr.method_1727(c.value)) }
                    else { l2 = max(l2, tr.method_1727(c.label)); v2 = max(v2, tr.method_1727(c.value)) }
                }
                val col1W = l1 + LV_GAP + v1
                // With only one cell there is no second column, so no COL_GAP is added to the
                // width.
                val col2W = if (l2 == 0) 0 else l2 + LV_GAP + v2
                // Rows round up. Example: 3 cells give 2 rows, and the grid height is 2 * rowH.
                val lines = (cells.size + 1) / 2
                blocks += Block.Grid(rowH * lines, cells, l1, v1, l2, v2, col1W)
                contentW = max(contentW, col1W + if (col2W == 0) 0 else COL_GAP + col2W)
            }
            if (hadHa) {
                val note = "* PokeSnack / ตกปลา เท่านั้น"
                // The footnote uses the bare line height plus 2 rather than rowH, so it sits
                // closer to the rows above.
                blocks += Block.Line(tr.field_2000 + 2, note, TEXT_NOTE)
                contentW = max(contentW, tr.method_1727(note))
            }
        } else {
            val l1 = "อยู่ไกลจากหัวหน้าปาร์ตี้"
            val l2 = "บัฟปิดชั่วคราว"
            blocks += Block.Line(rowH, l1, TEXT_WARN)
            blocks += Block.Line(rowH, l2, TEXT_LABEL)
            contentW = max(contentW, max(tr.method_1727(l1), tr.method_1727(l2)))
        }

        cBlocks = blocks
        cContentW = contentW
        cPanelW = STRIPE_W + PAD_L + contentW + PAD_R
        // The panel height is the top padding, plus every block's h, plus the bottom padding,
        // matching how render advances rowY.
        cPanelH = PAD_T + blocks.sumOf { it.h } + PAD_B
        cachedFor = state
    }

    private fun addCell(cells: MutableList<Cell>, label: String, pct: Double): Boolean {
        // Zero and negative bonuses are dropped, and the false return tells the caller nothing was
        // added.
        if (pct <= 0.0) return false
        cells += Cell(label, formatPct(pct))
        return true
    }

    /**
     * Clamped at 0, so an overdue deadline shows 0:00 and an empty bar rather than going negative.
     */
    private fun remainingSeconds(): Double =
        ((ComboClientState.deadlineMs - System.currentTimeMillis()) / 1000.0).coerceAtLeast(0.0)

    private fun remainingFraction(): Double {
        val st = ComboClientState.state ?: return 0.0
        val total = st.totalSeconds
        // A non-positive total counts as endless and reports a full bar.
        if (total <= 0) return 1.0
        return (remainingSeconds() / total).coerceIn(0.0, 1.0)
    }

    private fun formatPct(pct: Double): String {
        // Rounds to one decimal and drops a trailing .0. Example: 12.34 gives "+12.3%", and 4.96
        // rounds to 5.0, which gives "+5%".
        val rounded = Math.round(pct * 10.0) / 10.0
        return if (rounded == kotlin.math.floor(rounded)) "+${rounded.toInt()}%" else "+$rounded%"
    }

    /**
     * Minutes are left unpadded and seconds are padded to two digits. Example: 125 gives "2:05",
     * and 3600 gives "60:00".
     */
    private fun clockOf(seconds: Int): String {
        val m = seconds / 60
        val s = seconds % 60
        return "$m:" + s.toString().padStart(2, '0')
    }

    /**
     * Shared between calls so that the reflective lookup runs at most once per 500 ms window.
     */
    private var battleCheckedAt = 0L
    private var battleCached = false

    // Cobblemon is looked up reflectively; the result is cached for 500 ms.
    private fun inCobblemonBattle(): Boolean {
        val now = System.currentTimeMillis()
        if (now - battleCheckedAt < 500) return battleCached
        battleCheckedAt = now
        // Any failure, such as the class or method being absent, counts as not in battle. That
        // failed result is also cached for the window.
        battleCached = try {
            val cls = Class.forName("com.cobblemon.mod.common.client.CobblemonClient")
            val instance = cls.getField("INSTANCE").get(null)
            cls.getMethod("getBattle").invoke(instance) != null
        } catch (e: Throwable) {
            false
        }
        return battleCached
    }
}
