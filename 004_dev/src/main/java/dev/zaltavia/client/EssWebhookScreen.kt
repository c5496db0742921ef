/*
 * Shows the top webhook settings page. It draws the master switch, the batch interval and the
 * pokemon-image toggle, all bound to cfg(). Below them is one row per feed (drops, GTS, spawns),
 * and each row opens that feed's editor with this screen as parent. feedButton draws each row as a
 * blank button and then overlays the feed name and an ON/OFF state taken from that feed's
 * target.enabled.
 */
package dev.zaltavia.client

import dev.gardaren.client.TUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Webhook settings — master switch, batch, pokemon-image toggle and the feed buttons. */
@Environment(EnvType.CLIENT)
class EssWebhookScreen(parent: class_437?) : EssScreen("Webhook", parent) {
    override val ph = 250

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        val w = cfg()
        var y = py + 28
        label(ctx, y, "Webhook system")
        toggle(ctx, y, w.enabled, mouseX, mouseY) { w.enabled = it }
        y += 22
        label(ctx, y, "Batch")
        // Steps by one second and passes 1 and 60 as the bounds to stepInt.
        stepper(ctx, y, "${w.batchSeconds}s", mouseX, mouseY,
            { w.batchSeconds = stepInt(w.batchSeconds, -1, 1, 60) },
            { w.batchSeconds = stepInt(w.batchSeconds, +1, 1, 60) })
        y += 22
        label(ctx, y, "Pokemon image")
        toggle(ctx, y, w.sprite.enabled, mouseX, mouseY) { w.sprite.enabled = it }
        hint(ctx, py + 96, "Batch = รวมข้อความหลายอันยิงทีเดียว กัน Discord จำกัดอัตราการส่ง")

        // category feeds — each opens its own popup (drops / gts / spawns)
        val bw = pw - 28
        feedButton(ctx, py + 108, bw, "Rare Drops", w.drops.target.enabled, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssWebhookDropsScreen(this))
        }
        feedButton(ctx, py + 130, bw, "GTS", w.gts.target.enabled, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssWebhookGtsScreen(this))
        }
        feedButton(ctx, py + 152, bw, "Spawns", w.spawns.target.enabled, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssWebhookSpawnScreen(this))
        }
        hint(ctx, py + 178, "Rare Drops = Banner / Gacha / ของหายากจาก BossWorld")
        hint(ctx, py + 189, "Spawns = บอสเกิด · เทพเกิด · Shiny / Paradox / Ultra Beast")
        hint(ctx, py + 200, "ปุ่มพวกนี้แยกจากประกาศในเกม ปิด Discord ได้โดยแชทยังประกาศเหมือนเดิม")
    }

    /** One row that opens a feed popup — shows the popup's master Enabled at a glance. */
    private fun feedButton(
        ctx: class_332, y: Int, w: Int, name: String, on: Boolean, mouseX: Int, mouseY: Int,
        action: () -> Unit,
    ) {
        val x = px + 14
        // The caption is empty because the text is drawn afterwards, where it can be clipped and
        // paired with the state. The fill is blue when the feed is on.
        button(ctx, x, y, w, 16, "", if (on) 0xCC2E6DAA.toInt() else 0xCC3A3A52.toInt(), mouseX, mouseY, action)
        val stateW = 34
        // The name is clipped to w - 34 - 16 so it ends before the state text. For example, a w of
        // 272 gives the name 222 px and puts the state at x + 238.
        TUi.t(ctx, field_22793, "§f${clip(name, w - stateW - 16)}", x + 6, centerY(y), 0xFFFFFF)
        TUi.t(ctx, field_22793, if (on) "§aON" else "§7OFF", x + w - stateW, centerY(y), 0xFFFFFF)
    }

    /**
     * Uses integer division: a text height of 9 gives (16 - 9) / 2 = 3, so text is drawn at y + 3.
     */
    private fun centerY(y: Int) = y + (16 - field_22793.field_2000) / 2
}
