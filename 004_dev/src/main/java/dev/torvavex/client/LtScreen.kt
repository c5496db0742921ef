/*
 * Draws the Legend Trade screen from LtClientState: two slot cards, a cost-versus-balance line,
 * any blocker warnings, and a SACRIFICE footer button. Clicks become server messages through
 * LtClientState.send ("take", "party", "roll", "close"). The navigating flag lets the picker and
 * confirm screens open without this screen sending "close". contentHeight must add up the same
 * rows that drawBody draws.
 */
package dev.torvavex.client

import dev.ixvonor.ui.HUi
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/** Main Legend Trade screen: two slots + sacrifice. */
@Environment(EnvType.CLIENT)
class LtScreen : LtBaseScreen("Legend Trade", null) {

    /**
     * True while a child screen opened from here is showing, so removal of this screen does not
     * send "close"; returned() clears it.
     */
    private var navigating = false

    companion object {
        private const val ICON = 52
        private const val CARD_H = 113
    }

    override fun headerTitle() = LtClientState.uiMachineName.ifBlank { "Legend Trade" }
    override fun panelWidth() = 330
    override fun headerRight() =
        if (LtClientState.uiMachine.isBlank()) "§cไม่ได้ถือเครื่อง" else ""

    /**
     * Must mirror drawBody row by row. The 127 is 6 top padding, plus 113 card height, plus 8 gap.
     */
    override fun contentHeight(): Int {
        var h = 127                                  // top padding + card row + gap
        h += field_22793.field_2000 + 6              // price line
        val blockers = LtClientState.uiBlockers
        if (blockers.isNotEmpty()) {
            h += 4 + blockers.size * (field_22793.field_2000 + 2)
        }
        // Extra 6 of bottom padding that drawBody does not advance by.
        return h + 6
    }

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val gap = 8
        // With panelWidth 330 each card is (330-16-8)/2 = 153 wide, and the right card ends 8
        // pixels inside the panel.
        val cardW = (panelW - 16 - gap) / 2
        val leftX = panelX + 8
        val rightX = leftX + cardW + gap
        var y = contentTop + 6

        card(ctx, leftX, y, cardW, CARD_H, mouseX, mouseY, "left", LtClientState.uiLeft)
        card(ctx, rightX, y, cardW, CARD_H, mouseX, mouseY, "right", LtClientState.uiRight)
        y += CARD_H + 8

        // price + balance
        val price = LtClientState.money(LtClientState.price)
        val bal = LtClientState.money(LtClientState.uiBalance)
        // A balance equal to the price counts as enough and shows green.
        val enough = LtClientState.uiBalance >= LtClientState.price
        val balColor = if (enough) "§a" else "§c"
        GameUi.centerText(
            ctx, field_22793,
            "§7ค่าใช้จ่าย §e$price   §8·   §7เงินของคุณ $balColor$bal",
            panelX, y - 1, panelW, 11, 0xFFFFFF
        )
        y += field_22793.field_2000 + 6

        // roster blocker warnings
        val blockers = LtClientState.uiBlockers
        if (blockers.isNotEmpty()) {
            y += 4
            for (b in blockers) {
                ctx.method_25303(
                    field_22793,
                    trim("§c• §7$b", panelW - 16), leftX, y, 0xFFFFFF
                )
                y += field_22793.field_2000 + 2
            }
        }
    }

    /** A single inset card. If empty → clickable picker prompt; if filled → portrait + take button. */
    private fun card(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
        side: String, slot: LtSlotView?
    ) {
        // The right card stays locked until the left slot is filled. It is dimmed and gets no
        // hover or click area.
        val locked = side == "right" && LtClientState.uiLeft == null   // must fill left slot first
        val hovered = !locked && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
        GameUi.inset(ctx, x, y, w, h, hovered)

        val tag = if (side == "left") "LEFT SLOT" else "RIGHT SLOT"
        ctx.method_51433(
            field_22793, tag, x + 6, y + 6,
            if (locked) 0x8A8A92 else 0xFFF2C94C.toInt(), false
        )

        if (slot == null) {
            val hint = when {
                locked -> "§8ใส่ช่องซ้ายก่อน"
                else -> "§7+ เลือกโปเกม่อน"
            }
            GameUi.centerText(ctx, field_22793, trim(hint, w - 12), x, y + 16, w, h - 16,
                0xFFFFFF)
            // Only an empty, unlocked card opens the picker when clicked.
            if (!locked) hit(x, y, w, h) { openPicker(side) }
            return
        }

        // portrait well
        val wellX = x + (w - ICON - 8) / 2
        GameUi.well(ctx, wellX, y + 16, ICON + 8, ICON + 4)
        LtUi.drawItemScaled(ctx, LtUi.stackOf(slot.icon), x + w / 2, y + 18 + ICON / 2, ICON)

        // Text starts below the well: y+18+52+4 = y+74.
        var ty = y + 18 + ICON + 4
        val name = (if (slot.shiny) "§b★ " else "§f") + slot.display
        GameUi.centerText(ctx, field_22793, trim(name, w - 12), x, ty, w, 9, 0xFFFFFF)
        ty += field_22793.field_2000 + 2
        // Gold only when all six IVs are perfect.
        val ivColor = if (slot.perfectIvs >= 6) "§6" else "§7"
        val line = "§7Lv.§f${slot.level}  §8·  ${ivColor}IV ${slot.perfectIvs}/6"
        GameUi.centerText(ctx, field_22793, trim(line, w - 12), x, ty, w, 9, 0xFFFFFF)
        ty += field_22793.field_2000 + 2
        if (slot.tier.isNotBlank()) {
            GameUi.centerText(
                ctx, field_22793,
                trim("${LtUi.tierColor(slot.tier)}${slot.tier}", w - 12), x, ty, w, 9, 0xFFFFFF
            )
        }

        // remove button (top-right) — shown grey on the left card while the right slot is filled
        val blockedTake = side == "left" && LtClientState.uiRight != null
        val bx = x + w - 16
        ctx.method_25303(field_22793, if (blockedTake) "§8✖" else "§c✖", bx, y + 5, 0xFFFFFF)
        hit(bx - 3, y + 2, 16, 14) { LtClientState.send("take", """{"side":"$side"}""") }
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val canRoll = LtClientState.uiCanRoll
        val bw = 132
        // Centres the 132-wide button; uiCanRoll sets both its colour and whether it is enabled.
        val bx = panelX + (panelW - bw) / 2
        btn(
            ctx, bx, footerY, bw, 20, mouseX, mouseY,
            if (canRoll) 0xCC1EA64C.toInt() else 0xAA22324E.toInt(),
            "SACRIFICE", canRoll
        ) { onSacrifice() }
    }

    private fun onSacrifice() {
        // Either slot flagged risky is enough to route through LtConfirmScreen, unless the player
        // has chosen to skip that confirmation.
        val risky = LtClientState.uiLeft?.risky == true || LtClientState.uiRight?.risky == true
        if (risky && !LtClientState.skipRiskConfirm) {
            // Set before switching screens so this screen's removal hook sees it and skips
            // "close".
            navigating = true
            field_22787?.method_1507(LtConfirmScreen(this))
        } else {
            LtClientState.send("roll", "{}")
        }
    }

    private fun openPicker(side: String) {
        // Sends "party" before opening LtPickScreen for this side.
        LtClientState.send("party", "{}")
        navigating = true
        field_22787?.method_1507(LtPickScreen(this, side))
    }

    fun returned() { navigating = false }

    override fun onBack() { HUi.click(); method_25419() }
    override fun method_25432() {
        // Only a real exit sends "close"; leaving for a child screen does not.
        if (!navigating) LtClientState.send("close", "{}")
        super.method_25432()
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Scrollbar clicks are handled first so they don't reach the cards or buttons.
        if (scrollbarClicked(mouseX, mouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }
}
