/*
 * Lets the user edit the parent quest's "speciesFilter" JSON array: a text field narrows a species
 * pool by prefix, clicking a suggestion appends it to an in-memory list, and clicking a row's ✖
 * removes it. Each render rebuilds the list of clickable regions in draw order, and the click
 * handler tests only those, so clicks always act on what the last frame showed. Two GridScrollers
 * hold the scroll state of the two lists and receive the wheel, drag and release events. Back,
 * Done and Escape all write the list back to parent.q and reopen the parent.
 */
package dev.ixnedor.client

import com.google.gson.JsonArray
import dev.braralin.client.ClientCobblemonBridge
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * Pick species: an **autocomplete search** over the species list, plus the
 * selected set with per-item remove + scroll. Empty selection = match all.
 * Suggestions leave out species already picked.
 */
@Environment(EnvType.CLIENT)
class WqSpeciesEditScreen(private val parent: WqQuestEditScreen) :
    class_437(class_2561.method_43470("Species Filter")) {

    /**
     * Copies the filter once at construction, lowercased. Entries that are not strings (the
     * runCatching) or are blank are skipped, a missing array gives an empty list, and duplicates
     * are kept.
     */
    private val selected: MutableList<String> = run {
        val out = mutableListOf<String>()
        parent.q.getAsJsonArray("speciesFilter")?.forEach { e ->
            runCatching { e.asString }.getOrNull()?.takeIf { it.isNotBlank() }?.let { out.add(it.lowercase()) }
        }
        out
    }

    /** Prefer fishable species when the quest type is FISHING. */
    private val fishingOnly: Boolean = (parent.q.get("type")?.let { if (it.isJsonPrimitive) it.asString else null } ?: "") == "FISHING"

    private val pw = 360
    private val ph = 268
    /**
     * px and py are recomputed from the current width and height on every read, so the panel stays
     * centred after a resize.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    private var searchF: class_342? = null
    /**
     * The scrollers' row counts and pitches repeat sugRows/sugRowH and selRows/selRowH, which the
     * layout math uses, so both must change together.
     */
    private val sugBar = GridScroller(cols = 1, visibleRows = 7, pitch = 11)
    private val selBar = GridScroller(cols = 1, visibleRows = 4, pitch = 13)
    private val sugRows = 7
    private val sugRowH = 11
    private val selRows = 4
    private val selRowH = 13

    // list positions anchored from py
    private val sugY get() = py + 48
    /**
     * Puts the selected list below the suggestion area: py + 48 + 7*11 + 16 = py + 141.
     */
    private val selY get() = py + 48 + sugRows * sugRowH + 16

    /**
     * Holds click regions for the current frame only. Each Hit pairs a rectangle with the action
     * to run.
     */
    private val hits = ArrayList<Hit>()
    @Environment(EnvType.CLIENT)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    override fun method_25421() = false

    override fun method_25426() {
        super.method_25426()
        searchF = class_342(field_22793, px + 14, py + 26, pw - 28, 14, class_2561.method_43470("")).apply {
            method_1880(40)
            // Reads the previous field's text before searchF is replaced, so typed text survives a
            // repeated init such as a resize. The callback below puts the suggestion list back at
            // its top row.
            method_1852(searchF?.method_1882() ?: "")
            method_47404(class_2561.method_43470("§8พิมพ์ค้นหา เช่น gre → greninja"))
            method_1863 { sugBar.reset() }
            method_25365(true)
            method_37063(this)
            method_48265(this)
        }
    }

    /**
     * Uses the fishable list when the quest type is FISHING and that list is non-empty. Otherwise
     * it falls back to every species name from the bridge.
     */
    private fun source(): List<String> {
        if (fishingOnly) {
            val f = ClientWqState.view.fishableSpecies
            if (f.isNotEmpty()) return f
        }
        return ClientCobblemonBridge.listSpeciesNames()
    }

    /** Suggestions = species matches (prefix filter) not already selected. */
    private fun matches(): List<String> {
        val q = (searchF?.method_1882() ?: "").trim().lowercase()
        val pool = source()
        // An empty query lists the whole pool. "gre" keeps only names that start with "gre".
        val base = if (q.isEmpty()) pool else pool.filter { it.startsWith(q) }
        // Drops species that are already picked, then caps the result at 300 entries.
        return base.filter { it !in selected }.take(300)
    }

    /**
     * Scales each colour channel by f and keeps alpha. For example, 0xFF808080 at 0.66 gives
     * 128*0.66 = 84, which is 0xFF545454.
     */
    private fun darker(c: Int, f: Float = 0.66f): Int {
        val a = (c ushr 24) and 0xFF
        val r = (((c ushr 16) and 0xFF) * f).toInt()
        val g = (((c ushr 8) and 0xFF) * f).toInt()
        val b = ((c and 0xFF) * f).toInt()
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    private fun btn(c: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int, base: Int, label: String) =
        GameUi.legacyButton(c, field_22793, x, y, w, h, mx, my, base, label)

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Clearing first keeps regions from earlier frames from staying clickable.
        hits.clear(); method_25420(ctx, mouseX, mouseY, delta)
        val x = px; val y = py
        GameUi.panel(ctx, x, y, pw, ph)
        // back button (top-left)
        val tr = field_22793
        ctx.method_51433(tr, "‹ Back", x + 8, y + 7, 0x8A8A92, false)
        hits.add(Hit(x + 8, y + 4, 40, 12) { back() })
        GameUi.title(ctx, tr, "PICK SPECIES", x + pw / 2, y + 5)

        // autocomplete suggestion list (clipped scroll)
        val sug = matches()
        sugBar.update(sug.size)
        val sBottom = sugY + sugRows * sugRowH
        run {
            val from = hits.size
            ctx.method_44379(x + 14, sugY, x + pw - 14, sBottom)
            // The range is inclusive, so it draws one row more than is visible. subPx shifts rows
            // up by the pixel scroll offset, and the extra row fills the gap at the bottom while
            // the scissor hides the overflow.
            for (i in 0..sugRows) {
                val idx = i + sugBar.firstRow
                if (idx >= sug.size) break
                val ry = sugY + i * sugRowH - sugBar.subPx
                // Highlights a row only when it lies fully inside the clip.
                val hov = ry >= sugY && ry + sugRowH <= sBottom &&
                    mouseX in (x + 14)..(x + pw - 18) && mouseY in ry..(ry + sugRowH - 1)
                if (hov) ctx.method_25294(x + 14, ry, x + pw - 18, ry + sugRowH - 1, 0x55304060)
                ctx.method_25303(tr, "§7+ §f${sug[idx]}", x + 18, ry + 1, 0xFFFFFF)
                val name = sug[idx]
                // Captures the name so that a click appends that exact species and returns the
                // suggestions to the top.
                hits.add(Hit(x + 14, ry, pw - 32, sugRowH - 1) { selected.add(name); sugBar.reset() })
            }
            // Drops the hit regions of rows cut off by the clip, so clicking a half-hidden row
            // does nothing.
            ctx.method_44380(); keepWhole(from, sugY, sBottom)
        }
        sugBar.render(ctx, x + pw - 17, sugY, sugRows * sugRowH, mouseX, mouseY)
        if (sug.isEmpty()) ctx.method_25303(tr, "§8ไม่พบ — ลองคำอื่น", x + 18, sugY + 1, 0x777777)

        // selected list
        ctx.method_25294(x + 12, selY - 12, x + pw - 12, selY - 11, 0x33FFFFFF)
        ctx.method_25303(tr, "§6Selected (${selected.size}) §8(✖ ลบ · ว่าง = ทุกตัว" + (if (fishingOnly) "ที่ตกได้" else "") + ")", x + 14, selY - 9, 0xFFFFFF)
        selBar.update(selected.size)
        val lTop = selY + 3; val lBottom = lTop + selRows * selRowH
        run {
            val from2 = hits.size
            ctx.method_44379(x + 14, lTop, x + pw - 14, lBottom)
            for (i in 0..selRows) {
                val idx = i + selBar.firstRow
                if (idx >= selected.size) break
                val ry = lTop + i * selRowH - selBar.subPx
                ctx.method_25294(x + 14, ry, x + pw - 20, ry + selRowH - 2, if (idx % 2 == 0) 0x33000000 else 0x22000000)
                ctx.method_25303(tr, "§f${selected[idx]}", x + 18, ry + 2, 0xFFFFFF)
                ctx.method_25303(tr, "§c✖", x + pw - 32, ry + 2, 0xFFFFFF)
                // The index is captured at render time. A click runs one action and then returns,
                // so at most one row is removed per frame.
                hits.add(Hit(x + pw - 36, ry, 16, selRowH - 2) { selected.removeAt(idx) })
            }
            ctx.method_44380(); keepWhole(from2, lTop, lBottom)
        }
        selBar.render(ctx, x + pw - 17, lTop, selRows * selRowH, mouseX, mouseY)
        if (selected.isEmpty()) ctx.method_25303(tr, "§8ยังไม่เลือก = นับทุก species", x + 18, selY + 5, 0x777777)

        btn(ctx, x + pw - 110, y + ph - 24, 96, 16, mouseX, mouseY, 0xEE3478D8.toInt(), "§fDone")
        hits.add(Hit(x + pw - 110, y + ph - 24, 96, 16) { back() })
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun back() {
        // Writes a fresh array that replaces the old one. An empty array means every species
        // matches.
        val arr = JsonArray(); selected.forEach { arr.add(it) }
        parent.q.add("speciesFilter", arr)
        WqSounds.click()
        class_310.method_1551().method_1507(parent)
    }

    private fun keepWhole(from: Int, top: Int, bottom: Int) {
        // Keeps regions added before from, and keeps new ones only when they lie wholly within
        // top..bottom. With top 100 and bottom 177, a row at y 172 with h 10 ends at 182 and is
        // dropped.
        val kept = hits.filterIndexed { i, h -> i < from || (h.y >= top && h.y + h.h <= bottom) }
        hits.clear(); hits.addAll(kept)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // The scrollbars get first claim on a left click.
        if (button == 0 && (sugBar.clicked(mx, my) || selBar.clicked(mx, my))) return true
        // The first matching region wins, in the order added: Back, suggestions, selected rows,
        // then Done.
        if (button == 0) for (h in hits.toList()) if (mx >= h.x && mx <= h.x + h.w && my >= h.y && my <= h.y + h.h) {
            WqSounds.click(); h.action(); return true
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25401(mx: Double, my: Double, horizontal: Double, vertical: Double): Boolean {
        // The divider line at selY - 12 splits the panel, so scrolling above it moves the
        // suggestions and below it moves the selected list. The event is always consumed.
        if (my < selY - 12) sugBar.scrolled(vertical) else selBar.scrolled(vertical); return true
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (sugBar.dragged(my) || selBar.dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        // Both scrollers are released before the results are checked, so neither stays in a drag.
        val a = sugBar.released(); val b = selBar.released()
        if (a || b) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Escape saves the selection exactly as Back does.
        if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { back(); return true }
        return super.method_25404(k, s, m)
    }
}
