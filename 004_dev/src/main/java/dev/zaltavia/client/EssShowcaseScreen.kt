/*
 * Edits EssModel.config.showcase. The controls are an on/off toggle, steppers for the per-message
 * limit and the cooldown, and three text fields for the warnings. The fields are made in
 * method_25426 at x = px + 150, in line with the labels at py + 94, 116 and 138. Every content
 * call first copies the text of all three fields into the config, so typed warnings reach the
 * config before anything is drawn. The toggle and stepper callbacks write directly to the config.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Showcase in chat: on/off, how many per message, cooldown and the three warnings. */
@Environment(EnvType.CLIENT)
class EssShowcaseScreen(parent: class_437?) : EssScreen("Showcase", parent) {
    override val ph = 230

    private val cfg get() = EssModel.config.showcase

    private lateinit var fWarning: TField
    private lateinit var fCooldownWarning: TField
    private lateinit var fItemWarning: TField

    override fun method_25426() {
        super.method_25426()
        // The list is emptied after super, before the three fields are made, so it holds only the
        // fields made here.
        fields.clear()
        fWarning = field(px + 150, py + 94, 216, cfg.warning, "เกินจำนวนต่อข้อความ")
        fCooldownWarning = field(px + 150, py + 116, 216, cfg.cooldownWarning, "ติดคูลดาวน์")
        fItemWarning = field(px + 150, py + 138, 216, cfg.itemWarning, "ไม่มีไอเทม")
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // All three warning texts are copied from their fields at the start of each frame.
        cfg.warning = fWarning.text
        cfg.cooldownWarning = fCooldownWarning.text
        cfg.itemWarning = fItemWarning.text

        label(ctx, py + 28, "Showcase"); toggle(ctx, py + 28, cfg.enabled, mouseX, mouseY) { cfg.enabled = it }
        label(ctx, py + 50, "Max / message")
        // stepInt gets a step of -1 or 1 with bounds 1 and 10, so the default of 3 moves to 2 or
        // 4.
        stepper(ctx, py + 50, "${cfg.maxPerMessage}", mouseX, mouseY,
            { cfg.maxPerMessage = stepInt(cfg.maxPerMessage, -1, 1, 10) },
            { cfg.maxPerMessage = stepInt(cfg.maxPerMessage, 1, 1, 10) })
        label(ctx, py + 72, "Cooldown")
        // Cooldown moves in steps of 5 between 0 and 600 and is shown with an s suffix, e.g. 10s
        // becomes 15s.
        stepper(ctx, py + 72, "${cfg.cooldownSeconds}s", mouseX, mouseY,
            { cfg.cooldownSeconds = stepInt(cfg.cooldownSeconds, -5, 0, 600) },
            { cfg.cooldownSeconds = stepInt(cfg.cooldownSeconds, 5, 0, 600) })
        label(ctx, py + 94, "Too many"); label(ctx, py + 116, "On cooldown"); label(ctx, py + 138, "No item")

        colorBar(ctx, py + 174, mouseX, mouseY)
        hint(ctx, py + 192, "Max = ต่อข้อความ · Cooldown = วินาทีก่อนโชว์ใหม่")
    }
}
