/*
 * Draws a marketplace stall panel in a scaled coordinate space. Each draw pass rebuilds a list of
 * clickable rectangles, and mouse clicks are matched against that list. The render method chooses
 * either the sales log or the listings-plus-detail layout from salesTab, and every section
 * registers its click areas through add. Shop data and all server requests go through
 * MpClientState. Owner actions either send short hand-built JSON strings or open child screens
 * that are handed this screen. One GridScroller serves both lists and is reset whenever the owner
 * switches tabs.
 */
package dev.bravilio.client

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5348

/**
 * The marketplace stall screen, one panel:
 *
 *   • **Shop header** — shop name and the player's balance.
 *   • **Dual tabs (owner)** — `Sales · Stock`. Sales lists what has been
 *     bought and by whom; Stock is where listings are managed.
 *   • **Listings list** — icon · name · price (and stock).
 *   • **Selected detail** — enlarged icon, details, price, Buy / remove.
 *   • **Owner management** (Stock tab) — Open/Closed, Add Item / Add
 *     Pokemon, Rename, time left with Renew, and Close Shop.
 */
@Environment(EnvType.CLIENT)
class MpStallScreen : class_437(class_2561.method_43470("Shop")) {

    /**
     * All sizes are in unscaled panel units, and H adds up the vertical stack. With a 26-unit row
     * pitch, BODY_H is 7*26+4 = 186, so H = 12+22+16+12+186+8+18+12 = 286.
     */
    private companion object {
        const val W = 440
        const val PAD = 12
        const val TITLE_H = 22
        const val SUB_H = 16
        const val HEAD_EXTRA = 12          // gap between sub-row and list
        const val ROW_H = 24
        const val ROW_GAP = 2
        const val VIS_ROWS = 7
        const val BODY_H = VIS_ROWS * (ROW_H + ROW_GAP) + 4
        const val DETAIL_W = 150
        const val GUTTER = 8
        const val FOOT_H = 18
        const val H = PAD + TITLE_H + SUB_H + HEAD_EXTRA + BODY_H + GUTTER + FOOT_H + PAD
    }

    /**
     * r holds left, top, right and bottom in panel units, with right and bottom exclusive. The
     * click test in method_25402 relies on that order.
     */
    private class Hit(val r: IntArray, val action: () -> Unit)

    /**
     * Cleared and refilled on every draw pass, so a click only reaches controls drawn in the
     * latest frame. When rectangles overlap, the one added first wins.
     */
    private val hits = ArrayList<Hit>()
    /**
     * sc converts window pixels to panel units. px and py are the panel's top-left corner in those
     * scaled units and are set in method_25426.
     */
    private var sc = 1f
    private var px = 0; private var py = 0

    /**
     * The tab controls are shown only to the owner, but this flag also widens the list, because
     * the detail pane is hidden on the sales tab.
     */
    private var salesTab = false       // owner-only: listings vs sales history
    private var renaming = false
    /**
     * Matched against the current listings on every frame. If the listing goes away, the detail
     * pane empties even though this id stays set.
     */
    private var selectedId: String? = null

    /**
     * Its x, y and width are overwritten in drawSubRow each frame before it is drawn.
     */
    private val nameField = MpField(0, 0, 10, 16, "ชื่อร้าน", 32)
    /** Scrolls both the listings and the sales log. */
    private val bar = GridScroller(1, VIS_ROWS, ROW_H + ROW_GAP)

    /**
     * These are getters, so they follow any re-centering done in method_25426.
     */
    private val subY get() = py + PAD + TITLE_H
    private val bodyTop get() = subY + SUB_H + HEAD_EXTRA
    private val listX get() = px + PAD
    /**
     * Example: on the stock tab the list is 440-24-8-150 = 258 wide, and on the sales tab it is
     * 416.
     */
    private val listW get() = if (salesTab) W - PAD * 2 else W - PAD * 2 - GUTTER - DETAIL_W
    private val detailX get() = px + W - PAD - DETAIL_W
    private val footY get() = bodyTop + BODY_H + GUTTER

    /**
     * Fits the panel plus a 4-unit margin per side into the window, then centers it. The window
     * size is divided by sc before W is subtracted, so px and py live in the same space as the
     * scaled matrix used for drawing. The rename field is also reloaded with the current shop
     * name.
     */
    override fun method_25426() {
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        px = ((field_22789 / sc).toInt() - W) / 2
        py = ((field_22790 / sc).toInt() - H) / 2
        nameField.text = MpClientState.shopName
    }

    /**
     * Tooltip candidates are set by the row and detail icons while drawing. Both are reset at the
     * start of each frame.
     */
    private var hoverStack: class_1799? = null
    private var hoverLines: List<class_2561>? = null
    private fun add(r: IntArray, action: () -> Unit) { hits.add(Hit(r, action)) }

    /**
     * Hits and hover state are cleared before any section draws. All panel drawing happens inside
     * one matrix push and scale, and the pop comes before the tooltip so the tooltip uses raw
     * cursor coordinates.
     */
    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        val s = MpClientState
        // Close instead of rendering once the player is too far from the stall.
        if (s.tooFarFromStall()) { method_25419(); return }
        val m = ctx.method_51448()
        m.method_22903(); m.method_22905(sc, sc, 1f)
        // The cursor is converted into panel units, so hover tests use the same coordinates as the
        // drawing.
        val mx = (realX / sc).toInt(); val my = (realY / sc).toInt()
        hits.clear(); hoverStack = null; hoverLines = null

        GameUi.panel(ctx, px, py, W, H)

        // ---------- header ----------
        ctx.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD, 0x8A8A92, false)
        // The ESC hit box extends 2 units around the label text.
        add(intArrayOf(px + PAD - 2, py + PAD - 2, px + PAD + field_22793.method_1727("‹ ESC") + 2, py + PAD + 10)) {
            method_25419()
        }
        val bal = s.money(s.balance)
        ctx.method_51433(field_22793, bal, px + W - PAD - field_22793.method_1727(bal), py + PAD, -865972, false)
        // side is the wider of the two corner texts plus 14. Reserving it on both sides keeps the
        // centered title clear of them. Example: with a 60-wide balance, side is 74 and the title
        // gets 440-148 = 292, but never less than 30.
        val side = maxOf(field_22793.method_1727("‹ ESC"), field_22793.method_1727(bal)) + 14
        GameUi.title(ctx, field_22793, MpUi.trimW(s.shopName, maxOf(30, W - side * 2)), px + W / 2, py + PAD)

        // ---------- sub row (status · tabs · management) ----------
        drawSubRow(ctx, mx, my)

        // The detail pane is drawn only on the stock tab, which is why listW is narrower there.
        if (salesTab) {
            drawSales(ctx, mx, my)
        } else {
            drawListings(ctx, mx, my)
            drawDetail(ctx, mx, my)
        }

        drawFooter(ctx, mx, my)
        m.method_22909()
        // Tooltip in raw coords so it follows the cursor correctly.
        val stack = hoverStack
        // An item tooltip takes precedence. Pokemon icons only set hoverLines, which is drawn when
        // no non-empty stack is pending.
        if (stack != null && !stack.method_7960()) ctx.method_51446(field_22793, stack, realX, realY)
        else hoverLines?.let { ctx.method_51434(field_22793, it, realX, realY) }
    }

    // ======================== sub row ========================

    private fun drawSubRow(ctx: class_332, mx: Int, my: Int) {
        val s = MpClientState
        val y = subY

        // Left: who owns the shop, or rename field when editing.
        if (renaming && s.isOwner) {
            // The field fills the row left of the 64-wide Save button, with a 4-unit gap between
            // them.
            nameField.x = px + PAD; nameField.y = y; nameField.w = W - PAD * 2 - 64 - 4
            nameField.render(ctx, field_22793)
            MpUi.button(ctx, px + W - PAD - 64, y, 64, 16, mx, my, MpUi.GREEN, "Save")
            add(intArrayOf(px + W - PAD - 64, y, px + W - PAD, y + 16)) {
                // esc drops backslashes and double quotes before the name is spliced into the JSON
                // text. Rename mode ends right away, without waiting for any reply.
                s.send("rename_shop", """{"key":"${s.stallKey}","name":"${esc(nameField.text)}"}""")
                renaming = false
            }
        } else {
            // Reserve the width the owner controls on the right take, so a
            // long owner name can't run underneath them.
            val rightW = if (s.isOwner) 182 else 0
            // Rename's left edge sits 180 units in from the inner right edge, so the reserved 182
            // leaves a 2-unit margin beside the owner text.
            ctx.method_51433(
                field_22793,
                MpUi.trimW("§7เจ้าของ §f${s.stallOwnerName}", W - PAD * 2 - rightW - 8),
                px + PAD, y + 4, 0xFFFFFF, false
            )
            // Right: owner actions, or a status chip for visitors.
            if (s.isOwner) {
                // The controls are placed right to left. Stock sits 60 left of Sales (a 2-unit
                // gap), and Rename sits 62 left of Stock (a 6-unit gap, since it is 56 wide).
                var right = px + W - PAD - 58
                // Both tabs reset the shared scroller, so a scroll offset from one list does not
                // carry into the other.
                tab(ctx, right, y, 58, "Sales", salesTab, mx, my) { salesTab = true; bar.reset() }
                val rStock = right - 60
                tab(ctx, rStock, y, 58, "Stock", !salesTab, mx, my) { salesTab = false; bar.reset() }
                val ren = rStock - 62
                MpUi.button(ctx, ren, y, 56, 16, mx, my, MpUi.STEEL, "Rename")
                add(intArrayOf(ren, y, ren + 56, y + 16)) {
                    // Entering rename mode reloads the field from shopName, which discards any
                    // earlier unsaved text.
                    renaming = true; nameField.text = s.shopName; nameField.focused = true
                }
            } else if (!s.shopOpen) {
                val t = "ร้านปิดอยู่"
                ctx.method_51433(field_22793, t, px + W - PAD - field_22793.method_1727(t), y + 4, 0xE8A33C, false)
            }
        }

        // Second line, owner only: how long this shop has left (red under
        // 2 days), plus a hint while the shop is open.
        if (s.isOwner) {
            val bits = ArrayList<String>(2)
            // A negative remainingMs hides the time part. 172,800,000 ms is 48 hours, and the
            // comparison is inclusive, so exactly 48h already shows red.
            if (s.remainingMs >= 0) {
                val warn = s.remainingMs <= 172_800_000L
                val c = if (warn) "§c" else "§7"
                bits.add("§7เหลือ $c${MpUi.duration(s.remainingMs)}")
            }
            if (s.shopOpen)
                bits.add("§8ปิดร้านก่อนถึงจะเพิ่มรายการใหม่ได้ (เติมของได้ตลอด)")
            if (bits.isNotEmpty())
                ctx.method_51433(
                    field_22793, MpUi.trimW(bits.joinToString(" §8· "), W - PAD * 2),
                    px + PAD, y + SUB_H + 2, 0xFFFFFF, false
                )
        }
    }

    private fun tab(ctx: class_332, x: Int, y: Int, w: Int, label: String, active: Boolean, mx: Int, my: Int, action: () -> Unit) {
        // Hover is tested over the full SUB_H height of the tab.
        val on = mx in x until x + w && my in y until y + SUB_H
        GameUi.soft(ctx, x, y, x + w, y + SUB_H,
            if (active) -14211284 else if (on) -14803422 else -15461353)
        GameUi.frame(ctx, x, y, w, SUB_H, if (active) -865972 else -13619146)
        GameUi.centerText(ctx, field_22793, label.uppercase(), x, y, w, SUB_H,
            if (active) -865972 else 0xC8C8CC)
        add(intArrayOf(x, y, x + w, y + SUB_H), action)
    }

    // ======================== listings ========================

    private fun drawListings(ctx: class_332, mx: Int, my: Int) {
        val s = MpClientState
        val x = listX; val y = bodyTop; val w = listW; val h = BODY_H
        GameUi.well(ctx, x, y, w, h)

        val list = s.listings
        // The scroller gets the current row count each frame before rows are read, so firstRow and
        // subPx refer to this list.
        bar.update(list.size)
        if (list.isEmpty()) {
            val msg = if (s.isOwner) "ร้านยังว่าง — กด Add เพื่อลงขาย" else "ร้านนี้ยังไม่มีของขาย"
            GameUi.centerText(ctx, field_22793, MpUi.trimW(msg, w - 8), x, y, w, h, 0x8A8A92)
            return
        }

        // Rows leave 3 units on each side inside the well, plus 6 for the scroll bar when it is
        // active. Example on the stock tab: 258-6-6 = 246.
        val rowW = w - 6 - (if (bar.active) 6 else 0)
        val ct = y + 1; val cb = y + h - 1
        // Clips drawing to the well interior. The matching call after the loop ends the clip
        // before the scroll bar is drawn.
        GameUi.scissor(ctx, sc, x + 1, ct, x + w - 1, cb)
        // One extra row so a partly scrolled row at the bottom is still drawn.
        for (vis in 0 until VIS_ROWS + 1) {
            // firstRow is the first list index in view. The loop stops at the end of the list.
            val l = list.getOrNull(vis + bar.firstRow) ?: break
            // subPx shifts every row up, so the top row can be partly hidden.
            val rx = x + 3; val ry = y + 2 + vis * (ROW_H + ROW_GAP) - bar.subPx
            // vt and vb clip the row to the visible band, so hover and click areas stay inside the
            // well. A row that is fully hidden gets vb <= vt and no hit area.
            val vt = maxOf(ry, ct); val vb = minOf(ry + ROW_H, cb)
            val hov = mx in rx until rx + rowW && my in vt until vb
            drawRow(ctx, l, rx, ry, rowW, hov, mx, my, vt, vb)
            if (vb > vt) add(intArrayOf(rx, vt, rx + rowW, vb)) { selectedId = l.id }
        }
        ctx.method_44380()
        bar.render(ctx, x + w - 6, y + 2, h - 4, mx, my)
    }

    private fun drawRow(ctx: class_332, l: MpListingDto, rx: Int, ry: Int, rowW: Int, hov: Boolean, mx: Int, my: Int, vt: Int, vb: Int) {
        val s = MpClientState
        // The row is highlighted when hovered or when it is the selected listing.
        GameUi.inset(ctx, rx, ry, rowW, ROW_H, hov || l.id == selectedId)

        val stack = s.stackOf(l.itemSnbt)
        if (!stack.method_7960()) {
            ctx.method_51427(stack, rx + 4, ry + 4)
            // Only item listings that sell more than one per purchase draw a count overlay.
            if (!l.pokemon && l.count > 1) ctx.method_51431(field_22793, stack.method_46651(l.count), rx + 4, ry + 4)
            // Icon hover uses the 16x16 icon square clipped to the visible band, so a half-hidden
            // icon reacts only on its shown part.
            if (mx in rx + 4 until rx + 20 && my in maxOf(ry + 4, vt) until minOf(ry + 20, vb))
                if (l.pokemon) hoverLines = l.tooltip() else hoverStack = stack
        }

        val tx = rx + 25
        // Stock badge first, so the name width is known. Pokemon
        // listings have no stock badge.
        val badge = when {
            l.pokemon -> ""
            l.soldOut -> "§cสินค้าหมด"
            else -> "§7คงเหลือ §f${l.stock}"
        }
        // The badge width includes 8 units of spacing. textW is what remains after the 25-unit
        // icon column, 6 units of right padding and the badge, with a floor of 20.
        val badgeW = if (badge.isEmpty()) 0 else field_22793.method_1727(badge) + 8
        if (badge.isNotEmpty()) ctx.method_51433(field_22793, badge, rx + rowW - 5 - field_22793.method_1727(badge), ry + 8, 0xFFFFFF, false)

        // The floor of 20 means a very wide badge can overlap the name rather than hide it.
        val textW = (rowW - (tx - rx) - 6 - badgeW).coerceAtLeast(20)

        // Name trimmed to the space left beside the badge.
        if (!l.pokemon && !stack.method_7960()) MpUi.drawTextTrimmed(ctx, field_22793, stack.method_7964(), tx, ry + 3, textW)
        else ctx.method_51433(field_22793, "§f" + MpUi.trimW(l.display, textW), tx, ry + 3, 0xFFFFFF, false)

        // Line 2: price.
        ctx.method_51433(field_22793, priceStr(l), tx, ry + 13, 0xFFFFFF, false)
    }

    /**
     * Example: with a count of 5, the gold price is followed by a grey slash, the count and a unit
     * word. A count of 1 shows the price alone.
     */
    private fun priceStr(l: MpListingDto): String =
        "§6${MpClientState.money(l.price)}" + if (l.count > 1) " §7/ §f${l.count} §7ชิ้น" else ""

    // ======================== detail ========================

    private fun drawDetail(ctx: class_332, mx: Int, my: Int) {
        val s = MpClientState
        val x = detailX; val w = DETAIL_W; val y = bodyTop; val h = BODY_H
        GameUi.inset(ctx, x, y, w, h)

        // The listing is looked up by id each frame, so the pane falls back to the prompt once the
        // listing leaves the list.
        val l = s.listings.firstOrNull { it.id == selectedId }
        if (l == null) {
            GameUi.centerText(ctx, field_22793, "เลือกสินค้า", x, y + h / 2 - 11, w, 9, 0x8A8A92)
            GameUi.centerText(ctx, field_22793, "เพื่อดูรายละเอียด", x, y + h / 2 + 1, w, 9, 0x8A8A92)
            return
        }

        // Icon, scaled up 2x.
        val iconS = 34
        // The 34-unit well holds the 16-unit icon drawn at 2x, which is 32 units. x+w/2-16 centers
        // those 32 across the pane, and y+7 sits 1 unit inside the well's top.
        val ix = x + w / 2 - iconS / 2
        GameUi.well(ctx, ix, y + 6, iconS, iconS)
        val stack = s.stackOf(l.itemSnbt)
        if (!stack.method_7960()) {
            val m = ctx.method_51448()
            // Translate first, then scale, so the item drawn at 0,0 lands at that spot. The push
            // and pop keep the 2x scale out of the rest of the pane.
            m.method_22903(); m.method_46416((x + w / 2 - 16).toFloat(), (y + 7).toFloat(), 0f); m.method_22905(2f, 2f, 1f)
            ctx.method_51427(stack, 0, 0)
            if (!l.pokemon && l.count > 1) ctx.method_51431(field_22793, stack.method_46651(l.count), 0, 0)
            m.method_22909()
            // The hover test uses the whole 34-unit well, not just the drawn icon.
            if (mx in ix until ix + iconS && my in y + 6 until y + 6 + iconS) {
                if (l.pokemon) hoverLines = l.tooltip() else hoverStack = stack
            }
        }

        var dy = y + 6 + iconS + 4
        // Each call draws one line trimmed to the pane's inner width and moves dy down by 10.
        fun line(t: String) { ctx.method_51433(field_22793, MpUi.trimW(t, w - 12), x + 6, dy, 0xFFFFFF, false); dy += 10 }
        // Name centered and trimmed to the pane width.
        val dName: class_2561 = if (l.pokemon || stack.method_7960()) class_2561.method_43470(l.display)
                    else stack.method_7964()
        // The name is trimmed to w-8 before it is measured. Centering subtracts 1 from the
        // measured width.
        val nameO = class_2477.method_10517().method_30934(field_22793.method_1714(dName, w - 8))
        ctx.method_51430(field_22793, nameO,
            x + (w - (field_22793.method_30880(nameO) - 1)) / 2, dy, 0xFFFFFF, false)
        dy += 12

        if (l.pokemon) {
            line(l.headLine() + if (l.shiny) " §6✦" else "")
            if (l.ability.isNotBlank()) line("§7Ability §f${l.ability}" + if (l.ha) " §6(HA)" else "")
            if (l.nature.isNotBlank()) line("§7Nature §f${l.nature}")
            // All six IVs, two per row.
            if (l.ivs.size == 6) {
                val cw = (w - 12) / 2
                for (r in 0 until 3) {
                    for (c in 0 until 2) {
                        val i = r * 2 + c
                        val v = (l.ivs[i] as Number).toInt()
                        ctx.method_51433(field_22793, "${GameUi.STAT_NAMES[i]} $v",
                            x + 6 + c * cw, dy, GameUi.STAT_COLORS[i], false)
                    }
                    dy += 9
                }
            }
        } else {
            val stockLine = if (l.soldOut) "§cสินค้าหมด" else "§7คงเหลือ §f${l.stock} §7ชิ้น"
            ctx.method_51433(field_22793, stockLine, x + 6, dy, 0xFFFFFF, false)
            dy += 11
            if (l.note.isNotBlank()) {
                // The note is wrapped to w-12, and only the first three lines are drawn.
                for (nl in field_22793.method_1728(class_5348.method_29430(l.note), w - 12).take(3)) {
                    ctx.method_51430(field_22793, nl, x + 6, dy, 0x8A8A92, false); dy += 10
                }
            }
        }

        // Actions at the bottom of the detail pane.
        val bx = x + 6; val bw = w - 12; val bh = 18
        // Buttons stack upward from the bottom. The first sits 6 units above the pane's bottom
        // edge, and each further row moves up 22 (18 height plus 4 gap).
        var by = y + h - 6 - bh
        if (s.isOwner) {
            // GameUi.button returns the drawn rectangle, which is registered as the click area.
            add(GameUi.button(ctx, field_22793, bx, by, bw, bh, "Remove", GameUi.Style.DANGER, mx, my)) {
                s.send("remove_listing", """{"key":"${s.stallKey}","id":"${l.id}"}""")
                // The selection is cleared locally at once; the listings themselves change only
                // through MpClientState.
                selectedId = null
            }
            // Item listings get stock controls; a Pokemon listing has none.
            if (!l.pokemon) {
                by -= bh + 4
                // half is (138-4)/2 = 67. The second button is placed at bx+bw-half so the right
                // edges line up.
                val half = (bw - 4) / 2
                add(GameUi.button(ctx, field_22793, bx, by, half, bh, "+ Stock", GameUi.Style.PRIMARY, mx, my)) {
                    field_22787?.method_1507(MpAddScreen(this, false, l.id))
                }
                if (l.stock > 0) {
                    add(GameUi.button(ctx, field_22793, bx + bw - half, by, half, bh, "- Take", GameUi.Style.SECONDARY, mx, my)) {
                        field_22787?.method_1507(MpWithdrawScreen(this, l.id))
                    }
                } else {
                    // Greyed — there's nothing left to take.
                    GameUi.button(ctx, field_22793, bx + bw - half, by, half, bh, "- Take", GameUi.Style.SECONDARY, -1, -1)
                }
            }
        } else {
            // The label says why buying isn't possible.
            val canBuy = s.shopOpen && s.balance >= l.price && !l.soldOut
            val label = when {
                !s.shopOpen -> "Closed"
                l.soldOut -> "Sold Out"
                s.balance < l.price -> "เงินไม่พอ"
                else -> "Buy"
            }
            if (canBuy) {
                add(GameUi.button(ctx, field_22793, bx, by, bw, bh, label, GameUi.Style.PRIMARY, mx, my)) {
                    // Nothing local changes here; the screen only shows the purchase once
                    // MpClientState data changes.
                    s.send("buy", """{"key":"${s.stallKey}","id":"${l.id}"}""")
                }
            } else {
                // Passing -1,-1 as the cursor suppresses hover, and since no hit area is added,
                // the button cannot be clicked.
                GameUi.button(ctx, field_22793, bx, by, bw, bh, label, GameUi.Style.SECONDARY, -1, -1)
            }
        }
        // Price sits just above the action buttons.
        val ps = priceStr(l)
        // by ends up as the top of the highest action button, so the price sits 12 above it
        // whether one or two button rows were drawn.
        GameUi.centerText(ctx, field_22793, ps, x, by - 12, w, 7, 0xFFFFFF)
    }

    // ======================== sales (owner) ========================

    private fun drawSales(ctx: class_332, mx: Int, my: Int) {
        val s = MpClientState
        val x = listX; val y = bodyTop; val w = listW; val h = BODY_H
        GameUi.well(ctx, x, y, w, h)

        val list = s.sales
        bar.update(list.size)
        if (list.isEmpty()) {
            GameUi.centerText(ctx, field_22793, "ยังไม่มีใครซื้อของจากร้านนี้", x, y, w, h, 0x8A8A92)
            return
        }
        // Uses the same row geometry, clipping and scroll offsets as drawListings. Sales rows
        // register no hit areas.
        val rowW = w - 6 - (if (bar.active) 6 else 0)
        val ct = y + 1; val cb = y + h - 1
        GameUi.scissor(ctx, sc, x + 1, ct, x + w - 1, cb)
        for (vis in 0 until VIS_ROWS + 1) {
            val it = list.getOrNull(vis + bar.firstRow) ?: break
            val rx = x + 3; val ry = y + 2 + vis * (ROW_H + ROW_GAP) - bar.subPx
            GameUi.inset(ctx, rx, ry, rowW, ROW_H)
            // Net amount, right-aligned.
            val netS = "+" + s.money(it.net)
            val netW = field_22793.method_1727(netS)
            // The text leaves room for the right-aligned net amount plus 16 units of padding, with
            // a floor of 20.
            val textW = (rowW - netW - 16).coerceAtLeast(20)
            val what = "§f" + MpUi.trimW(it.display + if (it.count > 1) " x${it.count}" else "", textW)
            ctx.method_51433(field_22793, what, rx + 6, ry + 3, 0xFFFFFF, false)
            // ago turns the sale time into a relative age from the current clock.
            val who = "§7ผู้ซื้อ §f${it.buyer} §8· ${ago(it.time)}"
            ctx.method_51433(field_22793, MpUi.trimW(who, textW), rx + 6, ry + 13, 0xFFFFFF, false)
            ctx.method_51433(field_22793, netS, rx + rowW - 6 - netW, ry + 8, 0x5FD068, false)
        }
        ctx.method_44380()
        bar.render(ctx, x + w - 6, y + 2, h - 4, mx, my)
    }

    // ======================== footer (owner actions) ========================

    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val s = MpClientState
        val x = px + PAD
        val totalW = W - PAD * 2
        val y = footY

        // Visitors and the sales tab get one info line instead of buttons. On the sales tab it
        // shows the sale count; otherwise it shows listings against maxListings and the tax when
        // above zero.
        if (!s.isOwner || salesTab) {
            val info = if (salesTab) "§7ขายไปแล้ว ${s.sales.size} รายการ"
                       else "§7${s.listings.size}/${s.maxListings} รายการ" +
                            if (s.taxPercent > 0) " §8· §7ค่าธรรมเนียม ${MpUi.num(s.taxPercent)}%" else ""
            ctx.method_51433(field_22793, MpUi.trimW(info, totalW), x, y + 5, 0xFFFFFF, false)
            return
        }

        // Owner row: Open · Add Item · Add Pokemon · Renew · Close Shop.
        // Adding is only possible while the shop is closed; Add Pokemon
        // only shows when Pokemon are allowed, and Renew only inside the
        // renew window.
        val canAdd = !s.shopOpen
        val gap = 4
        // nBtns counts Open, Add Item, the optional Add Pokemon and Close Shop. Renew is sized
        // separately.
        val nBtns = if (s.allowPokemon) 4 else 3
        val renewWindow = s.renewWindowMs
        // Renew is offered only when remainingMs is between 0 and the renew window, inclusive at
        // both ends.
        val canRenew = s.remainingMs in 0..renewWindow
        val renewW = if (canRenew) 58 else 0
        // Example with Pokemon allowed and Renew shown: (416-12-62)/4 = 85 per button. Without
        // Renew it is (416-12)/4 = 101.
        val bw = (totalW - gap * (nBtns - 1) - (if (canRenew) renewW + gap else 0)) / nBtns
        var bx = x
        // Each button is drawn at the running bx, and bx always advances, so disabled buttons keep
        // their slot. Only enabled buttons get a hit area.
        fun ownerBtn(label: String, tone: Int, enabled: Boolean = true, action: () -> Unit) {
            MpUi.button(ctx, bx, y, bw, 18, mx, my, tone, label, enabled)
            if (enabled) add(intArrayOf(bx, y, bx + bw, y + 18), action)
            bx += bw + gap
        }
        ownerBtn(if (s.shopOpen) "Open" else "Closed",
            if (s.shopOpen) MpUi.GREEN else MpUi.STEEL) {
            // The flag flips locally before the request is sent, so the label and canAdd change on
            // the next frame. The request carries the new value.
            s.shopOpen = !s.shopOpen
            s.send("set_open", """{"key":"${s.stallKey}","open":${s.shopOpen}}""")
        }
        ownerBtn("Add Item", MpUi.AZURE, canAdd) {
            field_22787?.method_1507(MpAddScreen(this, false))
        }
        if (s.allowPokemon) {
            ownerBtn("Add Pokemon", MpUi.AZURE, canAdd) {
                field_22787?.method_1507(MpAddScreen(this, true))
            }
        }
        if (canRenew) {
            MpUi.button(ctx, bx, y, renewW, 18, mx, my, MpUi.GREEN, "Renew")
            add(intArrayOf(bx, y, bx + renewW, y + 18)) {
                // The renew request is sent only from the confirm screen's callback.
                field_22787?.method_1507(MpConfirmScreen(
                    this, "RENEW SHOP?", listOf(
                        "§7ใช้ §f${s.cardName} §7ในกระเป๋า 1 ใบ",
                        "§7ของในร้านอยู่ครบเหมือนเดิม ไม่ต้องย้าย",
                        "§8เหลือตอนนี้ ${MpUi.duration(s.remainingMs)}"
                    ), "Renew", { s.send("renew_stall", """{"key":"${s.stallKey}"}""") }
                ))
            }
            // Renew has its own width, so it is drawn outside ownerBtn and bx is advanced by hand.
            bx += renewW + gap
        }
        // Close Shop asks for confirmation and spells out what happens
        // to the stock.
        ownerBtn("Close Shop", MpUi.RED, action = {
            field_22787?.method_1507(MpConfirmScreen(
                this, "CLOSE SHOP?", listOf(
                    "§7ร้านจะถูกเก็บออกจากช่องทันที",
                    "§7ของที่ค้างในร้านจะส่งเข้า §fMail",
                    "§7คุณจะได้ §f${s.cardName} §7คืน พร้อมเวลาที่เหลือ",
                    "§8เอาไปตั้งใหม่ที่อื่นได้โดยไม่เสียเวลา"
                ), "Close Shop", { s.send("close_stall") }
            ))
        })
    }

    // ======================== helpers ========================

    private fun ago(time: Long): String {
        // Whole minutes since time, truncated. Example: 90 minutes reads as 1 hour, and 2000
        // minutes as 1 day. A future time gives a negative m and lands in the first branch.
        val m = (System.currentTimeMillis() - time) / 60_000
        return when {
            m < 1 -> "เมื่อกี้"
            m < 60 -> "$m นาทีก่อน"
            m < 1440 -> "${m / 60} ชม.ก่อน"
            else -> "${m / 1440} วันก่อน"
        }
    }

    /**
     * Backslashes and double quotes are removed rather than escaped, so they are lost from the
     * saved name.
     */
    private fun esc(s: String) = s.replace("\\", "").replace("\"", "")

    /**
     * Only left clicks are handled here. The cursor is scaled to panel units. The rename field
     * gets the first chance while renaming, then the scroller, then the hit list from the last
     * draw.
     */
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val x = realX / sc; val y = realY / sc
            if (renaming && nameField.click(x, y)) return true
            if (bar.clicked(x, y)) return true
            hits.firstOrNull { x >= it.r[0] && x < it.r[2] && y >= it.r[1] && y < it.r[3] }?.let {
                MpUi.click(); it.action(); return true
            }
        }
        return super.method_25402(realX, realY, button)
    }

    /**
     * Every scroll goes to the shared scroller and is reported as handled, wherever the cursor is.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean { bar.scrolled(vAmount); return true }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The drag position is scaled to panel units before the scroller sees it.
        if (bar.dragged(mouseY / sc)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * nameField is offered every typed character, whether or not rename mode is on.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        nameField.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the Escape key; it always reaches the screen.
        if (keyCode != 256 && nameField.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Runs for the ESC label, the Escape key and the distance check alike.
     */
    override fun method_25419() { MpUi.close(); super.method_25419() }

    /**
     * Returning false marks this screen as one that does not pause the game.
     */
    override fun method_25421(): Boolean = false
}
