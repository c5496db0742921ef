/*
 * Scroll, colour and time-format helpers, plus PlaytimeAdminScreen, an editor over
 * PlaytimeAdminData whose config holds daily and lifetime milestones, leaderboard prizes and AFK
 * settings. The tab index drives which body is drawn, which clicks are tested and which
 * GridScroller reacts. Edits change data.config in place, and clicking a row hands that same
 * object to PtRewardEditScreen. The three settings text fields are parsed back into the config by
 * applySettingsFields on every tab switch and before Save. Save then turns the whole config into
 * JSON with Gson and sends it in a PlaytimeAdminSavePayload.
 */
package dev.zentavik.client

import com.google.gson.Gson
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.zentavik.config.PlaytimeAdminData
import dev.zentavik.config.PtMilestone
import dev.zentavik.config.PtPrize
import dev.zentavik.network.PlaytimeAdminSavePayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/** Playtime UI widget + helper set — thin shims onto {@link GameUi} */
@Environment(EnvType.CLIENT)
internal fun ptPanel(c: class_332, px: Int, py: Int, pw: Int, ph: Int) = GameUi.panel(c, px, py, pw, ph)

@Environment(EnvType.CLIENT)
internal fun ptDarker(argb: Int, f: Float = 0.66f): Int {
    val a=(argb ushr 24) and 0xFF
    val r=(((argb ushr 16)and 0xFF)*f).toInt().coerceIn(0,255)
    val g=(((argb ushr 8 )and 0xFF)*f).toInt().coerceIn(0,255)
    val b=(((argb       )and 0xFF)*f).toInt().coerceIn(0,255)
    return (a shl 24)or(r shl 16)or(g shl 8)or b
}
@Environment(EnvType.CLIENT)
internal fun ptThumbH(trackH: Int, total: Int, visible: Int) = (trackH * visible / total).coerceAtLeast(12).coerceAtMost(trackH)
@Environment(EnvType.CLIENT)
internal fun ptScrollbar(c: class_332, x: Int, y: Int, trackH: Int, total: Int, visible: Int, scroll: Int) {
    // Nothing is drawn when every row fits or the track has no height.
    if (total <= visible || trackH <= 0) return
    val th = ptThumbH(trackH, total, visible)
    // Maps scroll 0..total-visible onto the free track 0..trackH-th. Example: trackH 138, th 48,
    // total 20, visible 7, scroll 13 puts the thumb at y+90.
    val ty = y + ((trackH - th).toFloat() * scroll / (total - visible)).toInt()
    GameUi.scrollbar(c, x, y, trackH, ty, th, false)
}
@Environment(EnvType.CLIENT)
internal fun ptBarHit(mx: Int, my: Int, x: Int, y: Int, trackH: Int, total: Int, visible: Int) = total > visible && mx in (x - 2)..(x + 5) && my in y..(y + trackH)
@Environment(EnvType.CLIENT)
internal fun ptBarScroll(my: Double, y: Int, trackH: Int, total: Int, visible: Int): Int {
    // Inverse of ptScrollbar: it centres the thumb on the pointer and converts the result to a
    // scroll offset.
    if (total <= visible) return 0
    val maxScroll = total - visible
    val th = ptThumbH(trackH, total, visible)
    // Clamped to at least 1 so a thumb that fills the whole track cannot cause a division by zero.
    val span = (trackH - th).coerceAtLeast(1)
    // Example: y=100, trackH=138, th=48 gives span 90. At my=190 this is (190-100-24)/90*13 =
    // 9.53, which becomes scroll 9. The result is clamped to 0..maxScroll.
    return (((my - y - th / 2.0) / span) * maxScroll).toInt().coerceIn(0, maxScroll)
}
@Environment(EnvType.CLIENT)
internal fun ptFmtMin(min: Int) = if (min >= 60) "${min / 60} ชม." + (if (min % 60 > 0) " ${min % 60} น." else "") else "$min นาที"

/**
 * Admin: เพิ่ม/แก้/ลบ milestone รายวัน+สะสม, รางวัลลีดเดอร์บอร์ด (rank) และตั้งค่า AFK
 * แล้วส่งบันทึกกลับไปที่เซิร์ฟเวอร์
 */
@Environment(EnvType.CLIENT)
class PlaytimeAdminScreen(val data: PlaytimeAdminData) : class_437(class_2561.method_43470("Playtime Admin")) {

    /**
     * Change this only through the tab click path, which also applies the fields, resets both
     * scrollers and syncs field visibility.
     */
    private var tab = 0            // 0 daily, 1 lifetime, 2 prizes, 3 settings
    private var status = ""
    /**
     * Shared by the daily, lifetime and prize lists. The constructor arguments match maxVisible
     * and the rowH + 2 row pitch used below.
     */
    private val bar = GridScroller(1, 7, 20)

    private val pw = 420; private val ph = 262
    /**
     * Recomputed on every access from the screen size fields, so the panel stays centred after a
     * resize.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private val rowH = 18
    private val listY get() = py + 62
    private val maxVisible = 7
    /**
     * 7 rows at a 20 px pitch, minus the gap after the last one, gives 138 px.
     */
    private val listH get() = maxVisible * (rowH + 2) - 2      // fixed-range list ภายในแผง
    private val barX get() = px + pw - 9                       // สกอร์บาร์ รายการ daily/lifetime

    // ---- Top This Week list (tab prizes, อ่านอย่างเดียว) ----
    private val topVisible = 10
    private val topRowH = 12
    /**
     * Used only for the read-only Top This Week column: 10 rows of 12 px, so topListH is 120.
     */
    private val topBar = GridScroller(1, topVisible, topRowH)
    private val prizeBarX get() = px + 220                     // สกอร์บาร์ของ list ซ้ายใน tab prizes
    private val topListH get() = topVisible * topRowH

    private val tabs = listOf("Daily", "Lifetime", "Prizes", "Settings")

    companion object {
        private val gson = Gson()
    }

    private var afkMinField: class_342? = null
    private var reminderField: class_342? = null
    private var strictMinField: class_342? = null

    // แถวที่อยู่ในกรอบ list ทั้งแถว (คลิก/hover ได้)
    private fun wholeRow(ry: Int): Boolean = ry >= listY && ry + rowH <= listY + listH

    /**
     * Builds the three settings fields with a 4-character limit, fills them from the config and
     * shows them only while tab 3 is active. They are registered with method_37063 so the base
     * screen handles their input.
     */
    override fun method_25426() {
        super.method_25426()
        // ช่อง "นาที" ของ tab Settings
        val af = class_342(field_22793, px + 190, py + 92, 50, 14, class_2561.method_43470(""))
        af.method_1880(4)
        af.method_1852(data.config.afkThresholdMinutes.toString())
        af.field_22764 = (tab == 3)
        method_37063(af); afkMinField = af
        val rf = class_342(field_22793, px + 190, py + 122, 50, 14, class_2561.method_43470(""))
        rf.method_1880(4)
        rf.method_1852(data.config.reminderMinutes.toString())
        rf.field_22764 = (tab == 3)
        method_37063(rf); reminderField = rf
        val sf = class_342(field_22793, px + 190, py + 187, 50, 14, class_2561.method_43470(""))
        sf.method_1880(4)
        sf.method_1852(data.config.afkStrictMinutes.toString())
        sf.field_22764 = (tab == 3)
        method_37063(sf); strictMinField = sf
    }

    /**
     * Runs after every tab change so the text fields appear only on the settings tab.
     */
    private fun syncFieldVisibility() {
        afkMinField?.field_22764 = (tab == 3)
        reminderField?.field_22764 = (tab == 3)
        strictMinField?.field_22764 = (tab == 3)
    }

    private fun curListSize(): Int = when (tab) {
        0 -> data.config.dailyMilestones.size
        1 -> data.config.lifetimeMilestones.size
        2 -> data.config.leaderboardPrizes.size
        else -> 0
    }

    /**
     * Draws the background, panel, tabs, the active tab body, the status line and the bottom
     * buttons. super comes last so the registered text fields draw over the panel.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        ptPanel(ctx, px, py, pw, ph)
        // ป้ายปุ่มปิด
        ctx.method_51433(field_22793, "\u2039 ESC", px + 10, py + 7, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, "PLAYTIME ADMIN", px + pw / 2, py + 5)
        // tabs
        val tw = 76
        tabs.forEachIndexed { i, t ->
            val tx = px + 10 + i * (tw + 3); val ty = py + 28; val on = (tab == i)
            val hov = mouseX in tx..(tx + tw) && mouseY in ty..(ty + 14)
            GameUi.soft(ctx, tx, ty, tx + tw, ty + 14, if (on || hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            GameUi.frame(ctx, tx, ty, tw, 14, if (on) 0xFFC99A2E.toInt() else 0xFF303036.toInt())
            if (on) ctx.method_25294(tx + 1, ty + 12, tx + tw - 1, ty + 13, 0xFFF2C94C.toInt())
            GameUi.centerText(ctx, field_22793, t.uppercase(), tx, ty, tw, 13, if (on) 0xF2C94C else 0xC8C8CC)
        }
        when (tab) {
            0 -> renderMilestones(ctx, mouseX, mouseY, data.config.dailyMilestones)
            1 -> renderMilestones(ctx, mouseX, mouseY, data.config.lifetimeMilestones)
            2 -> renderPrizes(ctx, mouseX, mouseY)
            3 -> renderSettings(ctx, mouseX, mouseY)
        }
        // status
        if (status.isNotBlank()) ctx.method_25300(field_22793, status, px + pw / 2, py + ph - 44, 0xFFFFFF)
        // ปุ่มล่าง: Save (ขวา), Add (ซ้าย), + Consolation (ถัดจาก Add, tab prizes)
        val bw = 110; val bh = 18; val by = py + ph - 28
        // Save always shows, Add is hidden on the settings tab, and Consolation shows only on the
        // prizes tab. Their rectangles are repeated in the click handler.
        drawBtn(ctx, px + pw - bw - 10, by, bw, bh, "§a\u2714 Save", 0x99115533.toInt(), 0xCC22AA44.toInt(), mouseX, mouseY)
        if (tab != 3) drawBtn(ctx, px + 10, by, bw, bh, "§b+ Add", 0x99113355.toInt(), 0xCC2244AA.toInt(), mouseX, mouseY)
        if (tab == 2) drawBtn(ctx, px + 10 + bw + 4, by, bw, bh, "§d+ Consolation", 0x99551155.toInt(), 0xCCAA22AA.toInt(), mouseX, mouseY)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun renderMilestones(ctx: class_332, mouseX: Int, mouseY: Int, list: MutableList<PtMilestone>) {
        val title = if (tab == 0) "§6Daily Rewards §8(รีเซ็ต 00:00 — ค้างไม่รับส่งเข้า Mail)" else "§6Lifetime Rewards §8(รับครั้งเดียว)"
        ctx.method_25303(field_22793, title, px + 10, py + 48, 0xFFFFFF)
        // update must run before firstRow and subPx are read for this frame's list size.
        bar.update(list.size)
        ctx.method_44379(px + 10, listY, px + pw - 9, listY + listH)
        // The range 0..maxVisible is inclusive and covers 8 rows, so a row peeking in at the
        // bottom is still drawn when subPx is above 0.
        for (i in 0..maxVisible) {
            val idx = i + bar.firstRow; if (idx >= list.size) break
            // Each row sits at listY + i*20 - subPx, the same formula the click handler uses.
            val m = list[idx]; val ry = listY + i * (rowH + 2) - bar.subPx
            val hov = wholeRow(ry) && mouseX in (px + 10)..(px + pw - 10) && mouseY in ry..(ry + rowH)
            GameUi.soft(ctx, px + 10, ry, px + pw - 10, ry + rowH, if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            if (hov) ctx.method_25294(px + 10, ry, px + 12, ry + rowH, 0xFFF2C94C.toInt())
            ctx.method_25303(field_22793, "§e" + ptFmtMin(m.minutes), px + 16, ry + 5, 0xFFFFFF)
            ctx.method_25303(field_22793, "§7Rewards §f${m.rewards.size}", px + 150, ry + 5, 0xFFFFFF)
            // The delete mark is drawn only on the hovered row. Its click zone runs from px+pw-32
            // to px+pw-14.
            if (hov) ctx.method_25303(field_22793, "§c\u2716", px + pw - 26, ry + 5, 0xFFFFFF)
        }
        ctx.method_44380()
        bar.render(ctx, barX, listY, listH, mouseX, mouseY)
        // The hint is drawn after clipping ends, over the empty list area.
        if (list.isEmpty()) ctx.method_25303(field_22793, "§8ยังไม่มี milestone — กด + Add", px + 16, listY + 4, 0xFFFFFF)
    }

    private fun renderPrizes(ctx: class_332, mouseX: Int, mouseY: Int) {
        ctx.method_25303(field_22793, "§6Leaderboard Prizes §8(Mail จันทร์ 00:00)", px + 10, py + 48, 0xFFFFFF)
        // The prize list shares bar with the milestone tabs. It is narrower, with its right edge
        // at px+219, leaving room for the Top column from px+228.
        val list = data.config.leaderboardPrizes
        bar.update(list.size)
        val listRight = px + 219
        ctx.method_44379(px + 10, listY, listRight, listY + listH)
        for (i in 0..maxVisible) {
            val idx = i + bar.firstRow; if (idx >= list.size) break
            val p = list[idx]; val ry = listY + i * (rowH + 2) - bar.subPx
            val hov = wholeRow(ry) && mouseX in (px + 10)..(px + 218) && mouseY in ry..(ry + rowH)
            GameUi.soft(ctx, px + 10, ry, px + 218, ry + rowH, if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            if (hov) ctx.method_25294(px + 10, ry, px + 12, ry + rowH, 0xFFF2C94C.toInt())
            // Rank 0 marks the consolation prize. Every other rank is shown by its number.
            val label = if (p.rank == 0) "§dConsolation §8(ที่เหลือ)" else "§eRank ${p.rank}"
            ctx.method_25303(field_22793, label, px + 16, ry + 5, 0xFFFFFF)
            ctx.method_25303(field_22793, "§7Rewards §f${p.rewards.size}", px + 120, ry + 5, 0xFFFFFF)
            if (hov) ctx.method_25303(field_22793, "§c\u2716", px + 204, ry + 5, 0xFFFFFF)
        }
        ctx.method_44380()
        bar.render(ctx, prizeBarX, listY, listH, mouseX, mouseY)
        if (list.isEmpty()) ctx.method_25303(field_22793, "§8ยังไม่มีรางวัล — กด + Add", px + 16, listY + 4, 0xFFFFFF)

        // ---- ขวา: Top This Week (อ่านอย่างเดียว) ----
        val rx = px + 228
        ctx.method_25294(rx, py + 46, rx + 1, py + ph - 34, 0xFF2C2C32.toInt()) // เส้นแบ่ง
        ctx.method_25303(field_22793, "§6Top This Week", px + 238, py + 48, 0xFFFFFF)
        // topNames sets the row count. topMinutes is paired by index, and a missing entry reads as
        // 0.
        topBar.update(data.topNames.size)
        val tRight = px + pw - 9
        ctx.method_44379(px + 232, listY, tRight, listY + topListH)
        for (i in 0..topVisible) {
            val idx = i + topBar.firstRow; if (idx >= data.topNames.size) break
            val name = data.topNames[idx]
            // Names longer than 12 characters are cut to 11 plus an ellipsis.
            val nm = if (name.length > 12) name.take(11) + "\u2026" else name
            val mins = data.topMinutes.getOrElse(idx) { 0L }
            // Minutes are split into hours and remainder, so 135 shows as "2 ชม. 15 น.". The row y
            // uses the 12 px pitch minus subPx.
            ctx.method_25303(field_22793, "§e#${idx + 1} §f$nm §7${mins / 60} ชม. ${mins % 60} น.", px + 238, listY + 2 + i * topRowH - topBar.subPx, 0xFFFFFF)
        }
        ctx.method_44380()
        topBar.render(ctx, px + pw - 9, listY, topListH, mouseX, mouseY)
        if (data.topNames.isEmpty()) ctx.method_25303(field_22793, "§8ยังไม่มีข้อมูล", px + 238, listY + 2, 0xFFFFFF)
    }

    private fun renderSettings(ctx: class_332, mouseX: Int, mouseY: Int) {
        ctx.method_25303(field_22793, "§6Settings", px + 10, py + 48, 0xFFFFFF)
        // สถานะ AFK pause
        val afkOn = data.config.afkEnabled
        val afkLabel = if (afkOn) "\u2714 AFK Pause: ON" else "§7AFK Pause: OFF"
        // The label and the colour both follow the current flag. The click rectangle px+16..156,
        // py+62..80 must match this button.
        drawBtn(ctx, px + 16, py + 62, 140, 18, afkLabel, 0, if (afkOn) 0xFFE0A030.toInt() else 0xFF2A2A2F.toInt(), mouseX, mouseY)
        ctx.method_25303(field_22793, "§8NPC รับรางวัล: /playtime claim <player>", px + 165, py + 67, 0xFFFFFF)
        // เกณฑ์ AFK หลังไม่มี input (นาที)
        ctx.method_25303(field_22793, "§7นับ AFK หลังไม่มี input (นาที):", px + 16, py + 95, 0xFFFFFF)
        // ระยะเตือนรางวัลค้าง (นาที)
        ctx.method_25303(field_22793, "§7เตือนรางวัลค้างทุก (นาที):", px + 16, py + 125, 0xFFFFFF)
        ctx.method_25303(field_22793, "§8input = หันกล้อง/คลิก/เปิดเมนู/แชท", px + 16, py + 144, 0xFFFFFF)
        ctx.method_25303(field_22793, "§8ตำแหน่งตัวไม่นับ — แช่ในน้ำวนไม่ช่วย", px + 16, py + 155, 0xFFFFFF)
        // โหมด Strict (นาที)
        ctx.method_25303(field_22793, "§7ต้องเล่นจริงทุก (นาที):", px + 16, py + 190, 0xFFFFFF)
        ctx.method_25303(field_22793, "§8Strict = ขยับเมาส์อย่างเดียวไม่พอ (ยกเว้นตอนสู้)", px + 16, py + 205, 0xFFFFFF)
        val strictOn = data.config.afkStrictEnabled
        val strictLabel = if (strictOn) "\u2714 Strict AFK: ON" else "§7Strict AFK: OFF"
        // The Strict toggle is drawn below its field label but matches the click rectangle at
        // py+168..184.
        drawBtn(ctx, px + 16, py + 168, 150, 16, strictLabel, 0, if (strictOn) 0xFFE0A030.toInt() else 0xFF2A2A2F.toInt(), mouseX, mouseY)
    }

    /**
     * Only bgH is forwarded as the button colour; bg is accepted but not passed on.
     */
    private fun drawBtn(ctx: class_332, x: Int, y: Int, w: Int, h: Int, label: String, bg: Int, bgH: Int, mx: Int, my: Int) =
        GameUi.legacyButton(ctx, field_22793, x, y, w, h, mx, my, bgH, label)

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // tab prizes: ฝั่งขวา (Top This Week) เลื่อน topBar, ที่เหลือเลื่อน list หลัก
        if (tab == 2 && mouseX >= px + 228) topBar.scrolled(vertical) else if (tab in 0..2) bar.scrolled(vertical)
        return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Whichever scroller is dragging its thumb takes the drag first.
        if (bar.dragged(mouseY) || topBar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Separate vals make sure both released calls run. An inline a || b would skip the second
        // call when the first returns true.
        val a = bar.released(); val b = topBar.released()
        if (a || b) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here. Other buttons go straight to the base screen.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        // Scrollbar hits are tested before any row, so clicking the bar never edits a row.
        if (tab in 0..2 && bar.clicked(mouseX, mouseY)) return true
        if (tab == 2 && topBar.clicked(mouseX, mouseY)) return true
        // tabs
        val tw = 76
        tabs.forEachIndexed { i, _ ->
            val tx = px + 10 + i * (tw + 3); val ty = py + 28
            // Applies the typed settings before switching so they are kept. Both scrollers reset,
            // so the new list starts at the top.
            if (mx in tx..(tx + tw) && my in ty..(ty + 14)) { PtSounds.click(); applySettingsFields(); tab = i; bar.reset(); topBar.reset(); syncFieldVisibility(); return true }
        }
        val bw = 110; val bh = 18; val by = py + ph - 28
        // Save (ขวา)
        if (mx in (px + pw - bw - 10)..(px + pw - 10) && my in by..(by + bh)) {
            // Sends the full config as JSON. The status only reports that it was sent; no reply is
            // awaited.
            PtSounds.click(); applySettingsFields(); ClientPlayNetworking.send(PlaytimeAdminSavePayload(gson.toJson(data.config))); status = "§aส่งบันทึกแล้ว"; return true
        }
        // Add (ซ้าย)
        if (tab != 3 && mx in (px + 10)..(px + 10 + bw) && my in by..(by + bh)) {
            PtSounds.click()
            when (tab) {
                // The new empty milestone is appended before the editor opens, so it is already in
                // the list.
                0 -> { val m = PtMilestone(); data.config.dailyMilestones.add(m); openEditor(m, null) }
                1 -> { val m = PtMilestone(); data.config.lifetimeMilestones.add(m); openEditor(m, null) }
                // The next rank is the highest existing rank plus one: ranks [1, 2, 0] give 3, and
                // an empty list gives 1.
                2 -> { val p = PtPrize(); p.rank = (data.config.leaderboardPrizes.maxOfOrNull { it.rank } ?: 0) + 1; data.config.leaderboardPrizes.add(p); openEditor(null, p) }
            }
            return true
        }
        // + Consolation (ขวาของ Add) — ใน tab prizes
        if (tab == 2 && mx in (px + 10 + bw + 4)..(px + 10 + 2 * bw + 4) && my in by..(by + bh)) {
            // At most one rank-0 consolation prize is allowed. A second attempt plays the error
            // sound and sets a status message.
            if (data.config.leaderboardPrizes.any { it.rank == 0 }) { PtSounds.error(); status = "§cมีรางวัลปลอบใจอยู่แล้ว" }
            else { PtSounds.click(); val p = PtPrize(); p.rank = 0; data.config.leaderboardPrizes.add(p); openEditor(null, p) }
            return true
        }
        // settings: toggle AFK pause / Strict AFK
        if (tab == 3) {
            // ปุ่ม AFK pause toggle
            if (mx in (px + 16)..(px + 156) && my in (py + 62)..(py + 80)) { PtSounds.click(); data.config.afkEnabled = !data.config.afkEnabled; return true }
            // ปุ่ม Strict AFK toggle
            if (mx in (px + 16)..(px + 166) && my in (py + 168)..(py + 184)) { PtSounds.click(); data.config.afkStrictEnabled = !data.config.afkStrictEnabled; return true }
        }
        // milestones list: ลบ / แก้
        if (tab in 0..1) {
            val list = if (tab == 0) data.config.dailyMilestones else data.config.lifetimeMilestones
            // Uses the same row geometry as renderMilestones. The delete zone is tested first
            // because it lies inside the wider edit zone.
            for (i in 0..maxVisible) {
                val idx = i + bar.firstRow; if (idx >= list.size) break
                val ry = listY + i * (rowH + 2) - bar.subPx
                if (wholeRow(ry) && my in ry..(ry + rowH)) {
                    // Removing by idx shifts later rows up. The method returns at once, so the
                    // loop never uses stale indices.
                    if (mx in (px + pw - 32)..(px + pw - 14)) { PtSounds.click(); list.removeAt(idx); return true }
                    if (mx in (px + 10)..(px + pw - 10)) { PtSounds.click(); openEditor(list[idx], null); return true }
                }
            }
        } else if (tab == 2) {
            val list = data.config.leaderboardPrizes
            for (i in 0..maxVisible) {
                val idx = i + bar.firstRow; if (idx >= list.size) break
                val ry = listY + i * (rowH + 2) - bar.subPx
                if (wholeRow(ry) && my in ry..(ry + rowH)) {
                    // The prize delete zone is px+198..216, inside the row span px+10..218.
                    if (mx in (px + 198)..(px + 216)) { PtSounds.click(); list.removeAt(idx); return true }   // ลบ
                    if (mx in (px + 10)..(px + 218)) { PtSounds.click(); openEditor(null, list[idx]); return true }
                }
            }
        }
        // Clicks not handled above go to the base screen, which forwards them to the text fields.
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Empty or non-numeric text leaves the stored value unchanged. Numbers are clamped, so "500"
     * becomes 120 for the AFK and reminder fields and 240 for strict, and "0" becomes 1.
     */
    private fun applySettingsFields() {
        afkMinField?.method_1882()?.trim()?.toIntOrNull()?.let {
            data.config.afkThresholdMinutes = it.coerceIn(1, 120)
        }
        reminderField?.method_1882()?.trim()?.toIntOrNull()?.let {
            data.config.reminderMinutes = it.coerceIn(1, 120)
        }
        strictMinField?.method_1882()?.trim()?.toIntOrNull()?.let {
            data.config.afkStrictMinutes = it.coerceIn(1, 240)
        }
    }

    /**
     * Replaces this screen. The editor gets this screen as parent and one object to edit, a
     * milestone or a prize.
     */
    private fun openEditor(m: PtMilestone?, p: PtPrize?) {
        class_310.method_1551().method_1507(PtRewardEditScreen(this, m, p))
    }

    /**
     * Same apply-then-send sequence as the Save button, but callable from outside the screen.
     */
    fun saveToServer() {
        applySettingsFields()
        ClientPlayNetworking.send(PlaytimeAdminSavePayload(gson.toJson(data.config)))
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // ESC: ปิดเมนู
        if (k == 256) { PtSounds.closeMenu(); class_310.method_1551().method_1507(null); return true }
        return super.method_25404(k, s, m)
    }
    override fun method_25421(): Boolean = false
}
