package dev.bridenex.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3414

/**
 * Shared widget + palette toolkit for the whole backpack mod: panels, buttons,
 * item-slot cells and padlocks.
 *
 * Panels, wells and styled buttons delegate to [GameUi]; the backpack palette,
 * text trimming and glyph helpers are defined here so every screen shares one
 * visual language.
 */
@Environment(EnvType.CLIENT)
internal object BpUi {

    // ── palette ────────────────────────────────────────────────────────────────
    val PANEL_TOP = 0xF2161618.toInt()           // panel card (top)
    val PANEL_BOT = 0xF2161618.toInt()           // panel card (bottom)
    val EDGE_HI   = 0xFF3A3A40.toInt()           // rim
    val EDGE_LO   = 0xFF3A3A40.toInt()
    val SHADOW    = 0xFF08080A.toInt()
    val TEXT      = 0xFFE6E6EA.toInt()
    val DIM       = 0xFF8A8A92.toInt()
    val FAINT     = 0xFF5C5C64.toInt()
    val WHITE     = 0xFFFFFFFF.toInt()
    val AZURE    = 0xFFF2C94C.toInt()   // gold accent
    val GOLD     = 0xFFE8B54B.toInt()   // warm accent
    val GREEN    = 0xFF5FD08A.toInt()
    val RED      = 0xFFD2605E.toInt()
    val WARN     = 0xFFE0A64C.toInt()

    // Themed button fills.
    val B_NAVY   = 0xDD2B3F63.toInt()
    val B_AZURE  = 0xEE2F7FD8.toInt()
    val B_GREEN  = 0xEE17A548.toInt()
    val B_RED    = 0xEEBE2F3C.toInt()
    val B_VIOLET = 0xEE7A38C6.toInt()
    val B_TEAL   = 0xEE13A79F.toInt()
    val B_AMBER  = 0xEED9762F.toInt()
    val B_OFF    = 0x88202C40.toInt()

    const val SHEEN_AZURE  = 0x3A4DA8E1
    const val SHEEN_AMBER  = 0x3AE0A64C
    const val SHEEN_VIOLET = 0x3A9A5BE0

    // Sunken item-slot cell (hairline border, faint plateau).
    val CELL_BG    = 0x66000000
    val CELL_DARK  = 0x33000000
    val CELL_LIGHT = 0x40FFFFFF

    // Locked padlock tile.
    val LOCK_BG    = 0xFF15161C.toInt()
    val LOCK_METAL = 0xFF5A5F73.toInt()

    // ── gold style ────────────────────────────────────────────────────────────
    // Warm gold slot cells and wells; sealed slots are a dark plate with a padlock.
    val GOLD_CELL_BG       = 0x66120A00
    val GOLD_CELL_DARK     = 0x44000000
    val GOLD_CELL_LIGHT    = 0x4DE8B54B

    val GOLD_WELL_BG       = 0x4A1A1000
    val GOLD_WELL_EDGE     = 0x2EE8B54B

    // Locked tile: dark plate with warm accents.
    val GOLD_LOCK_BG       = 0xFF1B1408.toInt()   // near-black plate
    val GOLD_LOCK_METAL    = 0xFF7A6636.toInt()   // lock body
    val GOLD_LOCK_SHACKLE  = 0xFF6A5A32.toInt()   // shackle arch

    fun tr(): class_327 = class_310.method_1551().field_1772

    // ── geometry / colour helpers ───────────────────────────────────────────────

    fun darker(c: Int, f: Float): Int {
        // ushr keeps alpha positive for colours with the high bit set, e.g. 0xF2… stays 0xF2
        // rather than sign-extending.
        val a = (c ushr 24) and 0xFF
        // Each channel is scaled toward black by f and clamped; alpha is kept. Example: 0x80 at
        // f=0.6 gives 0x4C.
        val r = (((c shr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((c shr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((c and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }
    fun lighter(c: Int, f: Float): Int {
        val a = (c ushr 24) and 0xFF
        // Moves each channel toward 255 by fraction f. Example: 0x40 at f=0.12 gives 64+22=86.
        fun up(sh: Int) = run { val v = (c shr sh) and 0xFF; (v + (255 - v) * f).toInt().coerceIn(0, 255) }
        return (a shl 24) or (up(16) shl 16) or (up(8) shl 8) or up(0)
    }
    /**
     * Only the low 8 bits of a are expected; larger values would spill into the sign bit unmasked.
     */
    fun withAlpha(c: Int, a: Int): Int = (a shl 24) or (c and 0x00FFFFFF)

    fun trim(s: String, w: Int): String {
        // Non-positive widths yield an empty string rather than a lone ellipsis.
        if (w <= 0) return ""
        val r = tr()
        // Measured width is compared as-is, so a string that already fits is returned untouched
        // with no ellipsis appended.
        if (r.method_1727(s) <= w) return s
        var t = s
        // Drops one char at a time until the text plus the ellipsis fits; an empty result still
        // yields "…" alone, even when that glyph itself is wider than w.
        while (t.isNotEmpty() && r.method_1727("$t…") > w) t = t.dropLast(1)
        // A trailing "§" would turn the following "…" into a formatting code, so a dangling
        // section sign is removed before the ellipsis is added.
        while (t.endsWith("§")) t = t.dropLast(1)
        return "$t…"
    }

    // ── text helpers (always clipped to maxW) ──────────────────────────────────

    fun text(ctx: class_332, s: String, x: Int, y: Int, color: Int, maxW: Int) {
        if (maxW <= 0) return
        ctx.method_51433(tr(), trim(s, maxW), x, y, color, false)
    }
    fun textRight(ctx: class_332, s: String, x: Int, y: Int, color: Int, maxW: Int) {
        if (maxW <= 0) return
        val t = trim(s, maxW)
        // Right-aligns using the trimmed width so the text ends at x+maxW.
        ctx.method_51433(tr(), t, x + maxW - tr().method_1727(t), y, color, false)
    }
    fun textCenter(ctx: class_332, s: String, x: Int, y: Int, color: Int, maxW: Int) {
        if (maxW <= 0) return
        val t = trim(s, maxW)
        // Odd leftover width rounds toward the left by integer division.
        ctx.method_51433(tr(), t, x + (maxW - tr().method_1727(t)) / 2, y, color, false)
    }
    fun centerY(y: Int, h: Int): Int = y + (h - tr().field_2000) / 2
    /**
     * Centers a block of lines vertically; a negative offset results if the block is taller than
     * h.
     */
    fun centerY(y: Int, h: Int, lines: Int): Int = y + (h - tr().field_2000 * lines) / 2

    // ── widgets ────────────────────────────────────────────────────────────────

    /** Panel card with an optional header divider line at [headerH]. */
    fun panel(ctx: class_332, x: Int, y: Int, w: Int, h: Int, @Suppress("UNUSED_PARAMETER") sheen: Int = SHEEN_AZURE, headerH: Int = 22) {
        GameUi.panel(ctx, x, y, w, h)
        // The divider sits on the last row of the header band, inset 6 px from both sides; headerH
        // 0 or less skips it.
        if (headerH > 0) ctx.method_25294(x + 6, y + headerH - 1, x + w - 6, y + headerH, 0xFF2C2C32.toInt())
    }

    /** Sunken inset well. */
    fun well(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        GameUi.well(ctx, x, y, w, h)
    }

    /**
     * Right and bottom edges are exclusive, matching the fill rectangles drawn from x to x+w.
     */
    fun hovering(mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int): Boolean =
        mx >= x && mx < x + w && my >= y && my < y + h

    /** Themed button; colours without a matching style get a flat fill + darker bottom edge. */
    fun button(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int, label: String, base: Int, enabled: Boolean = true): Boolean {
        val hov = enabled && hovering(mx, my, x, y, w, h)
        // Styles are matched by exact colour value, so a fill that differs by even its alpha byte
        // falls through to the flat-fill path.
        val style = when {
            // Disabled buttons always take the flat-fill path, whatever their base colour.
            !enabled -> null
            base == B_AZURE -> GameUi.Style.PRIMARY
            base == B_GREEN -> GameUi.Style.SUCCESS
            base == B_RED -> GameUi.Style.DANGER
            base == B_NAVY || base == B_OFF -> GameUi.Style.SECONDARY
            else -> null
        }
        if (style != null) {
            GameUi.button(ctx, tr(), x, y, w, h, label, style, mx, my)
            // Styled buttons report hover but leave the label's case as passed in, unlike the flat
            // path which uppercases it.
            return hov
        }
        // Alpha is forced opaque so the translucent B_* fills render solid; hover lightens by 12%
        // toward white.
        val fill = if (!enabled) 0xFF232327.toInt()
                   else if (hov) lighter(withAlpha(base, 0xFF), 0.12f) else withAlpha(base, 0xFF)
        // Edge is 60% of the fill's RGB. Example: 0xFF17A548 darkens to 0xFF0D6328.
        val edge = if (enabled) darker(fill, 0.60f) else 0xFF35353B.toInt()
        GameUi.soft(ctx, x, y, x + w, y + h, fill, 1.10f, 0.88f)
        GameUi.frame(ctx, x, y, w, h, edge)
        ctx.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, edge)
        val t = label.uppercase()
        // Label is inset 3 px each side and centered on h-1 to leave room for the 1 px bottom edge
        // line drawn above.
        textCenter(ctx, t, x + 3, GameUi.centerY(tr(), y, h - 1), if (enabled) WHITE else DIM, w - 6)
        return hov
    }

    /** Small uppercase section header. */
    fun sectionTitle(ctx: class_332, s: String, x: Int, y: Int, maxW: Int, @Suppress("UNUSED_PARAMETER") accent: Int = GOLD) {
        text(ctx, s.uppercase(), x, y, AZURE, maxW)
    }

    fun vDivider(ctx: class_332, x: Int, y: Int, h: Int) { ctx.method_25294(x, y, x + 1, y + h, 0xFF2C2C32.toInt()) }
    fun hDivider(ctx: class_332, x: Int, y: Int, w: Int) { ctx.method_25294(x, y, x + w, y + 1, 0xFF2C2C32.toInt()) }

    /** Selectable / hoverable list row (zebra + tinted selection + left accent). */
    fun rowBg(ctx: class_332, x: Int, y: Int, w: Int, h: Int, selected: Boolean, hover: Boolean, idx: Int) {
        // Selected and hovered rows share one shade; otherwise rows alternate by index parity.
        val base = if (selected || hover) 0xFF27272C.toInt() else if (idx % 2 == 0) 0xFF1E1E22.toInt() else 0xFF141417.toInt()
        ctx.method_25294(x, y, x + w, y + h, base)
        if (selected) ctx.method_25294(x, y, x + 2, y + h, AZURE) // left accent bar
    }

    /** Slim scroll track + proportional thumb. No-op if everything fits. */
    fun scrollbar(ctx: class_332, x: Int, y: Int, h: Int, total: Int, visible: Int, scroll: Int) {
        // Also returns when total is zero, so total is never a divisor here.
        if (total <= visible) return
        // The coerce guards the division below, though total > visible already keeps this at 1 or
        // more.
        val maxScroll = (total - visible).coerceAtLeast(1)
        // Integer division happens before the clamp; the thumb is at least 10 px tall unless the
        // track itself is shorter.
        val thumbH = (h * visible / total).coerceAtLeast(10).coerceAtMost(h)
        // Scroll is clamped first, so an out-of-range value pins the thumb to an end. Example:
        // h=100, visible=20, total=80 gives thumbH=25, maxScroll=60; scroll=30 puts the thumb at
        // y+37.
        val thumbY = y + (scroll.coerceIn(0, maxScroll).toFloat() / maxScroll * (h - thumbH)).toInt()
        GameUi.scrollbar(ctx, x, y, h, thumbY, thumbH, false)
    }

    /** Sunken item-slot cell (18×18). */
    fun cell(ctx: class_332, x: Int, y: Int) {
        ctx.method_25294(x, y, x + 18, y + 18, CELL_BG)
        ctx.method_25294(x, y, x + 18, y + 1, CELL_DARK)
        ctx.method_25294(x, y, x + 1, y + 18, CELL_DARK)
        // Light bottom and right edges start one pixel in so they do not overwrite the dark
        // top-left corner.
        ctx.method_25294(x + 1, y + 17, x + 18, y + 18, CELL_LIGHT)
        ctx.method_25294(x + 17, y + 1, x + 18, y + 18, CELL_LIGHT)
    }

    /** Locked item slot: sunken well + padlock glyph. */
    fun lockedCell(ctx: class_332, x: Int, y: Int) {
        ctx.method_25294(x, y, x + 18, y + 18, 0xE6000000.toInt())
        ctx.method_25294(x + 1, y + 1, x + 17, y + 17, LOCK_BG)
        drawPadlock(ctx, x, y, 0xFF4A4E60.toInt(), LOCK_METAL, LOCK_BG)
    }

    // ── gold style: dark slot plate + gold well + padlock ──────────────────────

    /** Inset gold-rimmed well. */
    fun goldWell(ctx: class_332, x: Int, y: Int, w: Int, h: Int) {
        // A dark well rimmed by a soft gold bezel.
        ctx.method_25294(x, y, x + w, y + h, GOLD_WELL_BG)
        ctx.method_25294(x, y, x + w, y + 1, 0x55000000)              // top inner recess
        ctx.method_25294(x, y, x + 1, y + h, 0x55000000)              // left inner recess
        ctx.method_25294(x, y + h - 1, x + w, y + h, GOLD_WELL_EDGE)
        ctx.method_25294(x + w - 1, y, x + w, y + h, GOLD_WELL_EDGE)
        // The bezel is drawn one pixel outside the given rectangle, so callers need a 1 px margin
        // around the well.
        ctx.method_25294(x - 1, y - 1, x + w + 1, y, withAlpha(GOLD, 74))             // outer bezel top
        ctx.method_25294(x - 1, y + h, x + w + 1, y + h + 1, withAlpha(GOLD, 46))     // outer bezel bottom
        ctx.method_25294(x - 1, y - 1, x, y + h + 1, withAlpha(GOLD, 58))             // left
        ctx.method_25294(x + w, y - 1, x + w + 1, y + h + 1, withAlpha(GOLD, 58))     // right
    }

    /** Gold sunken cell (18×18). */
    fun goldCell(ctx: class_332, x: Int, y: Int) {
        // A plain unlocked slot: same faint plateau + recess as cell(), recolored gold.
        ctx.method_25294(x, y, x + 18, y + 18, GOLD_CELL_BG)
        ctx.method_25294(x, y, x + 18, y + 1, GOLD_CELL_DARK)
        ctx.method_25294(x, y, x + 1, y + 18, GOLD_CELL_DARK)
        ctx.method_25294(x + 1, y + 17, x + 18, y + GOLD_CELL_LIGHT.let { _ -> 18 }, GOLD_CELL_LIGHT)
        ctx.method_25294(x + 17, y + 1, x + 18, y + 18, GOLD_CELL_LIGHT)
        // gold corner pixel
        ctx.method_25294(x + 17, y + 17, x + 18, y + 18, withAlpha(GOLD, 0x99))
    }

    /** Locked gold slot: dark plate with a faint gold rim and padlock. */
    fun goldLockedCell(ctx: class_332, x: Int, y: Int) {
        ctx.method_25294(x, y, x + 18, y + 18, 0xE6000000.toInt())          // drop shadow
        ctx.method_25294(x + 1, y + 1, x + 17, y + 17, GOLD_LOCK_BG)
        // soft faint-gold bottom rim
        ctx.method_25294(x + 1, y + 16, x + 17, y + 17, withAlpha(GOLD, 0x1E))
        drawPadlock(ctx, x, y, GOLD_LOCK_SHACKLE, GOLD_LOCK_METAL, GOLD_LOCK_BG)
    }

    /** Tiny padlock glyph centered in a 18×18 cell at (x,y). */
    private fun drawPadlock(ctx: class_332, x: Int, y: Int, shackle: Int, body: Int, keyhole: Int) {
        // Offsets 7 and 6 place the 7×8 glyph roughly centered in an 18×18 cell, with the body
        // spanning x+6..x+13.
        val lx = x + 7
        val ly = y + 6
        // shackle: an arch above the body, legs reaching down to the body top
        ctx.method_25294(lx + 1, ly, lx + 4, ly + 1, shackle)     // arch top bar
        ctx.method_25294(lx, ly + 1, lx + 1, ly + 3, shackle)     // left leg
        ctx.method_25294(lx + 4, ly + 1, lx + 5, ly + 3, shackle) // right leg
        // body, one pixel wider than the shackle on each side
        ctx.method_25294(lx - 1, ly + 3, lx + 6, ly + 8, body)
        // The keyhole is drawn in the plate colour so it reads as a hole through the body.
        ctx.method_25294(lx + 2, ly + 4, lx + 3, ly + 6, keyhole) // keyhole nub
    }

    /** Play the Pokédex click sound. */
    fun click() {
        try {
            // The call does nothing when no player exists, e.g. on the title screen.
            class_310.method_1551().field_1724?.method_5783(
                class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click")), 0.8f, 0.6f
            )
        } catch (_: Throwable) { /* sound unavailable */ }
    }
}
