/*
 * Edits the GTS webhook feed held in cfg().gts. The screen has toggles for the feed's enabled flag
 * and for new-listing and sold events, a button into the connection editor, and a digit-only
 * minimum-price field. method_25426 fills the price field from the stored value. On each draw,
 * content strips the field to digits, writes the number back to minPrice and then draws the rows.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** `[CLIENT]` GTS feed editor. */
@Environment(EnvType.CLIENT)
class EssWebhookGtsScreen(parent: class_437?) : EssScreen("Webhook · GTS", parent) {
    override val ph = 240
    private lateinit var fMin: TField
    /**
     * A getter, so every access reads cfg().gts again instead of keeping one feed object.
     */
    private val g: MGtsFeed get() = cfg().gts

    override fun method_25426() {
        super.method_25426()
        fields.clear()
        // A stored price of zero or less shows as empty text, and a positive price is truncated,
        // so 1500.75 shows as "1500".
        val cur = if (g.minPrice <= 0.0) "" else g.minPrice.toLong().toString()
        fMin = field(px + 150, py + 116, 104, cur, "0", 12)
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // sanitize to digits
        val digits = fMin.text.filter { it.isDigit() }
        if (digits != fMin.text) fMin.text = digits
        g.minPrice = digits.toDoubleOrNull() ?: 0.0

        var y = py + 28
        label(ctx, y, "Enabled")
        toggle(ctx, y, g.target.enabled, mouseX, mouseY) { g.target.enabled = it }
        y += 22
        label(ctx, y, "Connection")
        button(
            ctx, px + 150, y, 96, 16, "Open", 0xCC3A3A52.toInt(), mouseX, mouseY,
            { class_310.method_1551().method_1507(EssWebhookTargetScreen(this, "GTS", "GTS", g.target)) },
        )
        y += 22
        label(ctx, y, "New listing")
        toggle(ctx, y, g.onList, mouseX, mouseY) { g.onList = it }
        y += 22
        label(ctx, y, "Sold")
        toggle(ctx, y, g.onSold, mouseX, mouseY) { g.onSold = it }

        label(ctx, py + 116, "Min price")
        hint(ctx, py + 142, "ต่ำกว่าราคานี้จะไม่ประกาศ — ใส่ 0 = ประกาศทุกอัน")
        hint(ctx, py + 153, "New listing = มีคนลงขายใหม่ · Sold = ขายได้แล้ว")
        hint(ctx, py + 164, "ลงขายเยอะ ๆ อาจรกห้อง ตั้งราคาขั้นต่ำไว้ช่วยได้")
    }
}
