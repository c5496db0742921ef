/*
 * Edits one MCategory in place, so changes land in the object the caller's list already holds.
 * Init rebuilds the three text fields from the category's current values. Each frame copies the
 * field text back into the category before drawing the rest of the page. The page also draws the
 * enabled toggle, a throttle stepper and a preview of the message with sample values filled in.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Spawn Alert — one category: id, label, enabled, throttle, message. */
@Environment(EnvType.CLIENT)
class EssCategoryEditScreen(parent: class_437?, private val cat: MCategory) :
    EssScreen("Spawn Alert", parent) {

    override val ph = 240
    private lateinit var fId: TField
    private lateinit var fLabel: TField
    private lateinit var fMsg: TField

    override fun method_25426() {
        super.method_25426()
        // Init can run again on the same screen, and clearing first leaves only the three fields
        // made below.
        fields.clear()
        fId = field(px + 150, py + 28, 150, cat.id, "id", 32)
        fLabel = field(px + 150, py + 50, 150, cat.label, "ว่าง = shiny / alpha", 32)
        fMsg = field(px + 14, py + 116, pw - 28, cat.message,
            "{species} {x} {y} {z} {dimension}"
        )
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // A blank id is stored as "cat"; a blank label is kept as it is.
        cat.id = fId.text.ifBlank { "cat" }
        cat.label = fLabel.text
        cat.message = fMsg.text

        label(ctx, py + 28, "ID"); label(ctx, py + 50, "Label")

        var y = py + 72
        label(ctx, y, "Enabled")
        toggle(ctx, y, cat.enabled, mouseX, mouseY) { cat.enabled = it }

        hint(ctx, py + 94, "Label ว่าง = shiny · alpha = Alpha · หรือ label เช่น paradox, ultra_beast")
        hint(ctx, py + 106, "ข้อความ / message — {species} {x} {y} {z} {dimension}")

        y = py + 140
        label(ctx, y, "Throttle")
        // Steps of 5 seconds, with 0 and 600 passed to stepInt as bounds.
        stepper(ctx, y, "${cat.throttleSeconds}s", mouseX, mouseY,
            { cat.throttleSeconds = stepInt(cat.throttleSeconds, -5, 0, 600) },
            { cat.throttleSeconds = stepInt(cat.throttleSeconds, 5, 0, 600) })

        colorBar(ctx, py + 180, mouseX, mouseY)
        hint(ctx, py + 196, "ตัวอย่าง / preview")
        // Each placeholder gets a fixed sample, so "{species} at {x}" previews as "Greninja at
        // 128". The result is clipped to the inner width pw − 28.
        val demo = cat.message
            .replace("{species}", "Greninja").replace("{x}", "128").replace("{y}", "70")
            .replace("{z}", "-340").replace("{dimension}", "Overworld")
        TUi.t(ctx, field_22793, clip(demo, pw - 28), px + 14, py + 206, 16777215)
    }
}
