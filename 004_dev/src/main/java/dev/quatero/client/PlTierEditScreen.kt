/*
 * Shows one tier, found by id in PlClientState.editTiers, as a scrolling list of fixed-height
 * rows. The row list is rebuilt on every draw, so its layout follows the tier's latest values,
 * such as which colour rows the current colorMode adds. Each row's lambda places and renders its
 * own widgets, and any control that fires sends one tier_set message. drawBody first seeds the
 * text fields once per menuStamp, then scrolls and culls the rows. The footer opens the loot
 * screen or goes back, and clicks, keys and typed characters are routed to the five PlField
 * inputs.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Edit one tier as a grouped, scrollable settings page.
 * Every change is sent as its own `tier_set`.
 */
@Environment(EnvType.CLIENT)
class PlTierEditScreen(parent: class_437?, private val tierId: String) : PlBaseScreen("Tier", parent) {

    /** One settings row: fixed height, drawn with (context, y, mouseX, mouseY). */
    private class Row(val h: Int, val draw: (class_332, Int, Int, Int) -> Unit)

    /**
     * All fields start with zero bounds; the row that owns each one calls setBounds on every frame
     * before rendering it, so a field only gets a real position once its row has been drawn.
     */
    private val nameField = PlField(0, 0, 0, 0, "ชื่อระดับ", 32)
    private val colorField = PlField(0, 0, 0, 0, "#RRGGBB", 16)
    private val color2Field = PlField(0, 0, 0, 0, "#RRGGBB", 16)
    private val gradientField = PlField(0, 0, 0, 0, "#RRGGBB แล้วกด Add", 16)
    private val soundField = PlField(0, 0, 0, 0, "cobblemon:pc.on", 64)

    /**
     * Holds the menuStamp last copied into the fields, so seed() refills them only when the stamp
     * changes and not on every frame.
     */
    private var seeded = 0L
    /**
     * Pixel offset of the rows, taken from smooth.tick each frame and clamped there to the
     * overflow height.
     */
    private var scroll = 0

    /**
     * Looked up again on each access, so it becomes null as soon as the tier leaves editTiers;
     * rows() and drawFooter both handle that case.
     */
    private val tier: PlTierEditDto? get() = PlClientState.editTiers.firstOrNull { it.id == tierId }

    private fun seed() {
        val t = tier ?: return
        // If the tier is missing, seed() returns above before the stamp is stored, so a later
        // frame in which the tier exists still seeds the fields.
        if (seeded == PlClientState.menuStamp) return
        seeded = PlClientState.menuStamp
        // A focused field is skipped so that a refresh does not overwrite text the user is typing.
        if (!nameField.focused) nameField.text = t.name
        if (!colorField.focused) colorField.text = t.color
        if (!color2Field.focused) color2Field.text = t.color2
        if (!soundField.focused) soundField.text = t.openSound
    }

    /**
     * The value is inserted raw as JSON, so callers must pass a literal: for example set("weight",
     * "12.5") sends {"id":"…","field":"weight","v":12.5}. Text values go through setText, which
     * quotes them. The field name is not escaped.
     */
    private fun set(field: String, value: String) = PlClientState.send(
        "tier_set",
        """{"id":"${PlTierListScreen.escape(tierId)}","field":"$field","v":$value}""",
    )

    private fun setText(field: String, value: String) =
        set(field, "\"" + PlTierListScreen.escape(value) + "\"")

    override fun panelWidth() = 420
    /**
     * Caps the panel at the available height; any extra rows are reached by scrolling in drawBody.
     */
    override fun contentHeight() = rows().sumOf { it.h }.coerceAtMost(availableContentH())

    // ── Rows ───────────────────────────────────────────────────────────────

    private fun rows(): List<Row> {
        // A deleted tier collapses the page to a single warning row, so none of the controls below
        // can send for a missing id.
        val t = tier ?: return listOf(Row(20) { g, y, _, _ ->
            g.method_51433(field_22793, "§cระดับนี้ถูกลบไปแล้ว", contentLeft, y, 0xFFFFFF, false)
        })
        val out = mutableListOf<Row>()
        // Leaves 8 pixels on the right, where drawBody draws the scrollbar at contentRight - 4.
        val w = contentW - 8
        // Read once per rebuild so that the preview swatch animates from frame to frame.
        val now = System.currentTimeMillis()

        fun header(label: String) = Row(16) { g, y, _, _ ->
            g.method_51433(field_22793, PlUi.trimW("§b$label", w), contentLeft, y + 4, 0xFFFFFF, false)
        }

        // ── Basics ──
        out += header("Basics")
        out += Row(18) { g, y, mx, my ->
            g.method_51433(field_22793, "§7Name", contentLeft, PlUi.centerY(y, 16), 0xC8C8CC, false)
            // Layout: a 60-pixel label, then a field of w - 114 pixels, then a 50-pixel button at
            // the right edge with 4 pixels of gap.
            var fx = contentLeft + 60
            val fw = w - 60 - 54
            nameField.setBounds(fx, y, fw, 16); nameField.render(g)
            // Save is enabled only when the name is not blank and differs from the stored name.
            button(g, contentLeft + w - 50, y, 50, 16, mx, my, -870406580, "Save",
                nameField.text.isNotBlank() && nameField.text != t.name) {
                setText("name", nameField.text); setStatus("§aเปลี่ยนชื่อแล้ว")
            }
        }
        out += Row(16) { g, y, mx, my ->
            val totalW = PlClientState.editTiers.sumOf { it.weight }.coerceAtLeast(0.0001)
            slider(g, "weight", contentLeft, y, w, mx, my, "Weight",
                t.weight, 0.0, 100.0, 0.5, { v -> "${PlUi.num(v)} §7(${"%.1f".format(v / totalW * 100)}%)" }) { v ->
                set("weight", PlUi.num(v))
            }
        }

        // ── Model ──
        out += header("Model  §7(ไฟล์ .bbmodel ใน config/quatero/models)")
        // The empty key labelled "none" is how a model is removed. Models that have a problem text
        // are listed in red.
        val modelOptions = mutableListOf<Pair<String, String>>("" to "none")
        for (m in PlClientState.models) {
            modelOptions += m.name to if (m.problem.isBlank()) m.name else "§c" + m.name
        }
        out += Row(chipRowHeight(w, modelOptions) + 4) { g, y, mx, my ->
            chipRow(g, contentLeft, y, contentLeft + w, mx, my, modelOptions, t.model) { picked ->
                setText("model", picked)
                setStatus(if (picked.isBlank()) "§eเอาโมเดลออกแล้ว" else "§aเลือกโมเดล $picked")
            }
        }
        out += Row(14) { g, y, _, _ ->
            val m = PlClientState.models.firstOrNull { it.name == t.model }
            // Branch order matters. A blank model is reported first, then a file missing from
            // PlClientState.models, then a reported problem. The marker warning applies only when
            // the clip length is known (above 0) and the marker is at or past its end.
            val line = when {
                t.model.isBlank() ->
                    "§eไม่มีโมเดล — กล่องจะมองไม่เห็น มีแต่ลำแสง"
                m == null ->
                    "§cไม่พบไฟล์นี้บนเซิร์ฟเวอร์ — กด Rescan Models ที่หน้า Pokeloot"
                m.problem.isNotBlank() -> "§c${m.problem}"
                m.lengthMs > 0 && m.markerMs >= m.lengthMs ->
                    "§eไม่มี Timeline Marker ใน interact — ของจะพุ่งออกตอนคลิปจบพอดี §7(ปักมาร์คเกอร์ใน Blockbench)"
                else ->
                    "§7interact ยาว ${fmtMs(m.lengthMs)} · marker ที่ ${fmtMs(m.markerMs)} §8(จุดที่ของเริ่มพุ่งออก)"
            }
            g.method_51433(field_22793, PlUi.trimW(line, w), contentLeft, y + 2, 0xC8C8CC, false)
        }
        out += Row(16) { g, y, mx, my ->
            slider(g, "scale", contentLeft, y, w, mx, my, "Scale",
                t.scale, 0.1, 6.0, 0.05) { v -> set("scale", PlUi.num(v)) }
        }
        out += Row(16) { g, y, mx, my ->
            slider(g, "yOffset", contentLeft, y, w, mx, my, "Y offset",
                t.yOffset, -2.0, 4.0, 0.05) { v -> set("yOffset", PlUi.num(v)) }
        }

        // ── Colour ──
        out += header("Beam colour")
        // These keys are the exact strings compared against colorMode below.
        val modes = listOf("SOLID" to "Solid", "RAINBOW" to "Rainbow", "PULSE" to "Pulse", "GRADIENT" to "Gradient")
        out += Row(chipRowHeight(w, modes) + 4) { g, y, mx, my ->
            chipRow(g, contentLeft, y, contentLeft + w, mx, my, modes, t.colorMode) { setText("colorMode", it) }
        }
        out += Row(18) { g, y, _, _ ->  // live swatch of the current mode
            g.method_51433(field_22793, "§7Preview", contentLeft, PlUi.centerY(y, 16), 0xC8C8CC, false)
            // Samples the tier's colour effect at the current time with a 0.0 offset, so Rainbow
            // and Pulse animate in the swatch.
            val lk = t.looks()
            val rgb = PlColorFx.colorOf(lk, now, 0.0)
            PlUi.drawSwatch(g, contentLeft + 60, y + 2, w - 60, 12, rgb)
        }
        // Mode-specific rows: Colour for SOLID and PULSE, Colour 2 only for PULSE, the colour list
        // only for GRADIENT, Cycle for every mode except SOLID, and Saturation and Brightness only
        // for RAINBOW.
        if (t.colorMode == "SOLID" || t.colorMode == "PULSE") {
            out += Row(18) { g, y, mx, my ->
                g.method_51433(field_22793, "§7Colour", contentLeft, PlUi.centerY(y, 16), 0xC8C8CC, false)
                // The swatch previews the typed text, not the stored colour, so the user sees the
                // colour before pressing Set.
                PlUi.drawSwatch(g, contentLeft + 60, y + 3, 12, 10, PlColorFx.parseHex(colorField.text))
                val fw = w - 60 - 54
                colorField.setBounds(contentLeft + 78, y, fw - 18, 16); colorField.render(g)
                button(g, contentLeft + w - 50, y, 50, 16, mx, my, -870406580, "Set") {
                    setText("color", colorField.text); setStatus("§aตั้งสีแล้ว")
                }
            }
        }
        if (t.colorMode == "PULSE") {
            out += Row(18) { g, y, mx, my ->
                g.method_51433(field_22793, "§7Colour 2", contentLeft, PlUi.centerY(y, 16), 0xC8C8CC, false)
                PlUi.drawSwatch(g, contentLeft + 60, y + 3, 12, 10, PlColorFx.parseHex(color2Field.text))
                val fw = w - 60 - 54
                color2Field.setBounds(contentLeft + 78, y, fw - 18, 16); color2Field.render(g)
                button(g, contentLeft + w - 50, y, 50, 16, mx, my, -870406580, "Set") {
                    setText("color2", color2Field.text); setStatus("§aตั้งสีที่สองแล้ว")
                }
            }
        }
        if (t.colorMode == "GRADIENT") {
            out += Row(18) { g, y, mx, my ->
                PlUi.drawSwatch(g, contentLeft, y + 3, 12, 10, PlColorFx.parseHex(gradientField.text))
                gradientField.setBounds(contentLeft + 18, y, w - 18 - 54, 16); gradientField.render(g)
                // Add is enabled only while the text is not blank and fewer than 12 colours are
                // stored. The field is cleared right after sending.
                button(g, contentLeft + w - 50, y, 50, 16, mx, my, -870406580, "Add",
                    gradientField.text.isNotBlank() && t.colors.size < 12) {
                    setText("colorsAdd", gradientField.text); gradientField.clear()
                }
            }
            // Each colour row's delete sends its list index as a bare number.
            t.colors.forEachIndexed { i, hex ->
                out += Row(16) { g, y, mx, my ->
                    PlUi.drawSwatch(g, contentLeft, y + 3, 12, 10, PlColorFx.parseHex(hex))
                    g.method_51433(field_22793, "§f$hex", contentLeft + 18, PlUi.centerY(y, 14), 0xFFFFFF, false)
                    button(g, contentLeft + w - 16, y, 16, 14, mx, my, -859819970, "§c✖") {
                        set("colorsDel", i.toString())
                    }
                }
            }
            // With fewer than two colours, the warning says the main colour is used instead.
            if (t.colors.size < 2) out += Row(14) { g, y, _, _ ->
                g.method_51433(field_22793, PlUi.trimW("§eต้องมีอย่างน้อย 2 สี ไม่งั้นจะใช้สีหลักแทน", w),
                    contentLeft, y + 2, 0xC8C8CC, false)
            }
        }
        if (t.colorMode != "SOLID") {
            out += Row(16) { g, y, mx, my ->
                slider(g, "cycle", contentLeft, y, w, mx, my, "Cycle",
                    t.cycleSeconds, 0.5, 30.0, 0.5, { "${PlUi.num(it)}s" }) { set("cycleSeconds", PlUi.num(it)) }
            }
        }
        if (t.colorMode == "RAINBOW") {
            out += Row(16) { g, y, mx, my ->
                slider(g, "sat", contentLeft, y, w, mx, my, "Saturation",
                    t.saturation, 0.1, 1.0, 0.05) { set("saturation", PlUi.num(it)) }
            }
            out += Row(16) { g, y, mx, my ->
                slider(g, "bri", contentLeft, y, w, mx, my, "Brightness",
                    t.brightness, 0.1, 1.0, 0.05) { set("brightness", PlUi.num(it)) }
            }
        }

        // ── Beam shape ──
        out += header("Beam shape")
        // Stored as an integer: the slider value is truncated with toInt(), and 0 is labelled
        // "off".
        out += Row(16) { g, y, mx, my ->
            slider(g, "beamH", contentLeft, y, w, mx, my, "Height",
                t.beamHeight.toDouble(), 0.0, 256.0, 1.0,
                { v -> if (v <= 0.0) "off" else "${PlUi.num(v)} บล็อก" }) { v -> set("beamHeight", v.toInt().toString()) }
        }
        out += Row(16) { g, y, mx, my ->
            slider(g, "beamA", contentLeft, y, w, mx, my, "Opacity",
                t.beamAlpha, 0.05, 1.0, 0.05) { v -> set("beamAlpha", PlUi.num(v)) }
        }
        out += Row(16) { g, y, mx, my ->
            slider(g, "beamR", contentLeft, y, w, mx, my, "Thickness",
                t.beamRadius, 0.04, 0.6, 0.02) { v -> set("beamRadius", PlUi.num(v)) }
        }
        out += Row(14) { g, y, _, _ ->
            val sep = PlClientState.cfgInt("minSeparation", 128)
            val line = if (t.beamHeight > 0 && sep < 128)
                "§eระยะห่างระหว่างกล่องตอนนี้ $sep บล็อก — ต่ำกว่านี้อาจเห็นลำแสง 2 ลำพร้อมกัน"
            else
                "§7ลำแสงคือสิ่งที่ทำให้ผู้เล่นหากล่องเจอ — มองเห็นได้ไกลกว่าตัวโมเดล"
            g.method_51433(field_22793, PlUi.trimW(line, w), contentLeft, y + 2, 0xC8C8CC, false)
        }

        // ── Drop ──
        out += header("Drop")
        out += Row(16) { g, y, mx, my ->
            slider(g, "rollsMin", contentLeft, y, w, mx, my, "Rolls min",
                t.rollsMin.toDouble(), 0.0, 20.0, 1.0) { v -> set("rollsMin", v.toInt().toString()) }
        }
        out += Row(16) { g, y, mx, my ->
            slider(g, "rollsMax", contentLeft, y, w, mx, my, "Rolls max",
                t.rollsMax.toDouble(), 0.0, 20.0, 1.0) { v -> set("rollsMax", v.toInt().toString()) }
        }
        out += Row(16) { g, y, mx, my ->
            slider(g, "spread", contentLeft, y, w, mx, my, "Spread",
                t.spread, 0.0, 1.0, 0.02) { v -> set("spread", PlUi.num(v)) }
        }
        out += Row(16) { g, y, mx, my ->
            slider(g, "stagger", contentLeft, y, w, mx, my, "Stagger",
                t.stagger.toDouble(), 0.0, 20.0, 1.0, { v -> "${PlUi.num(v)} tick" }) { v -> set("stagger", v.toInt().toString()) }
        }
        out += Row(16) { g, y, mx, my ->
            val m = PlClientState.models.firstOrNull { it.name == t.model }
            // An override of 0 means the marker comes from the .bbmodel file. The label then shows
            // that marker, or 0s when the model is not in the list.
            slider(g, "marker", contentLeft, y, w, mx, my, "Marker override",
                t.markerOverrideMs.toDouble(), 0.0, 8000.0, 50.0, { v ->
                    if (v <= 0.0) "จาก .bbmodel (${fmtMs(m?.markerMs ?: 0)})" else fmtMs(v.toInt())
                }) { v -> set("markerOverrideMs", v.toInt().toString()) }
        }
        out += Row(18) { g, y, mx, my ->
            g.method_51433(field_22793, "§7Sound", contentLeft, PlUi.centerY(y, 16), 0xC8C8CC, false)
            soundField.setBounds(contentLeft + 60, y, w - 60 - 54, 16); soundField.render(g)
            button(g, contentLeft + w - 50, y, 50, 16, mx, my, -870406580, "Set") {
                setText("openSound", soundField.text); setStatus("§aตั้งเสียงแล้ว")
            }
        }

        // ── Announce ──
        out += header("Announce")
        out += Row(18) { g, y, mx, my ->
            val on = !t.announceOff
            // The toggle shows the inverse of announceOff, so switching it ON sends announceOff
            // false.
            toggle(g, contentLeft, y, 150, 14, mx, my, on,
                if (on) "ประกาศตอนเกิด: ON" else "ประกาศตอนเกิด: OFF") {
                set("announceOff", (!it).toString())
                setStatus(if (it) "§aระดับนี้จะประกาศตอนเกิด" else "§7ระดับนี้จะเกิดเงียบ ๆ")
            }
            // The global announceOff setting only changes the hint text; the hint is placed after
            // the 150-pixel toggle and trimmed to w - 158.
            val g2 = PlClientState.cfgBool("announceOff", false)
            g.method_51433(field_22793, PlUi.trimW(if (g2)
                "§eปิดประกาศไว้ทั้งระบบ — ตั้งตรงนี้ยังไม่มีผลจนกว่าจะเปิดที่ Spawn Rules"
            else
                "§7ปิดของระดับที่เกิดบ่อย เหลือไว้แต่ระดับหายาก จะได้ไม่รก",
                w - 158), contentLeft + 158, PlUi.centerY(y, 14), 0xC8C8CC, false)
        }
        return out
    }

    // ── Rendering ──────────────────────────────────────────────────────────

    override fun drawBody(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        seed()
        val list = rows()
        // The maximum scroll is bodyH - viewH, floored at 0. For example, 600 pixels of rows in a
        // 400-pixel view gives a scroll range of 0 to 200.
        val bodyH = list.sumOf { it.h }
        val viewH = contentBottom - contentTop
        scroll = smooth.tick((bodyH - viewH).coerceAtLeast(0))

        var y = contentTop - scroll
        for (r in list) {
            // Only rows within 20 pixels of the visible area are drawn, but y still advances for
            // skipped rows so positions stay correct. Fields in skipped rows keep their old
            // bounds.
            if (y + r.h > contentTop - 20 && y < contentBottom + 20) r.draw(g, y, mouseX, mouseY)
            y += r.h
        }
        scrollbar(g, contentRight - 4, contentTop, viewH, bodyH, viewH, scroll) { smooth.drag(it) }
    }

    override fun drawFooter(g: class_332, mouseX: Int, mouseY: Int) {
        val t = tier
        // The button is disabled while the tier is missing, and its count falls back to 0.
        button(g, contentLeft, footerY, 140, 18, mouseX, mouseY, -864405306,
            "Loot (${t?.loot?.size ?: 0})", t != null) {
            field_22787?.method_1507(PlLootScreen(this, tierId))
        }
        button(g, contentRight - 96, footerY, 96, 18, mouseX, mouseY, -298551080, "Done") { back() }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // Every wheel event goes to the smooth scroller and is reported as handled.
        smooth.wheel(vAmount)
        return true
    }

    /**
     * A new list is built on each access; its order decides which field gets keys and typed
     * characters first.
     */
    private val fields get() = listOf(nameField, colorField, color2Field, gradientField, soundField)

    /**
     * fold with the call placed before || makes every field receive the click, so clicking one
     * field can unfocus the others; any would stop at the first field that accepted it.
     */
    override fun fieldsClicked(mouseX: Double, mouseY: Double) =
        fields.fold(false) { acc, f -> f.mouseClicked(mouseX, mouseY) || acc }
    /**
     * Stops at the first field that handles the key.
     */
    override fun keysHandled(keyCode: Int) = fields.any { it.keyPressed(keyCode) }
    /**
     * Characters go to the fields first and reach the base screen only if no field takes them.
     */
    override fun method_25400(chr: Char, modifiers: Int) =
        fields.any { it.charTyped(chr) } || super.method_25400(chr, modifiers)

    /**
     * fmtMs returns "0s" for zero or negative input, so a missing marker reads as 0s. Other values
     * are shown with two decimals.
     */
    companion object {
        /** "8.20s" — markers are stored in ms, humans read seconds. */
        fun fmtMs(ms: Int): String = if (ms <= 0) "0s" else "%.2fs".format(ms / 1000.0)
    }
}
