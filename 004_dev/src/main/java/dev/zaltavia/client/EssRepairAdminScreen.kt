package dev.zaltavia.client

import dev.gardaren.client.TUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Repair NPC settings: toggles and steppers over [MRepair], a sound row with
 * volume / pitch, and buttons that open the tier list ([EssRepairTierScreen]),
 * the message texts ([EssRepairTextScreen]), the force-repair settings
 * ([EssRepairForceScreen]) and the TM-use editor ([EssRepairTmScreen]).
 */
@Environment(EnvType.CLIENT)
class EssRepairAdminScreen(parent: class_437?) : EssScreen("Repair", parent) {

    override val ph: Int = 290

    /**
     * Relies on EssModel.load having filled in repair; opening this screen before any load still
     * works because the model's initial config is used.
     */
    private val cfg: MRepair get() = EssModel.config.repair!!

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        var y = py + 28

        // Enabled — master switch for the repair menu.
        label(ctx, y, "Enabled")
        toggle(ctx, y, cfg.enabled, mouseX, mouseY) { cfg.enabled = it }
        y += 22

        // Price per item, stepped by 500.
        label(ctx, y, "Price / item")
        stepper(ctx, y, RepairUi.money(cfg.price), mouseX, mouseY,
            { cfg.price = stepMoney(cfg.price, -500.0) },
            { cfg.price = stepMoney(cfg.price, 500.0) })
        y += 22

        // Discount for Repair All, 0..100 %.
        label(ctx, y, "All discount")
        // The value is shown truncated, so a fractional percent from the file displays rounded
        // down while stepping keeps the fraction.
        stepper(ctx, y, if (cfg.allDiscountPercent <= 0.0) "OFF" else "${cfg.allDiscountPercent.toInt()}%",
            mouseX, mouseY,
            { cfg.allDiscountPercent = (cfg.allDiscountPercent - 1.0).coerceIn(0.0, 100.0) },
            { cfg.allDiscountPercent = (cfg.allDiscountPercent + 1.0).coerceIn(0.0, 100.0) })
        y += 22

        // All-discount gates — Min/Max item counts.
        label(ctx, y, "Discount from")
        stepper(ctx, y, "${cfg.allMinItems} ชิ้น", mouseX, mouseY,
            { cfg.allMinItems = stepInt(cfg.allMinItems, -1, 1, 41) },
            { cfg.allMinItems = stepInt(cfg.allMinItems, 1, 1, 41) })
        y += 22
        label(ctx, y, "Max / Repair All")
        stepper(ctx, y, "${cfg.allMaxItems} ชิ้น", mouseX, mouseY,
            { cfg.allMaxItems = stepInt(cfg.allMaxItems, -1, 1, 41) },
            { cfg.allMaxItems = stepInt(cfg.allMaxItems, 1, 1, 41) })
        y += 22

        // Clear anvil cost after a repair.
        label(ctx, y, "Clear anvil cost")
        toggle(ctx, y, cfg.clearRepairCost, mouseX, mouseY) { cfg.clearRepairCost = it }
        y += 22

        // Range (NPC) — how far the player may stand from the NPC.
        label(ctx, y, "Range from NPC")
        stepper(ctx, y, "${cfg.npcRange.toInt()} บล็อค", mouseX, mouseY,
            { cfg.npcRange = (cfg.npcRange - 1.0).coerceIn(2.0, 128.0) },
            { cfg.npcRange = (cfg.npcRange + 1.0).coerceIn(2.0, 128.0) })

        // Sound row (name + Pick + Test), then volume / pitch.
        soundRow(ctx, py + 182, mouseX, mouseY)
        y = py + 204
        label(ctx, y, "Volume / Pitch")
        smallStepper(ctx, px + 150, y, fmt(cfg.soundVolume), mouseX, mouseY,
            { cfg.soundVolume = stepFloat(cfg.soundVolume, -0.1f, 0f, 1f) },
            { cfg.soundVolume = stepFloat(cfg.soundVolume, 0.1f, 0f, 1f) })
        smallStepper(ctx, px + 150 + 70, y, fmt(cfg.soundPitch), mouseX, mouseY,
            { cfg.soundPitch = stepFloat(cfg.soundPitch, -0.1f, 0.5f, 2.0f) },
            { cfg.soundPitch = stepFloat(cfg.soundPitch, 0.1f, 0.5f, 2.0f) })

        // Drilldown row — Tiers list, Text editor, Force-Repair settings and
        // the TM-use editor.
        val btnW = (pw - 28 - 18) / 4
        button(ctx, px + 14, py + 228, btnW, 18, "Tiers", -869372502, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssRepairTierScreen(this))
        }
        button(ctx, px + 14 + btnW + 6, py + 228, btnW, 18, "Texts", -869372502, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssRepairTextScreen(this))
        }
        button(ctx, px + 14 + (btnW + 6) * 2, py + 228, btnW, 18, "Force Repair", -869372502, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssRepairForceScreen(this))
        }
        button(ctx, px + 14 + (btnW + 6) * 3, py + 228, btnW, 18, "TM Uses", -869372502, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssRepairTmScreen(this))
        }

        hint(ctx, py + 252, hintLine())
    }

    /** Status line: disabled, an all-discount that can never apply, no
     *  tiers yet, or ready. */
    private fun hintLine(): String = when {
        !cfg.enabled -> "§8ปิดอยู่ — คุยกับ NPC แล้วจะไม่มีหน้าซ่อมขึ้น"
        // The order of checks sets priority: disabled wins, then an unreachable discount (min
        // above max), then no tiers.
        cfg.allDiscountPercent > 0.0 && cfg.allMinItems > cfg.allMaxItems ->
            "§cส่วนลดไม่มีวันได้ใช้ — ขั้นต่ำเกินเพดาน"
        cfg.tiers.isEmpty() -> "§8ยังไม่มีชั้นส่วนลด — ทุกคนจ่ายราคาเต็ม (กด Tiers)"
        else -> "§8หน้าซ่อมเปิดได้จาก NPC เท่านั้น (เมนู repair)"
    }

    /**
     * The Sound row: the clipped sound id (without the `minecraft:` prefix),
     * a Pick button that opens [SoundPickScreen], and a Test button that
     * plays the current sound.
     */
    private fun soundRow(ctx: class_332, y: Int, mouseX: Int, mouseY: Int) {
        label(ctx, y, "Sound")
        // Shown without the `minecraft:` namespace and clipped to 104 px; a blank id displays a
        // placeholder instead of an empty cell.
        TUi.t(ctx, field_22793, "§f" + clip(cfg.sound.removePrefix("minecraft:")
            .ifBlank { "(ปิดเสียง)" }, 104), px + 150, y + 4, 0xFFFFFF)
        button(ctx, px + 150 + 112, y, 46, 16, "Pick", -869372502, mouseX, mouseY) {
            class_310.method_1551().method_1507(
                SoundPickScreen(this, cfg.sound, cfg.soundVolume, cfg.soundPitch) { id -> cfg.sound = id })
        }
        button(ctx, px + 150 + 112 + 50, y, 46, 16, "Test", -868599214, mouseX, mouseY) {
            playSound(cfg.sound, cfg.soundVolume, cfg.soundPitch)
        }
    }

    // Money stepper: rounds to a multiple of 10 and clamps to 0..10,000,000.
    private fun stepMoney(cur: Double, delta: Double): Double =
        (Math.round((cur + delta) / 10.0) * 10.0).coerceIn(0.0, 10_000_000.0)

    private fun fmt(v: Float): String = "%.1f".format(v)
}
