/*
 * Shows the baccarat payout table and, for admins, an editable settings list, all rebuilt from
 * CasinoState on every draw and sent back to the server as JSON through CasinoNetClient. Each draw
 * clears hits and refills it with the clickable regions of what was just drawn; the mouse handler
 * then runs the last matching one, so clicks always act on the previous frame's layout. Only one
 * value can be typed at a time: edit names it as "num:<key>" or "lim:<spotId>:<min|max>", and
 * commitEdit splits that id to choose between putNum and putLimit. Number and flag changes are
 * also written into the local settings object so the next frame shows them before the server
 * replies.
 */
package dev.galnonia.client

import com.google.gson.JsonObject
import java.util.Locale

import dev.ixvonor.ui.HTextField
import dev.melrito.client.SmoothBar

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Baccarat casino screen. Shows the payout table and, for admins, the
 * table settings in a [SmoothBar]-scrolled list. Every value is edited
 * in place: +/- for one step, Shift +/- for ten steps, and a click on
 * the value lets it be typed — Enter to confirm, Escape to cancel.
 */
@Environment(EnvType.CLIENT)
class BaccaratScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Baccarat")) {

    /**
     * Refilled on every draw in drawing order; the click handler scans it from the end, so a
     * control drawn later wins where regions overlap.
     */
    private val hits = ArrayList<CasinoUi.Hit>()
    /**
     * Pixel offset from bar.tick; rows are drawn shifted up by this much.
     */
    private var scroll = 0
    private val bar = SmoothBar(14f)
    private val panelW = 316
    private val panelH = 244

    /** The single in-place editor (at most one field is open at a time). */
    private class Edit(val id: String, val decimals: Int)
    /**
     * Null while nothing is being typed; key and mouse handlers change behaviour whenever it is
     * set.
     */
    private var edit: Edit? = null
    /**
     * One shared field, moved by valueBox to whichever box is open on each draw.
     */
    private val editor = HTextField(0, 0, EDIT_W, 14, "", 13, true, true, false)

    /**
     * The reply fills CasinoState, which buildRows reads on every draw.
     */
    override fun method_25426() {
        // Ask the server for the current baccarat state.
        CasinoNetClient.send("baccarat", "{}")
    }

    override fun method_25421() = false

    /**
     * Each row's h is summed for the scroll content height and also advances the draw cursor, so a
     * row's drawing must fit inside its h.
     */
    private sealed interface Row {
        val h: Int
        class Head(val title: String) : Row     { override val h = 16 }
        class Spot(val s: CasinoState.SpotInfo) : Row {
            override val h = 30
        }
        /**
         * `shown` is the display text; `step` is the amount one +/- click changes the value;
         * `fallback` is the value shown while the key is missing.
         */
        class Num(
            val key: String,
            val label: String,
            val shown: String,
            val step: Double,
            val decimals: Int,
            val fallback: Double = 0.0,
        ) : Row { override val h = 18 }
        /**
         * A click sends the negation of on, so the row toggles between its two labels.
         */
        class Flag(
            val key: String, val label: String, val on: Boolean,
            val onLabel: String, val offLabel: String,
        ) : Row { override val h = 18 }
        /**
         * apply receives the chosen option; current is only used to find the position the arrows
         * step from.
         */
        class Pick(
            val label: String, val shown: String,
            val options: List<String>, val current: String,
            val apply: (String) -> Unit,
        ) : Row { override val h = 18 }
        class Note(val text: String, val color: Int) : Row { override val h = 14 }
    }

    /**
     * Rebuilt from scratch on every draw, so any change in CasinoState shows up on the next frame
     * without extra bookkeeping.
     */
    private fun buildRows(): List<Row> {
        val b = CasinoState.baccarat
        val rows = ArrayList<Row>()

        // Explain why the table will not open.
        b.warning?.let { rows.add(Row.Note("§c⚠ $it", 0xFFFF7B7B.toInt())) }
        if (!b.rulesOk)
            rows.add(Row.Note("§cกฎไพ่ไม่ผ่าน — โต๊ะจะไม่เปิด", 0xFFFF7B7B.toInt()))
        if (!b.layoutOk)
            rows.add(Row.Note("§cอ่านโมเดลโต๊ะไม่ได้ — โต๊ะจะไม่เปิด", 0xFFFF7B7B.toInt()))

        rows.add(Row.Head("อัตราจ่าย"))
        b.spotList.forEach { rows.add(Row.Spot(it)) }

        if (!b.admin) return rows   // settings are the operator's business

        rows.add(Row.Head("ตั้งค่า"))
        // With the default 5.0 the value shows as "5%"; one click moves it by 0.25, or 2.5 with
        // Shift.
        rows.add(Row.Num("bankerCommissionPercent", "Banker commission",
            "${fmt(CasinoState.num("bankerCommissionPercent", 5.0), 2)}%", 0.25, 2, 5.0))
        val taxOn = CasinoState.bool("winTaxEnabled", true)
        rows.add(Row.Flag("winTaxEnabled", "เก็บภาษีกำไร", taxOn,
            "เก็บ", "ไม่เก็บ"))
        rows.add(Row.Num("winTaxPercent", "อัตราภาษี",
            "${fmt(CasinoState.num("winTaxPercent", 10.0), 2)}%", 1.0, 2, 10.0))
        rows.add(Row.Num("bettingSeconds", "เวลารับเดิมพัน",
            "${CasinoState.int("bettingSeconds", 20)} วิ", 5.0, 0, 20.0))
        rows.add(Row.Num("cutCards", "ไพ่เหลือก่อนสับใหม่",
            "${CasinoState.int("cutCards", 14)} ใบ", 2.0, 0, 14.0))

        rows.add(Row.Head("กันมาติงเกล"))
        rows.add(Row.Num("maxRaiseAfterLoss", "เพิ่มเดิมพันหลังแพ้ได้",
            "${CasinoState.int("maxRaiseAfterLoss", 3)} ครั้ง", 1.0, 0, 3.0))
        // Money rows pass no fallback, so a missing key is bumped from 0.0; one step is 100,000
        // and ten steps 1,000,000.
        rows.add(Row.Num("houseBankroll", "เงินของบ้าน (0 = ไม่จำกัด)",
            money(CasinoState.long("houseBankroll", 0L)), 100_000.0, 0))
        rows.add(Row.Num("dailyWinCap", "เพดานได้ต่อวัน (0 = ปิด)",
            money(CasinoState.long("dailyWinCap", 0L)), 100_000.0, 0))
        rows.add(Row.Num("dailyLossCap", "เพดานเสียต่อวัน (0 = ปิด)",
            money(CasinoState.long("dailyLossCap", 0L)), 100_000.0, 0))
        rows.add(Row.Flag("allowBothSides", "วาง P และ B พร้อมกัน",
            CasinoState.bool("allowBothSides", false),
            "อนุญาต", "ห้าม (กันฟอกเงิน)"))
        rows.add(Row.Flag("blockSharedIpAtTable", "กัน IP ซ้ำในโต๊ะเดียว",
            CasinoState.bool("blockSharedIpAtTable", true),
            "เปิด", "ปิด"))
        rows.add(Row.Flag("logHands", "บันทึกทุกตาลง log",
            CasinoState.bool("logHands", true),
            "เปิด", "ปิด"))

        // Dealer skin: the empty option keeps the model's own skin.
        rows.add(Row.Head("ดีลเลอร์"))
        // The leading "" makes the options list never empty, and the arrows only act when there is
        // at least one real skin besides it.
        val skinOptions = listOf("") + b.skinList
        rows.add(Row.Pick("สกินดีลเลอร์", b.skinName.ifEmpty { "§7(ใช้ของโมเดล)" },
            skinOptions, b.skinName) { chosen ->
            CasinoNetClient.send("set_skin", JsonObject().apply { addProperty("skin", chosen) }.toString())
        })
        // The hint only appears when there is nothing to cycle through.
        if (b.skinList.isEmpty()) {
            rows.add(Row.Note(
                "§8วางไฟล์ .png 64x64 ใน config/galnonia/skins/ แล้วกด Reload",
                0xFF8A8A92.toInt()))
        }

        rows.add(Row.Head("การแสดงผล"))
        rows.add(Row.Num("screenOpacity", "ความทึบของจอโฮโล",
            fmt(CasinoState.num("screenOpacity", 0.35), 2), 0.05, 2, 0.35))
        rows.add(Row.Num("maxChipsDrawn", "ชิปที่วาดจริงสูงสุด",
            "${CasinoState.int("maxChipsDrawn", 40)} ใบ", 5.0, 0, 40.0))

        return rows
    }

    /**
     * Layout is recomputed on every call, so the panel stays centred after a resize.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(ctx, mouseX, mouseY, partialTick)
        hits.clear()

        val x = (field_22789 - panelW) / 2
        val y = (field_22790 - panelH) / 2
        CasinoUi.panel(ctx, x, y, panelW, panelH)

        // Back + title
        CasinoUi.text(ctx, "§7‹ Back", x + 8, y + 7, 0xFF8A8A92.toInt())
        // The "‹ Back" label gets its own 44x14 click region just around the text.
        hits.add(CasinoUi.Hit(x + 6, y + 4, 44, 14) { CasinoUi.click(); back() })
        CasinoUi.textCenter(ctx, "§6Baccarat", x + panelW / 2, y + 7)

        // Scrollable settings list
        val listTop = y + 24
        // The list runs from 24 px below the panel top to 30 px above its bottom, so with panelH
        // 244 the visible height is 190.
        val listBottom = y + panelH - 30
        val viewH = listBottom - listTop
        val rows = buildRows()
        val scrollbarW = 6
        val rowX = x + 12
        val rowW = panelW - 24 - scrollbarW

        // The total row height and the view height are all bar.tick needs to produce the scroll
        // offset.
        val content = rows.sumOf { it.h }
        scroll = bar.tick(content, viewH)
        bar.render(ctx, x + panelW - 12, listTop, viewH, mouseX, mouseY)

        ctx.method_44379(x + 1, listTop, x + panelW - 1, listBottom)
        var ry = listTop - scroll
        for (r in rows) {
            // Rows outside the view are skipped, but ry still advances over them so every row
            // keeps a fixed position in the scrolled content.
            if (ry + r.h >= listTop && ry < listBottom) drawRow(ctx, r, rowX, ry, rowW, mouseX, mouseY, listTop, listBottom)
            ry += r.h
        }
        ctx.method_44380()

        // Footer
        val fy = y + panelH - 24
        val b = CasinoState.baccarat
        // Footer buttons are placed right to left; afterwards bx is the left edge of the leftmost
        // button, which caps the status text width.
        var bx = x + panelW - 10
        bx -= 56
        CasinoUi.button(ctx, hits, bx, fy, 56, 16, "Back", mouseX.toDouble(), mouseY.toDouble(), 0xEE3478D8.toInt()) { back() }
        if (b.admin) {
            bx -= 64 + 4
            CasinoUi.button(ctx, hits, bx, fy, 64, 16, "Reload", mouseX.toDouble(), mouseY.toDouble(), 0xCC1EA64C.toInt()) {
                CasinoNetClient.send("reload", "{}")
            }
            bx -= 64 + 4
            CasinoUi.button(ctx, hits, bx, fy, 64, 16, "Check rules", mouseX.toDouble(), mouseY.toDouble(), 0xCC7A38C6.toInt()) {
                CasinoNetClient.send("verify", "{}")
            }
        }
        // A status message stays visible for 8 seconds after CasinoState.statusAt.
        if (CasinoState.statusText.isNotEmpty() && System.currentTimeMillis() - CasinoState.statusAt < 8000L) {
            CasinoUi.text(
                ctx, CasinoUi.trim(CasinoState.statusText, bx - x - 16), x + 10, CasinoUi.centerY(fy, 16),
                if (CasinoState.statusOk) 0xFF6EE79A.toInt() else 0xFFFF7B7B.toInt(),
            )
        }
        super.method_25394(ctx, mouseX, mouseY, partialTick)
    }

    /**
     * Controls are laid out right to left: ex starts at the right edge and shrinks by each
     * control's width plus a gap, and the label at the left gets whatever room is left.
     */
    private fun drawRow(
        ctx: class_332, r: Row, x: Int, y: Int, w: Int, mx: Int, my: Int, top: Int, bottom: Int,
    ) {
        val mxd = mx.toDouble()
        val myd = my.toDouble()
        when (r) {
            is Row.Head -> {
                CasinoUi.text(ctx, "§e${r.title}", x, y + 4, 0xFFF2C94C.toInt())
                ctx.method_25294(x, y + 14, x + w, y + 15, 0x22FFFFFF)
            }
            is Row.Note -> {
                CasinoUi.text(ctx, CasinoUi.trim(r.text, w), x, y + 3, r.color)
            }
            is Row.Spot -> {
                ctx.method_25294(x, y, x + w, y + r.h - 2, 0x22000000)
                CasinoUi.text(ctx, CasinoUi.trim("§f${r.s.nameText}", 88), x + 6, y + 4)
                CasinoUi.text(ctx, CasinoUi.trim("§7${r.s.descText}", w - 12), x + 6, y + 16, 0xFF8A8A92.toInt())
                val admin = CasinoState.baccarat.admin
                val limitText = "§7${money(r.s.min)} §8- §7${money(r.s.max)}"
                val leftEdge: Int
                if (!admin) {
                    CasinoUi.textRight(ctx, limitText, x + w - 6, y + 4)
                    leftEdge = x + w - 6 - CasinoUi.width(limitText)
                } else {
                    // Admin: min and max each get a typed value box with -/+ steppers.
                    val second = y + 2
                    var ex = x + w - 6
                    ex -= 14
                    stepper(ctx, ex, second, "+", mxd, myd) { bumpLimit(r.s, 0, +1) }
                    ex -= 16
                    stepper(ctx, ex, second, "-", mxd, myd) { bumpLimit(r.s, 0, -1) }
                    ex -= 4
                    // valueBox returns the width it drew, so the next control starts just left of
                    // the box whether it is a label or the open editor.
                    ex -= valueBox(ctx, "lim:${r.s.idText}:max", money(r.s.max), ex, second, 12, mxd, myd) {
                        beginEdit("lim:${r.s.idText}:max", 0, r.s.max.toDouble())
                    }
                    ex -= 4
                    ex -= 14
                    stepper(ctx, ex, second, "+", mxd, myd) { bumpLimit(r.s, +1, 0) }
                    ex -= 16
                    stepper(ctx, ex, second, "-", mxd, myd) { bumpLimit(r.s, -1, 0) }
                    ex -= 4
                    ex -= valueBox(ctx, "lim:${r.s.idText}:min", money(r.s.min), ex, second, 12, mxd, myd) {
                        beginEdit("lim:${r.s.idText}:min", 0, r.s.min.toDouble())
                    }
                    leftEdge = ex
                }

                // The multiplier sits after the name and stops short of the limits.
                val multX = x + 6 + 92
                val multRoom = leftEdge - 6 - multX
                if (multRoom >= 12) {
                    CasinoUi.text(
                        ctx, CasinoUi.trim("§b${r.s.multText}", multRoom),
                        multX, y + 4, 0xFF7FE8FF.toInt(),
                    )
                }
            }
            is Row.Num -> {
                var ex = x + w - 6
                ex -= 14
                stepper(ctx, ex, y + 1, "+", mxd, myd) { bumpNum(r, +1) }
                ex -= 16
                stepper(ctx, ex, y + 1, "-", mxd, myd) { bumpNum(r, -1) }
                ex -= 6
                val room = ex - (x + 6)
                // The value may take at most half the free width, leaving the other half for the
                // label.
                val shown = CasinoUi.trim(r.shown, room / 2)
                val used = valueBox(ctx, "num:${r.key}", shown, ex, y + 1, 14, mxd, myd) {
                    beginEdit("num:${r.key}", r.decimals, CasinoState.num(r.key, r.fallback))
                }
                CasinoUi.text(ctx, CasinoUi.trim("§7${r.label}", room - used - 8), x + 6, y + 4, 0xFF8A8A92.toInt())
            }
            is Row.Pick -> {
                var ex = x + w - 6
                val list = r.options
                // indexOf gives -1 when current is not among the options, and that is treated as
                // 0; with 3 options at index 0, ‹ picks (0-1+3)%3 = 2 and › picks 1.
                val at = list.indexOf(r.current).coerceAtLeast(0)
                ex -= 14
                stepper(ctx, ex, y + 1, "›", mxd, myd) { if (list.size > 1) r.apply(list[(at + 1) % list.size]) }
                ex -= 16
                stepper(ctx, ex, y + 1, "‹", mxd, myd) { if (list.size > 1) r.apply(list[(at - 1 + list.size) % list.size]) }
                ex -= 6
                val room = ex - (x + 6)
                val shown = CasinoUi.trim(r.shown, room / 2)
                CasinoUi.textRight(ctx, "§f$shown", ex, y + 4)
                CasinoUi.text(ctx, CasinoUi.trim("§7${r.label}", room - CasinoUi.width(shown) - 8), x + 6, y + 4, 0xFF8A8A92.toInt())
            }
            is Row.Flag -> {
                // The toggle button has a fixed width of 118 px at the right of the row, and the
                // label is trimmed to the space left of it.
                val bw = 118
                val ex = x + w - bw - 6
                CasinoUi.button(
                    ctx, hits, ex, y + 1, bw, 15,
                    if (r.on) r.onLabel else r.offLabel,
                    mxd, myd,
                    if (r.on) 0xCC1EA64C.toInt() else 0xCCC0303E.toInt(), solid = true,
                ) {
                    val o = JsonObject().apply { addProperty(r.key, !r.on) }
                    // The local copy is updated along with the message so the next frame already
                    // shows the new state.
                    CasinoState.baccarat.settings?.addProperty(r.key, !r.on)
                    CasinoNetClient.send("save_baccarat", o.toString())
                }
                CasinoUi.text(ctx, CasinoUi.trim("§7${r.label}", ex - (x + 6) - 8), x + 6, y + 4, 0xFF8A8A92.toInt())
            }
        }
    }

    /** A value that can be typed in place; returns how wide it was drawn. */
    private fun valueBox(
        ctx: class_332, id: String, shown: String, right: Int, y: Int, h: Int,
        mx: Double, my: Double, begin: () -> Unit,
    ): Int {
        if (edit?.id == id) {
            editor.x = right - EDIT_W
            editor.y = y
            editor.w = EDIT_W
            editor.h = h
            editor.render(ctx, field_22793)
            return EDIT_W
        }
        // The box is 10 px wider than its text, and the text is right-aligned 5 px in from the
        // right edge.
        val w = CasinoUi.width(shown) + 10
        val x = right - w
        val hot = mx >= x && mx < right && my >= y && my < y + h
        ctx.method_25294(x, y, right, y + h, if (hot) 0x552B4A7A else 0x33101826)
        ctx.method_25294(x, y + h - 1, right, y + h, if (hot) 0xAA7FE8FF.toInt() else 0x44FFFFFF)
        CasinoUi.textRight(ctx, "§f$shown", right - 5, CasinoUi.centerY(y, h))
        hits.add(CasinoUi.Hit(x, y, w, h) { CasinoUi.click(); begin() })
        return w
    }

    /**
     * Committing first means that opening a second box saves the value typed in the first. A
     * whole-number field starts as a rounded integer (20.0 gives "20"), and a decimal field starts
     * as fmt output (5.25 gives "5.25").
     */
    private fun beginEdit(id: String, decimals: Int, current: Double) {
        commitEdit()
        edit = Edit(id, decimals)
        editor.allowDot = decimals > 0   // no dot on a whole-number field
        editor.focused = true
        editor.setValue(if (decimals == 0) Math.round(current).toString() else fmt(current, decimals), true)
    }

    /**
     * edit is cleared before parsing, so text that is not a number just closes the box and sends
     * nothing. For example, "lim:banker:max" splits into three parts and goes to putLimit.
     */
    private fun commitEdit() {
        val e = edit ?: return
        edit = null
        editor.focused = false
        val v = editor.text.trim().toDoubleOrNull() ?: return
        val p = e.id.split(':')
        when (p[0]) {
            "num" -> putNum(p[1], v, e.decimals)
            "lim" -> putLimit(p[1], p[2], v)
        }
    }

    /**
     * Nothing is sent, and the typed text is simply dropped.
     */
    private fun cancelEdit() {
        edit = null
        editor.focused = false
    }

    /** A stepper button: click = one step, Shift+click = ten. */
    private fun stepper(
        ctx: class_332, x: Int, y: Int, mark: String, mx: Double, my: Double, action: () -> Unit,
    ) {
        // Every stepper is 16 px tall; its width is the glyph width plus 8.
        val glyphW = CasinoUi.width(mark) - 1
        val pad = 4
        val w = glyphW + pad * 2
        val h = 8 + pad * 2
        val hot = mx >= x && mx < x + w && my >= y && my < y + h
        val fill = if (hot) 0xEE3478D8.toInt() else CasinoUi.darker(0xAA22324E.toInt(), 0.9f)
        ctx.method_25296(x, y, x + w, y + h, fill, CasinoUi.darker(fill, 0.66f))
        CasinoUi.text(ctx, mark, x + pad, y + pad, 0xFFE8E8EA.toInt())
        hits.add(CasinoUi.Hit(x, y, w, h) { CasinoUi.click(); action() })
    }

    /**
     * The same multiplier scales both bumpNum steps and bumpLimit steps.
     */
    private fun factor() = if (class_437.method_25442()) 10.0 else 1.0

    /**
     * For example, winTaxPercent at 10 with step 1 becomes 11 on a click and 20 on a Shift-click;
     * the result then goes through putNum's rounding and zero floor.
     */
    private fun bumpNum(r: Row.Num, dir: Int) =
        putNum(r.key, CasinoState.num(r.key, r.fallback) + dir * r.step * factor(), r.decimals)

    /**
     * Whole-number fields are sent as integer JSON numbers; other fields are sent as doubles. For
     * example, 0.3499 becomes 35/100 = 0.35, and -0.05 becomes 0.0.
     */
    private fun putNum(key: String, value: Double, decimals: Int) {
        val o = JsonObject()
        if (decimals == 0) {
            // Whole-number fields never go below zero.
            val v = Math.round(value).coerceAtLeast(0)
            o.addProperty(key, v)
            CasinoState.baccarat.settings?.addProperty(key, v)
        } else {
            // Round to two decimals, never below zero.
            val v = Math.max(0.0, Math.round(value * 100) / 100.0)
            o.addProperty(key, v)
            CasinoState.baccarat.settings?.addProperty(key, v)
        }
        CasinoNetClient.send("save_baccarat", o.toString())
    }

    /** Steps min by 100 and max by 1000 (ten times that with Shift). */
    private fun bumpLimit(s: CasinoState.SpotInfo, dMin: Int, dMax: Int) =
        sendLimit(
            s.idText,
            s.min + dMin.toLong() * (100L * factor()).toLong(),
            s.max + dMax.toLong() * (1000L * factor()).toLong(),
        )

    /**
     * If no spot has this id, the typed value is dropped. The side that was not edited keeps its
     * current value.
     */
    private fun putLimit(suffix: String, side: String, value: Double) {
        val s = CasinoState.baccarat.spotList.firstOrNull { it.idText == suffix } ?: return
        val n = Math.round(value).coerceAtLeast(0)
        sendLimit(suffix, if (side == "min") n else s.min, if (side == "max") n else s.max)
    }

    /** One validated save for a pair: minimum 1 and maximum never below it. */
    private fun sendLimit(id: String, wantMin: Long, wantMax: Long) {
        val minV = wantMin.coerceAtLeast(1)
        val maxV = wantMax.coerceAtLeast(minV)
        val o = JsonObject().apply {
            addProperty("id", id)
            addProperty("min", minV)
            addProperty("max", maxV)
        }
        CasinoNetClient.send("save_limit", o.toString())
    }

    /** Up to [dp] decimals with trailing zeros trimmed ("100.00" -> "100"). */
    private fun fmt(v: Double, dp: Int): String {
        val s = String.format(Locale.ROOT, "%." + dp + "f", v).trimEnd('0').trimEnd('.')
        return s.ifEmpty { "0" }
    }

    /**
     * Uses thousands grouping in the default locale, for example 1234567 as "1,234,567".
     */
    private fun money(v: Long) = if (v == 0L) "0" else "%,d".format(v)

    private companion object { const val EDIT_W = 62 }

    /**
     * The scrollbar gets left clicks first, but only while nothing is being typed. A click outside
     * the open editor commits it and then still runs the hit under the mouse, so clicking a
     * stepper both saves the typed value and applies the step.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && edit == null && bar.clicked(mouseX, mouseY)) return true
        if (button == 0) {
            if (edit != null) {
                if (editor.inside(mouseX, mouseY)) {
                    editor.click(mouseX, mouseY)
                    return true
                }
                commitEdit()   // clicking away confirms the typed value
            }
            for (i in hits.size - 1 downTo 0) {
                if (hits[i].over(mouseX, mouseY)) {
                    hits[i].action()
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * While editing, every key is consumed, so Escape only cancels the edit and does not reach the
     * parent handler.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (edit != null) {
            when {
                keyCode == 257 || keyCode == 335 -> commitEdit()   // Enter / numpad Enter
                keyCode == 256 -> cancelEdit()                     // Escape
                else -> editor.keyPressed(keyCode)
            }
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Characters go to the parent handler only when no edit is open or the editor does not take
     * them.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (edit != null && editor.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    /**
     * The wheel always scrolls the list and is always reported as handled.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        bar.wheel(vAmount)
        return true
    }

    /**
     * A drag goes to the parent handler only when bar.dragged does not take it.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A release goes to the parent handler only when bar.released does not take it.
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Goes back to the screen this one was opened from, or to a new CasinoMenuScreen when there
     * was none.
     */
    private fun back() {
        val mc = class_310.method_1551()
        mc.method_1507(parent ?: CasinoMenuScreen())
    }

    /**
     * With a parent this only navigates back; without one it calls CasinoUi.close before the
     * inherited behaviour.
     */
    override fun method_25419() = if (parent != null) back() else { CasinoUi.close(); super.method_25419() }
}
