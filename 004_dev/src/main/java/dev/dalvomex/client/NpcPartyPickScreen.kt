/*
 * Lists up to six party Pokémon from NpcTradeData as clickable rows. A left click on a row passes
 * that entry's slot to onPick and reopens the parent deal screen, while Escape returns without
 * picking. Render and click both take the first six entries and use the same row rectangles.
 */
package dev.dalvomex.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Picks the party Pokémon given for a trade input: a click hands its slot to [onPick] and returns to the deal. */
@Environment(EnvType.CLIENT)
class NpcPartyPickScreen(private val parent: NpcTradeDealScreen, private val entry: NpcTradeEntryDto, private val onPick: (Int) -> Unit) :
    class_437(class_2561.method_43470("Pick Pokemon")) {
    private val pw = 220; private val rowH = 22
    /**
     * This leaves room for a header and six rows: 40 + 6 × 22 = 172 pixels.
     */
    private val ph get() = 40 + 6 * rowH
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        npcPanel(g, px, py, pw, ph)
        g.method_51433(field_22793, "‹ Back", px + 10, py + 7, 0x8A8A92, false)
        GameUi.title(g, field_22793, entry.species.replaceFirstChar { it.uppercase() }, px + pw / 2, py + 3)
        val party = NpcTradeData.party
        if (party.isEmpty()) g.method_25300(field_22793, "§8—", px + pw / 2, py + 40, 0xFFFFFF)
        // Row i starts at py + 30 + 22i and is 20 high, leaving a 2-pixel gap; the hover check
        // uses that same rectangle.
        party.take(6).forEachIndexed { i, p ->
            val y = py + 30 + i * rowH
            npcCard(g, px + 10, y, pw - 20, rowH - 2, hit(mx, my, px + 10, y, pw - 20, rowH - 2), 0xFF8A6A40.toInt())
            val icon = NpcTradeData.stackOf(p.icon)
            if (!icon.method_7960()) g.method_51427(icon, px + 14, y + 2)
            // Falls back to the species when no display name came.
            g.method_25303(field_22793, "§f${p.display.ifBlank { p.species }}", px + 36, y + 6, 0xFFFFFF)
        }
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) NpcTradeData.party.take(6).forEachIndexed { i, p ->
            if (hit(mx.toInt(), my.toInt(), px + 10, py + 30 + i * rowH, pw - 20, rowH - 2)) {
                // The slot value from the server is passed, not the row index. forEachIndexed is
                // inline, so this return leaves the click handler.
                NpcSounds.click(); onPick(p.slot); class_310.method_1551().method_1507(parent); return true
            }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        if (k == 256) { NpcSounds.click(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(k, s, m)
    }

    override fun method_25421() = false
}
