/*
 * Builds a client-side admin panel with five numeric warp settings and a scrollable list of
 * permission-to-limit tiers, and sends edits to the server as payloads. The text fields take their
 * starting values from WarpClientState when the screen object is constructed, and method_25426
 * computes the row positions that both field placement and drawing reuse. Each render records
 * which button is under the mouse, and the click handler acts on those flags, so a click applies
 * to what the last frame drew. The tier list is read from WarpClientState on every frame, and
 * adding or removing a tier only sends a WarpActionPayload without editing that list locally.
 */
package dev.melrito.playerwarp.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
import dev.melrito.playerwarp.AdminConfigPayload
import dev.melrito.playerwarp.WarpActionPayload
import dev.melrito.playerwarp.WarpLimitTier
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/** Admin panel for the warp settings (costs, tax, default limit, warp delay) and the LuckPerms
 * permission → warp-limit tiers. */
@Environment(EnvType.CLIENT)
class AdminModeScreen(private val parent: class_437) :
    class_437(class_2561.method_43470("Admin Mode")), UiAutoScale {

    /**
     * Adds an 8-pixel margin on each side, so the screen asks for 396 by 348.
     */
    override fun uiNeedW() = PANEL_W + 16
    override fun uiNeedH() = PANEL_H + 16

    companion object {
        const val PANEL_W = 380
        const val PANEL_H = 332
        const val PAD = 16
        const val FIELD_H = 16
        const val ROW_GAP = 22
        const val LABEL_W = 150

        /** How many LuckPerms tier rows to show before scrolling. */
        const val MAX_TIER_ROWS = 3
        /**
         * Each row is 18 tall, but insets and remove buttons are drawn 2 shorter (16), which
         * leaves a gap between rows.
         */
        const val TIER_ROW_H = 18
    }

    private var panelX = 0
    private var panelY = 0
    /**
     * One HFields owns every text field, and add hands back the same field so properties can keep
     * it; rendering, clicks, typed characters and key presses for all fields go through this
     * object.
     */
    private val fields = HFields()

    /**
     * Fields are created at 0,0 with width 0, and method_25426 positions them later; dot controls
     * whether a decimal point can be typed.
     */
    private fun num(initial: String, dot: Boolean): HTextField =
        fields.add(HTextField(0, 0, 0, FIELD_H, "", 12, digitsOnly = true, allowDot = dot, false).apply {
            setValue(initial)
        })

    private val createField = num(WarpUi.fmt(WarpClientState.createCost), dot = true)
    private val useField = num(WarpUi.fmt(WarpClientState.useCost), dot = true)
    private val taxField = num(WarpUi.fmt(WarpClientState.taxPercent), dot = true)
    /**
     * Limit and delay accept no dot because saveSettings parses them with toIntOrNull.
     */
    private val limitField = num(WarpClientState.defaultLimit.toString(), dot = false)
    private val delayField = num(WarpClientState.warpDelaySeconds.toString(), dot = false)
    private val tierPermField = fields.add(HTextField(0, 0, 0, FIELD_H, "permission node", 64, digitsOnly = false, allowDot = false, false))
    private val tierLimitField = fields.add(HTextField(0, 0, 36, FIELD_H, "#", 4, digitsOnly = true, allowDot = false, false))
    private val tierList = RowList(TIER_ROW_H, MAX_TIER_ROWS)

    private var hoveredSave = false
    private var hoveredAdd = false
    /**
     * -1 means no remove button is hovered; otherwise it is an index into WarpClientState.tiers.
     */
    private var hoveredTierRemove = -1

    // row y's, set in init
    private var settingsY = 0 // first settings field row
    private var saveY = 0
    private var tiersHeaderY = 0
    private var tierListY = 0
    private var addRowY = 0

    /**
     * Fields begin after the 150-pixel label column and are 380 - 32 - 150 = 198 wide.
     */
    private val fieldX get() = panelX + PAD + LABEL_W
    private val fieldW get() = PANEL_W - PAD * 2 - LABEL_W

    override fun method_25426() {
        super.method_25426()
        panelX = (field_22789 - PANEL_W) / 2
        panelY = (field_22790 - PANEL_H) / 2

        settingsY = panelY + PAD + field_22793.field_2000 + 10
        // Five rows at 22 apart span 110 pixels, so the save button sits just below the last
        // field, which ends at settingsY + 104.
        saveY = settingsY + ROW_GAP * 5 + 2
        tiersHeaderY = saveY + 24 + 10
        tierListY = tiersHeaderY + field_22793.field_2000 + 6
        // Space is reserved for three tier rows (3 × 18 = 54) plus an 8-pixel gap before the add
        // row.
        addRowY = tierListY + TIER_ROW_H * MAX_TIER_ROWS + 8

        listOf(createField, useField, taxField, limitField, delayField).forEachIndexed { i, f ->
            f.x = fieldX; f.y = settingsY + i * ROW_GAP; f.w = fieldW
        }
        // With fieldW = 198 the permission field is 108 wide; the 36-wide limit field starts 6
        // pixels after it, at panelX + 200, well left of the Add button at panelX + 320.
        val permW = fieldW - 90
        tierPermField.x = fieldXForAdd(); tierPermField.y = addRowY; tierPermField.w = permW
        tierLimitField.x = fieldXForAdd() + permW + 6; tierLimitField.y = addRowY
    }

    private fun fieldXForAdd() = panelX + PAD + 70

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, partial: Float) {
        method_25420(ctx, mouseX, mouseY, partial)
        WarpUi.drawPanel(ctx, panelX, panelY, PANEL_W, PANEL_H)

        ctx.method_51433(field_22793, "‹ ESC", panelX + PAD, panelY + PAD - 6, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, "WARP ADMIN", panelX + PANEL_W / 2, panelY + PAD - 8)

        // settings labels
        val labels = listOf("Create Cost", "Use Cost", "Tax (%)", "Default Limit", "Warp Delay (s)")
        labels.forEachIndexed { i, label ->
            val ly = settingsY + i * ROW_GAP
            // FIELD_H / 2 - 4 + 1 shifts the label 5 pixels down so it lines up with the middle of
            // its 16-high field.
            ctx.method_51433(field_22793, label, panelX + PAD, ly + FIELD_H / 2 - 4 + 1, 0xFFFFFF, false)
        }

        // save button
        val saveX = panelX + PANEL_W - PAD - 120
        // Hover is computed here during rendering; the button gets -1 coordinates when not
        // hovered, so it draws unhighlighted.
        hoveredSave = mouseX in saveX until (saveX + 120) && mouseY in saveY until (saveY + 22)
        GameUi.button(ctx, field_22793, saveX, saveY, 120, 22, "Save Settings",
            GameUi.Style.SUCCESS, if (hoveredSave) mouseX else -1, if (hoveredSave) mouseY else -1)

        // tiers
        GameUi.divider(ctx, panelX + PAD, panelX + PANEL_W - PAD, tiersHeaderY - 6)
        GameUi.header(ctx, field_22793, "LuckPerms Limit Tiers", panelX + PAD, tiersHeaderY)
        drawTierList(ctx, mouseX, mouseY)

        // add row
        drawAddRow(ctx, mouseX, mouseY)

        // Fields are drawn after the panel and buttons, so they appear on top.
        fields.render(ctx, field_22793)
        super.method_25394(ctx, mouseX, mouseY, partial)
    }

    private fun drawTierList(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Reset on each frame so an old index is not kept after the mouse leaves or the list
        // shrinks.
        hoveredTierRemove = -1
        val tiers: List<WarpLimitTier> = WarpClientState.tiers
        if (tiers.isEmpty()) ctx.method_51433(field_22793, "(no tiers)", panelX + PAD + 4, tierListY + 4, 0x8A8A92, false)

        val rowW = PANEL_W - PAD * 2
        tierList.draw(ctx, tiers.size, panelX + PAD, tierListY, rowW, panelX + PANEL_W - PAD - 4, mouseX, mouseY) { idx, ry, mx, my ->
            val t = tiers[idx]
            GameUi.inset(ctx, panelX + PAD, ry, rowW, TIER_ROW_H - 2)
            // Section-sign codes color the permission white, the arrow gray and the limit yellow.
            val txt = "§f${t.permission} §7→ §e${t.limit}"
            // 30 pixels are kept clear on the right for the 18-wide remove button and its margin.
            ctx.method_51433(field_22793, trimToWidth(txt, rowW - 30), panelX + PAD + 5, ry + 4, 0xFFFFFF, false)
            val rx = panelX + PAD + rowW - 20
            val rHov = mx in rx until (rx + 18) && my in ry until (ry + TIER_ROW_H - 2)
            if (rHov) hoveredTierRemove = idx
            GameUi.button(ctx, field_22793, rx, ry, 18, TIER_ROW_H - 2, "✗", GameUi.Style.DANGER,
                if (rHov) mx else -1, if (rHov) my else -1)
        }
    }

    private fun drawAddRow(ctx: class_332, mouseX: Int, mouseY: Int) {
        ctx.method_51433(field_22793, "Add:", panelX + PAD, addRowY + 4, 0x8A8A92, false)
        val addX = panelX + PANEL_W - PAD - 44
        hoveredAdd = mouseX in addX until (addX + 44) && mouseY in addRowY until (addRowY + FIELD_H)
        GameUi.button(ctx, field_22793, addX, addRowY, 44, FIELD_H, "Add", GameUi.Style.PRIMARY,
            if (hoveredAdd) mouseX else -1, if (hoveredAdd) mouseY else -1)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Scrolling is consumed only when the pointer is inside the list and the list reports that
        // it scrolled.
        if (tierList.inside(mx, my) && tierList.scrolled(v)) return true
        return super.method_25401(mx, my, h, v)
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Drags are offered to the tier list first, whatever the pointer position.
        if (tierList.dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (tierList.released()) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The list and then the fields get the click first, so a click they handle never
            // reaches the buttons.
            if (tierList.clicked(mouseX, mouseY)) return true
            if (fields.click(mouseX, mouseY)) return true
            if (hoveredSave || hoveredAdd || hoveredTierRemove >= 0) WarpSounds.click()
            if (hoveredSave) { saveSettings(); return true }
            if (hoveredAdd) { addTier(); return true }
            if (hoveredTierRemove >= 0) {
                // getOrNull covers tiers changing since the frame that set the index; the click is
                // still consumed if the tier is gone.
                val t = WarpClientState.tiers.getOrNull(hoveredTierRemove)
                if (t != null) ClientPlayNetworking.send(WarpActionPayload("tier_remove", t.permission))
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun saveSettings() {
        // Text that does not parse, such as an empty field or "1.2.3", falls back to the current
        // state value, so clearing a field resends the existing value instead of zero.
        val create = createField.text.toDoubleOrNull() ?: WarpClientState.createCost
        val use = useField.text.toDoubleOrNull() ?: WarpClientState.useCost
        val tax = taxField.text.toDoubleOrNull() ?: WarpClientState.taxPercent
        val limit = limitField.text.toIntOrNull() ?: WarpClientState.defaultLimit
        val delay = delayField.text.toIntOrNull() ?: WarpClientState.warpDelaySeconds
        ClientPlayNetworking.send(AdminConfigPayload(create, use, tax, limit, delay))
    }

    private fun addTier() {
        val perm = tierPermField.text.trim()
        // A non-numeric limit or a blank permission sends nothing and leaves the typed input in
        // place.
        val limit = tierLimitField.text.toIntOrNull() ?: return
        if (perm.isBlank()) return
        // The fields are cleared only after a send, and the limit goes out as a string.
        ClientPlayNetworking.send(WarpActionPayload("tier_add", perm, limit.toString()))
        tierPermField.setValue("")
        tierLimitField.setValue("")
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        fields.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is checked before the fields, so it leaves the screen even while a field has
        // focus.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            WarpSounds.closeMenu()
            class_310.method_1551().method_1507(parent); return true
        }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false

    /**
     * Drops one character at a time until the text plus "…" fits; if even "…" alone is too wide,
     * the loop empties the string and returns just "…".
     */
    private fun trimToWidth(text: String, maxW: Int): String {
        if (field_22793.method_1727(text) <= maxW) return text
        var s = text
        while (s.isNotEmpty() && field_22793.method_1727(s + "…") > maxW) s = s.dropLast(1)
        return s + "…"
    }
}
