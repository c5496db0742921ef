/*
 * Draws a fixed-size, centred party panel whose body depends on OpenPacClientState: a loading
 * line, the member list beside an actions column, the pending-invite list, or a create button. On
 * init it asks the server for party info, fits the GUI scale and centres the panel, then preloads
 * skins. Each render clears and rebuilds the hits list of clickable rectangles in panel
 * coordinates. A left click divides the cursor by the scale and runs the last matching hit, so
 * clicks act on whatever the latest frame drew. The single GridScroller is shared by the member
 * and invite lists and gets wheel, drag and release events before super does.
 */
package dev.melrito.openpac.client

import dev.obdanix.client.PartyComboActions
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.client.SkinCache
import dev.melrito.network.OnlinePlayerInfo
import dev.melrito.openpac.PartyActionPayload
import dev.melrito.openpac.PartyMemberInfo
import dev.melrito.openpac.RequestPartyInfoPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * "PARTY CLAIM" panel: party members, pending invites and actions.
 * Drawing and hit-testing use panel coordinates (cursor divided by the fitted GUI scale).
 */
@Environment(EnvType.CLIENT)
class PartyClaimScreen(
    private val parent: class_437?,
) : class_437(class_2561.method_43470("Party Claim")) {

    private companion object {
        const val W = 354
        const val PAD = 12
        const val TITLE_H = 22
        const val HEADER_H = 14
        const val ROW_H = 26
        const val GAP = 3
        const val MAX_VIS = 5           // rows visible; more => scrollbar
        const val FACE = 18
        const val LEFT_W = 200
        const val BTN_H = 18
        const val BTN_GAP = 6
    }
    /**
     * Panel height in panel units, used with W for the fit scale and centring; it is separate from
     * the screen height field_22790.
     */
    private val height = 205

    /** Fixed 5-row viewport with a scrollbar over the list. */
    private val bar = GridScroller(1, MAX_VIS, ROW_H + GAP)
    /**
     * Index of the first visible list entry, read from the scroller on every access.
     */
    private val scroll get() = bar.firstRow
    /**
     * Panel-space cursor from the last render, kept so drawScrollbar can hover-test without
     * parameters; it is -1 before the first frame.
     */
    private var lastMx = -1;
    private var lastMy = -1

    // GUI-scale fit and centred panel origin.
    private var scale = 1f;
    private var panelX = 0;
    private var panelY = 0
    /**
     * r holds left, top, right and bottom, and the click test treats it as half-open: left and top
     * are inside, right and bottom are not.
     */
    private class Hit(val r: IntArray, val action: () -> Unit)

    /**
     * Filled only during render, in draw order, which makes the last match the topmost one when
     * clicking.
     */
    private val hits = ArrayList<Hit>()

    override fun method_25421() = false

    override fun method_25426() {
        super.method_25426()
        ClientPlayNetworking.send(RequestPartyInfoPayload())
        // Adds an 8-unit margin on each axis. Example: an 854-pixel-wide screen at scale 2 gives
        // (427 - 354) / 2 = 36 for panelX.
        scale = GameUi.fitScale(field_22789, field_22790, W + 8, height + 8)
        panelX = ((field_22789 / scale).toInt() - W) / 2
        panelY = ((field_22790 / scale).toInt() - height) / 2
        // warm the skin cache for every listed player
        val s = OpenPacClientState
        // Members and invites are merged into one preload list as they are, without removing
        // duplicates.
        val all = (s.members + s.pendingInvites).map { OnlinePlayerInfo(it.name, it.uuid) }
        if (all.isNotEmpty()) SkinCache.preload(all)
    }

    override fun method_25394(g: class_332, rmx: Int, rmy: Int, partial: Float) {
        method_25420(g, rmx, rmy, partial)
        // Everything up to the matching pop at the end of render is drawn in panel units.
        g.method_51448().method_22903(); g.method_51448().method_22905(scale, scale, 1f)
        // Integer truncation keeps hover tests on the same grid that the buttons are drawn on.
        val mx = (rmx / scale).toInt(); val my = (rmy / scale).toInt()
        lastMx = mx; lastMy = my
        val s = OpenPacClientState
        // Clearing here means rectangles from a previous layout, such as a vanished kick button,
        // can never be clicked.
        hits.clear()
        GameUi.panel(g, panelX, panelY, W, height)

        // Title bar: "‹ ESC" left, "PARTY CLAIM" centred, count right.
        g.method_51433(field_22793, "‹ ESC", panelX + PAD, panelY + PAD, 9079442, false)
        GameUi.title(g, field_22793, "PARTY CLAIM", panelX + W / 2, panelY + PAD)
        // Shows the member count when in a party, otherwise the invite count, otherwise nothing.
        val countStr = when { s.hasParty -> s.members.size.toString(); s.pendingInvites.isNotEmpty() -> s.pendingInvites.size.toString(); else -> "" }
        if (countStr.isNotEmpty()) g.method_51433(field_22793, countStr, panelX + W - PAD - field_22793.method_1727(countStr), panelY + PAD, -865972, false)
        GameUi.divider(g, panelX + PAD, panelX + W - PAD, panelY + PAD + TITLE_H - 2)
        // Row area starts at panelY + 12 + 22 + 14 = panelY + 48, and section headers sit 11 units
        // above it.
        val top = panelY + PAD + TITLE_H + HEADER_H

        if (!s.isLoaded) {
            g.method_51433(field_22793, "กำลังโหลด...", panelX + PAD, top + 8, 9079442, false)
        } else if (s.hasParty) {
            // The owner flag wins. Otherwise the rank comes from the entry matching selfUuid,
            // falling back to MEMBER when there is no match.
            val selfRank = if (s.isOwner) "OWNER" else (s.members.firstOrNull { it.uuid == s.selfUuid }?.rank ?: "MEMBER")
            GameUi.header(g, field_22793, "Party members", panelX + PAD, top - 11)
            drawMembers(g, s.members, top, mx, my, selfRank, s.selfUuid)
            drawActions(g, top, selfRank, mx, my)
        } else if (s.pendingInvites.isNotEmpty()) {
            GameUi.header(g, field_22793, "Pending invites", panelX + PAD, top - 11)
            drawInvites(g, top, mx, my)
        } else {
            drawCreate(g, top, mx, my)
        }
        g.method_51448().method_22909()
    }

    /**
     * Only rectangles registered here can be clicked; GameUi.button alone only draws.
     */
    private fun add(r: IntArray, a: () -> Unit) { hits.add(Hit(r, a)) }
    private fun btn(g: class_332, x: Int, y: Int, w: Int, hH: Int, label: String, st: GameUi.Style, mx: Int, my: Int, a: () -> Unit) {
        add(GameUi.button(g, field_22793, x, y, w, hH, label, st, mx, my), a)
    }

    // ---------- no party: create ----------
    private fun drawCreate(g: class_332, top: Int, mx: Int, my: Int) {
        val l1 = "คุณยังไม่ได้อยู่ในปาร์ตี้"
        val l2 = "สร้างปาร์ตี้เพื่อแชร์ที่ดินกับเพื่อน"
        g.method_51433(field_22793, l1, panelX + (W - field_22793.method_1727(l1)) / 2, top + 30, 16777215, false)
        g.method_51433(field_22793, l2, panelX + (W - field_22793.method_1727(l2)) / 2, top + 44, 9079442, false)
        val bw = 140
        // Button top is panelY + 205 - 12 - 18 - 10 = panelY + 165, near the panel bottom.
        btn(g, panelX + (W - bw) / 2, panelY + height - PAD - BTN_H - 10, bw, BTN_H, "Create Party", GameUi.Style.PRIMARY, mx, my) { ClientPlayNetworking.send(PartyActionPayload("create")) }
    }

    // ---------- invites (accept/decline) ----------
    private fun drawInvites(g: class_332, top: Int, mx: Int, my: Int) {
        val list = OpenPacClientState.pendingInvites
        val listW = W - PAD - PAD
        bar.update(list.size)
        // When the scroller is active, rows give up 8 units on the right for the bar.
        val rowW = listW - if (bar.active) 8 else 0
        // top + 142, the bottom edge of the five-row viewport.
        val clipBot = top + MAX_VIS * (ROW_H + GAP) - GAP
        GameUi.scissor(g, scale, panelX + 1, top, panelX + W - 1, clipBot)
        // The inclusive range allows one row beyond MAX_VIS, which can show partly once bar.subPx
        // shifts rows up; getOrNull stops the loop at the list end.
        for (k in 0..list.size.coerceAtMost(MAX_VIS)) {
            val inv = list.getOrNull(k + scroll) ?: break
            val x = panelX + PAD; val y = top + k * (ROW_H + GAP) - bar.subPx
            val live = y + 5 >= top && y + ROW_H - 5 <= clipBot          // buttons fully inside viewport
            // A partly hidden row gets a -1 cursor, so it shows no hover and registers no hit.
            val bmx = if (live) mx else -1; val bmy = if (live) my else -1
            GameUi.inset(g, x, y, rowW, ROW_H)
            g.method_25294(x, y, x + 3, y + ROW_H, -865972)
            PartyUi.face(g, field_22793, inv.uuid, inv.name, x + 8, y + (ROW_H - FACE) / 2, FACE)
            val bw = 60; val by = y + (ROW_H - 16) / 2
            // Decline sits at the right edge and Accept 4 units to its left. Example with no
            // scrollbar, rowW 330: decX = x + 264, accX = x + 200, nx = x + 32, textMax = 162.
            val decX = x + rowW - 6 - bw; val accX = decX - 4 - bw; val nx = x + 8 + FACE + 6; val textMax = accX - 6 - nx
            g.method_51433(field_22793, field_22793.method_27523(inv.name, textMax), nx, y + 4, 16777215, false)
            g.method_51433(field_22793, field_22793.method_27523("ชวนคุณเข้าปาร์ตี้", textMax), nx, y + 15, 9079442, false)
            val ra = GameUi.button(g, field_22793, accX, by, bw, 16, "Accept", GameUi.Style.SUCCESS, bmx, bmy)
            val rd = GameUi.button(g, field_22793, decX, by, bw, 16, "Decline", GameUi.Style.DANGER, bmx, bmy)
            if (live) {
                add(ra) { ClientPlayNetworking.send(PartyActionPayload("invite_accept", inv.uuid)) }
                add(rd) { ClientPlayNetworking.send(PartyActionPayload("invite_decline", inv.uuid)) }
            }
        }
        g.method_44380()
        // The bar sits at the right edge of the invite list.
        drawScrollbar(g, top, list.size, panelX + W - PAD - 4)
    }

    // ---------- member panel ----------
    private fun drawMembers(g: class_332, list: List<PartyMemberInfo>, top: Int, mx: Int, my: Int, selfRank: String, selfUuid: String?) {
        val leftW = LEFT_W
        bar.update(list.size)
        // The member list is LEFT_W = 200 wide, leaving the right column for drawActions.
        val rowW = leftW - if (bar.active) 8 else 0
        val x = panelX + PAD
        val clipBot = top + MAX_VIS * (ROW_H + GAP) - GAP
        GameUi.scissor(g, scale, x, top, x + leftW, clipBot)
        for (k in 0..list.size.coerceAtMost(MAX_VIS)) {
            val m = list.getOrNull(k + scroll) ?: break
            val y = top + k * (ROW_H + GAP) - bar.subPx
            // Hover needs the whole row inside the viewport as well as the cursor over it, so
            // clipped rows never offer Kick.
            val hov = mx in x until x + rowW && my in maxOf(y, top) until minOf(y + ROW_H, clipBot) && y >= top && y + ROW_H <= clipBot
            GameUi.inset(g, x, y, rowW, ROW_H)
            g.method_25294(x, y, x + 3, y + ROW_H, PartyUi.rankBar(m.rank))
            PartyUi.face(g, field_22793, m.uuid, m.name, x + 8, y + (ROW_H - FACE) / 2, FACE)
            val nx = x + 8 + FACE + 6
            // The Kick button appears only on the hovered row, and only when the rank rules allow
            // it.
            val canKick = hov && canKick(selfRank, m.rank, m.uuid == selfUuid)
            // Example: rowW 200 and nx - x = 32 give textMax = 200 - 32 - 6 = 162, or 122 when
            // room is kept for Kick.
            val kickW = 36; val textMax = rowW - (nx - x) - 6 - if (canKick) kickW + 4 else 0
            val you = if (m.uuid == selfUuid) " (คุณ)" else ""
            val youW = field_22793.method_1727(you)
            g.method_51433(field_22793, field_22793.method_27523(m.name, textMax - youW), nx, y + 4, 16777215, false)
            // The suffix starts at the width of the truncated name, so it follows the name
            // directly.
            if (you.isNotEmpty()) g.method_51433(field_22793, you, nx + field_22793.method_1727(field_22793.method_27523(m.name, textMax - youW)), y + 4, -865972, false)
            g.method_51433(field_22793, PartyUi.rankLabel(m.rank), nx, y + 15, PartyUi.rankText(m.rank), false)
            if (canKick) {
                btn(g, x + rowW - 5 - kickW, y + 6, kickW, 14, "Kick", GameUi.Style.DANGER, mx, my) {
                    // Passes this screen as the parent of the confirmation screen.
                    class_310.method_1551().method_1507(PartyKickConfirmScreen(this, m.name))
                }
            }
        }
        g.method_44380()
        drawScrollbar(g, top, list.size, x + leftW - 4)
    }

    // ---------- action panel ----------
    private fun drawActions(g: class_332, top: Int, selfRank: String, mx: Int, my: Int) {
        // divX = panelX + 220, so the action column starts at panelX + 229 and is 354 - 12 - 229 =
        // 113 wide.
        val divX = panelX + PAD + LEFT_W + 8
        g.method_25294(divX, top - 12, divX + 1, panelY + height - PAD, -13882318)
        val x = divX + 9
        val w = panelX + W - PAD - x
        GameUi.header(g, field_22793, "Actions", x, top - 11)
        val mc = class_310.method_1551()
        // Any rank other than OWNER, ADMIN or MODERATOR gets only Leave.
        val acts = when (selfRank) {
            "OWNER" -> listOf(
                Triple<String, GameUi.Style, () -> Unit>("Invite", GameUi.Style.PRIMARY) { mc.method_1507(PartyInviteScreen(this)) },
                Triple<String, GameUi.Style, () -> Unit>("Rank", GameUi.Style.SECONDARY) { mc.method_1507(PartyMemberSelectScreen(this, "rank")) },
                Triple<String, GameUi.Style, () -> Unit>("Transfer", GameUi.Style.SECONDARY) { mc.method_1507(PartyMemberSelectScreen(this, "transfer")) },
                Triple<String, GameUi.Style, () -> Unit>("Destroy", GameUi.Style.DANGER) { mc.method_1507(PartyDestroyScreen(this)) },
            )
            "ADMIN", "MODERATOR" -> listOf(
                Triple<String, GameUi.Style, () -> Unit>("Invite", GameUi.Style.PRIMARY) { mc.method_1507(PartyInviteScreen(this)) },
                Triple<String, GameUi.Style, () -> Unit>("Leave", GameUi.Style.DANGER) { leave() },
            )
            else -> listOf(Triple<String, GameUi.Style, () -> Unit>("Leave", GameUi.Style.DANGER) { leave() })
        }
        // Rank actions are stacked 24 units apart from the row-area top.
        acts.forEachIndexed { i, (label, st, run) -> btn(g, x, top + i * 24, w, BTN_H, label, st, mx, my, run) }
        if (selfRank == "OWNER") {
            // Combo actions continue directly below the rank actions, stepping 22 units per entry.
            var ax = top + acts.size * 24
            // Party-scoped combo actions, shown to the owner only.
            for (a in PartyComboActions.actions(this)) {
                if (a.enabled) btn(g, x, ax, w, BTN_H, a.label, a.style, mx, my, a.run)
                else GameUi.button(g, field_22793, x, ax, w, BTN_H, a.label, GameUi.Style.SECONDARY, -1, -1)
                ax += 22
            }
        }
    }

    /**
     * After sending leave, the screen is closed outright rather than returning to parent.
     */
    private fun leave() { ClientPlayNetworking.send(PartyActionPayload("leave")); class_310.method_1551().method_1507(null) }

    private fun drawScrollbar(g: class_332, top: Int, total: Int, x: Int) =
        bar.render(g, x, top, MAX_VIS * (ROW_H + GAP) - GAP, lastMx, lastMy)

    /**
     * Nobody can kick themselves or the owner, and the owner can kick anyone else. Otherwise the
     * viewer needs a strictly higher rank, with unknown ranks counting as 0. Example: ADMIN over
     * MODERATOR is 2 > 1, so true; MODERATOR over MODERATOR is false.
     */
    private fun canKick(viewer: String, target: String, isSelf: Boolean): Boolean {
        if (isSelf || target == "OWNER") return false
        if (viewer == "OWNER") return true
        val ord = mapOf("MEMBER" to 0, "MODERATOR" to 1, "ADMIN" to 2)
        return (ord[viewer] ?: 0) > (ord[target] ?: 0)
    }

    // ---------- input (cursor in screen px → panel coords) ----------
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean = bar.scrolled(v) || super.method_25401(mx, my, h, v)
    /**
     * Only the y coordinate is scaled, since the scroller drags vertically in panel units.
     */
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean = bar.dragged(my / scale) || super.method_25403(mx, my, b, dx, dy)
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean = bar.released() || super.method_25406(mx, my, b)
    /**
     * Only the left button is handled: the scrollbar gets first claim, then the topmost hit
     * rectangle, and anything else goes to super.
     */
    override fun method_25402(rmx: Double, rmy: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = rmx / scale; val my = rmy / scale
            if (bar.clicked(mx, my)) return true
            hits.lastOrNull { mx >= it.r[0] && mx < it.r[2] && my >= it.r[1] && my < it.r[3] }?.let { PacSounds.click(); it.action(); return true }
        }
        return super.method_25402(rmx, rmy, button)
    }
    /**
     * Key 256 is GLFW Escape, which returns to parent and may be null.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean { if (keyCode == 256) { PacSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }; return super.method_25404(keyCode, scanCode, modifiers) }
}
