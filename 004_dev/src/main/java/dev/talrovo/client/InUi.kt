/*
 * Renders compact reward chips for a client screen, along with their hover tooltips, a square mark
 * button and a scrollbar with a clickable track. Callers first pass a JSON reward array to layout,
 * which fits chips into a horizontal span and counts those left out. They then pass its result to
 * draw, which paints the chips plus a "+N" overflow label and returns what the mouse is over.
 * Finally they pass that Hover to tooltip. Decoded item icons are kept in a cache shared across
 * frames.
 */
package dev.talrovo.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.ixvonor.ui.HUi
import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_638

/**
 * Helper กลาง — render ป้ายของรางวัล (item/money/premium), tooltip, ปุ่มทำเครื่องหมาย และ scroll bar
 */
@Environment(EnvType.CLIENT)
object InUi {

    // ── สี ──────────────────────────────────────────────────────────
    const val VIOLET = 0xCC7A38C6.toInt()
    /**
     * Values of the "kind" field; an object with no "kind" counts as ITEM.
     */
    const val ITEM = "ITEM"
    const val MONEY = "MONEY"
    const val PREMIUM = "PREMIUM"

    // ── cache ไอคอนไอเทม (ไม่ parse NBT ทุก frame) ──
    private val iconCache = HashMap<String, class_1799>()

    /**
     * Decode ไอคอนจาก snbt ผ่าน registry ของโลกปัจจุบัน — ยังไม่มีโลก → EMPTY (ไม่ cache),
     * parse ไม่ได้ → EMPTY (cache ไว้)
     */
    fun icon(snbt: String): class_1799 {
        // A blank string returns EMPTY before the cache or the world is touched.
        if (snbt.isBlank()) return class_1799.field_8037
        iconCache[snbt]?.let { return it }
        // With no loaded world nothing is cached, so the same string is decoded again once a world
        // exists.
        val world: class_638 = class_310.method_1551().field_1687 ?: return class_1799.field_8037
        // A failed parse or an empty result becomes EMPTY and is cached like a success, so a bad
        // string is parsed only once.
        val decoded = runCatching {
            class_1799.method_57360(world.method_30349(), class_2522.method_10718(snbt)).orElse(class_1799.field_8037)
        }.getOrDefault(class_1799.field_8037)
        iconCache[snbt] = decoded
        return decoded
    }

    /**
     * Uses grouping separators and rounds to whole units in the default locale, e.g. 1234.6
     * becomes "1,235".
     */
    fun money(amount: Double): String = "%,.0f".format(amount)

    // ── อ่านฟิลด์ช่องรางวัล ──
    fun kindOf(o: JsonObject): String = o["kind"]?.asString ?: ITEM

    /** label สั้น ๆ บนป้าย (money/premium) */
    fun chipLabel(o: JsonObject, symbol: String): String = when (kindOf(o)) {
        // A missing amount or days field shows as 0 rather than failing.
        MONEY -> "§6" + money(o["amount"]?.asDouble ?: 0.0) + symbol
        PREMIUM -> "§d✦" + (o["days"]?.asInt ?: 0)
        else -> ""
    }

    /** tooltip ข้อความของป้าย (money/premium) — ไอเทมใช้ ItemStack tooltip แทน */
    fun chipTooltip(o: JsonObject, symbol: String): String = when (kindOf(o)) {
        MONEY -> "§6" + money(o["amount"]?.asDouble ?: 0.0) + symbol + " §7(เงิน)"
        // The tier suffix is added only when tier is present and not blank.
        PREMIUM -> "§dPremium ${o["days"]?.asInt ?: 0} วัน" +
            (o["tier"]?.asString.orEmpty().let { if (it.isNotBlank()) " §7($it)" else "" })
        else -> ""
    }

    /**
     * จัดตำแหน่งป้ายรางวัลให้พอดี [startX, endX) — ใส่เท่าที่ลงได้ แล้วบอกเลขที่ "ไม่ลง" (→ ตอนวาดให้ต่อ
     * ท้ายด้วย `+N` คนอ่านรู้ว่าในช่องยังมีของซ่อนอยู่ ไม่ใช่คิดว่านี่คือทั้งหมด)
     */
    fun layout(tr: class_327, rewards: JsonArray?, startX: Int, endX: Int, symbol: String): Pair<List<Chip>, Int> {
        val chips = mutableListOf<Chip>()
        // A null or empty array gives no chips and an overflow of 0.
        if (rewards == null || rewards.isEmpty) return chips to 0
        var x = startX
        var placed = 0
        for (el in rewards) {
            val o = el.asJsonObject
            val w = chipWidth(tr, o, symbol)
            // This counts the rewards after the current one. With 3 rewards it is 2 for the first
            // and 0 for the last, so the last chip needs no room reserved for "+N".
            val moreKeepsRoom = rewards.size() - placed - 1
            // ถ้ารางวัลที่เหลืออยู่หลังนี้ยังมีอีก ให้จอง "+N" ไว้ด้วย
            val reserve = if (moreKeepsRoom > 0) tr.method_1727("+$moreKeepsRoom") + 4 else 0
            // The loop stops at the first chip that does not fit and tries no smaller later ones,
            // so the placed chips are always a prefix of the array.
            if (x + w + reserve > endX) break
            chips.add(Chip(o, x, w))
            x += w
            placed++
        }
        // This is the overflow count that draw shows as "+N".
        return chips to (rewards.size() - placed)
    }

    /**
     * Item chips are a fixed 19 pixels wide. Text chips are the label width plus 6, which leaves 3
     * pixels of padding on each side.
     */
    fun chipWidth(tr: class_327, o: JsonObject, symbol: String): Int =
        if (kindOf(o) == ITEM) 19 else tr.method_1727(chipLabel(o, symbol)) + 6

    class Chip(val o: JsonObject, val x: Int, val w: Int)

    /**
     * วาดป้ายรางวัล — คืน Hover ของป้ายที่เมาส์ชี้ (หรือ null)
     */
    fun draw(
        ctx: class_332, tr: class_327, chips: List<Chip>, overflow: Int,
        startX: Int, y: Int, h: Int, mouseX: Int, mouseY: Int, symbol: String,
    ): Hover? {
        var hover: Hover? = null
        for (c in chips) {
            // The hit test is half-open on both axes. If chips overlap, the later one wins the
            // hover.
            val over = mouseX >= c.x && mouseX < c.x + c.w && mouseY >= y && mouseY < y + h
            when (kindOf(c.o)) {
                ITEM -> {
                    val snbt = c.o["itemSnbt"]?.asString.orEmpty()
                    val stack = icon(snbt)
                    if (!stack.method_7960()) {
                        // This centres the 16-pixel item icon vertically in the row.
                        val iy = y + (h - 16) / 2
                        ctx.method_51427(stack, c.x, iy)
                        val n = c.o["count"]?.asInt ?: 1
                        // A count label is drawn only when the count is above 1; a missing count
                        // counts as 1.
                        ctx.method_51432(tr, stack, c.x, iy, if (n > 1) n.toString() else null)
                        if (over) hover = Hover(stack, "")
                    } else {
                        // ไอเทมอ่านไม่ได้ — วาด "?" แทนช่องว่าง กันคนคิดว่ารางวัลหาย
                        ctx.method_25303(tr, "§8?", c.x + 5, HUi.centerY(tr, y, h), 0xFFFFFF)
                        // An unreadable item gets an explanatory hover text instead of an item
                        // tooltip.
                        if (over) hover = Hover(null, "§cอ่านไอเทมนี้ไม่ได้")
                    }
                }
                else -> {
                    ctx.method_25303(tr, chipLabel(c.o, symbol), c.x + 3, HUi.centerY(tr, y, h), 0xFFFFFF)
                    if (over) hover = Hover(null, chipTooltip(c.o, symbol))
                }
            }
        }
        if (overflow > 0) {
            val last = chips.lastOrNull()
            // "+N" follows the last placed chip, or starts at startX when none fit.
            val x = if (last != null) last.x + last.w else startX
            ctx.method_25303(tr, "§7+$overflow", x + 2, HUi.centerY(tr, y, h), 0xFFFFFF)
        }
        return hover
    }

    /** "item hover / ข้อความ hover ของป้าย" — ItemStack สำหรับไอเทม, ไม่งั้นข้อความ */
    class Hover(val stack: class_1799?, val text: String)

    // ── ปุ่มทำเครื่องหมาย (mark อยู่กลางปุ่ม) ──────
    fun markBtn(
        ctx: class_332, tr: class_327, x: Int, y: Int, size: Int,
        mouseX: Int, mouseY: Int, base: Int, mark: String,
    ) {
        HUi.button(ctx, tr, x, y, size, size, mouseX, mouseY, base, "")
        /**
         * The mark is centred using one less than its measured width, never below 1, and is
         * treated as 8 pixels tall.
         */
        val ow = (tr.method_1727(mark) - 1).coerceAtLeast(1)
        ctx.method_25303(tr, mark, x + (size - ow) / 2, y + (size - 8) / 2, 0xFFFFFF)
    }

    /** วาด tooltip ของ [hover] (ItemStack หรือข้อความ) ณ เมาส์ */
    fun tooltip(ctx: class_332, tr: class_327, hover: Hover?, mouseX: Int, mouseY: Int) {
        if (hover == null) return
        val st = hover.stack
        when {
            // An item stack takes priority; an empty text with no stack shows nothing.
            st != null -> ctx.method_51446(tr, st, mouseX, mouseY)
            hover.text.isNotEmpty() -> ctx.method_51438(tr, class_2561.method_43470(hover.text), mouseX, mouseY)
        }
    }

    // ── scroll bar + ลาก/คลิก track ───────
    fun scrollbar(
        ctx: class_332, x: Int, top: Int, bottom: Int, contentH: Int, scroll: Int,
        hits: MutableList<InHit>, onGrab: (InBar) -> Unit, onScroll: (Int) -> Unit,
    ) {
        val viewH = bottom - top
        // No bar is drawn and no hit region is added when the content fits or the view has no
        // height.
        if (contentH <= viewH || viewH <= 0) return
        // The thumb is scaled to the visible share, at least 12 pixels. Example: viewH 100 and
        // contentH 400 give thumbH 25 and max 300. A scroll of 150 then places the thumb 37 pixels
        // below top.
        val thumbH = (viewH * viewH / contentH).coerceAtLeast(12)
        val max = contentH - viewH
        // Scroll is clamped into 0..max, and the product is taken as Long so large heights cannot
        // overflow Int.
        val thumbY = top + ((viewH - thumbH).toLong() * scroll.coerceIn(0, max) / max).toInt()
        GameUi.scrollbar(ctx, x, top, viewH, thumbY, thumbH, false)
        // track: คลิก → กระโดดไปตำแหน่งนั้น แล้วเริ่มลาก
        hits.add(InHit(x - 2, top, 7, viewH, { d, my ->
            onScroll(scrollTo(my, top, bottom, contentH))
            // After jumping, a drag starts through onGrab with the same bounds and callback.
            onGrab(InBar(top, bottom, contentH, onScroll))
        }))
    }

    fun scrollTo(mouseY: Double, top: Int, bottom: Int, contentH: Int): Int {
        val viewH = bottom - top
        if (contentH <= viewH || viewH <= 0) return 0
        // Example: top 50, bottom 150, contentH 400 and mouseY 100 give frac 0.5 and a scroll of
        // 150. A click outside the track clamps to 0 or the maximum.
        val frac = ((mouseY - top) / viewH).coerceIn(0.0, 1.0)
        return (frac * (contentH - viewH)).toInt()
    }

    /** relative days: "วันนี้/เมื่อวาน/N วันก่อน" (at <= 0 → "—") */
    fun time(at: Long): String {
        if (at <= 0L) return "—"
        // Whole days elapsed by integer division, so a future timestamp gives days ≤ 0 and shows
        // "today".
        val days = ((System.currentTimeMillis() - at) / 86_400_000L).toInt()
        return when {
            days <= 0 -> "วันนี้"
            days == 1 -> "เมื่อวาน"
            else -> "$days วันก่อน"
        }
    }
}
