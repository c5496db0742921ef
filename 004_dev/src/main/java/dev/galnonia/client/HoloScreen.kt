package dev.galnonia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_310
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * Paints each table's road history into a dynamic texture, one per table
 * position. Beads sit on a fixed grid, filled column by column from the
 * left. Painted with real alpha so the holo stays translucent.
 */
@Environment(EnvType.CLIENT)
object HoloScreen {
    private const val W = 128
    private const val H = 72

    // palette (r, g, b)
    private val BG = intArrayOf(0x0E, 0x2A, 0x38)       // deep teal board
    private val EDGE = intArrayOf(0x7F, 0xE8, 0xFF)     // cyan hologram edge
    private val PLAYER = intArrayOf(0x5B, 0xC8, 0xFF)  // ice blue
    private val BANKER = intArrayOf(0xFF, 0x5B, 0x5B)
    private val TIE = intArrayOf(0x5B, 0xFF, 0x9B)

    // Road-map grid size in cells
    private const val ROWS = 6
    private const val COLS = 14

    private val BG_TOP = intArrayOf(0x16, 0x3E, 0x52)   // lighter shade at the top
    private const val CELL = 8                          // grid pitch in texels
    private const val PLATE_X = 9                       // plate left edge
    private const val PLATE_Y = 20                      // plate top edge

    private class Board(var id: class_2960, var tex: class_1043, var key: String)

    private val boards = HashMap<class_2338, Board>()

    /**
     * Keeps the board's dynamic texture at [pos] in sync with [t] and returns
     * its id, or null if painting or uploading fails.
     */
    fun textureFor(pos: class_2338, t: TableClientState.Table): class_2960? {
        val seq = t.history.joinToString("")
        val op = String.format("%.2f", t.screenOpacity)       // the opacity is part of the picture
        /**
         * The cache key is the bead string plus the opacity rounded to two places, so 0.501 and
         * 0.499 share "0.50" and skip a repaint.
         */
        val key = "$seq|$op"
        val existing = boards[pos]
        if (existing != null && existing.key == key) return existing.id
        return try {
            val img = paint(t)
            // The existing texture and id are reused, so an id handed out earlier stays valid; key
            // is updated only after the upload succeeds, so a failure is retried on the next call.
            if (existing != null) {
                existing.tex.method_4526(img)
                existing.tex.method_4524()
                existing.key = key
                existing.id
            } else {
                // One id per block position, with '-' written as 'n': (-3, 64, 10) gives
                // "board/n3_64_10".
                val id = class_2960.method_60655("galnonia", "board/${pos.method_10263()}_${pos.method_10264()}_${pos.method_10260()}".replace('-', 'n'))
                val dt = class_1043(img)
                class_310.method_1551().field_1764.method_4616(id, dt)
                boards[pos] = Board(id, dt, key)
                id
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun paint(t: TableClientState.Table): class_1011 {
        val img = class_1011(W, H, false)
        val dim = t.screenOpacity.coerceIn(0.0, 1.0)
        val alpha = (dim * 0xFF).toInt().coerceIn(0, 0xFF)

        // the panel: vertical gradient with edges faded out over 7px
        for (y in 0 until H) {
            val g = y / (H - 1.0)
            val r = lerp(BG_TOP[0], BG[0], g)
            val gr = lerp(BG_TOP[1], BG[1], g)
            val b = lerp(BG_TOP[2], BG[2], g)
            for (x in 0 until W) {
                // Distance to the nearest edge: the outermost texel is transparent, 3 in gets 3/7
                // alpha, 7 or more gets full alpha.
                val d = minOf(x, W - 1 - x, y, H - 1 - y)
                val aa = if (d >= 7) 1.0 else d / 7.0            // 7px soft rim
                img.method_4305(x, y, argb((alpha * aa).toInt(), r, gr, b))
            }
        }
        // bright corner brackets with 13px arms, brightest at the corner
        val arm = 13
        for (i in 0 until arm) {
            // Arm alpha falls from 1.6× at the corner to about 0.64× at the arm's tip.
            val a = (alpha * (0.35 + 0.65 * (1.0 - i.toDouble() / arm)) * 1.6).toInt()
            corner(img, 3 + i, 3, a); corner(img, 3, 3 + i, a)          // top-left
            corner(img, W - 4 - i, 3, a); corner(img, W - 4, 3 + i, a)  // top-right
            corner(img, 3 + i, H - 4, a); corner(img, 3, H - 4 - i, a)  // bottom-left
            corner(img, W - 4 - i, H - 4, a); corner(img, W - 4, H - 4 - i, a) // bottom-right
        }

        // ── Road map on a faint grid (column by column from the left,
        // top to bottom within a column) ───────────────────────────────────
        val win = t.history.takeLast(ROWS * COLS)
        // faint cell grid (where the next beads will land)
        for (c in 0 until COLS) for (r in 0 until ROWS) {
            val k = c * ROWS + r
            // Placeholder rings mark only the cells no bead has filled yet.
            if (k >= win.size) {
                ring(img, PLATE_X + c * CELL + CELL / 2, PLATE_Y + r * CELL + CELL / 2, 2.6, EDGE, (alpha * 0.18).toInt())
            }
        }
        // beads, oldest first
        for ((i, code) in win.withIndex()) {
            // Column-major placement: bead 7 lands in column 1, row 1, centred at (21, 32).
            val cIdx = i / ROWS
            val rIdx = i % ROWS
            val cx = PLATE_X + cIdx * CELL + CELL / 2
            val cy = PLATE_Y + rIdx * CELL + CELL / 2
            val rgb = when (code) {
                'B' -> BANKER; 'P' -> PLAYER; else -> TIE
            }
            bead(img, cx, cy, rgb, alpha, i == win.lastIndex)
        }
        return img
    }

    /** A casino coin: dim ring, gradient-shaded body, specular glint.
     *  [pop] marks the newest bead, which gets a soft halo. */
    private fun bead(img: class_1011, cx: Int, cy: Int, rgb: IntArray, alpha: Int, pop: Boolean) {
        if (pop) disc(img, cx, cy, 4.2, rgb, (alpha * 0.30).toInt()) // newest-bead halo
        disc(img, cx, cy, 3.2, dim(rgb, 0.45), (alpha * 1.7).toInt())
        // body shaded lighter toward the top-left
        for (dy in -3..3) for (dx in -3..3) {
            val dist = sqrt(dx * dx + dy * dy.toDouble())
            val a = (2.6 - dist).coerceIn(0.0, 1.0)          // soft edge
            if (a <= 0.0) continue
            // dx + dy runs from -6 to 6, giving brightness 1.15 at the top-left down to 0.85 at
            // the bottom-right.
            val light = 1.15 - 0.30 * ((dx + dy) / 6.0 + 0.5)   // lit top-left
            blend(img, cx + dx, cy + dy, scale(rgb, light), (alpha * 1.9 * a).toInt())
        }
        // specular pip
        blend(img, cx - 1, cy - 1, intArrayOf(255, 255, 255), (alpha * 0.55).toInt())
    }

    private fun disc(img: class_1011, cx: Int, cy: Int, r: Double, rgb: IntArray, alpha: Int) {
        val ri = ceil(r).toInt()
        for (dy in -ri..ri) for (dx in -ri..ri) {
            val dist = sqrt(dx * dx + dy * dy.toDouble())
            val a = (r - dist).coerceIn(0.0, 1.0)
            if (a <= 0.0) continue
            blend(img, cx + dx, cy + dy, rgb, (alpha * a).toInt())
        }
    }

    private fun ring(img: class_1011, cx: Int, cy: Int, r: Double, rgb: IntArray, alpha: Int) {
        val ri = ceil(r).toInt()
        for (dy in -ri..ri) for (dx in -ri..ri) {
            val dist = sqrt(dx * dx + dy * dy.toDouble())
            val a = (1.0 - kotlin.math.abs(dist - r)).coerceIn(0.0, 1.0)
            if (a <= 0.0) continue
            blend(img, cx + dx, cy + dy, rgb, (alpha * a).toInt())
        }
    }

    private fun corner(img: class_1011, x: Int, y: Int, a: Int) {
        blend(img, x, y, EDGE, a)
    }

    private fun blend(img: class_1011, x: Int, y: Int, rgb: IntArray, a: Int) {
        // Halos, rings and corner arms can reach past the texture, so off-image texels are dropped
        // here rather than by each caller.
        if (x !in 0 until W || y !in 0 until H) return
        // Callers pass alpha scaled above 1 (up to 1.9×), so beads and brackets saturate at full
        // strength once screenOpacity reaches about 0.53.
        val sa = a.coerceIn(0, 255) / 255.0
        if (sa <= 0.0) return
        // dst-aware blend so body/glint sit on the holo gradient
        val dst = img.method_4315(x, y)
        val dA = ((dst ushr 24) and 0xFF) / 255.0
        val dB = (dst ushr 16) and 0xFF
        val dG = (dst ushr 8) and 0xFF
        val dR = dst and 0xFF
        // Non-premultiplied "over" compositing: with sa = 0.5 on a texel of alpha 0.5, oA = 0.5 +
        // 0.5 × 0.5 = 0.75, and dividing by oA turns the weighted sum back into a plain colour.
        val oA = sa + dA * (1 - sa)
        if (oA <= 0.0) return
        val oR = ((rgb[0] * sa + dR * dA * (1 - sa)) / oA).toInt()
        val oG = ((rgb[1] * sa + dG * dA * (1 - sa)) / oA).toInt()
        val oB = ((rgb[2] * sa + dB * dA * (1 - sa)) / oA).toInt()
        img.method_4305(x, y, argb((oA * 0xFF).toInt(), oR, oG, oB))
    }

    private fun lerp(a: Int, b: Int, t: Double): Int = (a + (b - a) * t).toInt()
    private fun dim(rgb: IntArray, k: Double) = rgb.map { (it * k).toInt().coerceIn(0, 255) }.toIntArray()
    private fun scale(rgb: IntArray, k: Double) = intArrayOf(
        (rgb[0] * k).toInt().coerceIn(0, 255),
        (rgb[1] * k).toInt().coerceIn(0, 255),
        (rgb[2] * k).toInt().coerceIn(0, 255),
    )
    private fun argb(a: Int, rgb: IntArray) = argb(a, rgb[0], rgb[1], rgb[2])
    /**
     * Packs red into the low byte and blue into bits 16-23, the same layout blend unpacks from
     * method_4315; keep both in step.
     */
    private fun argb(a: Int, r: Int, g: Int, b: Int): Int =
        (a.coerceIn(0, 255) shl 24) or (b.coerceIn(0, 255) shl 16) or
                (g.coerceIn(0, 255) shl 8) or r.coerceIn(0, 255)

    fun reset() {
        val tm = class_310.method_1551().field_1764
        // Each release is guarded on its own so one failure still lets the rest close and the map
        // clear.
        for (b in boards.values) {
            runCatching { tm.method_4615(b.id) }
            runCatching { b.tex.close() }
        }
        boards.clear()
    }
}
