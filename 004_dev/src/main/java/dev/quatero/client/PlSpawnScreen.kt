/*
 * Builds a scrollable client screen that shows the server's spawn settings and edits them. Each
 * frame, drawBody calls seed and then rebuilds a list of rows from PlClientState. Every row stores
 * its height and a draw lambda, so current values are read and callbacks are wired at draw time.
 * Sliders, toggles and buttons send a cfg_set message whose JSON holds the field name and the new
 * value. The scroll range comes from the rows' summed height. The click, key and character hooks
 * all go to the one announce text field.
 */
package dev.quatero.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Spawn Rules screen: sliders and toggles for the server's spawn config.
 * Each change is sent back as a `cfg_set` message.
 */
@Environment(EnvType.CLIENT)
class PlSpawnScreen(parent: class_437?) : PlBaseScreen("Spawn Rules", parent) {

    /**
     * Pixel offset of the content, taken each frame from the base scroller's smooth.tick; it
     * ranges from 0 up to (total row height - view height).
     */
    private var scroll = 0

    /**
     * This field is the only local copy of a config value. Every other control reads PlClientState
     * afresh on each frame.
     */
    private val announceField = PlField(placeholder = "ข้อความประกาศ — ว่างไว้ = ค่าเริ่มต้น", maxLength = 256).apply {
        // Pressing Enter sends the text and then drops focus. Dropping focus lets a later seed
        // overwrite the field with the server's value again.
        onCommit = { v -> setText("announceFormat", v); setStatus("§aเปลี่ยนข้อความประกาศแล้ว"); focused = false }
    }

    /**
     * Holds the PlClientState.menuStamp value that was last copied into the field, so seeding
     * happens only once per new stamp and not on every frame.
     */
    private var seeded = 0L
    private fun seed() {
        if (seeded == PlClientState.menuStamp) return
        seeded = PlClientState.menuStamp
        // Skips the copy while the field has focus, so an incoming config update does not wipe out
        // text the user is typing.
        if (!announceField.focused) announceField.text = PlClientState.cfgString("announceFormat", "")
    }

    // ---- writes ----

    private fun setInt(field: String, v: Int) =
        PlClientState.send("cfg_set", """{"field":"$field","v":$v}""")
    /**
     * Unlike the numeric setters, this one passes the value through PlTierListScreen.escape and
     * quotes it, because user text goes into a JSON string.
     */
    private fun setText(field: String, v: String) =
        PlClientState.send("cfg_set", """{"field":"$field","v":"${PlTierListScreen.escape(v)}"}""")
    /**
     * PlUi.num formats the double, which keeps slider steps such as 0.05 in a short textual form.
     */
    private fun setDouble(field: String, v: Double) =
        PlClientState.send("cfg_set", """{"field":"$field","v":${PlUi.num(v)}}""")
    /**
     * A Kotlin Boolean interpolates as the JSON literal true or false, so the value is sent
     * unquoted.
     */
    private fun setBool(field: String, v: Boolean) =
        PlClientState.send("cfg_set", """{"field":"$field","v":$v}""")

    // ---- layout ----

    private class Row(val h: Int, val draw: (class_332, Int, Int, Int) -> Unit)

    /**
     * The panel is a fixed 430 wide; contentW, and therefore every row width, follows from it.
     */
    override fun panelWidth(): Int = 430
    /**
     * The content height is the summed row height, capped at the space available, so a long list
     * scrolls instead of growing the panel.
     */
    override fun contentHeight(): Int = rows().sumOf { it.h }.coerceAtMost(availableContentH())

    /**
     * Runs every frame, and also from contentHeight. All rows are recreated, so values captured in
     * locals such as fromModel are at most one frame old.
     */
    private fun rows(): List<Row> {
        val out = ArrayList<Row>()
        // Leaves an 8px strip on the right, where the scrollbar is drawn at contentRight - 4.
        val w = contentW - 8
        val st = PlClientState

        // Row heights are added up in the order rows are registered, so registration order is also
        // the on-screen order.
        fun row(h: Int, draw: (class_332, Int, Int, Int) -> Unit) { out.add(Row(h, draw)) }
        fun header(title: String) = row(16) { ctx, y, _, _ ->
            ctx.method_51433(field_22793, PlUi.trimW("§b$title", w), contentLeft, y + 4, 0xFFFFFF, false)
        }
        /** Grey prose line — explains a setting that has no good short label. */
        fun note(text: String) = row(13) { ctx, y, _, _ ->
            ctx.method_51433(field_22793, PlUi.trimW(text, w), contentLeft, y + 1, 0xC8C8CC, false)
        }

        /** Integer slider bound to a server config field. */
        fun intSlider(
            key: String, label: String, field: String, min: Double, max: Double,
            step: Double, fmt: (Double) -> String = { PlUi.num(it) },
        ) = row(16) { ctx, y, mx, my ->
            slider(ctx, key, contentLeft, y, w, mx, my, label, st.cfgInt(field, min.toInt()).toDouble(), min, max, step, fmt) {
                // toInt truncates, so any fractional value from the slider is cut toward zero
                // before it is sent.
                setInt(field, it.toInt())
            }
        }

        // ===== Distance between crates =====
        header("Distance")
        // intSlider reads the current value with cfgInt(field, min), so an unset field appears at
        // the slider's minimum.
        intSlider("minDistance", "Min distance", "minDistance", 4.0, 128.0, 1.0) { "${PlUi.num(it)} บล็อก" }
        intSlider("maxDistance", "Max distance", "maxDistance", 8.0, 256.0, 1.0) { "${PlUi.num(it)} บล็อก" }
        note("§7กล่องไม่เกิดใกล้กว่า min — ระยะขั้นต่ำนี้คือสิ่งที่บังคับให้ต้องเดินหา")

        // ===== Density =====
        header("Density  §7(กันกล่องเกิดใกล้กัน)")
        // A step of 8 over 0–512 gives 65 positions; 0 is reachable.
        intSlider("minSeparation", "Crate spacing", "minSeparation", 0.0, 512.0, 8.0) { "${PlUi.num(it)} บล็อก" }
        // This row shows a warning instead of the plain note under one condition: the spacing is
        // between 1 and 95 and at least one tier has a beam. For example, 64 with a beam tier
        // gives the yellow line, while 0 or 96 gives the grey one.
        row(13) { ctx, y, _, _ ->
            val sep = st.cfgInt("minSeparation", 128)
            // An empty tier list yields 0, which on its own selects the plain note.
            val tallest = st.editTiers.maxOfOrNull { it.beamHeight } ?: 0
            val line = if (sep in 1 until 96 && tallest > 0)
                "§eระยะนี้ค่อนข้างสั้น — อาจเห็นลำแสง 2 ลำพร้อมกัน (กติกาที่ตั้งใจคือเห็นทีละลำ)"
            else "§7ระยะห่างขั้นต่ำระหว่างกล่อง 2 ใบ เช็คข้ามกลุ่มผู้เล่นด้วย"
            ctx.method_51433(field_22793, PlUi.trimW(line, w), contentLeft, y + 1, 0xC8C8CC, false)
        }
        intSlider("clusterRadius", "Crowd radius", "clusterRadius", 16.0, 512.0, 8.0) { "${PlUi.num(it)} บล็อก" }
        intSlider("playersPerCrate", "Players per crate", "playersPerCrate", 1.0, 20.0, 1.0) { "${PlUi.num(it)} คน" }
        intSlider("maxPerCluster", "Max per crowd", "maxPerCluster", 1.0, 10.0, 1.0) { "${PlUi.num(it)} ใบ" }
        intSlider("ringStep", "Ring step", "ringStep", 0.0, 512.0, 8.0) { "${PlUi.num(it)} บล็อก" }
        note("§7คนที่อยู่ใกล้กันนับเป็นกลุ่มเดียว — กลุ่มได้กล่องตามโควตา ไม่ใช่คนละใบ")
        note("§7Ring step = กล่องใบที่ 2 และ 3 ของกลุ่มจะไปหาที่ไกลขึ้นทีละเท่านี้")
        intSlider("maxActiveCrates", "Server cap", "maxActiveCrates", 10.0, 2000.0, 10.0) { "${PlUi.num(it)} ใบ" }

        // ===== Timing =====
        header("Timing")
        // mmss labels the time values, e.g. 125 → "2m 5s", 3600 → "60m".
        intSlider("spawnCooldownMinSec", "Cooldown min", "spawnCooldownMinSec", 5.0, 7200.0, 5.0) { mmss(it) }
        intSlider("spawnCooldownMaxSec", "Cooldown max", "spawnCooldownMaxSec", 5.0, 7200.0, 5.0) { mmss(it) }
        intSlider("expireSeconds", "Crate lifetime", "expireSeconds", 30.0, 7200.0, 30.0) { mmss(it) }
        intSlider("bootJitterSec", "Boot spread", "bootJitterSec", 0.0, 3600.0, 10.0) { mmss(it) }
        note("§7Crate lifetime คือตาข่ายรอง: กล่องที่เดินไปไม่ถึงจะหายแล้วไปเกิดที่ใหม่เอง")
        note("§7Boot spread กันกล่องผุดพร้อมกันทั้งแมพหลังรีสตาร์ท")

        // ===== Anti-farm =====
        header("Anti-farm guards")
        row(18) { ctx, y, mx, my ->
            val on = !st.cfgBool("disableOpenCooldown", false)
            // The toggle shows the inverse of disableOpenCooldown. Clicking while "ON" sends
            // disableOpenCooldown=true, which turns the limit off, so the callback sends `on`
            // itself and ignores its argument.
            toggle(ctx, contentLeft, y, 120, 14, mx, my, on, if (on) "Open limit: ON" else "Open limit: OFF") { setBool("disableOpenCooldown", on) }
            // The text starts at 128, which is the 120px toggle plus an 8px gap, and its width is
            // w - 128 so it fits beside the toggle.
            ctx.method_51433(field_22793, PlUi.trimW(
                "§7กันคนวิ่งไล่เก็บกล่องทั้งเซิร์ฟ §8· §7กันไป ${st.statLong("blockedOpenCooldown")} ครั้ง",
                w - 128), contentLeft + 128, PlUi.centerY(y, 14), 0xC8C8CC, false)
        }
        intSlider("openCooldownSec", "Open cooldown", "openCooldownSec", 0.0, 7200.0, 30.0) { mmss(it) }

        row(18) { ctx, y, mx, my ->
            val on = !st.cfgBool("disableAfkGuard", false)
            toggle(ctx, contentLeft, y, 120, 14, mx, my, on, if (on) "AFK guard: ON" else "AFK guard: OFF") { setBool("disableAfkGuard", on) }
            // afkWired decides whether the text says the guard has a playtime source or warns that
            // it is inert; the toggle still works either way.
            val fact = if (st.afkWired) "§aอ่านค่าจาก playtime ได้" else "§eไม่มีมอด playtime — ตัวกันนี้ไม่ทำงาน"
            ctx.method_51433(field_22793, PlUi.trimW("$fact §8· §7กันไป ${st.statLong("blockedAfk")} ครั้ง", w - 128),
                contentLeft + 128, PlUi.centerY(y, 14), 0xC8C8CC, false)
        }
        // 0 is shown as "off", and any positive value is shown as a block count.
        intSlider("requireWalkBlocks", "Must walk", "requireWalkBlocks", 0.0, 2000.0, 8.0) {
            if (it <= 0) "off" else "${PlUi.num(it)} บล็อก"
        }
        note("§7คน AFK ไม่นับเข้ากลุ่มและไม่ได้โควตา — กันตั้ง alt ยืนนิ่งปั๊มกล่อง")

        row(18) { ctx, y, mx, my ->
            val guard = !st.cfgBool("includeOps", false)
            // "excluded" is the state where includeOps is false, so the callback writes the
            // negation of the toggle's new state.
            toggle(ctx, contentLeft, y, 120, 14, mx, my, guard, if (guard) "Ops: excluded" else "Ops: counted") { setBool("includeOps", !it) }
            ctx.method_51433(field_22793, PlUi.trimW(
                if (guard) "§7OP ไม่ถูกนับเข้ากลุ่ม และกล่องไม่เกิดให้ §8· §7ใช้ Force Spawn ที่หน้า Tools แทน"
                else "§eOP ถูกนับเหมือนผู้เล่นทั่วไป — ยืนอยู่กลุ่มไหนจะดันโควตากลุ่มนั้นขึ้นด้วย",
                w - 128), contentLeft + 128, PlUi.centerY(y, 14), 0xC8C8CC, false)
        }

        // ===== Interaction =====
        header("Interaction")
        // A double slider from 2.0 to 10.0 in steps of 0.5; 5.0 is shown when the server has not
        // sent a value.
        row(16) { ctx, y, mx, my ->
            slider(ctx, "reach", contentLeft, y, w, mx, my, "Reach",
                st.cfgDouble("reach", 5.0), 2.0, 10.0, 0.5) { setDouble("reach", it) }
        }
        // Read once per rows() call and shared by the toggle row and both size sliders, whose
        // labels turn grey "Fallback" while the model-based hit box is active.
        val fromModel = st.cfgBool("hitFromModel", true)
        row(18) { ctx, y, mx, my ->
            toggle(ctx, contentLeft, y, 150, 14, mx, my, fromModel,
                if (fromModel) "Hit box: ตามโมเดล" else "Hit box: ขนาดคงที่") { setBool("hitFromModel", it) }
            // The offset of 158 is the 150px toggle plus an 8px gap.
            ctx.method_51433(field_22793, PlUi.trimW(
                if (fromModel) "§7คลิกโดนทุกส่วนของโมเดล — วัดจากไฟล์ .bbmodel เอง"
                else "§eใช้กล่องคงที่ด้านล่าง — โมเดลที่ใหญ่กว่านี้จะคลิกไม่โดนส่วนที่ล้นออกมา",
                w - 158), contentLeft + 158, PlUi.centerY(y, 14), 0xC8C8CC, false)
        }
        row(16) { ctx, y, mx, my ->
            slider(ctx, "hitPadding", contentLeft, y, w, mx, my, "Hit box slack",
                st.cfgDouble("hitPadding", 0.15), 0.0, 1.0, 0.05) { setDouble("hitPadding", it) }
        }
        note("§7Slack = เผื่อรอบกล่อง (ไม่เผื่อด้านล่าง) กันพลาดตอนอนิเมชั่นแกว่งออกนอกทรงนิ่ง")
        row(16) { ctx, y, mx, my ->
            slider(ctx, "hitWidth", contentLeft, y, w, mx, my,
                if (fromModel) "§8Fallback width" else "Hit box width", st.cfgDouble("hitWidth", 1.0), 0.3, 4.0, 0.1) { setDouble("hitWidth", it) }
        }
        row(16) { ctx, y, mx, my ->
            slider(ctx, "hitHeight", contentLeft, y, w, mx, my,
                if (fromModel) "§8Fallback height" else "Hit box height", st.cfgDouble("hitHeight", 1.2), 0.3, 6.0, 0.1) { setDouble("hitHeight", it) }
        }
        note("§7สองค่าบนใช้เฉพาะตอนระดับนั้นไม่มีโมเดล หรือไฟล์อ่านไม่ได้ — กล่องต้องเปิดได้เสมอ")

        // ===== Rendering =====
        intSlider("renderDistance", "Render distance", "renderDistance", 16.0, 256.0, 8.0) { "${PlUi.num(it)} บล็อก" }
        intSlider("animDistance", "Animate within", "animDistance", 8.0, 128.0, 4.0) { "${PlUi.num(it)} บล็อก" }
        intSlider("beamDistance", "Beam distance", "beamDistance", 32.0, 512.0, 16.0) { "${PlUi.num(it)} บล็อก" }
        intSlider("maxRendered", "Max models drawn", "maxRendered", 1.0, 32.0, 1.0) { "${PlUi.num(it)} ใบ" }

        // ===== Ground / world checks =====
        header("Ground")
        intSlider("headroom", "Headroom", "headroom", 1.0, 6.0, 1.0) { "${PlUi.num(it)} บล็อก" }
        row(18) { ctx, y, mx, my ->
            val on = st.cfgBool("allowWater", false)
            toggle(ctx, contentLeft, y, 130, 14, mx, my, on,
                if (on) "In water: allowed" else "In water: blocked") { setBool("allowWater", it) }
        }

        // ===== Announcement =====
        header("Announce  §7(ประกาศตอนกล่องเกิด)")
        // The toggle shows the inverse of announceOff, and its callback writes announceOff = !it.
        val annOn = !st.cfgBool("announceOff", false)
        row(18) { ctx, y, mx, my ->
            toggle(ctx, contentLeft, y, 150, 14, mx, my, annOn,
                if (annOn) "ประกาศตอนเกิด: ON" else "ประกาศตอนเกิด: OFF") { setBool("announceOff", !it) }
            ctx.method_51433(field_22793, PlUi.trimW(
                "§7เปิด/ปิดรายระดับได้อีกชั้นที่หน้า Tier §8· §7นี่คือสวิตช์ใหญ่",
                w - 158), contentLeft + 158, PlUi.centerY(y, 14), 0xC8C8CC, false)
        }
        // 0 gets a whole-server label, and any other value gets a block count, in steps of 50 up
        // to 4000.
        intSlider("announceRadius", "Announce range", "announceRadius", 0.0, 4000.0, 50.0) {
            if (it <= 0) "ทั้งเซิร์ฟ" else "${PlUi.num(it)} บล็อก"
        }
        note("§eบอกพิกัดทั้งเซิร์ฟ = ทุกคนวิ่งไปกล่องเดียวกัน ซึ่งเป็นสิ่งที่คูลดาวน์การเปิดตั้งใจกัน")
        note("§7ถ้าอยากได้แบบ shiny/paradox — เปิดเฉพาะระดับหายาก แล้วปิดระดับที่เกิดบ่อย")

        // Bring-your-own announce format
        row(20) { ctx, y, mx, my ->
            announceField.setBounds(contentLeft, y, w - 108, 16)
            announceField.render(ctx)
            button(ctx, contentLeft + w - 104, y, 50, 16, mx, my, 0xCC1EA64C.toInt(), "Set") {
                // Sends whatever is in the field, even if it has not been committed with Enter.
                setText("announceFormat", announceField.text)
                setStatus("§aเปลี่ยนข้อความประกาศแล้ว")
            }
            button(ctx, contentLeft + w - 50, y, 50, 16, mx, my, 0xBB3A4056.toInt(), "Reset") {
                // Sends an empty string and clears the local field as well, so the field is empty
                // until the next seed.
                setText("announceFormat", ""); announceField.clear()
                setStatus("§7กลับไปใช้ข้อความเริ่มต้น")
            }
        }
        note("§7ใส่สีด้วย & เช่น &a &e &7 §8· §7ตัวแทน: {tier} {x} {y} {z} {dim} {world}")
        note("§7{tier} จะถูกทาสีตามสีลำแสงของระดับนั้นเอง — อ่านสีแล้วรู้เลยว่าต้องมองหาลำแสงสีไหน")

        // ===== Budget / perf =====
        header("Server budget")
        // The label shows ticks and seconds at 20 per second, e.g. 30 → "30 tick (1.5s)".
        intSlider("scanIntervalTicks", "Scan every", "scanIntervalTicks", 10.0, 600.0, 10.0) {
            "${PlUi.num(it)} tick §7(${"%.1f".format(it / 20.0)}s)"
        }
        intSlider("candidatesPerAttempt", "Tries per attempt", "candidatesPerAttempt", 4.0, 64.0, 2.0)
        intSlider("spawnsPerCycle", "Spawns per cycle", "spawnsPerCycle", 1.0, 8.0, 1.0)
        intSlider("syncDistance", "Sync distance", "syncDistance", 64.0, 1024.0, 32.0) { "${PlUi.num(it)} บล็อก" }
        note("§7ตัวหาที่เกิดไม่โหลดชังก์เลย — ชังก์ที่ไม่โหลดจะถูกข้าม ไม่ใช่ดึงเข้ามา")

        row(18) { ctx, y, mx, my ->
            val on = st.cfgBool("debugLog", false)
            toggle(ctx, contentLeft, y, 130, 14, mx, my, on, if (on) "Debug log: ON" else "Debug log: OFF") { setBool("debugLog", it) }
            // The offset of 138 is the 130px toggle plus an 8px gap.
            ctx.method_51433(field_22793, PlUi.trimW("§7เขียน SPAWN ลง history และ log ด้วย", w - 138),
                contentLeft + 138, PlUi.centerY(y, 14), 0xC8C8CC, false)
        }

        return out
    }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        seed()
        // seed runs before rows are built, so a fresh config stamp is already in the announce
        // field when it renders.
        val rows = rows()

        // ---- draw ----
        val total = rows.sumOf { it.h }
        val viewH = contentBottom - contentTop
        // The scroll limit is clamped at 0 so short content never scrolls. For example, 900 total
        // against a 300 view allows 0–600.
        scroll = smooth.tick((total - viewH).coerceAtLeast(0))
        var y = contentTop - scroll
        for (r in rows) {
            // Rows entirely outside the view plus a 20px margin are skipped. Skipped rows do not
            // run their draw lambda, so their controls get no hover or click handling.
            if (y + r.h > contentTop - 20 && y < contentBottom + 20) r.draw(context, y, mouseX, mouseY)
            y += r.h
        }
        // The scrollbar is given the visible height and the total height to size its thumb, and
        // drags are passed on to the smooth scroller.
        scrollbar(context, contentRight - 4, contentTop, viewH, total, viewH, scroll) { smooth.drag(it) }
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // Done only navigates back. No save happens here because every control has already sent
        // its change.
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
        // The hint width leaves room for the 96px Done button plus a 4px gap.
        context.method_51433(field_22793, PlUi.trimW(
            "§7ปล่อยเมาส์ = บันทึก §8· §7คลิกที่ตัวเลขทางขวาเพื่อพิมพ์ค่าเอง แล้วกด Enter",
            contentRight - 100 - contentLeft), contentLeft, PlUi.centerY(footerY, 18), 0xC8C8CC, false)
    }

    /**
     * Only the vertical wheel amount is used, and the event is always reported as handled.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        smooth.wheel(vAmount); return true
    }

    /**
     * Clicks are offered only to the announce field; every other control handles its own click
     * through the draw-time callbacks.
     */
    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean =
        announceField.mouseClicked(mouseX, mouseY)

    override fun keysHandled(keyCode: Int): Boolean = announceField.keyPressed(keyCode)

    /**
     * Typed characters go to the announce field first, and reach the base screen only when the
     * field does not take them.
     */
    override fun method_25400(chr: Char, modifiers: Int) =
        announceField.charTyped(chr) || super.method_25400(chr, modifiers)

    companion object {
        /** Seconds as `45s`, `2m` or `2m 5s`. */
        fun mmss(v: Double): String {
            // Fractions are truncated, so 59.9 is shown as "59s".
            val s = v.toLong()
            if (s < 60) return "${s}s"
            val m = s / 60
            // A zero remainder drops the seconds part, so 120 → "2m" but 125 → "2m 5s".
            val r = s % 60
            return if (r == 0L) "${m}m" else "${m}m ${r}s"
        }
    }
}
