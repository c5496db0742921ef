/*
 * Edits the repair tier list in EssModel.config.repair one tier at a time, with index picking
 * which tier the controls act on. Each frame, content rebuilds the permission text field when
 * builtFor no longer matches index. It then writes the field's text back into the selected tier
 * and draws the selector, price stepper, cooldown row, add and remove buttons, and a warning.
 * Every path that changes index calls rebuild, which clamps index so it stays valid after
 * removals.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Each repair tier = a permission node + a price. Tiers are checked in order and the
 * first match wins — so the order of tiers matters when a player holds several nodes
 * at once. Each tier has its own /forcerepair cooldown.
 */
@Environment(EnvType.CLIENT)
class EssRepairTierScreen(parent: class_437?) : EssScreen("Repair Tiers", parent) {

    override val ph = 210
    /**
     * The getter rereads the config on every access, so a replaced config object is picked up at
     * once.
     */
    private val cfg get() = EssModel.config.repair
    /**
     * Position of the selected tier in cfg.tiers, held at 0 while the list is empty.
     */
    private var index = 0
    private lateinit var fPerm: TField

    override fun method_25426() { super.method_25426(); rebuild() }

    private fun rebuild() {
        fields.clear()
        // With 3 tiers and index 5 this gives 2. With no tiers the upper bound is raised to 0, so
        // index is 0 and getOrNull returns null.
        index = index.coerceIn(0, (cfg.tiers.size - 1).coerceAtLeast(0))
        val tier = cfg.tiers.getOrNull(index)
        val fx = px + 150; val fy = py + 50
        fPerm = field(fx, fy, 216, tier?.permission ?: "", "ixvonor.repair.vip", 96)
        builtFor = index
    }

    /**
     * Starts at -1 so the first content call rebuilds even if no rebuild has run yet.
     */
    private var builtFor = -1
    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // This must run before fPerm is read, or the previous tier's text would be copied into the
        // newly selected tier.
        if (builtFor != index) rebuild()
        val tiers = cfg.tiers
        val tier = tiers.getOrNull(index)
        // the text field is copied back into the selected tier every frame
        tier?.permission = fPerm.text.trim()

        // ── tier selector ─────────────────────────────────────────────────
        TUi.t(ctx, field_22793,
            if (tiers.isEmpty()) "§8ยังไม่มีชั้นส่วนลด" else "§7ชั้นที่ §f${index + 1}§7 / §f${tiers.size}",
            px + 14, py + 32, 0xFFFFFF)
        button(ctx, px + 150, py + 28, 46, 16, "‹ Prev", -868599214, mouseX, mouseY) {
            // Wraps backwards: index 0 of 3 tiers becomes (0 - 1 + 3) % 3 = 2.
            if (tiers.isNotEmpty()) { index = (index - 1 + tiers.size) % tiers.size; rebuild() }
        }
        button(ctx, px + 200, py + 28, 46, 16, "Next ›", -868599214, mouseX, mouseY) {
            // Wraps forwards: index 2 of 3 tiers becomes 0.
            if (tiers.isNotEmpty()) { index = (index + 1) % tiers.size; rebuild() }
        }

        // ── the selected tier ─────────────────────────────────────────────
        label(ctx, py + 50, "Permission")
        label(ctx, py + 72, "Price / item")
        label(ctx, py + 94, "/forcerepair")

        if (tier == null) {
            hint(ctx, py + 78, "กด + Tier เพื่อเพิ่มชั้นแรก")
        } else {
            // Price moves in steps of 100 within 0 to 10,000,000, so 50 minus 100 gives 0.
            stepper(ctx, py + 72, "${RepairUi.money(tier.price)}", mouseX, mouseY,
                { tier.price = (tier.price - 100.0).coerceIn(0.0, 10_000_000.0) },
                { tier.price = (tier.price + 100.0).coerceIn(0.0, 10_000_000.0) })
            cooldownRow(ctx, py + 94, mouseX, mouseY, tier.forceCooldownSeconds) { tier.forceCooldownSeconds = it }
        }

        // ── add / remove ──────────────────────────────────────────────────
        val half = (pw - 28 - 6) / 2
        button(ctx, px + 14, py + 126, half, 18, "+ Tier", -870352323, mouseX, mouseY) {
            // The new tier is appended and then selected, so it is checked last among tiers whose
            // nodes a player holds.
            cfg.tiers.add(MRepairTier().apply { permission = "ixvonor.repair.vip" })
            index = cfg.tiers.size - 1
            rebuild()
        }
        button(ctx, px + 14 + half + 6, py + 126, half, 18, "Remove", -862310352, mouseX, mouseY) {
            if (cfg.tiers.isNotEmpty()) {
                cfg.tiers.removeAt(index)
                // Removing index 2 of 3 selects 1, while removing index 0 keeps 0; rebuild then
                // clamps the result to the shorter list.
                index = (index - 1).coerceAtLeast(0)
                rebuild()
            }
        }

        // ── how it actually behaves ───────────────────────────────────────
        hint(ctx, py + 152, "ชั้นแรกในลิสต์ที่ผู้เล่นมี permission = ชนะ")
        hint(ctx, py + 163, "ไม่มีชั้นไหนตรง = จ่ายราคาเต็มในหน้า Repair")
        hint(ctx, py + 174, tierWarning(tier))
    }

    /** A duration stepper in 1h / 1d ticks. */
    private fun cooldownRow(ctx: class_332, y: Int, mouseX: Int, mouseY: Int, value: Int, onSet: (Int) -> Unit) {
        val x = px + 150
        // value is captured when the row is drawn. Each click passes a clamped result to onSet, in
        // day steps of 86,400 seconds or hour steps of 3,600.
        button(ctx, x, y, 18, 16, "«", -868599214, mouseX, mouseY) { onSet(clampCd(value - 86_400)) }
        button(ctx, x + 20, y, 18, 16, "-", -868599214, mouseX, mouseY) { onSet(clampCd(value - 3600)) }
        ctx.method_25294(x + 40, y, x + 40 + 72, y + 16, -15724525)
        ctx.method_25294(x + 39, y - 1, x + 41 + 72, y, -13619146)
        TUi.c(ctx, field_22793, "§f${clip(RepairUi.duration(value), 68)}", x + 40 + 36, y + 4, 0xFFFFFF)
        button(ctx, x + 116, y, 18, 16, "+", -868599214, mouseX, mouseY) { onSet(clampCd(value + 3600)) }
        button(ctx, x + 136, y, 18, 16, "»", -868599214, mouseX, mouseY) { onSet(clampCd(value + 86_400)) }
    }

    /**
     * 2,592,000 seconds is 30 days, so 2,550,000 + 86,400 is cut to 2,592,000.
     */
    private fun clampCd(v: Int) = v.coerceIn(0, 2_592_000) // up to 30 days

    /** Surfaces the mistakes you can actually make on this screen. */
    private fun tierWarning(tier: MRepairTier?): String = when {
        tier == null -> "§8ยังไม่มีชั้นให้แก้"
        tier.permission.isBlank() -> "§cยังไม่ได้ใส่ permission — ชั้นนี้ไม่มีผลกับใคร"
        // Compares the tier against the base repair price from the same config.
        tier.price > EssModel.config.repair.price -> "§eราคาชั้นนี้แพงกว่าราคาปกติ"
        else -> "§8ตั้งสิทธิ์ด้วย /lp group <g> permission set <node>"
    }
}
