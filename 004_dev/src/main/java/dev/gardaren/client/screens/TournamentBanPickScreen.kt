/*
 * Implements a ban editor that adds or removes species in the "banSpecies" array of the rules
 * object inside TournamentClientState.editing, creating the editing and rules objects when they
 * are absent. Each frame, drawing rebuilds a list of click rectangles, and the mouse handler tests
 * clicks against whatever the last frame registered. The species list comes from
 * ClientCobblemonBridge when the screen is set up and is filtered by the search box text.
 * GridScroller keeps the list's scroll offset and takes scroll, drag, release and click input
 * before the rest of the screen sees it.
 */
package dev.gardaren.client.screens

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import dev.braralin.client.ClientCobblemonBridge
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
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
 * Ban board: the Cobblemon species list (names + item icons from the
 * client bridge) with a search box, a details panel for the selected
 * pokemon with a Ban/Unban button, and a strip of chips for the species
 * already banned.
 *
 * The list is drawn under a scissor so rows never bleed over the other
 * regions, scrolling goes through the shared [GridScroller], and every
 * click is tested against explicitly registered hit rects.
 */
@Environment(EnvType.CLIENT)
class TournamentBanPickScreen : class_437(class_2561.method_43470("Ban Pokemon")) {

    /**
     * Cleared and refilled during every draw, in drawing order: list rows, then the action button,
     * chips and Done, so the first matching entry wins a click.
     */
    private val hits = ArrayList<Hit>()

    private val pw = 360
    private val ph = 236
    /**
     * Getters, so the panel re-centres whenever the screen size changes; a width of 640 gives px =
     * (640 - 360) / 2 = 140.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    private val listW = 168
    private val rowH = 18
    private val listRows = 8

    private var search: class_342? = null
    private var allSpecies: List<String> = emptyList()
    private var query = ""
    private val listBar = GridScroller(1, listRows, rowH)
    private var selected: String? = null // details panel target

    private fun rules(): JsonObject {
        // Writes new objects back into the shared state, so edits made here stay in
        // TournamentClientState.editing after this screen is replaced.
        val e = TournamentClientState.editing ?: JsonObject().also { TournamentClientState.editing = it }
        return e.getAsJsonObject("rules") ?: JsonObject().also { e.add("rules", it) }
    }

    private fun banSpecies(): JsonArray =
        rules().getAsJsonArray("banSpecies") ?: JsonArray().also { rules().add("banSpecies", it) }

    /**
     * Compares case-insensitively, so "Pikachu" matches a stored "pikachu".
     */
    private fun isBanned(s: String) = banSpecies().any { it.asString.equals(s, true) }
    private fun ban(s: String) {
        // Entries are stored trimmed and lowercased; blank names and names already present are
        // skipped.
        if (s.trim().lowercase().isNotEmpty() && !isBanned(s.trim().lowercase())) {
            banSpecies().add(s.trim().lowercase())
        }
    }
    private fun unban(s: String) {
        // Rebuilds the array without every case-insensitive match, so duplicates are removed too,
        // then stores it under the same key. Clicks run this from the mouse handler, not while the
        // chip loop is iterating.
        val rebuilt = JsonArray()
        banSpecies().forEach { if (!it.asString.equals(s, true)) rebuilt.add(it) }
        rules().add("banSpecies", rebuilt)
    }

    private fun filtered(): List<String> =
        if (query.isBlank()) allSpecies else allSpecies.filter { it.contains(query, true) }

    override fun method_25426() {
        super.method_25426()
        // Reloaded on every setup, so it picks up whatever the bridge returns at that moment.
        allSpecies = ClientCobblemonBridge.listSpeciesNames()
        val box = class_342(field_22793, px + 12, py + 26, listW, 14, class_2561.method_43470(""))
        box.method_47404(class_2561.method_43470("§7ค้นหาโปเกมอน..."))
        box.method_1863 { q ->
            query = q
            // The scroll offset is reset whenever the text changes, so a shorter filtered list
            // never starts scrolled past its end.
            listBar.reset()
        }
        method_37063(box)
        search = box
    }

    override fun method_25421() = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        TUi.panel(ctx, px, py, pw, ph)
        GameUi.title(ctx, field_22793, "BAN SPECIES", px + pw / 2, py + 4)

        if (allSpecies.isEmpty()) {
            TUi.t(ctx, field_22793, "§c(ไม่พบข้อมูล Cobblemon)", px + 12, py + 46, 0xFFFFFF)
        }

        // ---- clipped species list ----
        val listX = px + 12
        val listY = py + 46
        val data = filtered()
        listBar.update(data.size)
        val clipBottom = listY + listRows * rowH
        ctx.method_44379(listX, listY, listX + listW, clipBottom)
        // The range is inclusive and so covers nine rows: with a nonzero subPx, the first row is
        // partly hidden above the list and a ninth row peeks in at the bottom, while the scissor
        // hides the overflow.
        for (i in 0..listRows) {
            val idx = i + listBar.firstRow
            if (idx >= data.size) break
            val sp = data[idx]
            val ry = listY + i * rowH - listBar.subPx
            // Only rows lying wholly inside the clip area get hover highlighting and a click
            // rectangle, so a half-hidden row cannot be selected through the regions around it.
            val fully = ry >= listY && ry + rowH <= clipBottom
            val hov = fully && mouseX in listX..(listX + listW) && mouseY in ry..(ry + rowH)
            val isSel = sp == selected
            val isBan = isBanned(sp)
            // Selection colour takes priority over the banned colour, which takes priority over
            // hover.
            val row = when {
                isSel -> 0xFF33302A.toInt()
                isBan -> 0xFF3A2020.toInt()
                hov -> 0xFF27272C.toInt()
                else -> 0xFF1E1E22.toInt()
            }
            ctx.method_25294(listX, ry, listX + listW, ry + rowH, row)
            val icon = ClientCobblemonBridge.pokemonItem(sp)
            if (!icon.method_7960()) ctx.method_51427(icon, listX + 2, ry + 1)
            val pretty = sp.replaceFirstChar { it.uppercase() }
            val nameColor = when {
                isBan -> "§c"
                isSel -> "§b"
                else -> "§f"
            }
            TUi.t(
                ctx, field_22793,
                nameColor + pretty + if (isBan) " §7(แบนแล้ว)" else "",
                listX + 22, ry + 5, 0xFFFFFF,
            )
            if (fully) hits.add(Hit(listX, ry, listW, rowH) { selected = sp })
        }
        // Ends the scissor area opened above, before the scroll bar and other regions are drawn
        // outside it.
        ctx.method_44380()
        listBar.render(ctx, listX + listW + 2, listY, listRows * rowH, mouseX, mouseY)

        // ---- details panel: sprite + name ----
        val dx = px + listW + 26
        // With listW 168, dx is px + 194 and dw is 360 - 12 - 194 = 154.
        val dw = px + pw - 12 - dx
        val dy = py + 46
        val dh = 88
        GameUi.soft(ctx, dx, dy, dx + dw, dy + dh, 0xFF141417.toInt())
        ctx.method_25294(dx, dy, dx + dw, dy + 1, 0xFF2C2C32.toInt())
        val showSpecies = selected
        if (showSpecies == null) {
            TUi.c(ctx, field_22793, "§7เลือกโปเกมอน", dx + dw / 2, dy + 40, 0xFFFFFF)
        } else {
            val icon = ClientCobblemonBridge.pokemonItem(showSpecies)
            if (!icon.method_7960()) {
                val sc = 3f
                // The 16-pixel item drawn at scale 3 is 48 wide, so it starts 24 pixels left of
                // the panel centre.
                val tx = dx + dw / 2 - (16 * sc).toInt() / 2
                val p = ctx.method_51448()
                // The push and pop keep the translation and scaling from affecting anything drawn
                // later.
                p.method_22903()
                p.method_46416(tx.toFloat(), (dy + 10).toFloat(), 0f)
                p.method_22905(sc, sc, 1f)
                ctx.method_51427(icon, 0, 0)
                p.method_22909()
            }
            val pretty = showSpecies.replaceFirstChar { it.uppercase() }
            TUi.c(ctx, field_22793, "§f$pretty", dx + dw / 2, dy + 66, 0xFFFFFF)
        }
        val bAct = dy + dh + 8
        if (showSpecies != null) {
            if (isBanned(showSpecies)) {
                button(ctx, mouseX, mouseY, dx, bAct, dw, 18, "§aUnban", 0xBB11994D.toInt(), 0xFF66E6A0.toInt()) {
                    unban(showSpecies)
                }
            } else {
                button(ctx, mouseX, mouseY, dx, bAct, dw, 18, "§fBan", 0xBBCC3333.toInt(), 0xFFFF7777.toInt()) {
                    ban(showSpecies)
                }
            }
        } else {
            // Drawn with mouse coordinates of -1 and never added to hits, so it shows no hover
            // effect and does nothing when clicked.
            TUi.btn(ctx, field_22793, dx, bAct, dw, 18, -1, -1, 0x88444450.toInt(), 0xFF888899.toInt(), "§7Select first")
        }

        // ---- banlist chips ----
        val strip = py + ph - 58
        TUi.t(
            ctx, field_22793,
            "§eแบนอยู่ §7(${banSpecies().size()}) §8· คลิกเพื่อเอาออก",
            px + 12, strip, 0xFFFFFF,
        )
        var cx = px + 12
        var cy = strip + 12
        banSpecies().forEach { el ->
            val s = el.asString
            val pretty = s.replaceFirstChar { it.uppercase() }
            val label = "§f$pretty §c[x]"
            val w = field_22793.method_1727(label) + 8
            // Wraps to a new row when the chip would pass the panel's inner right edge.
            if (cx + w > px + pw - 12) {
                cx = px + 12
                cy += 15
            }
            // Rows at py + 190 and py + 205 fit under the py + 212 limit, but a third row at py +
            // 220 does not. Chips beyond the second row are not drawn and cannot be clicked,
            // although the count above still includes them.
            if (cy <= py + ph - 24) {
                ctx.method_25294(cx, cy, cx + w, cy + 13, 0xFF5A2424.toInt())
                TUi.t(ctx, field_22793, label, cx + 4, cy + 3, 0xFFFFFF)
                hits.add(Hit(cx, cy, w, 13) { unban(s) })
                cx += w + 3
            }
        }

        button(
            ctx, mouseX, mouseY, px + pw - 74, py + ph - 20, 62, 16,
            "§fDone", 0xBB3478D8.toInt(), 0xFF7FB2FF.toInt(),
        ) { class_310.method_1551().method_1507(TournamentBanScreen()) }

        // Runs last, so the search box added in setup is drawn on top of the panel.
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    /**
     * Draws the button and registers its rectangle in the same step, so every button drawn this
     * way is clickable on the next click.
     */
    private inline fun button(
        ctx: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int,
        label: String, base: Int, bright: Int, noinline act: () -> Unit,
    ) {
        TUi.btn(ctx, field_22793, x, y, w, h, mx, my, base, bright, label)
        hits.add(Hit(x, y, w, h, act))
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean =
        listBar.scrolled(v) || super.method_25401(mouseX, mouseY, h, v)

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean =
        listBar.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        listBar.released() || super.method_25406(mouseX, mouseY, button)

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The scroll bar gets the left click before any row or button rectangle.
        if (button == 0 && listBar.clicked(mouseX, mouseY)) return true
        if (button == 0) {
            for (hit in hits) {
                // The bounds are half-open, so a point on the right or bottom edge belongs to the
                // next rectangle.
                if (mouseX >= hit.x && mouseX < hit.x + hit.w &&
                    mouseY >= hit.y && mouseY < hit.y + hit.h
                ) {
                    TournamentSounds.click()
                    hit.action()
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key 256 goes through the same close path as the screen's own close method.
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Closing returns to TournamentBanScreen instead of leaving the screen.
        class_310.method_1551().method_1507(TournamentBanScreen())
    }

    @Environment(EnvType.CLIENT)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
}
