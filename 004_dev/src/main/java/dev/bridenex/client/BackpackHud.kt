/*
 * Draws the backpack storage panel next to the inventory screen and turns clicks and hovers on it
 * into local flag changes and network packets. All positions come from offsets added to the
 * screen's left and top. The layout helpers derive the grid, header, footer and the optional
 * stuck-items strip from BackpackApi's storage origin. widgets() is the single hit-test list, and
 * footer drawing, tooltips and click handling all go through it. The draw calls record the
 * recipe-book state in hideStorageSlots, and visible() later reads that flag during clicks and
 * tooltips, so those follow the most recent draw.
 */
package dev.bridenex.client

import dev.bridenex.BackpackApi
import dev.bridenex.BackpackClientFlags
import dev.bridenex.network.BpActionPayload
import dev.bridenex.network.BpOptionPayload
import dev.bridenex.network.BpPagePayload
import dev.bridenex.network.BpToggleModelPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_490

/**
 * The client-drawn storage panel beside the inventory. It paints the storage grid, the header
 * and the footer widgets, and hit-tests clicks on them.
 */
@Environment(EnvType.CLIENT)
object BackpackHud {

    // ---- Geometry (offsets added to the screen's left/top) ----------------------------------

    private const val EQUIP_X = 76
    /**
     * Top-left of the 18 px equip cell; the worn ring is drawn one pixel outside it.
     */
    private const val EQUIP_Y = 43

    /**
     * The eye toggle is a 7x7 box, and its hover and click area adds a one-pixel border, making it
     * 9x9.
     */
    private const val EYE_X = 81
    private const val EYE_Y = 32
    private const val EYE_W = 7
    private const val EYE_H = 7

    /**
     * Grid rows are 18 px tall as well, so the six rows take 108 px below gridY().
     */
    private const val GRID_W = 162          // 9 * 18
    private const val ROWS = 6
    private const val PAD = 7
    /**
     * The header band sits above the grid, and the title and the slot-count chip are placed inside
     * it.
     */
    private const val HEADER_H = 24
    private const val PILL_W = 21
    private const val PILL_H = 13
    private const val AUTO_W = 34
    /**
     * Height of the stuck-items strip, which only takes space when BackpackClientFlags.stuck is
     * above zero.
     */
    private const val STUCK_H = 12
    private const val PULL_W = 42

    private val BACKSLOT: class_2960 = class_2960.method_60655("bridenex", "textures/item/backslot.png")

    private fun tr(): class_327 = BpUi.tr()

    private fun onInventoryScreen(): Boolean =
        class_310.method_1551().field_1755 is class_490

    /** True when the open bag belongs to the local player, not someone else being viewed. */
    private fun ownBag(): Boolean = BackpackClientFlags.viewingOther.isEmpty()

    // ---- Layout helpers ---------------------------------------------------------------------

    private fun gridX() = BackpackApi.storageX()
    private fun gridY() = BackpackApi.storageY()

    private fun panelLeft() = gridX() - PAD
    private fun panelRight() = gridX() + GRID_W + PAD
    private fun panelTop() = gridY() - HEADER_H
    /**
     * gridBottom is gridY + 108, so footerY is gridY + 113 and stuckY is gridY + 130.
     */
    private fun gridBottom() = gridY() + ROWS * 18
    private fun footerY() = gridBottom() + 5
    private fun stuckY() = footerY() + PILL_H + 4
    /**
     * With stuck items the bottom is gridY + 130 + 12 + 7 = gridY + 149; without them it is gridY
     * + 113 + 13 + 7 = gridY + 133.
     */
    private fun panelBottom() = if (BackpackClientFlags.stuck > 0)
        /**
         * leftReach below returns PAD - gridX(); for example, a storageX() of -180 gives a reach
         * of 187.
         */
        stuckY() + STUCK_H + PAD else footerY() + PILL_H + PAD

    /** How far past `left` the panel reaches. */
    @JvmStatic
    fun leftReach(): Int = -panelLeft()

    /** True right now if the panel is drawn. */
    @JvmStatic
    fun panelShown(): Boolean = visible()

    /** Whether to draw at all: not hidden by the recipe book, toggled on, and the backpack is worn. */
    private fun visible(): Boolean {
        // This flag is written by drawPanel and drawStoragePanel from their recipeBookOpen
        // argument, so input handlers see the value from the last frame drawn.
        if (BackpackClientFlags.hideStorageSlots) return false
        if (!BackpackClientFlags.panelOpen) return false
        // Hidden while the open screen handler is a bag view.
        if (BackpackBagView.isBagView(class_310.method_1551().field_1724?.field_7512)) return false
        // Checked last, so an open panel stays hidden until the equipped flag is set.
        return BackpackClientFlags.equipped
    }

    // ---- Widgets ----------------------------------------------------------------------------

    private data class W(val id: String, val x: Int, val y: Int, val w: Int, val h: Int)

    /**
     * Widget order matters because widgetAt returns the first hit: five page pills, then auto,
     * then pull when it exists.
     */
    private fun widgets(left: Int, top: Int): List<W> {
        val out = ArrayList<W>(6)
        val gx = left + gridX()
        val fy = top + footerY()
        /**
         * Pills are 21 px wide with a 4 px gap, so page p starts at gx + 25p and page 4 ends at gx
         * + 121.
         */
        for (p in 0 until 5) {
            out += W("page$p", gx + p * (PILL_W + 4), fy, PILL_W, PILL_H)
        }
        /**
         * Right-aligned to the grid edge: it spans gx + 128 to gx + 162, clear of the last pill.
         */
        out += W("auto", gx + GRID_W - AUTO_W, fy, AUTO_W, PILL_H)
        /**
         * Pull only exists while items are stuck, so it cannot be hovered or clicked otherwise.
         */
        if (BackpackClientFlags.stuck > 0) {
            out += W("pull", gx + GRID_W - PULL_W, top + stuckY(), PULL_W, STUCK_H)
        }
        return out
    }

    /**
     * Returns null when the cursor is over no widget; callers use that to fall through to other
     * handling.
     */
    private fun widgetAt(left: Int, top: Int, mx: Int, my: Int): W? =
        widgets(left, top).firstOrNull { BpUi.hovering(mx, my, it.x, it.y, it.w, it.h) }

    /** A page is usable once slots exist there, or it's the premium tab and premium is unlocked. */
    private fun pageOpen(p: Int): Boolean = if (p == 4)
        /**
         * With unlockedPages() at 2, pages 0 and 1 are open and 2 and 3 are locked; page 4 ignores
         * the count.
         */
        BackpackClientFlags.premiumPage else p < BackpackClientFlags.unlockedPages()

    // ---- Rendering --------------------------------------------------------------------------

    fun drawPanel(ctx: class_332, left: Int, top: Int, mouseX: Int, mouseY: Int, recipeBookOpen: Boolean) {
        // Stored here so that visible(), click() and tooltips agree with what was drawn this
        // frame.
        BackpackClientFlags.hideStorageSlots = recipeBookOpen

        // Equip slot, ringed while the backpack is worn.
        val worn = BackpackClientFlags.equipped
        val ex = left + EQUIP_X
        val ey = top + EQUIP_Y
        if (worn) {
            // Hex literals above Int.MAX_VALUE are Long in Kotlin, hence the toInt() to get an
            // ARGB Int.
            val ring = 0x66E8B54B.toInt()
            // Three strips cover the top, left and right edges of the cell; no bottom strip is
            // drawn.
            ctx.method_25294(ex - 1, ey - 1, ex + 19, ey, ring)
            ctx.method_25294(ex - 1, ey, ex, ey + 18, ring)
            ctx.method_25294(ex + 18, ey, ex + 19, ey + 18, ring)
        }
        BpUi.cell(ctx, ex, ey)
        // The 16x16 texture is inset one pixel so it sits inside the cell's border.
        ctx.method_25290(BACKSLOT, ex + 1, ey + 1, 0f, 0f, 16, 16, 16, 16)

        // The eye is drawn even when the storage panel is hidden; only the panel depends on
        // visible().
        drawEye(ctx, left, top, mouseX, mouseY)
        drawStoragePanel(ctx, left, top, recipeBookOpen, mouseX, mouseY)
    }

    /** Toggle for showing the bag model on the player's back. */
    private fun drawEye(ctx: class_332, left: Int, top: Int, mouseX: Int, mouseY: Int) {
        val on = BackVisualState.myVisible()
        val x = left + EYE_X
        val y = top + EYE_Y
        val hov = BpUi.hovering(mouseX, mouseY, x, y, EYE_W, EYE_H)

        // The on/off colour is the base of a vertical gradient, shown at full strength only while
        // hovered and darkened otherwise.
        val base = if (on) 0xFF1EA64C.toInt() else 0xFF7A2A32.toInt()
        // The dark backing extends one pixel past the box on every side, matching the eye's hit
        // area.
        ctx.method_25294(x - 1, y - 1, x + EYE_W + 1, y + EYE_H + 1, 0xAA000000.toInt())
        ctx.method_25296(x, y, x + EYE_W, y + EYE_H, if (hov) base else BpUi.darker(base, 0.82f), BpUi.darker(base, 0.55f))
        ctx.method_25294(x, y, x + EYE_W, y + 1, 0x66FFFFFF)

        // Pupil when on, slash when off.
        if (on) {
            ctx.method_25294(x + 2, y + 2, x + EYE_W - 2, y + EYE_H - 2, 0xFFE9FFEE.toInt())
        } else {
            // EYE_H / 2 is 3 with integer division, so the slash is a one-pixel line across row y
            // + 3.
            ctx.method_25294(x + 1, y + EYE_H / 2, x + EYE_W - 1, y + EYE_H / 2 + 1, 0xFFE9C9C9.toInt())
        }
    }

    /** `recipeBookOpen` is passed in rather than read from the screen. */
    @JvmOverloads
    fun drawStoragePanel(
        ctx: class_332, left: Int, top: Int, recipeBookOpen: Boolean, mouseX: Int = -1, mouseY: Int = -1,
    ) {
        // Repeated here because callers can reach this entry point without going through
        // drawPanel.
        BackpackClientFlags.hideStorageSlots = recipeBookOpen
        // Every part below, including the stuck strip, is skipped when the panel is hidden.
        if (!visible()) return

        val x0 = left + panelLeft()
        val y0 = top + panelTop()
        val w = panelRight() - panelLeft()
        val h = panelBottom() - panelTop()

        // One tint applies only to the local player's own non-premium pages; premium pages and
        // other players' bags share the second tint.
        val sheen = if (ownBag() && !onPremiumPage()) 0x3A4DA8E1 else 0x3AE0A64C
        BpUi.panel(ctx, x0, y0, w, h, sheen, 19)

        drawHeader(ctx, left, top)
        drawGrid(ctx, left, top)
        drawFooter(ctx, left, top, mouseX, mouseY)
        // Drawn last and only with stuck items, since panelBottom() reserves room for it only in
        // that case.
        if (BackpackClientFlags.stuck > 0) drawStuck(ctx, left, top, mouseX, mouseY)
    }

    private fun drawHeader(ctx: class_332, left: Int, top: Int) {
        val x = left + gridX()
        val y0 = top + panelTop()
        val other = BackpackClientFlags.viewingOther
        // The unlocked premium page adds its 54 slots to the count.
        val bonus = if (BackpackClientFlags.premiumPage) 54 else 0
        // With 108 slots, a cap of 270 and premium unlocked, the chip reads 162/324; coerceAtLeast
        // keeps the cap at 1 or more.
        val cap = (BackpackClientFlags.cap + bonus).coerceAtLeast(1)
        val count = "${BackpackClientFlags.slots + bonus}/$cap"
        // The chip width follows the measured text plus 10 px of padding, and it is right-aligned
        // to the grid edge.
        val chipW = tr().method_1727(count) + 10
        val cx = x + GRID_W - chipW
        val cy = y0 + 4
        ctx.method_25294(cx, cy, cx + chipW, cy + 12, 0x66000000.toInt())
        ctx.method_25294(cx, cy, cx + chipW, cy + 1, 0xFF2C2C32.toInt())
        ctx.method_25294(cx, cy + 11, cx + chipW, cy + 12, 0x33000000)
        BpUi.textCenter(ctx, count, cx, cy + 3, BpUi.GOLD, chipW)

        // When another player's bag is viewed, the owner name replaces the page label.
        val title = if (other.isNotEmpty()) "กระเป๋าของ $other" else pageLabel(BackpackClientFlags.page)
        val onPremium = BackpackClientFlags.page == 4
        BpUi.text(
            ctx, title, x, y0 + 7,
            when {
                other.isNotEmpty() -> BpUi.WARN
                // The premium tab stays gold whether or not it is unlocked.
                onPremium -> BpUi.GOLD
                else -> BpUi.TEXT
            },
            GRID_W - chipW - 8,
        )
    }

    // --------------------------------------------------- กระเป๋าพรีเมียม tooltip ----------

    /** The premium tab's tooltip. */
    private fun premiumPageTooltip(onInventory: Boolean): List<String> {
        // Lines start with § formatting codes, which set the colour of each tooltip line.
        val open = BackpackClientFlags.premiumPage
        return buildList {
            add("§6${pageLabel(4)} §7(Premium)")
            if (open) {
                add("§7ใช้งานได้ตามปกติ §aเปิดอยู่")
                if (onInventory && ownBag()) add("§8คลิกขวา = ตั้งชื่อหน้า")
                add("§8ถ้า Premium หมดอายุ หน้านี้จะล็อก แต่ของยังอยู่ครบ")
            } else {
                add("§cปลดล็อกด้วย Premium Account เท่านั้น")
                add("§7อัพเกรดกระเป๋าปกติเปิดหน้านี้ไม่ได้")
                // The stuck note appears only while the premium page is locked and items are
                // stuck.
                if (BackpackClientFlags.stuck > 0) add("§eของที่ค้างอยู่ในหน้านี้ไม่หายไปไหน — กดปุ่ม Pull เพื่อดึงออกมา")
            }
        }
    }

    /** The name you gave a page, or the default. One source so the header and tooltip agree. */
    private fun pageLabel(page: Int): String =
        BackpackClientFlags.pageNames.getOrNull(page)?.takeIf { it.isNotBlank() } ?: "หน้า ${page + 1}"

    /**
     * Each cell is drawn one pixel up and left of its 18 px slot so its border frames the slot.
     */
    private fun drawGrid(ctx: class_332, left: Int, top: Int) {
        val gx = left + gridX()
        val gy = top + gridY()

        // The premium page draws a gold well and gold cells.
        val gold = onPremiumPage()
        if (gold) BpUi.goldWell(ctx, gx - 3, gy - 3, GRID_W + 6, ROWS * 18 + 6)
        else BpUi.well(ctx, gx - 3, gy - 3, GRID_W + 6, ROWS * 18 + 6)

        // Cells are numbered row-major; with 20 unlocked, rows 0 and 1 are full and only cells 0
        // and 1 of row 2 are open.
        val unlocked = BackpackClientFlags.unlockedInPage()

        for (r in 0 until ROWS) {
            for (c in 0 until 9) {
                val i = r * 9 + c
                val cx = gx - 1 + c * 18
                val cy = gy - 1 + r * 18
                when {
                    // An unlocked cell, gold on the premium page.
                    i < unlocked -> if (gold) BpUi.goldCell(ctx, cx, cy) else BpUi.cell(ctx, cx, cy)
                    // Locked cells are still drawn, gold when they belong to the premium page.
                    gold -> BpUi.goldLockedCell(ctx, cx, cy)
                    else -> BpUi.lockedCell(ctx, cx, cy)
                }
            }
        }
    }

    /** You are standing on the premium page. */
    private fun onPremiumPage(): Boolean = BackpackClientFlags.page == 4

    /**
     * Only page pills and auto are painted here; the pull widget is drawn by drawStuck.
     */
    private fun drawFooter(ctx: class_332, left: Int, top: Int, mouseX: Int, mouseY: Int) {
        for (b in widgets(left, top)) {
            when {
                b.id.startsWith("page") -> {
                    // Safe only because ids starting with page are built from the loop index in
                    // widgets().
                    val p = b.id.removePrefix("page").toInt()
                    val premium = p == 4
                    val open = pageOpen(p)
                    val current = p == BackpackClientFlags.page
                    // The premium tab uses the amber button.
                    val colour = when {
                        // Premium is checked before current, so the premium tab stays amber even
                        // when selected; the underline below marks the current page.
                        premium -> BpUi.B_AMBER
                        current -> BpUi.B_AZURE
                        else -> BpUi.B_NAVY
                    }
                    BpUi.button(ctx, mouseX, mouseY, b.x, b.y, b.w, b.h, "${p + 1}", colour, open)
                    if (current) {
                        // A two-pixel inset underline on the pill's bottom row marks the current
                        // page.
                        ctx.method_25294(b.x + 2, b.y + b.h - 1, b.x + b.w - 2, b.y + b.h, BpUi.GOLD)
                    }
                    if (!open) {
                        // Tiny lock nub in the corner of locked pages.
                        ctx.method_25294(b.x + b.w - 5, b.y + 3, b.x + b.w - 2, b.y + 7, 0xFF4A4E60.toInt())
                    }
                }
                b.id == "auto" -> {
                    val on = BackpackClientFlags.autoStore
                    BpUi.button(ctx, mouseX, mouseY, b.x, b.y, b.w, b.h, "Auto",
                        if (on) BpUi.B_GREEN else BpUi.B_NAVY)
                }
            }
        }
    }

    /**
     * Its label width leaves room for the pull button on the right.
     */
    private fun drawStuck(ctx: class_332, left: Int, top: Int, mouseX: Int, mouseY: Int) {
        val x = left + gridX()
        val y = top + stuckY()
        ctx.method_25296(x, y, x + GRID_W, y + STUCK_H, 0x44E0A64C, 0x18E0A64C)
        ctx.method_25294(x, y, x + 2, y + STUCK_H, BpUi.WARN)
        BpUi.text(ctx, "ของค้าง ${BackpackClientFlags.stuck} ชิ้น", x + 6, y + 2, BpUi.WARN, GRID_W - PULL_W - 14)
        // Pull's position is read back from widgets() so drawing and hit-testing share the same
        // rectangle.
        widgets(left, top).firstOrNull { it.id == "pull" }?.let {
            BpUi.button(ctx, mouseX, mouseY, it.x, it.y, it.w, it.h, "Pull", BpUi.B_AMBER)
        }
    }

    // ---- Hover / input ----------------------------------------------------------------------

    /** Tooltips for the panel's own widgets, the header and the eye toggle. */
    fun drawTooltip(ctx: class_332, left: Int, top: Int, mouseX: Int, mouseY: Int, onInventory: Boolean) {
        // A null result means nothing under the cursor has a tooltip, and nothing is drawn.
        val lines = tooltipLines(left, top, mouseX, mouseY, onInventory) ?: return
        ctx.method_51434(tr(), lines.map { class_2561.method_43470(it) }, mouseX, mouseY)
    }

    private fun tooltipLines(left: Int, top: Int, mouseX: Int, mouseY: Int, onInventory: Boolean): List<String>? {
        // The eye is checked first and also while the panel is hidden, but only when onInventory
        // is true.
        if (onInventory && BpUi.hovering(mouseX, mouseY, left + EYE_X - 1, top + EYE_Y - 1, EYE_W + 2, EYE_H + 2)) {
            val on = BackVisualState.myVisible()
            return listOf(
                if (on) "§fกระเป๋าบนหลัง: §aเปิด" else "§fกระเป๋าบนหลัง: §7ปิด",
                "§7คลิกเพื่อ" + (if (on) "ซ่อน" else "แสดง") + "กระเป๋าบนหลังตัวคุณ",
            )
        }
        // The panel tooltips below, for widgets and the header, need a visible panel.
        if (!visible()) return null

        // Widgets take priority over the header band, which is checked afterwards.
        val w = widgetAt(left, top, mouseX, mouseY)
        if (w != null) {
            if (w.id == "auto") {
                val on = BackpackClientFlags.autoStore
                return listOf(
                    if (on) "§fAuto Store: §aON" else "§fAuto Store: §7OFF",
                    "§7หากช่องเก็บของเต็ม ไอเทมที่เก็บจะเข้ากระเป๋าอัตโนมัติ",
                )
            }
            if (w.id == "pull") return listOf(
                "§6ของค้าง ${BackpackClientFlags.stuck} ชิ้น",
                "§7ของที่อยู่เกินช่องที่เปิดไว้ — กดเพื่อดึงกลับมา",
                "§8ของไม่เคยหาย แค่ถูกซ่อนไว้จนกว่าจะอัพเกรดถึง"
            )
            // Auto and pull were handled above, so toIntOrNull only fails for an unexpected id.
            val p = w.id.removePrefix("page").toIntOrNull() ?: return null
            if (p == 4) return premiumPageTooltip(onInventory)
            // A locked pill's tooltip states the slot count that opens it: (p + 1) * 54, so page 2
            // needs 162.
            val open = pageOpen(p)
            return buildList {
                add("§f" + pageLabel(p))
                if (open) add("§7คลิกเพื่อเปิดหน้านี้")
                else add("§cยังไม่ปลดล็อก — ต้องมี ${(p + 1) * 54} ช่อง")
                if (open && onInventory && ownBag()) add("§8คลิกขวา = ตั้งชื่อหน้า")
            }
        }

        // The header hover area spans the full panel width, padding included, and HEADER_H down
        // from the panel's top.
        val hx = left + panelLeft()
        val hy = top + panelTop()
        if (BpUi.hovering(mouseX, mouseY, hx, hy, panelRight() - panelLeft(), HEADER_H)) {
            // The same premium bonus as drawHeader, so the tooltip and the chip show the same
            // numbers.
            val bonus = if (BackpackClientFlags.premiumPage) 54 else 0
            val cap = (BackpackClientFlags.cap + bonus).coerceAtLeast(1)
            return listOf(
                if (ownBag()) "§eกระเป๋าของคุณ" else "§6กระเป๋าของ ${BackpackClientFlags.viewingOther}",
                "§7ช่องที่เปิด: §f${BackpackClientFlags.slots + bonus}§7/§f$cap",
                "§7ใช้ไปแล้ว: §f${BackpackClientFlags.used}§7 ช่อง",
                "§8ชี้ที่ช่องแล้วกด §7R§8 = เรียงของ",
                "§8Shift + คลิกขวา = ย้ายของเข้า/ออกกระเป๋า",
                "§8กด §7B§8 = ซ่อน/แสดงแผงนี้",
            )
        }
        return null
    }

    /**
     * Reports whether a point falls on the panel, with a 3 px margin on each side; half-open
     * bounds put the far edges outside.
     */
    fun isInPanel(left: Int, top: Int, mx: Double, my: Double): Boolean {
        if (!visible()) return false
        // Uses panelBottom(), so the area grows when the stuck strip is shown.
        return mx >= left + panelLeft() - 3 && mx < left + panelRight() + 3 &&
            my >= top + panelTop() - 3 && my < top + panelBottom() + 3
    }

    /**
     * Returns true if the click was ours and must not reach vanilla. Only the widget row is
     * handled here.
     */
    fun click(left: Int, top: Int, mx: Double, my: Double, button: Int, syncId: Int): Boolean {
        // Clicks pass through while the panel is hidden, even over where widgets would be.
        if (!visible()) return false
        // Coordinates are truncated to Int for the hit test; a miss returns false so the click
        // reaches vanilla.
        val w = widgetAt(left, top, mx.toInt(), my.toInt()) ?: return false

        if (w.id.startsWith("page")) {
            // Returning true on a bad id still consumes the click, because it landed on a widget.
            val p = w.id.removePrefix("page").toIntOrNull() ?: return true
            val open = pageOpen(p)
            // A right-click is always consumed, but the naming screen opens only for an open page
            // of the local player's own bag on the inventory screen.
            if (button == 1) {
                // Only while managing our own bag, never while viewing another.
                if (open && onInventoryScreen() && ownBag()) {
                    BpUi.click()
                    class_310.method_1551().method_1507(
                        BackpackPageNameScreen(p, BackpackClientFlags.pageNames.getOrNull(p) ?: "")
                    )
                }
                return true
            }
            // A left-click on a locked page is consumed silently; only open pages send a page
            // request.
            if (button == 0 && open) {
                BpUi.click()
                ClientPlayNetworking.send(BpPagePayload(p))
            }
            return true
        }

        // Page pills never reach this line, so this swallows only non-left buttons on auto and
        // pull.
        if (button != 0) return true // swallow other buttons on the widget row
        when (w.id) {
            "auto" -> {
                // The local flag flips before the server is told, so the button changes colour at
                // once.
                val next = !BackpackClientFlags.autoStore
                BackpackClientFlags.autoStore = next
                BpUi.click()
                ClientPlayNetworking.send(BpOptionPayload("autostore", next))
            }
            "pull" -> {
                BpUi.click()
                // The syncId from the caller is sent with the pull action.
                ClientPlayNetworking.send(BpActionPayload("pull", syncId))
            }
        }
        return true
    }

    /**
     * Returns true when the point is in the eye's 9x9 area, whether or not the local player is
     * present.
     */
    fun handleEyeClick(left: Int, top: Int, mx: Double, my: Double): Boolean {
        // Half-open bounds: mx from left + 80 up to, but not including, left + 89.
        if (mx < left + EYE_X - 1 || mx >= left + EYE_X + EYE_W + 1) return false
        if (my < top + EYE_Y - 1 || my >= top + EYE_Y + EYE_H + 1) return false
        // Computed before the player check; if there is no player the click is consumed and
        // nothing changes.
        val next = !BackVisualState.myVisible()
        // The elvis returns from handleEyeClick, so no state is changed and no packet is sent.
        val me = class_310.method_1551().field_1724 ?: return true
        // Keeps the current tier, colour and model found by method_5667(), or uses "", 0xFFFFFF
        // and "" when there is no entry, and changes only the visibility.
        BackVisualState.put(
            BackVisual(me.method_5845(), BackVisualState.get(me.method_5667())?.tier ?: "",
                next, BackVisualState.get(me.method_5667())?.color ?: 0xFFFFFF,
                BackVisualState.get(me.method_5667())?.model ?: ""),
        )
        BpUi.click()
        // The server gets the same new value that was just stored locally.
        ClientPlayNetworking.send(BpToggleModelPayload(next))
        return true
    }

    /** Show/hide the whole panel and tell the server. */
    fun togglePanel() {
        // Flipped locally first, so visible() changes right away, then sent as the panel option.
        val next = !BackpackClientFlags.panelOpen
        BackpackClientFlags.panelOpen = next
        BpUi.click()
        ClientPlayNetworking.send(BpOptionPayload("panel", next))
    }
}
