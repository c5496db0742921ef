/*
 * Screen for editing the eight reply texts sent for repairs. Init stacks eight fields 22 pixels
 * apart, starting at py + 28. On each frame, content copies their text into the config. It then
 * draws eight labels with the same start and step, followed by a colour bar and hints.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** แก้ข้อความทุกอย่างที่ตอบผู้เล่นเวลาซ่อม */
@Environment(EnvType.CLIENT)
class EssRepairTextScreen(parent: class_437?) : EssScreen("Repair Texts", parent) {
    override val ph = 290

    /**
     * Fetched again on every access, so writes go to whatever repair config EssModel holds at that
     * time.
     */
    private val cfg: MRepair
        get() = EssModel.config.repair

    private lateinit var fRepaired: TField
    private lateinit var fAll: TField
    private lateinit var fNoMoney: TField
    private lateinit var fNothing: TField
    private lateinit var fNotRepairable: TField
    private lateinit var fNotDamaged: TField
    private lateinit var fTooFar: TField
    private lateinit var fDisabled: TField

    override fun method_25426() {
        super.method_25426()

        // Cleared first so each init call starts from an empty list of fields.
        fields.clear()
        var y = py + 28
        fRepaired = field(px + 150, y, 216, cfg.msgRepaired, "{item} {price}", 200)
        y += 22
        fAll = field(px + 150, y, 216, cfg.msgRepairedAll, "{count} {price}", 200)
        y += 22
        fNoMoney = field(px + 150, y, 216, cfg.msgNoMoney, "{price}", 200)
        y += 22
        fNothing = field(px + 150, y, 216, cfg.msgNothing, "ว่าง = ไม่พูด", 200)
        y += 22
        fNotRepairable = field(px + 150, y, 216, cfg.msgNotRepairable, "ว่าง = ไม่พูด", 200)
        y += 22
        fNotDamaged = field(px + 150, y, 216, cfg.msgNotDamaged, "ว่าง = ไม่พูด", 200)
        y += 22
        fTooFar = field(px + 150, y, 216, cfg.msgTooFar, "ว่าง = ไม่พูด", 200)
        y += 22
        fDisabled = field(px + 150, y, 216, cfg.msgDisabled, "ว่าง = ไม่พูด", 200)
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Copied back before drawing on each content call, so the config tracks typing as it
        // happens.
        cfg.msgRepaired = fRepaired.text
        cfg.msgRepairedAll = fAll.text
        cfg.msgNoMoney = fNoMoney.text
        cfg.msgNothing = fNothing.text
        cfg.msgNotRepairable = fNotRepairable.text
        cfg.msgNotDamaged = fNotDamaged.text
        cfg.msgTooFar = fTooFar.text
        cfg.msgDisabled = fDisabled.text

        var y = py + 28
        // Label order must match the field order in init, because both start at py + 28 and step
        // by 22. Reordering only one side would put the wrong label next to a field.
        for (name in listOf(
            "Repaired", "Repaired all", "Not enough",
            "Nothing to fix", "Cannot repair", "Not damaged",
            "Too far", "Turned off"
        )) {
            label(ctx, y, name)
            y += 22
        }

        // The last field sits at py + 182, so the colour bar and hints start below it.
        colorBar(ctx, py + 218, mouseX, mouseY)
        hint(ctx, py + 238, "{item} ชื่อของ · {price} ราคา · {count} จำนวนชิ้น")
        hint(ctx, py + 249, "เว้นว่างช่องไหน = ไม่ส่งข้อความนั้นเลย")
    }
}
