/*
 * Shared drawing and formatting helpers for the image screens. Panels and buttons are passed
 * through to GameUi. Thumbnails are scaled to fit their box, or show download progress until the
 * texture is cached. Short helpers turn placements, modes and byte counts into display strings.
 */
package dev.elvirix.client

import dev.elvirix.config.ImagePlacement
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

/** Shared GUI primitives for the image screens. */
@Environment(EnvType.CLIENT)
internal object ImageUi {

    /** คูณ RGB ด้วย f (ค่าเริ่มต้น 66%), คง alpha ไว้ */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        // Unsigned shifts isolate each 8-bit channel. Alpha keeps its value, while the scaled RGB
        // values are clamped to 0..255 before being repacked.
        val a = argb ushr 24 and 0xFF
        val r = ((argb ushr 16 and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = ((argb ushr 8 and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    fun panel(context: class_332, px: Int, py: Int, pw: Int, ph: Int) =
        GameUi.panel(context, px, py, pw, ph)

    /** ปุ่มแบบ MelriTo */
    fun btn(context: class_332, tr: class_327, x: Int, y: Int, w: Int, h: Int, label: String, bg: Int, bgHover: Int, mx: Int, my: Int) =
        GameUi.legacyButton(context, tr, x, y, w, h, mx, my, bg or 0xFF000000.toInt(), label)

    /**
     * Both edges are inclusive, so the clickable area is w+1 by h+1 pixels.
     */
    fun hit(x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int) = mx in x..(x + w) && my in y..(y + h)

    /** ภาพตัวอย่าง: พอดีกรอบ, ยังไม่โหลด → % */
    fun thumbnail(context: class_332, tr: class_327, hash: String, x: Int, y: Int, boxW: Int, boxH: Int) {
        context.method_25294(x, y, x + boxW, y + boxH, 0x66000000)
        val tex = ImageTextureCache.get(hash)
        if (tex != null) {
            // Taking the smaller axis ratio keeps the aspect ratio inside the box. For example, a
            // 200x100 texture in a 100x60 box gives scale 0.5, so it is drawn at 100x50 and
            // centred with dy = 5.
            val scale = minOf(boxW.toFloat() / tex.width, boxH.toFloat() / tex.height)
            val dw = (tex.width * scale).toInt().coerceAtLeast(1)
            val dh = (tex.height * scale).toInt().coerceAtLeast(1)
            val dx = x + (boxW - dw) / 2
            val dy = y + (boxH - dh) / 2
            context.method_25293(tex.frameNow(), dx, dy, dw, dh, 0f, 0f, tex.width, tex.height, tex.width, tex.height)
        } else {
            val p = ImageDownloader.progress(hash)
            val label = when {
                // An unknown or finished download shows "..." while the texture is not yet cached.
                // Otherwise 0.42 becomes "42%".
                p == null || p >= 1f -> "..."
                else -> "${(p * 100).toInt()}%"
            }
            context.method_25300(tr, "§7$label", x + boxW / 2, y + (boxH - tr.field_2000) / 2, 0xFFFFFF)
        }
    }

    /**
     * Placements with blank text are labelled by their image. Otherwise the first plain line is
     * used, cut to 22 characters, with a fixed fallback word when that line is blank.
     */
    fun displayName(p: ImagePlacement): String =
        if (p.text.isBlank()) p.image else ImageTextParse.plainFirstLine(p.text).take(22).ifBlank { "ข้อความ" }

    /**
     * Unrecognised modes are shown as the raw string.
     */
    fun modeName(mode: String): String = when (mode) {
        "billboard" -> "หันตาม"
        "holo" -> "Holo"
        "wall" -> "กำแพง"
        else -> mode
    }

    /**
     * At 1 MiB or more, one decimal in MB is shown, so 1572864 becomes "1.5MB". Below that, whole
     * KB are truncated, so 1023 bytes shows "0KB".
     */
    fun fmtSize(bytes: Long): String =
        if (bytes >= 1024L * 1024L) "%.1fMB".format(bytes / 1024.0 / 1024.0) else "${bytes / 1024}KB"
}
