/*
 * Lets the user pick one currency from the admin currency list and type an amount, then appends a
 * CURRENCY ComposeReward to ComposeDraft.rewards and returns to the parent screen. The layout is
 * computed on init and centred on the current screen size. Each render records which currency row
 * and whether the Add button are under the pointer, and the click handler acts on those recorded
 * values, so clicks reflect the last drawn frame. Scroll, drag and release go to the RowList
 * first, and it keeps the list's scroll position.
 */
package dev.melrito.mail.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.mail.ComposeReward
import dev.melrito.mail.CurrencyInfo

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Pick a currency + amount → appends a reward draft to [ComposeDraft]. */
@Environment(EnvType.CLIENT)
class ComposeAddCurrencyScreen(private val parent: class_437) : class_437(class_2561.method_43470("Add Money")) {
    /**
     * Owns the amount field and routes rendering, clicks, key presses and typed characters to it.
     */
    private val fields = HFields()
    private val amountField: HTextField
    init {
        // Digits only, at most 12 characters; position and width are set later in method_25426.
        val f = HTextField(0, 0, 0, 16, maxLen = 12, digitsOnly = true)
        // Starts at "0" and focused, so the user can type at once; Add rejects the amount until it
        // is raised above zero.
        f.setValue("0", true)
        f.focused = true
        amountField = fields.add(f)
    }

    /**
     * Panel top-left corner, recomputed on every init so a resize re-centres it.
     */
    private var px = 0; private var py = 0
    private var scroll = 0
    /**
     * Blank means nothing is chosen yet; init fills it with the first currency's id.
     */
    private var selectedId: String = ""   // currency id

    /**
     * Re-read from MailClientState.admin on every access and empty when admin is null, so the list
     * can change between frames.
     */
    private val currencies: List<CurrencyInfo> get() = MailClientState.admin?.currencies ?: emptyList()

    override fun method_25426() {
        // Centres the panel, e.g. screen width 854 gives px = (854 - 300) / 2 = 277.
        super.method_25426(); px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
        // Only set while blank, so a choice survives re-init; with no currencies it stays "".
        if (selectedId.isBlank()) selectedId = currencies.firstOrNull()?.id ?: ""
        // Amount column starts right of the list: ax = px + 178, and its width is px + 300 - 14 -
        // ax = 108.
        val ax = px + PAD + LIST_W + PAD
        amountField.x = ax; amountField.y = py + PAD + 30
        amountField.w = px + W - PAD - ax
    }

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        MailUi.drawPanel(g, px, py, W, H, 0x3AC040FF, 0xC040FF)
        MailUi.title(g, "Add Money", px + W / 2, py + PAD - 8)
        fields.render(g, field_22793)

        // Left: currency list
        g.method_25303(field_22793, "§7Currency:", px + PAD, py + PAD + 12, 0xAAAAAA)
        // Reset every frame; only the row under the pointer sets it again, so a click off the list
        // sees -1.
        hoveredCur = -1
        val listY = py + PAD + 26
        if (currencies.isEmpty()) g.method_25303(field_22793, "§c(no Impactor)", px + PAD, listY, 0xFF5555)
        val list = currencies
        GameUi.well(g, px + PAD - 1, listY - 1, LIST_W + 2, ROWS * RH + 2)
        // The callback runs for each visible row with its index, its y and the pointer coordinates
        // supplied by rowList.
        rowList.draw(g, list.size, px + PAD, listY, LIST_W, px + PAD + LIST_W + 3, mx, my) { i, ry, lm, lmy ->
            val c = list[i]
            // Hit box is RH pixels high and LIST_W wide, inclusive at the top and left and
            // exclusive at the bottom and right.
            val hit = lm >= px + PAD && lm < px + PAD + LIST_W && lmy >= ry && lmy < ry + RH
            if (hit) hoveredCur = i
            val on = (c.id == selectedId)
            if (on || hit) { g.method_25294(px + PAD, ry, px + PAD + LIST_W, ry + RH, 0xFF27272C.toInt()); g.method_25294(px + PAD, ry, px + PAD + 2, ry + RH, 0xFFF2C94C.toInt()) }
            // Shows the id after the first ':', e.g. "a:gold" becomes "gold"; an id with no ':' is
            // shown whole.
            g.method_51433(field_22793, (if (on) "§e" else "§f") + "${c.symbol} §7${c.id.substringAfter(':')}", px + PAD + 5, ry + 3, 0xFFFFFF, false)
        }

        // Right: amount + add button
        val ax = px + PAD + LIST_W + PAD
        g.method_25303(field_22793, "§7Amount:", ax, py + PAD + 16, 0xAAAAAA)

        // Full-width button along the bottom; its hover result is kept for the click handler.
        hovAdd = MailUi.button(g, px + PAD, py + H - PAD - 22, W - PAD * 2, 22, mx, my, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§fAdd")
        super.method_25394(g, mx, my, pt)
    }

    private val rowList = RowList(RH, ROWS)
    private var hoveredCur = -1
    private var hovAdd = false

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        if (rowList.scrolled(v)) return true
        return super.method_25401(mx, my, h, v)
    }

    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        if (rowList.dragged(my)) return true
        return super.method_25403(mx, my, b, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (rowList.released()) return true
        return super.method_25406(mx, my, b)
    }

    /**
     * Left clicks are checked in this order: the list's own controls, the text field, a currency
     * row, then Add.
     */
    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            if (rowList.clicked(mx, my)) return true
            if (fields.click(mx, my)) return true
            if (hoveredCur in currencies.indices || hovAdd) MailSounds.click()
            if (hoveredCur in currencies.indices) { selectedId = currencies[hoveredCur].id; return true }
            if (hovAdd) {
                // A blank field parses to 0.0; a non-positive amount adds nothing and keeps the
                // screen open.
                val amt = amountField.text.toDoubleOrNull() ?: 0.0
                if (amt > 0) { ComposeDraft.rewards.add(ComposeReward("CURRENCY", currencyId = selectedId, amount = amt)); class_310.method_1551().method_1507(parent) }
                return true
            }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25404(key: Int, sc: Int, mods: Int): Boolean {
        // Key 256 closes the screen back to the parent without adding a reward.
        if (key == 256) { MailSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(key, class_437.method_25442())) return true
        return super.method_25404(key, sc, mods)
    }
    override fun method_25400(c: Char, m: Int): Boolean = fields.charTyped(c) || super.method_25400(c, m)
    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421() = false

    companion object {
        /**
         * A 300 by 180 panel; the list is 150 wide and shows 6 rows of 14 px, which makes an 84 px
         * well.
         */
        const val W = 300; const val H = 180; const val PAD = 14
        const val LIST_W = 150; const val ROWS = 6; const val RH = 14
    }
}
