/*
 * Shows the entries of a TopChunksData as ranked rows, each with a TP button. Rendering and
 * clicking both place row i at listY + i * (rowH + 2), so the hit box in the click handler matches
 * the drawn button. Clicking TP sends a ClearlagTpChunkPayload with the entry's dimension and
 * chunk coordinates, then closes the screen. Key 256 returns to the parent instead.
 */
package dev.veltanix.client

import dev.veltanix.config.TopChunksData
import dev.veltanix.network.ClearlagTpChunkPayload
import dev.elvirix.client.ImageUi
import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class TopChunksScreen(
    private val parent: class_437?,
    private val data: TopChunksData
) : class_437(class_2561.method_43470("Top Chunks")) {

    private val panelW = 460
    private val panelH = 280
    private val rowH = 21
    private val px get() = (field_22789 - panelW) / 2
    private val py get() = (field_22790 - panelH) / 2
    private val listY get() = py + 30

    /**
     * Returning false keeps the game running while the list is open.
     */
    override fun method_25421() = false

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        val px = px; val py = py

        ImageUi.panel(context, px, py, panelW, panelH)
        context.method_51433(field_22793, "‹ ESC", px + 10, py + 7, 0x8A8A92, false)
        GameUi.title(context, field_22793, "TOP LAG CHUNKS", px + panelW / 2, py + 3)

        if (data.entries.isEmpty()) {
            context.method_25300(field_22793, "§7โลกสะอาด — ไม่มี chunk ไหนน่าเป็นห่วง", px + panelW / 2, listY + 40, 0xFFFFFF)
        }

        // Rows are spaced rowH + 2 = 23 pixels apart, and the first three ranks get their own
        // colours.
        for ((i, e) in data.entries.withIndex()) {
            val ry = listY + i * (rowH + 2)
            val hov = ImageUi.hit(px + 10, ry, panelW - 20, rowH, mouseX, mouseY)
            val bg = if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
            context.method_25296(px + 10, ry, px + panelW - 10, ry + rowH, bg, ImageUi.darker(bg))

            val rank = when (i) { 0 -> "§c#1"; 1 -> "§6#2"; 2 -> "§e#3"; else -> "§7#${i + 1}" }
            // Only the path after the last colon is shown, so minecraft:the_nether appears as
            // the_nether.
            val dim = e.dimension.substringAfterLast(':')
            // Shows the centre block of the chunk: chunk -3 gives -3 * 16 + 8 = -40.
            val cx = e.chunkX * 16 + 8
            val cz = e.chunkZ * 16 + 8
            context.method_25303(field_22793, "$rank §f$dim §7($cx, $cz)", px + 16, ry + 2, 0xFFFFFF)
            context.method_25303(field_22793,
                "§c${e.total} §7= ไอเทม §f${e.items} §7• ม็อบ §f${e.mobs} §7• โปเกมอน §f${e.pokemon} §7• อื่น §f${e.other}",
                px + 16, ry + 11, 0xFFFFFF)

            ImageUi.btn(context, field_22793, px + panelW - 58, ry + 2, 44, 16, "§bTP", 0x99113355.toInt(), 0xCC2244AA.toInt(), mouseX, mouseY)
        }

        context.method_25300(field_22793, "§8นับเฉพาะ chunk ที่โหลดอยู่ • พิกัดคือจุดกลาง chunk", px + panelW / 2, py + panelH - 20, 0xFFFFFF)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        for ((i, e) in data.entries.withIndex()) {
            val ry = listY + i * (rowH + 2)
            if (ImageUi.hit(px + panelW - 58, ry + 2, 44, 16, mx, my)) {
                // The payload carries chunk coordinates, not the centre block values shown in the
                // row.
                ClientPlayNetworking.send(ClearlagTpChunkPayload(e.dimension, e.chunkX, e.chunkZ))
                // Opening a null screen closes this one entirely instead of returning to the
                // parent.
                class_310.method_1551().method_1507(null)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        if (k == 256) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(k, s, m)
    }
}
