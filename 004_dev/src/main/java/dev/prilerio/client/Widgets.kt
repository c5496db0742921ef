/*
 * Drawing helpers shared by the custom widgets. `box` paints a bordered rectangle, and
 * `clipLeft`/`clipRight` shorten a string to a pixel width by dropping characters from the front
 * or the back.
 */
package dev.prilerio.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

private const val BG = 0xFF101013.toInt()
private const val BG_HOVER = 0xFF1A1A1D.toInt()
private const val BTN = 0xFF2A2A2F.toInt()
private const val BTN_HOVER = 0xFF35353B.toInt()
private const val BORDER = 0xFF303036.toInt()
private const val BORDER_FOCUS = 0xFFF2C94C.toInt()
private const val TEXT = 0xFFFFFFFF.toInt()
private const val TEXT_DIM = 0xFF8A8A92.toInt()
private const val GOLD = 0xFFF2C94C.toInt()
private const val SEL = 0xFF2E4D2E.toInt()   // row hover/selected

/**
 * Paints the fill first, then four 1-px edge strips over it. With w=10, h=6 the top strip spans
 * rows y..y+1 and the bottom strip y+5..y+6.
 */
internal fun box(ctx: class_332, x: Int, y: Int, w: Int, h: Int, fill: Int, border: Int) {
    ctx.method_25294(x, y, x + w, y + h, fill)
    ctx.method_25294(x, y, x + w, y + 1, border)
    ctx.method_25294(x, y + h - 1, x + w, y + h, border)
    ctx.method_25294(x, y, x + 1, y + h, border)
    ctx.method_25294(x + w - 1, y, x + w, y + h, border)
}

internal fun clipLeft(tr: class_327, s: String, maxW: Int): String {   // แสดงท้ายข้อความ (ตอนพิมพ์)
    var t = s
    // Re-measures after each removed character, and returns "" if not even one character fits
    // `maxW`.
    while (t.isNotEmpty() && tr.method_1727(t) > maxW) t = t.substring(1)
    return t
}

internal fun clipRight(tr: class_327, s: String, maxW: Int): String {  // ตัดท้าย
    var t = s
    // Same loop as `clipLeft`, but keeps the start of the string.
    while (t.isNotEmpty() && tr.method_1727(t) > maxW) t = t.dropLast(1)
    return t
}
