/*
 * Shows and edits the slideshow settings for the one placement whose id was passed in. It reads
 * the placement and the image list from ImageClientState.manifest on every frame and every click.
 * Each edit changes the placement in place and hands it to ImageEditController.applyAndSync. A
 * GridScroller holds the list's scroll state, and all four mouse handlers offer their events to it
 * before doing anything else. The click handler rebuilds each button's rectangle from the same
 * values the render method uses, so drawn buttons and hit areas always line up.
 */
package dev.elvirix.client

import dev.elvirix.config.ImageMeta
import dev.elvirix.config.ImagePlacement
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * จัดสไลด์โชว์ของป้ายหนึ่งอัน — กำหนดว่ารูปไหนเล่นต่อกันบ้าง, เอฟเฟกต์เปลี่ยนภาพ, และเวลาต่อรูป.
 * เพิ่ม/ลบรูปออกจากสไลด์ด้วยการกดในรายการ (อันที่อยู่ในสไลด์เรียงตามลำดับที่เพิ่ม).
 *
 * รายการใช้ GridScroller (sub-pixel smooth) เลื่อนลากด้วยเมาส์และลูกกลิ้ง
 */
@Environment(EnvType.CLIENT)
class SlideshowScreen(
    private val placementId: String,
    private val parent: class_437?
) : class_437(class_2561.method_43470("Slideshow")) {

    /**
     * The last argument, 32, equals rowH + 2, which is the row pitch used for drawing and
     * hit-testing below.
     */
    private val sb = GridScroller(1, 5, 32)
    private val scrollOffset: Int get() = sb.firstRow

    private val pw = 460
    private val ph = 280
    /**
     * Centres the 460×280 panel. The position is recomputed from the current screen size on each
     * call, so it follows window resizes.
     */
    private val px: Int get() = (field_22789 - pw) / 2
    private val py: Int get() = (field_22790 - ph) / 2
    private val rowH = 30
    private val maxVisible = 5
    /**
     * The list starts 66 px below the panel top, under the header, the seconds button and the
     * transition row.
     */
    private val listY: Int get() = py + 66

    /**
     * Each pair maps the stored transition value (compared against p.transition) to its button
     * label. The index of a pair also sets that button's x position through transX.
     */
    private val transitions = listOf("none" to "ตัดทันที", "fade" to "จางสลับ", "slide" to "เลื่อนซ้าย", "pop" to "Pop")

    private fun placement(): ImagePlacement? =
        ImageClientState.manifest.placements.find { it.id == placementId }

    private fun images(): List<ImageMeta> = ImageClientState.manifest.images

    init {
        // Requests every image once, when the screen is created, so thumbnails can show without a
        // request on each frame.
        for (img in ImageClientState.manifest.images) ImageDownloader.request(img.hash)
    }

    private val transW = 72

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // If the placement has disappeared from the manifest, the screen returns to the parent and
        // draws nothing.
        val p = placement() ?: run { class_310.method_1551().method_1507(parent); return }
        method_25420(context, mouseX, mouseY, delta)
        ImageUi.panel(context, px, py, pw, ph)
        context.method_51433(field_22793, "‹ ESC", px + 10, py + 7, 0x8A8A92, false)
        GameUi.title(context, field_22793, "SLIDESHOW — ${p.image.uppercase()}", px + pw / 2, py + 3)

        context.method_25303(field_22793, "§fสไลด์: §d${p.slideshow.size} รูป", px + 14, py + 29, 0xFFFFFF)

        // เวลาต่อสไลด์
        val secLabel = "สลับทุก ${fmtSec(p.slideSeconds)} วิ"
        // The box is the label width plus 14 px of padding. The click handler rebuilds the same
        // label so its hit box matches this one.
        val secW = field_22793.method_1727(secLabel) + 14
        val hovSec = ImageUi.hit(secX, py + 25, secW, 16, mouseX, mouseY)
        context.method_25294(secX, py + 25, secX + secW, py + 41, 0xFF101013.toInt())
        GameUi.frame(context, secX, py + 25, secW, 16, if (hovSec) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        context.method_25300(field_22793, "§b$secLabel", secX + secW / 2, py + 29, 0xFFFFFF)

        ImageUi.btn(context, field_22793, px + pw - 96, py + 25, 86, 16, "Clear Slides",
            0x99551111.toInt(), 0xCCAA2222.toInt(), mouseX, mouseY)

        // เอฟเฟกต์เปลี่ยนภาพ
        context.method_25303(field_22793, "§fเปลี่ยนรูปแบบ:", px + 14, py + 48, 0xFFFFFF)
        transitions.forEachIndexed { i, (mode, label) ->
            val active = p.transition == mode
            ImageUi.btn(context, field_22793, transX(i), py + 44, transW, 16, "${if (active) "§b" else "§7"}$label",
                if (active) 0xFFE0A030.toInt() else 0x88151830.toInt(), 0xCC335599.toInt(), mouseX, mouseY)
        }

        // รายการรูป
        val list = images()
        if (list.isEmpty()) {
            context.method_25300(field_22793, "§7ยังไม่มีรูปในเซิฟ", px + pw / 2, listY + 40, 0xFFFFFF)
        } else {
            sb.update(list.size)
            // The clip height is 5 × 32 = 160 px, so rows scrolled partly out of view are cut off
            // at the list edges.
            context.method_44379(px + 8, listY, px + pw - 8, listY + maxVisible * (rowH + 2))
            // The range 0..maxVisible is inclusive and draws six rows. The sixth fills the gap
            // left at the bottom when subPx shifts every row up.
            for (i in 0..maxVisible) {
                val idx = i + scrollOffset
                if (idx >= list.size) break
                val img = list[idx]
                // For example, with subPx = 10 the first row starts 10 px above listY and is
                // clipped.
                val ry = listY + i * (rowH + 2) - sb.subPx
                // A result of -1 means the image is not in the slideshow. Otherwise it is the
                // 0-based play position, shown to the user as order + 1.
                val order = p.slideshow.indexOf(img.hash)
                val inShow = order >= 0
                val bg = if (inShow) 0xFF33302A.toInt() else 0xFF1E1E22.toInt()
                context.method_25296(px + 10, ry, px + pw - 10, ry + rowH, bg, ImageUi.darker(bg))
                context.method_25294(px + 10, ry, px + pw - 10, ry + 1, 0xFF2C2C32.toInt())
                ImageUi.thumbnail(context, field_22793, img.hash, px + 13, ry + 2, 40, rowH - 4)
                // Names longer than 26 characters are cut to 25 characters plus an ellipsis.
                val name = if (img.name.length > 26) img.name.take(25) + "…" else img.name
                context.method_25303(field_22793, "§f$name", px + 60, ry + 5, 0xFFFFFF)
                context.method_25303(field_22793, "§7${img.width}×${img.height}${if (img.animated) " §d• GIF" else ""}", px + 60, ry + 17, 0xFFFFFF)
                if (inShow) {
                    ImageUi.btn(context, field_22793, px + pw - 130, ry + 6, 116, 16, "§a✔ ลำดับ ${order + 1} §7(เอาออก)",
                        0x99225522.toInt(), 0xCCAA4444.toInt(), mouseX, mouseY)
                } else {
                    ImageUi.btn(context, field_22793, px + pw - 130, ry + 6, 116, 16, "§f＋ Add To Slides",
                        0x99333344.toInt(), 0xCC44AA44.toInt(), mouseX, mouseY)
                }
            }
            context.method_44380()
            sb.render(context, px + pw - 9, listY, maxVisible * (rowH + 2) - 2, mouseX, mouseY)
        }

        context.method_25300(field_22793, "§8ต้องมี 2 รูปขึ้นไปถึงจะเริ่มสลับ • ลำดับตามที่กดเพิ่ม • รูปหลักเดิมใช้เมื่อสไลด์ว่าง", px + pw / 2, py + ph - 36, 0xFFFFFF)
        ImageUi.btn(context, field_22793, px + pw - 96, py + ph - 26, 86, 18, "Done",
            0x99333344.toInt(), 0xCC555577.toInt(), mouseX, mouseY)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    private val secX: Int get() = px + 110

    private fun transX(i: Int): Int = px + 96 + i * (transW + 6)

    /**
     * Whole values print without decimals (5.0 gives "5"). Any other value prints with one decimal
     * (2.5 gives "2.5").
     */
    private fun fmtSec(v: Float): String = if (v == v.toInt().toFloat()) v.toInt().toString() else "%.1f".format(v)

    /**
     * The scroller gets the drag first. Only when it does not use the drag does the base screen
     * see it.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean =
        sb.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, deltaX, deltaY)

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        sb.released() || super.method_25406(mouseX, mouseY, button)

    /**
     * Every wheel event goes to the scroller and is always reported as handled.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        sb.scrolled(vertical); return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // ลากลูกเลื่อน / โดดแทร็ก ก่อน — กันไม่ให้ไปโดนปุ่มข้างใต้
        if (sb.clicked(mouseX, mouseY)) return true
        val p = placement() ?: return true
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        val client = class_310.method_1551()

        // Rebuilt exactly as in the render method, so the hit box has the same width as the drawn
        // box.
        val secLabel = "สลับทุก ${fmtSec(p.slideSeconds)} วิ"
        val secW = field_22793.method_1727(secLabel) + 14
        if (ImageUi.hit(secX, py + 25, secW, 16, mx, my)) {
            val pid = placementId
            // The input is limited to 1–600 seconds. The callback looks the placement up again by
            // id when the value arrives, so it edits whatever placement carries that id at that
            // moment.
            client.method_1507(NumberInputScreen(this, "สลับทุกกี่วินาที", fmtSec(p.slideSeconds), 1f, 600f) { v ->
                ImageClientState.manifest.placements.find { it.id == pid }?.let {
                    it.slideSeconds = v; ImageEditController.applyAndSync(it)
                }
            })
            return true
        }
        if (ImageUi.hit(px + pw - 96, py + 25, 86, 16, mx, my)) {
            // Clearing the list does not delete images. It only empties the slideshow, and the
            // hint text says the original main image is used when the slideshow is empty.
            p.slideshow.clear(); ImageEditController.applyAndSync(p); return true
        }

        transitions.forEachIndexed { i, (mode, _) ->
            if (ImageUi.hit(transX(i), py + 44, transW, 16, mx, my)) { p.transition = mode; ImageEditController.applyAndSync(p); return true }
        }

        if (ImageUi.hit(px + pw - 96, py + ph - 26, 86, 18, mx, my)) { client.method_1507(parent); return true }

        val list = images()
        for (i in 0..maxVisible) {
            val idx = i + scrollOffset
            if (idx >= list.size) break
            val ry = listY + i * (rowH + 2) - sb.subPx
            // Rows only partly inside the 160 px window cannot be clicked. For example, with subPx
            // = 10, row 0 (ry = listY − 10) is skipped, and so is row 5, whose bottom lands at
            // listY + 180.
            if (ry < listY || ry + rowH > listY + maxVisible * (rowH + 2)) continue
            if (ImageUi.hit(px + pw - 130, ry + 6, 116, 16, mx, my)) {
                val h = list[idx].hash
                // Clicking toggles the image's membership. Adding appends the hash to the end, so
                // play order follows the order in which images were added.
                if (p.slideshow.contains(h)) p.slideshow.remove(h) else p.slideshow.add(h)
                ImageEditController.applyAndSync(p)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape returns straight to the parent screen without going through the base key
        // handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false
}
