/*
 * Draws a quick-menu panel: a profile column on the left, an optional strip of pending TPA
 * requests above a scrolling grid of config group cards, optional Boss and Tournament side panels,
 * and an edit button for admins. layout() sizes and centres everything from the group count, the
 * pending TPA count and whether a side panel exists, then stores a key that the draw pass compares
 * each time to decide whether to run layout again. All drawing and hit-testing happen in a virtual
 * space, which is the real size divided by scale. Each draw pass records the clickable rectangles
 * and the hovered card, and the click handler tests them in a fixed priority order, so clicks
 * always act on what the last draw produced.
 */
package dev.melrito.client

import dev.gardaren.client.TournamentMenuBridge as TournamentPanelBridge
import dev.sybelor.client.PmNames
import dev.melrito.config.GroupType
import dev.melrito.config.MenuGroup
import dev.melrito.network.MenuButtonClickPayload
import dev.melrito.network.RequestMenuConfigPayload
import dev.melrito.network.RequestOpenGtsPayload
import dev.melrito.network.TpaResponsePayload

import java.util.Optional
import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

/**
 * The superclass gets ClientMenuState.menuTitle once, at construction. drawTitle reads the same
 * value again on every draw, so a later change shows up in the drawn title but not in the value
 * passed to the superclass.
 */
@Environment(EnvType.CLIENT)
class QuickMenuScreen : class_437(class_2561.method_43470(ClientMenuState.menuTitle)) {

    /**
     * Scroll state for the card grid. perRow reads its cols, and layout caps the rows at its
     * visibleRows, so both the card columns and the panel height follow this object.
     */
    private val grid = GridScroller(3, 2, 80)
    /**
     * Stays -1 while no card is under the mouse. drawGroupCards resets and sets it, so the click
     * handler acts on the card hovered in the last drawn frame.
     */
    private var hoveredIndex = -1
    /**
     * Rebuilt by every drawTpaStrip call. Each Hit rectangle is read as left, top, right, bottom,
     * with right and bottom exclusive.
     */
    private val tpaHits = ArrayList<Hit>()
    /** ปุ่มกดค้างเพื่อรับคำขอ TPA */
    private val hold = HoldButton()
    /** พื้นที่คลิกในแถบ TPA (ปุ่ม Deny / "ดูทั้งหมด") พร้อม action */
    private class Hit(val r: IntArray, val action: () -> Unit)

    private var tpaH = 0                  // px; 0 = ไม่มี request (แถบหายไป)
    private var layoutKey = ""            // detect resize / gui-scale / tpa-appear
    private var scale = 1f               // ย่อทั้งหน้าให้พอดีจอ
    /**
     * Both card values are reset from CARD_SIZE and CARD_PAD in every layout call, so these
     * initial values only matter before the first layout.
     */
    private var cardSize = 72
    private var cardPad = 8
    private val model = SkinModelView(true)
    /**
     * Left, top, right and bottom of the Close button, returned by GameUi.button in drawProfile.
     * The click test also requires right > left, so the unset value never matches.
     */
    private var closeRect = intArrayOf(0, 0, 0, 0)

    /** ทุก group — แสดงเป็นการ์ดเดียวกัน */
    private val allGroups: List<MenuGroup> get() = ClientMenuState.groups

    private val perRow get() = grid.cols

    /**
     * Maps an action name to x, y, width and height. This differs from the corner form used by
     * closeRect and tpaHits. The map is cleared and refilled on every draw, so it holds keys only
     * while the boss panel is shown.
     */
    private val bossBtns = HashMap<String, IntArray>()
    /**
     * The last SNBT string that was parsed, together with its result in bossIconStack. The string
     * is parsed again only when it changes.
     */
    private var bossIconStr = ""
    private var bossIconStack: class_1799? = null
    private val leftW = 110
    private val sideGap = 12

    /**
     * The grid rectangle in virtual coordinates, set by layout. It is shared by drawPanel,
     * drawTpaStrip and drawGroupCards.
     */
    private var gridX = 0; private var gridY = 0; private var gridW = 0; private var gridH = 0
    /**
     * The height reserved for the profile column. The Close button in drawProfile starts at top +
     * 152 and is 18 tall, which ends at 170.
     */
    private val leftH = 170
    /** ปุ่มแก้ไขเมนู — ขวาบนของกล่อง, แสดงตอน admin */
    private var editBtnRect = intArrayOf(0, 0, 0, 0)

    /** เปลี่ยนเมื่อไหร่ → จัด layout ใหม่ */
    private fun currentLayoutKey(): String {
        // Changes in the pending TPA count beyond TPA_ROWS only flip the overflow flag, so they do
        // not trigger a layout. For example, 12 groups, 3 requests, a side panel and a size of 854
        // by 480 give "12|2|true|true|854|480".
        val n = FtbClientState.pendingTpa.size
        val shown = n.coerceAtMost(TPA_ROWS)
        val side = BossPanelBridge.state() != null || TournamentPanelBridge.state() != null
        return "${allGroups.size}|$shown|${n > shown}|$side|$field_22789|$field_22790"
    }

    private fun layout() {
        val groups = allGroups
        // Clamping to at least 1 keeps one row of height for an empty group list. Capping at
        // visibleRows lets further rows scroll instead of growing the panel.
        val r = grid.totalRows(groups.size).coerceIn(1, grid.visibleRows)
        val tpaN = FtbClientState.pendingTpa.size
        // Example: 3 requests show 2 rows, so tpaH = 14 + 2 × (38 + 3) + 11 + 4 = 111. A single
        // request gives 14 + 41 + 4 = 59.
        val shown = tpaN.coerceAtMost(TPA_ROWS)
        // header + แถว request + บรรทัด "+N" (ถ้ามี)
        tpaH = if (shown == 0) 0 else 14 + shown * (TPA_ROW_H + 3) + (if (tpaN > shown) 11 else 0) + 4

        cardSize = CARD_SIZE; cardPad = CARD_PAD
        // With perRow columns, each card takes cardSize + cardPad. gridH is r × 80 + 8 for the
        // default constants.
        gridW = perRow * (cardSize + cardPad) + cardPad + 8      // +8 = ที่ของ scrollbar
        gridH = r * (cardSize + cardPad) + cardPad
        // The horizontal sum is sideGap + leftW + 10 + gridW + sideGap, which is gridW + 144. The
        // height takes whichever is taller, the TPA strip plus grid or the 170-px profile column.
        panelW = sideGap + leftW + 10 + gridW + sideGap
        panelH = PANEL_PAD_Y + TITLE_H + 8 + maxOf(tpaH + gridH, leftH) + sideGap
        // เผื่อที่ให้แผงข้าง (Boss/Tournament) ทั้งสองฝั่ง
        val sidePanelW = if (BossPanelBridge.state() != null || TournamentPanelBridge.state() != null) 98 + 6 + 4 else 0
        scale = GameUi.fitScale(field_22789, field_22790, panelW + sidePanelW * 2 + 8, panelH + 8)
        model.scale = scale                                    // ให้ hit-test ของตัวละครตรงกัน

        // This must run after scale is set, because vw and vh divide the real size by scale. The
        // panel is centred in the virtual space that the pose scaling later maps onto the real
        // screen.
        panelX = (vw - panelW) / 2; panelY = (vh - panelH) / 2

        // Menu grid: เว้น TPA strip (ถ้ามี)
        gridX = panelX + sideGap + leftW + 10
        // The grid starts below the TPA strip. When there are no requests tpaH is 0, and the grid
        // sits right under the title area.
        gridY = contentTop() + tpaH

        // The key is stored last, so the next draw sees the same key and skips layout until
        // something it covers changes.
        layoutKey = currentLayoutKey()
    }
    private var panelX = 0; private var panelY = 0; private var panelW = 0; private var panelH = 0

    // ---- virtual (auto-scaled) screen size ----
    private val vw get() = (field_22789 / scale).toInt()
    private val vh get() = (field_22790 / scale).toInt()

    /**
     * The top of the content area under the title band. The profile column, the TPA strip and the
     * grid all start here.
     */
    private fun contentTop() = panelY + PANEL_PAD_Y + TITLE_H + 8

    override fun method_25426() {
        super.method_25426()
        // Layout runs once at setup. After that, the draw pass runs it again only when
        // currentLayoutKey differs.
        layout()
    }

    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        // The background is drawn before the pose is scaled, so it covers the real, unscaled area.
        method_25420(context, realX, realY, delta)
        if (layoutKey != currentLayoutKey()) layout()   // รีไซส์/gui-scale/TPA appear → จัดใหม่
        // วาดในพื้นที่ที่ย่อแล้ว: mouse แปลงตาม scale เพื่อให้ hit ตรง
        context.method_51448().method_22903()
        // Every later drawing call is multiplied by scale until the pop at the end. This is why
        // the mouse position is divided by scale before it reaches renderScaled.
        context.method_51448().method_22905(scale, scale, 1.0f)
        renderScaled(context, (realX / scale).toInt(), (realY / scale).toInt())
        context.method_51448().method_22909()
    }

    private fun renderScaled(g: class_332, mouseX: Int, mouseY: Int) {
        // The calls run in stacking order, and later calls draw on top. The side panels and the
        // edit button come after the grid so they stay visible over it.
        drawPanel(g)
        drawTitle(g)
        drawProfile(g, mouseX, mouseY)
        drawTpaStrip(g, mouseX, mouseY)
        drawGroupCards(g, mouseX, mouseY)
        drawBossPanel(g, mouseX, mouseY)
        drawTournamentPanel(g, mouseX, mouseY)
        drawEditButton(g, mouseX, mouseY)
    }

    /** ปุ่มแก้ไขเมนู — ขวาบนของกล่อง, admin เท่านั้น */
    private fun drawEditButton(g: class_332, mouseX: Int, mouseY: Int) {
        // Reset on every draw, so a player who is not an admin has no clickable edit area left
        // over from an earlier frame.
        editBtnRect = intArrayOf(0, 0, 0, 0)
        if (!isAdmin()) return
        val w = 42; val h = 14
        val x = panelX + panelW - w - 6; val y = panelY + PANEL_PAD_Y + 1
        editBtnRect = GameUi.button(g, field_22793, x, y, w, h, "✎ Edit", GameUi.Style.SECONDARY, mouseX, mouseY)
    }

    // ===== Tournament side panel =====
    private val tourBtns = HashMap<String, IntArray>()

    private fun drawTournamentPanel(g: class_332, mouseX: Int, mouseY: Int) {
        // Cleared first, so the Ready button can be clicked only in frames where the panel was
        // drawn without the player being ready.
        tourBtns.clear()
        val st = TournamentPanelBridge.state() ?: return
        g.method_51452()
        // [2]=opponent [3]=arena [4]=timeLeft [5]=mode [6]=myReady [7]=oppReady [8]=oppUuid [9]=noShowSecs
        val opp = st.getOrElse(2) { "?" }
        val arena = st.getOrElse(3) { "-1" }
        val timeLeft = st.getOrElse(4) { "0" }.toLongOrNull() ?: 0L
        val mode = st.getOrElse(5) { "NORMAL" }
        val myReady = st.getOrElse(6) { "0" } == "1"
        val oppReady = st.getOrElse(7) { "0" } == "1"
        // A missing or malformed UUID becomes null. This leads to the plain square placeholder
        // instead of a face texture.
        val oppUuid = runCatching { UUID.fromString(st.getOrElse(8) { "" }) }.getOrNull()
        // -1 means no no-show countdown. Any value of 0 or more replaces the arena timer. For
        // example, 75 is shown as 1:15.
        val noShow = st.getOrElse(9) { "-1" }.toLongOrNull() ?: -1L

        val tpW = 98; val tpH = 98
        // The panel sits left of the main panel, but it is clamped to 4 px from the virtual left
        // edge when there is too little room.
        var tpX = panelX - tpW - 6; if (tpX < 4) tpX = 4
        val tpY = panelY
        GameUi.panel(g, tpX, tpY, tpW, tpH)
        val title = if (mode == "REMATCH") "REMATCH" else "YOUR MATCH"
        g.method_25300(field_22793, title, tpX + tpW / 2, tpY + 4, 0xFFF2C94C.toInt())

        // ——— opponent head ———
        val hs = 32; val hx = tpX + (tpW - hs) / 2; val hy = tpY + 16
        g.method_25294(hx - 2, hy - 2, hx + hs + 2, hy + hs + 2, 0xFFCC2222.toInt())
        g.method_25294(hx - 1, hy - 1, hx + hs + 1, hy + hs + 1, 0xFF441111.toInt())
        val face = oppUuid?.let { SkinCache.getFaceTexture(it, opp) }
        if (face != null) SkinAvatar.drawFace(g, face, hx, hy, hs)
        else g.method_25294(hx, hy, hx + hs, hy + hs, 0xFF222244.toInt())
        g.method_25300(field_22793, "§f" + trimTo(opp, tpW - 8), tpX + tpW / 2, tpY + 50, 0xFFFFFF)

        // ——— timer: นับถอยหลัง no-show ถ้ามี ไม่งั้นเวลาที่เหลือของแมตช์ ———
        if (noShow >= 0) {
            val m = noShow / 60; val s = noShow % 60
            g.method_25300(field_22793, "§cตกรอบใน §e${m}:${s.toString().padStart(2, '0')}", tpX + tpW / 2, tpY + 62, 0xFFFFFF)
        } else {
            val m = timeLeft / 60; val s = timeLeft % 60
            val arenaTxt = "§7Arena §f$arena §8· §e${m}:${s.toString().padStart(2, '0')}"
            // The text turns red once 30 seconds or fewer remain in the match.
            g.method_25300(field_22793, arenaTxt, tpX + tpW / 2, tpY + 62, if (timeLeft <= 30) 0xFF7777 else 0xCCCCCC)
        }

        // ——— ready / wait ———
        val by = tpY + 74
        // When already ready, only status text is drawn and no entry goes into tourBtns, so the
        // player cannot press Ready twice.
        if (myReady) {
            g.method_25300(field_22793, if (oppReady) "§aทั้งคู่พร้อม!" else "§7รอคู่แข่ง...", tpX + tpW / 2, by + 12, 0xFFFFFF)
        } else {
            GameUi.button(g, field_22793, tpX + 6, by, tpW - 12, 18, "Ready", GameUi.Style.SUCCESS, mouseX, mouseY)
            tourBtns["ready"] = intArrayOf(tpX + 6, by, tpW - 12, 18)
        }
    }

    // ===== Boss side panel =====
    private fun drawBossPanel(g: class_332, mouseX: Int, mouseY: Int) {
        bossBtns.clear()
        val st = BossPanelBridge.state() ?: return
        val name = st.getOrElse(1) { "" }
        val icon = st.getOrElse(2) { "" }
        val joined = st.getOrElse(3) { "0" } == "1"

        val bpW = 98
        // The height follows the button rows. Not joined gives 52 + 2 × 22 + 4 = 100, and joined
        // gives 78.
        val rows = if (joined) 1 else 2
        val bpH = 52 + rows * 22 + 4
        var bpX = panelX + panelW + 6
        // If the panel would pass the right edge of the virtual screen, it is moved inside the
        // main panel's right edge instead.
        if (bpX + bpW > vw) bpX = panelX + panelW - bpW - 4
        val bpY = panelY
        GameUi.panel(g, bpX, bpY, bpW, bpH)
        g.method_25300(field_22793, trimTo(name.ifBlank { "Boss" }, bpW - 6), bpX + bpW / 2, bpY + 4, 0xFFF2C94C.toInt())
        drawBossIcon(g, icon, bpX + (bpW - 32) / 2, bpY + 15)

        var by = bpY + 16 + 36
        // half = 43 for a width of 98. The left button covers x + 4 to x + 47 and the right one
        // starts at x + 51, which leaves a 4-px gap.
        val half = (bpW - 12) / 2
        if (!joined) {
            bossButton(g, "join", bpX + 4, by, half, "Accept", mouseX, mouseY, GameUi.Style.SUCCESS)
            bossButton(g, "cancel", bpX + 8 + half, by, half, "Cancel", mouseX, mouseY, GameUi.Style.SECONDARY)
            by += 22
            bossButton(g, "reward", bpX + 4, by, bpW - 8, "Reward", mouseX, mouseY, GameUi.Style.PRIMARY)
        } else {
            bossButton(g, "reward", bpX + 4, by, half, "Reward", mouseX, mouseY, GameUi.Style.PRIMARY)
            bossButton(g, "leave", bpX + 8 + half, by, half, "Leave", mouseX, mouseY, GameUi.Style.DANGER)
        }
    }

    private fun bossButton(
        g: class_332, action: String, x: Int, y: Int, w: Int, label: String,
        mouseX: Int, mouseY: Int, style: GameUi.Style,
    ) {
        val h = 18
        GameUi.button(g, field_22793, x, y, w, h, label, style, mouseX, mouseY)
        // Stored as x, y, width and height. The click handler tests with inclusive ranges from
        // b[0] to b[0] + b[2].
        bossBtns[action] = intArrayOf(x, y, w, h)
    }

    /** ไอคอนบอสจาก SNBT — parse ใหม่เฉพาะตอนค่าเปลี่ยน */
    private fun drawBossIcon(g: class_332, snbt: String, x: Int, y: Int) {
        if (snbt.isBlank()) return
        // Parsing runs only when the string differs from the cached one. A failure or a missing
        // registry caches null, and no further parse is attempted until the string changes.
        if (snbt != bossIconStr) {
            bossIconStr = snbt
            bossIconStack = try {
                val reg = class_310.method_1551().field_1687?.method_30349()
                if (reg != null) class_1799.method_57360(reg, class_2522.method_10718(snbt)).orElse(null) else null
            } catch (e: Throwable) {
                null
            }
        }
        val stack = bossIconStack ?: return
        val m = g.method_51448()
        m.method_22903()
        m.method_22904(x.toDouble(), y.toDouble(), 0.0)
        // The stack is drawn at twice its size from the translated corner, so it fills the 32-px
        // slot that drawBossPanel centres.
        m.method_22905(2.0f, 2.0f, 1.0f)
        g.method_51427(stack, 0, 0)
        m.method_22909()
    }

    /**
     * Returns false when field_1724 is null.
     */
    private fun isAdmin(): Boolean = class_310.method_1551().field_1724?.method_5687(2) ?: false

    /** แถบคำขอ TPA เหนือ grid — แสดงสูงสุด 2 request; เกินนั้นแสดง "+N · ดูทั้งหมด" → popup */
    private fun drawTpaStrip(g: class_332, mouseX: Int, mouseY: Int) {
        tpaHits.clear()
        // This is called before the early return, so the hold button's per-frame state still
        // advances in frames where the strip is hidden.
        hold.beginFrame()                         // frame tick สำหรับ state ค้างของปุ่ม hold
        if (tpaH == 0) return
        val font = this.field_22793
        // A copy is taken because answerTpa removes entries from pendingTpa, which can happen
        // inside the loop below through the hold or Deny callbacks.
        val all = FtbClientState.pendingTpa.toList()
        var y = contentTop(); val x = gridX; val w = gridW
        GameUi.header(g, font, "TPA requests", x, y + 1)
        val c = "${all.size}"; g.method_51433(font, c, x + w - font.method_1727(c), y + 1, 0xFFF2C94C.toInt(), false)
        y += 14
        val now = System.currentTimeMillis()
        for (r in all.take(TPA_ROWS)) {
            GameUi.inset(g, x, y, w, TPA_ROW_H)
            g.method_25294(x, y, x + 2, y + TPA_ROW_H, 0xFFF2C94C.toInt())
            val uid = runCatching { UUID.fromString(r.uuid) }.getOrNull()
            val face = uid?.let { SkinCache.getFaceTexture(it, r.name) }
            if (face != null) SkinAvatar.drawFace(g, face, x + 5, y + 3, 14)
            // The remaining seconds are the request's timeout minus the whole seconds since it was
            // received, and never below 0. For example, a 60-s timeout received 45.5 s ago shows
            // "15s".
            val left = (r.timeoutSeconds - ((now - r.receivedAt) / 1000).toInt()).coerceAtLeast(0)
            val sec = "${left}s"; val secX = x + w - 6 - font.method_1727(sec)
            // The name gets the space between the avatar column at x + 25 and the seconds text,
            // less 4 px.
            val nameMax = secX - 4 - (x + 25)
            g.method_51433(font, font.method_27523(r.name, nameMax), x + 25, y + 7, 0xFFFFFF, false)
            // The countdown turns red at 10 seconds or fewer.
            g.method_51433(font, sec, secX, y + 7, if (left <= 10) 0xD04A42 else 0x8A8A92, false)
            // แถวปุ่ม: [Hold to accept][Deny]
            val bby = y + 14 + 6; val bh = 15; val denyW = 44; val gap = 3
            val denyX = x + w - 4 - denyW
            // The hold button is keyed by request uuid. It stretches from x + 5 to 3 px before
            // Deny and answers with accept once the hold completes.
            hold.render(g, font, r.uuid, x + 5, bby, denyX - gap - (x + 5), bh,
                "Hold to accept", mouseX, mouseY) { answerTpa(r, true) }
            tpaHits.add(Hit(GameUi.button(g, font, denyX, bby, denyW, bh, "Deny", GameUi.Style.DANGER, mouseX, mouseY)) { answerTpa(r, false) })
            y += TPA_ROW_H + 3
        }
        // เกินแถวที่แสดง → "ดูทั้งหมด" เปิด popup
        if (all.size > TPA_ROWS) {
            val more = "+${all.size - TPA_ROWS} · ดูทั้งหมด"
            val mw = font.method_1727(more)
            // The hover test uses the same rectangle that is added to tpaHits below, so the
            // highlight matches what is clickable.
            val hov = mouseX in (x + w - mw) until (x + w) && mouseY in y until (y + 9)
            g.method_51433(font, more, x + w - mw, y, if (hov) 0xFFFFD968.toInt() else 0xFFF2C94C.toInt(), false)
            tpaHits.add(Hit(intArrayOf(x + w - mw, y, x + w, y + 9)) { class_310.method_1551().method_1507(TpaPopup(this)) })
        }
    }

    private fun answerTpa(req: FtbClientState.TpaRequest, accept: Boolean) {
        // The reply names the requester, while the local list is pruned by uuid. Accepting closes
        // the screen and denying keeps it open for the other requests.
        ClientPlayNetworking.send(TpaResponsePayload(req.name, accept))
        FtbClientState.removeTpaRequest(req.uuid)
        if (accept) class_310.method_1551().method_1507(null)
    }

    /** คอลัมน์ซ้าย: ตัวละคร (ลากหมุนได้), ชื่อ + ยศ, สถานะ Premium และปุ่ม Close */
    private fun drawProfile(g: class_332, mouseX: Int, mouseY: Int) {
        val lx = panelX + sideGap
        val top = contentTop()
        // The model gets a 110 by 120 area at the top of the column. The name line is placed at
        // top + 126, just below it.
        model.render(g, field_22793, lx, top, leftW, 120, mouseX, mouseY)

        val profile = class_310.method_1551().field_1724?.method_7334()
        val name = profile?.name ?: ""

        // ----- ชื่อ + rank prefix: ถ้าที่ไม่พอ แสดงเฉพาะชื่อ -----
        val rank = rankPrefix(name, profile?.id)
        val sep = if (rank != null) " " else ""
        val rankW = if (rank != null) field_22793.method_27525(rank) else 0
        val roomForName = leftW - rankW - field_22793.method_1727(sep)
        val shownName = if (roomForName >= 30) trimTo(name, roomForName) else trimTo(name, leftW)
        val showRank = rank != null && roomForName >= 30
        val nameComp: class_2561 = PmNames.paintFor(
            class_2561.method_43470(shownName), profile?.id) ?: class_2561.method_43470(shownName)
        val line = class_2561.method_43473()
        if (showRank) line.method_10852(rank!!).method_10852(class_2561.method_43470(sep))
        line.method_10852(nameComp)
        g.method_51439(field_22793, line, lx + (leftW - field_22793.method_27525(line)) / 2, top + 126, 0xFFFFFF, true)

        // แถว 2: เวลาที่เหลือของ Premium
        val daysLeft = SelfInfoClient.timeLeftText()
        // A null from timeLeftText means no Premium, which is drawn in grey.
        val p2 = if (daysLeft != null) "Premium · $daysLeft" else "ไม่มี Premium"
        val p2Col = if (daysLeft != null) 0xFFF2C94C.toInt() else 0x8A8A92
        val m2 = trimTo(p2, leftW)
        g.method_51433(field_22793, m2, lx + (leftW - field_22793.method_1727(m2)) / 2, top + 137, p2Col, false)

        closeRect = GameUi.button(g, field_22793, lx, top + 152,
            leftW, 18, "Close", GameUi.Style.SECONDARY, mouseX, mouseY)
    }

    /**
     * ยศ = ส่วนหน้าชื่อใน tab-list display name; ถ้าไม่มี ใช้ prefix ของ scoreboard team ของเรา
     * (ต้องมีตัวอักษร/ตัวเลข) ไม่งั้น null
     */
    private fun rankPrefix(name: String, uuid: UUID?): class_2561? {
        val mc = class_310.method_1551()
        // The tab-list name is tried first. The team prefix is used only as a fallback, and only
        // when it contains a letter or digit.
        prefixBefore(uuid?.let { mc.method_1562()?.method_2871(it)?.method_2971() }, name)?.let { return it }
        mc.field_1724?.method_5781()?.method_1144()?.let {
            return if (it.string.any { c -> c.isLetterOrDigit() }) it else null
        }
        return null
    }

    /** ตัดเอา prefix = ส่วนหน้าชื่อใน display name (เก็บ style เดิม);
     *  ไม่เจอชื่อ/ไม่มี prefix → null */
    private fun prefixBefore(text: class_2561?, name: String): class_2561? {
        text ?: return null
        if (name.isEmpty()) return null
        val chunks = ArrayList<Pair<class_2583, String>>()
        // Returning an empty Optional makes the visit go through every styled piece, collecting
        // the text together with its style.
        text.method_27658({ st, s -> chunks.add(st to s); Optional.empty<Boolean>() }, class_2583.field_24360)
        val plain = chunks.joinToString("") { it.second }
        val idx = plain.indexOf(name)
        if (idx <= 0) return null                          // ไม่เจอ หรือชื่ออยู่ต้นข้อความ = ไม่มี prefix
        // Example: "[VIP] Steve" with name "Steve" gives idx 6. Dropping the trailing space leaves
        // cut = 5.
        val cut = plain.substring(0, idx).trimEnd().length // หน้าชื่อ−ช่องว่าง = prefix
        if (cut == 0 || plain.substring(0, cut).none { it.isLetterOrDigit() }) return null // มีแต่สัญลักษณ์ = ไม่นับ
        // ตัดตาม chunk จนครบ cut โดยเก็บ style ของแต่ละ chunk
        val out = class_2561.method_43473(); var pos = 0
        // Continuing the example with chunks "[VIP]" and " Steve", the first chunk gives all 5
        // characters with its style. pos then reaches 5, so the loop stops before the name.
        for ((st, s) in chunks) {
            if (pos >= cut) break
            val take = minOf(s.length, cut - pos)
            out.method_10852(class_2561.method_43470(s.substring(0, take)).method_10862(st))
            // pos grows by the full chunk length, even when only part of it was taken. The loop
            // then ends, because pos is already past cut.
            pos += s.length
        }
        return out
    }

    /** ตัดข้อความให้พอดี maxW px แล้วต่อท้ายด้วย “…” */
    private fun trimTo(s: String, maxW: Int): String {
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        // Characters are dropped one at a time until the text plus "…" fits. If nothing fits, the
        // result is "…" alone.
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    /** คูณช่อง RGB ด้วย [f] (ค่าเริ่มต้น 0.66), คง alpha */
    private fun darker(argb: Int, f: Float = 0.66f): Int {
        val a = argb ushr 24
        // Example with the default factor: 0xFF804020 becomes red 84, green 42 and blue 21. The
        // alpha stays at 0xFF.
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val gch = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (gch shl 8) or b
    }

    private fun drawPanel(g: class_332) {
        GameUi.panel(g, panelX, panelY, panelW, panelH)
        val sepY = panelY + PANEL_PAD_Y + TITLE_H
        // เส้นคั่นใต้หัวข้อ + กรอบพื้นที่ icon (well)
        GameUi.divider(g, panelX + sideGap, panelX + panelW - sideGap, sepY)
        // The well and its corners are drawn before the cards, so the cards render on top of them.
        GameUi.well(g, gridX, gridY, gridW, gridH)
        GameUi.corners(g, gridX, gridY, gridW, gridH, 0xFF3A3A40.toInt(), 4)
    }

    private fun drawTitle(g: class_332) {
        GameUi.title(g, field_22793, ClientMenuState.menuTitle, panelX + panelW / 2,
            panelY + PANEL_PAD_Y + (TITLE_H - field_22793.field_2000) / 2 - 3)
    }

    private fun drawGroupCards(g: class_332, mouseX: Int, mouseY: Int) {
        hoveredIndex = -1
        val groups = allGroups
        // The update comes before the loop reads firstRow and subPx, so the scroll limits match
        // the current group count.
        grid.update(groups.size)
        val startX = gridX + cardPad
        val startY = gridY + cardPad
        val clipTop = gridY + 1
        val clipBot = gridY + gridH - 1

        GameUi.scissor(g, scale, gridX + 1, clipTop, gridX + gridW - 1, clipBot)
        for ((idx, group) in groups.withIndex()) {
            val row = idx / perRow - grid.firstRow
            // row == visibleRows is still drawn, because the subPx offset can pull part of one
            // extra row into view. The scissor hides the overflow.
            if (row < 0 || row > grid.visibleRows) continue
            val cx = startX + (idx % perRow) * (cardSize + cardPad)
            val cy = startY + row * (cardSize + cardPad) - grid.subPx
            // The vertical hover range is clamped to the clip, so a partly hidden card responds
            // only where it is visible.
            val hovered = mouseX in cx..(cx + cardSize - 1) &&
                mouseY in maxOf(cy, clipTop)..(minOf(cy + cardSize, clipBot) - 1)
            if (hovered) hoveredIndex = idx
            drawConfigGroupCard(g, group, cx, cy, hovered)
        }
        g.method_44380()
        // The scrollbar sits in the 8 px that layout reserved on the right of gridW.
        grid.render(g, gridX + gridW - 7, gridY + cardPad, gridH - cardPad * 2, mouseX, mouseY)
    }

    /** การ์ดพื้นไล่สีพร้อมไอคอน item ขนาดใหญ่ ป้ายชื่อ และดาวที่มุมซ้ายบน */
    private fun drawBuiltinCard(
        g: class_332, x: Int, y: Int, hovered: Boolean,
        label: String, item: class_1792, hoverColor: Int, normalColor: Int,
    ) {
        val fillColor = if (hovered) hoverColor else normalColor
        // The fill goes from the base colour to darker(fillColor).
        g.method_25296(x, y, x + cardSize, y + cardSize, fillColor, darker(fillColor))
        if (hovered) {
            g.method_25294(x, y, x + cardSize, y + 1, 0xAABBDDFF.toInt())
            g.method_25294(x, y, x + 1, y + cardSize, 0xAABBDDFF.toInt())
        } else {
            g.method_25294(x, y, x + cardSize, y + 1, 0xFF2C2C32.toInt())
            g.method_25294(x, y, x + 1, y + cardSize, 0x55FFFFFF)
        }
        val lh = field_22793.field_2000 + 6
        val imageAreaH = cardSize - lh
        val pose = g.method_51448()
        pose.method_22903()
        // Subtracting 16 centres the item, which is drawn at twice its size, in the card above the
        // label strip.
        pose.method_22904((x + cardSize / 2 - 16).toDouble(), (y + imageAreaH / 2 - 16).toDouble(), 0.0)
        pose.method_22905(2.0f, 2.0f, 1.0f)
        g.method_51427(class_1799(item), 0, 0)
        pose.method_22909()
        g.method_25294(x, y + cardSize - lh, x + cardSize, y + cardSize, 0x88000000.toInt())
        g.method_25300(field_22793, label, x + cardSize / 2, y + cardSize - lh + 2, if (hovered) 0xFFFFFF else 0xCCCCCC)
        g.method_25294(x + 2, y + 2, x + 14, y + 12, 0xAA224488.toInt())
        g.method_25300(field_22793, "★", x + 8, y + 3, 0xFFDD44)
    }

    /** การ์ดจาก config: สกิน = หน้าของเราเอง (ถ้าใช้ได้), อื่น ๆ = รูป/ไอคอนของ group */
    private fun drawConfigGroupCard(g: class_332, group: MenuGroup, x: Int, y: Int, hovered: Boolean) {
        val cs = cardSize
        GameUi.inset(g, x, y, cs, cs, hovered)
        val lh = field_22793.field_2000 + 6
        val imageAreaH = cs - lh

        // The live face is tried only for SKIN groups. If drawLocalFace returns false, the group's
        // configured image is drawn instead.
        val liveFace = group.type == GroupType.SKIN &&
            SkinAvatar.useLiveFace(group.image, group.imageUrl, group.icon)
        if (!liveFace || !SkinAvatar.drawLocalFace(g, x, y + 2, cs, imageAreaH - 2)) {
            MenuCardImage.draw(g, group.image, group.imageUrl, resolveItem(group.icon, group.iconCustomModelData),
                x, y + 2, cs, imageAreaH - 2)
        }

        // A blank label falls back to the group id.
        val label = if (group.label.isBlank()) group.id else group.label
        GameUi.cardLabel(g, field_22793, label, x, y, cs, lh, hovered)
        // โฟลเดอร์ → badge นับจำนวนของข้างใน มุมขวาบน
        if (GroupDetailScreen.isFolder(group))
            // The badge counts both buttons and sub-groups.
            GameUi.badge(g, field_22793, "${group.buttons.size + group.subGroups.size}", x + cs - 3, y + 3)
    }

    private fun resolveItem(itemId: String, customModelData: Int): class_1799 {
        return try {
            // An unparsable id, or any exception on the way, gives a stack of
            // class_1802.field_8106.
            val id = class_2960.method_12829(itemId) ?: return class_1799(class_1802.field_8106)
            val item = class_7923.field_41178.method_10223(id)
            val stack = class_1799(item)
            // The custom model data component is set only for positive values.
            if (customModelData > 0) {
                stack.method_57379(class_9334.field_49637, class_9280(customModelData))
            }
            stack
        } catch (e: Exception) {
            class_1799(class_1802.field_8106)
        }
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        // Clicks are tested in a fixed order: Close, character model, edit, boss, tournament,
        // hold, TPA hits, scrollbar, then cards. The first match consumes the click.
        val mouseX = realX / scale; val mouseY = realY / scale
        if (button == 0) {
            val c = closeRect
            if (mouseX >= c[0] && mouseX < c[2] && mouseY >= c[1] && mouseY < c[3] && c[2] > c[0]) {
                MenuSounds.click(); method_25419(); return true
            }
            // The model is checked before the edit button, so a click inside the model area starts
            // rotation and stops there.
            if (model.mouseClicked(mouseX, mouseY)) return true      // หมุนตัวละคร
            val er = editBtnRect
            // Admin status is checked again at click time, besides the zero-width check on the
            // rectangle.
            if (isAdmin() && mouseX >= er[0] && mouseX < er[2] && mouseY >= er[1] && mouseY < er[3] && er[2] > er[0]) {
                MenuSounds.click()
                // The screen stays open here. The edit button only requests the image list and the
                // menu config.
                MenuImageCache.requestList()
                ClientPlayNetworking.send(RequestMenuConfigPayload())
                return true
            }
            for ((action, b) in bossBtns) {
                // The coordinates are truncated to Int and tested with inclusive edges.
                if (mouseX.toInt() in b[0]..(b[0] + b[2]) && mouseY.toInt() in b[1]..(b[1] + b[3])) {
                    MenuSounds.click()
                    when (action) {
                        "join" -> { BossPanelBridge.act("join"); class_310.method_1551().method_1507(null) }
                        "reward" -> BossPanelBridge.act("reward")
                        "leave" -> BossPanelBridge.act("leave")
                        "cancel" -> class_310.method_1551().method_1507(null)
                    }
                    return true
                }
            }
            for ((action, b) in tourBtns) {
                if (mouseX.toInt() in b[0]..(b[0] + b[2]) && mouseY.toInt() in b[1]..(b[1] + b[3])) {
                    MenuSounds.click(); TournamentPanelBridge.act(action); return true
                }
            }
            // The hold button gets the press before tpaHits, so pressing it starts a hold instead
            // of an instant action.
            if (hold.pressed(mouseX, mouseY)) { MenuSounds.click(); return true }   // เริ่มกด hold
            tpaHits.firstOrNull { mouseX >= it.r[0] && mouseX < it.r[2] && mouseY >= it.r[1] && mouseY < it.r[3] }?.let {
                MenuSounds.click(); it.action(); return true
            }
            if (grid.clicked(mouseX, mouseY)) return true
            val groups = allGroups
            // A value of -1, or an index left stale after the group list shrank, falls through to
            // the superclass.
            if (hoveredIndex !in 0 until groups.size) return super.method_25402(realX, realY, button)
            MenuSounds.click()
            val g = groups[hoveredIndex]
            when (g.type) {
                GroupType.HOMES -> class_310.method_1551().method_1507(HomeScreen(this))
                GroupType.TELEPORT -> class_310.method_1551().method_1507(TeleportScreen(this))
                GroupType.PAY -> class_310.method_1551().method_1507(PayScreen(this))
                GroupType.GTS -> ClientPlayNetworking.send(RequestOpenGtsPayload())
                GroupType.SKIN -> class_310.method_1551().method_1507(ChangeSkinScreen(this))
                GroupType.GROUP -> {
                    // มีแต่คำสั่ง (ไม่มีลูก) → รันคำสั่งทันที ไม่เปิดหน้ารายละเอียด
                    if (g.commands.isNotEmpty() && g.buttons.isEmpty() && g.subGroups.isEmpty()) {
                        // The screen is closed before the click is sent, so the command's result
                        // is seen outside the menu.
                        class_310.method_1551().method_1507(null)
                        ClientPlayNetworking.send(MenuButtonClickPayload(g.id))
                    } else {
                        // The detail screen gets this screen as its parent, along with an empty
                        // list.
                        class_310.method_1551().method_1507(GroupDetailScreen(g, this, emptyList()))
                    }
                }
            }
            return true
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The grid gets a scaled y value first. The model gets the raw deltas, and the superclass
        // gets the unscaled position.
        if (grid.dragged(mouseY / scale)) return true
        if (model.mouseDragged(dx, dy)) return true               // ลากหมุนตัวละคร
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // This runs before either early return, so a hold always ends on any left release, even
        // when the grid or the model consumes it.
        if (button == 0) hold.released()
        if (button == 0) {
            if (grid.released()) return true
            if (model.mouseReleased()) return true                // หยุดลากหมุน
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // Only the vertical amount scrolls the grid.
        if (grid.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256) {  // GLFW_KEY_ESCAPE
            method_25419(); return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Both Escape and the Close button come here, so the close sound plays on either path.
        MenuSounds.closeMenu()
        super.method_25419()
    }

    override fun method_25421(): Boolean = false

    companion object {
        const val CARD_SIZE = 72
        const val CARD_PAD = 8
        const val PANEL_PAD_X = 24
        const val PANEL_PAD_Y = 20
        const val TITLE_H = 26
        /**
         * At most this many requests are drawn in the strip. Any more appear as the "+N" line that
         * opens TpaPopup.
         */
        const val TPA_ROWS = 2
        const val TPA_ROW_H = 38
    }
}
