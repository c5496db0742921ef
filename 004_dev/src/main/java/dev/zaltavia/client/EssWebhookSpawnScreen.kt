/*
 * Edits the spawn webhook feed held in cfg().spawns. It has one toggle per spawn kind, the feed's
 * enabled flag, a button into the connection editor and a throttle stepper. Every row is redrawn
 * each frame from the config, and each callback writes straight back to it.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** `[CLIENT]` Spawn feed editor. */
@Environment(EnvType.CLIENT)
class EssWebhookSpawnScreen(parent: class_437?) : EssScreen("Webhook · Spawns", parent) {
    override val ph = 278
    /**
     * A getter, so every access reads cfg().spawns again instead of keeping one feed object.
     */
    private val s: MSpawnFeed get() = cfg().spawns

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Each row sits 22 px below the last, starting at py + 28, so the ninth row, Throttle,
        // lands at py + 204.
        var y = py + 28
        label(ctx, y, "Enabled")
        toggle(ctx, y, s.target.enabled, mouseX, mouseY) { s.target.enabled = it }
        y += 22
        label(ctx, y, "Connection")
        button(
            ctx, px + 150, y, 96, 16, "Open", 0xCC3A3A52.toInt(), mouseX, mouseY,
            { class_310.method_1551().method_1507(EssWebhookTargetScreen(this, "Spawns", "SPAWNS", s.target)) },
        )
        y += 22
        label(ctx, y, "Shiny")
        toggle(ctx, y, s.shiny, mouseX, mouseY) { s.shiny = it }
        y += 22
        label(ctx, y, "Paradox")
        toggle(ctx, y, s.paradox, mouseX, mouseY) { s.paradox = it }
        y += 22
        label(ctx, y, "Ultra Beast")
        toggle(ctx, y, s.ultraBeast, mouseX, mouseY) { s.ultraBeast = it }
        y += 22
        label(ctx, y, "Alpha")
        toggle(ctx, y, s.alpha, mouseX, mouseY) { s.alpha = it }
        y += 22
        label(ctx, y, "Boss spawn")
        toggle(ctx, y, s.bossSpawn, mouseX, mouseY) { s.bossSpawn = it }
        y += 22
        label(ctx, y, "Legend spawn")
        toggle(ctx, y, s.legendSpawn, mouseX, mouseY) { s.legendSpawn = it }
        y += 22
        label(ctx, y, "Throttle")
        stepper(ctx, y, "${s.throttleSeconds}s", mouseX, mouseY,
            { s.throttleSeconds = stepInt(s.throttleSeconds, -1, 0, 300) },
            { s.throttleSeconds = stepInt(s.throttleSeconds, +1, 0, 300) })
        hint(ctx, py + 208, "Throttle = เว้นอย่างน้อยกี่วินาทีต่อประเภทเดียวกัน กันสแปม")
        hint(ctx, py + 219, "ปุ่มพวกนี้แยกจากหน้า Announce — ปิดตรงนี้แชทยังประกาศอยู่")
    }
}
