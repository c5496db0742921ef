/*
 * Turns downloaded image bytes into registered game textures, kept by hash. put decodes the bytes
 * with ImageIO into full-canvas frames. It then registers each frame as elvirix:image/<hash>/<i>
 * and stores a Tex, which the renderer asks for the frame to show now. get returns null until put
 * has succeeded for a hash, and the renderer treats that as its cue to request a download.
 */
package dev.elvirix.client

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadataNode
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310

/** Downloaded images as textures, by hash; a GIF gets one texture a frame. */
@Environment(EnvType.CLIENT)
object ImageTextureCache {
    /**
     * Width and height of the composited frames, plus frame ids and their delays in ms, index for
     * index.
     */
    class Tex(val width: Int, val height: Int, private val frames: List<class_2960>, private val delays: IntArray) {
        /**
         * Whole animation length in ms, floored at 1 so the modulo in frameNow can never be by
         * zero.
         */
        private val cycle = delays.sum().coerceAtLeast(1)

        /** The frame to draw now (frames keep their GIF delays). */
        fun frameNow(): class_2960 {
            // Subtracts delays from the time into the cycle until it goes negative: with delays
            // 100 and 200, t = 250 becomes 150 after frame 0 and -50 after frame 1, so frame 1 is
            // shown.
            var t = (System.currentTimeMillis() % cycle).toInt()
            for (i in frames.indices) { t -= delays[i]; if (t < 0) return frames[i] }
            return frames.last()
        }
    }

    /**
     * Not synchronized; ImageDownloader reaches put through the client's execute.
     */
    private val loaded = HashMap<String, Tex>()

    fun get(hash: String): Tex? = loaded[hash]

    /** Turns PNG/JPG/GIF bytes into textures; bytes that are no image are dropped. */
    fun put(hash: String, bytes: ByteArray) {
        // Any decode failure, including no ImageIO reader for the format (next() then throws),
        // leaves the hash without a texture.
        val frames = try { decode(bytes) } catch (e: Exception) { return }
        if (frames.isEmpty()) return
        val ids = frames.mapIndexed { i, (img, _) ->
            val id = class_2960.method_60655("elvirix", "image/$hash/$i")
            class_310.method_1551().field_1764.method_4616(id, class_1043(nativeImage(img)))
            id
        }
        // The first frame's size is the canvas size, which every later frame shares because they
        // are all copies of that canvas.
        loaded[hash] = Tex(frames[0].first.width, frames[0].first.height, ids, IntArray(frames.size) { frames[it].second })
    }

    /** Each frame drawn over the previous ones at its GIF offset, with its delay in ms (100 when none). */
    private fun decode(bytes: ByteArray): List<Pair<BufferedImage, Int>> {
        val input = ImageIO.createImageInputStream(ByteArrayInputStream(bytes))
        val reader = ImageIO.getImageReaders(input).next()
        reader.input = input
        // true makes the reader count every frame, reading further into the stream if needed; a
        // PNG or JPG yields 1.
        val count = reader.getNumImages(true)
        val out = ArrayList<Pair<BufferedImage, Int>>()
        var canvas: BufferedImage? = null
        for (i in 0 until count) {
            val frame = reader.read(i)
            // Only GIF frames carry this metadata format; for others the lookup fails, so the
            // offsets fall back to 0 and the delay to 100 ms.
            val meta = runCatching { reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0") as IIOMetadataNode }.getOrNull()
            val desc = meta?.getElementsByTagName("ImageDescriptor")?.item(0) as IIOMetadataNode?
            val gce = meta?.getElementsByTagName("GraphicControlExtension")?.item(0) as IIOMetadataNode?
            val left = desc?.getAttribute("imageLeftPosition")?.toIntOrNull() ?: 0
            val top = desc?.getAttribute("imageTopPosition")?.toIntOrNull() ?: 0
            // The canvas is made once, sized by the first frame plus its offset; later frames are
            // drawn onto it at their own offsets and clipped at its edges.
            val c = canvas ?: BufferedImage(frame.width + left, frame.height + top, BufferedImage.TYPE_INT_ARGB).also { canvas = it }
            c.createGraphics().apply { drawImage(frame, left, top, null); dispose() }
            // A copy is kept so that drawing the next frame onto the shared canvas cannot change
            // frames already stored.
            val copy = BufferedImage(c.width, c.height, BufferedImage.TYPE_INT_ARGB)
            copy.createGraphics().apply { drawImage(c, 0, 0, null); dispose() }
            // GIF delays are in hundredths of a second: 5 becomes 50 ms, and 0 or a missing value
            // becomes 100 ms on the next line.
            val delay = (gce?.getAttribute("delayTime")?.toIntOrNull() ?: 0) * 10
            out += copy to (if (delay > 0) delay else 100)
        }
        reader.dispose()
        return out
    }

    /** NativeImage pixels are ABGR. */
    private fun nativeImage(img: BufferedImage): class_1011 {
        val n = class_1011(img.width, img.height, false)
        for (y in 0 until img.height) for (x in 0 until img.width) {
            val argb = img.getRGB(x, y)
            // Swaps red and blue while keeping alpha and green, so 0xFF112233 becomes 0xFF332211.
            n.method_4305(x, y, (argb and 0xFF00FF00.toInt()) or (argb shr 16 and 0xFF) or (argb and 0xFF shl 16))
        }
        return n
    }

    fun clear() = loaded.clear()
}
