/*
 * Lets the player set the colour of the tournament name in the shared editing copy, and shows a
 * live preview of it. The field positions depend on the window size, so the init method builds
 * them. It keeps any text already typed, so a resize loses nothing. Each frame, the draw method
 * rebuilds the clickable areas in `hits`. Mouse input checks the text fields first and then those
 * areas, so a click acts on the layout of the last frame drawn. The `gradient` flag decides
 * whether the end field is drawn and gets input.
 */
package dev.gardaren.client.screens

import com.google.gson.JsonObject

import dev.gardaren.client.TColor
import dev.gardaren.client.TField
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
 * Name colour of the tournament being edited: a start colour, an optional gradient to an end
 * colour (both #RRGGBB), and a live preview. Done writes nameStart / nameEnd / nameGradient into
 * the editing copy, from which the edit screen styles the name; Back and Escape drop the change.
 */
@Environment(EnvType.CLIENT)
class TournamentNameColorScreen : class_437(class_2561.method_43470("Name Color")) {
    /**
     * A clickable rectangle recorded while drawing; a left click inside it runs its action.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()
    private val pw = 300; private val ph = 170
    /**
     * This centres the 300×170 panel; for example, a width of 854 gives px = (854 − 300) / 2 =
     * 277.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    /**
     * If there is no editing copy yet, this creates an empty one and stores it, so each later read
     * and write uses the same object.
     */
    private val edit: JsonObject get() = TournamentClientState.editing ?: JsonObject().also { TournamentClientState.editing = it }
    /**
     * This is read once, when the screen is built; the On/Off buttons change only this field until
     * Done writes it back.
     */
    private var gradient = edit["nameGradient"]?.asBoolean ?: false
    private var fStart: TField? = null
    private var fEnd: TField? = null

    override fun method_25426() {
        // A resize rebuilds the fields at the new place and keeps what was typed.
        fStart = TField(px + 110, py + 58, 80, 15, "#F2C94C", 7).apply { text = fStart?.text ?: (edit["nameStart"]?.asString ?: "") }
        // The end field is always built, even when the gradient is off, so switching the gradient
        // back on shows its earlier text again.
        fEnd = TField(px + 110, py + 102, 80, 15, "#FFFFFF", 7).apply { text = fEnd?.text ?: (edit["nameEnd"]?.asString ?: "") }
    }

    /**
     * The end field is left out while the gradient is off; its text stays in fEnd and is not
     * cleared.
     */
    private fun fields() = listOfNotNull(fStart, if (gradient) fEnd else null)

    override fun method_25421() = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        // The areas are rebuilt on every frame, in the order they are drawn.
        hits.clear()
        TUi.panel(ctx, px, py, pw, ph)
        GameUi.title(ctx, field_22793, "NAME COLOR", px + pw / 2, py + 4)
        // A colour that is not #RRGGBB leaves the preview plain, as the saved name would be.
        val name = TColor.strip(edit["name"]?.asString ?: "").ifBlank { "Tournament" }
        // The preview uses the raw text of the fields, before trimming, and updates on every frame
        // as the player types.
        val preview = TColor.styled(name, fStart?.text ?: "", fEnd?.text ?: "", gradient)
        GameUi.soft(ctx, px + 12, py + 24, px + pw - 12, py + 48, 0xFF141417.toInt())
        TUi.cT(ctx, field_22793, TColor.toText(TColor.clipRaw(preview, pw - 32, field_22793)), px + pw / 2, py + 32, 0xFFFFFF)

        TUi.t(ctx, field_22793, "§fสี §8#RRGGBB", px + 14, py + 62, 0xFFFFFF)
        TUi.t(ctx, field_22793, "§fGradient", px + 14, py + 84, 0xFFFFFF)
        // Width is measured from the label, so "On" at x+110 must be narrower than 30 pixels for
        // it not to overlap "Off".
        optBtn(ctx, mouseX, mouseY, px + 110, py + 80, "On", gradient) { gradient = true }
        optBtn(ctx, mouseX, mouseY, px + 140, py + 80, "Off", !gradient) { gradient = false }
        if (gradient) TUi.t(ctx, field_22793, "§fถึง §8#RRGGBB", px + 14, py + 106, 0xFFFFFF)
        for (f in fields()) f.render(ctx, field_22793)

        val by = py + ph - 24
        button(ctx, mouseX, mouseY, px + pw - 172, by, 76, 16, "§aDone", -0xdf75c8) { done() }
        button(ctx, mouseX, mouseY, px + pw - 90, by, 76, 16, "§7Back", -0xbbbbab) { method_25419() }
    }

    private fun done() {
        // Text is trimmed before it is stored. If a field was never built, an empty string is
        // stored.
        edit.addProperty("nameStart", fStart?.text?.trim() ?: "")
        // nameEnd is written even when the gradient is off, so the end colour is kept for later.
        edit.addProperty("nameEnd", fEnd?.text?.trim() ?: "")
        edit.addProperty("nameGradient", gradient)
        method_25419()
    }

    private fun optBtn(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, disp: String, sel: Boolean, act: () -> Unit) {
        // The button is as wide as its label plus 6 pixels of padding on each side.
        val w = field_22793.method_1727(disp) + 12
        TUi.btn(ctx, field_22793, x, y, w, 15, mx, my, if (sel) -0x33e159b4 else -0x55ddcdb2, if (sel) -0x700f66 else 0x66ffffff, "${if (sel) "§f" else "§7"}$disp")
        hits.add(Hit(x, y, w, 15, act))
    }

    private fun button(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int, label: String, base: Int, act: () -> Unit) {
        TUi.gbtn(ctx, field_22793, x, y, w, h, mx, my, base, label); hits.add(Hit(x, y, w, h, act))
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // `count` is used rather than `any`, so every visible field gets the click and not
            // only the first one hit.
            if (fields().count { it.click(mouseX, mouseY) } > 0) return true
            // Bounds are half-open (x ≤ mouseX < x + w). The first matching area in drawing order
            // wins.
            hits.firstOrNull { mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h }?.let {
                TournamentSounds.click(); it.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (fields().any { it.charTyped(chr) }) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key 256 is Escape; it goes back to the edit screen before a field can take it.
        if (keyCode == 256) { method_25419(); return true }
        if (fields().any { it.keyPressed(keyCode) }) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * This opens a new edit screen instead of going back to a stored one; Done has already written
     * into the editing copy by this time.
     */
    override fun method_25419() { class_310.method_1551().method_1507(TournamentEditScreen()) }
}
