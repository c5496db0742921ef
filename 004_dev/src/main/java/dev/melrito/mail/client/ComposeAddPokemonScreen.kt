/*
 * Lets the user pick a species from a searchable, scrollable list, set level, minimum IV, count
 * and four flags, and then append one POKEMON reward to the shared ComposeDraft.rewards before
 * returning to the parent screen. Rendering records hover state in hoveredSpecies and the hov
 * fields each frame, and the click handler acts on those values, so clicks depend on the most
 * recent render. The filtered species list is rebuilt from query on each render and click rather
 * than cached. Escape returns to the parent without adding anything.
 */
package dev.melrito.mail.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.mail.CobblemonHelper
import dev.melrito.mail.ComposeReward

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Add a Pokemon reward: species picker + level/iv/count + flags. Confirm -> back to compose, adds one POKEMON reward. */
@Environment(EnvType.CLIENT)
class ComposeAddPokemonScreen(private val parent: class_437) : class_437(class_2561.method_43470("Add Pokemon")) {

    /**
     * Panel and list geometry: a 380x232 panel with a list 150 px wide holding 7 rows of 13 px, so
     * the list body is 91 px tall.
     */
    companion object {
        const val W = 380
        const val H = 232
        const val PAD = 14
        const val LIST_W = 150
        const val LIST_ROWS = 7
        const val LIST_RH = 13
    }

    private var px = 0
    private var py = 0
    private val fields = HFields()
    private val search: HTextField
    private var allSpecies: List<String> = emptyList()
    private var query = ""
    /**
     * The literals 13 and 7 match LIST_RH and LIST_ROWS, which size the well behind the rows, so
     * the two must be changed together.
     */
    private val rowList = RowList(13, 7)
    private var listScroll = 0
    /**
     * Raw species name of the clicked row, or null until a row is clicked; the Add button does
     * nothing while it is null.
     */
    private var selected: String? = null

    private val levelField: HTextField
    private val ivField: HTextField
    private val countField: HTextField
    private var shiny = false
    private var ha = false
    private var unbreed = false
    private var alpha = false

    init {
        // Every edit updates query and resets rowList, because the filtered list and its size
        // change with the text.
        search = fields.add(HTextField(0, 0, LIST_W, 16, "search...", 32).apply { focused = true }) { q: String ->
            query = q; rowList.reset()
        }
        // The defaults are only text; values are parsed and clamped when Add is pressed, not while
        // typing.
        levelField = fields.add(HTextField(0, 0, 70, 16, "", 3, true).apply { setValue("1") })
        ivField = fields.add(HTextField(0, 0, 70, 16, "", 1, true).apply { setValue("0") })
        countField = fields.add(HTextField(0, 0, 70, 16, "", 2, true).apply { setValue("1") })
    }

    /**
     * A blank query returns every species; otherwise the match is a case-insensitive substring, so
     * "CHU" matches "pikachu".
     */
    private fun getFiltered(): List<String> {
        if (query.isBlank()) return allSpecies
        return allSpecies.filter { s -> s.contains(query, ignoreCase = true) }
    }

    /**
     * These are written by the render method and read by the next mouse click.
     */
    private var hovAdd = false
    private var hovShiny = false
    private var hovHa = false
    private var hovUnbreed = false
    private var hovAlpha = false
    private var hoveredSpecies = -1

    override fun method_25426() {
        super.method_25426()
        // Centres the panel; for example, a width of 800 gives px = (800 - 380) / 2 = 210.
        px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
        // The species list is reloaded on every init; an empty result shows the "(no Cobblemon)"
        // notice in render.
        allSpecies = CobblemonHelper.listSpeciesNames()
        search.x = px + PAD; search.y = py + PAD + 14
        val rx = px + PAD + LIST_W + PAD
        levelField.x = rx + 70; levelField.y = py + PAD + 30
        ivField.x = rx + 70; ivField.y = py + PAD + 52
        countField.x = rx + 70; countField.y = py + PAD + 74
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        MailUi.drawPanel(context, px, py, W, H, 0x3AC040FF, 0x00C040FF)
        MailUi.title(context, "Add Pokemon", px + W / 2, py + PAD - 8)
        fields.render(context, field_22793)

        if (allSpecies.isEmpty()) {
            context.method_25303(field_22793, "\u00a7c(no Cobblemon)", px + PAD, py + PAD + 14, 0xFF5555)
        }

        // Species list (scrollable + draggable scrollbar)
        hoveredSpecies = -1
        val listY = py + PAD + 34
        val list = getFiltered()
        GameUi.well(context, px + PAD - 1, listY - 1, LIST_W + 2, LIST_ROWS * LIST_RH + 2)
        // The callback runs once for each drawn row, where idx indexes the filtered list and ry is
        // the row's top. A row is highlighted when it is hovered or selected.
        rowList.draw(context, list.size, px + PAD, listY, LIST_W, px + PAD + LIST_W + 3, mouseX, mouseY) { idx, ry, mx, my ->
            val sp = list[idx]
            val hov = mx >= px + PAD && mx < px + PAD + LIST_W && my >= ry && my < ry + LIST_RH
            if (hov) hoveredSpecies = idx
            val sel = sp == selected
            if (sel || hov) {
                context.method_25294(px + PAD, ry, px + PAD + LIST_W, ry + LIST_RH, -0x00D8D8D4)
                context.method_25294(px + PAD, ry, px + PAD + 2, ry + LIST_RH, -0x000D36B4)
            }
            val color = if (sel) "\u00a7e" else "\u00a7f"
            context.method_51433(field_22793, color + sp.replaceFirstChar { it.uppercase() }, px + PAD + 5, ry + 3, 0xFFFFFF, false)
        }

        // Config column
        val rx = px + PAD + LIST_W + PAD
        // Only the displayed text gets an uppercase first letter; selected keeps the raw name.
        context.method_25303(field_22793, "\u00a7fSelected: \u00a7e" + (selected?.replaceFirstChar { it.uppercase() } ?: "-"), rx, py + PAD + 14, 0xFFFFFF)
        context.method_25303(field_22793, "\u00a77Level:", rx, py + PAD + 34, 0xAAAAAA)
        context.method_25303(field_22793, "\u00a77Min IV:", rx, py + PAD + 56, 0xAAAAAA)
        context.method_25303(field_22793, "\u00a77Count:", rx, py + PAD + 78, 0xAAAAAA)

        // Shiny, HA and Unbreed sit on one line at offsets 0, 74 and 128, and Alpha sits 22 px
        // below.
        val tY = py + PAD + 100
        hovShiny = toggle(context, rx, tY, "Shiny", shiny, mouseX, mouseY)
        hovHa = toggle(context, rx + 74, tY, "HA", ha, mouseX, mouseY)
        hovUnbreed = toggle(context, rx + 128, tY, "Unbreed", unbreed, mouseX, mouseY)
        hovAlpha = toggle(context, rx, tY + 22, "Alpha", alpha, mouseX, mouseY)

        // The button fills the column to the right padding: 380 - 14 - (14 + 150 + 14) = 188 px
        // wide.
        val aW = px + W - PAD - rx
        val aY = py + H - PAD - 22
        hovAdd = MailUi.button(context, rx, aY, aW, 22, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(),
            if (selected == null) "\u00a77Select a Pokemon" else "\u00a7fAdd")

        super.method_25394(context, mouseX, mouseY, delta)
    }

    override fun method_25421(): Boolean = false
    /**
     * Draws a box as wide as the label plus 16 px and returns whether the mouse is inside it,
     * using inclusive bounds; the box is highlighted when hovered or on.
     */
    private fun toggle(context: class_332, x: Int, y: Int, label: String, on: Boolean, mouseX: Int, mouseY: Int): Boolean {
        val w = field_22793.method_1727(label) + 16
        val hov = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + 16
        GameUi.inset(context, x, y, w, 16, hov || on)
        context.method_51433(field_22793, (if (on) "\u00a7a\u2714" else "\u00a77\u2717") + (if (on) "\u00a7e" else "\u00a7f") + label, x + 3, y + 4, 0xFFFFFF, false)
        return hov
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hh: Double, v: Double): Boolean {
        // The wheel goes to the species list first and falls through to the screen only if rowList
        // does not use it.
        if (rowList.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, hh, v)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        return rowList.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        return rowList.released() || super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Left clicks go first to the list's scrollbar, then to the text fields, and only then to the
     * hover flags captured by the last render.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (rowList.clicked(mouseX, mouseY)) return true
            if (fields.click(mouseX, mouseY)) return true

            // This repeats the conditions below so that the click sound plays only when one of
            // them will act.
            val hit = getFiltered().let { list -> hoveredSpecies in 0 until list.size } ||
                hovShiny || hovHa || hovUnbreed || hovAlpha || (hovAdd && selected != null)
            if (hit) MailSounds.click()

            val list = getFiltered()
            // The remembered index is checked against the current filtered size, which may have
            // shrunk since the last frame.
            if (hoveredSpecies in 0 until list.size) { selected = getFiltered()[hoveredSpecies]; return true }
            if (hovShiny) { shiny = !shiny; return true }
            if (hovHa) { ha = !ha; return true }
            if (hovUnbreed) { unbreed = !unbreed; return true }
            if (hovAlpha) { alpha = !alpha; return true }
            if (hovAdd && selected != null) {
                // Empty or non-numeric text falls back to the minimum; for example, "250" becomes
                // level 100 and "9" becomes IV 6.
                val level = levelField.text?.toIntOrNull()?.coerceIn(1, 100) ?: 1
                val iv = ivField.text?.toIntOrNull()?.coerceIn(0, 6) ?: 0
                val count = countField.text?.toIntOrNull()?.coerceIn(1, 64) ?: 1
                // The reward goes into the ComposeDraft singleton, so it outlives this screen
                // until ComposeDraft.reset() clears it.
                ComposeDraft.rewards.add(ComposeReward(kind = "POKEMON", count = count, species = selected!!, level = level, minIv = iv,
                    shiny = shiny, ha = ha, unbreed = unbreed, alpha = alpha))
                class_310.method_1551().method_1507(parent) // back to compose
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 is GLFW Escape; it leaves without adding a reward.
        if (keyCode == 256) { MailSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Typed characters go to the text fields first and reach the screen only if no field takes
     * them.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean = fields.charTyped(chr) || super.method_25400(chr, modifiers)
}
