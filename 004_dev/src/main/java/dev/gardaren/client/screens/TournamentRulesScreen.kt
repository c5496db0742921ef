/*
 * Renders a centred 420×250 panel holding the tournament name, a clipped and scrollable body of
 * rule lines, an optional strip of banned-species icons, a scrollbar and a Back button, all read
 * from TournamentClientState.rulesJson on each frame. The scroll offset comes from SmoothBar,
 * which is ticked with the content height measured during the previous frame. The wheel, drag,
 * release and click handlers offer each event to the bar first. Clicks the bar does not take are
 * tested against the hits list rebuilt during render.
 */
package dev.gardaren.client.screens

import com.google.gson.reflect.TypeToken

import dev.braralin.client.ClientCobblemonBridge
import dev.gardaren.client.TColor
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import dev.melrito.client.SmoothBar

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Rules screen: the full rules text + the banned species as a pokemon icon strip.
 * The body scrolls with a custom scrollbar (thumb drag + wheel).
 * Back and Esc both return to TournamentMenuScreen.
 */
@Environment(EnvType.CLIENT)
class TournamentRulesScreen : class_437(class_2561.method_43470("Rules")) {

    private val hits = mutableListOf<Hit>()
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    private val pw = 420
    private val ph = 250
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    // ── Smooth scroll state, driven by SmoothBar (wheel, thumb drag) ─────────
    private var scroll = 0
    private val bar    = SmoothBar(18f)
    /**
     * contentH is measured after the body is drawn and fed into the next tick, so it starts at 0
     * and the first frame scrolls as if nothing overflowed.
     */
    private var contentH = 0; private var stripH = 0

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        TUi.panel(ctx, px, py, pw, ph)

        val o = TournamentClientState.rulesJson
        val name = o?.get("name")?.asString ?: "Tournament"
        val titleText = class_2561.method_43470("§6RULES §7— §r").method_10852(
            TColor.toText(TColor.clipRaw(name, pw - 120, field_22793)))
        TUi.cT(ctx, field_22793, titleText, px + pw / 2, py + 7, 0xFFFFFF)

        // A missing or malformed array falls back to an empty list instead of throwing out of
        // render.
        val lines: List<String> = try {
            val t = object : TypeToken<List<String>>() {}.type
            TournamentClientState.gson.fromJson<List<String>>(o?.get("lines"), t) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        val banned: List<String> = try {
            val t = object : TypeToken<List<String>>() {}.type
            TournamentClientState.gson.fromJson<List<String>>(o?.get("banned"), t) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }

        // The body shrinks only when there are banned species to show. It runs from py+34 to
        // py+224 (190 tall) without the strip and to py+190 (156 tall) with it.
        stripH = if (banned.isEmpty()) 0 else 34
        val bodyTop = py + 34
        val bodyBot = py + ph - 26 - stripH
        val viewH = bodyBot - bodyTop
        // SmoothBar yields the current scroll offset for this content / view height.
        scroll = bar.tick(contentH, viewH)

        // ── Scrollable rules body (clipped) ─────────────────────────────────
        ctx.method_44379(px + 4, bodyTop, px + pw - 4, bodyBot)
        // Drawing starts above the body top by the scroll offset. Each wrapped segment takes 12
        // pixels, and each source line adds a 2-pixel gap after it.
        var yy = bodyTop - scroll
        for (line in lines) {
            // Lines containing the ban keyword are stripped of their colour codes and
            // drawn fully red. Other lines keep their own colours, and continuation
            // wrap-lines inherit the previous segment's last colour via TColor.trailingColor.
            val isBan = line.contains("ห้าม")
            val base = if (isBan) TColor.strip(line) else line
            var carry = if (isBan) "§c" else ""
            for (seg in wrap(base, pw - 28)) {
                val out = carry + seg
                // Segments outside the visible band still advance yy, so the measured height stays
                // exact.
                if (yy + 12 > bodyTop - 2 && yy < bodyBot + 2)   // cheap cull
                    TUi.t(ctx, field_22793, out, px + 12, yy, 0xFFFFFF)
                carry = if (isBan) "§c" else TColor.trailingColor(out)
                yy += 12
            }
            yy += 2
        }
        // Adding scroll back gives the unscrolled content height, so two one-segment lines give 2
        // × (12 + 2) = 28.
        contentH = (yy + scroll) - bodyTop
        ctx.method_44380()

        // ── Banned-species icon strip ────────────────────────────────────────
        if (banned.isNotEmpty()) {
            yy = bodyBot + 4
            TUi.t(ctx, field_22793, "§cโปเกม่อนที่แบน", px + 12, yy, 0xFFFFFF)
            var ix = px + 12; var iy = yy + 12
            // Each icon advances 18 pixels, and the loop stops once x passes 20 pixels short of
            // the right edge. A species whose item is empty still uses a slot.
            for (sp in banned.take(20)) {                    // cap the number of icons
                val st = ClientCobblemonBridge.pokemonItem(sp)
                if (!st.method_7960()) {
                    ctx.method_51427(st, ix, iy)
                    // Hovering over a drawn icon shows the species name as a tooltip at the mouse.
                    if (mouseX >= ix && mouseX < ix + 16 && mouseY >= iy && mouseY < iy + 16)
                        ctx.method_51438(field_22793, class_2561.method_43470("§f" + sp), mouseX, mouseY)
                }
                ix += 18
                if (ix > px + pw - 20) break
            }
        }

        // ── Scrollbar ────────────────────────────────────────────────────────
        bar.render(ctx, px + pw - 9, bodyTop, bodyBot - bodyTop, mouseX, mouseY)

        // ── Back ────────────────────────────────────────────────────────────
        TUi.gbtn(ctx, field_22793, px + pw / 2 - 40, py + ph - 22, 80, 16, mouseX, mouseY, 0xCC22324E.toInt(), "§fBack")
        // Back runs the same close path as Esc.
        hits.add(Hit(px + pw / 2 - 40, py + ph - 22, 80, 16) { method_25419() })
    }

    /** Word-wrap honouring § codes. */
    private fun wrap(s: String, maxW: Int): List<String> {
        // A string that already fits is returned whole. Otherwise words are joined greedily, and a
        // word too wide on its own is split into chunks that keep a § and its next character
        // together, so a colour code is never cut in two.
        if (field_22793.method_1727(s) <= maxW) return listOf(s)
        val out = mutableListOf<String>(); val sb = StringBuilder()
        fun flush() { if (sb.isNotEmpty()) { out.add(sb.toString()); sb.setLength(0) } }
        for (wd in s.split(" ")) {
            val cand = if (sb.isEmpty()) wd else "$sb $wd"
            if (field_22793.method_1727(cand) <= maxW) { sb.setLength(0); sb.append(cand) }
            else {
                flush()
                if (field_22793.method_1727(wd) <= maxW) sb.append(wd)
                else {
                    var i = 0
                    while (i < wd.length) {
                        val chunk = if (wd[i] == '§' && i + 1 < wd.length) wd.substring(i, i + 2) else wd[i].toString()
                        // The builder is flushed before a chunk would overflow, but never while it
                        // is empty, so a single chunk wider than maxW still gets its own line.
                        if (sb.isNotEmpty() && field_22793.method_1727("$sb$chunk") > maxW) flush()
                        sb.append(chunk); i += chunk.length
                    }
                }
            }
        }
        // A string made only of spaces and wider than maxW yields no words, so it is returned
        // unchanged.
        flush(); return if (out.isEmpty()) listOf(s) else out
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // Every wheel event is consumed, wherever the pointer is.
        bar.wheel(v); return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The bar decides whether a drag or release belongs to it, and only unclaimed events reach
        // the parent.
        if (bar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25421(): Boolean = false

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The scrollbar gets the first chance at a left click, so one click never reaches both the
        // bar and Back.
        if (button == 0 && bar.clicked(mouseX, mouseY)) return true
        if (button == 0) for (hit in hits) {
            if (mouseX >= hit.x && mouseX < hit.x + hit.w && mouseY >= hit.y && mouseY < hit.y + hit.h) {
                TournamentSounds.click(); hit.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    /**
     * Both Esc and Back open a new TournamentMenuScreen instance.
     */
    override fun method_25419() { class_310.method_1551().method_1507(TournamentMenuScreen()) }
}
