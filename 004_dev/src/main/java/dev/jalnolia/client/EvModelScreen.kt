/*
 * Shows a scrollable list of the models in EvClientState.models, drawing two fixed hint lines and
 * then one striped row per model with its name, size, animation flags, gate-bone flag and either a
 * problem message or a footprint in blocks. Scrolling goes through the inherited smooth helper:
 * the wheel and scrollbar drag feed it, and each frame drawBody reads the clamped offset back with
 * smooth.tick. The footer sends a reload request and sets a status line while the list stays as it
 * is.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Model list — shows each `.bbmodel` with its animations, gate bone and size. Scrolls. */
@Environment(EnvType.CLIENT)
class EvModelScreen(parent: class_437?) : EvBaseScreen("Models", parent) {

    override fun panelWidth() = 430

    private var scroll = 0

    private val rowH = 32

    /**
     * Counts at least one row so the empty-folder message still has room; e.g. 3 models give 26 +
     * 3 * 32 = 122, capped at the available height.
     */
    override fun contentHeight(): Int {
        val rows = EvClientState.models.size.coerceAtLeast(1)
        return (26 + rows * rowH).coerceAtMost(availableContentH())
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val models = EvClientState.models
        var y = contentTop + 2

        context.method_51433(field_22793, "§7วาง .bbmodel ไว้ที่ §fconfig/jalnolia/models§7 แล้วกด Reload", contentLeft, y, 0xC8C8CC, false)
        y += 11
        context.method_51433(field_22793, "§8ต้องมี animation: idle (Loop) · active (Once) · active_idle (Loop)", contentLeft, y, 0x6A6A70, false)
        y += 13

        val listTop = y
        val listBottom = contentBottom - 2
        // Keeps the view at least one row tall so maxScroll below is never computed from a zero or
        // negative view height.
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        val contentH = models.size * rowH
        // Returns before the scroll offset is ticked and before the clipping region opens, so none
        // of that state is touched while the list is empty.
        if (models.isEmpty()) {
            context.method_51433(field_22793, "§8ยังไม่มีไฟล์โมเดลในโฟลเดอร์", contentLeft, listTop + 6, 0x6A6A70, false)
            return
        }
        // E.g. 5 models give 160 px of rows; with a 100 px view the offset may run from 0 to 60.
        val maxScroll = (contentH - viewH).coerceAtLeast(0)
        scroll = smooth.tick(maxScroll)
        // Opens a region that the call after the row loop closes; the two must stay paired.
        context.method_44379(panelX + 1, listTop, panelX + panelW - 1, listBottom)

        val bodyW = contentW - 8
        clipped(listTop, listBottom) {
            models.forEachIndexed { i, m ->
                val ry = listTop + i * rowH - scroll
                // Skips rows lying wholly above or below the visible band so only on-screen rows
                // are drawn.
                if (ry + rowH < listTop || ry > listBottom) return@forEachIndexed
                val rowFill = if (i % 2 == 0) 0x33000000 else 0x22000000
                context.method_25294(contentLeft, ry, contentLeft + bodyW, ry + rowH - 2, rowFill)

                // Trims the name to bodyW - 90 so it leaves room for the size text drawn at the
                // right edge.
                context.method_51433(field_22793, EvUi.trimW("§f${m.name}", bodyW - 90), contentLeft + 6, ry + 3, 0xFFFFFF, false)
                val size = "§7${m.size / 1024} KB"
                context.method_51433(field_22793, size, contentLeft + bodyW - EvUi.width(size) - 6, ry + 3, 0xC8C8CC, false)

                val flags = buildString {
                    append(tick(m.hasIdle) + "idle  ")
                    append(tick(m.hasActive) + "active  ")
                    append(tick(m.hasActiveIdle) + "active_idle")
                    append(if (m.gate != null) "  §a✔gate bone" else "  §8ไม่มี gate bone")
                }
                context.method_51433(field_22793, EvUi.trimW(flags, bodyW - 12), contentLeft + 6, ry + 13, 0xC8C8CC, false)

                val box = m.box
                // A non-blank problem wins over the footprint; e.g. box[0] = -8 and box[3] = 24
                // give (24 - -8) / 16 = 2.0.
                val note = when {
                    m.problem.isNotBlank() -> "§c" + m.problem
                    box != null -> "§8ขนาดวง ${fmt((box[3] - box[0]) / 16.0)}×${fmt((box[4] - box[1]) / 16.0)} บล็อค (ที่ scale 1)"
                    else -> ""
                }
                if (note.isNotBlank()) {
                    context.method_51433(field_22793, EvUi.trimW(note, bodyW - 12), contentLeft + 6, ry + 22, 0xC8C8CC, false)
                }
            }
        }
        context.method_44380()

        scrollbar(context, contentLeft + bodyW + 2, listTop, viewH, contentH, viewH, scroll) { smooth.drag(it) }
    }

    private fun tick(on: Boolean) = if (on) "§a✔" else "§c✘"

    /**
     * Formats with one decimal using the default locale, so the decimal separator follows that
     * locale.
     */
    private fun fmt(v: Double) = "%.1f".format(v)

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
        button(context, contentLeft, footerY, 100, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "Reload") {
            EvClientState.send("models_reload")
            status = "§eกำลังสแกนโฟลเดอร์โมเดล..."
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // One wheel notch with vAmount 1 asks for 1 * 32 / 16 = 2.0; returning true consumes the
        // event.
        smooth.wheel(vAmount * rowH / 16.0)
        return true
    }
}
