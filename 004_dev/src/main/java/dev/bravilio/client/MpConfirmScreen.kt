/*
 * A yes/no confirmation dialog that is drawn in its own scaled coordinate space. On init it picks
 * a scale that fits the panel and centers the panel in scaled units. Each render draws the panel,
 * title, text lines and two buttons, and rebuilds the list of clickable rectangles. A left click
 * is converted into the same scaled units and runs the first rectangle it lands in. Confirm runs
 * the callback and then passes null to method_1507, while Cancel and method_25419 both return to
 * the parent screen.
 */
package dev.bravilio.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** A simple yes / no confirmation screen. */
@Environment(EnvType.CLIENT)
class MpConfirmScreen(
    private val parent: class_437?,
    private val title: String,
    private val lines: List<String>,
    private val confirmLabel: String,
    private val onConfirm: () -> Unit,
) : class_437(class_2561.method_43470("Confirm")) {

    /**
     * A clickable rectangle in scaled coordinates, paired with the action it runs.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    private val hits = ArrayList<Hit>()
    private var px = 0
    private var py = 0
    private val lineH = 12
    private val pw = 280
    /**
     * Height grows by lineH for each text line; for example, three lines give 56 + 36 + 26 = 118.
     */
    private val ph = 56 + lines.size * lineH + 26
    private var sc = 1f

    override fun method_25426() {
        sc = GameUi.fitScale(field_22789, field_22790, pw + 8, ph + 8)
        // Position is in scaled units; for example, a width of 960 at sc 2 gives 480, so px = (480
        // - 280) / 2 = 100.
        px = ((field_22789 / sc).toInt() - pw) / 2
        py = ((field_22790 / sc).toInt() - ph) / 2
    }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(sc.toFloat(), sc.toFloat(), 1f)
        // Mouse positions are divided by sc so they match the scaled hover checks.
        val mouseX = (realX / sc).toInt()
        val mouseY = (realY / sc).toInt()
        // Hits are rebuilt on every frame, so until the first render the list is empty and clicks
        // fall through to super.
        hits.clear()

        MpUi.drawPanel(ctx, px, py, pw, ph)
        GameUi.title(ctx, field_22793, MpUi.trimW(title, pw - 20), px + pw / 2, py + 8)
        var y = py + 28
        for (line in lines) {
            ctx.method_51433(field_22793, MpUi.trimW(line, pw - 20), px + 10, y, 0xFFFFFF, false)
            y += lineH
        }

        val by = py + ph - 24
        val bw = (pw - 24) / 2
        MpUi.button(ctx, px + 10, by, bw, 18, mouseX, mouseY, MpUi.RED, confirmLabel)
        hits.add(Hit(px + 10, by, bw, 18) {
            onConfirm()
            field_22787?.method_1507(null)
        })
        MpUi.button(ctx, px + pw - 10 - bw, by, bw, 18, mouseX, mouseY, MpUi.STEEL, "Cancel")
        hits.add(Hit(px + pw - 10 - bw, by, bw, 18) { back() })
        ctx.method_51448().method_22909()
    }

    private fun back() {
        MpUi.close()
        field_22787?.method_1507(parent)
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val x = realX / sc
            val y = realY / sc
            for (h in hits) {
                // Right and bottom edges are exclusive.
                if (x >= h.x && x < h.x + h.w && y >= h.y && y < h.y + h.h) {
                    MpUi.click()
                    h.action()
                    return true
                }
            }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25419() = back()
    override fun method_25421(): Boolean = false
}
