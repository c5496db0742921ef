/*
 * Shows a centered dialog at the end of a season with the player's rank, up to five reward rows
 * and a claim button, all read from ClientRankState's pending season fields. The panel origin is
 * set in method_25426 and reused by every frame's drawing. Each render pass records which reward
 * row and whether the button is under the mouse; method_25402 then acts on that stored button
 * state. The claim is sent once, and the screen only closes after that: a second click, or Escape
 * once claimed.
 */
package dev.braralin.client.screens

import dev.ixvonor.ui.HUi
import dev.braralin.client.ClientRankState
import dev.braralin.client.RankSounds
import dev.braralin.network.ClaimSeasonRewardPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class SeasonRewardClaimScreen : class_437(class_2561.method_43470("Season Reward")), RankScreen {

    /**
     * Panel size is fixed; with a 854-pixel-wide window panelX becomes (854 - 380) / 2 = 237.
     */
    private val panelW = 380
    private val panelH = 280
    private var panelX = 0
    private var panelY = 0
    /**
     * Written during render and read by method_25402, so a click uses the hover state from the
     * last drawn frame.
     */
    private var hovClaim = false
    /**
     * Set locally as soon as the claim payload is sent, without waiting for any reply; it
     * recolours the button and changes what a click or Escape does.
     */
    private var claimed = false

    override fun method_25426() {
        super.method_25426()
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        // This push is popped after the claim button, so super.method_25394 and the reward tooltip
        // draw outside the raised z offset.
        ctx.method_51448().method_22903()
        // ยก z ขึ้นให้ dialog อยู่เหนือสิ่งอื่น
        ctx.method_51448().method_46416(0f, 0f, 400f)

        RankUi.dialog(ctx, panelX, panelY, panelW, panelH)

        val cx = panelX + panelW / 2
        ctx.method_25300(field_22793, "§e✦ §6Season ${ClientRankState.pendingSeasonNumber} §e✦ จบแล้ว!",
            cx, panelY + 14, 0xFFD700)
        ctx.method_25294(panelX + 16, panelY + 28, panelX + panelW - 16, panelY + 29, 0x44FFFFFF)

        val rank = ClientRankState.pendingSeasonRank
        ctx.method_25300(field_22793, "§fอันดับของคุณใน Season นี้:", cx, panelY + 36, 0xFFFFFF)
        // Ranks 1 to 3 get gold, silver and bronze; any other rank, including zero or negative,
        // gets light blue.
        val rankColor = when (rank) { 1 -> 0xFFD700; 2 -> 0xC0C0C0; 3 -> 0xCD7F32; else -> 0x88DDFF }
        ctx.method_25300(field_22793, "§f#$rank", cx, panelY + 50, rankColor)
        ctx.method_25294(panelX + 16, panelY + 64, panelX + panelW - 16, panelY + 65, 0x44FFFFFF)

        ctx.method_25300(field_22793, "§eรางวัลที่คุณได้รับ:", cx, panelY + 70, 0xFFDD44)

        // ข้อความแจ้งว่ารางวัลจะถูกส่งเข้า Mail ถ้ากระเป๋าเต็ม
        ctx.method_25300(field_22793,
            trimW("§7กระเป๋าเต็ม รางวัลจะถูกส่งเข้า §eMail", panelW - 32),
            cx, panelY + panelH - 60, 0xAAAAAA)

        // รายการรางวัล: icon + ชื่อ + แท็ก แถวละรายการ จนกว่าจะชนพื้นที่ด้านล่าง
        val rewards = ClientRankState.pendingSeasonRewards
        // Rows are 22 pixels apart and must end by panelY + 208, so rows start at offsets 82, 104,
        // 126, 148 and 170; the sixth at 192 would reach 210 and breaks the loop, capping the list
        // at five.
        var cy = panelY + 82
        var hoveredReward: RewardVisual? = null
        if (rewards.isEmpty()) {
            ctx.method_25300(field_22793, "§7ไม่มีรางวัลสำหรับอันดับนี้", cx, cy + 10, 0x888888)
        } else {
            val iconSize = 18
            val xName = panelX + 32
            val xRightLimit = panelX + panelW - 32   // ขอบขวาของ layout
            for (r in rewards) {
                if (cy + iconSize > panelY + panelH - 72) break
                val v = RewardVisual.of(r)
                val labelY = HUi.centerY(field_22793, cy, iconSize)

                if (v.isCurrency) {
                    val specs = ClientRankState.currencyMeta[v.currencyId]
                    // The second value of the currency's entry in currencyMeta is its text colour;
                    // unknown currency ids fall back to gold.
                    val col = if (specs != null) specs.second else 0xFFD700
                    ctx.method_25303(field_22793, RewardRender.currencyLabel(v), xName, labelY, col)
                } else {
                    val st = RewardRender.stackOf(v)
                    if (!st.method_7960()) {
                        val pm = ctx.method_51448()
                        pm.method_22903()
                        // Item icons draw at 16 pixels, so scaling by 18 / 16 fills the 18-pixel
                        // row slot.
                        val sc = iconSize / 16f
                        pm.method_22904(xName.toDouble(), cy.toDouble(), 0.0)
                        pm.method_22905(sc, sc, 1f)
                        ctx.method_51427(st, 0, 0)
                        pm.method_22909()
                    }
                    val tagSb = StringBuilder()
                    if (v.isPokemon) {
                        if (v.minPerfectIv > 0) tagSb.append("§bIV≥${v.minPerfectIv} ")
                        if (v.isShiny) tagSb.append("§6✨ ")
                        if (v.isUnbreed) tagSb.append("§c✖ ")
                        if (v.isAlpha || v.alphaChance > 0) tagSb.append("§dα ")
                    } else {
                        if (v.amount > 1) tagSb.append("§7×${v.amount}")
                    }
                    val suffix = tagSb.toString().trimEnd()
                    // พิมพ์ชื่อ+แท็ก ให้ชื่อไม่เกินขอบด้านขวาที่เหลือหลังแท็ก
                    val suffixW = if (suffix.isEmpty()) 0 else field_22793.method_1727(HUi.strip(suffix)) + 8
                    val nameX = xName + iconSize + 6
                    HUi.drawStyled(ctx, field_22793, st.method_7964(), nameX, labelY, xRightLimit - suffixW - nameX)
                    if (suffix.isNotEmpty()) ctx.method_25303(field_22793, suffix, xRightLimit - suffixW + 8, labelY, 0xFFFFFF)
                }
                // Hover uses only the row band from xName to xRightLimit; a later row cannot match
                // because rows do not overlap.
                if (mouseX in xName..xRightLimit && mouseY in cy..(cy + iconSize)) hoveredReward = v
                cy += iconSize + 4
            }
        }

        val claimY = panelY + panelH - 44
        // The 180-pixel button is centered, so claimX is panelX + 100.
        val claimX = panelX + (panelW - 180) / 2
        hovClaim = mouseX in claimX..(claimX + 180) && mouseY in claimY..(claimY + 26)
        val cBg = if (claimed) 0xCC2D8A2D.toInt() else if (hovClaim) 0xCCFFAA00.toInt() else 0xCCDD8800.toInt()
        ctx.method_25296(claimX, claimY, claimX + 180, claimY + 26, cBg, darker(cBg))
        if (hovClaim && !claimed) ctx.method_25294(claimX + 1, claimY + 25, claimX + 179, claimY + 26, 0x88FFFFFF.toInt())
        drawBorder(ctx, claimX, claimY, 180, 26, hovClaim && !claimed)
        ctx.method_25300(field_22793,
            if (claimed) "§a✓ Claimed" else "§f✦ Claim Reward ✦",
            claimX + 90, claimY + (26 - field_22793.field_2000) / 2, 0xFFFFFF)

        ctx.method_51448().method_22909()
        super.method_25394(ctx, mouseX, mouseY, delta)

        // tooltip วาดทับสุดท้าย
        hoveredReward?.let { RewardRender.drawTooltip(ctx, field_22793, it, mouseX, mouseY) }
    }

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        if (btn == 0) {
            // Once claimed, any left click anywhere closes the screen by setting no screen.
            if (claimed) { class_310.method_1551().method_1507(null); return true }
            if (hovClaim) {
                RankSounds.click()
                ClientPlayNetworking.send(ClaimSeasonRewardPayload())
                claimed = true
                return true
            }
        }
        return super.method_25402(mx, my, btn)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Key 256 is GLFW's Escape; before claiming it is consumed and does nothing, so the dialog
        // cannot be dismissed without claiming.
        if (k == 256) { if (claimed) class_310.method_1551().method_1507(null); return true }
        return super.method_25404(k, s, m)
    }

    /**
     * Returning false keeps the game running behind the dialog.
     */
    override fun method_25421() = false
    override fun onDataSync() { super.onDataSync() }

    // ตัด String ให้อยู่ภายใน maxW พร้อมต่อท้ายด้วย …
    private fun trimW(s: String, maxW: Int): String {
        if (maxW <= 0) return ""
        if (field_22793.method_1727(s) <= maxW) return s
        // Characters are removed from the end until the text plus the ellipsis fits; if nothing
        // fits, only the ellipsis is returned, even when it is wider than maxW.
        var t = s.toString()
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    /**
     * Scales each colour channel by f while keeping alpha, e.g. 0xCCDD8800 with 0.66 gives red 221
     * to 145 and green 136 to 89, so 0xCC915900; it supplies the lower colour of the button
     * gradient.
     */
    private fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = (argb ushr 24) and 0xFF
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }
    /**
     * The frame turns gold only while the button is hovered and not yet claimed.
     */
    private fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hov: Boolean) =
        GameUi.frame(ctx, x, y, w, h, if (hov) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
}
