/*
 * Shows a centred admin panel where an operator edits the daycare settings and sends them to the
 * server as an AdminUpdateConfigPayload. Text fields and toggle flags are seeded once from
 * ClientDaycareState when the screen is constructed. method_25426 places the fields on the same
 * row grid that the render pass uses for the labels, so ordered and labels must stay the same
 * length and in the same order. Left clicks go to the fields first and then to the buttons, and
 * typed characters and keys go to the fields. Save sends the edits and returns to parent, while
 * Cancel and Escape return to parent without sending anything.
 */
package dev.melriria.client

import dev.melriria.network.AdminUpdateConfigPayload
import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.GButtons
import dev.melrito.client.GameUi
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Admin config screen — compact centered panel.
 */
@Environment(EnvType.CLIENT)
class AdminScreen(private val parent: class_437) : class_437(class_2561.method_43470("Daycare Admin")), UiAutoScale {

    /**
     * The sizes are in pixels and PANEL_H must hold every row: the fields start at 30, eight rows
     * of 18 end at 174, the toggles sit at 178 and 196, and the buttons sit at 222 and end at 240,
     * which leaves room inside 254.
     */
    companion object {
        const val PANEL_W = 290
        const val PANEL_H = 254
        const val PAD = 14
        const val FIELD_W = 110
        const val FIELD_H = 14
        const val ROW_GAP = 18
    }

    /**
     * This is the panel's top-left corner, which stays 0 until method_25426 runs and is recomputed
     * on each layout.
     */
    private var panelX = 0; private var panelY = 0

    private val fields = HFields()
    private val btns = GButtons()

    /**
     * The fields are filled from a snapshot at construction, so a later sync does not change the
     * values already shown.
     */
    private val state = ClientDaycareState
    private val breedingField   = nf(state.breedingDurSec.toString())
    private val hatchField      = nf(state.hatchDurSec.toString())
    private val shinyField      = nf(state.shinyChanceOneIn.toString())
    private val alphaField      = nf(state.alphaChanceOneIn.toString())
    private val costField       = nf(formatCost(state.claimCost), dot = true)
    private val deleteCostField = nf(formatCost(state.deleteCost), dot = true)
    private val maxEggsField    = nf(state.maxEggStorage.toString())
    /**
     * An empty nest list shows 1 here, because the count is raised to at least 1.
     */
    private val nestCountField  = nf(state.nests.size.coerceAtLeast(1).toString())

    /**
     * Entry i is placed at fieldsTop() + i * ROW_GAP, the same y at which label i is drawn.
     */
    private val ordered = listOf(
        breedingField, hatchField, shinyField, alphaField,
        costField, deleteCostField, maxEggsField, nestCountField
    )

    /**
     * These are local copies changed by the toggle lambdas, and they reach the server only through
     * save().
     */
    private var requireEggGroup       = state.requireEggGroupCompat
    private var enableInheritance     = state.enableInheritance
    private var requireOppositeGender = state.requireOppositeGender
    private var allowDitto            = state.allowDitto

    private val labels = listOf(
        "Breeding (sec)", "Hatch (sec)", "Shiny 1/N", "Alpha 1/N (0 = ปิด)",
        "Claim cost", "Delete cost", "Max eggs", "Max nests (cap)"
    )

    /**
     * The width and height are the panel size plus a 16-pixel margin.
     */
    override fun uiNeedW(): Int = PANEL_W + 16

    override fun uiNeedH(): Int = PANEL_H + 16

    // Numeric text field registered with the shared field group; dot allows decimals
    private fun nf(initial: String, dot: Boolean = false): HTextField =
        fields.add(HTextField(0, 0, FIELD_W, FIELD_H, "", 20, true, dot, false).also { it.setValue(initial) })

    override fun method_25426() {
        super.method_25426()
        // The panel is centred on the screen, so a 480-wide screen gives panelX = (480 - 290) / 2
        // = 95.
        panelX = (field_22789 - PANEL_W) / 2; panelY = (field_22790 - PANEL_H) / 2
        // The buttons are cleared so that running the layout again does not stack duplicate
        // buttons.
        btns.clear()

        // The fields are right-aligned in the panel, so fieldX = panelX + 290 - 14 - 110 = panelX
        // + 166.
        val fieldX = panelX + PANEL_W - PAD - FIELD_W; var y = fieldsTop()
        ordered.forEach { it.x = fieldX; it.y = y; y += ROW_GAP }

        y += 4
        val tw = 128; val gap = 6
        // The second toggle column starts at panelX + 148 and ends at panelX + 276, which is the
        // right padding edge.
        val col2 = panelX + PAD + tw + gap
        btns.toggle(panelX + PAD, y, tw, 16, "Egg group",      { requireEggGroup },       { requireEggGroup = it },       "ต้องอยู่ Egg Group เดียวกันถึงจะผสมได้")
        btns.toggle(col2, y, tw, 16, "Inheritance",    { enableInheritance },     { enableInheritance = it },     "ถ่ายทอด IV/ท่า/ธรรมชาติจากพ่อแม่")
        y += ROW_GAP
        btns.toggle(panelX + PAD, y, tw, 16, "Opposite gender", { requireOppositeGender }, { requireOppositeGender = it }, "ต้องเป็นเพศตรงข้ามกัน")
        btns.toggle(col2, y, tw, 16, "Allow Ditto",    { allowDitto },           { allowDitto = it },            "ให้ Ditto ผสมกับตัวอื่นได้")

        // Each of the two bottom buttons is (290 - 28 - 6) / 2 = 128 wide, and they sit at panelY
        // + 222.
        val by = panelY + PANEL_H - PAD - FIELD_H - 4; val bw = (PANEL_W - PAD * 2 - gap) / 2
        btns.add(panelX + PAD,           by, bw, 18, "✔ Save",   GameUi.Style.SUCCESS) { save() }
        btns.add(panelX + PAD + bw + gap, by, bw, 18, "✖ Cancel", GameUi.Style.DANGER)  { class_310.method_1551().method_1507(parent) }
    }

    private fun fieldsTop(): Int = panelY + 30

    /**
     * Whole numbers print without a decimal part, so 10000.0 becomes "10000" and 2.5 stays "2.5".
     */
    private fun formatCost(d: Double): String =
        if (d == d.toLong().toDouble()) d.toLong().toString() else d.toString()

    /**
     * Text that cannot be parsed falls back to fixed defaults, not to the current state, so an
     * empty breeding field sends 1800. Only the alpha value is clamped, so a negative alpha value
     * becomes 0.
     */
    private fun save() {
        ClientPlayNetworking.send(AdminUpdateConfigPayload(
            breedingDurSec       = breedingField.text.toIntOrNull() ?: 1800,
            hatchDurSec          = hatchField.text.toIntOrNull() ?: 1200,
            shinyOneIn           = shinyField.text.toIntOrNull() ?: 4096,
            claimCost            = costField.text.toDoubleOrNull() ?: 10000.0,
            maxEggStorage        = maxEggsField.text.toIntOrNull() ?: 10,
            nestCount            = nestCountField.text.toIntOrNull() ?: 4,
            requireEggGroupCompat = requireEggGroup,
            enableInheritance    = enableInheritance,
            requireOppositeGender = requireOppositeGender,
            deleteCost           = deleteCostField.text.toDoubleOrNull() ?: 2500.0,
            allowDitto           = allowDitto,
            alphaOneIn           = (alphaField.text.toIntOrNull() ?: 0).coerceAtLeast(0),
        ))
        class_310.method_1551().method_1507(parent)
    }

    /**
     * The tooltip is drawn last so that it appears above the fields, the buttons and whatever
     * super draws.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        GameUi.panel(context, panelX, panelY, PANEL_W, PANEL_H)

        val tr = field_22793
        GameUi.title(context, tr, "DAYCARE ADMIN", panelX + PANEL_W / 2, panelY + 6)

        var y = fieldsTop()
        for (label in labels) {
            // The +3 offset lines the label text up with the 14-pixel-high field in the same row.
            context.method_51433(field_22793, label, panelX + PAD, y + 3, 0xC8C8CC, false)
            y += ROW_GAP
        }

        fields.render(context, tr)
        val tip = btns.render(context, tr, mouseX, mouseY)
        super.method_25394(context, mouseX, mouseY, delta)
        GButtons.tooltip(context, tr, tip, mouseX, mouseY)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // A click consumed by a field is not passed on to the buttons.
            if (fields.click(mouseX, mouseY)) return true
            if (btns.click(mouseX, mouseY)) return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        return fields.charTyped(chr) || super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is checked before the fields, so it always closes the screen and discards any
        // edits.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false
}
