/*
 * Edits the item-to-points map stored under "donatePoints" in the parent screen's quest JSON. The
 * map is copied into an ordered list on construction and shown as a seven-row scrolling window,
 * with one points text box per visible slot. Each frame the render pass rebuilds the clickable hit
 * areas, and mouse clicks run the first area that matches. Because slot i always shows entry i +
 * scroll, typed values must be committed before the scroll position or the list changes. Back,
 * Done and Escape all write the list back to the parent and reopen it.
 */
package dev.ixnedor.client

import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import net.minecraft.class_1799
import net.minecraft.class_1935
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7923

/** Donate list editor — item + points. */
@Environment(EnvType.CLIENT)
class WqDonateEditScreen(private val parent: WqQuestEditScreen) : class_437(class_2561.method_43470("Donate List")) {
    /**
     * Keeps the JSON entry order. A value that cannot be read as a long becomes 1, and anything
     * below 1 is raised to 1, so 0 and -5 both load as 1. A missing object gives an empty list.
     */
    private val list: MutableList<Pair<String, Long>> = run {
        val out = mutableListOf<Pair<String, Long>>()
        parent.q.getAsJsonObject("donatePoints")?.entrySet()?.forEach { (id, v) ->
            out += id to (runCatching { v.asLong }.getOrDefault(1L)).coerceAtLeast(1L)
        }
        out
    }
    private val pw = 380
    private val ph = 250
    /**
     * Recomputed on every access so the panel stays centred after a resize; a width of 480 gives
     * px = (480 - 380) / 2 = 50.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    override fun method_25421() = false

    private val rowH = 22
    private val maxVisible = 7
    private val listY get() = py + 40
    private var scroll = 0
    /**
     * The scroller owns the real scroll position, and scroll is a copy that render compares
     * against firstRow to detect a change.
     */
    private val bar = GridScroller(1, maxVisible, 0)
    private var status: String = ""

    private val ptsFields = ArrayList<class_342>()
    /**
     * Only successful lookups are cached, so an unknown id is looked up again every frame.
     */
    private val stackCache = HashMap<String, class_1799>()

    override fun method_25426() {
        super.method_25426()
        // Init can run again, for example on resize or when returning from the picker, so old
        // boxes are dropped before seven new ones are placed.
        ptsFields.clear()
        repeat(maxVisible) {
            val f = class_342(field_22793, px + pw - 96, listY + it * rowH + 3, 52, 14, class_2561.method_43470(""))
            f.method_1880(9)
            method_37063(f); ptsFields += f
        }
        refreshFields()
    }

    private fun refreshFields() {
        for (i in 0 until maxVisible) {
            val idx = i + scroll; val f = ptsFields.getOrNull(i) ?: continue
            // Boxes past the end of the list are hidden and emptied.
            if (idx < list.size) { f.field_22764 = true; f.method_1852(list[idx].second.toString()) }
            else { f.field_22764 = false; f.method_1852("") }
        }
    }

    /** Write edited points-box values back into list (call before reindexing). */
    private fun commitFields() {
        for (i in 0 until maxVisible) {
            // Text that does not parse as a long leaves the old value. Parsed values are clamped
            // to 1..1,000,000, so "0" becomes 1 and "2000000" becomes 1000000.
            val idx = i + scroll; if (idx >= list.size) break
            ptsFields.getOrNull(i)?.method_1882()?.trim()?.toLongOrNull()?.let { list[idx] = list[idx].first to it.coerceIn(1L, 1_000_000L) }
        }
    }

    private fun stackFor(id: String): class_1799? {
        stackCache[id]?.let { return it }
        return try {
            val rid = class_2960.method_12829(id) ?: return null
            val it = class_7923.field_41178.method_10223(rid)
            // Comparing the found item's id with the requested one rejects lookups that return a
            // different item, so unknown ids fall back to red text.
            if (class_7923.field_41178.method_10221(it).toString() == rid.toString()) class_1799(it as class_1935).also { s -> stackCache[id] = s } else null
        } catch (_: Exception) { null }
    }

    private fun darker(c: Int, f: Float = 0.66f): Int {
        val a = (c ushr 24) and 0xFF
        // Scales each colour channel and keeps alpha; 0xFF804020 with 0.66 gives 0xFF542A15
        // (128→84, 64→42, 32→21).
        val r = (((c ushr 16) and 0xFF) * f).toInt(); val g = (((c ushr 8) and 0xFF) * f).toInt(); val b = ((c and 0xFF) * f).toInt()
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }
    private fun btn(c: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int, base: Int, label: String) {
        dev.melrito.client.GameUi.legacyButton(c, field_22793, x, y, w, h, mx, my, base, label)
    }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, td: Float) {
        // Hit areas are rebuilt each frame so they match the rows currently on screen.
        hits.clear()
        method_25420(ctx, mx, my, td)
        val x = px; val y = py

        dev.melrito.client.GameUi.panel(ctx, x, y, pw, ph)

        ctx.method_51433(field_22793, "‹ Back", x + 8, y + 7, 0x8A8A92, false); hits += Hit(x + 8, y + 4, 40, 12) { back() }
        dev.melrito.client.GameUi.title(ctx, field_22793, "DONATE ITEMS", x + pw / 2, y + 5)

        ctx.method_25303(field_22793, "§7Item §8([1] [2] ในชื่อเควส = ลำดับแถว)", x + 14, y + 27, 0xFFFFFF)
        ctx.method_25303(field_22793, "§7Points", x + pw - 96, y + 27, 0xFFFFFF)

        bar.update(list.size)
        // Commits before moving the window, otherwise typed values would be written to the entries
        // that scroll into those slots.
        if (bar.firstRow != scroll) { commitFields(); scroll = bar.firstRow; refreshFields() }
        var hoverStack: class_1799? = null
        repeat(maxVisible) {
            val idx = it + scroll; if (idx >= list.size) return@repeat
            val id = list[idx].first
            val ry = listY + it * rowH
            ctx.method_25294(x + 10, ry, x + pw - 10, ry + rowH - 2, if (idx % 2 == 0) 0x33000000 else 0x22000000)
            // [n] = row position badge
            ctx.method_25303(field_22793, "§8[${idx + 1}]", x + 13, ry + 6, 0xFFFFFF)
            val st = stackFor(id)
            if (st != null) {
                ctx.method_51427(st, x + 34, ry + 2)
                // The hovered stack is only remembered here; its tooltip is drawn after super so
                // it sits above the widgets.
                if (mx in (x + 34)..(x + 50) && my in (ry + 2)..(ry + 18)) hoverStack = st
                ctx.method_27535(field_22793, st.method_7964(), x + 54, ry + 6, 0xFFFFFF)
            } else ctx.method_25303(field_22793, "§c$id", x + 54, ry + 6, 0xFFFFFF)
            ctx.method_25303(field_22793, "§c✖", x + pw - 28, ry + 6, 0xFFFFFF)
            // Each closure captures its own idx. Committing first keeps pending edits, and the
            // refresh shifts the later values up one slot.
            hits += Hit(x + pw - 32, ry, 18, rowH - 2) { commitFields(); list.removeAt(idx); refreshFields(); status = "§aลบแล้ว" }
        }
        bar.render(ctx, x + pw - 8, listY, maxVisible * rowH - 2, mx, my)
        if (list.isEmpty()) {
            ctx.method_25303(field_22793, "§8ยังไม่มีของ — กด + Pick from bag", x + 16, listY + 6, 0x777777)
        }
        if (list.size > maxVisible) ctx.method_25303(field_22793, "§8(${list.size} ชิ้น)", x + pw - 190, y + 27, 0x777777)

        // bottom bar
        btn(ctx, x + 14, y + ph - 26, 130, 18, mx, my, 0xCC7A38C6.toInt(), "§f+ Pick from bag")
        hits += Hit(x + 14, y + ph - 26, 130, 18) {
            // Returning from the picker re-runs init, which refills the boxes from the list, so
            // uncommitted text would otherwise be lost.
            commitFields()
            class_310.method_1551().method_1507(WqInvPickScreen(this, "PICK DONATE ITEM") { st ->
                val id = class_7923.field_41178.method_10221(st.method_7909()).toString()
                // Ids already in the list are ignored, and new items start at 1 point.
                if (list.none { it.first == id }) list += id to 1L
                status = "§aเพิ่ม ${st.method_7964().string} แล้ว — ตั้งแต้มในช่องท้ายแถว"
            })
        }
        btn(ctx, x + pw - 110, y + ph - 26, 96, 18, mx, my, 0xEE3478D8.toInt(), "§fDone")
        hits += Hit(x + pw - 110, y + ph - 26, 96, 18) { back() }
        if (status.isNotBlank()) ctx.method_25303(field_22793, status, x + 150, y + ph - 21, 0xFFFFFF)

        super.method_25394(ctx, mx, my, td)
        hoverStack?.let { ctx.method_51446(field_22793, it, mx, my) }
    }

    private fun back() {
        commitFields()
        // Rebuilds the object from the list and replaces the parent's entry, so removed items
        // disappear and the order follows the list.
        val out = com.google.gson.JsonObject()
        for ((id, p) in list) out.addProperty(id, p)
        parent.q.add("donatePoints", out)
        WqSounds.click()
        class_310.method_1551().method_1507(parent)
    }

    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = mutableListOf<Hit>()

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        /**
         * The scroller gets left clicks first. Hit edges are inclusive, and only the first
         * matching area runs.
         */
        if (btn == 0 && bar.clicked(mx, my)) return true
        if (btn == 0) for (h in hits.toList())
            if (mx >= h.x && mx <= h.x + h.w && my >= h.y && my <= h.y + h.h) { WqSounds.click(); h.action(); return true }
        return super.method_25402(mx, my, btn)
    }
    /**
     * Wheel input always goes to the scroller and is reported as handled.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { bar.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean { if (bar.dragged(my)) return true; return super.method_25403(mx, my, button, dx, dy) }
    override fun method_25406(mx: Double, my: Double, button: Int): Boolean { if (bar.released()) return true; return super.method_25406(mx, my, button) }
    /**
     * 256 is the GLFW Escape key, routed through back so edits are saved as with Done.
     */
    override fun method_25404(k: Int, s: Int, m: Int): Boolean = if (k == 256) { back(); true } else super.method_25404(k, s, m)
}
