/*
 * Shared client-side helpers used across screens for colours, text layout, scrollbars, button
 * styles, item icons, number and time formatting, and sounds. Layout helpers read the text
 * renderer from the client singleton on every call, so they only work once the client exists.
 * Icons are parsed from item SNBT and kept in an in-memory map shared by all callers. Sound
 * helpers build a sound instance and hand it to the client's sound manager, and they swallow any
 * failure. Panels and scrollbars are drawn by GameUi; this object only works out their geometry.
 */
package dev.pelvevia.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414
import java.util.Locale
import kotlin.math.floor

/**
 * ยูทิลจัดหน้า/สี/ไอคอน/เสียง ใช้ร่วมกันระหว่างหน้าจอ.
 */
@Environment(EnvType.CLIENT)
object AzUi {

    // ------------------------------------------------------------------
    // สีหลัก (ARGB)
    // ------------------------------------------------------------------
    const val NAVY = 0xAA22324E.toInt()
    /**
     * styleOf compares colours against these exact values, so only an identical int selects a
     * style; NAVY, SLATE and any darker() result fall through to SECONDARY.
     */
    const val AZURE = 0xEE3478D8.toInt()
    const val GREEN = 0xCC1EA64C.toInt()
    const val RED = 0xCCC0303E.toInt()
    const val VIOLET = 0xCC7A38C6.toInt()
    const val SLATE = 0xBB3A4056.toInt()
    /**
     * These three text colours have no alpha byte, unlike the ARGB panel colours above.
     */
    const val TEXT = 0xFFFFFF             // ตัวหนังสือ
    const val TEXT_DIM = 0xA8B0C0
    const val TEXT_OFF = 0x808080

    /**
     * Keyed by the exact SNBT string. Only successful non-empty parses are stored, and the shown
     * code never removes an entry.
     */
    private val iconCache = HashMap<String, class_1799>()

    // ------------------------------------------------------------------
    // สี / ความเข้ม
    // ------------------------------------------------------------------
    /** ทำสีให้เข้มขึ้น (คูณ RGB ด้วย f, คงอัลฟาเดิม). */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        // Each channel is scaled and clamped while alpha is kept. For example, AZURE with f=0.66
        // gives r 52→34, g 120→79 and b 216→142, alpha stays 0xEE, and the result is 0xEE224F8E.
        val a = argb ushr 24 and 0xFF
        val r = ((argb ushr 16 and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = ((argb ushr 8 and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    // ------------------------------------------------------------------
    // การวาง — จัดข้อความให้อยู่กึ่งกลางแนวตั้ง
    // ------------------------------------------------------------------
    /** ตำแหน่ง y ของแถวข้อความให้อยู่ กึ่งกลาง แนวตั้ง ภายใน [y..y+h). */
    fun centerY(y: Int, h: Int): Int {
        val tr = class_310.method_1551().field_1772
        // field_2000 is one line's height. Integer division rounds toward the top, so h=20 with a
        // 9px line gives y+5.
        return y + (h - tr.field_2000) / 2
    }

    /** ตำแหน่ง y ของบล็อกข้อความ [lines] บรรทัด (ห่างกันบรรทัดละ 2px) ให้อยู่ กึ่งกลาง แนวตั้ง. */
    fun centerY(y: Int, h: Int, lines: Int): Int {
        val tr = class_310.method_1551().field_1772
        // For example, 3 lines of 9px plus two 2px gaps makes a 31px block, and in h=41 it starts
        // at y+5.
        val block = lines * tr.field_2000 + (lines - 1) * 2
        return y + (h - block) / 2
    }

    /** ความกว้างข้อความ (พิกเซล). */
    fun width(text: String): Int = class_310.method_1551().field_1772.method_1727(text)

    /** ตัดข้อความให้พอดีความกว้าง และเติม ".." ถ้ายาวเกิน. */
    fun trimW(text: String, maxWidth: Int): String {
        val tr = class_310.method_1551().field_1772
        // Text that already fits is returned unchanged, without an ellipsis.
        if (tr.method_1727(text) <= maxWidth) return text
        val ell = ".."
        val limit = maxWidth - tr.method_1727(ell)
        // If even the ".." does not fit, the result is empty rather than a bare ellipsis.
        if (limit <= 0) return ""
        val sb = StringBuilder()
        var w = 0
        for (ch in text) {
            // Each character is measured alone and the widths are summed, so the kept prefix fits
            // by that sum.
            val cw = tr.method_1727(ch.toString())
            if (w + cw > limit) break
            sb.append(ch); w += cw
        }
        return sb.toString() + ell
    }

    /** ตัดบรรทัดตามพิกเซล (รับ \n เดิม). */
    fun wrap(text: String, maxWidth: Int): List<String> {
        val tr = class_310.method_1551().field_1772
        if (text.isEmpty()) return emptyList()
        val out = ArrayList<String>()
        // Every '\n' starts a new paragraph, so an empty paragraph still yields one empty line.
        for (para in text.split('\n')) {
            var line = StringBuilder()
            for (word in para.split(' ')) {
                val test = if (line.isEmpty()) word else "$line $word"
                if (tr.method_1727(test) <= maxWidth) {
                    line = StringBuilder(test)
                } else {
                    if (line.isNotEmpty()) out.add(line.toString())
                    // A word wider than maxWidth goes on its own line and is cut by trimW, so it
                    // ends in "..".
                    line = StringBuilder(trimW(word, maxWidth))
                }
            }
            // The last line of each paragraph is always added, even when it is empty.
            out.add(line.toString())
        }
        return out
    }

    // ------------------------------------------------------------------
    // เฟรม / แถบเลื่อน
    // ------------------------------------------------------------------
    fun drawPanel(context: class_332, x: Int, y: Int, w: Int, h: Int) =
        GameUi.panel(context, x, y, w, h)

    fun drawWell(context: class_332, x: Int, y: Int, w: Int, h: Int) =
        GameUi.well(context, x, y, w, h)

    /**
     * วาดแถบเลื่อน y+h ที่ x, จำนวนเนื้อหา contentHeight, หน้าต่าง viewHeight, เลื่อนที่ scroll(0..max).
     * คืน null ถ้าไม่ต้องเลื่อน, ไม่งั้นคืน [x, thumbY, trackW, thumbH] สำหรับวาดตาม.
     */
    fun drawScrollbar(
        context: class_332, x: Int, y: Int, h: Int,
        contentHeight: Int, viewHeight: Int, scroll: Int,
        active: Boolean = false
    ): IntArray? {
        // Returns null when all content fits, so callers can skip scroll handling.
        if (contentHeight <= viewHeight) return null
        val trackW = 4
        // The thumb is proportional to the visible fraction, with a 12px minimum. With h=100,
        // view=50 and content=200 it is 25px.
        val thumbH = (h * viewHeight / contentHeight).coerceAtLeast(12)
        val maxScroll = contentHeight - viewHeight
        val maxThumb = h - thumbH
        // Scroll is clamped to 0..maxScroll and multiplied as a Long to avoid int overflow. With
        // maxThumb=75, scroll=75 and maxScroll=150, the thumb sits at y+37.
        val thumbY = y + (maxThumb.toLong() * scroll.coerceIn(0, maxScroll) / maxScroll).toInt()
        GameUi.scrollbar(context, x, y, h, thumbY, thumbH, active)
        // The track width is fixed at 4 and is returned with the thumb rectangle for the caller's
        // own drawing.
        return intArrayOf(x, thumbY, trackW, thumbH)
    }

    // ------------------------------------------------------------------
    // สไตล์ปุ่มตามสีแอ็กชัน
    // ------------------------------------------------------------------
    fun styleOf(base: Int): GameUi.Style = when (base) {
        // This is an exact int match, not a hue comparison.
        GREEN -> GameUi.Style.SUCCESS      // การกระทำเชิงบวก
        VIOLET, AZURE -> GameUi.Style.PRIMARY  // การกระทำหลัก
        RED -> GameUi.Style.DANGER         // ปิด/ยกเลิก/อันตราย
        else -> GameUi.Style.SECONDARY     // ปุ่มรอง/กลาง
    }

    // ------------------------------------------------------------------
    // ไอคอน — แปลง SNBT ของไอเท็มเป็น ItemStack (แคชไว้ ลดงานซ้ำ)
    // ------------------------------------------------------------------
    fun icon(snbt: String): class_1799? {
        if (snbt.isBlank()) return null
        // Cache hit, so no parsing.
        iconCache[snbt]?.let { return it }
        return try {
            val mc = class_310.method_1551()
            // With no field_1687 the call returns null without caching, so a later call can
            // succeed.
            val reg = mc.field_1687?.method_30349() ?: return null
            val nbt = class_2522.method_10718(snbt)
            val opt = class_1799.method_57360(reg, nbt)
            // An empty stack counts as no icon and is not cached.
            val stack = if (opt.isPresent && !opt.get().method_7960()) opt.get() else null
            if (stack != null) iconCache[snbt] = stack
            stack
        } catch (_: Exception) { null }
    }

    // ------------------------------------------------------------------
    // ตัวช่วยแสดง
    // ------------------------------------------------------------------
    /** แสดงตัวเลข — ถ้าค่าลงตัว ตัดทศนิยมออก, ไม่งั้นแสดงทศนิยม 2 ตำแหน่ง. */
    fun num(v: Double): String {
        // 3.0 gives "3" and 2.5 gives "2.50". Infinities and NaN go through the format branch.
        return if (v == floor(v) && !v.isInfinite()) v.toLong().toString()
        else String.format(Locale.ROOT, "%.2f", v)
    }

    /** เวลา (วินาที) เป็น m:ss หรือ h:mm:ss. */
    fun clock(sec: Long): String {
        // Negative input is clamped to zero and shows "0:00". 125 gives "2:05" and 3725 gives
        // "1:02:05".
        val t = sec.coerceAtLeast(0)
        val h = t / 3600
        val m = (t % 3600) / 60
        val s = t % 60
        return if (h > 0) "$h:${"%02d".format(m)}:${"%02d".format(s)}"
        else "$m:${"%02d".format(s)}"
    }

    // ------------------------------------------------------------------
    // ระบบเสียง
    //  - คลิก: เสียง Cobblemon pokedex click. เปิด/ปิด: เสียง Cobblemon PC (pc.on/pc.off)
    // ------------------------------------------------------------------
    private val CLICK: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))
    private val OPEN: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.on"))
    private val CLOSE: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))

    /**
     * Any exception while playing is swallowed, so callers never see a sound error.
     */
    private fun play(event: class_3414, pitch: Float, volume: Float) {
        try {
            class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(event, pitch, volume))
        } catch (_: Exception) { /* เล่นเสียงไม่ได้ → เงียบ ไม่พัง */ }
    }

    /** เสียงคลิกมาตรฐาน. */
    fun click() = play(CLICK, 0.8f, 0.6f)

    /** เปิดเมนู popup เสียง Cobblemon PC (pc.on). */
    fun openMenu() = play(OPEN, 2f, 0.6f)

    /** ปิดเมนู popup เสียง Cobblemon PC (pc.off). */
    fun closeMenu() = play(CLOSE, 1.8f, 0.6f)

    /** เล่นเสียงจาก id. id ว่าง/ผิดรูปแบบ/ไม่มีเสียงนี้ → ข้าม และคืน false. */
    fun playIdSafe(id: String): Boolean {
        if (id.isBlank()) return false
        val ident = class_2960.method_12829(id) ?: return false
        // The sound manager must know the id. An exception there counts as unknown, and the method
        // returns false without playing anything.
        val exists = try { class_310.method_1551().method_1483().method_4869(ident) != null } catch (_: Exception) { false }
        if (!exists) return false
        val ev = class_3414.method_47908(ident)
        play(ev, 1.0f, 0.8f)
        return true
    }

    // ------------------------------------------------------------------
    // ข้อความ
    // ------------------------------------------------------------------
    /** แปลง & เป็น § (โค้ดสี). */
    fun amp(s: String): String = s.replace('&', '\u00A7')
}
