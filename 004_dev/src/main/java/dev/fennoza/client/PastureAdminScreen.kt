/*
 * An admin editor for pasture settings. It copies the values in ClientPastureState into its own
 * mutable fields once, lets them be edited across five tabs, and sends them all back in one
 * AdminSaveConfigPayload when Save is clicked. Each tab's text fields are built in method_25426
 * according to tab, and stash reads them back into the model by position, so stash has to run
 * before the tab changes, a row is added or deleted, or the limits table scrolls, or typed text is
 * lost. Buttons are drawn by hand: each render clears hits and btn records a Hit per button, and
 * method_25402 tests clicks against that list. Player resets are sent at once and are not part of
 * Save.
 */
package dev.fennoza.client

import dev.fennoza.network.AdminResetPlayerPayload
import dev.fennoza.network.AdminSaveConfigPayload
import dev.fennoza.network.PermLimitPacket
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

// =============================================================
//        PASTURE CONFIG ADMIN GUI
// =============================================================
@Environment(EnvType.CLIENT)
class PastureAdminScreen : class_437(class_2561.method_43470("Pasture Admin")) {

    companion object {
        /**
         * Panel size in pixels. method_25426 centres the panel, so a field_22789 of 640 gives px =
         * (640 - 384) / 2 = 128.
         */
        const val W = 384
        const val H = 252
        const val PAD = 12
    }

    /**
     * Top-left corner of the panel. It is recomputed on every method_25426 call, and every draw
     * and hit position is offset from it.
     */
    private var px = 0; private var py = 0
    /**
     * Index into tabNames (0 to 4). It chooses which fields method_25426 builds, which render
     * method runs, which case stash reads and which scroller gets wheel and click input.
     */
    private var tab = 0
    private val tabNames = listOf("General", "Limits", "Messages", "Workers", "Players")

    // mutable model (ดึงจาก ClientPastureState ตอนเปิดครั้งแรก)
    private var loaded = false
    /**
     * Edited copies of the settings. The loaded flag above lets loadModel run only once, so
     * rebuilding the screen on a tab switch does not overwrite unsaved edits with the state
     * values.
     */
    private var mBlockId = ""
    private var mDefaultLimit = 2
    /**
     * One row per permission string, holding both its limit and its speed.
     */
    private val mPerms = mutableListOf<MutablePerm>()
    private var mLimitReached = ""; private var mPlaced = ""; private var mCannotBreak = ""
    private var mCannotUse = ""; private var mBrokeOwn = ""; private var mAdminBroke = ""
    private var mBaseSpeed = 0.75; private var mScanPerTick = 15; private var mSearchHeight = 5
    private val mJobs = mutableListOf<MutableJob>()

    /**
     * speed defaults to 1.0. save leaves out speeds equal to 1.0, so the default means no entry is
     * sent.
     */
    private class MutablePerm(var perm: String, var limit: Int, var speed: Double = 1.0)
    /**
     * id is fixed. Only the row's ON/OFF button changes enabled, and the change goes out only on
     * Save.
     */
    private class MutableJob(val id: String, var enabled: Boolean)

    /**
     * Fields in creation order. stash reads them by index, so the creation order in method_25426,
     * initLimits and initMessages must match the indexes in stash. The search field is not in this
     * list.
     */
    private val texts = mutableListOf<class_342>()
    private var searchField: class_342? = null

    // ตาราง scroller (ตาราง 6 แถว, เห็นทั้งหมด, scroll เฉพาะตอนเกิน 6)
    private var permScroll = 0
    private val permBar = GridScroller(1, 6, 0)
    private val jobBar  = GridScroller(1, 6, 18)
    private val playerBar = GridScroller(1, 7, 18)

    // hitbox ของปุ่ม (เพราะ UI วาด manual ไม่ใช้ Button widget)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    /**
     * Cleared at the start of each render and refilled by btn, so it always holds the buttons of
     * the last frame drawn.
     */
    private val hits = mutableListOf<Hit>()

    /**
     * Merges limits and speeds by permission text. For example, limits [(a, 3)] and speeds {a:
     * 1.5, b: 2.0} give rows a(3, 1.5) and b(0, 2.0). When a permission appears twice, find
     * updates only the first match.
     */
    private fun loadModel() {
        val s = ClientPastureState
        mBlockId = s.pastureBlockId; mDefaultLimit = s.defaultLimit
        mPerms.clear()
        s.permissionLimits.forEach { mPerms.add(MutablePerm(it.permission, it.limit)) }
        s.rankSpeeds.forEach { (perm, speed) ->
            val existing = mPerms.find { it.perm == perm }
            if (existing != null) existing.speed = speed else mPerms.add(MutablePerm(perm, 0, speed))
        }
        mLimitReached = s.messageLimitReached; mPlaced = s.messagePlaced
        mCannotBreak = s.messageCannotBreak; mCannotUse = s.messageCannotUse
        mBrokeOwn = s.messageBrokeOwn; mAdminBroke = s.messageAdminBroke
        mBaseSpeed = s.baseWalkSpeed; mScanPerTick = s.blocksScannedPerTick; mSearchHeight = s.searchHeight
        mJobs.clear()
        s.workerJobs.forEach { (id, en) -> mJobs.add(MutableJob(id, en)) }
        loaded = true
    }

    /** สร้างฟิลด์ใหม่ถ้าหน้าจอนี้ยังเปิดอยู่ */
    fun refresh() {
        // Rebuilds only while field_1755 of field_22787 is this screen. Otherwise the call does
        // nothing.
        if (field_22787?.field_1755 === this) {
            method_41843()
        }
    }

    override fun method_25426() {
        super.method_25426()
        // Loads the model only on the first init. Later rebuilds use the edited values.
        if (!loaded) loadModel()
        px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
        // Clears old fields so stash indexes only the fields built for the current tab.
        texts.clear(); searchField = null
        val top = contentTop()
        when (tab) {
            0 -> {
                field(px + 150, top + 4, 200, mBlockId)
                // The default limit is capped at 6 characters. Its text is parsed back with
                // toIntOrNull in stash.
                field(px + 150, top + 30, 60, mDefaultLimit.toString(), 6)
            }
            1 -> initLimits(top)
            2 -> initMessages(top)
            3 -> {
                // 3 ช่อง speed / scan / height
                field(px + PAD + 46, top, 40, mBaseSpeed.toString(), 5)
                field(px + PAD + 154, top, 36, mScanPerTick.toString(), 4)
                field(px + PAD + 262, top, 36, mSearchHeight.toString(), 3)
            }
            // The search field exists only on the Players tab. It is kept apart from texts, and
            // only the Reset Typed button reads it.
            4 -> { val sf = class_342(field_22793, px + PAD, top, 176, 14, class_2561.method_43470("")); sf.method_1880(24); method_37063(sf); searchField = sf }
        }
    }

    /**
     * Content starts 46 px below py, under the title and the tab row.
     */
    private fun contentTop(): Int = py + 12 + 34   // ใต้แถวแท็บ
    private fun field(x: Int, y: Int, w: Int, initial: String, max: Int = 64): class_342 {
        val f = class_342(field_22793, x, y, w, 14, class_2561.method_43470(""))
        // Adds the field to texts, so the call order becomes the index order that stash relies on.
        f.method_1880(max); f.method_1852(initial); method_37063(f); texts.add(f); return f
    }

    private fun initLimits(top: Int) {
        val visible = 6
        // Clamps the window to the row count. With 10 rows the start is at most 4; after deletions
        // leave 5 rows, it falls back to 0.
        permScroll = permScroll.coerceIn(0, maxOf(0, mPerms.size - visible))
        val end = minOf(permScroll + visible, mPerms.size)
        for (i in permScroll until end) {
            // Rows are 20 px apart. Each row adds three fields (permission, limit, speed), so row
            // k takes texts[3k] through texts[3k + 2].
            val p = mPerms[i]; val ry = top + 6 + (i - permScroll) * 20
            field(px + PAD, ry, 160, p.perm)
            field(px + PAD + 166, ry, 42, p.limit.toString(), 6)
            field(px + PAD + 214, ry, 48, p.speed.toString(), 5)   // ความเร็วของชาวบ้าน (multiplier)
        }
    }

    private fun initMessages(top: Int) {
        var y = top + 2; val w = 218
        // This order must match the labels in renderMessages and texts[0] through texts[5] in
        // stash case 2.
        listOf(mLimitReached, mPlaced, mCannotBreak, mCannotUse, mBrokeOwn, mAdminBroke).forEach {
            field(px + 148, y, w, it, 200); y += 20
        }
    }

    /** วาดปุ่ม manual + บันทึก hitbox */
    private fun btn(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int,
                    base: Int, bright: Int, label: String, action: () -> Unit): Boolean {
        // Records the hitbox as the button is drawn. Callers ignore the returned hover flag.
        val hov = PastureUi.button(ctx, x, y, w, h, mx, my, base, bright, label)
        hits.add(Hit(x, y, w, h, action))
        return hov
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        hits.clear()
        method_25420(ctx, mouseX, mouseY, delta)
        PastureUi.drawPanel(ctx, px, py, W, H, 0x3AC040FF, 0xC040FF)
        ctx.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD - 4, 0x8A8A92, false)
        ctx.method_25300(field_22793, "§dPasture Admin", px + W / 2, py + PAD - 4, 0xFFFFFF)

        // แท็บ — แบ่งความกว้าง (W - PAD * 2 = 360) เท่ากันตามจำนวน
        val tabW = (W - PAD * 2) / tabNames.size
        // tabW is (384 - 24) / 5 = 72. Each tab button is 70 wide, leaving a 2 px gap.
        tabNames.forEachIndexed { i, name ->
            val on = i == tab
            // The click stashes the current tab's fields before tab changes, so the old tab's
            // edits reach the model.
            btn(ctx, px + PAD + i * tabW, py + PAD + 14, tabW - 2, 16, mouseX, mouseY,
                if (on) 0xBB9020CC.toInt() else 0xBB3A4056.toInt(),
                if (on) 0xFFDD66FF.toInt() else 0xFF8FA0C8.toInt(), "§f$name") { stash(); tab = i; method_41843() }
        }

        when (tab) {
            0 -> renderGeneral(ctx)
            1 -> renderLimits(ctx, mouseX, mouseY)
            2 -> renderMessages(ctx)
            3 -> renderWorkers(ctx, mouseX, mouseY)
            4 -> renderPlayers(ctx, mouseX, mouseY)
        }

        // Drawn on every tab, so Save sends edits from all tabs together.
        btn(ctx, px + PAD, py + H - PAD - 16, 96, 16, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§fSave") { save() }

        // Called after the panel is drawn so the text fields appear on top of it.
        super.method_25394(ctx, mouseX, mouseY, delta)  // วาด text field
        val s = ClientPastureState
        // Shown only until feedbackUntilMs passes: green on success, red otherwise.
        if (s.feedbackMessage.isNotEmpty() && System.currentTimeMillis() < s.feedbackUntilMs) {
            val c = if (s.feedbackSuccess) "§a" else "§c"
            ctx.method_25300(field_22793, c + s.feedbackMessage, px + W / 2, py - 12, 0xFFFFFF)
        }
    }

    private fun lbl(ctx: class_332, t: String, x: Int, y: Int) =
        ctx.method_25303(field_22793, t, x, y, 0xFFFFFF)

    private fun renderGeneral(ctx: class_332) {
        val top = contentTop()
        lbl(ctx, "§fBlock ID", px + PAD, top + 7)
        lbl(ctx, "§fLimit เริ่มต้น", px + PAD, top + 33)
        val dc = ClientPastureState.dimCounts
        // The total counts every dimension, but only the first six are listed below.
        val total = dc.sumOf { it.second }
        lbl(ctx, "§fPasture ทั้งหมด §e$total §7อัน", px + PAD, top + 66)
        var y = top + 82
        dc.take(6).forEach { (dim, count) ->
            ctx.method_25303(field_22793, "§7• §b$dim §7— §e$count", px + PAD + 6, y, 0xAAAAAA); y += 14
        }
    }

    private fun renderLimits(ctx: class_332, mx: Int, my: Int) {
        val top = contentTop()
        ctx.method_25303(field_22793, "§7permission → §eจำนวนเครื่อง §7| §bความเร็ว(x) §7— ค่าสูงสุดที่ตรงถูกใช้", px + PAD, top - 8, 0xAAAAAA)

        val visible = 6
        permBar.update(mPerms.size)
        // When the scroller has moved, the old window's fields are stashed first, then the fields
        // are rebuilt for the new firstRow.
        if (permBar.firstRow != permScroll) { stash(); permScroll = permBar.firstRow; method_41843() }
        val end = minOf(permScroll + visible, mPerms.size)
        for (i in permScroll until end) {
            val ry = top + 6 + (i - permScroll) * 20
            // Captures the row index for the Del action, which runs later on click.
            val idx = i
            // Stashes before removing so edits in the other visible rows survive. initLimits then
            // clamps permScroll to the shorter list.
            btn(ctx, px + PAD + 276, ry, 40, 14, mx, my, 0xBBCC1111.toInt(), 0xFFFF6666.toInt(), "§fDel") { stash(); mPerms.removeAt(idx); method_41843() }
        }
        // New rows start with a placeholder permission, limit 4 and speed 1.0. The button sits
        // just below the six row slots.
        btn(ctx, px + PAD, top + 6 + visible * 20, 96, 15, mx, my, 0xBB1E6FB0.toInt(), 0xFF66C0FF.toInt(), "§fAdd Row") { stash(); mPerms.add(MutablePerm("pasturelimit.limit.new", 4)); method_41843() }

        permBar.render(ctx, px + W - PAD - 4, top + 6, visible * 20 - 6, mx, my)
    }

    private fun renderMessages(ctx: class_332) {
        val top = contentTop()
        val labels = listOf("เกินลิมิต", "วางสำเร็จ", "ทำลายไม่ได้", "ใช้ไม่ได้", "ทำลายเอง", "Admin ทำลาย")
        var y = top + 4
        labels.forEach { l -> lbl(ctx, "§f$l", px + PAD, y); y += 20 }
        ctx.method_25303(field_22793, "§7&a &e &c = สี | {limit} {current} {remaining} {owner}", px + PAD, py + H - PAD - 34, 0xAAAAAA)
    }

    private fun renderWorkers(ctx: class_332, mx: Int, my: Int) {
        val top = contentTop()
        lbl(ctx, "§fSpeed", px + PAD, top + 3)
        lbl(ctx, "§fScan/t", px + PAD + 106, top + 3)
        lbl(ctx, "§fสูง ±", px + PAD + 216, top + 3)
        ctx.method_25303(field_22793, "§7เปิด/ปิดงานทั้งเซิร์ฟ (ราย pasture ใช้ปุ่ม Jobs ในเมนูผู้เล่น)", px + PAD, top + 20, 0xAAAAAA)

        val listTop = top + 32; val rowH = 18; val rows = 6
        jobBar.update(mJobs.size)
        val vTop = listTop - 2; val vBottom = vTop + rows * rowH
        // Marks where this list's hitboxes begin so keepWhole filters only them and keeps the tab
        // buttons added earlier.
        val from = hits.size
        ctx.method_44379(px + PAD, vTop, px + W - PAD - 8, vBottom)
        // Goes one past rows (7 passes) so a row scrolled partly into view at the bottom is still
        // drawn. Every row shifts up by subPx.
        for (r in 0..rows) {
            val ry = listTop + r * rowH - jobBar.subPx
            // Stops at the end of the list.
            val idx = jobBar.firstRow + r; val j = mJobs.getOrNull(idx) ?: break
            // Passes -1 for rows that stick out of the view, so they do not show a hover. For
            // example, with subPx 5 the first row's top is 5 px above vTop.
            val mx = if (ry - 2 < vTop || ry + 14 > vBottom) -1 else mx
            
            ctx.method_25296(px + PAD, ry - 2, px + W - PAD - 24, ry + 14, 0x882D3D44.toInt(), PastureUi.darker(0x882D3D44.toInt()))
            ctx.method_25303(field_22793, "§f" + field_22793.method_27523(j.id, 272), px + PAD + 6, ry + 1, 0xFFFFFF)
            // The toggle changes only the local model. The new value is sent on Save.
            btn(ctx, px + W - PAD - 74, ry - 1, 44, 14, mx, my,
                if (j.enabled) 0xBB11AA33.toInt() else 0xBBCC1111.toInt(),
                if (j.enabled) 0xFF55FF77.toInt() else 0xFFFF6666.toInt(),
                if (j.enabled) "§fON" else "§fOFF") { j.enabled = !j.enabled }
        }
        ctx.method_44380()
        keepWhole(from, vTop, vBottom)   // ไม่รับคลิกแถวที่โผล่ไม่เต็ม
        jobBar.render(ctx, px + W - PAD - 4, vTop, rows * rowH, mx, my)
    }

    /** ทิ้ง hitbox ตั้งแต่ index from ที่ล้นออกนอกช่วง top..bottom */
    private fun keepWhole(from: Int, top: Int, bottom: Int) {
        // Keeps every hit before from. Later hits are dropped when they reach past top or bottom.
        // A row button at y = ry - 1 and 14 high survives only when ry - 2 >= top and ry + 13 <=
        // bottom.
        val kept = mutableListOf<Hit>()
        hits.forEachIndexed { k, h ->
            if (k >= from && (h.y - 1 < top || h.y + h.h > bottom)) return@forEachIndexed   // drop half row
            kept.add(h)
        }
        hits.clear(); hits.addAll(kept)
    }
    private fun onOff(b: Boolean) = if (b) "ON" else "OFF"

    private fun renderPlayers(ctx: class_332, mx: Int, my: Int) {
        val top = contentTop()
        // Sends the trimmed search text straight away. Blank text sends nothing.
        btn(ctx, px + PAD + 182, top - 1, 120, 16, mx, my, 0xBBCC1111.toInt(), 0xFFFF6666.toInt(), "§fReset Typed") {
            val n = searchField?.method_1882()?.trim().orEmpty(); if (n.isNotEmpty()) ClientPlayNetworking.send(AdminResetPlayerPayload(n))
        }
        val list = ClientPastureState.players
        val listTop = top + 24; val rowH = 18; val rows = 7
        // The empty-list hint is drawn, then the loop below ends at once.
        if (list.isEmpty()) ctx.method_25300(field_22793, "§7ยังไม่มีข้อมูลผู้เล่น", px + W / 2, listTop + 18, 0xAAAAAA)
        playerBar.update(list.size)
        val vTop = listTop - 2; val vBottom = vTop + rows * rowH
        val from = hits.size
        ctx.method_44379(px + PAD, vTop, px + W - PAD - 8, vBottom)
        for (r in 0..rows) {
            val ry = listTop + r * rowH - playerBar.subPx
            val idx = playerBar.firstRow + r; val p = list.getOrNull(idx) ?: break
            val mx = if (ry - 2 < vTop || ry + 14 > vBottom) -1 else mx
            
            ctx.method_25296(px + PAD, ry - 2, px + W - PAD - 72, ry + 14, 0x882D3D44.toInt(), PastureUi.darker(0x882D3D44.toInt()))
            ctx.method_25303(field_22793, "§f${p.name} §7— §e${p.count} §7อัน", px + PAD + 6, ry + 1, 0xFFFFFF)
            // Sends the reset immediately for this row's player, separate from Save.
            btn(ctx, px + W - PAD - 66, ry - 1, 56, 14, mx, my, 0xBBCC1111.toInt(), 0xFFFF6666.toInt(), "§fReset") {
                ClientPlayNetworking.send(AdminResetPlayerPayload(p.name))
            }
        }
        ctx.method_44380()
        keepWhole(from, vTop, vBottom)
        playerBar.render(ctx, px + W - PAD - 4, vTop, rows * rowH, mx, my)
    }

    /** พับกลุ่ม text-field ของแท็บปัจจุบันกลับลง model ก่อนสลับ/รีเฟรช */
    private fun stash() {
        when (tab) {
            // Each case checks the field count first. Text that does not parse keeps the old
            // number, so typing "abc" as the limit leaves 2 unchanged.
            0 -> if (texts.size >= 2) { mBlockId = texts[0].method_1882().trim(); mDefaultLimit = texts[1].method_1882().toIntOrNull() ?: mDefaultLimit }
            // Walks the same visible window initLimits built, three fields per row. The i + 2
            // check skips rows whose fields are missing.
            1 -> { var i = 0; for (idx in permScroll until minOf(permScroll + 6, mPerms.size)) { if (i + 2 < texts.size) { val p = mPerms[idx]; p.perm = texts[i].method_1882().trim(); p.limit = texts[i + 1].method_1882().toIntOrNull() ?: p.limit; p.speed = texts[i + 2].method_1882().toDoubleOrNull() ?: p.speed } ; i += 3 } }
            // Messages are stored as typed, without trimming.
            2 -> if (texts.size >= 6) { mLimitReached = texts[0].method_1882(); mPlaced = texts[1].method_1882(); mCannotBreak = texts[2].method_1882(); mCannotUse = texts[3].method_1882(); mBrokeOwn = texts[4].method_1882(); mAdminBroke = texts[5].method_1882() }
            3 -> if (texts.size >= 3) { mBaseSpeed = texts[0].method_1882().toDoubleOrNull() ?: mBaseSpeed; mScanPerTick = texts[1].method_1882().toIntOrNull() ?: mScanPerTick; mSearchHeight = texts[2].method_1882().toIntOrNull() ?: mSearchHeight }
        }
    }

    /**
     * stash runs first so values typed on the open tab are included. Rows with a blank permission
     * are dropped from both lists, and only speeds other than 1.0 are sent; a row with speed 1.0
     * goes only into the limits list.
     */
    private fun save() {
        stash()
        ClientPlayNetworking.send(AdminSaveConfigPayload(
            mBlockId, mDefaultLimit,
            mPerms.filter { it.perm.isNotBlank() }.map { PermLimitPacket(it.perm, it.limit) },
            mLimitReached, mPlaced, mCannotBreak, mCannotUse, mBrokeOwn, mAdminBroke,
            mBaseSpeed, mScanPerTick, mSearchHeight, mJobs.map { it.id to it.enabled },
            mPerms.filter { it.perm.isNotBlank() && it.speed != 1.0 }.map { it.perm to it.speed }))
    }

    /** จับคลิกปุ่ม manual */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The active tab's scroller gets the first chance at a left click, before any button.
            val bar = when (tab) { 1 -> permBar; 3 -> jobBar; 4 -> playerBar; else -> null }
            if (bar != null && bar.clicked(mouseX, mouseY)) return true
            // The first matching hitbox wins and its edges count as inside. Hits are in draw
            // order, so tab buttons are tested before the content.
            for (h in hits) {
                if (mouseX >= h.x && mouseX <= h.x + h.w && mouseY >= h.y && mouseY <= h.y + h.h) {
                PastureSounds.click(); h.action(); return true }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** เลื่อนตารางด้วยล้อเมาส์ */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // Only the scroller of the open tab receives the wheel.
        if (tab == 1 && permBar.scrolled(vAmount)) return true
        if (tab == 3 && jobBar.scrolled(vAmount)) return true
        if (tab == 4 && playerBar.scrolled(vAmount)) return true
        return super.method_25401(mouseX, mouseY, hAmount, vAmount)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // All three scrollers are checked whatever the tab; the first one that returns true stops
        // the rest.
        if (permBar.dragged(mouseY) || jobBar.dragged(mouseY) || playerBar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    /** ปล่อยเมาส์: แจ้งทุกแถบให้หยุดลาก */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Each released call sits in its own val so every scroller runs it. An a || b || c chain
        // would skip the later bars once one returned true.
        val a = permBar.released(); val b = jobBar.released(); val c = playerBar.released()
        if (a || b || c) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, sc: Int, mods: Int): Boolean {
        if (keyCode == 256) {  // 256 = KEY_ESCAPE — ปิดด้วย ESC
            PastureSounds.closeMenu()
            class_310.method_1551().method_1507(null)
            return true
        }
        return super.method_25404(keyCode, sc, mods)
    }

    override fun method_25421() = false
}
