/*
 * Edits the banner part of cfg().drops. Two toggles set bannerEnabled and bannerPityAlways. Then
 * each entry of BANNER_TIERS gets a name and an ON/OFF button, and a click adds that tier's id to
 * d.bannerTiers or removes it. Nothing is cached, so every frame redraws from the current set.
 */
package dev.zaltavia.client

import dev.gardaren.client.TUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Webhook sub-panel: which rate-up tiers reach Discord. */
@Environment(EnvType.CLIENT)
class EssWebhookBannerScreen(parent: class_437?) : EssScreen("Webhook · Banner Tiers", parent) {
    override val ph = 240
    private val d get() = cfg().drops

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        var y = py + 28
        label(ctx, y, "Banner"); toggle(ctx, y, d.bannerEnabled, mouseX, mouseY) { d.bannerEnabled = it }
        y += 22
        label(ctx, y, "Pity always"); toggle(ctx, y, d.bannerPityAlways, mouseX, mouseY) { d.bannerPityAlways = it }
        hint(ctx, py + 76, "เลือก Tier ที่จะประกาศลง Discord")

        // Tier toggles laid out in two columns.
        val gap = 8; val cellW = (pw - 28 - gap) / 2; val rowH = 20
        // Cells fill left to right, two per row: for i = 3, i % 2 = 1 puts the cell in the right
        // column at px + 22 + cellW, and i / 2 = 1 gives cy = py + 108.
        BANNER_TIERS.forEachIndexed { i, (id, name) ->
            val cx = px + 14 + (i % 2) * (cellW + gap)
            val cy = py + 88 + (i / 2) * rowH
            val on = d.bannerTiers.contains(id)
            val btnW = 44
            button(ctx, cx + cellW - btnW, cy, btnW, 16, if (on) "ON" else "OFF",
                if (on) 0xCC1F7A3D.toInt() else 0xCC3A3A52.toInt(), mouseX, mouseY) {
                if (on) d.bannerTiers.remove(id) else d.bannerTiers.add(id)
            }
            TUi.t(ctx, field_22793, "§f${clip(name, cellW - btnW - 8)}", cx, cy + (16 - field_22793.field_2000) / 2, 0xFFFFFF)
        }
        hint(ctx, py + 194, "Pity always = การันตีประกาศเสมอ ไม่สนว่า Tier นั้นเปิดหรือปิด")
    }
}
