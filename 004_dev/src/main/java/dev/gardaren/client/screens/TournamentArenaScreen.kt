/*
 * Draws an admin panel for one tournament's arenas and teleport points, and turns every button
 * into a message sent through GardaRenClient.send. The tournament is reread from
 * TournamentClientState.adminJson by id on each draw. Each draw also clears and rebuilds the hits
 * list as buttons are painted, and the mouse-press handler searches that list, so a click only
 * reaches buttons from the latest pass. The arena list's scroll offset comes from a SmoothBar,
 * which the wheel, drag, press and release handlers feed.
 */
package dev.gardaren.client.screens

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

@Environment(EnvType.CLIENT)
class TournamentArenaScreen(private val tournamentId: String) : class_437(class_2561.method_43470("Arenas")) {

    /**
     * Filled in drawing order; when rectangles overlap, the press handler runs the first match.
     */
    private val hits = ArrayList<Hit>()

    private val pw = 400
    private val ph = 252

    /**
     * Recomputed on every read so the panel stays centred after a resize, e.g. a width of 854
     * gives px 227.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    private var scroll = 0
    private val bar = SmoothBar(20f)

    /**
     * Left empty because every draw reads adminJson afresh, so nothing is cached here.
     */
    fun refresh() {}

    /**
     * Returns null when admin data is absent, has no tournaments array or has no entry with this
     * id; callers then show an empty list and every point as unset.
     */
    private fun tournament(): JsonObject? {
        val resp = TournamentClientState.adminJson ?: return null
        val list = resp.getAsJsonArray("tournaments") ?: return null
        return list.map { it.asJsonObject }.firstOrNull { it.get("id")?.asString == tournamentId }
    }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        this.method_25420(ctx, mx, my, delta)
        hits.clear()

        TUi.panel(ctx, px, py, pw, ph)
        val tj = tournament()
        // The title strips the name with TColor.strip and trims it to pw - 220 = 180 pixels, using
        // an empty name when it is missing.
        TUi.c(ctx, field_22793, "§bArenas §7— §f${field_22793!!.method_27523(TColor.strip(tj?.get("name")?.asString ?: ""), pw - 220)}", px + pw / 2, py + 9, 0xFFFFFF)
        TUi.t(ctx, field_22793, "§7ยืนตรงจุดที่ต้องการ แล้วกด §fSet §7(ปิดเมนูเพื่อขยับ)", px + 12, py + 24, 0xAAAAAA)

        btn(ctx, mx, my, px + pw - 96, py + 6, 88, 16, "§f+ New Arena", 0xBB11AA33.toInt(), 0xFF55FF77.toInt()) {
            GardaRenClient.send("adminAddArena", "{\"id\":\"$tournamentId\"}")
        }

        val arenas = tj?.getAsJsonArray("arenas")
        val rowH = 26
        val top = py + 38
        val bottom = py + ph - 42
        // Content height is rows × 26 + 2, e.g. 5 arenas give 132 against a 172-pixel viewport (ph
        // - 80).
        scroll = bar.tick(((arenas?.size() ?: 0) * rowH) + 2, bottom - top)
        var cy = py + 40 - scroll
        // Marks where list buttons begin, so the filter below leaves the header's New Arena button
        // alone.
        val start = hits.size
        ctx.method_44379(px + 4, top, px + pw - 4, bottom)
        arenas?.forEach { el ->
            val a = el.asJsonObject
            val id = a.get("id").asInt
            val p1set = a.getAsJsonObject("pos1")?.get("set")?.asBoolean ?: false
            val p2set = a.getAsJsonObject("pos2")?.get("set")?.asBoolean ?: false
            // Rows fully outside the list area, with a 2-pixel margin, are not drawn but still
            // advance cy, so later rows keep their places.
            if (cy + 24 > top - 2 && cy < bottom + 2) {
                GameUi.soft(ctx, px + 10, cy, px + pw - 10, cy + 22, 0xFF1E1E22.toInt())
                TUi.t(ctx, field_22793, "§fArena $id", px + 16, cy + 7, 0xFFFFFF)

                btn(ctx, mx, my, px + 70, cy + 3, 78, 16, if (p1set) "§aP1 OK" else "§7Set P1",
                    if (p1set) 0xBB2E7D3A.toInt() else 0xBB886622.toInt(), 0xFFDDAA44.toInt()) {
                    GardaRenClient.send("adminSetArena", "{\"id\":\"$tournamentId\",\"arena\":$id,\"slot\":1}")
                }
                btn(ctx, mx, my, px + 152, cy + 3, 78, 16, if (p2set) "§aP2 OK" else "§7Set P2",
                    if (p2set) 0xBB2E7D3A.toInt() else 0xBB886622.toInt(), 0xFFDDAA44.toInt()) {
                    GardaRenClient.send("adminSetArena", "{\"id\":\"$tournamentId\",\"arena\":$id,\"slot\":2}")
                }
                btn(ctx, mx, my, px + pw - 60, cy + 3, 40, 16, "§cDel", 0xBBCC1111.toInt(), 0xFFFF6666.toInt()) {
                    GardaRenClient.send("adminDelArena", "{\"id\":\"$tournamentId\",\"arena\":$id}")
                }
            }
            cy += rowH
        }
        ctx.method_44380()
        // Drops list buttons that are even partly outside top..bottom, so a clipped button cannot
        // be clicked; entries before start are always kept.
        val kept = hits.filterIndexed { i, h -> i < start || (h.y >= top && h.y + h.h <= bottom) }
        hits.clear(); hits.addAll(kept)
        bar.render(ctx, px + pw - 9, top, bottom - top, mx, my)

        // footer: ready / spectator / back
        val rr = tj?.getAsJsonObject("readyRoom")
        val sp = tj?.getAsJsonObject("spectatorPoint")
        val fy = py + ph - 38
        TUi.t(ctx, field_22793, "§7จุดเทเลพอร์ต:", px + 12, fy + 5, 0xAAAAAA)
        val rset = rr?.get("set")?.asBoolean ?: false
        // The label and colour only reflect the server's set flag, and a press sends the same
        // request either way, so a point marked OK can be set again.
        btn(ctx, mx, my, px + 92, fy, 96, 16, if (rset) "§aReady Room OK" else "§7Set Ready Room",
            if (rset) 0xBB2E7D3A.toInt() else 0xBB226688.toInt(), 0xFF44AADD.toInt()) {
            GardaRenClient.send("adminSetPoint", "{\"id\":\"$tournamentId\",\"point\":\"ready\"}")
        }
        val sset = sp?.get("set")?.asBoolean ?: false
        btn(ctx, mx, my, px + 192, fy, 96, 16, if (sset) "§aSpectator OK" else "§7Set Spectator",
            if (sset) 0xBB2E7D3A.toInt() else 0xBB226688.toInt(), 0xFF44AADD.toInt()) {
            GardaRenClient.send("adminSetPoint", "{\"id\":\"$tournamentId\",\"point\":\"spectator\"}")
        }
        btn(ctx, mx, my, px + pw - 62, fy, 50, 16, "§7Back", 0xBB444455.toInt(), 0xFF888899.toInt()) {
            class_310.method_1551().method_1507(TournamentEditScreen())
        }
        super.method_25394(ctx, mx, my, delta)
    }

    /**
     * Drawing and registration share one rectangle, so the drawn button and the clickable area
     * match.
     */
    private fun btn(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int,
                    label: String, base: Int, bright: Int, act: () -> Unit) {
        TUi.btn(ctx, field_22793, x, y, w, h, mx, my, base, bright, label)
        hits.add(Hit(x, y, w, h, act))
    }

    override fun method_25421(): Boolean = false
    /**
     * Every wheel event goes to the bar and is consumed, wherever the pointer is, and only the
     * vertical amount is used.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { bar.wheel(v); return true }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // The scrollbar is tested before the buttons, and only for button 0.
        if (button == 0 && bar.clicked(mx, my)) return true
        // The test uses half-open ranges, so x + w and y + h fall outside; the first match plays a
        // click sound and then runs its action.
        if (button == 0) hits.firstOrNull { mx >= it.x && mx < it.x + it.w && my >= it.y && my < it.y + it.h }?.let {
            TournamentSounds.click(); it.action(); return true
        }
        return super.method_25402(mx, my, button)
    }

    /**
     * Always opens a new TournamentEditScreen, the same screen the Back button opens.
     */
    override fun method_25419() { class_310.method_1551().method_1507(TournamentEditScreen()) }

    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
}
