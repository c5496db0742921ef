/*
 * Builds a client-side admin screen for a bounty level's Pokémon reward. The admin picks a species
 * from a searchable, scrollable list, types a level and a perfect-IV count, and sets the alpha
 * options; the screen sends these as a JSON payload and returns to the parent screen.
 * Initialisation centres the panel, loads the species names and creates the text fields. Each
 * render pass draws the list and records the hovered row and the button rectangles, which the
 * click handler then reads. Mouse scroll, drag and release go to the list scroller first and fall
 * through to the default handling only when it does not consume them.
 */
package dev.nordebex.client.screens

import com.google.gson.Gson

import dev.nordebex.network.BountyAdminPayload
import dev.melrito.client.GridScroller
import dev.melrito.mail.CobblemonHelper

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * `level` is the bounty level the reward belongs to and is sent unchanged in the payload; it is
 * separate from the Pokémon level typed into the level field.
 */
@Environment(EnvType.CLIENT)
class BountyPokemonRewardScreen(private val parent: class_437, private val level: Int) :
    class_437(class_2561.method_43470("Pokemon Reward")) {

    private val gson = Gson()

    private val panelW = 340
    private val panelH = 244
    /**
     * Panel top-left corner, recomputed on every initialisation so the panel stays centred after a
     * window resize.
     */
    private var px = 0
    private var py = 0

    // list layout
    private val listW = 150
    private val listRows = 9
    private val rowH = 13
    private var search: class_342? = null
    private var levelF: class_342? = null
    private var ivF: class_342? = null
    private var alphaPctF: class_342? = null

    /**
     * Species names loaded during initialisation; an empty list makes render show a warning line
     * instead of rows.
     */
    private var all: List<String> = emptyList()
    private var query = ""
    /**
     * Recomputed on every access as a case-insensitive prefix match, so "pi" keeps "pikachu" but
     * not "espikachu"; a blank query returns the whole list.
     */
    private val filtered: List<String>
        get() = if (query.isBlank()) all else all.filter { it.startsWith(query, ignoreCase = true) }
    private val listBar by lazy { GridScroller(1, listRows, rowH) }
    private var selected: String? = null
    private var alpha = false
    /**
     * Index into the current filtered list of the row under the cursor, or -1; it is written by
     * render and read by the click handler.
     */
    private var hoveredSpecies = -1
    /**
     * Each rectangle is x, y, width, height, rebuilt every frame; until the first render they are
     * all zeros, which hitRect rejects through its width check.
     */
    private var alphaRect = IntArray(4)
    private var setRect = IntArray(4)
    private var backRect = IntArray(4)
    private var error = ""

    override fun method_25426() {
        super.method_25426()
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        // Any failure while listing species leaves the list empty rather than aborting screen
        // setup.
        all = try { CobblemonHelper.listSpeciesNames() } catch (_: Throwable) { emptyList() }

        search = class_342(field_22793, px + 12, py + 28, listW, 14, class_2561.method_43470("")).apply {
            method_47404(class_2561.method_43470("§7ค้นหา..."))
            // The scroller is reset on every edit so that a shorter result list is never shown
            // from an offset left over from a longer one.
            method_1863 { q -> query = q.trim(); listBar.reset() }
            method_37063(this)
        }
        // Left edge of the right-hand column: list left edge plus list width plus a 14-pixel gap;
        // render computes the same value, and the two must stay equal for labels to line up with
        // fields.
        val rx = px + 12 + listW + 14
        levelF = numField(rx + 62, py + 50, "50")
        ivF = numField(rx + 62, py + 72, "0")
        alphaPctF = numField(rx + 62, py + 116, "0")
    }

    private fun numField(x: Int, y: Int, initial: String): class_342 =
        class_342(field_22793, x, y, 46, 14, class_2561.method_43470("")).apply { method_1852(initial); method_1880(3); method_37063(this) }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        method_25420(ctx, mx, my, delta)
        Ui.panel(ctx, px, py, panelW, panelH)
        ctx.method_27535(field_22793, Ui.colorize("§d§lPokemon Reward §7— Level $level"), px + 12, py + 10, 0xFFFFFF)
        Ui.sep(ctx, px + 12, py + 22, px + panelW - 12)

        if (all.isEmpty()) ctx.method_27535(field_22793, Ui.colorize("§c(ไม่พบ Cobblemon)"), px + 12, py + 46, 0xFFFFFF)

        // Cleared each frame so a click after the cursor has left the list cannot select a stale
        // row.
        hoveredSpecies = -1
        val listY = py + 46
        val list = filtered
        listBar.update(list.size)
        val inList = my >= listY && my < listY + listRows * rowH
        ctx.method_44379(px + 12, listY, px + 12 + listW, listY + listRows * rowH)
        // Draws listRows + 1 rows because subPx shifts rows upward; with rowH 13 and subPx 5, the
        // extra row starts at listY + 112 and shows 5 pixels before the clip edge at listY + 117.
        for (i in 0..listRows) {
            val idx = i + listBar.firstRow
            if (idx >= list.size) break; val ry = listY + i * rowH - listBar.subPx
            val sp = list[idx]
            // The hover area stops 6 pixels short of the list's right edge, leaving the scrollbar
            // strip drawn at listW - 4 out of row hit-testing.
            val hov = inList && mx in (px + 12)..(px + 12 + listW - 6) && my in ry..(ry + rowH)
            if (hov) hoveredSpecies = idx
            val sel = sp == selected
            if (sel || hov) ctx.method_25294(px + 12, ry, px + 12 + listW, ry + rowH, if (sel) 0xFF33302A.toInt() else 0xFF18181B.toInt())
            val s = if (sel) "§a" else "§f"
            ctx.method_27535(field_22793, Ui.colorize(s + sp.replaceFirstChar { it.uppercase() }), px + 14, ry + 2, 0xFFFFFF)
        }
        ctx.method_44380()
        listBar.render(ctx, px + 12 + listW - 4, listY, listRows * rowH, mx, my)

        val rx = px + 12 + listW + 14
        ctx.method_27535(field_22793, Ui.colorize("§7เลือก: §e" + (selected?.replaceFirstChar { it.uppercase() } ?: "-")), rx, py + 32, 0xFFFFFF)
        ctx.method_27535(field_22793, Ui.colorize("§7Level:"), rx, py + 53, 0xAAAAAA)
        ctx.method_27535(field_22793, Ui.colorize("§7Min IV:"), rx, py + 75, 0xAAAAAA)
        alphaRect = intArrayOf(rx, py + 96, 110, 16)
        Ui.button(ctx, field_22793, alphaRect[0], alphaRect[1], alphaRect[2], alphaRect[3], if (alpha) "§dAlpha ✔" else "§7Alpha ✘", mx, my,
            if (alpha) 0xCC7A38C6.toInt() else 0xFF1E1E22.toInt())
        ctx.method_27535(field_22793, Ui.colorize(if (alpha) "§8Alpha %:" else "§7Alpha %:"), rx, py + 119, 0xAAAAAA)
        // description lines
        val rightW = px + panelW - 12 - rx
        ctx.method_27535(field_22793, Ui.colorize(Ui.trimEllipsis(field_22793, "§8ติ๊ก = ได้แน่นอน", rightW)), rx, py + 138, 0xFFFFFF)
        val fullW = panelW - 24
        ctx.method_27535(field_22793, Ui.colorize(Ui.trimEllipsis(field_22793, "§8ช่องรางวัลใช้ร่วมกับไอเทม", fullW)), px + 12, py + panelH - 76, 0xFFFFFF)
        ctx.method_27535(field_22793, Ui.colorize(Ui.trimEllipsis(field_22793, "§8ตั้งโปเกม่อน = ไอเทมเดิมถูกแทนที่", fullW)), px + 12, py + panelH - 62, 0xFFFFFF)
        if (error.isNotBlank()) ctx.method_27535(field_22793, Ui.colorize(Ui.trimEllipsis(field_22793, error, fullW)), px + 12, py + panelH - 46, 0xFFFFFF)
        setRect = intArrayOf(px + 12, py + panelH - 30, 150, 18)
        backRect = intArrayOf(px + panelW - 12 - 60, py + panelH - 30, 60, 18)
        Ui.button(ctx, field_22793, setRect[0], setRect[1], setRect[2], setRect[3], if (selected == null) "§8เลือกโปเกม่อนก่อน" else "§aตั้งเป็นรางวัล", mx, my,
            if (selected == null) 0xFF18181B.toInt() else 0xCC1EA64C.toInt())
        Ui.button(ctx, field_22793, backRect[0], backRect[1], backRect[2], backRect[3], "§7Back", mx, my)
        super.method_25394(ctx, mx, my, delta)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        if (listBar.scrolled(v)) return true; return super.method_25401(mx, my, h, v)
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        if (listBar.dragged(my)) return true; return super.method_25403(mx, my, b, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (listBar.released()) return true; return super.method_25406(mx, my, b)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            if (listBar.clicked(mx, my)) return true
            val list = filtered
            // Uses the hover index from the latest render against a freshly computed filtered
            // list; -1 fails the indices check, so the click falls through to the buttons.
            if (hoveredSpecies in list.indices) { selected = list[hoveredSpecies]; error = ""; return true }
            if (hitRect(mx, my, alphaRect)) { alpha = !alpha; return true }
            if (hitRect(mx, my, backRect)) { field_22787?.method_1507(parent); return true }
            if (hitRect(mx, my, setRect)) {
                val sp = selected ?: run { error = "§cเลือกโปเกม่อนก่อน"; return true }
                // Unparsable or empty text falls back to the default before clamping: "abc"
                // becomes 50, and "250" becomes 100.
                val lv = (levelF?.method_1882()?.trim()?.toIntOrNull() ?: 50).coerceIn(1, 100)
                val iv = (ivF?.method_1882()?.trim()?.toIntOrNull() ?: 0).coerceIn(0, 6)
                val pct = (alphaPctF?.method_1882()?.trim()?.toIntOrNull() ?: 0).coerceIn(0, 100)
                // The properties string joins species and level, for example "pikachu level=50";
                // minPerfectIv is clamped to 0..6 and alphaChance to 0..100.
                send("set_reward_pokemon", mapOf("level" to level, "properties" to "$sp level=$lv",
                    "minPerfectIv" to iv, "alpha" to alpha, "alphaChance" to pct))
                // The screen closes right after sending, without waiting for any reply.
                field_22787?.method_1507(parent)
                return true
            }
        }
        return super.method_25402(mx, my, button)
    }

    private fun send(action: String, map: Map<String, Any>) =
        ClientPlayNetworking.send(BountyAdminPayload(action, gson.toJson(map)))

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 = Escape
        if (keyCode == 256) { field_22787?.method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false
    /**
     * Edges are inclusive on all four sides; a zero width means the rectangle has not been laid
     * out yet, so it never matches.
     */
    private fun hitRect(mx: Double, my: Double, b: IntArray) =
        b[2] > 0 && mx >= b[0] && mx <= b[0] + b[2] && my >= b[1] && my <= b[1] + b[3]
}
