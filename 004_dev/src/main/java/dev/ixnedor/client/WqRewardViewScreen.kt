/*
 * Shows a quest's reward pool, read from a JSON string, as a scrollable list with one row per
 * configured rank or percentage tier, showing item icons and a currency amount. The JSON is parsed
 * once into q, and buildRows turns it lazily into SlotRow entries. Each frame, the render method
 * scales the whole panel to fit the window and draws the visible rows through the GridScroller.
 * stackFor builds item stacks on demand and caches them. Mouse handlers divide real coordinates by
 * the same scale so that hit tests match the drawn layout.
 */
package dev.ixnedor.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * Read-only viewer of a quest's reward pool: one row per rank or % tier with
 * its items and currency, without edit controls.
 */
@Environment(EnvType.CLIENT)
class WqRewardViewScreen(private val parent: class_437, questJson: String) :
    class_437(class_2561.method_43470("Quest Rewards")) {

    override fun method_25421(): Boolean = false

    /**
     * Malformed or non-object JSON falls back to an empty object, which yields no rows and so the
     * "no rewards" message.
     */
    private val q: JsonObject =
        try { JsonParser.parseString(questJson).asJsonObject } catch (e: Exception) { JsonObject() }

    private val pw = 380;
    private val ph = 240
    private val rowH = 22
    private var scroll = 0
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    private class SlotRow(val label: String, val items: List<JsonObject>, val currency: String)

    /**
     * Keys have the form "rowIndex/itemIndex". Only successful builds are stored, so an entry that
     * fails is tried again on every frame.
     */
    private val stackCache = HashMap<String, class_1799>()

    private fun stackFor(key: String, o: JsonObject): class_1799? {
        stackCache[key]?.let { return it }
        /**
         * A missing or non-numeric count becomes 1, and zero or negative counts are raised to 1.
         */
        val cnt = (o.get("count")?.takeIf { it.isJsonPrimitive }?.let { try { it.asInt } catch (_: Exception) { null } } ?: 1).coerceAtLeast(1)
        var built: class_1799? = null
        val snbt = o.get("itemSnbt")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        if (snbt.isNotBlank()) {
            // Parsing SNBT needs the registries of the current world. With no world loaded, the
            // SNBT path is skipped and the plain id is tried instead.
            val reg = class_310.method_1551().field_1687?.method_30349()
            if (reg != null) try {
                val p = class_1799.method_57360(
                    reg, class_2522.method_10718(snbt)
                )
                // A parse result that is present but empty is rejected, so the id fallback still
                // gets a chance.
                if (p.isPresent && !p.get().method_7960()) built = p.get().method_46651(cnt)
            } catch (_: Throwable) {}
        }
        // Fall back to a plain item id when there is no usable SNBT.
        if (built == null) built = try {
            val id = o.get("itemId")?.asString ?: ""
            val rl = class_2960.method_12829(id)
            if (rl != null) {
                val it = class_7923.field_41178.method_10223(rl)
                // The item is kept only if its registry id matches the requested id, so an id that
                // resolves to a different entry yields no stack.
                if (class_7923.field_41178.method_10221(it).toString() == rl.toString()) class_1799(it, cnt) else null
            } else null
        } catch (_: Exception) { null }
        if (built != null) stackCache[key] = built
        return built
    }

    private fun buildRows(): List<SlotRow> {
        // These thresholds only appear in the tier labels. They default to 20 and 10 when absent.
        val pctA = q.get("pctA")?.takeIf { it.isJsonPrimitive }?.asInt ?: 20
        val pctB = q.get("pctB")?.takeIf { it.isJsonPrimitive }?.asInt ?: 10
        // Sets the display order. Any key missing from the quest JSON is skipped.
        val order = listOf("r1" to "§6อันดับ 1", "r2" to "§eอันดับ 2", "r3" to "§eอันดับ 3", "r4" to "§eอันดับ 4", "r5" to "§eอันดับ 5", "r6to10" to "§bอันดับ 6-10", "tierA" to "§aได้ ≥${pctA}%", "tierB" to "§aได้ ≥${pctB}%", "tierC" to "§7ผู้ร่วม >0")
        val out = ArrayList<SlotRow>()
        for ((key, label) in order) {
            val so = q.getAsJsonObject(key) ?: continue
            val items = so.getAsJsonArray("items")?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null } ?: emptyList()
            val curId = so.get("currencyId")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
            val amt = so.get("amount")?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0
            // Whole amounts lose their decimals, and only the part after the last colon of the id
            // is shown. For example, amount 5.0 with "mod:gold" gives "+5 gold", and 2.5 gives
            // "+2.5 gold".
            val cur = if (curId.isNotBlank() && amt > 0) "§6+${if (amt % 1.0 == 0.0) amt.toLong() else amt} " + curId.substringAfterLast(':') else ""
            // A tier with neither items nor a positive currency amount gets no row.
            if (items.isEmpty() && cur.isBlank()) continue
            out.add(SlotRow(label, items, cur))
        }
        return out
    }

    /**
     * Built once on first access, which works because q is never modified after construction.
     */
    private val rows by lazy { buildRows() }

    private var sc = 1f
    private var bx = 0
    private var by = 0

    // List scroller; rebuilt with the real row count in init.
    private var bar = GridScroller(1, 8, rowH)

    override fun method_25426() {
        val g = GameUi
        // bx and by are in scaled units, so the panel stays centred once the pose is scaled by sc.
        sc = g.fitScale(field_22789, field_22790, pw + 8, ph + 8)
        bx = ((field_22789 / sc).toInt() - pw) / 2
        by = ((field_22790 / sc).toInt() - ph) / 2
        // List region ≈ between the header band (~y+40) and the note (~y+ph-20).
        bar = GridScroller(1, (ph - 40 - 26) / rowH, rowH)
    }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        val g = GameUi
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(sc, sc, 1f)
        // Mouse positions are converted to scaled space so they compare directly with the layout
        // coordinates.
        val mouseX = (realX / sc).toInt()
        val mouseY = (realY / sc).toInt()
        val x = bx;
        val y = by
        g.panel(ctx, x, y, pw, ph)
        val tr = field_22793
        ctx.method_51433(tr, "‹ ESC", x + 10, y + 8, 0x8A8A92, false)
        g.title(ctx, tr, "QUEST REWARDS", x + pw / 2, y + 8)
        val qname = q.get("name")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        g.centerText(ctx, tr, "§6$qname", x, y + 24, pw, 11, 0xFFFFFF)

        val listTop = y + 40
        val listH = bar.visibleRows * rowH
        val vis = bar.visibleRows
        g.well(ctx, x + 10, listTop - 2, pw - 20, listH + 4)
        bar.update(rows.size)
        var hovered: class_1799? = null
        val inList = mouseX >= x + 10 && mouseX < x + pw - 10 && mouseY >= listTop && mouseY < (listTop + listH)
        g.scissor(ctx, sc, x + 11, listTop, x + pw - 11, listTop + listH)
        // The range is inclusive, so one extra row is drawn to fill the gap left when scrolled by
        // part of a row. The scissor clips whatever overflows.
        for (row in 0..vis) {
            val idx = bar.firstRow + row
            if (idx >= rows.size) break
            val r = rows[idx]
            // subPx shifts every row up by the partial-row scroll offset.
            val ry = listTop + row * rowH - bar.subPx
            ctx.method_25294(x + 12, ry, x + pw - 18, ry + rowH - 2, if (idx % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt())
            ctx.method_51433(tr, r.label, x + 16, ry + 6, 0xFFFFFF, false)
            var ix = x + 92
            for ((j, o) in r.items.withIndex()) {
                // Icons start at x+92 and step by 20. The limit is x+284, so icons fit at offsets
                // 92 through 272, which is 10 icons. The next position, 292, exceeds the limit, so
                // "+N" shows the number of items left.
                if (ix > x + pw - 96) {
                    ctx.method_51433(tr, "§7+${r.items.size - j}", ix + 2, ry + 6, 0xFFFFFF, false)
                    break
                }
                // An item that fails to build is skipped without advancing ix, so the remaining
                // icons close the gap.
                val s = stackFor("${idx}/$j", o) ?: continue
                ctx.method_51427(s, ix, ry + 2); ctx.method_51431(tr, s, ix, ry + 2)
                if (inList && mouseX in ix until (ix + 16) && mouseY in (ry + 2) until (ry + 18)) hovered = s
                ix += 20
            }
            if (r.currency.isNotBlank()) ctx.method_51433(tr, r.currency, x + pw - 22 - tr.method_1727(r.currency), ry + 6, 0xFFFFFF, false)
        }
        // Clipping ends here so the empty message, scrollbar and footer are not cut by the list
        // region.
        ctx.method_44380()
        if (rows.isEmpty()) g.centerText(ctx, tr, "เควสนี้ยังไม่ได้ตั้งรางวัล", x, listTop, pw, listH, 0x8A8A92)

        bar.render(ctx, x + pw - 16, listTop, listH, mouseX, mouseY)
        g.centerText(ctx, tr, "Tier % เทียบกับแต้มของอันดับ 1 · ส่งรางวัลทางเมลเมื่อเควสจบ", x, y + ph - 20, pw, 11, 0x8A8A92)
        ctx.method_51448().method_22909()
        // Drawn after the pose is popped, using the real mouse coordinates, so the tooltip is not
        // scaled.
        hovered?.let { ctx.method_51446(tr, it, realX, realY) }
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Scroll events are always consumed, wherever the pointer is.
        bar.scrolled(v)
        return true
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        val mx = realX / sc; val my = realY / sc
        if (button == 0 && bar.clicked(mx, my)) return true
        // This hit box surrounds the "‹ ESC" label drawn at x+10, y+8.
        if (button == 0 && mx in (bx + 8.0)..(bx + 44.0) && my in (by + 5.0)..(by + 18.0)) { back(); return true }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25403(realX: Double, realY: Double, b: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(realY / sc)) return true
        return super.method_25403(realX, realY, b, dx, dy)
    }

    override fun method_25406(realX: Double, realY: Double, b: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(realX, realY, b)
    }

    private fun back() { WqSounds.click(); class_310.method_1551().method_1507(parent) }
    /**
     * Key code 256 is Escape. It returns to the parent screen with the same click sound as the
     * label.
     */
    override fun method_25404(k: Int, s: Int, m: Int): Boolean { if (k == 256) { back(); return true }; return super.method_25404(k, s, m) }
}
