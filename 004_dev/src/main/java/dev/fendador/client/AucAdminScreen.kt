/*
 * Provides the admin settings page for the auction, editing one JSON config on the client and
 * sending it back only when Save is pressed. init asks the server with "admin_get", and each
 * drawBody first calls sync, which adopts the reply from AucClientState only on first load or
 * after Save or Reload has set wantServerCopy, so unsaved edits survive other state updates.
 * drawBody stacks the sections top to bottom, adding each widget helper's returned row height to
 * y, and stores the total in measured for contentHeight. Widget callbacks write straight into cfg
 * or into nested objects and arrays fetched from it, and Save serialises the whole of cfg.
 */
package dev.fendador.client

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.zaltavia.client.SoundPickScreen

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * หน้าตั้งค่า Auction สำหรับแอดมิน — เรียงเป็นกลุ่มตามฟีเจอร์
 * แต่ละฟีเจอร์มี header + สถานะ เปิด/ปิด + คำอธิบาย + ตัวปรับ.
 * แก้ค่าในเครื่องก่อน แล้วกด Save เพื่อส่งไปเซิร์ฟ.
 */
@Environment(EnvType.CLIENT)
internal class AucAdminScreen(parent: class_437?) : AucBaseScreen("Auction · Admin", parent) {

    private val gson = Gson()
    /**
     * Working copy of the server config. sync replaces it wholesale, and every edit on this screen
     * mutates it in place until Save sends it.
     */
    private var cfg = JsonObject()
    /**
     * Last AucClientState.stamp that sync has handled; -1 marks that none has been handled yet.
     */
    private var seenStamp = -1L
    /**
     * Set once a server payload has parsed; it gates the body layout, the Save button and the
     * admin_get request in init.
     */
    private var loaded = false
    /**
     * Set by Save and Reload so the next parsed payload overwrites local edits; sync clears it
     * once that payload is adopted.
     */
    private var wantServerCopy = false
    /**
     * Body height from the last full layout; 640 is only used until drawBody has measured once.
     */
    private var measured = 640

    override fun panelWidth() = 450

    /**
     * Requests the config only while nothing is loaded, so re-running init (for example when
     * coming back from the sound or tier editor) keeps the local edits.
     */
    override fun method_25426() {
        super.method_25426()
        if (!loaded) AucClientState.send("admin_get")
    }

    private fun sync() {
        // The stamp is recorded before the payload checks, so a blank or malformed payload is
        // skipped once and not parsed again every frame.
        if (AucClientState.stamp == seenStamp) return
        seenStamp = AucClientState.stamp
        val s = AucClientState.adminJson
        if (s.isBlank()) return
        // A payload that is not valid JSON or is not an object is dropped silently, and the old
        // cfg stays.
        val parsed = runCatching { JsonParser.parseString(s).asJsonObject }.getOrNull() ?: return
        // Once loaded, a new payload is ignored unless Save or Reload asked for it; without this,
        // any state refresh would wipe what the admin is editing.
        if (!loaded || wantServerCopy) {
            cfg = parsed
            loaded = true
            wantServerCopy = false
        }
    }

    /**
     * A missing key gives the fallback, and a wrong type throws inside runCatching and also gives
     * it, e.g. "maxPrice":"abc" reads as the 1e8 default.
     */
    private fun num(key: String, fallback: Double) =
        runCatching { cfg.get(key)?.asDouble ?: fallback }.getOrDefault(fallback)

    private fun bool(key: String, fallback: Boolean) =
        runCatching { cfg.get(key)?.asBoolean ?: fallback }.getOrDefault(fallback)

    private fun str(key: String, fallback: String) =
        runCatching { cfg.get(key)?.asString ?: fallback }.getOrDefault(fallback)

    /**
     * Each overload overwrites any existing value under the key, whatever its previous type.
     */
    private fun set(key: String, v: Double) { cfg.addProperty(key, v) }
    private fun set(key: String, v: Boolean) { cfg.addProperty(key, v) }
    private fun set(key: String, v: String) { cfg.addProperty(key, v) }

    /**
     * Attaches a new empty array when missing, so tiers added through the returned array are
     * stored in cfg.
     */
    private fun tiers(): JsonArray = cfg.getAsJsonArray("tiers") ?: JsonArray().also { cfg.add("tiers", it) }

    private fun floors(): JsonObject =
        cfg.getAsJsonObject("tierFloors") ?: JsonObject().also { cfg.add("tierFloors", it) }

    /**
     * Normalises the per-IV-count floors to at least six numbers, keeping the existing ones. For
     * example, [100, 200] becomes [100, 200, 0, 0, 0, 0], because indexes past the end or
     * non-numeric entries throw inside runCatching and become 0.0.
     */
    private fun ivFloors(): JsonArray {
        var a = cfg.getAsJsonArray("ivFloors")
        // An array that already has six or more entries is returned as is.
        if (a == null || a.size() < 6) {
            val n = JsonArray()
            for (i in 0 until 6) n.add(runCatching { a?.get(i)?.asDouble }.getOrNull() ?: 0.0)
            cfg.add("ivFloors", n)
            a = n
        }
        return a!!
    }

    /**
     * A missing key makes getAsJsonArray return null, and the map call then throws, so a missing
     * key and a malformed entry both yield the fallback list.
     */
    private fun intList(key: String, fallback: List<Int>): List<Int> =
        runCatching { cfg.getAsJsonArray(key).map { it.asInt } }.getOrDefault(fallback)

    private fun setIntList(key: String, values: List<Int>) {
        val a = JsonArray()
        // Stored in ascending order whatever order the chips were toggled in, e.g. [24, 1, 6] is
        // saved as [1, 6, 24].
        values.sorted().forEach { a.add(it) }
        cfg.add(key, a)
    }

    /**
     * Small fixed height while the loading message is the only content.
     */
    override fun contentHeight() = if (loaded) measured else 30

    private fun money(v: Double) = AucUi.money(v)

    // ═════ primitives ของ dashboard ═════

    /** แถว label + ช่องตัวเลขพิมพ์เอง.
     *  คืน h ของแถว. */
    private fun numRow(
        ctx: class_332, key: String, x: Int, y: Int, w: Int, labelW: Int,
        mx: Int, my: Int, label: String, value: Double,
        max: Double, commit: (Double) -> Unit,
    ): Int {
        // The label is trimmed to its column, and the number box takes the rest of the width but
        // never less than 40, accepts 0 up to max and shows values as money.
        ctx.method_51433(field_22793, AucUi.trimW(label, labelW - 4), x, AucUi.centerY(y, 16), 0xC8C8CC, false)
        numBox(
            ctx, key, x + labelW, y, (w - labelW).coerceAtLeast(40), 16,
            mx, my, value, 0.0, max, { money(it) }, commit
        )
        return 16
    }

    /** ชิปเลือกหลายค่า (ตัวเลือกเวลา / นาทีเตือน). wrap ตามความกว้าง.
     *  คืน h ของแถว. onSet ได้ชุดตัวเลือกใหม่ (atLeastOne = ห้ามเอาออกจนไม่เหลือ). */
    private fun toggleChips(
        ctx: class_332, x: Int, y: Int, w: Int, mx: Int, my: Int,
        options: List<Int>, active: List<Int>, suffix: String,
        atLeastOne: Boolean, onSet: (List<Int>) -> Unit,
    ): Int {
        var cx = x
        var cy = y
        for (v in options) {
            val label = "$v$suffix"
            val bw = AucUi.width(label) + 14
            // The cx > x check keeps a chip wider than the whole row on the current line instead
            // of wrapping before anything is placed.
            if (cx + bw > x + w && cx > x) {
                cx = x
                cy += 18
            }
            val on = v in active
            button(ctx, cx, cy, bw, 14, mx, my, if (on) 0xEE3478D8.toInt() else 0xAA22324E.toInt(), label) {
                // next is built from the active list as drawn; values outside options stay in it
                // untouched, so stored entries without a chip are kept on save.
                val next = if (on) active - v else active + v
                // When at least one value is required, removing the last active chip is refused
                // with a status message and onSet is not called.
                if (atLeastOne && next.isEmpty()) {
                    status = "§cต้องเหลืออย่างน้อย 1 ตัวเลือก"
                    return@button
                }
                onSet(next)
            }
            cx += bw + 4
        }
        // One line gives 14, and each wrap adds 18, so two lines give 32.
        return cy - y + 14
    }

    /** ปุ่มเลือกเสียง: ช่องแสดง sound id + Pick (เปิด SoundPickScreen) + ▶ ทดลองฟัง.
     *  คืน h ของแถว. */
    private fun soundRow(
        ctx: class_332, key: String, x: Int, y: Int, w: Int,
        mx: Int, my: Int, label: String,
    ): Int {
        // Lays out right to left: ▶ sits at the right edge, Pick 4 pixels left of it, and the id
        // box fills the space after the 96-wide label, at least 30 wide. With w = 434, testX =
        // x+408, pickX = x+358 and idW = 258.
        val current = str(key, "")
        val testW = 26
        val pickW = 46
        val testX = x + w - testW
        val pickX = testX - 4 - pickW
        val labelW = 96
        ctx.method_51433(field_22793, AucUi.trimW(label, labelW - 4), x, AucUi.centerY(y, 16), 0xC8C8CC, false)
        val idW = (pickX - 4 - (x + labelW)).coerceAtLeast(30)
        ctx.method_25294(x + labelW, y, x + labelW + idW, y + 16, 0x55000000)
        ctx.method_51433(
            field_22793,
            AucUi.trimW(if (current.isBlank()) "§8ไม่มีเสียง" else "§f$current", idW - 6),
            x + labelW + 3, AucUi.centerY(y, 16), 0xFFFFFF, false
        )
        // Opens the picker on the current id, and its callback writes the chosen id into cfg under
        // this row's key.
        button(ctx, pickX, y, pickW, 16, mx, my, 0xAA22324E.toInt(), "Pick") {
            class_310.method_1551().method_1507(
                SoundPickScreen(this, current, 1f, 1f) { set(key, it) }
            )
        }
        button(ctx, testX, y, testW, 16, mx, my, 0xBB3A4056.toInt(), "▶") {
            // The status reports whether AucUi.playIdSafe could play the stored id.
            status = if (AucUi.playIdSafe(current)) "§aเล่นเสียงแล้ว" else "§cไม่พบเสียงนี้ในเกม"
        }
        return 16
    }

    /** หัวข้อกลุ่มการตั้งค่า. คืน h. */
    private fun heading(ctx: class_332, x: Int, y: Int, text: String): Int {
        ctx.method_51433(field_22793, "§6" + text, x, y, 0xFFFFFF, false)
        return 14
    }

    override fun drawBody(ctx: class_332, mx: Int, my: Int, pt: Float) {
        // Runs every frame so a requested server copy is adopted before anything is laid out.
        sync()
        val x = contentLeft
        val w = contentW
        var y = bodyTop
        // Nothing below is drawn until a config has loaded, so no default values are shown as if
        // they were real.
        if (!loaded) {
            ctx.method_25300(field_22793, "§7กำลังโหลดการตั้งค่า…", x + w / 2, y + 8, 0xC8C8CC)
            return
        }

        // ═══════════════════ 1) เงินพื้น / ค่าธรรมเนียม / ภาษี ═══════════════════
        y += heading(ctx, x, y, "เงิน")
        // The value passed to num is the default shown when the key is absent from the server
        // config; each slider's height plus a 2-pixel gap moves y down.
        y += slider(ctx, "minStart", x, y, w, mx, my, "ราคาเริ่มต้นขั้นต่ำ",
            num("minStartPrice", 100.0), 0.0, 1_000_000.0, 100.0, { money(it) }) { set("minStartPrice", it) } + 2
        y += slider(ctx, "maxPrice", x, y, w, mx, my, "เพดานราคา",
            num("maxPrice", 1e8), 1_000.0, 1e9, 1_000.0, { money(it) }) { set("maxPrice", it) } + 2
        y += slider(ctx, "feeMin", x, y, w, mx, my, "ค่าธรรมเนียมขั้นต่ำ",
            num("listingFeeMin", 500.0), 0.0, 100_000.0, 50.0, { money(it) }) { set("listingFeeMin", it) } + 2
        y += slider(ctx, "incPct", x, y, w, mx, my, "ขั้นบันได (%)",
            num("incrementPercent", 5.0), 0.0, 100.0, 0.5) { set("incrementPercent", it) } + 2
        y += slider(ctx, "incMin", x, y, w, mx, my, "ขั้นบันไดขั้นต่ำ",
            num("incrementMin", 100.0), 1.0, 1_000_000.0, 50.0, { money(it) }) { set("incrementMin", it) } + 2

        // The on/off buttons below share one pattern: green when the feature is enabled, and a
        // click stores the inverted flag. The status text tests the old value, so incOff being
        // true means the feature has just been enabled.
        val incOff = bool("disableCustomIncrement", false)
        button(ctx, x, y, w, 18, mx, my, if (!incOff) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(),
            if (!incOff) "§aเปิด §f· ให้ผู้ขายตั้งเองได้ว่าบิดครั้งละเท่าไหร่"
            else "§7ปิด §f· ใช้ขั้นบันไดของเซิร์ฟอย่างเดียว"
        ) {
            set("disableCustomIncrement", !incOff)
            status = if (incOff) "§aผู้ขายตั้งขั้นบันไดเองได้แล้ว" else "§7ปิดแล้ว — ใช้ขั้นบันไดของเซิร์ฟ"
        }
        // Height of the 18-pixel toggle plus a 4-pixel gap.
        y += 22
        y += slider(ctx, "incMax", x, y, w, mx, my, "ตั้งเองได้สูงสุด",
            num("customIncrementMax", 1e7), 1_000.0, 1e9, 1_000.0, { money(it) }) { set("customIncrementMax", it) } + 2
        // คำอธิบายฟีเจอร์ใต้ slider — บอกให้รู้ว่าตั้งตัวนี้ไปทำอะไร
        ctx.method_51433(
            field_22793,
            AucUi.trimW("§8ผู้ขายตั้งได้แค่สูงกว่าขั้นบันไดของเซิร์ฟ ต่ำกว่าไม่ได้", w),
            x, y, 0x8A8A92, false
        )
        y += 12

        y += slider(ctx, "tax", x, y, w, mx, my, "ภาษีเมื่อขายได้ (%)",
            num("taxPercent", 5.0), 0.0, 50.0, 0.5) { set("taxPercent", it) } + 2
        ctx.method_51433(field_22793, "§8หักจากราคาที่เคาะก่อนโอนให้ผู้ขาย · เงินภาษีหายจากระบบ", x, y, 0x8A8A92, false)
        y += 12

        y += 10
        // ═══════════════════ 2) เวลา ═══════════════════
        y += heading(ctx, x, y, "เวลา")
        y += slider(ctx, "snipeSec", x, y, w, mx, my, "ต่อเวลาเมื่อบิดท้าย (วินาที)",
            num("antiSnipeSeconds", 60.0), 0.0, 600.0, 5.0) { set("antiSnipeSeconds", it) } + 2
        y += slider(ctx, "snipeMax", x, y, w, mx, my, "ต่อเวลาได้สูงสุด (ครั้ง)",
            num("antiSnipeMaxExtends", 20.0), 0.0, 100.0, 1.0) { set("antiSnipeMaxExtends", it) } + 2
        y += slider(ctx, "claimDays", x, y, w, mx, my, "เก็บของในกล่องรับ (วัน)",
            num("claimDays", 14.0), 1.0, 90.0, 1.0) { set("claimDays", it) } + 2
        y += slider(ctx, "boardMax", x, y, w, mx, my, "จำนวนลอตสูงสุดต่อบอร์ด",
            num("boardMaxLots", 200.0), 20.0, 500.0, 10.0) { set("boardMaxLots", it) } + 2

        // ── ระยะเวลาที่ผู้เล่นเลือกได้ เป็น "ชั่วโมง" ──
        y += 4
        ctx.method_51433(field_22793, "§7ระยะเวลาที่ผู้เล่นเลือกได้", x, y, 0xC8C8CC, false); y += 12
        // Only these hour values get chips; a stored duration outside the list is not shown but is
        // kept.
        val hourChoices = listOf(1, 3, 6, 12, 24, 48, 72, 168)
        // atLeastOne is true, so players always keep at least one duration to pick.
        y += toggleChips(ctx, x, y, w, mx, my, hourChoices,
            intList("durationChoices", listOf(1, 6, 12, 24, 48)), "h", true) {
            setIntList("durationChoices", it)
        }
        y += 6
        // เฉพาะปุ่ม "เลือกเอง" — ปิด = ผู้เล่นเลือกได้แค่ปุ่มที่สร้างไว้ข้างบน
        val timeOff = bool("disableCustomDuration", false)
        button(ctx, x, y, w, 18, mx, my,
            if (!timeOff) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(),
            if (!timeOff) "§aเปิด §f· ให้ผู้เล่นพิมพ์เวลาเองเป็นนาที"
            else "§7ปิด §f· เลือกได้เฉพาะปุ่มด้านบน"
        ) {
            set("disableCustomDuration", !timeOff)
            status = if (timeOff) "§aผู้เล่นพิมพ์เวลาเป็นนาทีได้แล้ว" else "§7ปิดแล้ว — เลือกได้เฉพาะปุ่ม"
        }
        y += 22
        y += slider(ctx, "customMin", x, y, w, mx, my, "เวลาขั้นต่ำ (นาที)",
            num("customDurationMinMinutes", 5.0), 1.0, 1440.0, 1.0) { set("customDurationMinMinutes", it) } + 2
        ctx.method_51433(field_22793,
            AucUi.trimW("§8เพดานยังเป็นชั่วโมงสูงสุดของยศเหมือนเดิม", w),
            x, y, 0x8A8A92, false)
        y += 12

        // ═══════════════════ 3) reserve floors ═══════════════════
        y += 10
        y += heading(ctx, x, y, "ราคาขั้นต่ำของโปเกม่อน")
        val floorsOff = bool("disablePriceFloors", false)
        button(ctx, x, y, w, 18, mx, my,
            if (!floorsOff) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(),
            if (!floorsOff) "§aเปิด §f· บังคับราคาขั้นต่ำตามความหายาก"
            else "§7ปิด §f· ลงราคาเท่าไหร่ก็ได้"
        ) {
            set("disablePriceFloors", !floorsOff)
            status = if (floorsOff) "§aเปิดราคาขั้นต่ำแล้ว" else "§7ปิดราคาขั้นต่ำแล้ว — ลงได้ทุกราคา"
        }
        y += 22
        // The floor fields below stay editable while floors are disabled; the note only explains
        // that their values are stored.
        if (floorsOff) {
            ctx.method_51433(field_22793, "§8ปิดอยู่ — ค่าด้านล่างถูกเก็บไว้ แต่ยังไม่ถูกใช้", x, y, 0x8A8A92, false); y += 12
        }
        val tierRows = listOf("legendary" to "Legendary", "sub_legendary" to "Sub-Legendary",
            "mythical" to "Mythical", "paradox" to "Paradox", "ultra_beast" to "Ultra Beast")
        // Writes through fl land in cfg because floors() returns, or attaches, the object held
        // there.
        val fl = floors()
        for ((tk, tl) in tierRows) {
            // A tier without a stored floor shows as 0.
            val v = runCatching { fl.get(tk).asDouble }.getOrDefault(0.0)
            y += numRow(ctx, "floor_$tk", x, y, w, 130, mx, my, tl, v, 1e9) { fl.addProperty(tk, it) }
        }
        y += 6
        ctx.method_51433(field_22793, "§7ขั้นต่ำตามจำนวน IV 31 §8(ใช้ค่าที่สูงกว่าระหว่างสองอย่าง)", x, y, 0xC8C8CC, false); y += 12
        val iv = ivFloors()
        // Two columns with a 6-pixel gap; with w = 434 each column is 214 wide and the second
        // starts at x+220.
        val half = (w - 6) / 2
        for (r in 0 until 3) {
            for (c in 0 until 2) {
                // Row-major index 0 to 5, so the first row holds the fields for one and two
                // perfect IVs.
                val idx = r * 2 + c
                val v = runCatching { iv.get(idx).asDouble }.getOrDefault(0.0)
                // The return of numRow is ignored here because both columns share one line, and y
                // moves once per row below.
                numRow(ctx, "ivfloor_$idx", x + c * (half + 6), y, half, 56, mx, my,
                    "IV 31 × ${idx + 1}", v, 1e9) { iv.set(idx, gson.toJsonTree(it)) }
            }
            y += 16
        }

        // ═══════════════════ 4) ลอตของ server ═══════════════════
        y += 10
        y += heading(ctx, x, y, "ลอตของ Server")
        ctx.method_51433(field_22793, "§7เงินที่ได้", x, y, 0xC8C8CC, false); y += 12
        // chipRow is given the right edge x + w, not a width. The stored value is either VOID or
        // SELLER, and VOID is assumed when the key is missing.
        y += chipRow(ctx, x, y, x + w, mx, my,
            listOf("VOID" to "หายจากระบบ", "SELLER" to "เข้าคนลง"),
            str("serverProceeds", "VOID")) { set("serverProceeds", it) }
        y += 6
        ctx.method_51433(field_22793, "§7ประกาศเตือนก่อนปิด (นาที)", x, y, 0xC8C8CC, false); y += 12
        val hourWarn = listOf(1, 3, 5, 10, 15, 30, 60)
        // atLeastOne is false, so every warning can be switched off, which stores an empty list.
        y += toggleChips(ctx, x, y, w, mx, my, hourWarn,
            intList("serverLotWarnMinutes", listOf(5, 1)), " น.", false) {
            setIntList("serverLotWarnMinutes", it)
        }

        // ═══════════════════ 5) การจ่ายของ / เงิน ═══════════════════
        y += 10
        y += heading(ctx, x, y, "การจ่ายของ / เงิน")
        // Payout to mail counts as enabled when the key is absent.
        val toMail = bool("payoutToMail", true)
        button(ctx, x, y, w, 18, mx, my, if (toMail) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(),
            if (toMail) "§aเปิด §f· ส่งของและเงินที่ได้เข้า Mail"
            else "§7ปิด §f· เข้ากระเป๋า/กระเป๋าเงินโดยตรง"
        ) {
            set("payoutToMail", !toMail)
            status = if (toMail) "§7ของและเงินจะเข้าตรง ๆ" else "§aของและเงินจะส่งเข้า Mail"
        }
        y += 22
        // คำอธิบาย + เตือนอายุ Mail ใต้ toggle
        ctx.method_51433(field_22793, "§8ไม่รวมเงินคืนตอนโดนแซง — อันนั้นคืนเข้ากระเป๋าทันทีเสมอ", x, y, 0x8A8A92, false); y += 11
        ctx.method_51433(field_22793, "§8⚠ Mail มีอายุตาม playerMailDays ของมอด Mail (ค่าเริ่มต้น 7 วัน)", x, y, 0x8A8A92, false); y += 14

        // ═══════════════════ ประกาศ / เสียง ═══════════════════
        y += heading(ctx, x, y, "ประกาศ")
        // The three announcement toggles are each on by default and each flips its own key.
        listOf(
            Triple("announceNewLots", "ประกาศเมื่อมีคนลงประมูล", true),
            Triple("announceServerLots", "ประกาศลอตของ Server", true),
            Triple("announceSold", "ประกาศเมื่อมีผู้ชนะ", true),
        ).forEach { (key, label, def) ->
            val on = bool(key, def)
            button(ctx, x, y, w, 18, mx, my, if (on) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(),
                (if (on) "§aเปิด" else "§7ปิด") + " §f· $label"
            ) { set(key, !on) }
            y += 22
        }

        y += 6
        y += heading(ctx, x, y, "เสียง")
        // Each sound row reads and writes its own key, with a 4-pixel gap after it.
        y += soundRow(ctx, "soundNewBid", x, y, w, mx, my, "มีคนบิดของเรา") + 4
        y += soundRow(ctx, "soundOutbid", x, y, w, mx, my, "เราโดนแซง") + 4
        y += soundRow(ctx, "soundWon", x, y, w, mx, my, "ชนะประมูล") + 4

        // ═══════════════════ ยศ / สิทธิ์การลงประมูล ═══════════════════
        y += 8
        ctx.method_51433(field_22793, "§6ยศ / สิทธิ์การลงประมูล", x, y, 0xFFFFFF, false)
        // Drawn 3 pixels above the heading text so the button lines up with it on the same line.
        button(ctx, x + w - 60, y - 3, 60, 16, mx, my, 0xCC1EA64C.toInt(), "+ Add Rank") { addTier() }
        y += 16
        y += drawTiers(ctx, x, y, w, mx, my)

        // Saved for contentHeight on the next frame; the 8 adds bottom padding, and the scroll
        // height lags the layout by one frame.
        measured = y - bodyTop + 8
    }

    /**
     * Draws one 24-high row per tier with a 26-pixel stride and returns the height used, or 20 for
     * the empty message.
     */
    private fun drawTiers(ctx: class_332, x: Int, y: Int, w: Int, mx: Int, my: Int): Int {
        val arr = tiers()
        if (arr.size() == 0) {
            ctx.method_51433(field_22793, "§cยังไม่มียศเลย — ไม่มีใครลงประมูลได้", x, y + 6, 0xC8C8CC, false)
            return 20
        }
        var ry = y
        for (i in 0 until arr.size()) {
            // Entries that are not objects are skipped and take no space.
            val t = runCatching { arr[i].asJsonObject }.getOrNull() ?: continue
            // The hover highlight also needs the pointer inside the scrolled content area, so rows
            // scrolled out of view do not light up.
            val hovered = mx in x until (x + w) && my in ry until (ry + 24) && insideContent(mx.toDouble(), my.toDouble())
            ctx.method_25294(x, ry, x + w, ry + 24, if (hovered) 0x55253040 else if (i % 2 == 0) 0x33000000 else 0x22000000)
            // Missing or wrongly typed tier fields are shown as an empty string or 0.
            val nm = runCatching { t.get("name").asString }.getOrDefault("")
            val node = runCatching { t.get("node").asString }.getOrDefault("")
            val lots = runCatching { t.get("lots").asInt }.getOrDefault(0)
            val hours = runCatching { t.get("maxDurationHours").asInt }.getOrDefault(0)
            val prio = runCatching { t.get("priority").asInt }.getOrDefault(0)

            // แยกพื้น → ปุ่ม Edit, ปุ่ม Del ขวาสุด
            val delW = 20
            val editW = 44
            val delX = x + w - 4 - delW
            val editX = delX - 4 - editW
            // The text column ends 6 pixels before Edit and is at least 40 wide.
            val textW = (editX - 6 - (x + 6)).coerceAtLeast(40)

            ctx.method_51433(field_22793, AucUi.trimW("§f$nm §8· ลำดับ $prio", textW), x + 6, ry + 3, 0xFFFFFF, false)
            // A blank node is shown as open to everyone.
            val sub = "§7$lots ช่อง §8· §7${hours}h §8· ${if (node.isBlank()) "ทุกคน" else node}"
            ctx.method_51433(field_22793, AucUi.trimW(sub, textW), x + 6, ry + 13, 0xC8C8CC, false)

            button(ctx, editX, ry + 3, editW, 18, mx, my, 0xEE3478D8.toInt(), "Edit") {
                // The tier editor gets this tier's object from the cfg array; its callback only
                // updates the status.
                class_310.method_1551().method_1507(AucTierScreen(this, t) { pushLocal() })
            }
            button(ctx, delX, ry + 3, delW, 18, mx, my, 0xCCC0303E.toInt(), "✖") {
                // Removes the entry from cfg's tier array; the server sees the change only after
                // Save.
                arr.remove(i)
                status = "§7ลบยศแล้ว — กด Save เพื่อยืนยัน"
            }
            ry += 26
        }
        return ry - y
    }

    private fun addTier() {
        val t = JsonObject()
        // The id suffix is the current millisecond time modulo 100000, so it ranges over 0 to
        // 99999; a clock reading ending in 1234567 gives tier_34567.
        t.addProperty("id", "tier_${System.currentTimeMillis() % 100000}")
        t.addProperty("name", "ยศใหม่")
        // The new tier starts with placeholder name, node and limits, which the admin is meant to
        // change with Edit.
        t.addProperty("node", "huataewauction.tier.new")
        t.addProperty("priority", 5)
        t.addProperty("lots", 3)
        t.addProperty("maxDurationHours", 24)
        t.addProperty("taxPercent", 5.0)
        t.addProperty("listingFeePercent", 1.0)
        t.addProperty("canBuyout", true)
        tiers().add(t)
        status = "§7เพิ่มยศแล้ว — กด Save เพื่อยืนยัน"
    }

    private fun pushLocal() { status = "§7แก้ไขแล้ว — กด Save เพื่อยืนยัน" }

    override fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val saveW = 110
        // Save is right-aligned 8 pixels in from the panel edge, and Reload sits 4 pixels to its
        // left.
        val x = panelX + panelW - 8 - saveW
        // Save is enabled only after a config has loaded, so an empty cfg can never be sent.
        button(ctx, x, footerY, saveW, 18, mx, my, 0xCC1EA64C.toInt(), "Save", loaded) {
            AucClientState.send("admin_save", gson.toJson(cfg))
            status = "§aบันทึกแล้ว"
            // Asking for a fresh copy right after saving makes the screen show the values the
            // server actually kept.
            wantServerCopy = true
            AucClientState.send("admin_get")
        }
        val reloadW = 70
        button(ctx, x - 4 - reloadW, footerY, reloadW, 18, mx, my, 0xAA22324E.toInt(), "Reload") {
            // Reload discards local edits once the new payload arrives, because sync then adopts
            // it unconditionally.
            wantServerCopy = true
            AucClientState.send("admin_get")
            status = "§7โหลดค่าจากเซิร์ฟใหม่"
        }
    }
}
