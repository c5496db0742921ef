/*
 * Screen for choosing which party Pokémon goes into the left or right slot, with one scrollable
 * row per entry in LtClientState.party. Each row shows an icon, a name, level and IV stats and a
 * tier; an ineligible row is greyed, shows its reason and cannot be clicked. Clicking an eligible
 * row sends a put request with the side and the uuid, calls back.returned(), then switches to the
 * back screen.
 */
package dev.torvavex.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
class LtPickScreen(private val back: LtScreen, private val side: String) : LtBaseScreen(
    if (side == "left") "PICK POKEMON · LEFT SLOT" else "PICK POKEMON · RIGHT SLOT", back
) {
    private val rowH = 28

    override fun panelWidth() = 330
    override fun contentHeight(): Int {
        // At least one row is counted, so the empty-party message has room.
        val rows = LtClientState.party.size.coerceAtLeast(1)
        return 6 + rows * rowH + 6
    }

    override fun headerRight() = "§7Party"

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val list = LtClientState.party
        val x = panelX + 8; val w = panelW - 16 - 6 // -6 for scrollbar
        val top = contentTop + 4; val viewH = contentBottom - top

        if (list.isEmpty()) {
            GameUi.centerText(ctx, field_22793, trim("§7ไม่มีโปเกม่อนใน Party §7— เอาตัวที่จะสังเวยใส่ Party ก่อน", panelW - 16), panelX, top + 6, panelW, 16, 0xFFFFFF)
            return
        }
        val contentH = list.size * rowH
        var y = top - scroll
        list.forEachIndexed { index, p ->
            if (y + rowH >= top && y <= contentBottom) row(ctx, x, y, w, mouseX, mouseY, index, p, top)
            y += rowH
        }
        scrollbar(ctx, panelX + panelW - 11, top, viewH, contentH, viewH)
    }

    private fun row(ctx: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int, index: Int, p: LtSlotView, top: Int) {
        // A row counts as hovered only if it is eligible and the pointer is inside the part of the
        // row clamped to the visible band.
        val hovered = p.eligible && mouseX >= x && mouseX < x + w && mouseY >= maxOf(y, top) && mouseY < minOf(y + rowH, contentBottom)
        ctx.method_25294(x, y, x + w, y + rowH - 2, if (hovered) 0xFF2C2A24.toInt() else if (index % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt())
        LtUi.drawItemScaled(ctx, LtUi.stackOf(p.icon), x + 16, y + (rowH - 2) / 2, 22)

        val tierText = if (p.tier.isBlank()) "" else "${LtUi.tierColor(p.tier)}${p.tier}"
        // Without a tier no column is reserved; otherwise the column is the text width plus 8px
        // padding.
        val tierW = if (tierText.isBlank()) 0 else field_22793.method_1727(tierText) + 8
        // Six perfect IVs turn the IV count gold.
        val statText = "§7Lv.§f${p.level}  §8·  ${if (p.perfectIvs >= 6) "§6" else "§7"}IV ${p.perfectIvs}/6"
        val statW = field_22793.method_1727(statText) + 10
        val nameX = x + 32
        // The name gets what is left after the 32px icon column, tier, stats and 6px, but never
        // less than 30px.
        val nameW = (w - 32 - tierW - statW - 6).coerceAtLeast(30)
        val name = (if (p.shiny) "§b★ " else "") + (if (p.eligible) "§f" else "§8") + p.display
        // The name sits 5px above the value from cy, and a reason line sits 5px below it.
        ctx.method_25303(field_22793, trim(name, nameW), nameX, cy(y, rowH - 2) - 5, 0xFFFFFF)
        val sub = if (p.eligible) "" else "§c${p.reason}"
        // The reason may also use the stats width, because the stats are not drawn for ineligible
        // rows.
        if (sub.isNotBlank()) ctx.method_25303(field_22793, trim(sub, nameW + statW), nameX, cy(y, rowH - 2) + 5, 0xFFFFFF)

        if (p.eligible) ctx.method_25303(field_22793, statText, x + w - tierW - statW + 4, cy(y, rowH - 2), 0xFFFFFF)
        if (tierText.isNotBlank()) ctx.method_25303(field_22793, tierText, x + w - tierW + 4, cy(y, rowH - 2), 0xFFFFFF)

        // The click area is clipped to the content band, so a partly scrolled-out row only reacts
        // inside the visible part.
        if (p.eligible) rowHit(x, y, w, rowH - 2, top, contentBottom) {
            // The request is sent first, then the parent is told it has been returned to before
            // the screen switches to it.
            LtClientState.send("put", "{\"side\":\"$side\",\"uuid\":\"${p.uuid}\"}")
            back.returned()
            field_22787?.method_1507(back)
        }
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        ctx.method_25303(field_22793, trim("§7เลือกได้เฉพาะ Legendary / Sub-Legendary / Mythical ที่แอดมินเปิดไว้", panelW - 90), panelX + 8, footerY + 5, 0xFFFFFF)
        btn(ctx, panelX + panelW - 8 - 66, footerY + 2, 66, 16, mouseX, mouseY, 0xAA22324E.toInt(), "Back") { onBack() }
    }

    /**
     * Leaving through Back also calls returned(), so the parent is told on both exit paths.
     */
    override fun onBack() { back.returned(); field_22787?.method_1507(back) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (scrollbarClicked(mouseX, mouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }
}
