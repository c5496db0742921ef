/*
 * Renders the detail modal for one auction lot and turns its bid, buyout, cancel and admin-remove
 * clicks into calls on AucClientState. Each frame drawBody looks the lot up again and stacks the
 * head card, the price panel, either traits plus stat table or an item note, the bid row and the
 * history. Each helper returns its own height, and the total is stored in measured so the next
 * contentHeight call sizes the panel. The amount field is refilled with the lot's minimum next bid
 * whenever that minimum changes while the field is unfocused, tracked through seededFor. Buyout
 * takes two clicks through confirmBuyout, and leaving the screen asks for a fresh board.
 */
package dev.fendador.client

import dev.melrito.client.GameUi
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Detail modal for one lot: a compact head card (icon + essentials), a
 * [AucUi.drawWell] price panel (current bid / minimum next / buyout), an
 * IV/EV stat table drawn with [AucUi.gauge] bars (or an item note), presets +
 * bid field + Bid/Buyout, and the bid history. Height is content-driven via
 * [contentHeight], which reports the last measured body height.
 */
@Environment(EnvType.CLIENT)
class AucBidScreen(
    parent: class_437?,
    private val lotId: String,
    armBuyout: Boolean = false
) : AucBaseScreen("Auction", parent) {

    /**
     * The only text input on the screen; its real bounds are set every frame in drawBidRow through
     * setBounds, so the zero position and size here only hold until the first draw.
     */
    private val amount = AucField(0, 0, 0, 0, "จำนวนเงิน", 13, true)
    /**
     * The nextBid value the field text was last filled from; -1.0 differs from any non-negative
     * minimum, so the first frame always fills the field, and resetting to -1.0 forces a refill.
     */
    private var seededFor = -1.0

    // Buyout is a deliberate second step: the first click arms a confirm
    // row, the second click buys.
    private var confirmBuyout = armBuyout

    /** Last measured content height — contentHeight() reports this so the
     *  panel always fits its content. */
    private var measured = 340

    /**
     * Fixed modal width; contentW and the widths computed in the draw helpers below follow from
     * it.
     */
    override fun panelWidth(): Int = 430

    override fun method_25426() {
        super.method_25426()
        // Asks for the lot detail when the screen opens, which fills history() and the last
        // fallback in lot().
        AucClientState.requestDetail(lotId)
    }

    /**
     * Lookup order is board lots, then claims, then the fetched detail only if its lot id matches;
     * null means the lot is not available yet, and the body shows the loading text.
     */
    private fun lot(): AucClientState.Lot? =
        (AucClientState.board.lots ?: emptyList()).firstOrNull { it.id == lotId }
            ?: AucClientState.claims.firstOrNull { it.id == lotId }
            ?: AucClientState.detail?.lot?.takeIf { it.id == lotId }

    private fun history(): List<AucClientState.HistoryRow> {
        val d = AucClientState.detail ?: return emptyList()
        // A detail left over from a different lot yields no rows rather than the wrong history.
        return if (d.lot?.id == lotId) d.history ?: emptyList() else emptyList()
    }

    /** "80%" instead of "80.0%"; one decimal survives for fractional rates. */
    private fun fmtPct(v: Double): String =
        if (v == Math.floor(v)) "${v.toInt()}%" else "%.1f%%".format(Locale.ROOT, v)

    /**
     * While loading, 30 px holds the loading line; otherwise measured is the height from the
     * previous drawBody, so the panel size trails the content by one frame.
     */
    override fun contentHeight(): Int {
        val lot = lot()
        return if (lot == null) 30 else measured
    }

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val lot = lot()
        val x = contentLeft
        val w = contentW
        var y = bodyTop

        if (lot == null) {
            ctx.method_25300(field_22793, "§7กำลังโหลด…", x + w / 2, y + 8, 0xC8C8CC)
            return
        }

        // Each helper returns the height it drew, and the fixed gaps (8 or 6 px) are added between
        // sections.
        y += drawHeadCard(ctx, lot, x, y, w) + 8
        y += drawPricePanel(ctx, lot, x, y, w) + 8
        if (lot.isPokemon) {
            y += drawTraits(ctx, lot, x, y, w) + 6
            y += drawStatTable(ctx, lot, x, y, w) + 8
        } else {
            y += drawItemNote(ctx, lot, x, y, w) + 8
        }
        y += drawBidRow(ctx, lot, x, y, w, mouseX, mouseY) + 8
        y += drawHistory(ctx, x, y, w)

        // Total body height plus 4 px of padding, for example y ending 300 px below bodyTop gives
        // measured = 304.
        measured = y - bodyTop + 4
    }

    /** Icon + identity only: accent stripe, type badges, seller line,
     *  time-left bar. Prices and history live in their own panels below. */
    private fun drawHeadCard(ctx: class_332, lot: AucClientState.Lot, x: Int, y: Int, w: Int): Int {
        // Card height 56 and icon cell 44 are repeated in drawOverlay's hit test, so the two must
        // change together.
        val h = 56
        // Server lots take the gold accent even when they are Pokémon, because that branch is
        // checked first.
        val accent = when {
            lot.serverLot -> 0xFFE8B23A.toInt()
            lot.isPokemon -> 0xFF6FB7E0.toInt()
            else -> 0xFF8A8A92.toInt()
        }
        GameUi.inset(ctx, x, y, w, h)
        ctx.method_25294(x, y, x + 2, y + h, accent)

        // Icon.
        val cell = 44
        val iconX = x + 8
        // Centres the icon vertically: (56 - 44) / 2 = 6 px below the card top.
        val iconY = y + (h - cell) / 2
        val stack = AucUi.icon(lot.icon ?: "")
        // When the icon string does not resolve to a stack, a colored glyph is drawn in the same
        // cell instead.
        if (stack != null) {
            AucUi.drawIcon(ctx, stack, iconX, iconY, cell, 2.5f)
        } else {
            ctx.method_25300(
                field_22793, if (lot.isPokemon) "§b◆" else "§6▣",
                iconX + cell / 2, AucUi.centerY(iconY, cell), 0xFFFFFF
            )
        }

        val tx = iconX + cell + 10
        // Text width to the right of the icon, kept at least 40; with w = 414, tx sits 62 px in
        // and tw = 414 - 8 - 62 = 344.
        val tw = (x + w - 8 - tx).coerceAtLeast(40)
        var ty = y + 7

        // Name line: shiny ✦ · name · gender · level.
        val genderGlyph = when (lot.gender) {
            "MALE" -> " §9♂"
            "FEMALE" -> " §c♀"
            else -> ""
        }
        val title = if (lot.isPokemon) {
            (if (lot.shiny) "§d✦ " else "") +
                "§f${lot.name}$genderGlyph §7Lv.${lot.level}"
        } else {
            "§f${lot.name}" + if (lot.count > 1) " §7× ${lot.count}" else ""
        }
        ctx.method_51433(field_22793, AucUi.trimW(title, tw), tx, ty, 0xFFFFFF, false)
        ty += 12

        // Types as one colored chip each; chips that don't fit are skipped.
        if (lot.isPokemon && !lot.types.isNullOrBlank()) {
            // Chips are placed left to right; an overflowing chip is skipped, but a later narrower
            // one can still fit.
            var bx = tx
            for (t in (lot.types ?: "").split('/')) {
                val name = t.trim()
                if (name.isEmpty()) continue
                val label = name.replaceFirstChar { it.uppercase() }
                val bw = AucUi.badgeWidth(label)
                if (bx + bw <= tx + tw) {
                    AucUi.badge(ctx, bx, ty, label, AucUi.typeColor(name))
                    bx += bw + 3
                }
            }
            // The row advances 14 px whenever types are present, even if no chip fitted.
            ty += 14
        }

        // Seller / system line.
        val who = if (lot.serverLot) "§6★ Server Auction" else "§7ผู้ขาย §f${lot.seller}"
        ctx.method_51433(field_22793, AucUi.trimW(who, tw), tx, ty, 0xC8C8CC, false)

        // Remaining time + bar.
        val left = lot.endAt - AucClientState.serverNow()
        // A lot at or past its end time shows the closed text instead of a clock.
        val timeTxt = if (left <= 0) "§cปิดแล้ว" else "§f${AucUi.clock(left)}"
        val tToW = AucUi.width(timeTxt)
        val barX = tx
        // The bar takes what is left of tw after the time text and a 6 px gap, never under 20; it
        // is scaled against 3_600_000 in the same units as left.
        val barW = (tw - tToW - 6).coerceAtLeast(20)
        AucUi.timeBar(ctx, barX, y + h - 9, barW, left, 3_600_000L)
        // The time text turns red only while left is between 1 and 59_999.
        ctx.method_51433(
            field_22793, timeTxt, barX + barW + 6, y + h - 13,
            if (left in 1L..59_999L) 0xFF8A8A else 0xFFFFFF, false
        )
        return h
    }

    private fun drawPricePanel(ctx: class_332, lot: AucClientState.Lot, x: Int, y: Int, w: Int): Int {
        // The seller's own lot gets an extra 13 px proceeds strip, so 44 + 13 = 57.
        val h = if (lot.mine) 57 else 44
        AucUi.drawWell(ctx, x, y, w, h)

        val cur = AucClientState.currency()
        val cols = 3
        // Three equal columns; with w = 414 each is 138 px, and any remainder from the division
        // stays unused at the right.
        val colW = w / cols
        val labels = listOf("ราคาปัจจุบัน", "ต้องเสนออย่างน้อย", "ปิดทันที")
        val values = listOf(
            if (lot.hasBid) "§6${AucUi.money(lot.bid)}" else "§8ยังไม่มี",
            "§a${AucUi.money(lot.nextBid)}",
            if (lot.buyout > 0) "§d${AucUi.money(lot.buyout)}" else "§8ไม่มี"
        )
        for (i in 0 until cols) {
            val cx = x + i * colW
            // Thin dividers are drawn only before the second and third columns.
            if (i > 0) ctx.method_25294(cx, y + 6, cx + 1, y + 38, 0x22FFFFFF)
            val label = AucUi.trimW("§7${labels[i]}", colW - 10)
            ctx.method_51433(
                field_22793, label,
                cx + (colW - AucUi.width(label)) / 2, y + 8, 0xC8C8CC, false
            )
            val value = AucUi.trimW(values[i], colW - 8)
            ctx.method_51433(
                field_22793, value,
                cx + (colW - AucUi.width(value)) / 2, y + 22, 0xFFFFFF, false
            )
        }
        // The currency name is right-aligned on the bottom line, and the bid count and bidder are
        // drawn on the same line at the left.
        ctx.method_51433(
            field_22793, "§8$cur", x + w - AucUi.width("§8$cur") - 4, y + 33, 0x8A8A92, false
        )
        if (lot.hasBid) {
            ctx.method_51433(
                field_22793,
                AucUi.trimW("§8${lot.bidCount} ครั้ง · ${lot.bidder}", w - 8),
                x + 4, y + 33, 0x8A8A92, false
            )
        }

        // Net-of-tax proceeds for the SELLER only (tax is taken from the
        // seller payout, never shown to bidders).
        if (lot.mine) {
            // Net payout uses lot.price; for price 1000 and taxPercent 5 this is 1000 × 0.95 =
            // 950.
            val net = lot.price * (1.0 - lot.taxPercent / 100.0)
            val ry = y + 44
            ctx.method_25294(x, ry, x + w, ry + 13, 0x33000000)
            val left = "§7จะได้รับ §8(หักภาษี ${fmtPct(lot.taxPercent)})"
            val right = if (lot.hasBid) "§a${AucUi.money(net)} §7$cur"
                else "§8ยังไม่มีผู้เสนอราคา"
            ctx.method_51433(field_22793, AucUi.trimW(left, w / 2), x + 4, AucUi.centerY(ry, 13), 0xC8C8CC, false)
            val rw = AucUi.width(right)
            // The right text is right-aligned, and its offset is capped at w / 2 to match the
            // trimmed width.
            ctx.method_51433(
                field_22793, AucUi.trimW(right, w / 2),
                x + w - 4 - rw.coerceAtMost(w / 2), AucUi.centerY(ry, 13), 0xFFFFFF, false
            )
        }
        return h
    }

    /** Nature / ability / friendship (+ unbreed) as wrapping badge chips. */
    private fun drawTraits(ctx: class_332, lot: AucClientState.Lot, x: Int, y: Int, w: Int): Int {
        val ability = lot.ability ?: ""
        // A "|HA" suffix on the ability marks it as hidden; the suffix is removed for display and
        // the chip turns gold.
        val isHA = ability.endsWith("|HA")
        val abil = ability.removeSuffix("|HA")
        val chips = buildList {
            if (!lot.nature.isNullOrBlank()) add("Nature ${lot.nature}" to 0xFF4E5A7A.toInt())
            if (abil.isNotBlank()) add(
                (if (isHA) "Ability $abil (HA)" else "Ability $abil") to
                    (if (isHA) 0xFFC08A1E.toInt() else 0xFF4E5A7A.toInt())
            )
            // Friendship is always listed; the other chips appear only when their data is present.
            add("Friendship ${lot.friendship}" to 0xFF3F6B4A.toInt())
            if (lot.unbreed) add("Unbreed" to 0xFF8A3A3A.toInt())
        }
        var cx = x
        var cy = y
        for ((labelText, color) in chips) {
            val bw = AucUi.badgeWidth(labelText, 5)
            // Wrap to a new 15 px row when the chip would overflow, except for the first chip in a
            // row, so an over-wide chip still draws on its own row.
            if (cx + bw > x + w && cx > x) {
                cx = x
                cy += 15
            }
            AucUi.badge(ctx, cx, cy, labelText, color, 5)
            cx += bw + 4
        }
        // One row returns 12, two rows return 27.
        return cy - y + 12
    }

    /** IV / EV bars for all six stats. */
    private fun drawStatTable(ctx: class_332, lot: AucClientState.Lot, x: Int, y: Int, w: Int): Int {
        val nameW = 52
        val numW = 22
        val gap = 8
        // Two equal bars share the width left after the name column, the IV number, 30 px for the
        // EV number and three gaps; with w = 414, (414 - 52 - 22 - 30 - 24) / 2 = 143.
        val barW = ((w - nameW - numW - 30 - gap * 3) / 2).coerceAtLeast(24)
        var cx = x + nameW

        val ivNumRight = cx + numW
        val ivBarX = ivNumRight + gap
        ctx.method_51433(field_22793, "§8IV", ivBarX, y, 0x8A8A92, false)
        // The EV number's right edge sits 30 px past the IV bar plus a gap, and the EV bar starts
        // one gap after it.
        val evNumRight = ivBarX + barW + gap + 30
        val evBarX = evNumRight + gap
        ctx.method_51433(field_22793, "§8EV", evBarX, y, 0x8A8A92, false)

        var ry = y + 11
        val ivs = lot.ivs ?: emptyList()
        val evs = lot.evs ?: emptyList()
        // STAT_NAMES drives the rows and STAT_COLORS is read with the same index; missing IV or EV
        // entries show as 0.
        GameUi.STAT_NAMES.forEachIndexed { i, n ->
            val iv = ivs.getOrElse(i) { 0 }
            val ev = evs.getOrElse(i) { 0 }
            if (i % 2 == 1) ctx.method_25294(x, ry - 1, x + w, ry + 10, 0x1E000000)
            val sc = GameUi.STAT_COLORS[i]
            ctx.method_51433(field_22793, AucUi.trimW(n, nameW - 4), x, ry, sc, false)

            val ivt = "$iv"
            ctx.method_51433(field_22793, ivt, ivNumRight - AucUi.width(ivt), ry, sc, false)
            // IVs are scaled to a maximum of 31 and EVs to 252; or-ing -0x1000000 forces a fully
            // opaque bar color.
            AucUi.gauge(ctx, ivBarX, ry + 2, barW, iv, 31, sc or -0x1000000)

            val evt = "$ev"
            ctx.method_51433(
                field_22793, evt, evNumRight - AucUi.width(evt), ry,
                if (ev > 0) sc else 0x8A8A92, false
            )
            AucUi.gauge(ctx, evBarX, ry + 2, barW, ev, 252, sc or -0x1000000)
            ry += 11
        }
        return ry - y
    }

    private fun drawItemNote(ctx: class_332, lot: AucClientState.Lot, x: Int, y: Int, w: Int): Int {
        // The namespace is dropped from the item id, so "minecraft:diamond" shows as "diamond".
        ctx.method_51433(
            field_22793,
            AucUi.trimW("§7ไอเทม §f${(lot.itemId ?: "").substringAfter(':')} §7× ${lot.count}", w),
            x, y, 0xC8C8CC, false
        )
        ctx.method_51433(
            field_22793, "§8ชี้ที่ไอคอนด้านบนเพื่อดูรายละเอียดของไอเทม",
            x, y + 12, 0x8A8A92, false
        )
        // Two 12 px text lines.
        return 24
    }

    private fun drawBidRow(
        ctx: class_332, lot: AucClientState.Lot, x: Int, y: Int, w: Int,
        mouseX: Int, mouseY: Int
    ): Int {
        // Uses the same server clock as the head card, so the closed state and the time bar agree.
        val closed = lot.endAt - AucClientState.serverNow() <= 0
        val eco = AucClientState.board.economy
        val mine = lot.mine
        val leading = lot.leading
        // A leading bidder cannot outbid themselves, but canBuy still lets them buy out.
        val canBid = eco && !closed && !mine && !leading
        val canBuy = eco && !closed && !mine

        // The field is refilled only while unfocused, so a new minimum never overwrites text the
        // user is typing.
        if (!amount.focused && seededFor != lot.nextBid) {
            seededFor = lot.nextBid
            amount.text = lot.nextBid.toLong().toString()
        }

        // Preset chips: minimum next bid, then relative raises — one click
        // fills the field, you can still edit before Bid.
        val presets = listOf(
            "ขั้นต่ำ" to lot.nextBid,
            "+10%" to kotlin.math.ceil(lot.nextBid * 110 / 100),
            "+25%" to kotlin.math.ceil(lot.nextBid * 1.25),
            "+50%" to kotlin.math.ceil(lot.nextBid * 1.50)
        )
        var qx = x
        // Four chips share the width with three 4 px gaps, hence w - 12.
        val qw = (w - 12) / 4
        for ((label, v) in presets) {
            button(ctx, qx, y, qw, 16, mouseX, mouseY, 0xAA22324E.toInt(), label, canBid) {
                amount.text = v.toLong().toString()
                amount.focused = false
                // Marking the current minimum as seeded keeps the next frame from replacing the
                // preset value.
                seededFor = lot.nextBid
                status = "§7ตั้งเป็น ${AucUi.money(v)}"
            }
            qx += qw + 4
        }

        // Field + bid (+ buyout) row.
        val ry = y + 16 + 4
        val hasBuyout = lot.buyout > 0
        val btnH = 18
        val bidBtnW = 76
        val buyW = if (hasBuyout) 118 else 0
        // With a buyout and w = 414 the field gets 414 - 76 - 118 - 8 = 212 px.
        val fieldW = (w - bidBtnW - buyW - (if (hasBuyout) 8 else 4)).coerceAtLeast(50)
        amount.setBounds(x, ry, fieldW, btnH)
        amount.render(ctx)
        val typed = amount.asLong()
        // Unparsable text gives null and disables Bid; the minimum is truncated to Long before
        // comparing.
        val typedOk = typed != null && typed >= lot.nextBid.toLong()

        button(ctx, x + fieldW + 4, ry, bidBtnW, btnH, mouseX, mouseY, 0xEE3478D8.toInt(), "Bid", canBid && typedOk) {
            val v = amount.asLong()
            // The check runs again on click because the text can change between draw and click.
            if (v != null && v >= lot.nextBid.toLong()) {
                AucClientState.bid(lotId, v)
                status = "§7ส่งราคา ${AucUi.money(v.toDouble())} แล้ว"
                amount.focused = false
                // Clearing seededFor makes the next frame fill the field from whatever nextBid is
                // then.
                seededFor = -1.0
            } else {
                status = "§cต้องเสนออย่างน้อย ${AucUi.money(lot.nextBid)}"
            }
        }

        if (hasBuyout) {
            val bx = x + fieldW + 4 + bidBtnW + 4
            // Already leading → buying out your own standing bid costs only
            // the difference; show (and say) that, not the full buyout.
            val payNow = if (leading) (lot.buyout - lot.bid).coerceAtLeast(0.0) else lot.buyout
            if (confirmBuyout) {
                // The confirm pair splits the buyout slot: with buyW 118 each half is 57 px wide.
                val half = (buyW - 4) / 2
                button(ctx, bx, ry, half, btnH, mouseX, mouseY, 0xCC1EA64C.toInt(), "✔", canBuy) {
                    AucClientState.buyout(lotId)
                    confirmBuyout = false
                    status = "§7ซื้อทันทีแล้ว"
                }
                button(ctx, bx + half + 4, ry, buyW - half - 4, btnH, mouseX, mouseY, 0xCCC0303E.toInt(), "✖") {
                    confirmBuyout = false
                }
                // Rewritten every frame while confirming, so this prompt takes the place of any
                // earlier status.
                status = "§eยืนยันปิดทันที — จ่าย §6${AucUi.money(payNow)}"
            } else {
                val buyLabel = if (leading) "จ่ายอีก ${AucUi.money(payNow)}" else "Buy ${AucUi.money(lot.buyout)}"
                button(ctx, bx, ry, buyW, btnH, mouseX, mouseY, 0xCC1EA64C.toInt(), buyLabel, canBuy) {
                    confirmBuyout = true
                }
            }
        }

        // Only the first matching reason is shown, in this order of priority.
        val hint = when {
            !eco -> "§cระบบเงินยังไม่พร้อม"
            closed -> "§cรายการนี้ปิดประมูลแล้ว"
            mine -> "§7นี่คือรายการของคุณเอง"
            leading -> "§aคุณเป็นผู้เสนอราคาสูงสุดอยู่แล้ว"
            !typedOk -> "§7ต้องเสนออย่างน้อย §a${AucUi.money(lot.nextBid)}"
            else -> ""
        }
        // The hint fills only an empty status, so a message from a recent action stays visible.
        if (hint.isNotEmpty() && status.isEmpty()) status = hint
        // Fixed 38 px: a 16 px preset row, a 4 px gap and an 18 px field row.
        return 16 + 4 + btnH // presets + gap + field/bid row
    }

    /** Bid ladder; the first row is highlighted. */
    private fun drawHistory(ctx: class_332, x: Int, y: Int, w: Int): Int {
        val hist = history()
        if (hist.isEmpty()) return 0
        ctx.method_51433(field_22793, "§7ประวัติการเสนอราคา", x, y, 0xC8C8CC, false)
        // The title takes 12 px, then each row takes 11 px; returns 12 + 11 × rows.
        var ry = y + 12
        hist.forEachIndexed { i, h ->
            if (i % 2 == 1) ctx.method_25294(x, ry - 1, x + w, ry + 10, 0x1E000000)
            val buyTag = if (h.buyout) " §dปิดทันที" else ""
            // The row at index 0 is drawn brighter, with its amount in gold.
            val nameColor = if (i == 0) 0xFFFFFF else 0xC8C8CC
            ctx.method_51433(
                field_22793, AucUi.trimW((if (i == 0) "§f" else "§7") + h.name + buyTag, w / 2),
                x, ry, nameColor, false
            )
            val amt = if (i == 0) "§6${AucUi.money(h.amount)}" else "§7${AucUi.money(h.amount)}"
            ctx.method_51433(field_22793, amt, x + w - AucUi.width(amt), ry, 0xFFFFFF, false)
            ry += 11
        }
        return ry - y
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val lot = lot() ?: return
        val id = lot.id ?: return
        // Footer buttons are packed from the panel's right edge towards the left.
        var right = panelX + panelW - 8

        // Admin Remove is offered on anyone else's lot, with or without bids.
        if (AucClientState.listInfo.isAdmin && !lot.mine) {
            val bw = 96
            right -= bw
            button(ctx, right, footerY, bw, 18, mouseX, mouseY, 0xCCC0303E.toInt(), "Admin Remove") {
                AucClientState.adminRemove(id)
                status = "§7ลบรายการแล้ว"
                // back() here also goes through this class's override, which asks for a fresh
                // board.
                back()
            }
            right -= 4
        }
        // The seller may still cancel a lot nobody has bid on.
        if (lot.mine && !lot.hasBid) {
            val bw = 80
            right -= bw
            button(ctx, right, footerY, bw, 18, mouseX, mouseY, 0xCCC0303E.toInt(), "Cancel") {
                AucClientState.cancel(id)
                back()
            }
        }
    }

    /**
     * Item tooltip for the head icon of a non-Pokémon lot, drawn on the
     * overlay pass and skipped while a custom dropdown is open.
     */
    override fun drawOverlay(ctx: class_332, mouseX: Int, mouseY: Int) {
        if (openDropdown != null) return // dropdown popup owns this frame
        val lot = lot() ?: return
        if (lot.isPokemon) return
        val cell = 44
        // Rebuilds the icon rectangle with drawHeadCard's numbers (8 px inset, 44 px cell, 56 px
        // card) from bodyTop, so the hit area follows the drawn icon.
        val iconX = contentLeft + 8
        val iconY = bodyTop + (56 - cell) / 2
        if (mouseX !in iconX until iconX + cell || mouseY !in iconY until iconY + cell) return
        // The head card is clipped to the scrolled body viewport — skip an
        // icon that has scrolled out of it.
        if (mouseY < contentTop - 2 || mouseY >= contentBottom + 2) return
        val stack = AucUi.icon(lot.icon ?: "") ?: return
        // An empty stack has no useful tooltip, so none is drawn.
        if (stack.method_7960()) return
        ctx.method_51446(field_22793, stack, realMouseX, realMouseY)
    }

    /**
     * Clicks, keys and typed characters are all routed only to the amount field.
     */
    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = amount.mouseClicked(mouseX, mouseY)

    override fun keysHandled(keyCode: Int): Boolean = amount.keyPressed(keyCode)

    override fun charsHandled(chr: Char): Boolean = amount.charTyped(chr)

    // Re-pull the board on leaving so action buttons reflect reality.
    override fun back() {
        AucClientState.requestBoard()
        super.back()
    }
}
