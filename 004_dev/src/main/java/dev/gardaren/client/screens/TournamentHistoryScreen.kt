/*
 * Draws a centred panel that lists finished tournaments from TournamentClientState.historyJson,
 * one card for each entry of its "list" array, with a Back button and scrolling driven by a
 * SmoothBar. Each frame clears and rebuilds the hits list of clickable rectangles while it draws,
 * and the click handler tests those same rectangles, so a click acts on what was last drawn. A
 * card's View button sends a "bracket" request with that card's id through GardaRenClient.send.
 * The Back button and closing the screen both open TournamentMenuScreen.
 */
package dev.gardaren.client.screens

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.gardaren.client.GardaRenClient
import dev.gardaren.client.TColor
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothBar

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Completed tournaments as scrollable cards. Click a card's View button to request its bracket. */
@Environment(EnvType.CLIENT)
class TournamentHistoryScreen : class_437(class_2561.method_43470("History")) {

    override fun method_25421() = false

    /**
     * A clickable rectangle recorded while drawing; action runs when a left click lands in
     * x..x+w-1 and y..y+h-1.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()
    private val pw = 440
    private val ph = 252
    /**
     * The panel origin is worked out from the current window size on every read, so the 440x252
     * panel stays centred after a resize; for example, a width of 854 gives px = 207.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    /**
     * The list's pixel offset, taken again from bar.tick on each frame where the list is
     * non-empty.
     */
    private var scroll = 0
    private val bar = SmoothBar(24f)

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partial: Float) {
        method_25420(g, mouseX, mouseY, partial)
        // Cleared before drawing so that hit areas from an earlier frame or scroll position never
        // stay active.
        hits.clear()
        TUi.panel(g, px, py, pw, ph)
        GameUi.title(g, field_22793, "HISTORY", px + pw / 2, py + 7)

        TUi.gbtn(g, field_22793, px + pw - 70, py + 5, 62, 15, mouseX, mouseY, -870174130, "§fBack")
        hits.add(Hit(px + pw - 70, py + 5, 62, 15) { class_310.method_1551().method_1507(TournamentMenuScreen()) })

        val data = TournamentClientState.historyJson
        val list: JsonArray? = data?.getAsJsonArray("list")
        val viewTop = py + 26
        val viewBot = py + ph - 8
        if (list == null || list.size() == 0) {
            TUi.c(g, field_22793, "§7ยังไม่มีทัวร์ที่จบ", px + pw / 2, py + ph / 2, 16777215)
        } else {
            val cardH = 48; val gap = 6
            // The content height is n cards of 48 plus n-1 gaps of 6, which is n*54-6. For
            // example, 5 cards give 264 against a view height of 218 (252-8-26), leaving 46 pixels
            // to scroll.
            scroll = bar.tick(list.size() * (cardH + gap) - gap, viewBot - viewTop)
            // Marks where card buttons begin; the Back button, added before this index, is always
            // kept by the filter below.
            val listStart = hits.size
            g.method_44379(px + 4, viewTop, px + pw - 4, viewBot)
            var y = viewTop - scroll
            for (el in list) {
                val o = el.asJsonObject
                // Only cards that overlap the view (with 2 pixels of slack) are drawn and get a
                // button, but y still moves on for every card so later cards keep their positions.
                if (y + cardH > viewTop - 2 && y < viewBot + 2) {
                    val cx = px + 10; val cw = pw - 28
                    // Hover also needs the pointer inside the visible band, so a card clipped past
                    // the top or bottom edge does not highlight there.
                    val hv = viewTop <= mouseY && mouseY < viewBot && cx <= mouseX && mouseX < cx + cw && y <= mouseY && mouseY < y + cardH
                    GameUi.inset(g, cx, y, cw, cardH, hv)
                    g.method_25294(cx + 1, y + 1, cx + 3, y + cardH - 1, -865972)

                    val name = TColor.clipRaw(o.get("name")?.asString ?: "?", cw - 130, field_22793)
                    TUi.tT(g, field_22793,
                        TColor.toText(name).method_10852(class_2561.method_43470(" §7· ${o.get("finishedAt")?.asString ?: ""}")),
                        cx + 8, y + 5, 16777215)
                    val podium = "§eที่ 1 §f${renderWho(o, "champion")}  §7ที่ 2 §f${renderWho(o, "runnerUp")}  §6ที่ 3 §f${renderWho(o, "third")}"
                    TUi.t(g, field_22793, podium, cx + 8, y + 20, 16777215)
                    val id = o.get("id")?.asString ?: ""
                    TUi.gbtn(g, field_22793, cx + cw - 78, y + cardH - 20, 72, 15, mouseX, mouseY, -868976424, "§fView")
                    // Each button captures its own card's id; when the id is missing, an empty
                    // string is sent.
                    hits.add(Hit(cx + cw - 78, y + cardH - 20, 72, 15) {
                        GardaRenClient.send("bracket", JsonObject().apply { addProperty("id", id) }.toString())
                    })
                    val count = o.get("count")?.asInt ?: 0
                    TUi.t(g, field_22793, "§7$count คน", cx + 8, y + cardH - 16, 16777215)
                }
                y += cardH + gap
            }
            g.method_44380()
            // Drop card buttons that are scrolled (partly) outside the visible area
            val kept = hits.filterIndexed { i, h -> i < listStart || (h.y >= viewTop && h.y + h.h <= viewBot) }
            hits.clear(); hits.addAll(kept)
            bar.render(g, px + pw - 14, viewTop, viewBot - viewTop, mouseX, mouseY)
        }
    }

    private fun renderWho(o: JsonObject, k: String) =
        field_22793.method_27523(o.get(k)?.asString ?: "-", 70)

    /**
     * The scroll is always consumed; only the vertical amount reaches the bar.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean { bar.wheel(v); return true }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(mouseY)) return true; return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true; return super.method_25406(mouseX, mouseY, button)
    }
    /**
     * The scrollbar gets a left click first. Otherwise hits are checked in insertion order (Back
     * first, then cards from top to bottom), and the first match plays a click and runs its
     * action.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && bar.clicked(mouseX, mouseY)) return true
        if (button == 0) for (h in hits) {
            if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
                TournamentSounds.click(); h.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Closing goes back to the tournament menu instead of leaving the screen.
     */
    override fun method_25419() { class_310.method_1551().method_1507(TournamentMenuScreen()) }
}
