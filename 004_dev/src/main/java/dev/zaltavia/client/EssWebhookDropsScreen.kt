/*
 * Serves as the root webhook page. It flips d.target.enabled and the inverted Legend Trade flag
 * directly, and each button opens a sub-screen with this screen as its parent. Only the Connection
 * screen is handed d.target itself, while the Banner, Gacha and BossWorld panels read cfg().drops
 * on their own.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Main webhook page: the rare-drop feed and links to its sub-panels. */
@Environment(EnvType.CLIENT)
class EssWebhookDropsScreen(parent: class_437?) : EssScreen("Webhook · Rare Drops", parent) {
    override val ph = 254
    private val d get() = cfg().drops

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        var y = py + 28
        label(ctx, y, "Enabled"); toggle(ctx, y, d.target.enabled, mouseX, mouseY) { d.target.enabled = it }
        y += 22
        // Rare Drops connection settings.
        label(ctx, y, "Connection")
        button(ctx, px + 150, y, 96, 16, "Open", 0xCC3A3A52.toInt(), mouseX, mouseY) {
            // Opens the connection editor on the same d.target object that this screen's Enabled
            // toggle flips, with the two strings as its labels.
            class_310.method_1551().method_1507(EssWebhookTargetScreen(this, "Rare Drops", "DROPS", d.target))
        }
        y += 22
        label(ctx, y, "Banner"); button(ctx, px + 150, y, 96, 16, "Tiers", 0xCC2E6DAA.toInt(), mouseX, mouseY) {
            class_310.method_1551().method_1507(EssWebhookBannerScreen(this))
        }
        y += 22
        label(ctx, y, "Gacha"); button(ctx, px + 150, y, 96, 16, "Settings", 0xCC2E6DAA.toInt(), mouseX, mouseY) {
            class_310.method_1551().method_1507(EssWebhookGachaScreen(this))
        }
        y += 22
        label(ctx, y, "BossWorld"); button(ctx, px + 150, y, 96, 16, "Settings", 0xCC2E6DAA.toInt(), mouseX, mouseY) {
            class_310.method_1551().method_1507(EssWebhookBossScreen(this))
        }
        y += 22
        label(ctx, y, "Legend Trade")
        // Stored inverted: the toggle shows ON while Legend Trade is announced.
        toggle(ctx, y, !d.legendTradeOff, mouseX, mouseY) { d.legendTradeOff = !it }

        // The six rows start at py + 28 and step by 22, so the last one is at py + 138 and these
        // hints sit below it at py + 174 and py + 185.
        hint(ctx, py + 152 + 22, "ช่องนี้รวมของหายากทั้งหมด: Banner · Gacha · BossWorld · Legend Trade")
        hint(ctx, py + 163 + 22, "แต่ละมอดเลือกได้เองว่าจะประกาศอะไรบ้าง")
    }
}
