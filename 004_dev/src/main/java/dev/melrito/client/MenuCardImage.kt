package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_332

/** Draws a card's picture: its server image, else its URL image, else the [fallback] item at 2x. */
@Environment(EnvType.CLIENT)
object MenuCardImage {

    fun draw(g: class_332, image: String, imageUrl: String, fallback: class_1799, cx: Int, cy: Int, w: Int, h: Int) {
        // An image that is not loaded yet falls through to the next source; the cache call also
        // starts loading it.
        if (image.isNotBlank() && drawTexture(g, image, MenuImageCache.get(image), cx, cy, w, h)) return
        if (imageUrl.isNotBlank() && drawTexture(g, imageUrl, MenuImageCache.getUrl(imageUrl), cx, cy, w, h)) return
        val pose = g.method_51448()
        pose.method_22903()
        // The item is 16 px, or 32 px after the 2x scale, so subtracting 16 centres it in the box.
        pose.method_22904((cx + w / 2 - 16).toDouble(), (cy + h / 2 - 16).toDouble(), 0.0)
        pose.method_22905(2.0f, 2.0f, 1.0f)
        g.method_51427(fallback, 0, 0)
        pose.method_22909()
    }

    /** Fits the texture into the box with a 4 px margin, keeping its aspect; false while not loaded. */
    private fun drawTexture(g: class_332, key: String, tex: class_2960?, x: Int, y: Int, w: Int, h: Int): Boolean {
        val (nw, nh) = MenuImageCache.size(key) ?: return false
        if (tex == null || nw <= 0 || nh <= 0) return false
        // Example: a 100x60 box and a 200x100 image give sc = min(92/200, 52/100) = 0.46, drawn at
        // 92x46.
        val sc = minOf((w - 8).toFloat() / nw, (h - 8).toFloat() / nh)
        // At least 1 px, so a tiny box still draws something.
        val dw = (nw * sc).toInt().coerceAtLeast(1)
        val dh = (nh * sc).toInt().coerceAtLeast(1)
        g.method_25293(tex, x + (w - dw) / 2, y + (h - dh) / 2, dw, dh, 0f, 0f, nw, nh, nw, nh)
        return true
    }
}
