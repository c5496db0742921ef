/*
 * Builds a settings screen with two labelled toggles bound to the announce config. Two buttons
 * open the schedule list and the spawn-alert category list, and each button shows its entry count.
 * Rows are placed from py downward by a running y, so changing one step moves everything below it.
 * Each opened screen receives this screen as its parent.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class EssAnnounceScreen(parent: class_437?) : EssScreen("Announce", parent) {

    override val ph = 196

    /**
     * This is a getter, not a stored value: each read goes back to EssModel.config, so the toggles
     * write into whichever config object is current.
     */
    private val cfg get() = EssModel.config.announce

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        var y = py + 28

        // Schedule section
        label(ctx, y, "Schedule")
        toggle(ctx, y, cfg.scheduleEnabled, mouseX, mouseY) { cfg.scheduleEnabled = it }
        y += 22

        // Spawn section
        label(ctx, y, "Spawn alerts")
        toggle(ctx, y, cfg.spawnEnabled, mouseX, mouseY) { cfg.spawnEnabled = it }
        y += 30

        // Schedule Manager button
        button(ctx, px + 14, y, pw - 28, 18,
            "Schedules  (${cfg.schedules.size})", 0xCC2E6DAA.toInt(), mouseX, mouseY) {
            class_310.method_1551().method_1507(EssScheduleListScreen(this))
        }
        y += 24

        // Spawn Alerts button
        button(ctx, px + 14, y, pw - 28, 18,
            "Spawn Alerts  (${cfg.categories.size})", 0xCC2E6DAA.toInt(), mouseX, mouseY) {
            class_310.method_1551().method_1507(EssCategoryListScreen(this))
        }
        y += 28

        hint(ctx, y, "Schedule = \u0e1b\u0e23\u0e30\u0e01\u0e32\u0e28\u0e15\u0e32\u0e21\u0e40\u0e27\u0e25\u0e32 \u0e2d\u0e34\u0e07\u0e19\u0e32\u0e2c\u0e34\u0e01\u0e32\u0e08\u0e23\u0e34\u0e07 (15 \u0e19\u0e32\u0e17\u0e35 = \u0e22\u0e34\u0e07\u0e15\u0e2d\u0e19 xx:00 / xx:15 / xx:30)")
        hint(ctx, y + 12, "Spawn Alerts = \u0e1b\u0e23\u0e30\u0e01\u0e32\u0e28\u0e15\u0e2d\u0e19 shiny / alpha / paradox / ultra beast \u0e40\u0e01\u0e34\u0e14\u0e43\u0e19\u0e1b\u0e48\u0e32")
    }
}
