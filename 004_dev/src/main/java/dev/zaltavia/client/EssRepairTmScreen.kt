/*
 * Draws the TM-use settings from EssModel.config.tm on every frame and writes each toggle or
 * stepper change straight into that config object. The hints below the controls are chosen from
 * the current values, so they update as soon as a setting changes.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Settings for multi-use TMs: whether the system is on, how many uses a TM has, and
 * whether a used-up TM can be repaired with /forcerepair.
 */
@Environment(EnvType.CLIENT)
class EssRepairTmScreen(parent: class_437?) : EssScreen("TM Uses", parent) {

    override val ph = 170
    /**
     * Upper bound given to stepInt for the uses count, with 1 passed as the lower bound.
     */
    private val maxUses = 99
    /**
     * Read through a getter, so each access sees the current config object.
     */
    private val cfg get() = EssModel.config.tm

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        label(ctx, py + 28, "Enabled")
        toggle(ctx, py + 28, cfg.enabled, mouseX, mouseY) { cfg.enabled = it }

        label(ctx, py + 50, "Uses / TM")
        stepper(ctx, py + 50, "${cfg.uses} ครั้ง", mouseX, mouseY,
            { cfg.uses = stepInt(cfg.uses, -1, 1, maxUses) },
            { cfg.uses = stepInt(cfg.uses, 1, 1, maxUses) })

        label(ctx, py + 72, "Force Repair")
        toggle(ctx, py + 72, cfg.repairable, mouseX, mouseY) { cfg.repairable = it }

        // The disabled case is checked first, so with the system off the one-use warning does not
        // show.
        hint(ctx, py + 96, when {
            !cfg.enabled -> "§8ปิดอยู่ — TM ใช้ได้ครั้งเดียวแบบเดิม"
            cfg.uses <= 1 -> "§e1 ครั้ง = เหมือนปิดระบบ"
            else -> "§8แผ่นใหม่ซ้อนได้ · แผ่นที่ใช้แล้วไม่ซ้อน"
        })
        hint(ctx, py + 107, if (cfg.repairable)
            "§8ซ่อมได้ที่ /forcerepair เท่านั้น (คูลดาวน์รวม)"
        else "§8ซ่อมไม่ได้ — ใช้ครบแล้วแผ่นหาย")
        hint(ctx, py + 118, "§8NPC ซ่อม TM ไม่ได้ · กระเป๋าเต็ม = ตกพื้น")
        hint(ctx, py + 129, "§8แก้จำนวนครั้ง = มีผลตอนใช้ครั้งถัดไป")
    }
}
