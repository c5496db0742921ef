package dev.elvirix.client

import dev.elvirix.config.ImagePlacement
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

/** Which image a placement shows now and how big it is in blocks. */
@Environment(EnvType.CLIENT)
object ImageRenderMath {
    /** Blocks per text pixel of a holo text at scale 1. */
    const val TEXT_PX = 0.025f

    /** With two or more slides the slideshow turns every slideSeconds; else the placement's own image. */
    fun currentHash(p: ImagePlacement): String {
        if (p.slideshow.size > 1) {
            // The step is at least 1 ms, which avoids dividing by zero when slideSeconds is 0.
            // With 2.5 s and three slides, the show loops every 7.5 s.
            val step = (p.slideSeconds * 1000).toLong().coerceAtLeast(1)
            return p.slideshow[((System.currentTimeMillis() / step) % p.slideshow.size).toInt()]
        }
        // The image name is resolved to its hash. If no image has that name, the name itself is
        // used as the hash.
        return ImageClientState.manifest.images.firstOrNull { it.name == p.image }?.hash ?: p.image
    }

    /** Width × height in blocks: an image's longer side is [ImagePlacement.scale] blocks; a text is sized by its lines. */
    fun sizeOf(p: ImagePlacement): Pair<Float, Float> {
        if (p.text.isNotBlank()) {
            val tr = class_310.method_1551().field_1772
            val lines = ImageTextParse.lines(p.text)
            val w = lines.maxOf { tr.method_1727(it) }
            // Each line is 10 text pixels high. A widest line of 40 px over 2 lines at scale 1
            // gives 1.0 × 0.5 blocks.
            return w * TEXT_PX * p.scale to lines.size * 10 * TEXT_PX * p.scale
        }
        val hash = currentHash(p)
        val meta = ImageClientState.manifest.images.firstOrNull { it.hash == hash }
        // An unknown image is treated as square. Sizes are at least 1, so the division below
        // cannot be by zero.
        val w = (meta?.width ?: 1).coerceAtLeast(1).toFloat(); val h = (meta?.height ?: 1).coerceAtLeast(1).toFloat()
        val longer = maxOf(w, h)
        // A 200 × 100 image at scale 2 gives 2 × 1 blocks.
        return p.scale * w / longer to p.scale * h / longer
    }
}
