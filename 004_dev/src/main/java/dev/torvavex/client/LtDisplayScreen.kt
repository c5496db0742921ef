/*
 * Edits LtDraft display settings through five scale sliders and five numeric text fields. Slider
 * moves write straight into LtDraft through setter lambdas, while text-field contents reach
 * LtDraft only through commit(). Both Save and slider release run commit() and then
 * LtDraft.save(). Back runs commit() and returns to hub without calling save(). Fields are created
 * at 0,0 and get their real position only inside drawBody.
 */
package dev.torvavex.client

import dev.ixvonor.ui.HTextField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * "Display" page of the admin hub: model, ball and Pokémon scale sliders plus editable numeric
 * settings, written back into LtDraft on slider release, Save or back.
 */
@Environment(EnvType.CLIENT)
class LtDisplayScreen(private val hub: LtAdminScreen) : LtBaseScreen("Display", hub) {

    private val sliderH = 18
    private val rowH = 20

    // Editable numeric fields.
    private class Num(
        val label: String,
        val hint: String,
        val field: HTextField,
        val get: () -> String,
        val set: (String) -> Unit,
    )
    /**
     * Each Num pairs a field with a getter and a parser. The parser keeps the old LtDraft value
     * when the text does not parse, so "abc" or an empty box leaves the setting unchanged.
     * useRange is the only field created without the digits flag, since it holds a Double.
     */
    private val nums: List<Num> = listOf(
        Num("Render distance", "ระยะที่ยังวาดเครื่อง (บล็อก)", createField(3, true), { LtDraft.renderDistance.toString() }, { LtDraft.renderDistance = it.toIntOrNull() ?: LtDraft.renderDistance }),
        Num("Anim distance", "ระยะที่ยังเล่นอนิเมชัน", createField(3, true), { LtDraft.animDistance.toString() }, { LtDraft.animDistance = it.toIntOrNull() ?: LtDraft.animDistance }),
        Num("Max rendered", "จำนวนเครื่องที่วาดพร้อมกันสูงสุด", createField(3, true), { LtDraft.maxRendered.toString() }, { LtDraft.maxRendered = it.toIntOrNull() ?: LtDraft.maxRendered }),
        Num("Use range", "ระยะที่คลิกเปิดได้ (บล็อก)", createField(4), { fmt(LtDraft.useRange) }, { LtDraft.useRange = it.toDoubleOrNull() ?: LtDraft.useRange }),
        Num("Idle timeout", "ไม่ขยับกี่วินาทีแล้วคืนของ", createField(4, true), { LtDraft.idleTimeoutSeconds.toString() }, { LtDraft.idleTimeoutSeconds = it.toIntOrNull() ?: LtDraft.idleTimeoutSeconds }),
    )

    /**
     * This block must follow the nums declaration, because property initialisers and init blocks
     * run in source order.
     */
    init {
        // Load the current values into the boxes and register them as fields.
        nums.forEach { n -> n.field.text = n.get(); fields.add(n.field) }
    }

    /**
     * Whole values drop the fraction so they fit the short box: 2.0 shows as "2", while 2.5 stays
     * "2.5".
     */
    private fun fmt(v: Double) = if (v == kotlin.math.floor(v)) v.toLong().toString() else v.toString()

    override fun panelWidth() = 400
    /**
     * This mirrors drawBody's layout: a 6 top margin, five 18-high sliders, the hint line, one
     * 20-high row per Num and a 6 bottom margin. With field_2000 = 9 that is 6 + 90 + 17 + 100 + 6
     * = 219.
     */
    override fun contentHeight(): Int =
        6 + 5 * sliderH + (field_22793.field_2000 + 8) + nums.size * rowH + 6

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val x = panelX + 10; val w = panelW - 20
        var y = contentTop + 6

        y = drawBodySize(ctx, x, y, w, mouseX, "Model scale", LtDraft.modelScale) { LtDraft.modelScale = it }
        y = drawBodySize(ctx, x, y, w, mouseX, "Ball scale", LtDraft.ballScale) { LtDraft.ballScale = it }
        y = drawBodySize(ctx, x, y, w, mouseX, "Pokemon 1 scale", LtDraft.pokemon1Scale) { LtDraft.pokemon1Scale = it }
        y = drawBodySize(ctx, x, y, w, mouseX, "Pokemon 2 scale", LtDraft.pokemon2Scale) { LtDraft.pokemon2Scale = it }
        y = drawBodySize(ctx, x, y, w, mouseX, "Pokemon 3 scale", LtDraft.pokemon3Scale) { LtDraft.pokemon3Scale = it }

        // Hint line above the numeric rows.
        ctx.method_25303(field_22793, trim("§8ลากแถบแล้วปล่อย = บันทึกทันที · pokemon 1/2/3 = โบนซ้าย / ขวา / ผลที่สุ่มได้", w),
            x, y + 2, 0xFFFFFF)
        y += field_22793.field_2000 + 8

        // Editable numeric rows: label · field · hint.
        for (n in nums) {
            ctx.method_25303(field_22793, "§7${n.label}", x, cy(y, 15), 0xFFFFFF)
            // The field is repositioned on every draw, 110 right of the label column and 60 wide;
            // the hint starts at x + 178, just past it.
            n.field.x = x + 110; n.field.y = y; n.field.w = 60
            n.field.render(ctx, field_22793)
            ctx.method_25303(field_22793, trim("§8${n.hint}", panelW - 200), x + 178, cy(y, 15), 0xFFFFFF)
            y += rowH
        }
    }

    /** Sync the editable fields' text back into LtDraft. */
    private fun commit() {
        // Text is trimmed before parsing, so " 32 " still parses as 32.
        nums.forEach { n -> n.set(n.field.text.trim()) }
    }

    /** Slider released → persist immediately. */
    override fun onSliderReleased() { commit(); LtDraft.save() }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        ctx.method_25303(
            field_22793,
            trim("\u00a77\u0e04\u0e48\u0e32\u0e17\u0e35\u0e48\u0e1c\u0e34\u0e14\u0e0a\u0e48\u0e27\u0e07\u0e08\u0e30\u0e16\u0e39\u0e01\u0e14\u0e36\u0e07\u0e01\u0e25\u0e31\u0e1a\u0e40\u0e1b\u0e47\u0e19\u0e04\u0e48\u0e32\u0e1b\u0e25\u0e2d\u0e14\u0e20\u0e31\u0e22\u0e15\u0e2d\u0e19\u0e1a\u0e31\u0e19\u0e17\u0e36\u0e01", panelW - 130),
            panelX + 10, footerY + 5,
            0xFFFFFF,
        )
        btn(ctx, panelX + panelW - 10 - 110, footerY, 110, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "Save") {
            commit(); LtDraft.save()
        }
    }

    /**
     * Values are committed into LtDraft here but not written out by save().
     */
    override fun onBack() { commit(); field_22787?.method_1507(hub) }

    /** A numeric field at 0,0 until positioned in drawBody. */
    private fun createField(len: Int, digits: Boolean = false): HTextField =
        HTextField(0, 0, 60, 15, "", len, digits)

    private fun drawBodySize(ctx: class_332, x: Int, y: Int, w: Int, mouseX: Int, label: String, value: Double, set: (Double) -> Unit): Int {
        // Every scale slider runs from 0.1 to 4.0 in steps of 0.05, and the returned y stacks the
        // sliders 18 pixels apart.
        slider(ctx, x, y, w, label, value, 0.1, 4.0, 0.05, mouseX, set)
        return y + sliderH
    }
}
