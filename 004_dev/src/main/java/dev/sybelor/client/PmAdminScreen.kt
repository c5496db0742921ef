/*
 * Builds the Premium admin panel as a list of rows that is rebuilt from the latest
 * PmClientState.state. Each row captures a snapshot of the state, and of the selected tier, for
 * drawing and clicking. Every edit is sent as a JSON command through PmClientState.send: set_cfg
 * for global settings, set_tier for the selected tier, and tier_del, tier_add or reload from the
 * buttons. Selecting a tier only changes the local tierId and contacts the server not at all. The
 * base class draws the rows and sizes the content through rowListHeight, while this class draws
 * the footer buttons and feeds the mouse wheel into rowSmooth.
 */
package dev.sybelor.client

import com.google.gson.JsonObject
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.collections.firstOrNull
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn
import kotlin.text.isBlank

/**
 * Premium admin panel: one scrolling [PmRow] list with the global settings and the settings of
 * the selected tier. Warns when an optional integration (LuckPerms / Open Parties and Claims /
 * Mail) is missing or when the account store is broken. Edits one tier at a time via a tier
 * selector; "Done" goes back, "Reload" re-fetches, "+ Tier" adds a tier.
 */
@Environment(EnvType.CLIENT)
class PmAdminScreen(parent: class_437? = null) : PmBaseScreen("Premium Account — Admin", parent) {

    /** Tier this panel is editing (falls back to the first tier when it disappears). */
    private var tierId: String = ""

    /**
     * Initialisers and init blocks run in declaration order, so tierId already holds "" when
     * sync() is called here.
     */
    init {
        sync()
    }

    /**
     * State is re-read from PmClientState on every access and is never cached, so each rebuild
     * sees the latest fetched values.
     */
    private val state: PmState? get() = PmClientState.state
    /**
     * Looks up tierId and falls back to the first tier. With tierId still "" at start, the first
     * tier is returned and highlighted, but tierId itself stays "". Returns null only when state
     * is null or tierList is empty.
     */
    private fun tier(): PmTierView? = state?.let { s -> (s.tier(tierId) ?: s.tierList.firstOrNull()) }

    override fun panelWidth() = 420

    /**
     * Rows are returned in display order, and their lambdas capture s and t from this build. It
     * returns early in two places: after the loading row, and after the warning when no tier
     * exists.
     */
    override fun buildRows(): List<PmRow> {
        val out = mutableListOf<PmRow>()
        val s = state
        if (s == null) {
            // While no state has arrived, the list holds just this single loading row.
            out += PmRow(14) { c, y, _, _ -> c.method_51433(field_22793, "\u00a77กำลังโหลด…", contentLeft, y, 0xA8B0C0, false) }
            return out
        }

        // ------------------------------------------------------------------ global status
        out += section("ระบบ")
        // The toggle shows "enabled" as !s.disabled, so the callback inverts again before sending.
        // For example, v = true sends disabled = false.
        out += PmRow(14) { c, y, mx, my ->
            toggleRow(
                c, contentLeft, y, bodyW, mx, my, "เปิดใช้งานระบบ Premium", !s.disabled,
            ) { v ->
                setStatus(
                    if (v) "\u00a7aเปิดระบบแล้ว"
                    else "\u00a7eปิดระบบแล้ว — โบนัสทุกอย่างหยุดทันที (ข้อมูลวันไม่หาย)",
                )
                // Boolean values travel under the "b" property. Numbers use "n" and strings use
                // "s".
                setCfg("disabled") { o -> o.addProperty("b", !v) }
            }
        }
        out += PmRow(12) { c, y, _, _ ->
            infoRow(c, contentLeft, y, bodyW, "ใช้งานอยู่ตอนนี้", "${s.activeCount} คน \u00a77(ประวัติ ${s.totalCount})")
        }
        // This warning is added only when the state reports that the account store could not be
        // read.
        if (s.storeBroken) {
            out += warn("\u00a7caccounts.json อ่านไม่ได้ — ระบบจะไม่เขียนทับให้ แก้ไฟล์แล้วกด Reload")
        }
        if (!s.lpAvailable) out += warn("\u00a7eไม่พบ LuckPerms — ชื่อสีทองใน TAB / แชท และคิวบนพร็อกซีจะไม่ทำงาน")
        if (!s.opacAvailable) out += warn("\u00a7eไม่พบ Open Parties and Claims — สิทธิ์บินในเขตที่ดินจะไม่ทำงาน")
        if (!s.mailAvailable) out += warn("\u00a7eไม่พบมอด Mail — ส่ง Premium ผ่าน /mail give ไม่ได้")

        // ------------------------------------------------------------------ tier management
        out += section("ระดับ Premium")
        // The chips are built from tierList, so they hold the same count as tierList. The selector
        // below therefore appears only when there are two or more tiers.
        val chips = s.tierList.map { it.id to it.name }
        val current = tier()
        if (chips.size > 1 || s.tierList.size > 1) {
            // The height is computed once per build, from bodyW and the chip labels.
            val h = chipRowHeight(bodyW, chips)
            out += PmRow(h) { c, y, mx, my ->
                chipRow(c, contentLeft, y, contentLeft + bodyW, mx, my, chips, current?.id.orEmpty()) {
                    // Only the local selection changes and the status line is cleared. No command
                    // is sent.
                    tierId = it
                    setStatus("")
                }
            }
        }
        // State is non-null here, so a null tier means tierList is empty. No tier rows can be
        // built in that case.
        if (current == null) {
            out += warn("\u00a7cยังไม่มีระดับ Premium — กด + Tier ด้านล่าง")
            return out
        }

        val t = current
        out += PmRow(14) { c, y, mx, my ->
            textRow(
                c, "tier_name", contentLeft, y, bodyW, mx, my, "ชื่อที่โชว์", t.name, 32,
            ) { name -> setTier(t.id, "name") { o -> o.addProperty("s", name) } }
        }

        // Name colour + live colour / gradient preview.
        val colorOpts = COLORS.map { (code, name) -> code to (PmUi.colors(code) + name) }
        val colorAvail = bodyW - COLOR_LABEL_W
        // The chips start COLOR_LABEL_W (74) px to the right, so their wrapping height is measured
        // against bodyW - 74 rather than bodyW.
        out += PmRow(chipRowHeight(colorAvail, colorOpts)) { c, y, mx, my ->
            c.method_51433(field_22793, PmUi.trimW("สีของชื่อ", 70), contentLeft, PmUi.centerY(y, 14), 0xA8B0C0, false)
            chipRow(c, contentLeft + COLOR_LABEL_W, y, contentLeft + bodyW, mx, my, colorOpts, t.color) {
                setTier(t.id, "color") { o -> o.addProperty("s", it) }
            }
        }
        out += PmRow(14) { c, y, mx, my ->
            textRow(
                c, "tier_grad_from", contentLeft, y, bodyW, mx, my, "Gradient สีเริ่ม",
                t.gradFrom.orEmpty(), 9, "#FFD700 (เว้นว่าง = ใช้สีเดียว)",
            ) { hex -> setTier(t.id, "gradFrom") { o -> o.addProperty("s", hex) } }
        }
        out += PmRow(14) { c, y, mx, my ->
            textRow(
                c, "tier_grad_to", contentLeft, y, bodyW, mx, my, "Gradient สีจบ",
                t.gradTo.orEmpty(), 9, "#FF8C00",
            ) { hex -> setTier(t.id, "gradTo") { o -> o.addProperty("s", hex) } }
        }
        // The slider covers 0.0 to 3.0 in steps of 0.1 and sends the value as "n".
        out += PmRow(14) { c, y, mx, my ->
            slider(
                c, "gradSpeed", contentLeft, y, bodyW, mx, my, "ความเร็วไล่สี (รอบ/วินาที)",
                t.gradSpeed, 0.0, 3.0, 0.1,
            ) { v -> setTier(t.id, "gradSpeed") { o -> o.addProperty("n", v) } }
        }
        // Without a gradient the tier label is shown plainly. Otherwise the speed is read through
        // sliderValue, using the same "gradSpeed" key as the slider row above.
        out += PmRow(12) { c, y, _, _ ->
            val grad = t.gradient
            if (grad == null) {
                infoRow(c, contentLeft, y, bodyW, "ตัวอย่าง", t.label)
            } else {
                gradientRow(
                    c, contentLeft, y, bodyW, "ตัวอย่างชื่อ", previewName(),
                    grad.first, grad.second, sliderValue("gradSpeed", t.gradSpeed),
                )
            }
        }
        // This explanatory row appears only when a gradient exists and its speed is above zero.
        if (t.gradient != null && t.gradSpeed > 0) {
            out += PmRow(12) { c, y, _, _ ->
                c.method_51433(
                    field_22793,
                    PmUi.trimW("\u00a77สีที่ไล่ไปเรื่อย ๆ เห็นได้เฉพาะคนที่ลงมอดฝั่งไคลเอนต์ \u2014 คนอื่นเห็นเป็นไล่สีแบบอยู่นิ่ง", bodyW),
                    contentLeft, y, 0xA8B0C0, false,
                )
            }
        }

        // Chat text colour; "" keeps the server's default colour.
        val chatOpts = listOf("" to "ค่ากลาง") + COLORS.map { (code, name) -> code to (PmUi.colors(code) + name) }
        // The "" chip comes first, and the current value is t.chatColor.orEmpty(), so a null chat
        // colour highlights that default chip.
        out += PmRow(chipRowHeight(bodyW - COLOR_LABEL_W, chatOpts)) { c, y, mx, my ->
            c.method_51433(field_22793, PmUi.trimW("สีข้อความแชท", 70), contentLeft, PmUi.centerY(y, 14), 0xA8B0C0, false)
            chipRow(c, contentLeft + COLOR_LABEL_W, y, contentLeft + bodyW, mx, my, chatOpts, t.chatColor.orEmpty()) {
                setTier(t.id, "chatColor") { o -> o.addProperty("s", it) }
            }
        }
        // Same chatColor setting as the chips above, typed as hex.
        out += PmRow(14) { c, y, mx, my ->
            textRow(
                c, "tier_chat_color", contentLeft, y, bodyW, mx, my, "หรือใส่ hex", t.chatColor.orEmpty(), 9,
                "#FFD700 (เว้นว่าง = สีกลางของเซิร์ฟ)",
            ) { hex -> setTier(t.id, "chatColor") { o -> o.addProperty("s", hex) } }
        }
        // When colorValue returns null, a server-default notice is shown. Otherwise a sample line
        // is drawn in the resolved colour.
        out += PmRow(12) { c, y, _, _ ->
            val rgb = PmUi.colorValue(t.chatColor.orEmpty())
            if (rgb == null) infoRow(c, contentLeft, y, bodyW, "ตัวอย่างข้อความ", "\u00a77ใช้สีกลางของเซิร์ฟ")
            else {
                c.method_51433(field_22793, PmUi.trimW("ตัวอย่างข้อความ", 70), contentLeft, PmUi.centerY(y, 12), 0xA8B0C0, false)
                // The sample is indented by COLOR_LABEL_W, so it lines up with the chip and field
                // columns.
                c.method_51433(field_22793, PmUi.trimW("สวัสดีครับ ทุกคน", bodyW - COLOR_LABEL_W), contentLeft + COLOR_LABEL_W, PmUi.centerY(y, 12), rgb, false)
            }
        }
        // LuckPerms group: editable field + the existing groups as one-tap chips.
        out += PmRow(14) { c, y, mx, my ->
            textRow(
                c, "tier_lp", contentLeft, y, bodyW, mx, my, "LuckPerms group", t.lpGroup, 48,
                "เว้นว่าง = ไม่ใส่กลุ่ม",
            ) { name -> setTier(t.id, "lpGroup") { o -> o.addProperty("s", name) } }
        }
        // This warning depends only on the lpMissing flag that the state reports for this tier.
        if (t.lpMissing) {
            out += warn("\u00a7eไม่พบกลุ่ม \u00a7f${t.lpGroup} \u00a7eใน LuckPerms — สร้างกลุ่มก่อน ไม่งั้นจะไม่มีอะไรเกิดขึ้น")
        }
        // The tier's current group is left out of the chips, and at most 24 groups are offered.
        val groups = s.groupList.filter { it != t.lpGroup }
        if (s.lpAvailable && groups.isNotEmpty()) {
            val opts = groups.take(24).map { it to it }
            val h = chipRowHeight(bodyW, opts)
            out += PmRow(h) { c, y, mx, my ->
                chipRow(c, contentLeft, y, contentLeft + bodyW, mx, my, opts, "") {
                    setTier(t.id, "lpGroup") { o -> o.addProperty("s", it) }
                }
            }
        }
        out += PmRow(12) { c, y, _, _ ->
            infoRow(c, contentLeft, y, bodyW, "กำลังใช้ระดับนี้", "${t.holders} คน")
        }
        // Deletion is offered only while two or more tiers exist.
        if (s.tierList.size > 1) { // never offer deleting the last tier
            out += PmRow(18) { c, y, mx, my ->
                val w = 110.coerceAtMost(bodyW / 2)
                // The t.holders == 0 flag goes with the note drawn at the right whenever holders
                // is above zero.
                button(c, contentLeft, y, w, 16, mx, my, 0xCCC0303E.toInt(), "Delete Tier", t.holders == 0) {
                    setStatus("\u00a7eลบระดับ ${t.name} แล้ว")
                    // Only tierId is sent. The local selection is left alone, and tier() falls
                    // back to the first tier once the refreshed state no longer lists this one.
                    PmClientState.send("tier_del", JsonObject().apply { addProperty("tierId", t.id) })
                }
                if (t.holders > 0) {
                    c.method_51433(
                        field_22793,
                        PmUi.trimW("\u00a77ลบไม่ได้ — ยังมีผู้เล่นใช้อยู่ ${t.holders} คน", bodyW - w - 8),
                        contentLeft + w + 8, PmUi.centerY(y, 16), 0xA8B0C0, false,
                    )
                }
            }
        }

        // Sub-screens: per-tier bonuses, messages and players.
        out += PmRow(20) { c, y, mx, my ->
            val gap = 6
            // Three buttons share the row, with 6 px gaps and at least 60 px each. For bodyW 400,
            // bw = 129; the third button starts at offset 270 and takes the remaining 130 px.
            val bw = ((bodyW - gap * 2) / 3).coerceAtLeast(60)
            var x = contentLeft
            button(c, x, y, bw, 18, mx, my, 0xEE3478D8.toInt(), "Bonuses") {
                // Only the Bonuses screen receives the tier id. Messages and Players are opened
                // with just this screen as parent.
                field_22787?.method_1507(PmBuffScreen(this, t.id))
            }
            x += bw + gap
            button(c, x, y, bw, 18, mx, my, 0xCC7A38C6.toInt(), "Messages") {
                field_22787?.method_1507(PmMessagesScreen(this))
            }
            x += bw + gap
            button(c, x, y, bodyW - (x - contentLeft), 18, mx, my, 0xCC1EA64C.toInt(), "Players") {
                field_22787?.method_1507(PmPlayersScreen(this))
            }
        }
        out += PmRow(20) { c, y, mx, my ->
            val bw = ((bodyW - 6) / 2).coerceAtLeast(60)
            button(c, contentLeft, y, bw, 18, mx, my, 0xBB3A4056.toInt(), "Dimension") {
                field_22787?.method_1507(PmDimScreen(this))
            }
            // Short status of the special dimension next to its button.
            val d = s.dimension
            // The cases are checked in order, so a dimension that is not enabled never reaches the
            // entry-point check.
            val note = when {
                !d.enabled -> "\u00a77ยังไม่ได้เปิดมิติพิเศษ"
                d.entryText.isBlank() -> "\u00a7eเปิดแล้ว แต่ยังไม่ได้ตั้งจุดเข้า"
                else -> "\u00a77อยู่ข้างในตอนนี้ ${d.inside} คน"
            }
            c.method_51433(field_22793, PmUi.trimW(note, bodyW - bw - 8), contentLeft + bw + 8, PmUi.centerY(y, 18), 0xA8B0C0, false)
        }

        // ------------------------------------------------------------------ limits
        out += section("เพดานและการเตือน")
        // The slider key "maxPerGrant" is only a local row id. The config key sent to the server
        // is "maxDaysPerGrant", and the range is 1 to 3650 days.
        out += PmRow(14) { c, y, mx, my ->
            slider(
                c, "maxPerGrant", contentLeft, y, bodyW, mx, my,
                "ให้ได้สูงสุดต่อครั้ง (วัน)", s.maxDaysPerGrant.toDouble(), 1.0, 3650.0, 1.0,
            ) { days -> setCfg("maxDaysPerGrant") { o -> o.addProperty("n", days) } }
        }
        // This row follows the same pattern: the local key is "maxTotal", the sent key is
        // "maxDaysTotal", and the range is 1 to 7300 days.
        out += PmRow(14) { c, y, mx, my ->
            slider(
                c, "maxTotal", contentLeft, y, bodyW, mx, my,
                "สะสมได้สูงสุด (วัน)", s.maxDaysTotal.toDouble(), 1.0, 7300.0, 1.0,
            ) { days -> setCfg("maxDaysTotal") { o -> o.addProperty("n", days) } }
        }
        // The warning days are sent as the raw typed string. Nothing here parses or validates the
        // list.
        out += PmRow(14) { c, y, mx, my ->
            textRow(
                c, "warnDays", contentLeft, y, bodyW, mx, my, "เตือนก่อนหมด (วัน)",
                s.warnDaysText, 40, "เช่น 7, 3, 1",
            ) { text -> setCfg("warnDays") { o -> o.addProperty("s", text) } }
        }
        // History is kept between 1 and 365 days after expiry, in whole-day steps.
        out += PmRow(14) { c, y, mx, my ->
            slider(
                c, "keepExpired", contentLeft, y, bodyW, mx, my,
                "เก็บประวัติหลังหมดอายุ (วัน)", s.keepExpiredDays.toDouble(), 1.0, 365.0, 1.0,
            ) { days -> setCfg("keepExpiredDays") { o -> o.addProperty("n", days) } }
        }

        // ------------------------------------------------------------------ daily accrual
        out += section("เงินรายวันเข้า Mail")
        // Here v = true means accrual mode, and the two extra labels name the on and off states.
        out += PmRow(14) { c, y, mx, my ->
            toggleRow(
                c, contentLeft, y, bodyW, mx, my, "เก็บสะสมให้วันที่ไม่ได้เข้าเกม",
                s.dailyAccrue, "สะสม", "รายวัน",
            ) { v ->
                setStatus(
                    if (v) "\u00a7aเปลี่ยนเป็นสะสมให้แล้ว"
                    else "\u00a7eเปลี่ยนเป็นรายวันแล้ว — ได้เฉพาะวันที่เข้าเกม",
                )
                setCfg("dailyAccrue") { o -> o.addProperty("b", v) }
            }
        }
        // Which of the two explanations appears depends on the current dailyAccrue setting.
        out += warn(
            if (s.dailyAccrue) "\u00a78สะสม: ทุกวันที่ยังมี Premium ถูกเก็บไว้ให้ แล้วส่งเป็นเมลใบเดียวตอนกลับเข้าเกม — ไม่มีวันหาย"
            else "\u00a78รายวัน: ส่งวันละใบตอนผู้เล่นอยู่ในเกม · \u00a77วันที่ไม่ได้เข้าเกมเลย จะไม่ได้ของวันนั้น",
        )
        out += warn("\u00a78เมลที่ส่งไปแล้วไม่ถูกยกเลิก — กด Claim เมื่อไหร่ก็ได้จนกว่าเมลจะหมดอายุ")
        out += warn("\u00a78อายุเมลตั้งที่มอด Mail (playerMailDays) — ตั้งได้ที่จอ Mail Admin")
        // This is reached only with at least one tier, so the check means no tier has dailyOn set.
        if (s.tierList.none { it.dailyOn }) {
            out += warn("\u00a7eยังไม่มีระดับไหนตั้งเงินรายวันไว้ — ตั้งได้ที่ Bonuses → หมวด F")
        }

        return out
    }

    /**
     * The title is drawn at y + 5. A 1 px divider runs from 8 px past the title's width to the
     * right edge, measured on the title without its colour prefix.
     */
    private fun section(title: String) = PmRow(18) { c, y, _, _ ->
        c.method_51433(field_22793, "\u00a7b$title", contentLeft, y + 5, 0xFFFFFF, false)
        c.method_25294(contentLeft + PmUi.width(title) + 8, y + 9, contentLeft + bodyW, y + 10, 0x33FFFFFF)
    }

    /**
     * Each warning takes one 12 px row, with its text trimmed to the body width.
     */
    private fun warn(text: String) = PmRow(12) { c, y, _, _ ->
        c.method_51433(field_22793, PmUi.trimW(text, bodyW), contentLeft, y, 0xFFFFFF, false)
    }

    override fun contentHeight() = rowListHeight()

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) =
        drawRowList(context, mouseX, mouseY)

    /**
     * At panelW 420: doneW = min(90, 140) = 90 and doneX sits 322 px in. That leaves avail = 308,
     * so w = 151 is clamped to 110, and + Tier starts at 124 with 192 px to spare.
     */
    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val doneW = 90.coerceAtMost(panelW / 3)
        val doneX = panelX + panelW - doneW - 8
        button(context, doneX, footerY, doneW, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Done") { back() }
        // Left to right: Reload, then + Tier.
        val x0 = panelX + 8
        val avail = doneX - 6 - x0
        // When the panel is narrower than this, both Reload and + Tier are skipped, and only Done
        // is drawn.
        if (avail < 60) return // panel too narrow for footer buttons
        val w = ((avail - 6) / 2).coerceIn(50, 110)
        button(context, x0, footerY, w, 18, mouseX, mouseY, 0xBB3A4056.toInt(), "Reload") {
            setStatus("\u00a7aโหลดค่าใหม่แล้ว")
            PmClientState.send("reload")
        }
        val x = x0 + w + 6
        // + Tier is drawn only if at least 50 px remain before the Done button's gap.
        if (doneX - 6 - x < 50) return
        button(context, x, footerY, w, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "+ Tier") {
            setStatus("\u00a7aเพิ่มระดับใหม่แล้ว")
            PmClientState.send("tier_add")
        }
    }

    /**
     * Only the vertical wheel delta is used. The event is always reported as handled.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        rowSmooth.wheel(vertical)
        return true
    }

    /** The local player's name for the gradient preview, or a stand-in. */
    private fun previewName(): String =
        class_310.method_1551().field_1724?.method_7334()?.name ?: "PlayerName"

    /** A label-tagged live preview of a two-colour gradient sweeping across [text]. */
    private fun gradientRow(
        c: class_332, x: Int, y: Int, w: Int, label: String, text: String,
        from: Int, to: Int, speed: Double,
    ) {
        // Each glyph is coloured by its position along the text, from 0 to 1, and all glyphs share
        // one timestamp per frame. For "Steve", denom = 4, so index 2 gets 0.5. A single character
        // gets 0, and empty text draws nothing but the label.
        val ty = PmUi.centerY(y, 12)
        val now = System.currentTimeMillis()
        c.method_51433(field_22793, PmUi.trimW(label, 70), x, ty, 0xA8B0C0, false)
        var cx = x + COLOR_LABEL_W
        val limit = x + w
        val denom = (text.length - 1).coerceAtLeast(0)
        for (i in text.indices) {
            val glyph = text[i].toString()
            val gw = PmUi.width(glyph)
            // Drawing stops at the first glyph that would pass x + w, so the preview is cut off
            // rather than wrapped.
            if (cx + gw > limit) break
            val rgb = PmUi.sweepRgb(from, to, if (denom == 0) 0.0 else i / denom.toDouble(), speed, now)
            c.method_51433(field_22793, glyph, cx, ty, rgb, false)
            cx += gw
        }
    }

    /**
     * Sends {"key": key} plus whatever value field body adds, such as "b", "n" or "s".
     */
    private fun setCfg(key: String, body: (JsonObject) -> Unit) =
        PmClientState.send("set_cfg", JsonObject().apply { addProperty("key", key); body(this) })

    /**
     * Same as setCfg, but with the target tier's id added, so edits go to tier t rather than to
     * tierId.
     */
    private fun setTier(id: String, key: String, body: (JsonObject) -> Unit) =
        PmClientState.send(
            "set_tier",
            JsonObject().apply { addProperty("tierId", id); addProperty("key", key); body(this) },
        )

    /**
     * COLORS uses &-style codes. Each label is prefixed with PmUi.colors(code) so the chip shows
     * its own colour.
     */
    companion object {
        /** Label column width for tag-style rows so their editor fields line up. */
        private const val COLOR_LABEL_W = 74

        /** Name-colour chips: (colour code, label). */
        val COLORS = listOf(
            "&6" to "ทอง",
            "&e" to "เหลือง",
            "&b" to "ฟ้า",
            "&d" to "ชมพู",
            "&a" to "เขียว",
            "&c" to "แดง",
            "&f" to "ขาว",
        )
    }
}
