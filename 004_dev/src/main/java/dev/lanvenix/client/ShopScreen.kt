/*
 * Client-side shop screen: it draws a scaled panel with a category sidebar, a scrollable item
 * grid, a detail panel for the selected item and a footer, and sends buy or sell payloads to the
 * server. Shop data is read from ClientShopState. The setup override computes the layout before
 * any drawing. Each draw pass paints the UI and also rebuilds the list of clickable regions, which
 * the click handler then searches, so a click acts on what the last draw showed. Selection is held
 * in mainId, subId, selectedItemId and quantity, and is checked again on each draw by mainCat,
 * activeCat and visibleItems. While confirmSellAll is set, a sell-all overlay takes over mouse and
 * key input.
 */
package dev.lanvenix.client

import dev.gardaren.client.TField
import dev.lanvenix.network.BuyItemPayload
import dev.lanvenix.network.SellItemPayload
import dev.lanvenix.network.ShopCategoryPacket
import dev.lanvenix.network.ShopItemPacket
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334
import org.lwjgl.glfw.GLFW

/**
 * The title passed to the superclass is read from ClientShopState.shopTitle once, when the screen
 * is constructed. The heading drawn on screen reads state.shopTitle again on each draw.
 */
@Environment(EnvType.CLIENT)
class ShopScreen : class_437(class_2561.method_43470(ClientShopState.shopTitle)) {

    /**
     * Alias for the ClientShopState object. Code below uses both this alias and the object name,
     * and both refer to the same object.
     */
    private val state = ClientShopState

    // ── section: layout ──────────────────────────────────────────────
    private var sc = 1f
    /**
     * Panel size and its top-left corner, in layout units before scaling by sc. They are set in
     * the layout override and are zero until it runs.
     */
    private var W = 0;
    private var H = 0
    private var px = 0;
    private var py = 0
    /**
     * Grid size in cells. It is taken from the server-provided itemsPerRow and maxRows and clamped
     * to MAX_COLS by MAX_ROWS.
     */
    private var cols = 5
    private var rows = 4

    /**
     * With 5 columns: 5 * (42 + 5) + 5 = 240 units wide. With 4 rows, gridH = 4 * 47 + 5 = 193.
     */
    private val gridW get() = cols * (CELL + CELL_GAP) + CELL_GAP
    private val gridH get() = rows * (CELL + CELL_GAP) + CELL_GAP
    private val bodyTop get() = py + PAD + TITLE_H + 4
    private val catX get() = px + PAD
    private val gridX get() = catX + CAT_W + 8
    /**
     * The detail panel starts after the grid, a gutter and 6 more units, which leaves room for the
     * item scrollbar drawn at gridX + gridW + 2.
     */
    private val detailX get() = gridX + gridW + GUTTER + 6
    /**
     * Footer top is PAD plus 18 units above the panel's bottom edge. Footer controls are FOOTER_H
     * - 8 = 18 units tall.
     */
    private val footerY get() = py + H - PAD - (FOOTER_H - 8)

    // ── section: state ───────────────────────────────────────────────
    private var sellMode = false
    /**
     * mainId and subId pick the category. A null or stale mainId is replaced by the first
     * available category in mainCat.
     */
    private var mainId: String? = null
    private var subId: String? = null
    private var selectedItemId: String? = null
    /**
     * Quantity is clamped on each detail draw to 1..maxQty, so a value set elsewhere can be
     * reduced before it is used.
     */
    private var quantity = 1
    /**
     * When true, the sell-all overlay is drawn, hover and regular hits are disabled, and clicks
     * are checked only against sellAllRects.
     */
    private var confirmSellAll = false

    /**
     * Reading returns the bar's first visible row. Only assigning 0 does anything: it resets the
     * bar to the top. Other values are ignored.
     */
    private var itemScroll: Int
        get() = itemBar.firstRow
        set(v) {
            if (v == 0) itemBar.update(0)
        }
    private var catScroll: Int
        get() = catBar.firstRow
        set(v) {
            if (v == 0) catBar.update(0)
        }

    /**
     * These defaults are replaced in the layout override with bars sized from the real column and
     * row counts.
     */
    private var itemBar = GridScroller(MAX_COLS, MAX_ROWS)
    private var catBar = GridScroller(1, 7)
    /**
     * Its position is overwritten in the layout override, to the left of the Admin button when the
     * player is an owner.
     */
    private val search = TField(0, 0, 150, 16, "§8ค้นหาสินค้า...", 32)

    // Clickable regions registered while rendering; the last matching one wins on click.
    private val hits = ArrayList<Hit>()
    /**
     * Set by drawGrid to the cell under the cursor. It is read after drawing to show a tooltip.
     */
    private var hoverItem: ShopItemPacket? = null
    /**
     * Button rectangles of the sell-all overlay, as [x1, y1, x2, y2]. They are refreshed each time
     * the overlay is drawn and read by the click handler.
     */
    private var sellAllRects = Array(2) { IntArray(4) }

    /**
     * r holds [x1, y1, x2, y2] in layout units. The area matched is half-open: x1 and y1 are
     * included, x2 and y2 are not.
     */
    private class Hit(val r: IntArray, val action: () -> Unit)

    /**
     * One sidebar line. main is the owning main category, and for a main row it is the row's own
     * category.
     */
    private data class CatRow(val cat: ShopCategoryPacket, val isSub: Boolean, val main: ShopCategoryPacket)

    /**
     * Sets up layout: grid size, scrollbars, panel size, scale and centered origin. With 5x4
     * cells, W = 12+112+8+240+8+6+132+12 = 530 and H = 12+22+4+193+8+26-8+12 = 269.
     */
    override fun method_25426() {
        super.method_25426()
        cols = state.itemsPerRow.coerceIn(1, MAX_COLS)
        rows = state.maxRows.coerceIn(1, MAX_ROWS)
        itemBar = GridScroller(cols, rows, CELL + CELL_GAP)
        /**
         * Number of visible category rows: (193 - 4) / (22 + 3) = 7 for a 4-row grid. It is at
         * least 1.
         */
        catBar = GridScroller(1, ((gridH - 4) / (CAT_H + CAT_GAP)).coerceAtLeast(1), CAT_H + CAT_GAP)
        W = PAD + CAT_W + GUTTER + gridW + GUTTER + 6 + DETAIL_W + PAD
        H = PAD + TITLE_H + 4 + gridH + GUTTER + FOOTER_H - 8 + PAD
        /**
         * The scale comes from GameUi.fitScale, given the screen dimensions and the panel size
         * plus an 8-unit margin. px and py then center the panel in the scaled space.
         */
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        px = ((field_22789 / sc).toInt() - W) / 2
        py = ((field_22790 / sc).toInt() - H) / 2
        search.x = px + W - PAD - 150 - if (state.isOwner) 70 else 0
        search.y = footerY + 1
    }

    /**
     * True when the category or any nested subcategory has an item with a positive sell price. The
     * check recurses through all depths.
     */
    private fun sellable(c: ShopCategoryPacket): Boolean =
        c.items.any { it.sellPrice > 0 } || c.subCategories.any { sellable(it) }

    /**
     * In sell mode only categories with something sellable are offered. Buy mode lists all of
     * them.
     */
    private fun mains(): List<ShopCategoryPacket> =
        if (sellMode) state.categories.filter { sellable(it) } else state.categories

    private fun subsOf(c: ShopCategoryPacket): List<ShopCategoryPacket> =
        if (sellMode) c.subCategories.filter { sellable(it) } else c.subCategories

    /**
     * This lookup has a side effect. When mainId is missing from the current list, it moves mainId
     * to the first entry and clears subId. A mode switch relies on this to pick a valid category.
     */
    private fun mainCat(): ShopCategoryPacket? {
        val list = mains()
        return list.firstOrNull { it.id == mainId }
            ?: list.firstOrNull()?.also {
                mainId = it.id; subId = null
            }
    }

    /**
     * A subId that is no longer present, for example one filtered out in sell mode, falls back to
     * the main category instead of returning null.
     */
    private fun activeCat(): ShopCategoryPacket? {
        val m = mainCat() ?: return null
        val s = subId
        return if (s != null) subsOf(m).firstOrNull { it.id == s } ?: m else m
    }

    /**
     * Sell mode keeps items with sellPrice > 0, and buy mode keeps items with price > 0. A blank
     * search keeps all of them. Otherwise the match is case-insensitive on the display name or the
     * item id.
     */
    private fun visibleItems(): List<ShopItemPacket> {
        val cat = activeCat() ?: return emptyList()
        val q = search.text.trim()
        return cat.items
            .filter { if (sellMode) it.sellPrice > 0 else it.price > 0 }
            .filter { q.isBlank() || it.displayName.contains(q, true) || it.itemId.contains(q, true) }
    }

    /**
     * Returns null when the selected item is filtered out by mode or search, which hides the
     * detail panel.
     */
    private fun selectedItem(): ShopItemPacket? =
        visibleItems().firstOrNull { it.id == selectedItemId }

    /**
     * Uses the category's own symbol unless it is blank or there is no category. In those cases
     * the shop-wide symbol is used.
     */
    private fun sym(): String = activeCat()?.currencySymbol?.ifBlank { state.currencySymbol }
        ?: state.currencySymbol

    private fun balance(): Double = activeCat()?.balance ?: state.balance

    /**
     * Draws the whole screen in layout units scaled by sc. It rebuilds hits and hoverItem from
     * scratch, so only regions drawn in this pass can be clicked.
     */
    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (realX / sc).toInt()
        val my = (realY / sc).toInt()
        // During the overlay the panels below get -1 coordinates, so nothing shows hover or acts
        // as hovered. The overlay itself gets the real position.
        val lockedMx = if (confirmSellAll) -1 else mx
        val lockedMy = if (confirmSellAll) -1 else my
        hits.clear()
        hoverItem = null

        GameUi.panel(ctx, px, py, W, H)
        ctx.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD, 0x8A8A92, false)
        // If the method_539 step returns null, the heading falls back to SHOP.
        val titleRaw = class_124.method_539(colorize(state.shopTitle).string) ?: "SHOP"
        GameUi.title(ctx, field_22793, titleRaw.uppercase(), px + W / 2, py + PAD)
        val bal = "${formatMoney(balance())} ${sym()}"
        ctx.method_51433(
            field_22793,
            bal,
            px + W - PAD - field_22793.method_1727(bal),
            py + PAD,
            0xFFF2C94C.toInt(),
            false
        )

        // Draw order is also hit order, so footer regions are registered last and win over earlier
        // ones where they overlap.
        drawCategories(ctx, lockedMx, lockedMy)
        drawGrid(ctx, lockedMx, lockedMy)
        drawDetail(ctx, lockedMx, lockedMy)
        drawFooter(ctx, lockedMx, lockedMy)
        if (confirmSellAll) drawSellAllConfirm(ctx, mx, my)

        ctx.method_51448().method_22909()
        // The tooltip is drawn after the scaling is undone, so it uses the unscaled mouse
        // position.
        if (!confirmSellAll) hoverItem?.let { drawItemTooltip(ctx, it, realX, realY) }
    }

    private fun add(r: IntArray, action: () -> Unit) {
        hits.add(Hit(r, action))
    }

    // section: category sidebar
    private fun catRows(): List<CatRow> {
        val out = ArrayList<CatRow>()
        val sel = mainCat()
        for (m in mains()) {
            out.add(CatRow(m, false, m))
            if (m.id == sel?.id) for (s in subsOf(m)) out.add(CatRow(s, true, m))
        }
        return out
    }

    /**
     * Draws the sidebar rows visible under the scroll offset and registers a click region for each
     * visible row. An empty list shows a message and no scrollbar.
     */
    private fun drawCategories(ctx: class_332, mx: Int, my: Int) {
        val top = bodyTop
        val bottom = bodyTop + gridH
        GameUi.well(ctx, catX, top, CAT_W, bottom - top)
        val rows = catRows()
        if (rows.isEmpty()) {
            val t = if (sellMode) "ไม่มีของที่ขายได้" else "ไม่มีหมวด"
            ctx.method_51433(
                field_22793,
                field_22793.method_27523(t, CAT_W - 8),
                catX + 4,
                top + 8,
                0x8A8A92,
                false
            )
            return
        }
        val fit = catBar.visibleRows
        // The bar is told the total row count before its firstRow, subPx and active state are
        // read.
        catBar.update(rows.size)
        // Rows are narrowed by 6 units when the scrollbar is shown, so they do not sit under it.
        val w = CAT_W - 6 - if (catBar.active) 6 else 0
        var y = top + 3 - catBar.subPx
        val clipTop = top + 1;
        val clipBot = bottom - 1
        GameUi.scissor(ctx, sc, catX + 1, clipTop, catX + CAT_W - 1, clipBot)
        // One row past the visible count is drawn so a partly scrolled row at the bottom still
        // shows. Scissoring trims it.
        for (row in rows.drop(catBar.firstRow).take(fit + 1)) {
            val x = catX + 3 + if (row.isSub) 8 else 0
            val ww = w - if (row.isSub) 8 else 0
            // A main row shows as selected only while no subcategory is chosen. Otherwise the
            // highlight moves to the sub row.
            val selected = if (row.isSub) row.cat.id == subId else (row.cat.id == mainCat()?.id && subId == null)
            // The hover band and click band are clipped to the visible strip, so a half-hidden row
            // only reacts where it can be seen.
            val vy1 = y.coerceAtLeast(clipTop);
            val vy2 = (y + CAT_H).coerceAtMost(clipBot)
            val hov = mx in x until x + ww && my in vy1 until vy2
            val bg = if (selected || hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
            ctx.method_25294(x, y, x + ww, y + CAT_H, bg)
            if (selected) ctx.method_25294(x, y, x + 2, y + CAT_H, 0xFFF2C94C.toInt())
            val iy = y + (CAT_H - 16) / 2
            // An image URL takes priority over the item icon. If ImageCache has no texture yet, no
            // icon is drawn for that row.
            if (row.cat.imageUrl.isNotBlank()) {
                ImageCache.get(row.cat.imageUrl)?.let { tex ->
                    ctx.method_25290(tex, x + 4, iy, 0.0f, 0.0f, 16, 16, 16, 16)
                }
            } else {
                ctx.method_51427(resolveItem(row.cat.icon, row.cat.customModelData), x + 4, iy)
            }
            val hasSub = !row.isSub && subsOf(row.cat).isNotEmpty()
            val name = row.cat.name.ifBlank { row.cat.id }
            // The label width leaves 28 units for the icon and padding, and 8 more when an arrow
            // is shown.
            val label = field_22793.method_1714(colorize(name), ww - 28 - if (hasSub) 8 else 0)
            ctx.method_51430(
                field_22793,
                class_2477.method_10517().method_30934(label),
                x + 23,
                y + 7,
                if (selected) 0xFFF2C94C.toInt() else 0xFFFFFF,
                false
            )
            if (hasSub) ctx.method_51433(
                field_22793,
                if (row.main.id == mainCat()?.id) "▾" else "›",
                x + ww - 8,
                y + 7,
                0x8A8A92,
                false
            )
            val r = row
            // Rows scrolled fully out of view get no hit region. A click resets the item scroll,
            // selection and quantity, because the item list changes.
            if (vy2 > vy1) add(intArrayOf(x, vy1, x + ww, vy2)) {
                if (r.isSub) subId = r.cat.id else {
                    mainId = r.cat.id; subId = null
                }; itemScroll = 0; selectedItemId = null; quantity = 1
            }
            y += CAT_H + CAT_GAP
        }
        ctx.method_44380()
        catBar.render(ctx, catX + CAT_W - 6, top + 3, bottom - top - 6, mx, my)
    }

    // section: item grid
    private fun drawGrid(ctx: class_332, mx: Int, my: Int) {
        // Draws the filtered items into a scrolled grid and registers a click region for each
        // visible cell. It also records the hovered cell for the tooltip.
        GameUi.well(ctx, gridX, bodyTop, gridW, gridH)
        val items = visibleItems()
        if (items.isEmpty()) {
            // The search message takes priority over the mode-specific empty-category messages.
            val t =
                if (search.text.isNotBlank()) "ไม่พบสินค้า" else if (sellMode) "หมวดนี้ไม่มีของรับซื้อ" else "หมวดนี้ยังไม่มีสินค้า"
            ctx.method_51433(
                field_22793,
                t,
                gridX + (gridW - field_22793.method_1727(t)) / 2,
                bodyTop + gridH / 2 - 4,
                0x8A8A92,
                false
            )
            return
        }
        itemBar.update(items.size)
        val clipTop = bodyTop + 1;
        val clipBot = bodyTop + gridH - 1
        GameUi.scissor(ctx, sc, gridX + 1, clipTop, gridX + gridW - 1, clipBot)
        // One extra row is drawn so a partially scrolled row stays visible.
        for (r in 0..rows) for (c in 0 until cols) {
            // The item index counts from the bar's first row. With 5 columns and firstRow 2, cell
            // (0,0) shows item 10.
            val idx = (r + itemBar.firstRow) * cols + c
            // This break only leaves the column loop. Later rows repeat the lookup and stop at
            // once, since their indices are larger still.
            val item = items.getOrNull(idx) ?: break
            val x = gridX + 5 + c * (42 + 5)
            val y = bodyTop + 5 + r * (42 + 5) - itemBar.subPx
            val vy1 = y.coerceAtLeast(clipTop);
            val vy2 = (y + 42).coerceAtMost(clipBot)
            val hov = mx in x until x + 42 && my in vy1 until vy2
            if (hov) hoverItem = item
            drawCard(ctx, item, x, y, hov)
            // Clicking a different item selects it and resets quantity to 1. Clicking the current
            // item again keeps its quantity.
            if (vy2 > vy1) add(intArrayOf(x, vy1, x + 42, vy2)) {
                if (selectedItemId != item.id) {
                    selectedItemId = item.id; quantity = 1
                }
            }
        }
        ctx.method_44380()
        itemBar.render(ctx, gridX + gridW + 2, bodyTop, gridH, mx, my)
    }

    /**
     * Draws one 42x42 cell: the item icon, a price strip along the bottom 11 units, a
     * personal-limit chip at the top right, a permission mark at the top left, and a global stock
     * chip or sold-out cover.
     */
    private fun drawCard(ctx: class_332, item: ShopItemPacket, x: Int, y: Int, hov: Boolean) {
        val selected = item.id == selectedItemId
        // In buy mode the price turns grey when canAfford fails: not enough balance, personal
        // limit reached, or sold out.
        val ok = if (sellMode) item.sellPrice > 0 else canAfford(item)
        GameUi.inset(ctx, x, y, 42, 42, hov || selected)
        if (selected) GameUi.frame(ctx, x, y, 42, 42, 0xFFF2C94C.toInt())

        val label = 11
        // A globally sold-out item loses its icon in buy mode. The sold-out cover is drawn further
        // down.
        val soldOutNow = !sellMode && soldOut(item)
        if (!soldOutNow) {
            val stack = resolveShopStack(item.itemId, item.customModelData, item.stackNbt).also {
                it.method_7939(item.amount)
            }
            val avail = 42 - label
            ctx.method_51448().method_22903()
            ctx.method_51448().method_46416((x + 42 / 2 - 10).toFloat(), (y + avail / 2 - 10 + 1).toFloat(), 0f)
            ctx.method_51448().method_22905(1.25f, 1.25f, 1f)
            ctx.method_51427(stack, 0, 0)
            ctx.method_51431(field_22793, stack, 0, 0)
            ctx.method_51448().method_22909()
        }

        val price = if (sellMode) item.sellPrice else item.price
        val labelY = y + 42 - label
        GameUi.soft(ctx, x + 1, labelY, x + 42 - 1, y + 42 - 1, 0xFF141417.toInt())
        GameUi.centerText(
            ctx,
            field_22793,
            formatMoneyShort(price),
            x,
            labelY,
            42,
            label - 1,
            if (!ok) 0x8A8A92 else priceColor()
        )

        val lim = if (sellMode) item.sellLimit else item.limit
        val cnt = if (sellMode) item.sellCurrentCount else item.currentCount
        if (lim.type != "NONE" && lim.maxPerPeriod > 0) {
            // Remaining personal uses. The chip color switches at a quarter of the cap: with a cap
            // of 20, remaining 5 or less uses the middle color and 0 or less uses the first.
            val rem = lim.maxPerPeriod - cnt
            miniChip(
                ctx,
                "$rem/${lim.maxPerPeriod}",
                x + 42 - 2,
                y + 2,
                true,
                if (rem <= 0) 0xFFB83A34.toInt() else if (rem <= lim.maxPerPeriod / 4) 0xFFC99A2E.toInt() else 0xFF2E8A3A.toInt()
            )
        }
        if (ShopBindFlag.realPermissions(item).isNotEmpty()) ctx.method_51433(
            field_22793,
            "⚿",
            x + 3,
            y + 3,
            0xFFF2C94C.toInt(),
            false
        )
        if (!sellMode && item.globalLimit.type != "NONE" && item.globalLimit.maxPerPeriod > 0) {
            // Global stock left, floored at 0. Zero covers the cell with SOLD OUT. Otherwise a
            // chip such as 3/50 is drawn at the top left.
            val g = (item.globalLimit.maxPerPeriod - item.globalCurrentCount).coerceAtLeast(0)
            if (g <= 0) {
                ctx.method_25294(x + 1, y + 1, x + 42 - 1, y + 42 - 1, 0xCC000000.toInt())
                GameUi.centerText(ctx, field_22793, "SOLD OUT", x + 1, y + 1, 40, 40, 0xD04A42, false, 0.8f)
            } else miniChip(ctx, "$g/${item.globalLimit.maxPerPeriod}", x + 2, y + 2, false, 0xFF8A6A1E.toInt())
        }
    }

    /**
     * Draws a small label at 0.7 scale on a filled background. With alignRight, anchorX is the
     * right edge: x = anchorX - textWidth - 3.
     */
    private fun miniChip(ctx: class_332, t: String, anchorX: Int, y: Int, alignRight: Boolean, color: Int) {
        val s = 0.7f;
        val tw = (field_22793.method_1727(t) * s).toInt()
        val x = if (alignRight) anchorX - tw - 3 else anchorX
        ctx.method_25294(x, y, x + tw + 3, y + 7, color)
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416((x + 2).toFloat(), (y + 1).toFloat(), 0f);
        ctx.method_51448()
            .method_22905(s, s, 1f); ctx.method_51433(field_22793, t, 0, 0, 0xFFFFFF, false); ctx.method_51448().method_22909()
    }

    // section: item detail side panel
    private fun maxQty(item: ShopItemPacket): Int {
        if (qtyLocked(item)) return 1
        if (sellMode) {
            val lm = item.sellLimit
            return if (lm.type != "NONE" && lm.maxPerPeriod > 0) {
                (lm.maxPerPeriod - item.sellCurrentCount).coerceAtLeast(0)
            } else {
                9999
            }
        }
        var m = 9999
        if (item.limit.type != "NONE" && item.limit.maxPerPeriod > 0) m =
            minOf(m, (item.limit.maxPerPeriod - item.currentCount).coerceAtLeast(0))
        if (item.globalLimit.type != "NONE" && item.globalLimit.maxPerPeriod > 0) m =
            minOf(m, (item.globalLimit.maxPerPeriod - item.globalCurrentCount).coerceAtLeast(0))
        return m
    }

    /**
     * Draws the selected item's preview, name, unit price, up to three info lines, quantity
     * controls, total, and the action buttons. It registers hits for the enabled controls.
     */
    private fun drawDetail(ctx: class_332, mx: Int, my: Int) {
        val x = detailX;
        val w = DETAIL_W;
        val top = bodyTop;
        val h = gridH
        GameUi.inset(ctx, x, top, w, h)
        val item = selectedItem()
        if (item == null) {
            val l1 = "เลือกสินค้า";
            val l2 = "เพื่อดูรายละเอียด"
            ctx.method_51433(field_22793, l1, x + (w - field_22793.method_1727(l1)) / 2, top + h / 2 - 10, 0x8A8A92, false)
            ctx.method_51433(field_22793, l2, x + (w - field_22793.method_1727(l2)) / 2, top + h / 2 + 1, 0x8A8A92, false)
            return
        }
        // Runs on each draw, so quantity follows limit changes, for example after a purchase
        // lowers the remaining count.
        quantity = quantity.coerceIn(1, maxQty(item).coerceAtLeast(1))
        val cx = x + w / 2
        val box = 34
        GameUi.well(ctx, cx - box / 2, top + 6, box, box)
        val stack = resolveShopStack(item.itemId, item.customModelData, item.stackNbt).also {
            it.method_7939(item.amount)
        }
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416((cx - 16).toFloat(), (top + 6 + (box - 32) / 2).toFloat(), 0f)
        ctx.method_51448().method_22905(2f, 2f, 1f)
        ctx.method_51427(stack, 0, 0);
        ctx.method_51431(field_22793, stack, 0, 0)
        ctx.method_51448().method_22909()

        var y = top + 6 + box + 4
        val nameFull = field_22793.method_1714(colorize(item.displayName.ifBlank { item.itemId }), w - 8)
        val nameOrdered = class_2477.method_10517().method_30934(nameFull)
        ctx.method_51430(
            field_22793,
            nameOrdered,
            cx - field_22793.method_30880(nameOrdered) / 2,
            y,
            0xFFFFFF,
            true
        )
        y += 11
        val unit = if (sellMode) item.sellPrice else item.price
        val per = "${formatMoney(unit)} ${sym()} / ชิ้น"
        GameUi.centerText(ctx, field_22793, per, x, y, w, 7, priceColor())
        y += 11

        val info = ArrayList<Pair<String, Int>>()
        if (!sellMode && item.isPokemon) info.add("โปเกม่อน · IV31 ${item.minPerfectIv} ช่อง" to 0xD070E0)
        val lim = if (sellMode) item.sellLimit else item.limit
        val cnt = if (sellMode) item.sellCurrentCount else item.currentCount
        if (lim.type != "NONE" && lim.maxPerPeriod > 0) {
            val rem = lim.maxPerPeriod - cnt
            val head = if (sellMode) "ขายได้อีก" else "ซื้อได้อีก"
            val t = "$head $rem/${lim.maxPerPeriod} · ${resetText(lim.type, lim.resetDayOfWeek, lim.resetHour, lim.resetMinute)}"
            info.add(t to if (rem <= 0) 0xD04A42 else 0xC8C8CC)
        }
        if (!sellMode && item.globalLimit.type != "NONE" && item.globalLimit.maxPerPeriod > 0) {
            val g = (item.globalLimit.maxPerPeriod - item.globalCurrentCount).coerceAtLeast(0)
            info.add("สต็อก $g/${item.globalLimit.maxPerPeriod}" to if (g <= 0) 0xD04A42 else 0xF2C94C)
        }
        if (!sellMode && !item.isPokemon && ShopBindFlag.isBound(item)) info.add("ผูกกับผู้ซื้อ" to 0xF2C94C)
        // At most three info lines are shown. When the Pokemon, limit and stock lines are all
        // present, the bound-to-buyer line is dropped.
        for ((t, c) in info.take(3)) {
            val s = 0.8f
            val tt = field_22793.method_27523(t, ((w - 8) / s).toInt())
            small(ctx, tt, cx - (field_22793.method_1727(tt) * s).toInt() / 2, y, c);
            y += 9
        }

        // Controls stack upward from the bottom. With h = 193: the action row is at top+169, the
        // total at top+156 and the quantity box at top+136.
        val actY = top + h - 6 - 18
        val totalY = actY - 13
        val qtyY = totalY - 20
        val qw = 44;
        val bs = 16;
        val qx = cx - qw / 2
        GameUi.well(ctx, qx, qtyY, qw, bs)
        val qs = quantity.toString()
        ctx.method_51433(field_22793, qs, cx - (field_22793.method_1727(qs) - 1) / 2, qtyY + 4, 0xFFFFFF, false)
        // Locked items show the quantity as 1 with no +/- buttons.
        if (!qtyLocked(item)) {
            add(
                GameUi.button(
                    ctx,
                    field_22793,
                    qx - 3 - bs,
                    qtyY,
                    bs,
                    bs,
                    "-",
                    GameUi.Style.SECONDARY,
                    mx,
                    my
                )
            ) {
                quantity = (quantity - 1).coerceAtLeast(1)
            }
            add(GameUi.button(ctx, field_22793, qx + qw + 3, qtyY, bs, bs, "+", GameUi.Style.SECONDARY, mx, my)) {
                // Plus is capped by maxQty, and minus stops at 1.
                quantity = (quantity + 1).coerceAtMost(maxQty(item).coerceAtLeast(1))
            }
        }
        // The total is the listed unit price times the quantity. It ignores discount or premium
        // bonus, which appear only as tooltip text and price color.
        val total = "รวม ${formatMoney(unit * quantity)} ${sym()}"
        GameUi.centerText(ctx, field_22793, total, x, totalY, w, 7, priceColor())

        val bx = x + 6;
        val bw = w - 12
        if (!sellMode) {
            // When the buy is not allowed, the button is drawn with -1 mouse coordinates and no
            // hit, so it cannot hover or be clicked. Its label names the shortage when balance is
            // the cause.
            if (canAct(item)) add(
                GameUi.button(
                    ctx,
                    field_22793,
                    bx,
                    actY,
                    bw,
                    18,
                    "Buy",
                    GameUi.Style.PRIMARY,
                    mx,
                    my
                )
            ) { act(item, quantity) }
            else GameUi.button(
                ctx,
                field_22793,
                bx,
                actY,
                bw,
                18,
                if (balance() < unit * quantity) "เงินไม่พอ" else "Buy",
                GameUi.Style.SECONDARY,
                -1,
                -1
            )
        } else {
            // Sell mode splits the row into two buttons with a 4-unit gap: Sell xN, and Sell All,
            // which only opens the confirmation.
            val half = (bw - 4) / 2
            if (canAct(item)) add(
                GameUi.button(
                    ctx,
                    field_22793,
                    bx,
                    actY,
                    half,
                    18,
                    "Sell x$quantity",
                    GameUi.Style.PRIMARY,
                    mx,
                    my
                )
            ) { act(item, quantity) }
            else GameUi.button(ctx, field_22793, bx, actY, half, 18, "Sell x$quantity", GameUi.Style.SECONDARY, -1, -1)
            // Sell All is enabled only when sellAllQty is positive, that is, at least one full
            // bundle owned and sell limit left.
            if (sellAllQty(item) > 0) add(
                GameUi.button(
                    ctx,
                    field_22793,
                    bx + half + 4,
                    actY,
                    half,
                    18,
                    "Sell All",
                    GameUi.Style.SECONDARY,
                    mx,
                    my
                )
            ) { confirmSellAll = true }
            else GameUi.button(ctx, field_22793, bx + half + 4, actY, half, 18, "Sell All", GameUi.Style.SECONDARY, -1, -1)
        }
    }

    // section: footer (mode toggle + search + admin)
    private fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val y = footerY;
        var x = px + PAD
        if (state.sellBackEnabled) {
            for ((label, sell) in listOf("Buy" to false, "Sell" to true)) {
                val active = sellMode == sell
                val w = 56
                val hov = mx in x until x + w && my in y until y + FOOTER_H - 8
                GameUi.soft(
                    ctx, x, y, x + w, y + FOOTER_H - 8,
                    if (active) 0xFF27272C.toInt() else if (hov) 0xFF1E1E22.toInt() else 0xFF141417.toInt()
                )
                GameUi.frame(ctx, x, y, w, FOOTER_H - 8, if (active) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
                GameUi.centerText(
                    ctx,
                    field_22793,
                    label.uppercase(),
                    x,
                    y,
                    w,
                    FOOTER_H - 8,
                    if (active) 0xFFF2C94C.toInt() else 0xC8C8CC
                )
                // Switching mode clears both category ids and all selection, so mainCat picks the
                // first category of the newly filtered list.
                add(intArrayOf(x, y, x + w, y + FOOTER_H - 8)) {
                    if (sellMode != sell) {
                        sellMode = sell; itemScroll = 0; catScroll = 0; selectedItemId =
                            null; quantity = 1; subId = null; mainId = null
                    }
                }
                x += w + 3
            }
        }
        if (state.searchEnabled) search.render(ctx, field_22793)
        if (state.searchEnabled && search.focused) GameUi.frame(
            ctx,
            search.x - 1,
            search.y - 1,
            search.w + 2,
            search.h + 2,
            0xFFF2C94C.toInt()
        )
        if (state.isOwner) add(
            GameUi.button(ctx, field_22793, px + W - PAD - 64, y, 64, FOOTER_H - 8, "Admin", GameUi.Style.SECONDARY, mx, my)
        ) { class_310.method_1551().method_1507(AdminScreen(this)) }
    }

    // section: sell-all quantity
    private fun ownedCount(item: ShopItemPacket): Int {
        val player = class_310.method_1551().field_1724 ?: return 0
        val inv = player.method_31548() ?: return 0
        var n = 0
        for (i in 0 until inv.method_5439()) {
            val st = inv.method_5438(i)
            if (!st.method_7960() && class_7923.field_41178.method_10221(st.method_7909()).toString() == item.itemId) {
                if (item.customModelData > 0) {
                    val cmd = st.method_57824(class_9334.field_49637)?.comp_2382() ?: 0
                    if (cmd != item.customModelData) continue
                }
                n += st.method_7947()
            }
        }
        return n
    }

    /**
     * Number of whole bundles that can be sold. 130 owned with amount 16 gives 8. A sell limit of
     * 5 with 2 used cuts that to 3. An amount of 0 or less is treated as 1.
     */
    private fun sellAllQty(item: ShopItemPacket): Int {
        var q = ownedCount(item) / item.amount.coerceAtLeast(1)
        val lm = item.sellLimit
        if (lm.type != "NONE" && lm.maxPerPeriod > 0) q = minOf(q, (lm.maxPerPeriod - item.sellCurrentCount).coerceAtLeast(0))
        return q
    }

    /**
     * Draws a modal over the panel with the quantity, owned count, total and optional premium
     * note. It stores its two button rectangles for the click handler.
     */
    private fun drawSellAllConfirm(ctx: class_332, mx: Int, my: Int) {
        // If the selected item disappeared, for example through a filter change, the overlay
        // closes instead of drawing.
        val item = selectedItem() ?: run {
            confirmSellAll = false; return
        }
        ctx.method_51448().method_22903()
        ctx.method_51448().method_46416(0f, 0f, 400f)
        ctx.method_25294(px, py, px + W, py + H, -0x34000000)
        val bw = 230;
        val bh = 120
        val bx = px + (W - bw) / 2;
        val by = py + (H - bh) / 2
        GameUi.panel(ctx, bx, by, bw, bh)
        GameUi.title(ctx, field_22793, "SELL ALL", bx + bw / 2, by + 10)
        val qty = sellAllQty(item)
        var y = by + 32
        ctx.method_51433(
            field_22793,
            field_22793.method_27523("จำนวน x$qty (มี ${ownedCount(item)} ชิ้น)", bw - 20),
            bx + 10,
            y,
            0xC8C8CC,
            false
        )
        y += 12
        ctx.method_51433(
            field_22793,
            field_22793.method_27523("ราคารวม ${formatMoney(item.sellPrice * qty)} ${sym()}", bw - 20),
            bx + 10,
            y,
            priceColor(),
            false
        )
        y += 12
        val id = activeCat()?.id ?: ""
        if (state.premiumSellApplies(id)) ctx.method_51433(
            field_22793,
            field_22793.method_27523("Premium โบนัสเงิน +${pctText(ClientShopState.premiumSellBonusPercent)}%", bw - 20),
            bx + 10,
            y,
            0xFFF2C94C.toInt(),
            false
        )
        val w2 = (bw - 28) / 2
        sellAllRects[0] = GameUi.button(ctx, field_22793, bx + 10, by + bh - 28, w2, 18, "Sell All", GameUi.Style.PRIMARY, mx, my)
        sellAllRects[1] =
            GameUi.button(ctx, field_22793, bx + 18 + w2, by + bh - 28, w2, 18, "Cancel", GameUi.Style.SECONDARY, mx, my)
        ctx.method_51448().method_22909()
    }

    // section: item tooltip
    private fun drawItemTooltip(ctx: class_332, item: ShopItemPacket, mx: Int, my: Int) {
        val lines = ArrayList<class_2561>()
        lines.add(if (item.displayName.isNotBlank()) colorize(item.displayName) else class_2561.method_43470("§f${item.itemId}"))
        if (item.amount > 1) lines.add(class_2561.method_43470("§7Amount: §f${item.amount}"))
        if (item.isPokemon) lines.add(class_2561.method_43470("§dโปเกม่อน §7• สุ่ม IV31 §f${item.minPerfectIv}§7 ช่อง"))
        for (line in item.lore) lines.add(colorize(line))
        val catId = activeCat()?.id ?: ""
        if (sellMode) {
            if (ClientShopState.premiumSellApplies(catId)) lines.add(class_2561.method_43470("§6Premium Account: §7โบนัสเงิน §6+${pctText(ClientShopState.premiumSellBonusPercent)}%"))
        } else {
            val ck = activeCat()?.currencyKey ?: ""
            if (state.discountApplies(ck)) lines.add(class_2561.method_43470("§dลดราคา ${pctText(ClientShopState.discountPercent)}%"))
            if (ClientShopState.premiumBuyApplies(catId)) lines.add(class_2561.method_43470("§6Premium Account: §7ส่วนลด §6${pctText(ClientShopState.premiumDiscountPercent)}%"))
        }
        val perms = ShopBindFlag.realPermissions(item)
        if (perms.isNotEmpty()) lines.add(class_2561.method_43470("§7Requires: §e${perms.joinToString(", ")}"))
        ctx.method_51434(field_22793, lines, mx, my)
    }

    // section: purchase rules
    private fun hasGlobalLimit(item: ShopItemPacket) =
        !sellMode && item.globalLimit.type != "NONE" && item.globalLimit.maxPerPeriod > 0

    /**
     * Pokemon items and items with a global stock limit are traded one at a time. maxQty returns 1
     * for them, and the quantity inputs are disabled.
     */
    private fun qtyLocked(item: ShopItemPacket) = item.isPokemon || hasGlobalLimit(item)

    /**
     * Client-side check before sending. Buying needs the balance for price times quantity and room
     * under both caps: a cap of 10 with 8 used rejects quantity 3, because 11 > 10. Selling needs
     * a positive sell price and room under the sell cap.
     */
    private fun canAct(item: ShopItemPacket): Boolean {
        if (quantity <= 0) return false
        if (sellMode) {
            if (item.sellPrice <= 0) return false
            val lm = item.sellLimit
            if (lm.type != "NONE" && lm.maxPerPeriod > 0 && item.sellCurrentCount + quantity > lm.maxPerPeriod) return false
        } else {
            if (balance() < item.price * quantity) return false
            if (item.limit.type != "NONE" && item.limit.maxPerPeriod > 0 && item.currentCount + quantity > item.limit.maxPerPeriod) return false
            if (item.globalLimit.type != "NONE" && item.globalLimit.maxPerPeriod > 0 && item.globalCurrentCount + quantity > item.globalLimit.maxPerPeriod) return false
        }
        return true
    }

    /**
     * Sends the request for the active category and resets quantity to 1. If no category is
     * active, nothing is sent.
     */
    private fun act(item: ShopItemPacket, qty: Int) {
        val cat = activeCat() ?: return
        if (sellMode) ClientPlayNetworking.send(SellItemPayload(cat.id, item.id, qty))
        else ClientPlayNetworking.send(BuyItemPayload(cat.id, item.id, qty))
        quantity = 1
    }

    // section: pricing + formatting
    private fun canAfford(item: ShopItemPacket): Boolean {
        if (item.limit.type != "NONE" && item.limit.maxPerPeriod > 0 && item.currentCount >= item.limit.maxPerPeriod) return false
        if (soldOut(item)) return false
        return balance() >= item.price
    }

    private fun soldOut(item: ShopItemPacket) =
        item.globalLimit.type != "NONE" && item.globalLimit.maxPerPeriod > 0 && item.globalCurrentCount >= item.globalLimit.maxPerPeriod

    /**
     * The first matching rule sets the color: a buy discount, then a premium sell bonus, then a
     * premium buy discount, else the default.
     */
    private fun priceColor(): Int {
        val catId = activeCat()?.id ?: ""
        return when {
            !sellMode && state.discountApplies(activeCat()?.currencyKey ?: "") -> 0xD070E0
            sellMode && ClientShopState.premiumSellApplies(catId) -> 0xFFA940
            !sellMode && ClientShopState.premiumBuyApplies(catId) -> 0xFFA940
            else -> 0xF2C94C
        }
    }

    /**
     * An unknown limit type yields an empty string, so the info line ends after its separator.
     */
    private fun resetText(type: String, dow: Int, h: Int, m: Int) = when (type) {
        "WEEKLY" -> "รีเซ็ต ${dayName(dow)} ${pad(h)}:${pad(m)}"
        "DAILY" -> "รีเซ็ต ${pad(h)}:${pad(m)}"
        "LIFETIME" -> "ไม่รีเซ็ต"; else -> ""
    }

    private fun small(ctx: class_332, t: String, x: Int, y: Int, color: Int) {
        ctx.method_51448().method_22903();
        ctx.method_51448()
            .method_46416(x.toFloat(), y.toFloat(), 0f);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
        ctx.method_51433(field_22793, t, 0, 0, color, false);
        ctx.method_51448().method_22909()
    }

    private fun pad(n: Int) = n.toString().padStart(2, '0')
    /**
     * Days are 1-based: 1 is Mon and 7 is Sun. A 0 or any out-of-range value shows as "?".
     */
    private fun dayName(d: Int) = listOf("?", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun").getOrElse(d) { "?" }

    /**
     * Builds a display stack from an id string, adding the custom model data component only when
     * cmd is positive. An unparseable id or any exception falls back to the same fixed default
     * item.
     */
    private fun resolveItem(itemId: String, cmd: Int): class_1799 {
        return try {
            val id = class_2960.method_12829(itemId) ?: return class_1799(class_1802.field_8077)
            val stack = class_1799(class_7923.field_41178.method_10223(id))
            if (cmd > 0) stack.method_57379(class_9334.field_49637, class_9280(cmd))
            stack
        } catch (e: Exception) {
            class_1799(class_1802.field_8077)
        }
    }

    /**
     * Whole values print without decimals and others with two: 12.0 gives "12", 12.5 gives
     * "12.50". Locale.ROOT keeps the decimal point a dot.
     */
    private fun formatMoney(d: Double) =
        if (d == d.toLong().toDouble()) d.toLong().toString() else "%.2f".format(Locale.ROOT, d)

    /**
     * Thresholds use the absolute value, so negatives abbreviate too: 1500 gives "1.5K", 2000
     * gives "2K", -2500 gives "-2.5K". Values under 1000 use formatMoney.
     */
    private fun formatMoneyShort(d: Double): String {
        val abs = kotlin.math.abs(d)
        return when {
            abs >= 1_000_000_000 -> "${formatShortDecimal(d / 1_000_000_000)}B"
            abs >= 1_000_000 -> "${formatShortDecimal(d / 1_000_000)}M"
            abs >= 1_000 -> "${formatShortDecimal(d / 1_000)}K"
            else -> formatMoney(d)
        }
    }

    /**
     * One decimal place, with a trailing ".0" removed. 2.0 becomes "2", while 2.5 stays.
     */
    private fun formatShortDecimal(v: Double): String =
        "%.1f".format(Locale.ROOT, v).removeSuffix(".0")

    /**
     * Same half-open test as the hit list, used for the overlay rectangles.
     */
    private fun mouseClickedInR(x: Double, y: Double, r: IntArray) = x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    /**
     * Only the left button is handled here. Positions are divided by sc to match layout units.
     * Priority: overlay, search field, scrollbars, then the last matching hit.
     */
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(realX, realY, button)
        val x = realX / sc;
        val y = realY / sc
        // While the overlay is open every left click is consumed, even outside its buttons. The
        // quantity is recomputed at click time, so it matches the current inventory.
        if (confirmSellAll) {
            val item = selectedItem()
            if (mouseClickedInR(x, y, sellAllRects[0])) {
                if (item != null && sellAllQty(item) > 0) {
                    ShopSounds.click();
                    act(item, sellAllQty(item))
                } else {
                    ShopSounds.error()
                }; confirmSellAll = false
            } else if (mouseClickedInR(x, y, sellAllRects[1])) {
                ShopSounds.click(); confirmSellAll = false
            }
            return true
        }
        if (state.searchEnabled && search.click(x, y)) return true
        if (catBar.clicked(x, y) || itemBar.clicked(x, y)) return true
        val hit = hits.lastOrNull { x >= it.r[0] && x < it.r[2] && y >= it.r[1] && y < it.r[3] }
        if (hit != null) {
            ShopSounds.click(); hit.action(); return true
        }
        return super.method_25402(realX, realY, button)
    }

    /**
     * Only the horizontal position routes the scroll: left of the grid scrolls categories, and
     * between the grid and the detail panel scrolls items. Only the vertical amount v is used.
     */
    override fun method_25401(realX: Double, realY: Double, h: Double, v: Double): Boolean {
        val x = realX / sc
        if (x < gridX && catBar.scrolled(v)) return true
        if (x >= gridX && x < detailX && itemBar.scrolled(v)) return true
        return super.method_25401(realX, realY, h, v)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Categories get the drag first. The item bar only sees it when the category bar does not
        // take it.
        if (catBar.dragged(mouseY / sc) || itemBar.dragged(mouseY / sc)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Both release calls run before their results are combined, so each bar is notified, which
        // a short-circuit || would not do.
        val a = catBar.released();
        val b = itemBar.released()
        return if (a || b) true else super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Typing into search resets the item scroll. Otherwise, digits add to the quantity: with
     * quantity 1, typing 5 gives 15, clamped to maxQty. A result too large for an Int parses to
     * null and leaves quantity unchanged.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (state.searchEnabled && search.charTyped(chr)) {
            itemScroll = 0; return true
        }
        val item = selectedItem()
        if (!confirmSellAll && item != null && !qtyLocked(item) && chr in '0'..'9') {
            "$quantity$chr".toIntOrNull()?.let { quantity = it.coerceIn(1, maxQty(item).coerceAtLeast(1)) }; return true
        }
        return super.method_25400(chr, modifiers)
    }

    /**
     * Escape closes the overlay first and only closes the screen when no overlay is open. Search
     * keys come before quantity and Enter handling.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (confirmSellAll) {
                confirmSellAll = false; return true
            }
            method_25419(); return true
        }
        if (state.searchEnabled && search.keyPressed(keyCode)) {
            itemScroll = 0; return true
        }
        val item = selectedItem()
        if (item != null && !confirmSellAll) {
            if ((keyCode == GLFW.GLFW_KEY_BACKSPACE) && !qtyLocked(item)) {
                // Removes the last digit: 15 becomes 1, and a single digit such as 7 leaves an
                // empty string, which falls back to 1.
                quantity = quantity.toString().dropLast(1).toIntOrNull() ?: 1; return true
            }
            // Enter applies the same canAct check as the action button and plays the error sound
            // when it fails.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                if (canAct(item)) {
                    ShopSounds.click(); act(item, quantity)
                } else {
                    ShopSounds.error()
                }
                return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // The close sound plays before the superclass close runs.
        ShopSounds.closeMenu(); super.method_25419()
    }

    override fun method_25421(): Boolean = false

    /**
     * Layout sizes in unscaled units. CELL and CELL_GAP match the literal 42 and 5 used in
     * drawGrid and drawCard.
     */
    private companion object {
        const val PAD = 12;
        const val TITLE_H = 22;
        const val FOOTER_H = 26
        const val CAT_W = 112;
        const val CAT_H = 22;
        const val CAT_GAP = 3
        const val CELL = 42;
        const val CELL_GAP = 5
        const val MAX_COLS = 5;
        const val MAX_ROWS = 4;
        const val DETAIL_W = 132;
        const val GUTTER = 8
    }
}
