/*
 * Builds the admin panel of the invite system, redrawn every frame as one centered box with five
 * tabs; each frame rebuilds the list of clickable InHit rectangles, so clicks always match what
 * was last drawn. Data comes in from InState: the admin object and the player search result.
 * onSync and each init copy that data into the text boxes and switches. Data goes out through
 * InNet.send requests that save settings, messages, milestones and redeem rewards, or ask for
 * player lists and details. Two SmoothScroll instances hold the list offsets and are clamped every
 * frame against the content height just measured.
 */
package dev.talrovo.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll

import kotlin.math.min

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** หน้า Admin ของระบบเชิญ — panel เดียว สลับ 5 แท็บด้านบน:
 *  1) Milestone — รายการขั้นจำนวนคน + รางวัลต่อขั้น (+เพิ่ม/แก้/ลบ)
 *  2) Redeem — รางวัลคนที่เอาโค้ดคนอื่นมาใส่ + สถานะ Mail/Premium/ค้างส่ง + แก้รางวัล
 *  3) Players — ค้นผู้เล่น → คลิกแถวเพื่อขอรายละเอียด
 *  4) Settings — 2 คอลัมน์: ค่าตัวเลข + สวิตช์
 *  5) Message — ข้อความแจ้งเตือน (ใส่สีด้วย &)
 *
 *  ข้อมูลมาจาก sync (`admin_open` + `admin_players` ตอนเปิดครั้งแรก).
 *  กล่อง/สวิตช์ seed จากเซิร์ฟเวอร์เฉพาะตอนยังว่าง/ครั้งแรก ไม่เช่นนั้น sync ที่เข้ามาจะทับค่าที่กำลังพิมพ์ */
@Environment(EnvType.CLIENT)
class InAdminScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Invite Admin")) {

    /**
     * Filled in draw order during each frame. A press checks them from last to first, so a region
     * added later (drawn on top) wins over one beneath it.
     */
    private val hits = ArrayList<InHit>()

    /**
     * Index into TABS; it picks the body to draw, the text boxes that take input, whether Save is
     * shown, what Enter does and which list the wheel scrolls.
     */
    private var tab = TAB_MILESTONE
    /**
     * Footer message, shown only while fewer than 12000 ms have passed since statusMs. onSync also
     * compares server toast times against statusMs.
     */
    private var status = ""
    private var statusMs = 0L

    // ชิปที่เมาส์ชี้ — รีเซ็ตต้นเฟรม, วาดทิปท้ายเฟรม
    private var hover: InUi.Hover? = null
    /**
     * Scrollbar being dragged. It is set through the callback handed to InUi.scrollbar and cleared
     * when a mouse button is released; while it is set, every drag event goes to it.
     */
    private var dragBar: InBar? = null

    // ลากสกอร์บาร์ = เลื่อนตรง (dragBar), ล้อ = wheel เลื่อนนุ่ม;
    // tick clamp ตามความสูงเนื้อหาที่วาดล่าสุด
    private val msSm = SmoothScroll(12f)
    private val plSm = SmoothScroll(12f)

    /**
     * Reading gives the smoothed offset. Writing calls jump, so the search reset snaps the list to
     * the top at once instead of easing.
     */
    private var msScroll: Int
        get() = msSm.value
        set(v) { msSm.jump(v) }
    private var plScroll: Int
        get() = plSm.value
        set(v) { plSm.jump(v) }

    /**
     * Heights from the last drawn frame. Content is the row count times the row height; view is
     * the space from the list top to the body bottom.
     */
    private var msContentH = 0
    private var msViewH = 0
    private var plContentH = 0
    private var plViewH = 0

    // กดครั้งแรก = arm, ยิงลบจริงต่อเมื่อกดอีกครั้งภายใน 4 วิ (กันลบพลาดไม่ต้องมี modal)
    private var confirmDelete = ""
    /**
     * confirmDelete holds the id of the milestone armed for deletion, and confirmMs holds the time
     * it was armed.
     */
    private var confirmMs = 0L

    // --- fields ---
    private val searchField = HTextField(0, 0, 160, 15, "ค้นชื่อ / โค้ด", 24)

    /**
     * Settings-tab boxes. For the four numeric ones, the text argument equals the fallback number
     * seedFromServer uses when the setting key is missing.
     */
    private val fUses = HTextField(0, 0, 80, 15, "10", 6, true)
    private val fRedeem = HTextField(0, 0, 80, 15, "1", 3, true)
    private val fLength = HTextField(0, 0, 80, 15, "4", 2, true)
    private val fHours = HTextField(0, 0, 80, 15, "0", 5, true)
    private val fPrefix = HTextField(0, 0, 80, 15, "HTM-", 8)

    /**
     * Message-tab template boxes, filled from the admin "messages" object and sent back unchanged
     * by save.
     */
    private val mRedeemed = HTextField(0, 0, 300, 15, "", 200)
    private val mOwner = HTextField(0, 0, 300, 15, "", 200)
    private val mFull = HTextField(0, 0, 300, 15, "", 200)
    private val mMilestone = HTextField(0, 0, 300, 15, "", 200)

    // สวิตช์เปิด/ปิด (วาดเป็นปุ่ม)
    private var swEnabled = true
    private var swMutual = false
    private var swBroadcast = true

    /**
     * seeded guards the opening requests, which are sent once per screen object; switchesSeeded
     * guards the one-time copy of the three switches.
     */
    private var seeded = false
    private var switchesSeeded = false

    override fun method_25421() = false

    /**
     * The first call sends admin_open and an admin_players request with an empty query. Later
     * calls only reseed, because seeded stays true for the life of this object.
     */
    override fun method_25426() {
        if (!seeded) {
            seeded = true
            InNet.send("admin_open")
            InNet.send("admin_players") { addProperty("q", "") }
        }
        // ทุกครั้งที่ init — sync อาจมาถึงก่อนเปิดจอ
        seedFromServer()
    }

    /** เมื่อ sync มาถึง: seed ค่า และแสดง toast ล่าสุดที่ยังไม่ได้แสดงในแถบสถานะ */
    fun onSync() {
        // Reseeds first, so a sync that arrives while the screen is open still fills boxes that
        // are still empty.
        seedFromServer()
        val t = InState.lastToast
        // A toast replaces the status only if its time is later than statusMs. This means a newer
        // local say() message is not overwritten by an older server toast.
        if (t.isNotEmpty() && InState.lastToastMs > statusMs) {
            status = t
            statusMs = InState.lastToastMs
        }
    }

    /** ใส่ค่าจากเซิร์ฟเวอร์เฉพาะกล่องที่ยังว่าง; สวิตช์ใส่ครั้งเดียว */
    private fun seedFromServer() {
        // With no admin object or no settings object, nothing is seeded yet; the next sync or init
        // tries again.
        val a = InState.admin ?: return
        val s = a.getAsJsonObject("settings") ?: return
        // Only empty boxes are filled, so text being typed survives a sync. A box the admin clears
        // is refilled with the server value on the next sync, e.g. an emptied fUses becomes
        // maxUsesPerCode again, or 10 if that key is absent.
        if (fUses.text.isEmpty()) fUses.text = (s.get("maxUsesPerCode")?.asInt ?: 10).toString()
        if (fRedeem.text.isEmpty()) fRedeem.text = (s.get("maxRedeemPerPlayer")?.asInt ?: 1).toString()
        if (fLength.text.isEmpty()) fLength.text = (s.get("codeLength")?.asInt ?: 4).toString()
        if (fHours.text.isEmpty()) fHours.text = (s.get("minPlayHours")?.asInt ?: 0).toString()
        if (fPrefix.text.isEmpty()) fPrefix.text = s.get("codePrefix")?.asString ?: ""
        if (!switchesSeeded) { // ครั้งแรกเท่านั้น ไม่เช่นนั้น sync จะรีเซ็ตสวิตช์ที่กดไว้
            switchesSeeded = true
            swEnabled = s.get("enabled")?.asBoolean ?: true
            swMutual = s.get("blockMutual")?.asBoolean ?: false
            swBroadcast = s.get("broadcastMilestone")?.asBoolean ?: true
        }
        a.getAsJsonObject("messages")?.let { m ->
            if (mRedeemed.text.isEmpty()) mRedeemed.text = m.get("redeemed")?.asString ?: ""
            if (mOwner.text.isEmpty()) mOwner.text = m.get("ownerNotified")?.asString ?: ""
            if (mFull.text.isEmpty()) mFull.text = m.get("codeFull")?.asString ?: ""
            if (mMilestone.text.isEmpty()) mMilestone.text = m.get("milestone")?.asString ?: ""
        }
    }

    /**
     * Stamps local messages with the current time; that time is what onSync compares against
     * server toast times.
     */
    private fun say(s: String) { status = s; statusMs = System.currentTimeMillis() }

    /**
     * Only the current tab's boxes get clicks, keys and characters, so boxes on hidden tabs never
     * react to input.
     */
    private fun fields(): List<HTextField> = when (tab) {
        TAB_PLAYERS -> listOf(searchField)
        TAB_SETTINGS -> listOf(fUses, fRedeem, fLength, fHours, fPrefix)
        TAB_MESSAGES -> listOf(mRedeemed, mOwner, mFull, mMilestone)
        else -> emptyList()
    }

    // --- render ---
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Hit regions and hover are reset before anything is drawn, so nothing from the previous
        // frame remains clickable or shows a tooltip.
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        hover = null

        // panel สูงสุด 400x250 กลางจอ (หดตามจอเล็ก)
        val pw = min(PANEL_W, field_22789 - 20)
        // The panel is at most 400x250 and keeps 10 px free on each side. For example, with
        // field_22789 = 300, pw = min(400, 280) = 280 and px = (300 - 280) / 2 = 10.
        val ph = min(PANEL_H, field_22790 - 20)
        val px = (field_22789 - pw) / 2
        val py = (field_22790 - ph) / 2
        HUi.panel(ctx, px, py, pw, ph)

        // ปุ่มกลับมุมซ้ายบน
        ctx.method_25303(field_22793, "§7‹ Back", px + 8, py + 7, 0xFFFFFF)
        // The Back hit box starts 2 px left of and above the text, and is the text width plus 4 px
        // wide and 12 px tall.
        hits.add(InHit(px + 6, py + 5, field_22793.method_1727("§7‹ Back") + 4, 12) { _, _ -> method_25419() })

        GameUi.title(ctx, field_22793, "INVITE ADMIN", px + pw / 2, py + 4)

        // แถบแท็บ (HUi.button = ปุ่มมาตรฐาน ไม่ใช่ widget Button — วาดเอง)
        val ix = px + PAD
        // Inner width: with a full 400 px panel and PAD 10, iw = 380.
        val iw = pw - PAD * 2
        drawTabs(ctx, ix, py + 22, iw, mouseX, mouseY)

        // footer: [บันทึก (แท็บ 3/4 เท่านั้น)][ Done ] + สถานะทางซ้าย
        val footerY = py + ph - 26
        // The body runs from 44 px below the panel top to 6 px above the footer, which sits 26 px
        // above the panel bottom.
        val bodyY = py + 44
        drawBody(ctx, ix, bodyY, iw, footerY - 6, mouseX, mouseY)

        // Footer buttons are laid out right to left from the inner right edge. After the loop, bx
        // is the x of the leftmost button, and that value limits how wide the status text may be.
        var bx = px + pw - PAD
        val doneW = 74
        bx -= doneW
        HUi.button(ctx, field_22793, bx, footerY, doneW, 16, mouseX, mouseY, -298551080, "Done")
        hits.add(InHit(bx, footerY, doneW, 16) { _, _ -> HUi.click(); method_25419() })

        // Save appears only on the two tabs that save() handles, which are also the tabs where
        // Enter saves.
        if (tab == TAB_SETTINGS || tab == TAB_MESSAGES) {
            val saveW = 110
            bx -= saveW + 4
            HUi.button(ctx, field_22793, bx, footerY, saveW, 16, mouseX, mouseY, -870406580, "Save")
            hits.add(InHit(bx, footerY, saveW, 16) { _, _ -> HUi.click(); save() })
        }
        if (status.isNotEmpty() && System.currentTimeMillis() - statusMs < 12000)
            // The status is trimmed to the space left of the buttons, minus 6 px.
            ctx.method_25303(field_22793, HUi.trimW(field_22793, status, bx - ix - 6), ix, HUi.centerY(field_22793, footerY, 16), 0xFFFFFF)

        super.method_25394(ctx, mouseX, mouseY, delta)
        // The tooltip is drawn after everything else, including the super call, so it lies on top
        // of the whole frame.
        InUi.tooltip(ctx, field_22793, hover, mouseX, mouseY) // ลอยทับสุด
    }

    private fun drawTabs(ctx: class_332, x: Int, y: Int, w: Int, mx: Int, my: Int) {
        val gap = 4
        // Tab width: with w = 380 and five tabs, tw = (380 - 16) / 5 = 72, so tab 2 starts at x +
        // 2 * 76.
        val tw = (w - gap * (TABS.size - 1)) / TABS.size
        TABS.forEachIndexed { i, name ->
            val tx = x + i * (tw + gap)
            val bg = if (i == tab) -298551080 else -1440599474
            HUi.button(ctx, field_22793, tx, y, tw, 16, mx, my, bg, name)
            hits.add(InHit(tx, y, tw, 16) { _, _ ->
                HUi.click()
                // Focus is cleared before tab changes, because afterwards fields() no longer
                // returns the old tab's boxes and they would stay focused.
                fields().forEach { it.focused = false }
                tab = i
            })
        }
    }

    private fun drawBody(ctx: class_332, x: Int, y: Int, w: Int, bottom: Int, mx: Int, my: Int) {
        when (tab) {
            TAB_MILESTONE -> drawMilestoneTab(ctx, x, y, w, bottom, mx, my)
            TAB_REDEEM -> drawRedeemTab(ctx, x, y, w, bottom, mx, my)
            TAB_PLAYERS -> drawPlayersTab(ctx, x, y, w, bottom, mx, my)
            TAB_SETTINGS -> drawSettingsTab(ctx, x, y, w, bottom, mx, my)
            TAB_MESSAGES -> drawMessagesTab(ctx, x, y, w, bottom, mx, my)
        }
    }

    // ---------- tab 1: milestone ----------
    private fun drawMilestoneTab(ctx: class_332, x: Int, y: Int, w: Int, bottom: Int, mx: Int, my: Int) {
        // Currency symbol read from the admin object, falling back to the given default when the
        // key is missing or JSON null.
        val sym = adminStr("currencySymbol", ":pokedollar:")
        ctx.method_25303(field_22793, HUi.trimW(field_22793, "§7รางวัลของเจ้าของโค้ด §8(นับคนที่เอาโค้ดไปใส่)", w), x, y, 0xFFFFFF)
        val listTop = y + 12
        val rowH = 22
        val cw = w - 8
        val ms = InState.admin?.getAsJsonArray("milestones")
        // The add row counts as one extra row, e.g. 3 milestones give (3 + 1) * 22 = 88 px of
        // content.
        msContentH = ((ms?.size() ?: 0) + 1) * rowH // ต่อท้ายคือแถว "+ เพิ่ม" เลื่อนไปกับรายการ ไม่ค้างล่าง
        msViewH = bottom - listTop
        // Clamped to the maximum scroll: with 88 px of content and a 60 px view, the offset stays
        // within 0..28. A list that fits gives a maximum of 0.
        msSm.tick((msContentH - msViewH).coerceAtLeast(0))
        ctx.method_44379(x, listTop, x + w, bottom)
        // The first row starts above listTop by the scroll offset. Rows drawn here are limited to
        // the list rectangle given to method_44379, up to method_44380.
        var ry = listTop - msScroll
        ms?.forEachIndexed { i, el ->
            val o = el.asJsonObject
            // A row is drawn if any part of it overlaps the list; rows wholly outside are only
            // skipped over.
            if (ry + rowH >= listTop && ry <= bottom) drawMilestoneRow(ctx, o, x, ry, cw, rowH, mx, my, sym, i, listTop, bottom)
            ry += rowH
        }
        if (ry + rowH >= listTop && ry <= bottom) {
            // ah is -1 only when the add button lies fully inside the list. A partly clipped
            // button is still drawn but gets no hit region.
            val ah = if (ry >= listTop && ry + 18 <= bottom) -1 else 18
            HUi.button(ctx, field_22793, x, ry + 2, 150, 18, mx, my, -870406580, "+ Add Milestone")
            if (ah == -1) hits.add(InHit(x, ry + 2, 150, 18) { _, _ ->
                HUi.click()
                // Opens the reward editor with an empty reward array and 1 as its number. The
                // callback sends the count and rewards from the editor with an empty id, whereas
                // Edit sends the row's id.
                field_22787?.method_1507(InRewardEditScreen(this, "ขั้นรางวัลใหม่", JsonArray(), 1) { c, rs ->
                    InNet.send("admin_save_milestone") { addProperty("id", ""); addProperty("count", c); add("rewards", rs) }
                })
            })
        }
        ctx.method_44380()
        // Scrollbar drawn 3 px in from the right edge. The first lambda stores the bar it receives
        // as dragBar; the second passes a position to msSm.drag.
        InUi.scrollbar(ctx, x + w - 3, listTop, bottom, msContentH, msScroll, hits, { dragBar = it }) { msSm.drag(it) }
    }

    private fun drawMilestoneRow(ctx: class_332, o: JsonObject, x: Int, ry: Int, w: Int, rowH: Int,
                                  mx: Int, my: Int, sym: String, index: Int, listTop: Int, listBottom: Int) {
        val id = o.get("id")?.asString ?: ""
        val count = o.get("count")?.asInt ?: 0

        // Alternating shade by index, ending 1 px above the next row so rows look separated.
        ctx.method_25294(x, ry, x + w, ry + rowH - 1, if (index % 2 == 0) 0x33000000 else 0x22000000)

        val label = "§f$count §7คน"
        val textY = HUi.centerY(field_22793, ry, rowH - 1)
        ctx.method_25303(field_22793, label, x + 4, textY, 0xFFFFFF)

        // Controls are placed from the right: a 16 px delete button at the edge, then a 44 px Edit
        // button with a 4 px gap before it.
        val delX = x + w - 16
        val editW = 44
        val editX = delX - editW - 4
        // Centers 16 px buttons in the row: with rowH 22, innerY = ry + (21 - 16) / 2 = ry + 2.
        val innerY = ry + (rowH - 1 - 16) / 2
        // ปุ่มที่ถูกตัดขอบรายการไม่รับคลิก
        val ah = if (innerY >= listTop && innerY + 16 <= listBottom) -1 else 18

        HUi.button(ctx, field_22793, editX, innerY, editW, 16, mx, my, -298551080, "Edit")
        if (ah == -1) hits.add(InHit(editX, innerY, editW, 16) { _, _ ->
            HUi.click()
            val rs = o.getAsJsonArray("rewards") ?: JsonArray()
            // The editor gets a deepCopy, so its changes never touch the array held in InState;
            // the result is sent as admin_save_milestone with this row's id.
            field_22787?.method_1507(InRewardEditScreen(this, "ขั้น $count คน", rs.deepCopy(), count) { c, rewards ->
                InNet.send("admin_save_milestone") { addProperty("id", id); addProperty("count", c); add("rewards", rewards) }
            })
        })

        // Armed only for this id and within 4000 ms of the first press. A press 5 s later arms
        // again instead of deleting.
        val armed = confirmDelete == id && System.currentTimeMillis() - confirmMs < 4000
        InUi.markBtn(ctx, field_22793, delX, innerY, 16, mx, my, -859819970, if (armed) "§f?" else "§f✖")
        if (ah == -1) hits.add(InHit(delX, innerY, 16, 16) { _, _ ->
            HUi.click()
            // The second press clears the armed id and sends the delete. The first press records
            // the id and time and puts a hint in the status line.
            if (armed) { confirmDelete = ""; InNet.send("admin_del_milestone") { addProperty("id", id) } }
            else { confirmDelete = id; confirmMs = System.currentTimeMillis(); say("§eกดกากบาทอีกครั้งเพื่อลบขั้น $count คน") }
        })

        // Reward chips start 6 px after the count label and must end 4 px before Edit.
        val chipsX = x + 4 + field_22793.method_1727(label) + 6
        val (chips, over) = InUi.layout(field_22793, o.getAsJsonArray("rewards"), chipsX, editX - 4, sym)
        // InUi.layout returns the chips that fit plus an overflow count. Only when both are empty
        // is the "no rewards" text shown.
        if (chips.isEmpty() && over == 0) {
            ctx.method_25303(field_22793, "§8ยังไม่มีรางวัล", chipsX, textY, 0xFFFFFF)
        } else {
            // A hovered chip is kept in hover so render can draw its tooltip last.
            InUi.draw(ctx, field_22793, chips, over, chipsX, ry, rowH - 1, mx, my, sym)?.let { hover = it }
        }
    }

    // ---------- tab 2: rewards for redeeming codes + owed status ----------
    private fun drawRedeemTab(ctx: class_332, x: Int, y: Int, w: Int, bottom: Int, mx: Int, my: Int) {
        val sym = adminStr("currencySymbol", ":pokedollar:")
        ctx.method_25303(field_22793, "§7รางวัลของคนที่เอาโค้ดคนอื่นมาใส่", x, y, 0xFFFFFF)
        ctx.method_25303(field_22793, "§8ได้ทุกครั้งที่ใส่โค้ดสำเร็จ · ส่งเข้า Mail ทันที", x, y + 12, 0xFFFFFF)
        // A missing array becomes an empty one, so the card shows the "no rewards set" text.
        val rewards = InState.admin?.getAsJsonArray("redeemRewards") ?: JsonArray()
        val cy = y + 28
        ctx.method_25294(x, cy, x + w, cy + 26, 0x5522324E)
        ctx.method_25294(x, cy, x + w, cy + 1, -0xd3d3ce)
        if (rewards.isEmpty()) ctx.method_25303(field_22793, "§8ยังไม่ได้ตั้งรางวัล", x + 6, HUi.centerY(field_22793, cy, 26), 0xFFFFFF)
        else { val (chips, over) = InUi.layout(field_22793, rewards, x + 6, x + w - 6, sym); InUi.draw(ctx, field_22793, chips, over, x + 6, cy + 5, 16, mx, my, sym)?.let { hover = it } }
        HUi.button(ctx, field_22793, x, cy + 34, 140, 18, mx, my, -298551080, "Edit Rewards")
        hits.add(InHit(x, cy + 34, 140, 18) { _, _ ->
            HUi.click()
            // Passes null where milestones pass a count; the callback ignores its first argument
            // and sends only the rewards.
            field_22787?.method_1507(InRewardEditScreen(this, "รางวัลคนที่ใส่โค้ด", rewards.deepCopy(), null) { _, rs ->
                InNet.send("admin_save_redeem") { add("rewards", rs) }
            })
        })
        // สถานะ Mail / Premium / ค้างส่ง
        var sy = cy + 60
        // Missing status keys read as 0 or false, so the lines show the not-installed texts and no
        // owed line.
        val owed = InState.admin?.get("owed")?.asInt ?: 0
        val mail = InState.admin?.get("mailReady")?.asBoolean ?: false
        val premium = InState.admin?.get("premiumInstalled")?.asBoolean ?: false
        val premMax = InState.admin?.get("premiumMaxDays")?.asInt ?: 0
        val lines = buildList {
            add(if (mail) "§aMail พร้อมใช้งาน" else "§cยังไม่มีมอด Mail §7— รางวัลจะค้างรอจนติดตั้ง")
            add(if (premium) (if (premMax > 0) "§aPremium พร้อมใช้งาน §7(ต่อครั้งไม่เกิน $premMax วัน)" else "§aPremium พร้อมใช้งาน")
                else "§7ยังไม่มีมอด Premium §8— ตั้งได้ แต่ยังแจกไม่ได้")
            // The owed line is added only when the count is positive, so the list has three or
            // four lines.
            if (owed > 0) add("§eมีรางวัลค้างส่ง §f$owed §eชิ้น §7— ระบบจะทยอยส่งเอง")
            val rec = InState.admin?.get("records")?.asInt ?: 0
            add("§8ผู้เล่นทั้งหมดที่มีโค้ด: §7$rec")
        }
        // Lines are 11 px apart and only whole lines are drawn: 40 px of space gives 3 lines even
        // if 4 exist.
        val fit = ((bottom - sy) / 11).coerceAtMost(lines.size)
        for (i in 0 until fit) { ctx.method_25303(field_22793, HUi.trimW(field_22793, lines[i], w), x, sy, 0xFFFFFF); sy += 11 }
    }

    // ---------- tab 3: player search ----------
    private fun drawPlayersTab(ctx: class_332, x: Int, y: Int, w: Int, bottom: Int, mx: Int, my: Int) {
        // The search box leaves 76 px for a 6 px gap and the 70 px Search button.
        val fw = w - 76
        searchField.x = x
        searchField.y = y
        searchField.w = fw
        searchField.render(ctx, field_22793)

        val bx = x + fw + 6
        HUi.button(ctx, field_22793, bx, y, 70, 15, mx, my, -298551080, "Search")
        hits.add(InHit(bx, y, 70, 15) { _, _ ->
            HUi.click()
            // A new search snaps the list back to the top before the trimmed query is sent.
            plScroll = 0
            InNet.send("admin_players") { addProperty("q", searchField.text.trim()) }
        })
        // total = จำนวนที่พบทั้งหมด, shown = จำนวนแถวที่ส่งมา
        val pls = InState.players
        val total = pls?.get("total")?.asInt ?: 0
        val shown = pls?.get("shown")?.asInt ?: 0
        // If the server sends fewer rows than it found, e.g. 50 of 120, the header says so and
        // suggests narrowing the search.
        val head = if (total > shown) "§7แสดง §f$shown §7จาก §f$total §8(ค้นให้แคบลงเพื่อเห็นที่เหลือ)"
                   else "§7พบ §f$total §7คน §8(รวมคนออฟไลน์)"
        ctx.method_25303(field_22793, HUi.trimW(field_22793, head, w), x, y + 20, 0xFFFFFF)

        val listTop = y + 33
        val rowH = 18
        val cw = w - 8
        val rows = pls?.getAsJsonArray("rows")
        // Unlike the milestone list, there is no extra row, so an empty result has 0 content
        // height.
        plContentH = (rows?.size() ?: 0) * rowH
        plViewH = bottom - listTop
        // Ticked before the empty check returns, so the offset is still clamped when the list is
        // empty.
        plSm.tick((plContentH - plViewH).coerceAtLeast(0))
        if (rows == null || rows.isEmpty()) {
            ctx.method_25300(field_22793, "§8ไม่พบผู้เล่น", x + w / 2, listTop + 8, 0xFFFFFF)
            return
        }

        ctx.method_44379(x, listTop, x + w, bottom)
        var ry = listTop - plScroll
        rows.forEachIndexed { i, el ->
            val o = el.asJsonObject
            if (ry + rowH >= listTop && ry <= bottom) {
                // Hover also needs the pointer inside the list area, so a clipped row is not
                // highlighted from outside the list.
                val hovRow = mx in x until x + cw && my in ry until ry + rowH - 1 && my in listTop until bottom
                ctx.method_25294(x, ry, x + cw, ry + rowH - 1, if (hovRow) 0x55253040 else if (i % 2 == 0) 0x33000000 else 0x22000000)
                val ty = HUi.centerY(field_22793, ry, rowH - 1)
                val used = o.get("used")?.asInt ?: 0
                val cap = o.get("cap")?.asInt ?: 0
                val right = "§7ใช้ §f$used§7/§f$cap §8· ใส่ ${o.get("redeemedCount")?.asInt ?: 0}"
                val rw = field_22793.method_1727(right)
                // Name and code are trimmed to leave room for the right-hand usage text plus 12
                // px.
                ctx.method_25303(field_22793, HUi.trimW(field_22793, "§f${o.get("name")?.asString ?: "?"} §8${o.get("code")?.asString ?: ""}", cw - rw - 12), x + 4, ty, 0xFFFFFF)
                ctx.method_25303(field_22793, right, x + cw - rw - 4, ty, 0xFFFFFF)
                // Only a fully visible row is clickable; a click asks the server for details by
                // the row's uuid.
                if (ry >= listTop && ry + rowH - 1 <= bottom) {
                    val uuid = o.get("uuid")?.asString ?: ""
                    hits.add(InHit(x, ry, cw, rowH - 1) { _, _ -> HUi.click(); InNet.send("admin_detail") { addProperty("uuid", uuid) } })
                }
            }
            ry += rowH
        }
        ctx.method_44380()
        InUi.scrollbar(ctx, x + w - 3, listTop, bottom, plContentH, plScroll, hits, { dragBar = it }) { plSm.drag(it) }
    }

    // ---------- tab 4: settings (การ์ดเดียว 2 คอลัมน์ + toggle แทน checkbox) ----------
    private fun drawSettingsTab(ctx: class_332, x: Int, y: Int, w: Int, bottom: Int, mx: Int, my: Int) {
        // Two columns with a 6 px gap: w = 380 gives colW = 187, so each box is 187 - 100 = 87 px
        // wide.
        val colW = (w - 6) / 2
        val lx = x
        val rx = x + colW + 6
        val labW = 100
        var ly = y
        var ry = y
        val rowH = 20
        // แถวที่ล้นขอบล่าง → ย้ายกล่องออกนอกจอ
        fun settingsNumRow(f: HTextField, cx: Int, cy: Int, label: String) {
            // A row that would pass the bottom is not drawn, and its box is moved off screen so it
            // keeps no on-screen position from an earlier frame.
            if (cy + 15 > bottom) { f.x = -1000; f.y = -1000; return }
            ctx.method_25303(field_22793, HUi.trimW(field_22793, label, labW - 4), cx, HUi.centerY(field_22793, cy, 15), 0xFFFFFF)
            f.x = cx + labW
            f.y = cy
            f.w = colW - labW
            f.render(ctx, field_22793)
        }
        // สวิตช์ = ปุ่มเต็มความกว้างคอลัมน์
        fun settingsToggle(cx: Int, cy: Int, on: Boolean, label: String, onClick: () -> Unit) {
            // Toggles are colored buttons the width of a column; the click only flips the local
            // switch, and Save sends it.
            val bg = if (on) -870406580 else -1440599474
            HUi.button(ctx, field_22793, cx, cy, colW, 16, mx, my, bg,
                (if (on) "§f✔ " else "§7✖ ") + label)
            hits.add(InHit(cx, cy, colW, 16) { _, _ -> HUi.click(); onClick() })
        }
        settingsNumRow(fUses, lx, ly, "§7ใช้ได้/โค้ด")
        ly += rowH
        settingsNumRow(fRedeem, lx, ly, "§7ใส่ได้/คน")
        ly += rowH
        settingsNumRow(fLength, lx, ly, "§7ความยาวโค้ด")
        ly += rowH
        settingsNumRow(fHours, lx, ly, "§7เล่นครบ (ชม.)")
        ly += rowH
        settingsNumRow(fPrefix, rx, ry, "§7คำนำหน้า")
        ry += rowH
        settingsToggle(rx, ry, swEnabled, "Enabled") { swEnabled = !swEnabled }
        ry += rowH
        settingsToggle(rx, ry, swMutual, "Block Mutual") { swMutual = !swMutual }
        ry += rowH
        settingsToggle(rx, ry, swBroadcast, "Broadcast") { swBroadcast = !swBroadcast }
        ry += rowH
        // Notes start 4 px below whichever column ends lower.
        var ny = maxOf(ly, ry) + 4
        val notes = listOf(
            "§8ใช้ได้/โค้ด = โค้ด 1 อันถูกใส่ได้กี่ครั้ง",
            "§8ใส่ได้/คน = 1 คนใส่โค้ดคนอื่นได้กี่โค้ด",
            "§8ความยาวโค้ด มีผลกับโค้ดที่แจกใหม่เท่านั้น",
            "§8เล่นครบ (ชม.) 0 = ปิด · Block Mutual = ห้ามใส่กันไปมา"
        )
        val fit = ((bottom - ny) / 11).coerceAtMost(notes.size)
        for (i in 0 until fit) { ctx.method_25303(field_22793, HUi.trimW(field_22793, notes[i], w), x, ny, 0xFFFFFF); ny += 11 }
    }

    // ---------- tab 5: messages (free-form template — server แทน {owner} {count} {player}) ----------
    private fun drawMessagesTab(ctx: class_332, x: Int, y: Int, w: Int, bottom: Int, mx: Int, my: Int) {
        var cy = y
        fun row(f: HTextField, label: String) {
            // A row needs 28 px (label, then box 11 px below). cy moves 30 px only when a row is
            // drawn, so after one row is skipped, all later rows are skipped too.
            if (cy + 28 > bottom) { f.x = -1000; f.y = -1000; return }
            ctx.method_25303(field_22793, label, x, cy, 0xFFFFFF)
            f.x = x
            f.y = cy + 11
            f.w = w
            f.render(ctx, field_22793)
            cy += 30
        }
        row(mRedeemed, "§7ใส่โค้ดสำเร็จ §8{owner}")
        row(mOwner, "§7แจ้งเจ้าของโค้ด §8{player} {owner} {used} {max}")
        row(mFull, "§7โค้ดถูกใช้ครบ §8{owner}")
        row(mMilestone, "§7ถึง Milestone §8{owner} {count}")
        // The color hint is drawn only if a full 11 px line still fits.
        if (cy + 11 <= bottom)
            ctx.method_25303(field_22793, HUi.trimW(field_22793, "§8ใส่สีด้วย &a &c &e &6 &7 …", w), x, cy, 0xFFFFFF)
    }

    // --- actions ---
    private fun adminStr(key: String, def: String): String =
        InState.admin?.get(key)?.let { if (it.isJsonNull) def else it.asString } ?: def

    private fun save() {
        when (tab) {
            TAB_SETTINGS -> InNet.send("admin_save_settings") {
                addProperty("enabled", swEnabled)
                // Text that is not a number falls back to 0, 1, 4 and 0; the prefix and the
                // message templates are sent untrimmed.
                addProperty("maxUsesPerCode", fUses.text.trim().toIntOrNull() ?: 0)
                addProperty("maxRedeemPerPlayer", fRedeem.text.trim().toIntOrNull() ?: 1)
                addProperty("codeLength", fLength.text.trim().toIntOrNull() ?: 4)
                addProperty("codePrefix", fPrefix.text)
                addProperty("blockMutual", swMutual)
                addProperty("minPlayHours", fHours.text.trim().toIntOrNull() ?: 0)
                addProperty("broadcastMilestone", swBroadcast)
            }
            TAB_MESSAGES -> InNet.send("admin_save_messages") {
                addProperty("redeemed", mRedeemed.text)
                addProperty("ownerNotified", mOwner.text)
                addProperty("codeFull", mFull.text)
                addProperty("milestone", mMilestone.text)
            }
            else -> {}
        }
        // Set after sending; a later server toast replaces it through onSync if its time is newer.
        say("§7กำลังบันทึก...")
    }

    // --- input ---
    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            // Every box on the current tab sees the press before any hit region runs, so a press
            // on a button still reaches the boxes.
            fields().forEach { it.click(mx, my) }
            // Searches from the last added region down and runs only the first match, then
            // consumes the press.
            for (i in hits.indices.reversed()) if (hits[i].inside(mx, my)) { hits[i].action(mx, my); return true }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // While a bar is dragged, the pointer y is mapped to a scroll value between the bar's top
        // and bottom for its content height.
        dragBar?.let { b -> b.onScroll(InUi.scrollTo(my, b.top, b.bottom, b.contentH)); return true }
        return super.method_25403(mx, my, button, dragX, dragY)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        // Any release ends a drag, so later drag events go to the superclass.
        dragBar = null
        return super.method_25406(mx, my, button)
    }

    /**
     * Only the two list tabs scroll; the event is reported as handled on every tab.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        when (tab) {
            TAB_MILESTONE -> msSm.wheel(v)
            TAB_PLAYERS -> plSm.wheel(v)
        }
        return true
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // any() stops at the first box that takes the character, so at most one box consumes it.
        if (fields().any { it.charTyped(chr) }) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(key: Int, sc: Int, modifiers: Int): Boolean {
        if (fields().any { it.keyPressed(key) }) return true
        // Either of these two keys re-runs the search on the Players tab and saves on Settings and
        // Message. On other tabs it falls through to the next check.
        if (key == 257 || key == 335) {
            when (tab) {
                TAB_PLAYERS -> {
                    plScroll = 0
                    InNet.send("admin_players") { addProperty("q", searchField.text.trim()) }
                    return true
                }
                TAB_SETTINGS, TAB_MESSAGES -> { save(); return true }
            }
        }
        // This key closes the screen the same way Back and Done do.
        if (key == 256) { method_25419(); return true }
        return super.method_25404(key, sc, modifiers)
    }

    override fun method_25419() {
        // Returns to the screen that opened this one; parent may be null.
        field_22787?.method_1507(parent)
    }

    companion object {
        /**
         * The panel size is an upper bound, shrunk on small windows. The tab constants are indexes
         * into TABS, so their order must match the list.
         */
        private const val PANEL_W = 400
        private const val PANEL_H = 250
        private const val PAD = 10
        private const val TAB_MILESTONE = 0
        private const val TAB_REDEEM = 1
        private const val TAB_PLAYERS = 2
        private const val TAB_SETTINGS = 3
        private const val TAB_MESSAGES = 4
        private val TABS = listOf("Milestone", "Redeem", "Players", "Settings", "Message")
    }
}
