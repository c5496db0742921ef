/*
 * Shows a scaled, centered panel that lists the warps held in WarpClientState as a scrollable
 * six-column card grid, with a text filter, a create button, the player's balance and an op-only
 * admin button. Opening the screen asks the server for the list, and each frame reads the shared
 * client state, so cards appear once that state reports loaded. Rendering records the hovered card
 * and the button rectangles, and the mouse handlers then act on those values from the last frame.
 * A left click on a card opens a teleport confirmation, and a right click opens settings for the
 * player's own warps or for any warp when the player is an op.
 */
package dev.melrito.playerwarp.client

import dev.gardaren.client.TField
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.client.SkinAvatar
import dev.melrito.client.SkinCache
import dev.melrito.playerwarp.RequestWarpListPayload
import dev.melrito.playerwarp.WarpActionPayload
import dev.melrito.playerwarp.WarpEntry

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PlayerWarpScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Player Warps")) {

    // ── layout (paged grid) ───────────────────────────────────────────────────
    private val grid = GridScroller(6, 3, 64)   // 3 visible rows; 64 = card 58 + gap 6
    private val search = TField(0, 0, 0, 16, "§8ค้นหาชื่อวาร์ป / ผู้เล่น...", 32)

    private val panelWidth = 438
    /**
     * Three rows give 3 * 58 + 2 * 6 = 186 px of grid height.
     */
    private val gridH = grid.visibleRows * CARD_H + (grid.visibleRows - 1) * GAP
    /**
     * Stacks top padding, title row, search box, gap, grid, gap, button bar and bottom padding: 14
     * + 22 + 16 + 6 + 186 + 10 + 20 + 14 = 288.
     */
    private val panelHeight = 14 + 22 + SEARCH_H + 6 + gridH + 10 + 20 + 14
    /**
     * Set in method_25426. Every layout coordinate in this class is in this scaled space, so mouse
     * positions are divided by it before use.
     */
    private var scale = 1f
    private var panelX = 0
    private var panelY = 0

    /**
     * Index into the filtered list of the card under the mouse during the last render, or -1;
     * click handling relies on it.
     */
    private var hoveredCard = -1
    /**
     * Left, top, right and bottom of the buttons as last drawn; an all-zero rectangle never
     * registers a hit.
     */
    private var createRect = intArrayOf(0, 0, 0, 0)
    private var adminRect = intArrayOf(0, 0, 0, 0)

    /**
     * Recomputed on every access from the current search text. A blank query keeps every warp;
     * otherwise a warp stays when its name or owner name contains the query, ignoring case.
     */
    private val filtered: List<WarpEntry>
        get() {
            val q = search.text.trim()
            return WarpClientState.warps.filter {
                q.isBlank() || it.name.contains(q, ignoreCase = true) || it.ownerName.contains(q, ignoreCase = true)
            }
        }

    override fun method_25426() {
        super.method_25426()
        // Requests a fresh warp list each time this runs; the reply is expected to fill
        // WarpClientState.
        ClientPlayNetworking.send(RequestWarpListPayload())

        // The fit target adds an 8 px margin around the panel.
        scale = GameUi.fitScale(this.field_22789, this.field_22790, panelWidth + 8, panelHeight + 8)
        // Virtual screen size in scaled units, used to center the panel.
        val vw = (this.field_22789 / scale).toInt()
        val vh = (this.field_22790 / scale).toInt()
        panelX = (vw - panelWidth) / 2
        panelY = (vh - panelHeight) / 2

        search.x = panelX + 14
        // The search box sits just under the title row, 14 + 22 px below the panel top.
        search.y = panelY + 14 + 22
        search.w = panelWidth - 28
    }

    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        this.method_25420(context, realX, realY, delta)
        // Everything until the matching pop is drawn scaled, so the mouse coordinates below are
        // converted into the same space.
        context.method_51448().method_22903()
        context.method_51448().method_22905(scale, scale, 1f)
        val mx = (realX / scale).toInt()
        val my = (realY / scale).toInt()

        GameUi.panel(context, panelX, panelY, panelWidth, panelHeight)

        // Header
        context.method_51433(this.field_22793, "‹ ESC", panelX + 14, panelY + 14, 0x8A8A92, false)
        GameUi.title(context, this.field_22793, "PLAYER WARPS", panelX + panelWidth / 2, panelY + 14)
        // A limit of -1 is shown as infinity, giving for example 2/∞; otherwise the text reads
        // like 2/5.
        val limitTxt = if (WarpClientState.maxLimit == -1) "∞" else "${WarpClientState.maxLimit}"
        val countTxt = "${WarpClientState.currentCount}/$limitTxt"
        context.method_51433(
            this.field_22793, countTxt,
            panelX + panelWidth - 14 - field_22793.method_1727(countTxt), panelY + 14,
            0xFFF2C94C.toInt(), false
        )

        // Search
        search.render(context, this.field_22793)
        // A focused search box gets a one-pixel highlight frame just outside its bounds.
        if (search.focused) GameUi.frame(context, search.x - 1, search.y - 1, search.w + 2, search.h + 2, 0xFFF2C94C.toInt())

        // Grid (paged)
        drawGrid(context, panelY + 14 + 22 + SEARCH_H + 6, mx, my)

        // Bottom bar
        drawBottomBar(context, mx, my)

        context.method_51448().method_22909()
    }

    private fun drawGrid(context: class_332, gy: Int, mx: Int, my: Int) {
        // Reset before the early returns so a stale index cannot survive while loading or when the
        // filter leaves nothing.
        hoveredCard = -1
        val list = filtered
        if (!WarpClientState.isLoaded) {
            center(context, "กำลังโหลด...", gy, 0x8A8A92)
            return
        }
        // Shows one message when no warps exist at all and another when the search filtered every
        // warp out.
        if (list.isEmpty()) {
            center(
                context,
                if (search.text.isBlank()) "ยังไม่มีวาร์ป — กด + CREATE WARP เพื่อสร้าง" else "ไม่พบวาร์ปที่ค้นหา",
                gy, 0x8A8A92
            )
            return
        }

        // Gives the scroller the item count before firstRow and subPx are read.
        grid.update(list.size)
        val viewTop = gy
        val viewBottom = gy + gridH
        GameUi.scissor(context, scale, panelX + 1, viewTop, panelX + panelWidth - 1, viewBottom)
        // Iterates visibleRows + 1 rows so a row partly scrolled into view at the bottom is still
        // drawn; the scissor clips its overflow.
        for (r in 0..grid.visibleRows) {
            for (c in 0 until COLS) {
                // Example: with firstRow 2, r 1 and c 3 the index is (1 + 2) * 6 + 3 = 21.
                val idx = (r + grid.firstRow) * COLS + c
                // The break only ends this row, and every later row starts at a larger index, so
                // those rows stop at once too.
                if (idx >= list.size) break
                val cx = panelX + 14 + c * (CARD_W + GAP)
                // subPx shifts every row up, which allows smooth scrolling between whole rows.
                val cy = gy + r * (CARD_H + GAP) - grid.subPx
                // The hover test clamps the card's vertical extent to the visible area, so clipped
                // parts of a card cannot be hovered.
                val hov = mx >= cx && mx < cx + CARD_W && my >= cy.coerceAtLeast(viewTop) && my < (cy + CARD_H).coerceAtMost(viewBottom)
                if (hov) hoveredCard = idx
                drawCard(context, list[idx], cx, cy, hov)
            }
        }
        context.method_44380()

        // The scrollbar is drawn after the clip is disabled, 18 px inside the panel's right edge.
        grid.render(context, panelX + panelWidth - 14 - 4, gy, gridH, mx, my)
    }

    private fun center(context: class_332, text: String, gy: Int, color: Int) {
        context.method_51433(this.field_22793, text, panelX + (panelWidth - field_22793.method_1727(text)) / 2, gy + 20, color, false)
    }

    private fun drawCard(context: class_332, warp: WarpEntry, x: Int, y: Int, hov: Boolean) {
        GameUi.inset(context, x, y, CARD_W, CARD_H, hov)

        // Owner face centered at top
        val fx = x + (CARD_W - FACE) / 2
        val fy = y + 6
        // An owner UUID that fails to parse yields null and falls through to the letter
        // placeholder, the same as a missing skin face.
        val ownerUuid = runCatching { UUID.fromString(warp.ownerUuid) }.getOrNull()
        val face = ownerUuid?.let { SkinCache.getFaceTexture(it, warp.ownerName) }
        if (face != null) {
            SkinAvatar.drawFace(context, face, fx, fy, FACE)
        } else {
            context.method_25294(fx, fy, fx + FACE, fy + FACE, 0xFF2A2A2F.toInt())
            // The placeholder shows the first letter of the owner name in upper case; an empty
            // name gives an empty label.
            GameUi.centerText(context, this.field_22793, warp.ownerName.take(1).uppercase(), fx, fy, FACE, FACE, 0xFFFFFF)
        }

        // Warp name (below head), colored by type — centered, single line (truncated)
        val nameY = fy + FACE + 5
        // Leaves 3 px on each side of the card for the name.
        val name = trim(warp.name, CARD_W - 6)
        context.method_51433(
            this.field_22793, name, x + (CARD_W - field_22793.method_1727(name)) / 2, nameY,
            WarpUi.typeColor(warp.type), false
        )

        // "By <owner>" scaled down, centered
        val sub = 0.72f
        // Own warps read By You in gold; all others show the owner name in grey.
        val rawOwner = if (warp.category == "SELF") "By You" else "By ${warp.ownerName}"
        // Width limit before scaling: (62 - 4) / 0.72 = 80.5, truncated to 80 px, which covers
        // about 58 px of the card once drawn at 0.72.
        val chars = ((CARD_W - 4) / sub).toInt()
        val owner = trim(rawOwner, chars)
        val pose = context.method_51448()
        pose.method_22903()
        // Translates to the card's horizontal center, so drawing the text at x = -width / 2 keeps
        // it centered under the scale.
        pose.method_46416(x + CARD_W / 2f, nameY + 11f, 0f)
        pose.method_22905(sub, sub, 1f)
        context.method_51433(
            this.field_22793, owner, -field_22793.method_1727(owner) / 2, 0,
            if (warp.category == "SELF") 0xFFF2C94C.toInt() else 0x8A8A92, false
        )
        pose.method_22909()
    }

    private fun drawBottomBar(context: class_332, mx: Int, my: Int) {
        // The bar top is panelY + 288 - 34 = panelY + 254.
        val by = panelY + panelHeight - 14 - 20
        val createW = 110
        val adminW = 100

        // When no more warps can be created, the button gets -1 mouse coordinates so it never
        // highlights, and its rectangle is zeroed so clicks ignore it.
        createRect = if (WarpClientState.canCreateMore()) {
            GameUi.button(context, this.field_22793, panelX + 14, by, createW, 20, "+ Create Warp", GameUi.Style.PRIMARY, mx, my)
        } else {
            GameUi.button(context, this.field_22793, panelX + 14, by, createW, 20, "Limit Reached", GameUi.Style.SECONDARY, -1, -1)
            intArrayOf(0, 0, 0, 0)
        }

        // "เงิน <amount> <currency>" — label dimmed, amount highlighted
        val bal = "${WarpUi.fmt(WarpClientState.balance)} ${WarpClientState.currencySymbol}"
        val label = "เงิน "
        // Label and amount are measured together so the pair is centered as one string.
        val tw = field_22793.method_1727(label) + field_22793.method_1727(bal)
        val tx = panelX + (panelWidth - tw) / 2
        val ty = by + 6
        context.method_51433(this.field_22793, label, tx, ty, 0x8A8A92, false)
        context.method_51433(this.field_22793, bal, tx + field_22793.method_1727(label), ty, 0xFFF2C94C.toInt(), false)

        // Non-op players get no button and a zero rectangle.
        adminRect = if (WarpClientState.isOp) {
            GameUi.button(
                context, this.field_22793, panelX + panelWidth - 14 - adminW, by, adminW, 20,
                "Admin Mode", GameUi.Style.SECONDARY, mx, my
            )
        } else intArrayOf(0, 0, 0, 0)
    }

    /**
     * The check r[2] > r[0] rejects zero-width rectangles, so a zeroed one never matches, even at
     * (0, 0). Left and top edges are inclusive; right and bottom edges are exclusive.
     */
    private fun hit(r: IntArray, x: Double, y: Double) = r[2] > r[0] && x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    // ── mouse ─────────────────────────────────────────────────────────────────

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // The grid gets the scroll first; only input it does not consume reaches the base screen.
        if (grid.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Only the vertical position is passed, converted into the scaled layout space like every
        // other coordinate here.
        if (grid.dragged(mouseY / scale)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (grid.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        val x = realX / scale
        val y = realY / scale
        val list = filtered
        val mc = class_310.method_1551()

        if (button == 0) {
            // Runs on every left click before anything else, so the search box sees the click even
            // when a button below consumes it.
            search.click(x, y)
            if (grid.clicked(x, y)) return true
            if (hit(createRect, x, y)) {
                WarpSounds.click()
                mc.method_1507(WarpCreateScreen(this))
                return true
            }
            // isOp is checked as well as the rectangle.
            if (hit(adminRect, x, y) && WarpClientState.isOp) {
                WarpSounds.click()
                mc.method_1507(AdminModeScreen(this))
                return true
            }
            // hoveredCard comes from the last render, while the filtered list is rebuilt here, so
            // the range check keeps a stale index from going out of bounds.
            if (hoveredCard in list.indices) {
                WarpSounds.click()
                openUseConfirm(list[hoveredCard])
                return true
            }
        } else if (button == 1) {
            if (hoveredCard in list.indices) {
                val warp = list[hoveredCard]
                // Settings open only for the player's own warps, or for any warp when the player
                // is an op; any other right click falls through.
                if (warp.category == "SELF" || WarpClientState.isOp) {
                    WarpSounds.click()
                    mc.method_1507(WarpSettingsScreen(this, warp))
                    return true
                }
            }
        }
        return super.method_25402(realX, realY, button)
    }

    private fun openUseConfirm(warp: WarpEntry) {
        val isOwn = warp.category == "SELF"
        // Using one's own warp costs nothing; any other warp costs the shared useCost.
        val cost = if (isOwn) 0.0 else WarpClientState.useCost
        val typeLabel = if (warp.type == "PARTY") "§bParty" else "§aPublic"
        val summary = listOf(
            "§fวาร์ป: §e${warp.name}",
            "§7เจ้าของ: §f${warp.ownerName}  §7($typeLabel§7)"
        )
        class_310.method_1551().method_1507(
            WarpConfirmScreen(
                this, "Teleport", summary, cost,
                WarpClientState.balance, WarpClientState.currencySymbol, "Warp"
            ) {
                // Runs only on confirm: it sends a use request for this warp id, then closes all
                // screens instead of returning here.
                ClientPlayNetworking.send(WarpActionPayload("use", warp.id))
                class_310.method_1551().method_1507(null)
            }
        )
    }

    // ── keyboard ──────────────────────────────────────────────────────────────

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (search.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // GLFW key code 256 is Escape. It is handled before the search box can take it and returns
        // to the parent screen rather than closing everything.
        if (keyCode == 256) { WarpSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        if (search.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false

    private fun trim(text: String, maxW: Int): String {
        // Returns the text unchanged if it fits. Otherwise it drops characters from the end until
        // the text plus an ellipsis fits, down to a bare ellipsis.
        if (field_22793.method_1727(text) <= maxW) return text
        var s = text
        while (s.isNotEmpty() && field_22793.method_1727("$s…") > maxW) s = s.dropLast(1)
        return "$s…"
    }

    private companion object {
        /**
         * Six columns of 62 px with 6 px gaps span 6 * 62 + 5 * 6 = 402 px from the left padding.
         */
        const val COLS = 6
        const val CARD_W = 62
        const val CARD_H = 58
        const val GAP = 6
        const val FACE = 22
        const val PAD = 14
        const val TITLE_H = 22
        const val SEARCH_H = 16
        const val BAR_H = 20
    }
}
