/*
 * Shows a scrollable editor for one dimension's rule, looked up in PlClientState.dims. Every
 * control sends a "dim_set" message through PlClientState.send and never changes the local
 * PlDimDto, so a new value appears only after the state list changes. rows() rebuilds a list of
 * fixed-height rows from the current rule on each call. drawBody stacks those rows, passes the
 * overflow height to smooth scrolling and draws only the rows near the view. The single text field
 * blockField gets the screen's click, key and character input.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Edit one [PlDimDto] (surface / cave mode, Y band, cooldowns, tier odds, blocked floors). */
@Environment(EnvType.CLIENT)
class PlDimEditScreen(parent: class_437?, private val dim: String) :
    PlBaseScreen("Dimension", parent) {
    /**
     * Holds the typed floor block id until Add is pressed. It lives on the screen, not in a row,
     * so the text survives the per-frame rebuilding of rows.
     */
    private val blockField = PlField(placeholder = "minecraft:magma_block", maxLength = 96)
    /**
     * Pixel scroll offset, recomputed every frame in drawBody from smooth.tick.
     */
    private var scroll = 0

    /**
     * Looked up by id on every call, so it always reflects the latest state. It returns null once
     * the dimension is gone from the list.
     */
    private fun rule(): PlDimDto? = PlClientState.dims.firstOrNull { it.dim == dim }

    /**
     * v is spliced into the JSON raw, so callers pass a ready JSON literal: quoted and escaped
     * strings, or bare numbers. For example, set("minY", "10") on dim "a:b" sends
     * {"dim":"a:b","field":"minY","v":10}.
     */
    private fun set(field: String, v: String) {
        PlClientState.send(
            "dim_set",
            "{\"dim\":\"" + PlTierListScreen.escape(dim) + "\",\"field\":\"" + field + "\",\"v\":" + v + "}"
        )
    }

    override fun panelWidth(): Int = 430

    /**
     * Sums the row heights and caps the total at availableContentH(). For example, 600 px of rows
     * with 400 px available gives 400, and drawBody scrolls the rest.
     */
    override fun contentHeight(): Int {
        var h = 0
        for (r in rows()) h += r.h
        return h.coerceAtMost(availableContentH())
    }

    /**
     * h is the vertical space the row reserves. draw receives the context, the row's top y and the
     * mouse x and y.
     */
    private class Row(val h: Int, val draw: (class_332, Int, Int, Int) -> Unit)

    /**
     * Called by both contentHeight and drawBody, so every lambda captures a fresh snapshot r of
     * the rule.
     */
    private fun rows(): List<Row> {
        val r = rule()
        /**
         * When the rule is missing, the screen shows a single red notice row instead of the
         * editor.
         */
        if (r == null) return listOf(Row(20) { ctx, y, _, _ ->
            ctx.method_51433(
                field_22793,
                "§cมิตินี้ถูกเอาออกจากระบบแล้ว",
                contentLeft,
                y,
                0xFFFFFF,
                false
            )
        })

        val out = ArrayList<Row>()
        val w = contentW - 8
        out.add(Row(16) { ctx, y, _, _ ->
            ctx.method_51433(
                field_22793,
                PlUi.trimW("§f$dim", w),
                contentLeft,
                y + 4,
                0xFFFFFF,
                false
            )
        })

        /**
         * The first value of each pair is what gets sent as mode, and r.mode selects the
         * highlighted chip.
         */
        val modes = listOf("SURFACE" to "Surface only", "CAVE" to "Cave only", "BOTH" to "Auto (surface + cave)")
        /**
         * Gets its height from chipRowHeight, so wrapped chips get room, plus 4 px of spacing.
         */
        out.add(Row(chipRowHeight(w, modes) + 4) { ctx, y, mx, my ->
            chipRow(
                ctx,
                contentLeft,
                y,
                contentLeft + w,
                mx,
                my,
                modes,
                r.mode
            ) { v ->
                set("mode", "\"" + v + "\"")
            }
        })
        /**
         * Any mode other than SURFACE or CAVE falls to the else hint.
         */
        out.add(Row(13) { ctx, y, _, _ ->
            val txt = when (r.mode) {
                "SURFACE" -> "§7เกิดบนผิวโลกเท่านั้น — คนอยู่ในถ้ำจะไม่ได้กล่องเลย"
                "CAVE" -> "§7เกิดใกล้ระดับที่ผู้เล่นยืนเสมอ เหมาะกับมิติที่มีหลังคา"
                else -> "§7ตัดสินจากตัวผู้เล่น: อยู่กลางแจ้ง = ผิวโลก · อยู่ใต้ดิน/ในถ้ำ = หาพื้นใกล้ตัว"
            }
            ctx.method_51433(
                field_22793,
                PlUi.trimW(txt, w),
                contentLeft,
                y + 1,
                0xC8C8CC,
                false
            )
        })

        /**
         * Spans -64 to 300 in steps of 1. The value is truncated with toInt before sending.
         */
        out.add(Row(16) { ctx, y, mx, my ->
            slider(
                ctx,
                "minY",
                contentLeft,
                y,
                w,
                mx,
                my,
                "Min Y",
                r.minY.toDouble(),
                -64.0,
                300.0,
                1.0
            ) { v ->
                set("minY", v.toInt().toString())
            }
        })
        /**
         * Spans -63 to 320 in steps of 1.
         */
        out.add(Row(16) { ctx, y, mx, my ->
            slider(
                ctx,
                "maxY",
                contentLeft,
                y,
                w,
                mx,
                my,
                "Max Y",
                r.maxY.toDouble(),
                -63.0,
                320.0,
                1.0
            ) { v ->
                set("maxY", v.toInt().toString())
            }
        })
        /**
         * Spans 0 to 7200 seconds in 30-second steps. At 0 it shows a separate label instead of
         * PlSpawnScreen.mmss.
         */
        out.add(Row(16) { ctx, y, mx, my ->
            slider(
                ctx,
                "cdMin",
                contentLeft,
                y,
                w,
                mx,
                my,
                "Cooldown min",
                r.cooldownMinSec.toDouble(),
                0.0,
                7200.0,
                30.0,
                { v -> if (v <= 0) "ใช้ค่ากลาง" else PlSpawnScreen.mmss(v) }) { v ->
                set("cooldownMinSec", v.toInt().toString())
            }
        })
        out.add(Row(16) { ctx, y, mx, my ->
            slider(
                ctx,
                "cdMax",
                contentLeft,
                y,
                w,
                mx,
                my,
                "Cooldown max",
                r.cooldownMaxSec.toDouble(),
                0.0,
                7200.0,
                30.0,
                { v -> if (v <= 0) "ใช้ค่ากลาง" else PlSpawnScreen.mmss(v) }) { v ->
                set("cooldownMaxSec", v.toInt().toString())
            }
        })

        // Per-dimension tier odds
        out.add(Row(16) { ctx, y, _, _ ->
            ctx.method_51433(
                field_22793,
                "§bTier odds  §7(ตัวคูณโอกาสเฉพาะมิตินี้)",
                contentLeft,
                y + 4,
                0xFFFFFF,
                false
            )
        })
        /**
         * Adds one slider per tier in editTiers. A tier missing from r.tierMul shows as 1.0. These
         * sliders send their payload directly instead of through set(), because it needs the extra
         * "tier" key. 0.0 gets a red label.
         */
        for (t in PlClientState.editTiers) out.add(Row(16) { ctx, y, mx, my ->
            val cur = r.tierMul[t.id] ?: 1.0
            slider(
                ctx,
                "mul_" + t.id,
                contentLeft,
                y,
                w,
                mx,
                my,
                t.name,
                cur,
                0.0,
                5.0,
                0.1,
                { v -> if (v <= 0) "§cปิดในมิตินี้" else "x" + PlUi.num(v) }) { v ->
                PlClientState.send(
                    "dim_set",
                    "{\"dim\":\"" + PlTierListScreen.escape(dim) + "\",\"field\":\"tierMul\",\"tier\":\"" + PlTierListScreen.escape(
                        t.id
                    ) + "\",\"v\":" + PlUi.num(v) + "}"
                )
            }
        })

        // Blocked floors
        out.add(Row(16) { ctx, y, _, _ ->
            ctx.method_51433(
                field_22793,
                "§bBlocked floors  §7(บล็อกที่ห้ามให้กล่องยืนบน)",
                contentLeft,
                y + 4,
                0xFFFFFF,
                false
            )
        })
        /**
         * Bounds are set every frame because the row's y moves with the scroll. Add is disabled
         * while the text is blank, and the field is cleared once the message is sent.
         */
        out.add(Row(18) { ctx, y, mx, my ->
            blockField.setBounds(contentLeft, y, w - 54, 16)
            blockField.render(ctx)
            button(
                ctx,
                contentLeft + w - 50,
                y,
                50,
                16,
                mx,
                my,
                0xCC1EA64C.toInt(),
                "Add",
                !blockField.text.isBlank()
            ) {
                set("blockAdd", "\"" + PlTierListScreen.escape(blockField.text) + "\"")
                blockField.clear()
            }
        })
        /**
         * Delete sends the index i captured at build time. Rows are rebuilt every frame, so the
         * index matches the list being drawn.
         */
        for ((i, id) in r.blockedBlocks.withIndex()) out.add(Row(15) { ctx, y, mx, my ->
            ctx.method_51433(
                field_22793,
                PlUi.trimW("§f$id", w - 20),
                contentLeft,
                PlUi.centerY(y, 13),
                0xFFFFFF,
                false
            )
            button(
                ctx,
                contentLeft + w - 16,
                y,
                16,
                13,
                mx,
                my,
                0xCCC0303E.toInt(),
                "§c✖"
            ) { set("blockDel", i.toString()) }
        })
        return out
    }

    /**
     * Sums the rows again without the cap used in contentHeight, so the scroll range covers
     * everything. For example, bodyH 500 and viewH 300 allow up to 200 px of scroll.
     */
    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val rows = rows()
        var bodyH = 0
        for (r in rows) bodyH += r.h
        val viewH = contentBottom - contentTop
        scroll = smooth.tick((bodyH - viewH).coerceAtLeast(0))
        var y = contentTop - scroll
        for (r in rows) {
            // Skips rows more than 20 px outside the view. Rows partly visible at the edges are
            // still drawn.
            if (y + r.h > contentTop - 20 && y < contentBottom + 20) r.draw(
                context,
                y,
                mouseX,
                mouseY
            )
            // y advances even for skipped rows, so the rows below keep their positions.
            y += r.h
        }
        scrollbar(
            context,
            contentRight - 4,
            contentTop,
            viewH,
            bodyH,
            viewH,
            scroll
        ) { smooth.drag(it) }
    }

    /**
     * Done only leaves the screen, because every edit has already been sent.
     */
    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        button(
            context,
            contentRight - 96,
            footerY,
            96,
            18,
            mouseX,
            mouseY,
            0xEE3478D8.toInt(),
            "Done"
        ) { back() }
    }

    /**
     * Feeds the wheel delta to the smooth scroller and always reports the event as handled.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        smooth.wheel(v); return true
    }

    override fun fieldsClicked(mx: Double, my: Double): Boolean =
        blockField.mouseClicked(mx, my)

    override fun keysHandled(keyCode: Int): Boolean = blockField.keyPressed(keyCode)

    /**
     * Typed characters go to blockField first and reach the base screen only when the field
     * doesn't consume them.
     */
    override fun method_25400(c: Char, mod: Int): Boolean =
        blockField.charTyped(c) || super.method_25400(c, mod)
}
