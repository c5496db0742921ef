/*
 * Shows the species banned in the admin's editing copy, read from TournamentClientState.editing on
 * every frame. Each render rebuilds the list of clickable rectangles, and a left click runs the
 * first rectangle containing the pointer, so only buttons drawn in the last frame respond. Closing
 * opens a new TournamentEditScreen rather than returning to whatever screen came before.
 */
package dev.gardaren.client.screens

import dev.braralin.client.ClientCobblemonBridge
import dev.gardaren.client.TColor
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Rules & Bans of the tournament being edited: the species banned so far (editing.rules.banSpecies)
 * with their icons, the way into [TournamentBanPickScreen], and Back to the edit screen. Changes stay
 * on the editing copy until the edit screen saves it.
 */
@Environment(EnvType.CLIENT)
class TournamentBanScreen : class_437(class_2561.method_43470("Rules & Bans")) {
    /**
     * Bounds are half-open: the click test treats the right and bottom edges as outside.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()
    private val pw = 360; private val ph = 236
    /**
     * px and py are getters, so the 360x236 panel re-centres after a resize; a 854-pixel-wide
     * screen gives px = 247.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    /**
     * A missing editing copy, rules object or banSpecies array gives an empty list.
     */
    private fun banned(): List<String> =
        TournamentClientState.editing?.getAsJsonObject("rules")?.getAsJsonArray("banSpecies")?.map { it.asString } ?: emptyList()

    override fun method_25421() = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        // Cleared before drawing so the list holds only this frame's buttons.
        hits.clear()
        TUi.panel(ctx, px, py, pw, ph)
        GameUi.title(ctx, field_22793, "RULES & BANS", px + pw / 2, py + 4)
        val name = TournamentClientState.editing?.get("name")?.asString ?: ""
        TUi.tT(ctx, field_22793, TColor.toText(TColor.clipRaw(name, pw - 24, field_22793)), px + 12, py + 24, 0xFFFFFF)

        val list = banned()
        TUi.t(ctx, field_22793, "§eแบนอยู่ §7(${list.size})", px + 12, py + 40, 0xFFFFFF)
        if (list.isEmpty()) TUi.c(ctx, field_22793, "§7ยังไม่มี — กด §fBan Pokemon", px + pw / 2, py + ph / 2, 0xAAAAAA)
        // Three columns of icon + name; entries past the last row that fits are counted, not drawn.
        val colW = (pw - 24) / 3; val rowH = 18
        // (236 - 52 - 40) / 18 = 8 rows, so at most 24 species are drawn.
        val rows = (ph - 52 - 40) / rowH
        list.take(rows * 3).forEachIndexed { i, sp ->
            val x = px + 12 + (i % 3) * colW; val y = py + 52 + (i / 3) * rowH
            GameUi.soft(ctx, x, y, x + colW - 4, y + rowH - 2, 0xFF3A2020.toInt())
            val icon = ClientCobblemonBridge.pokemonItem(sp)
            // A species the bridge maps to an empty stack is drawn with its name only.
            if (!icon.method_7960()) ctx.method_51427(icon, x + 1, y)
            // The first letter is upper-cased, and the text is fitted to colW - 26, which leaves
            // room for the icon at x + 1.
            TUi.t(ctx, field_22793, "§f" + field_22793.method_27523(sp.replaceFirstChar { it.uppercase() }, colW - 26), x + 20, y + 4, 0xFFFFFF)
        }
        // With 30 bans, 24 are drawn and "+6" is written below them.
        if (list.size > rows * 3) TUi.t(ctx, field_22793, "§7+${list.size - rows * 3}", px + 12, py + ph - 38, 0xFFFFFF)

        val by = py + ph - 24
        // Opens TournamentBanPickScreen in place of this one; the editing copy carries the picks.
        button(ctx, mouseX, mouseY, px + 12, by, 108, 16, "§dBan Pokemon", -0x85d566) { class_310.method_1551().method_1507(TournamentBanPickScreen()) }
        button(ctx, mouseX, mouseY, px + pw - 88, by, 76, 16, "§7Back", -0xbbbbab) { method_25419() }
    }

    private fun button(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int, label: String, base: Int, act: () -> Unit) {
        // Drawing and the hit share one rectangle, so a click area matches what was drawn.
        TUi.gbtn(ctx, field_22793, x, y, w, h, mx, my, base, label); hits.add(Hit(x, y, w, h, act))
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons and misses go to the superclass.
        if (button == 0) hits.firstOrNull { mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h }?.let {
            TournamentSounds.click(); it.action(); return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Escape and Back return to the edit screen, which keeps working on the same editing copy. */
    override fun method_25419() { class_310.method_1551().method_1507(TournamentEditScreen()) }
}
