/*
 * Shows a fixed 360 by 290 panel holding seven admin buttons in a two-column grid, with a footer
 * showing arena count, season number and season end status. method_25426 centres the panel, and
 * method_25394 both draws the buttons and records in the hov flags which one the mouse is over.
 * method_25402 reads those flags on a click to open the matching sub-screen, passing this screen
 * along, so the flags reflect the mouse position at the last draw. Closing reopens parent.
 */
package dev.braralin.client.screens.admin

import dev.braralin.client.ClientRankState
import dev.braralin.client.screens.RankScreen
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT) class AdminScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Admin Mode")), RankScreen {

    /**
     * Top-left corner of the panel, set in method_25426 and read by every layout calculation in
     * method_25394.
     */
    private var panelX = 0
    private var panelY = 0
    private val panelW = 360
    private val panelH = 290

    /**
     * Hover flags are written only in method_25394 and read in method_25402, so a click uses the
     * state from the most recent frame.
     */
    private var hovBattleField  = false
    private var hovReward       = false
    private var hovBanList      = false
    private var hovSeason       = false
    private var hovHistory      = false
    private var hovTierReward   = false
    private var hovSound        = false

    override fun method_25426() {
        super.method_25426()
        // Centres the panel; for a width of 854 this gives (854 - 360) / 2 = 247.
        panelX = (this.field_22789 - panelW) / 2
        panelY = (this.field_22790 - panelH) / 2
    }

    /**
     * Left empty because method_25394 reads ClientRankState directly on every frame, so there is
     * nothing to refresh here.
     */
    override fun onDataSync() {}

    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        // Drawn before the panel so the panel covers it.
        this.method_25420(ctx, mx, my, delta)
        GameUi.panel(ctx, panelX, panelY, panelW, panelH)
        GameUi.title(ctx, this.field_22793, "ADMIN MODE", panelX + panelW / 2, panelY + 8)

        // With panelW 360 this gives btnW 156: the left column spans panelX+16..172 and the right
        // column spans panelX+180..336, leaving an 8 px gap.
        val btnW = (panelW - 48) / 2
        val btnH = 42
        // Rows are spaced 56 px apart (42 px button plus 14 px gap), at panelY+32, +88, +144 and
        // +200, so the last row ends at +242, above the footer lines.
        val row1 = panelY + 32
        val row2 = row1 + btnH + 14
        val row3 = row2 + btnH + 14
        val row4 = row3 + btnH + 14

        // The ranges are inclusive on both ends, but the 8 px and 14 px gaps keep any two buttons
        // from claiming the same point, so at most one flag is true.
        hovBattleField  = mx in (panelX+16)..(panelX+16+btnW) && my in row1..(row1+btnH)
        hovReward       = mx in (panelX+24+btnW)..(panelX+24+btnW*2) && my in row1..(row1+btnH)
        hovBanList      = mx in (panelX+16)..(panelX+16+btnW) && my in row2..(row2+btnH)
        hovSeason       = mx in (panelX+24+btnW)..(panelX+24+btnW*2) && my in row2..(row2+btnH)
        hovHistory      = mx in (panelX+16)..(panelX+16+btnW) && my in row3..(row3+btnH)
        hovTierReward   = mx in (panelX+24+btnW)..(panelX+24+btnW*2) && my in row3..(row3+btnH)
        hovSound        = mx in (panelX+16)..(panelX+16+btnW) && my in row4..(row4+btnH)

        drawAdminBtn(ctx, "Battle Field",   "\u0e08\u0e31\u0e14\u0e01\u0e32\u0e23\u0e2a\u0e19\u0e32\u0e21\u0e41\u0e02\u0e48\u0e07",    panelX + 16,        row1, btnW, btnH, hovBattleField)
        drawAdminBtn(ctx, "Reward SS",      "\u0e23\u0e32\u0e07\u0e27\u0e31\u0e25\u0e15\u0e32\u0e21\u0e25\u0e33\u0e14\u0e31\u0e1a SS",        panelX + 24 + btnW, row1, btnW, btnH, hovReward)
        drawAdminBtn(ctx, "Ban List",       "\u0e41\u0e1a\u0e19\u0e42\u0e1b\u0e40\u0e01\u0e21\u0e48\u0e2d\u0e19/\u0e44\u0e2d\u0e40\u0e17\u0e21",             panelX + 16,        row2, btnW, btnH, hovBanList)
        drawAdminBtn(ctx, "Season",         "\u0e01\u0e33\u0e2b\u0e19\u0e14\u0e27\u0e31\u0e19\u0e08\u0e1a Season",          panelX + 24 + btnW, row2, btnW, btnH, hovSeason)
        drawAdminBtn(ctx, "Season History", "\u0e14\u0e39\u0e2d\u0e31\u0e19\u0e14\u0e31\u0e1a Season \u0e40\u0e01\u0e48\u0e32",          panelX + 16,        row3, btnW, btnH, hovHistory)
        drawAdminBtn(ctx, "Tier Reward",    "\u0e23\u0e32\u0e07\u0e27\u0e31\u0e25\u0e15\u0e32\u0e21 Tier \u0e17\u0e35\u0e48\u0e02\u0e36\u0e49\u0e19",    panelX + 24 + btnW, row3, btnW, btnH, hovTierReward)
        drawAdminBtn(ctx, "Sound",          "\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e15\u0e2d\u0e19\u0e40\u0e08\u0e2d\u0e04\u0e39\u0e48\u0e41\u0e02\u0e48\u0e07",         panelX + 16,        row4, btnW, btnH, hovSound)

        val arenaCount = ClientRankState.adminArenas.size
        // If the key is missing or the value is not a Double, the cast yields null and the footer
        // shows 1; a value of 3.0 shows as 3.
        val season = ClientRankState.adminSeason["seasonNumber"] as? Double
        ctx.method_25300(this.field_22793,
            "\u00a77Arenas: \u00a7f$arenaCount | \u00a77Season: \u00a7f${season?.toInt() ?: 1}",
            panelX + panelW / 2, panelY + panelH - 40, 0x888888)
        // A blank end date selects the alternate text, which is drawn in 0xFFD700 instead of gray.
        val endDateText = if (ClientRankState.seasonEndDate.isNotBlank())
            "\u00a77\u0e08\u0e1a Season: \u00a7f${ClientRankState.seasonEndDate}"
        else "\u00a7e\u0e01\u0e33\u0e25\u0e31\u0e07\u0e40\u0e15\u0e23\u0e35\u0e22\u0e21 Season \u0e16\u0e31\u0e14\u0e44\u0e1b (\u0e1c\u0e39\u0e49\u0e40\u0e25\u0e48\u0e19\u0e22\u0e31\u0e07\u0e01\u0e14 Start \u0e44\u0e21\u0e48\u0e44\u0e14\u0e49)"
        ctx.method_25300(this.field_22793, endDateText,
            panelX + panelW / 2, panelY + panelH - 26,
            if (ClientRankState.seasonEndDate.isNotBlank()) 0x888888 else 0xFFD700)
        ctx.method_25300(this.field_22793, "\u00a77[ESC] \u0e01\u0e25\u0e31\u0e1a",
            panelX + panelW / 2, panelY + panelH - 14, 0x888888)

        // Called last, so anything the base class draws appears on top of the panel.
        super.method_25394(ctx, mx, my, delta)
    }

    private fun drawAdminBtn(ctx: class_332, title: String, sub: String,
                              x: Int, y: Int, w: Int, h: Int, hov: Boolean) {
        GameUi.inset(ctx, x, y, w, h, hov)
        // The title switches to 0xF2C94C while hovered; the second line is drawn smaller at 0.8
        // scale with a fixed gray.
        GameUi.centerText(ctx, this.field_22793, title, x, y + 8, w, 10, if (hov) 0xF2C94C else 0xFFFFFF)
        GameUi.centerText(ctx, this.field_22793, sub,   x, y + 24, w, 10, 0x8A8A92, false, 0.8f)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // Only button 0 can open a sub-screen; other buttons go straight to the base handler.
        if (button != 0) return super.method_25402(mx, my, button)
        val c = class_310.method_1551()
        // The first true flag wins; clicks outside every button fall through to super.
        when {
            hovBattleField  -> { c.method_1507(BattleFieldScreen(this));  return true }
            hovReward       -> { c.method_1507(RewardAdminScreen(this));  return true }
            hovBanList      -> { c.method_1507(BanListAdminScreen(this)); return true }
            hovSeason       -> { c.method_1507(SeasonAdminScreen(this));  return true }
            hovHistory      -> { c.method_1507(SeasonHistoryAdminScreen(this)); return true }
            hovTierReward   -> { c.method_1507(TierRewardAdminScreen(this)); return true }
            hovSound        -> { c.method_1507(SoundAdminScreen(this)); return true }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25404(key: Int, scan: Int, mod: Int): Boolean {
        // Key code 256 closes the screen through method_25419 instead of the base key handling.
        if (key == 256) { method_25419(); return true }
        return super.method_25404(key, scan, mod)
    }
    override fun method_25419() { this.field_22787?.method_1507(parent) }
    override fun method_25421() = false
}
