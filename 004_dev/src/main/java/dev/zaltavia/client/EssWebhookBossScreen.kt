/*
 * Sets the BossWorld announcement fields of cfg().drops with three independent toggles and a
 * stepper for bossMaxChance, and draws the hint lines under these four rows.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Webhook sub-panel: BossWorld announcement policy. */
@Environment(EnvType.CLIENT)
class EssWebhookBossScreen(parent: class_437?) : EssScreen("Webhook · BossWorld", parent) {
    override val ph = 226
    /**
     * This is a getter, so every read goes back to cfg() instead of holding on to one drops
     * object.
     */
    private val d get() = cfg().drops

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        var y = py + 28
        label(ctx, y, "BossWorld"); toggle(ctx, y, d.bossEnabled, mouseX, mouseY) { d.bossEnabled = it }
        y += 22
        label(ctx, y, "One Winner"); toggle(ctx, y, d.bossOneWinner, mouseX, mouseY) { d.bossOneWinner = it }
        y += 22
        label(ctx, y, "Everyone"); toggle(ctx, y, d.bossEveryone, mouseX, mouseY) { d.bossEveryone = it }
        y += 22
        label(ctx, y, "Max chance")
        // Each press moves the chance by 0.5 and clamps it to 0..100, so 99.8 steps up to 100.0,
        // and 0.3 steps down to 0.0 rather than to −0.2.
        stepper(ctx, y, fmtPct(d.bossMaxChance), mouseX, mouseY,
            { d.bossMaxChance = (d.bossMaxChance - 0.5).coerceIn(0.0, 100.0) },
            { d.bossMaxChance = (d.bossMaxChance + 0.5).coerceIn(0.0, 100.0) })
        hint(ctx, py + 126, "One Winner = ของชิ้นเดียวของบอส ประกาศเสมอ ไม่สนอัตรา")
        hint(ctx, py + 137, "Everyone = ของที่ทุกคนมองเห็น ประกาศเฉพาะที่อัตรา ≤ Max chance")
        hint(ctx, py + 148, "ของที่ดรอปแบบเห็นคนเดียว (ส่วนตัว) ไม่ประกาศ")
        hint(ctx, py + 159, "ประกาศตอน \"เก็บของขึ้น\" จริง ไม่ใช่ตอนของตกพื้น")
    }
}
