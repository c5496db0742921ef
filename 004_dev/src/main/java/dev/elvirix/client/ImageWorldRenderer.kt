/*
 * After entities are drawn each frame, draws every manifest placement in the current dimension at
 * its offset from the camera. For each placement the matrix stack is pushed, moved, turned, handed
 * to drawImage or drawText, then popped, so no transform carries into the next one. drawImage
 * shows nothing while a texture is missing and asks ImageDownloader for it instead, so the image
 * appears on a later frame. A placement with non-blank text is drawn as text, even if it also
 * names an image.
 */
package dev.elvirix.client

import dev.elvirix.config.ImagePlacement
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_761
import net.minecraft.class_7833

/**
 * Draws the placements of the player's dimension: an image as a textured quad (its current slide),
 * a holo text as lines of text; wall/holo turned by yaw, pitch and roll, billboard turned to the camera.
 */
@Environment(EnvType.CLIENT)
object ImageWorldRenderer {
    /**
     * Packed light value used for fullbright placements in place of the light read from the world.
     */
    private const val FULL_LIGHT = 0xF000F0

    fun register() {
        WorldRenderEvents.AFTER_ENTITIES.register(WorldRenderEvents.AfterEntities { ctx ->
            val mc = class_310.method_1551()
            val world = mc.field_1687 ?: return@AfterEntities
            val dim = world.method_27983().method_29177().toString()
            // Camera position; each placement is translated by its offset from this point.
            val cam = ctx.camera().method_19326()
            // If the event gives no matrix stack or no buffer source, nothing is drawn this frame.
            val matrices = ctx.matrixStack() ?: return@AfterEntities
            val consumers = ctx.consumers() ?: return@AfterEntities
            for (p in ImageClientState.manifest.placements) {
                if (p.dimension != dim) continue
                val dx = p.x - cam.field_1352; val dy = p.y - cam.field_1351; val dz = p.z - cam.field_1350
                // Light is sampled at the block holding the placement's point, floored so negative
                // coordinates pick the right block (-0.5 becomes -1).
                val light = if (p.fullbright) FULL_LIGHT else class_761.method_23794(world, class_2338(Math.floor(p.x).toInt(), Math.floor(p.y).toInt(), Math.floor(p.z).toInt()))
                matrices.method_22903()
                matrices.method_22904(dx, dy, dz)
                // A billboard derives its yaw from the horizontal offset to the camera instead of
                // using the stored yaw, and it skips pitch.
                val yaw = if (p.mode == "billboard") Math.toDegrees(Math.atan2(dx, -dz)).toFloat() else p.yaw
                // Turns are applied in the order yaw, pitch, roll, each about the axes left by the
                // one before; changing the order changes the result.
                matrices.method_22907(class_7833.field_40716.rotationDegrees(-yaw))
                if (p.mode != "billboard") matrices.method_22907(class_7833.field_40714.rotationDegrees(p.pitch))
                matrices.method_22907(class_7833.field_40718.rotationDegrees(p.roll))
                if (p.text.isNotBlank()) drawText(mc.field_1772, matrices, consumers, p, light)
                else drawImage(matrices, consumers, p, light)
                matrices.method_22909()
            }
        })
    }

    private fun drawImage(matrices: class_4587, consumers: class_4597, p: ImagePlacement, light: Int) {
        val hash = ImageRenderMath.currentHash(p)
        // A missing texture queues a download (ImageDownloader ignores repeat requests) and skips
        // this placement for this frame.
        val tex = ImageTextureCache.get(hash) ?: run { ImageDownloader.request(hash); return }
        val (w, h) = ImageRenderMath.sizeOf(p)
        val layer = if (p.doubleSided) class_1921.method_23580(tex.frameNow()) else class_1921.method_23689(tex.frameNow())
        val vc = consumers.getBuffer(layer)
        val e = matrices.method_23760()
        // Opacity 0..1 becomes the alpha byte over white, so the texture colours are not tinted:
        // 0.5 gives 127, that is 0x7FFFFFFF.
        val color = ((p.opacity * 255).toInt().coerceIn(0, 255) shl 24) or 0xFFFFFF
        val hw = w / 2f; val hh = h / 2f
        fun v(x: Float, y: Float, u: Float, vv: Float) {
            vc.method_56824(e, x, y, 0f).method_39415(color).method_22913(u, vv).method_22922(class_4608.field_21444)
                .method_60803(light).method_60831(e, 0f, 0f, 1f)
        }
        // Quad of w × h blocks centred on the origin; v is 1 at the bottom and 0 at the top, so
        // the image is drawn upright.
        v(-hw, -hh, 0f, 1f); v(hw, -hh, 1f, 1f); v(hw, hh, 1f, 0f); v(-hw, hh, 0f, 0f)
    }

    /** Lines centred on the placement, [ImageRenderMath.TEXT_PX] blocks a pixel times its scale. */
    private fun drawText(tr: class_327, matrices: class_4587, consumers: class_4597, p: ImagePlacement, light: Int) {
        val lines = ImageTextParse.lines(p.text)
        val s = ImageRenderMath.TEXT_PX * p.scale
        // The negative y scale flips text, whose layout runs downward, and s = 0.025 × scale makes
        // one text pixel 0.05 blocks at scale 2.
        matrices.method_22905(s, -s, s)
        val bg = if (p.textBg) 0x66000000 else 0
        // Alpha is floored at 5, so opacity 0 still gives alpha 5 rather than 0.
        val alpha = (p.opacity * 255).toInt().coerceIn(5, 255) shl 24
        // Lines are 10 px apart and centred on the origin vertically: three lines start at -15,
        // then -5 and 5.
        val top = -lines.size * 10 / 2f
        lines.forEachIndexed { i, line ->
            tr.method_27521(line, -tr.method_1727(line) / 2f, top + i * 10, alpha or 0xFFFFFF, false,
                matrices.method_23760().method_23761(), consumers, class_327.class_6415.field_33993, bg, light)
        }
    }
}
