/*
 * Draws a fixed-size centred panel for one shop item in buy or sell mode and turns clicks and keys
 * into BuyItemPayload or SellItemPayload sends through ClientPlayNetworking, then returns to
 * parent. Prices, balances, currency symbols and limit counts are read again from the item packet
 * and ClientShopState on every frame. The only mutable state is the quantity and the
 * confirmSellAll flag. maxQty bounds the quantity through setQuantity, and canPerformAction
 * applies the same personal, global and sell limits before each send. Sell All opens an overlay
 * that, while confirmSellAll is true, replaces the panel drawing and takes every left click and
 * Enter press.
 */
package dev.lanvenix.client

import dev.lanvenix.network.BuyItemPayload
import dev.lanvenix.network.SellItemPayload
import dev.lanvenix.network.ShopCategoryPacket
import dev.lanvenix.network.ShopItemPacket
import dev.melrito.client.GameUi
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_1802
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
 * Item Detail Screen
 *
 * Single "detail" modal opened when a player clicks any item from the buy or
 * sell screens. It centralizes quantity selection, limit visibility, price
 * preview, and a big confirm action.
 *
 *  Detail (buy mode):  image + lore (reuses item.lore from the server), quantity
 *                      picker (locked to 1 for pokemon or globally limited goods),
 *                      current limit progress if any, big Buy button, Back button.
 *  Detail (sell mode): image + lore, quantity picker, Sell and Sell All buttons,
 *                      sell limit progress if any, Back button.
 */
@Environment(EnvType.CLIENT)
class ItemDetailScreen(
    private val categoryId: String,
    private val item: ShopItemPacket,
    /** true → sell mode, false → buy mode. */
    private val isSellMode: Boolean,
    private val parent: class_437
) : class_437(class_2561.method_43470(if (item.displayName.isBlank()) item.itemId else item.displayName)) {

    /**
     * Used by the price header, the total and the buy-mode balance check, so all three show or
     * test the same per-unit figure for the current mode.
     */
    private val unitPrice: Double get() = if (isSellMode) item.sellPrice else item.price

    /** Find the ShopCategoryPacket for this category (recurses subCategories). Null if not found. */
    private fun findCat(list: List<ShopCategoryPacket>): ShopCategoryPacket? {
        // Depth-first search: each category is checked before its subCategories, and the first
        // match in list order wins. Null lets callers fall back to the global currency symbol and
        // balance.
        for (c in list) {
            if (c.id == categoryId) return c
            findCat(c.subCategories)?.let { return it }
        }
        return null
    }

    /**
     * There is no cache, so every access walks ClientShopState.categories again. A frame can run
     * the search several times, but it always sees the latest state.
     */
    private val category: ShopCategoryPacket? get() = findCat(ClientShopState.categories)

    /** Per-category currency symbol (admin setting) — falls back to global */
    private val curSymbol: String
        get() = category?.currencySymbol?.takeIf { it.isNotBlank() } ?: ClientShopState.currencySymbol

    /** Balance for this category's currency; falls back to the global balance */
    private val curBalance: Double
        get() = category?.balance ?: ClientShopState.balance

    /**
     * A limit counts as active only when its type is not "NONE" and maxPerPeriod is positive. The
     * same test is repeated in maxQty, drawLimitInfo and canPerformAction. Global limits apply
     * only in buy mode.
     */
    private val hasGlobalLimit
        get() = !isSellMode && item.globalLimit.type != "NONE" && item.globalLimit.maxPerPeriod > 0
    /** Fixed-stack goods: pokemon/limited → quantity locked to 1 */
    private val qtyLocked get() = item.isPokemon || hasGlobalLimit

    /**
     * Upper bound for the quantity. Example: a personal limit of 5 with currentCount 3 gives
     * min(9999, 2) = 2. In sell mode, a limit of 10 with sellCurrentCount 12 coerces to 0. A
     * result of 0 is possible, and setQuantity then still allows 1.
     */
    private val maxQty: Int
        get() {
            if (qtyLocked) return 1
            if (isSellMode) {
                if (item.sellLimit.type != "NONE" && item.sellLimit.maxPerPeriod > 0) {
                    return (item.sellLimit.maxPerPeriod - item.sellCurrentCount).coerceAtLeast(0)
                }
                return 9999
            }
            var m = 9999
            if (item.limit.type != "NONE" && item.limit.maxPerPeriod > 0) {
                m = minOf(m, (item.limit.maxPerPeriod - item.currentCount).coerceAtLeast(0))
            }
            if (item.globalLimit.type != "NONE" && item.globalLimit.maxPerPeriod > 0) {
                m = minOf(m, (item.globalLimit.maxPerPeriod - item.globalCurrentCount).coerceAtLeast(0))
            }
            return m
        }

    /**
     * Starts at 1 and changes only through setQuantity, so it stays within 1..max(maxQty, 1).
     */
    private var quantity: Int = 1
    /**
     * While true, render, mouse, Enter, Backspace and digit handling all switch to the Sell All
     * overlay, and the panel is not drawn.
     */
    private var confirmSellAll: Boolean = false

    // Layout (centered, fixed panel height)
    private var panelX: Int = 0
    /**
     * Set in method_25426. The draw methods and the hit tests in method_25402 both offset from
     * these values, so the two must stay in step.
     */
    private var panelY: Int = 0

    companion object {
        /**
         * The click handler repeats the button geometry derived from these constants. Changing the
         * panel size moves both the drawing and the hit boxes only if both sides use them.
         */
        const val PANEL_W = 240
        const val PANEL_H = 262
        const val PAD = 12
    }

    override fun method_25426() {
        super.method_25426()
        // Centring example: if field_22789 is 480, panelX = (480 - 240) / 2 = 120.
        panelX = (field_22789 - PANEL_W) / 2
        panelY = (field_22790 - PANEL_H) / 2
    }

    // ── Render ───────────────────────────────────────────────────────────────

    /** Count matching items in the player's own inventory (same id + CMD). */
    private fun ownedCount(): Int {
        // With no player in field_1724, the count is 0, so Sell All is disabled.
        val inv = class_310.method_1551().field_1724?.method_31548() ?: return 0
        var n = 0
        for (i in 0 until inv.method_5439()) {
            val st = inv.method_5438(i)
            if (st.method_7960()) continue
            // Matches the registry id string exactly against item.itemId.
            if (class_7923.field_41178.method_10221(st.method_7909()).toString() != item.itemId) continue
            // The model-data check runs only when the shop item sets a positive value. A stack
            // without the component reads as 0 and is then skipped.
            if (item.customModelData > 0) {
                val cmd = (st.method_57824(class_9334.field_49637))?.comp_2382() ?: 0
                if (cmd != item.customModelData) continue
            }
            // Adds stack counts, not slot counts, so two stacks of 40 give 80.
            n += st.method_7947()
        }
        return n
    }

    /** Max sellable under each cap: stock AND the weekly/daily sell limit. */
    private fun sellAllQty(): Int {
        // Whole bundles of item.amount the player owns, rounded down. Example: owning 70 with
        // amount 16 gives 4; a sell limit of 10 with 8 already sold then gives min(4, 2) = 2.
        // coerceAtLeast(1) keeps an amount of 0 from dividing by zero.
        var q = ownedCount() / item.amount.coerceAtLeast(1)
        if (item.sellLimit.type != "NONE" && item.sellLimit.maxPerPeriod > 0) {
            q = minOf(q, (item.sellLimit.maxPerPeriod - item.sellCurrentCount).coerceAtLeast(0))
        }
        return q
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The background is drawn first. Panel parts are drawn only while the overlay is closed,
        // and super then draws any child widgets.
        method_25420(context, mouseX, mouseY, delta)
        if (!confirmSellAll) {
            drawPanel(context)
            drawHeader(context, mouseX, mouseY)
            drawItemBlock(context)
            drawLimitInfo(context)
            drawQtyLabel(context)
            drawQtyButtons(context, mouseX, mouseY)
            drawTotal(context)
            drawActionButton(context, mouseX, mouseY)
        }
        super.method_25394(context, mouseX, mouseY, delta)
        // Confirm overlay LAST so it draws above everything else.
        if (confirmSellAll) drawSellAllConfirm(context, mouseX, mouseY)
    }

    /** Small centered confirm modal for "Sell All" (count × amount + payout). */
    private fun drawSellAllConfirm(context: class_332, mouseX: Int, mouseY: Int) {
        // This geometry must match the hit test in method_25402: a 220×132 box with two buttons of
        // width (220 - 24) / 2 = 98 placed 26 px above the bottom.
        val bw = 220; val bh = 132
        val bx = (field_22789 - bw) / 2; val by = (field_22790 - bh) / 2
        // A full-screen translucent fill behind the overlay hides the panel area.
        context.method_25294(0, 0, field_22789, field_22790, 0xCC000000.toInt())
        GameUi.panel(context, bx, by, bw, bh)
        context.method_25294(bx, by, bx + bw, by + 2, 0xCCCC8822.toInt())
        val cx = bx + bw / 2
        context.method_25300(field_22793, "§eขายทั้งหมด?", cx, by + 8, 0xFFFFFF)

        // item chip
        val stack = resolveItemStack()
        context.method_51427(stack, bx + 10, by + 22)
        context.method_51431(field_22793, stack, bx + 10, by + 22)
        val nm = item.displayName.ifBlank { item.itemId }
        context.method_27535(field_22793, colorize(nm), bx + 32, by + 26, 0xFFFFFF)

        // Recomputed every frame from the live inventory, so the count follows pickups and drops.
        // Example: sellPrice 2.5 × 4 = 10, shown as "10". The premium bonus appears only as a
        // percentage line; the total here is not increased.
        val qty = sellAllQty()
        val total = item.sellPrice * qty
        context.method_25303(field_22793,
            "§7ราคา: §e${formatMoney(item.sellPrice)} $curSymbol", bx + 12, by + 46, 0xFFFFFF)
        context.method_25303(field_22793,
            "§7จำนวน: §fx$qty §8(มี ${ownedCount()} ชิ้น)", bx + 12, by + 60, 0xFFFFFF)
        // Premium sell bonus preview (proceeds shown before confirming)
        val pmSell = ClientShopState.premiumSellApplies(categoryId)
        context.method_25303(field_22793,
            "§7ราคารวม: ${if (pmSell) "§6" else "§e"}${formatMoney(total)} $curSymbol",
            bx + 12, by + 74, 0xFFFFFF)
        if (pmSell) {
            context.method_25303(field_22793,
                "§6Premium Account §7โบนัสเงิน §6+${pctText(ClientShopState.premiumSellBonusPercent)}%",
                bx + 12, by + 88, 0xFFFFFF)
        }

        // With bw 220 and bWid 98, Confirm spans bx+8..bx+106 and Cancel spans bx+114..bx+212.
        val bY = by + bh - 26; val bWid = (bw - 24) / 2
        val okX = bx + 8; val noX = bx + bw - 8 - bWid
        val okHover = mouseX in okX..(okX + bWid) && mouseY in bY..(bY + 18)
        val noHover = mouseX in noX..(noX + bWid) && mouseY in bY..(bY + 18)
        GameUi.legacyButton(context, field_22793, okX, bY, bWid, 18, mouseX, mouseY,
            if (okHover) 0xFF1D9E75.toInt() else 0xCC0F6E56.toInt(), "§a✔ Confirm")
        GameUi.legacyButton(context, field_22793, noX, bY, bWid, 18, mouseX, mouseY,
            if (noHover) 0xFFAA2222.toInt() else 0xCC661111.toInt(), "§c✖ Cancel")
    }

    /**
     * Later fills overlay earlier ones, so the body is drawn over the shadow and the accent and
     * border strips are drawn over the body.
     */
    private fun drawPanel(context: class_332) {
        // shadow
        context.method_25294(panelX - 2, panelY - 2, panelX + PANEL_W + 2, panelY + PANEL_H + 2, 0x33FFFFFF)
        // body
        context.method_25294(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xDD1A1A2E.toInt())
        // top accent
        context.method_25294(panelX, panelY, panelX + PANEL_W, panelY + 1, 0xFF2C2C32.toInt())
        // bottom stripe
        context.method_25294(panelX, panelY + PANEL_H - 1, panelX + PANEL_W, panelY + PANEL_H, 0x33FFFFFF)
        // side borders
        context.method_25294(panelX, panelY, panelX + 1, panelY + PANEL_H, 0x55FFFFFF)
        context.method_25294(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + PANEL_H, 0x33FFFFFF)
    }

    private fun drawHeader(context: class_332, mouseX: Int, mouseY: Int) {
        // Back button (top-left)
        val backX = panelX + 12
        val backY = panelY + 12
        val backW = 80
        val backH = 12
        val backHover = mouseX in backX..(backX + backW) && mouseY in backY..(backY + backH)
        val backColor = if (backHover) 0xFFFFFF else 0xAAAAAA
        // The 80×12 area at panelX+12, panelY+12 is the same box the click handler treats as Back.
        context.method_25303(field_22793, "§7← Back", backX, backY, backColor)
        // Balance (top-right) — current category's currency balance
        val bal = "§e${formatMoney(curBalance)} $curSymbol"
        // Measuring the text width lets the balance end 12 px from the panel's right edge,
        // whatever its length.
        val balW = field_22793.method_1727(bal)
        context.method_25303(field_22793, bal, panelX + PANEL_W - 12 - balW, backY, 0xFFFFFF)
    }

    private fun drawItemBlock(context: class_332) {
        val cx = panelX + PANEL_W / 2

        // 0) Price header (top) — gold by default, pink-magenta when the
        //    category discount applies (buy mode only), orange with premium.
        val discounted = !isSellMode && ClientShopState.discountApplies(category?.currencyKey ?: "")
        // Branch order sets precedence: in sell mode only the premium check matters, and in buy
        // mode the category discount colour beats the premium colour.
        val priceCol = when {
            isSellMode && ClientShopState.premiumSellApplies(categoryId) -> "§6"
            discounted -> "§d"
            !isSellMode && ClientShopState.premiumBuyApplies(categoryId) -> "§6"
            else -> "§e"
        }
        // The packet's unitPrice is shown unchanged. Discount and premium change only the colour
        // here.
        val priceText = "${priceCol}${formatMoney(unitPrice)} $curSymbol"
        context.method_25300(field_22793, priceText, cx, panelY + 28, 0xFFFFFF)

        // 1) Item big-ish slot — wrapped in a dimmer slot border
        val slotSize = 44
        val slotX = cx - slotSize / 2
        val slotY = panelY + 40
        context.method_25294(slotX, slotY, slotX + slotSize, slotY + slotSize, 0x33FFFFFF)
        context.method_25294(slotX + 1, slotY + 1, slotX + slotSize - 1, slotY + slotSize - 1, 0x66000000)
        val stack = resolveItemStack()
        // Sets the count to item.amount so the stack's count overlay shows the bundle size. A
        // fresh stack is built every frame, so this never changes the packet.
        stack.method_7939(item.amount)
        val matrices = context.method_51448()
        // Push and pop bracket the transform. Translating to the slot centre minus 16 and then
        // scaling by 2 centres a drawing 16 units wide as 32 px. With slotSize 44 that leaves (44
        // - 32) / 2 = 6 px of margin on each side.
        matrices.method_22903()
        matrices.method_22904((slotX + slotSize / 2 - 16).toDouble(), (slotY + slotSize / 2 - 16).toDouble(), 0.0)
        matrices.method_22905(2.0f, 2.0f, 1.0f)
        context.method_51427(stack, 0, 0)
        context.method_51431(field_22793, stack, 0, 0)
        // Restores the matrix so the name and lore text that follow are not scaled.
        matrices.method_22909()

        // 2) Name (centered, one line) — directly under the sprite
        val name = item.displayName.ifBlank { item.itemId }
        context.method_27534(field_22793, colorize(name), cx, panelY + 88, 0xFFFFFF)

        // 3) Lore (centered, gray). Bound items show one lore line plus a bind note.
        val bound = !isSellMode && !item.isPokemon && ShopBindFlag.isBound(item)
        // Lore starts 12 px below the name at panelY+88, and each line advances 10 px.
        var ly = panelY + 100
        // A bound item keeps only one lore line so the note below fits before the limit block at
        // panelY+122. take never fails on shorter lists.
        for (line in item.lore.take(if (bound) 1 else 2)) {
            context.method_27534(field_22793, colorize(line), cx, ly, 0xAAAAAA); ly += 10
        }
        if (bound) {
            val warn = "§6ผูกกับผู้ซื้อ"
            context.method_25300(field_22793, warn, cx, ly, 0xFFFFFF)
        }
    }

    /**
     * Sell mode returns early, so the isPokemon banner, personal buy limit and global stock lines
     * appear only in buy mode. Each buy line advances 11 px.
     */
    private fun drawLimitInfo(context: class_332) {
        val cx = panelX + PANEL_W / 2
        var ly = panelY + 122

        // Sell mode: personal sell limit info
        if (isSellMode) {
            if (item.sellLimit.type != "NONE" && item.sellLimit.maxPerPeriod > 0) {
                // Unlike the global stock figure, this remaining count is not clamped at zero. Any
                // value at or below zero is shown red.
                val remaining = item.sellLimit.maxPerPeriod - item.sellCurrentCount
                // Types other than the three listed produce an empty description inside the
                // parentheses.
                val desc = when (item.sellLimit.type) {
                    "DAILY"    -> "resets daily ${pad(item.sellLimit.resetHour)}:${pad(item.sellLimit.resetMinute)}"
                    "WEEKLY"   -> "resets ${dayName(item.sellLimit.resetDayOfWeek)} ${pad(item.sellLimit.resetHour)}:${pad(item.sellLimit.resetMinute)}"
                    "LIFETIME" -> "no reset"
                    else       -> ""
                }
                val color = if (remaining <= 0) "§c" else "§a"
                context.method_25300(field_22793,
                    "${color}Sell left: $remaining/${item.sellLimit.maxPerPeriod} §7($desc)",
                    cx, ly, 0xFFFFFF)
            }
            return
        }

        // Pokemon type banner
        if (item.isPokemon) {
            context.method_25300(field_22793,
                "§dโปเกม่อน §7• สุ่ม IV31 §f${item.minPerfectIv}§7 ช่อง",
                cx, ly, 0xFFFFFF); ly += 11
        }
        // Buy: personal limit (per player)
        if (item.limit.type != "NONE" && item.limit.maxPerPeriod > 0) {
            val remaining = item.limit.maxPerPeriod - item.currentCount
            val desc = when (item.limit.type) {
                "DAILY"    -> "resets daily ${pad(item.limit.resetHour)}:${pad(item.limit.resetMinute)}"
                "WEEKLY"   -> "resets ${dayName(item.limit.resetDayOfWeek)} ${pad(item.limit.resetHour)}:${pad(item.limit.resetMinute)}"
                "LIFETIME" -> "no reset"
                else       -> ""
            }
            val color = when {
                remaining <= 0 -> "§c"
                // Integer division sets the warning band. With maxPerPeriod 10, 10/4 = 2, so
                // remaining 1 or 2 shows yellow and 0 or less shows red.
                remaining <= item.limit.maxPerPeriod / 4 -> "§e"
                else -> "§a"
            }
            context.method_25300(field_22793,
                "${color}You: $remaining/${item.limit.maxPerPeriod} §7($desc)",
                cx, ly, 0xFFFFFF); ly += 11
        }
        // Buy: global stock (all players)
        if (item.globalLimit.type != "NONE" && item.globalLimit.maxPerPeriod > 0) {
            // Clamped at zero, so a count above the cap shows 0 rather than a negative number.
            val gremain = (item.globalLimit.maxPerPeriod - item.globalCurrentCount).coerceAtLeast(0)
            val desc = when (item.globalLimit.type) {
                "DAILY"    -> "restocks daily ${pad(item.globalLimit.resetHour)}:${pad(item.globalLimit.resetMinute)}"
                "WEEKLY"   -> "restocks ${dayName(item.globalLimit.resetDayOfWeek)} ${pad(item.globalLimit.resetHour)}:${pad(item.globalLimit.resetMinute)}"
                "LIFETIME" -> "no restock"
                else       -> ""
            }
            val color = if (gremain <= 0) "§c" else "§6"
            context.method_25300(field_22793,
                "${color}Stock: $gremain/${item.globalLimit.maxPerPeriod} §7($desc)",
                cx, ly, 0xFFFFFF)
        }
    }

    private fun drawQtyLabel(context: class_332) {
        val cx = panelX + PANEL_W / 2
        context.method_25300(field_22793,
            "§7Quantity",
            cx, panelY + 148, 0xCCCCCC)
    }

    private fun drawQtyButtons(context: class_332, mouseX: Int, mouseY: Int) {
        val cx = panelX + PANEL_W / 2
        val qtyY = panelY + 160
        val qtyH = 16

        // qty display box (stays filled so the number reads clearly)
        val boxW = 56
        val boxX = cx - boxW / 2
        val boxY = qtyY
        context.method_25294(boxX, boxY, boxX + boxW, boxY + qtyH, 0xCC111122.toInt())
        drawBorder(context, boxX, boxY, boxW, qtyH, false)
        val qtyNum = quantity.toString()
        // Vertically centres the number using the font height in field_2000.
        context.method_25300(field_22793, qtyNum, cx, boxY + (qtyH - field_22793.field_2000) / 2, 0xFFFFFF)

        // If qty locked, don't draw +/- buttons (just do nothing on clicks)
        if (qtyLocked) return

        // minus button (left side)
        val minusW = qtyH          // square button
        // The minus button sits 2 px left of the 56-wide box and the plus button 2 px right of it.
        // method_25402 rebuilds the same numbers for its hit tests.
        val minusX = boxX - minusW - 2
        val minusY = qtyY
        val minusHover = mouseX in minusX..(minusX + minusW) && mouseY in minusY..(minusY + qtyH)
        context.method_25294(minusX, minusY, minusX + minusW, minusY + qtyH,
            if (minusHover) 0xFF27272C.toInt() else 0xAA222244.toInt())
        drawBorder(context, minusX, minusY, minusW, qtyH, minusHover)
        context.method_25300(field_22793, "−", minusX + minusW / 2, minusY + (qtyH - 8) / 2, 0xFFFFFF)

        // plus button (right side)
        val plusW = qtyH
        val plusX = boxX + boxW + 2
        val plusY = qtyY
        val plusHover = mouseX in plusX..(plusX + plusW) && mouseY in plusY..(plusY + qtyH)
        context.method_25294(plusX, plusY, plusX + plusW, plusY + qtyH,
            if (plusHover) 0xFF27272C.toInt() else 0xAA222244.toInt())
        drawBorder(context, plusX, plusY, plusW, qtyH, plusHover)
        context.method_25300(field_22793, "+", plusX + plusW / 2, plusY + (qtyH - 8) / 2, 0xFFFFFF)

    }

    private fun drawTotal(context: class_332) {
        val cx = panelX + PANEL_W / 2
        val y = panelY + 184
        // Emphasized total box: two-line label + colored figure, visibly larger
        val boxW = 130
        val boxH = 32
        val boxX = cx - boxW / 2
        context.method_25294(boxX, y, boxX + boxW, y + boxH, 0x44FFFFFF)
        context.method_25294(boxX + 1, y + 1, boxX + boxW - 1, y + boxH - 1, 0x88111122.toInt())
        context.method_25300(field_22793, "§7Total", cx, y + 5, 0xFFFFFF)

        // Example: 12.5 × 3 = 37.5, shown as "37.50". Any discount percentage is appended as text
        // only; the total itself is not reduced here.
        val total = unitPrice * quantity
        val premium = if (isSellMode) ClientShopState.premiumSellApplies(categoryId)
                      else ClientShopState.premiumBuyApplies(categoryId)
        // Total colored to match the price: pink when the category discount applies (buy mode only).
        val last = if (isSellMode) false
                   else ClientShopState.discountApplies(category?.currencyKey ?: "")
        // The discount text and colour take precedence over the premium colour. In sell mode, last
        // is always false, so only premium or the default colour apply.
        val totalText = if (last) "§d${formatMoney(total)} $curSymbol (ลดราคา ${pctText(ClientShopState.discountPercent)}%)"
                        else if (premium) "§6${formatMoney(total)} $curSymbol"
                        else "§e${formatMoney(total)} $curSymbol"
        context.method_25300(field_22793, totalText, cx, y + 17, 0xFFFFFF)

        // Premium benefit hint (buy: discount; sell: bonus)
        if (premium) {
            // Drawn 1 px below the total box, which starts at panelY+184 and is 32 px tall.
            val note = if (isSellMode)
                "§6Premium Account §7โบนัสเงิน §6+${pctText(ClientShopState.premiumSellBonusPercent)}%"
            else
                "§6Premium Account §7ส่วนลด §6${pctText(ClientShopState.premiumDiscountPercent)}%"
            context.method_25300(field_22793, note, cx, y + boxH + 1, 0xFFFFFF)
        }
    }

    private fun drawActionButton(context: class_332, mouseX: Int, mouseY: Int) {
        val btnX = panelX + 12
        // The button bottom sits 14 px above the panel bottom (24 reserved minus 22 high). Its
        // vertical band is reused by the click handler.
        val btnY = panelY + PANEL_H - 12 - 24
        val btnW = PANEL_W - 24
        val btnH = 22

        // Buy mode: single big button
        if (!isSellMode) {
            // A disabled button is greyed out and never gets the highlighted border, even when
            // hovered.
            val canDo = canPerformAction()
            val hover = mouseX in btnX..(btnX + btnW) && mouseY in btnY..(btnY + btnH)
            val bg = when {
                !canDo -> 0x88444444.toInt()
                hover  -> 0xFF1D9E75.toInt()
                else   -> 0xCC0F6E56.toInt()
            }
            context.method_25294(btnX, btnY, btnX + btnW, btnY + btnH, bg)
            drawBorder(context, btnX, btnY, btnW, btnH, hover && canDo)
            val label = "§fBuy ✓"
            context.method_25300(field_22793, label, btnX + btnW / 2, btnY + (btnH - field_22793.field_2000) / 2, 0xFFFFFF)
            return
        }

        // Sell mode: two side-by-side buttons (Sell x qty · Sell All)
        val gap = 4
        // With btnW 216 and gap 4, each half is 106 px wide, and Sell All starts at btnX+110.
        val halfW = (btnW - gap) / 2
        // Sell (left)
        val canDo = canPerformAction()
        val leftHover = mouseX in btnX..(btnX + halfW) && mouseY in btnY..(btnY + btnH)
        val leftBg = when {
            !canDo     -> 0x88444444.toInt()
            leftHover  -> 0xFFD85A30.toInt()
            else       -> 0xCC993C1D.toInt()
        }
        context.method_25294(btnX, btnY, btnX + halfW, btnY + btnH, leftBg)
        drawBorder(context, btnX, btnY, halfW, btnH, leftHover && canDo)
        context.method_25300(field_22793, "§fSell x$quantity",
            btnX + halfW / 2, btnY + (btnH - field_22793.field_2000) / 2, 0xFFFFFF)
        // Sell All (right)
        val allX = btnX + halfW + gap
        // Sell All depends only on sellAllQty, not on the chosen quantity or canPerformAction.
        val canAll = sellAllQty() > 0
        val rightHover = mouseX in allX..(allX + halfW) && mouseY in btnY..(btnY + btnH)
        val rightBg = when {
            !canAll      -> 0x88444444.toInt()
            rightHover   -> 0xFFCC8822.toInt()
            else         -> 0xCC885511.toInt()
        }
        context.method_25294(allX, btnY, allX + halfW, btnY + btnH, rightBg)
        drawBorder(context, allX, btnY, halfW, btnH, rightHover && canAll)
        context.method_25300(field_22793, "§fSell All",
            allX + halfW / 2, btnY + (btnH - field_22793.field_2000) / 2, 0xFFFFFF)
    }

    private fun drawBorder(context: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean) {
        val color = if (hovered) 0xFFF2C94C.toInt() else 0x44FFFFFF
        context.method_25294(x, y, x + w, y + 1, color)
        context.method_25294(x, y, x + 1, y + h, color)
        // Masking with 0x55FFFFFF caps the alpha of the bottom and right edges. Hovered 0xFF
        // becomes 0x55, and the idle 0x44 stays 0x44, so only the hovered border looks shaded.
        context.method_25294(x, y + h - 1, x + w, y + h, color and 0x55FFFFFF)
        context.method_25294(x + w - 1, y, x + w, y + h, color and 0x55FFFFFF)
    }

    // ── Input ────────────────────────────────────────────────────────────────

    private fun canPerformAction(): Boolean {
        // Rejects a non-positive quantity before any price or limit test.
        if (quantity <= 0) return false
        if (isSellMode) {
            // A sell price of zero or less disables Sell. Sell mode checks neither balance nor
            // owned count here.
            if (item.sellPrice <= 0) return false
            if (item.sellLimit.type != "NONE" && item.sellLimit.maxPerPeriod > 0) {
                if (item.sellCurrentCount + quantity > item.sellLimit.maxPerPeriod) return false
            }
            return true
        }
        // Buy mode
        if (curBalance < unitPrice * quantity) return false
        // personal limit
        if (item.limit.type != "NONE" && item.limit.maxPerPeriod > 0) {
            // The purchase must fit in what is left. Example: currentCount 3 with a max of 5
            // allows quantity 2, but 3 + 3 = 6 > 5 fails.
            if (item.currentCount + quantity > item.limit.maxPerPeriod) return false
        }
        // global limit
        if (item.globalLimit.type != "NONE" && item.globalLimit.maxPerPeriod > 0) {
            if (item.globalCurrentCount + quantity > item.globalLimit.maxPerPeriod) return false
        }
        return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here. Every other button goes straight to super.
        if (button == 0) {
            // Sell All confirm modal — takes precedence over the rest of the UI.
            if (confirmSellAll) {
                // Rebuilds the overlay geometry from drawSellAllConfirm. Both copies must stay
                // identical or clicks land off the drawn buttons.
                val bw = 220; val bh = 132
                val bx = (field_22789 - bw) / 2; val by = (field_22790 - bh) / 2
                val bY = by + bh - 26; val bWid = (bw - 24) / 2
                val okX = bx + 8; val noX = bx + bw - 8 - bWid
                val mx = mouseX.toInt(); val my = mouseY.toInt()
                if (my in bY..(bY + 18)) {
                    when {
                        mx in okX..(okX + bWid) -> {
                            // Recomputed at click time, so inventory changes since the overlay
                            // opened are honoured. The payload carries a bundle count, not an item
                            // count.
                            val q = sellAllQty()
                            if (q > 0) {
                                ShopSounds.click()
                                ClientPlayNetworking.send(SellItemPayload(categoryId, item.id, q))
                                class_310.method_1551().method_1507(parent)
                            } else ShopSounds.error()
                            // The overlay closes whether or not a sale was sent.
                            confirmSellAll = false
                            return true
                        }
                        mx in noX..(noX + bWid) -> {
                            ShopSounds.click()
                            confirmSellAll = false
                            return true
                        }
                    }
                }
                // Clicks outside the two buttons are consumed, so nothing behind the overlay
                // reacts.
                return true // swallow clicks while modal open
            }
            // Back button
            if (mouseX >= panelX + 12 && mouseX <= panelX + 12 + 80 &&
                mouseY >= panelY + 12 && mouseY <= panelY + 12 + 12) {
                // This hit box is the same 80×12 area drawHeader uses for the Back label, with
                // inclusive edges.
                ShopSounds.click()
                class_310.method_1551().method_1507(parent)
                return true
            }
            // qty buttons (only if not locked)
            if (!qtyLocked) {
                // Mirrors drawQtyButtons. With a locked quantity these buttons are not drawn and
                // this block is skipped, so clicks there do nothing.
                val cx = panelX + PANEL_W / 2
                val qtyY = panelY + 160
                val qtyH = 16
                val boxW = 56
                val boxX = cx - boxW / 2
                val minusW = qtyH
                val minusX = boxX - minusW - 2
                val plusW = qtyH
                val plusX = boxX + boxW + 2
                if (mouseY in qtyY.toDouble()..(qtyY + qtyH).toDouble()) {
                    if (mouseX in minusX.toDouble()..(minusX + minusW).toDouble()) {
                        ShopSounds.click()
                        // setQuantity clamps the result, so minus at 1 and plus at maxQty leave
                        // the value unchanged.
                        setQuantity(quantity - 1)
                        return true
                    }
                    if (mouseX in plusX.toDouble()..(plusX + plusW).toDouble()) {
                        ShopSounds.click()
                        setQuantity(quantity + 1)
                        return true
                    }
                }
            }
            // Action button
            val btnX = panelX + 12
            val btnY = panelY + PANEL_H - 12 - 24
            val btnW = PANEL_W - 24
            val btnH = 22
            // The vertical band is tested first, and each mode then picks a horizontal split.
            if (mouseY in btnY.toDouble()..(btnY + btnH).toDouble()) {
                if (!isSellMode) {
                    if (mouseX in btnX.toDouble()..(btnX + btnW).toDouble()) {
                        if (canPerformAction()) {
                            ShopSounds.click()
                            ClientPlayNetworking.send(
                                BuyItemPayload(categoryId, item.id, quantity)
                            )
                            // Switches to parent right after sending. This screen does not wait
                            // for the purchase result.
                            class_310.method_1551().method_1507(parent)
                        } else {
                            ShopSounds.error()
                        }
                        return true
                    }
                } else {
                    // Two halves: Sell (left) / Sell All (right)
                    val gap = 4
                    val halfW = (btnW - gap) / 2
                    val allX = btnX + halfW + gap
                    // The left half sells the chosen quantity immediately, subject to
                    // canPerformAction.
                    if (mouseX in btnX.toDouble()..(btnX + halfW).toDouble()) {
                        if (canPerformAction()) {
                            ShopSounds.click()
                            ClientPlayNetworking.send(
                                SellItemPayload(categoryId, item.id, quantity)
                            )
                            class_310.method_1551().method_1507(parent)
                        } else {
                            ShopSounds.error()
                        }
                        return true
                    }
                    if (mouseX in allX.toDouble()..(allX + halfW).toDouble()) {
                        // The right half only opens the overlay. The sale itself is sent from the
                        // overlay's Confirm button.
                        if (sellAllQty() > 0) { ShopSounds.click(); confirmSellAll = true }
                        else ShopSounds.error()
                        return true
                    }
                }
            }
        }
        // Clicks that miss every control fall through to super.
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !confirmSellAll && !qtyLocked) {
            // Drops the last digit: 123 becomes 12. A single digit such as 7 becomes an empty
            // string, and the quantity resets to 1.
            val s = quantity.toString().dropLast(1)
            setQuantity(s.toIntOrNull() ?: 1)
            return true
        }
        when (keyCode) {
            // Escape first closes the Sell All overlay. Only a second press leaves for parent.
            GLFW.GLFW_KEY_ESCAPE -> {
                if (confirmSellAll) { ShopSounds.click(); confirmSellAll = false; return true }
                ShopSounds.closeMenu()
                class_310.method_1551().method_1507(parent)
                return true
            }
            // Enter acts on the current quantity. While the Sell All modal is open it does nothing;
            // only the modal's Confirm button sells all.
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                // Enter is consumed but ignored while the overlay is open.
                if (confirmSellAll) return true
                if (canPerformAction()) {
                    ShopSounds.click()
                    if (isSellMode) {
                        ClientPlayNetworking.send(SellItemPayload(categoryId, item.id, quantity))
                    } else {
                        ClientPlayNetworking.send(BuyItemPayload(categoryId, item.id, quantity))
                    }
                    class_310.method_1551().method_1507(parent)
                } else {
                    ShopSounds.error()
                }
                return true
            }
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Appends the digit to the current value. Because the quantity is never below 1, typing 5
        // at quantity 1 gives 15, then clamps to maxQty. A digit string too long for Int fails
        // toIntOrNull and is ignored.
        if (!confirmSellAll && !qtyLocked && chr in '0'..'9') {
            val qtyStr = quantity.toString() + chr
            qtyStr.toIntOrNull()?.let { setQuantity(it) }
            return true
        }
        return super.method_25400(chr, modifiers)
    }

    private fun setQuantity(newQty: Int) {
        // The upper bound is at least 1. Example: when maxQty is 0 the quantity stays 1, and
        // canPerformAction still rejects it because count + 1 exceeds the cap.
        quantity = newQty.coerceIn(1, maxQty.coerceAtLeast(1))
    }

    override fun method_25421(): Boolean = false

    // ── Helpers ──────────────────────────────────────────────────────────────

    private fun resolveItemStack(): class_1799 {
        // When stackNbt is present, building the stack is left entirely to resolveShopStack.
        // Otherwise the stack is built from the id, model data and display name.
        if (item.stackNbt.isNotBlank()) {
            return resolveShopStack(item.itemId, item.customModelData, item.stackNbt)
        }
        return try {
            // An id that method_12829 cannot parse, or any exception while building, gives a
            // class_1802.field_8077 stack, so drawing code always receives a stack.
            val id = class_2960.method_12829(item.itemId) ?: return class_1799(class_1802.field_8077)
            val stack = class_1799(class_7923.field_41178.method_10223(id))
            if (item.customModelData > 0) {
                stack.method_57379(class_9334.field_49637, class_9280(item.customModelData))
            }
            if (item.displayName.isNotBlank()) {
                stack.method_57379(class_9334.field_49631, class_2561.method_43470(item.displayName))
            }
            stack
        } catch (_: Exception) {
            class_1799(class_1802.field_8077)
        }
    }

    private fun formatMoney(d: Double): String {
        // Whole values print without decimals: 25.0 gives "25". Other values get two decimals, so
        // 2.5 gives "2.50". Locale.ROOT keeps the decimal separator as '.'.
        if (d == d.toLong().toDouble()) return d.toLong().toString()
        return "%.2f".format(Locale.ROOT, d)
    }

    /**
     * Pads to two digits for the reset time, so 5 gives "05".
     */
    private fun pad(n: Int): String = n.toString().padStart(2, '0')

    private fun dayName(d: Int): String {
        // Values 1..7 map to Mon..Sun. Index 0 and anything out of range show "?".
        val names = listOf("?","Mon","Tue","Wed","Thu","Fri","Sat","Sun")
        return if (d in 0 until names.size) names[d] else "?"
    }
}
