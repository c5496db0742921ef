/*
 * Draws a centred panel that lists the pasture's job keys with an ON/OFF button each, and sends a
 * toggle request to the server when a button is clicked. Each frame rebuilds the `hits` list of
 * clickable rectangles, and the mouse handler tests clicks against that list. GridScroller handles
 * the list's scrolling, wheel and drag input. `refresh` replaces `data` only when the incoming key
 * matches. Clicking a toggle does not change local state; the new value shows only after the
 * server's data arrives through `refresh`.
 */
package dev.fennoza.client

import dev.fennoza.network.WorkerJobTogglePayload
import dev.fennoza.network.WorkerJobsPayload
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.min

/** Client-only Pasture jobs panel: list of worker abilities, each with an ON/OFF toggle that is sent
 *  to the server via [WorkerJobTogglePayload]. */
@Environment(EnvType.CLIENT)
class WorkerJobsScreen(
    var data: WorkerJobsPayload,
    private val parent: class_437?,
) : class_437(class_2561.method_43470("Pasture Jobs")) {

    /**
     * Panel size and top-left corner start at 330x240 and are recomputed in method_25426.
     */
    private var W = 330; private var H = 240
    private var px = 0; private var py = 0
    /**
     * Click targets from the most recent draw, in the order they were added.
     */
    private val hits = ArrayList<Hit>()

    // scrollable ability list (1 column, 26px rows)
    private var bar = GridScroller(1, 7, ROW_H)

    override fun method_25421() = false

    override fun method_25426() {
        super.method_25426()
        // Caps the panel at 330x240, or at the available size minus 8 if that is smaller, then
        // centres it.
        W = min(330, field_22789 - 8); H = min(240, field_22790 - 8)
        px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
    }

    /** Applies updated data from the server, but only for the pasture this window shows. */
    fun refresh(newData: WorkerJobsPayload) {
        if (newData.key == data.key) data = newData
    }

    /**
     * Inclusive click rectangle paired with the action to run when it is hit.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        /**
         * Clearing first keeps targets from earlier frames from piling up.
         */
        hits.clear()
        method_25420(g, mx, my, pt)
        PastureUi.drawPanel(g, px, py, W, H, 0x3A40C080, 0x40C080)
        g.method_51433(field_22793, "‹ Back", px + PAD, py + 7, 0x8A8A92, false)
        hits.add(Hit(px + PAD - 2, py + 3, 46, 14) { method_25419() })
        val title = if (data.name.isBlank()) "Pasture Jobs" else "Jobs: ${data.name}"
        g.method_25300(field_22793, "§a${field_22793.method_27523(title, W - 110)}", px + W / 2, py + 7, 0xFFFFFF)

        val top = py + 26; val bottom = py + H - 24
        /**
         * With the default H of 240, the list band is 190px tall, which gives 7 rows (182px).
         */
        val rows = ((bottom - top) / ROW_H)
        val jobs = data.jobs
        if (bar.visibleRows != rows) bar = GridScroller(1, rows.coerceAtLeast(1), ROW_H)
        bar.update(jobs.size)
        val viewBottom = top + rows * ROW_H
        val rw = W - PAD * 2
        /**
         * Clips drawing to the list band so rows shifted by subPx do not spill outside it.
         */
        g.method_44379(px + PAD, top, px + PAD + rw, viewBottom)
        /**
         * Marks where row hits begin, so the filter below keeps the earlier Back hit.
         */
        val from = hits.size
        /**
         * The inclusive range draws one extra row, which fills the gap left when the list is
         * scrolled part-way through a row.
         */
        for (r in 0..rows) {
            val i = bar.firstRow + r
            if (i >= jobs.size) break
            val (id, enabled) = jobs[i]
            val ry = top + r * ROW_H - bar.subPx
            // Rows that are only partly inside the band get a mouse x of -1, so their button never
            // shows a hover state.
            val cMx = if (ry < top || ry + ROW_H - 2 > viewBottom) -1 else mx
            g.method_25294(px + PAD, ry, px + PAD + rw, ry + ROW_H - 2, 0x22000000)
            g.method_25303(field_22793, "§f${field_22793.method_27523(id, rw - 56)}", px + PAD + 3, ry + 3, 0xFFFFFF)
            g.method_25303(field_22793, "§7${field_22793.method_27523(DESC[id] ?: "", rw - 56)}", px + PAD + 3, ry + 13, 0xAAAAAA)
            val bx = px + PAD + rw - 46
            PastureUi.button(g, bx, ry + 4, 42, 17, cMx, my,
                if (enabled) 0xBB11AA33.toInt() else 0xBBCC1111.toInt(),
                if (enabled) 0xFF55FF77.toInt() else 0xFFFF6666.toInt(),
                if (enabled) "ON" else "OFF")
            // The lambda captures `enabled` as drawn, so each click requests the opposite of what
            // is currently displayed.
            hits.add(Hit(bx, ry + 4, 42, 17) { ClientPlayNetworking.send(WorkerJobTogglePayload(data.key, id, !enabled)); PastureSounds.click() })
        }
        g.method_44380()
        // drop row hits whose actual row pixels are outside the visible band (scissor already culls drawing)
        val kept = hits.filterIndexed { k, h ->
            if (k < from) true else !(h.y - 4 < top || h.y - 4 + ROW_H - 2 > viewBottom)
        }
        /**
         * Subtracting 4 from h.y recovers the row's top; any row not fully inside the band loses
         * its click target.
         */
        hits.clear(); hits.addAll(kept)
        bar.render(g, px + W - PAD + 2, top, rows * ROW_H, mx, my)

        /**
         * The footer is drawn after the clip is removed, so it shows below the list.
         */
        g.method_25300(field_22793, "§8เปิด/ปิดงานของ Pasture นี้ • มีผลทันที", px + W / 2, py + H - 15, 0x777777)
    }

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        // Only the left button is handled here, and the scroller sees the click first.
        if (btn == 0) { if (bar.clicked(mx, my)) return true
            // The first hit rectangle that contains the point wins and consumes the click.
            for (h in hits.toList()) if (mx >= h.x && mx <= h.x + h.w && my >= h.y && my <= h.y + h.h) { h.action(); return true }
        }
        return super.method_25402(mx, my, btn)
    }

    /**
     * Every wheel event is consumed, and the horizontal amount is ignored.
     */
    override fun method_25401(mx: Double, my: Double, hAmt: Double, vAmt: Double): Boolean { bar.scrolled(vAmt); return true }
    override fun method_25403(mx: Double, my: Double, btn: Int, dx: Double, dy: Double): Boolean { if (bar.dragged(my)) return true; return super.method_25403(mx, my, btn, dx, dy) }
    override fun method_25406(mx: Double, my: Double, btn: Int): Boolean { if (bar.released()) return true; return super.method_25406(mx, my, btn) }
    /**
     * Returns to the parent screen when one was given, otherwise falls back to the default close.
     */
    override fun method_25419() { if (parent != null) field_22787?.method_1507(parent) else super.method_25419() }

    companion object {
        const val PAD = 10
        const val ROW_H = 26

        /** Thai description per ability key. */
        val DESC: Map<String, String> = mapOf(
            "ApricornHarvester" to "เก็บ Apricorn ที่โตแล้วในชังก์",
            "AmethystHarvester" to "เก็บผลึก Amethyst ที่โตเต็ม",
            "BerryHarvester" to "เก็บเบอร์รี่ที่สุกแล้ว",
            "CaneHarvester" to "ตัด Sugar Cane / Bamboo เหนือราก (โตกลับเอง)",
            "CropHarvester" to "เก็บ + ปลูกพืชซ้ำ (ข้าวสาลี, พืช Delight ฯลฯ)",
            "GemHarvester" to "เก็บเจมธาตุ + ปลูกลง Crystal Core เอง",
            "GroundItemGatherer" to "เก็บของที่ตกอยู่บนพื้นในชังก์",
            "Healer" to "รักษาโปเกม่อนในฟาร์มให้ฟื้น",
            "HoneyCollector" to "เก็บน้ำผึ้งจากรัง/รวงผึ้ง",
            "GourdHarvester" to "เก็บฟักทอง/แตงโมที่งอกจากต้น (ไม่แตะของที่วางเอง)",
            "NetherwartHarvester" to "เก็บ Netherwart ที่โตแล้ว",
            "Shearer" to "ตัดขนแกะที่ขนยาวแล้วเก็บขนลงกล่อง (Scizor)",
            "TumblestoneHarvester" to "เก็บ Tumblestone ที่โตเต็ม",
        )
    }
}
