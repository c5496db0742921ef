/*
 * Shows a form of five marketplace settings, fills it from MpClientState when init runs, and on
 * Save checks the numbers and sends them all as one set_config action. Each render rebuilds the
 * hit list and repositions every MpField, so clicks are tested against the rectangles of the last
 * frame drawn. The fields get the first claim on clicks, keys and typed characters before the
 * buttons or the base screen. The Back link and closing both go through back().
 */
package dev.bravilio.client

import com.google.gson.JsonObject
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Op settings of the marketplace: fee, listings a stall, stall range, shop lifetime and the
 * licence card's name. Save sends them as `set_config`.
 */
@Environment(EnvType.CLIENT)
class MpSettingsScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Marketplace Settings")) {
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()
    /**
     * The row order is fixed: init and save both reach the fields by index 0 to 4, so reordering
     * rows means changing both.
     */
    private val rows = listOf(
        "ค่าธรรมเนียม %" to MpField(0, 0, 10, 15, "0", 6),
        "จำนวนรายการ" to MpField(0, 0, 10, 15, "0", 4),
        "ระยะ (บล็อก)" to MpField(0, 0, 10, 15, "8", 4),
        "อายุร้าน (วัน)" to MpField(0, 0, 10, 15, "0", 4),
        "ชื่อบัตร" to MpField(0, 0, 10, 15, "", 32),
    )
    private var px = 0; private var py = 0; private val pw = 260; private val ph = 150
    private var status = ""

    override fun method_25426() {
        // Centres the 260×150 panel; it is worked out again each time init runs, for example after
        // a resize.
        px = (field_22789 - pw) / 2; py = (field_22790 - ph) / 2
        val s = MpClientState
        listOf(MpUi.num(s.taxPercent), s.maxListings.toString(), MpUi.num(s.range), s.lifetimeDays.toString(), s.cardName)
            .forEachIndexed { i, v -> rows[i].second.text = v }
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        MpUi.drawPanel(ctx, px, py, pw, ph)
        ctx.method_51433(field_22793, "‹ Back", px + 10, py + 8, 0x8A8A92, false)
        hits.add(Hit(px + 8, py + 6, 40, 12) { back() })
        GameUi.title(ctx, field_22793, "SETTINGS", px + pw / 2, py + 8)
        rows.forEachIndexed { i, (label, f) ->
            val y = py + 26 + i * 19
            ctx.method_51433(field_22793, "§7$label", px + 10, y + 4, 0xFFFFFF, false)
            // Fields are placed every frame, each 140 px wide (pw - 120) starting 110 px in.
            f.x = px + 110; f.y = y; f.w = pw - 120; f.render(ctx, field_22793)
        }
        val by = py + ph - 24
        if (status.isNotEmpty()) ctx.method_51433(field_22793, status, px + 10, by + 5, 0xFFFFFF, false)
        MpUi.button(ctx, px + pw - 78, by, 68, 18, mouseX, mouseY, MpUi.GREEN, "Save")
        hits.add(Hit(px + pw - 78, by, 68, 18) { save() })
    }

    private fun save() {
        val v = rows.map { it.second.text.trim() }
        val tax = v[0].toDoubleOrNull(); val max = v[1].toIntOrNull(); val range = v[2].toDoubleOrNull(); val days = v[3].toIntOrNull()
        // Rejects text that does not parse and values out of range: tax must be at least 0,
        // listings and days at least 1, and range above 0. Range 0 or days 0.5 shows the error and
        // sends nothing. The card name is not checked and is sent trimmed.
        if (tax == null || max == null || range == null || days == null || tax < 0 || max < 1 || range <= 0 || days < 1) {
            status = "§cตัวเลขไม่ถูกต้อง"; return
        }
        MpClientState.send("set_config", JsonObject().apply {
            addProperty("taxPercent", tax); addProperty("maxListings", max); addProperty("range", range)
            addProperty("lifetimeDays", days); addProperty("cardName", v[4])
        }.toString())
        // Set as soon as the action is sent; the server's answer is not awaited.
        status = "§aบันทึกแล้ว"
    }

    private fun back() { MpUi.close(); field_22787?.method_1507(parent) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Every field loses focus first; then the first field that the click hits takes focus
            // and consumes the event.
            rows.forEach { it.second.focused = false }
            if (rows.any { it.second.click(mouseX, mouseY) }) return true
            // Uses the hit rectangles from the last render.
            for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) { MpUi.click(); h.action(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        rows.any { it.second.charTyped(chr) } || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key 256 (Escape) is never passed to the fields, so it always reaches the base screen's
        // handling.
        if (keyCode != 256 && rows.any { it.second.keyPressed(keyCode) }) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false
    /**
     * Closing runs back(), the same path as the Back link.
     */
    override fun method_25419() { back() }
}
