/*
 * Shows two toggles whose callbacks write the fly and vanish flags of EssModel.config.staff
 * directly. The screen has no text fields, so it neither overrides method_25426 nor copies
 * anything per frame.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Staff commands: /fly and /v (vanish) on or off. */
@Environment(EnvType.CLIENT)
class EssStaffScreen(parent: class_437?) : EssScreen("Staff", parent) {
    override val ph = 130

    private val cfg get() = EssModel.config.staff

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        label(ctx, py + 28, "/fly"); toggle(ctx, py + 28, cfg.fly, mouseX, mouseY) { cfg.fly = it }
        label(ctx, py + 50, "/v (vanish)"); toggle(ctx, py + 50, cfg.vanish, mouseX, mouseY) { cfg.vanish = it }
        hint(ctx, py + 76, "OFF = ปิดคำสั่งนั้นทั้งเซิร์ฟเวอร์")
    }
}
