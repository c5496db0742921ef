/*
 * Shows the event rounds held in EvClientState.rounds as a scrolling list of cards, one per round,
 * each with a title, a phase badge, times, signup counts, prizes and an action row chosen by the
 * round's phase. Buttons on a card send requests through EvClientState.simple, such as signup,
 * withdraw, checkin, ready, spectate and bet, and the screen then shows whatever round data comes
 * back. Scrolling works from two heights: a fixed estimate of 108 per card and the height actually
 * drawn on the previous frame, so taller cards can still be reached. The betting panel keeps its
 * state in screen-wide fields (betting, betOn and amountField), so only one round's panel can be
 * open at a time.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * หน้ารายการรอบอีเวนต์: สมัคร, เช็คอิน, Ready, ดูการแข่ง
 * และแผงแทงพนันของผู้ชม (เลือกผู้เข้าแข่งที่เช็คอินแล้ว + จำนวนเงิน)
 */
@Environment(EnvType.CLIENT)
class EvRoundScreen(parent: class_437? = null) : EvBaseScreen("Event", parent) {

    /**
     * Scroll offset in pixels, recomputed every frame from smooth.tick with the current maximum
     * scroll.
     */
    private var scroll = 0
    /**
     * Content height actually drawn on the last frame. It feeds the next frame's scroll range
     * because prize lines and bet panels make cards taller than the estimate.
     */
    private var measured = 0

    // ขอรายการรอบล่าสุดทุกครั้งที่เปิดหน้า
    override fun method_25426() {
        super.method_25426()
        // Asks for a fresh round list each time the screen is initialised, so the list does not
        // rely on data from an earlier visit.
        EvClientState.send("rounds")
    }

    override fun panelWidth() = 430
    /**
     * An empty list still counts as one card, so it gives 24 + 108 = 132. Three rounds give 24 +
     * 324 = 348, capped at availableContentH().
     */
    override fun contentHeight() = (24 + EvClientState.rounds.size.coerceAtLeast(1) * 108).coerceAtMost(availableContentH())

    private val amountField = EvField(0, 0, 0, 0, "จำนวนเงิน", 9)
    /**
     * An empty string means no bet panel is open. Holding a single round id is what closes one
     * panel when another opens.
     */
    private var betting = ""         // round id that has its bet panel open (one at a time)
    private var betOn = ""           // chosen target uuid
    private val rowH = 16

    override fun drawBody(g: class_332, mx: Int, my: Int, pt: Float) {
        val rounds = EvClientState.rounds
        val w = contentW - 8
        val top = contentTop
        val bottom = contentBottom
        // Kept at least one row high, so the scroll maths never works with a zero or negative
        // viewport.
        val view = (bottom - top).coerceAtLeast(rowH)
        if (rounds.isEmpty()) {
            g.method_51433(field_22793, "§8ยังไม่มีอีเวนต์ที่เปิดอยู่ตอนนี้", contentLeft, top + 8, 0x6A6A70, false)
            g.method_51433(field_22793, "§8ประกาศจะขึ้นในแชทเมื่อถึงเวลา", contentLeft, top + 20, 0x6A6A70, false)
            return
        }
        // Takes the larger of the estimate and last frame's measurement. For example, 3 rounds
        // estimate 348, but if the last frame drew 420 then 420 is used.
        val fullH = (24 + rounds.size * 108).coerceAtLeast(measured)
        // The maximum scroll is the overflow past the viewport, clamped to 0 when everything fits.
        scroll = smooth.tick((fullH - view).coerceAtLeast(0))
        // This call and the one after the loop bracket the card drawing, which also runs inside
        // clipped(top, bottom).
        g.method_44379(panelX + 1, top, panelX + panelW - 1, bottom)
        // Starting above the top by the scroll amount is what moves the cards up as the list
        // scrolls.
        var y = top + 2 - scroll
        clipped(top, bottom) {
            rounds.forEach { r ->
                y = card(g, mx, my, r, y, w)
                y += 8
            }
        }
        g.method_44380()
        // Adding scroll back gives the content height whatever the scroll position, including the
        // final 8 px gap.
        measured = y + scroll - top
        // Dragging the bar hands the new position to smooth, which sets scroll on the next tick.
        scrollbar(g, contentLeft + w + 2, top, view, maxOf(fullH, measured), view, scroll) { smooth.drag(it) }
    }

    /**
     * Draws one round starting at yIn and returns the y just below it, which lets drawBody stack
     * the cards.
     */
    private fun card(g: class_332, mx: Int, my: Int, r: EvRoundDto, yIn: Int, w: Int): Int {
        var y = yIn
        val x = contentLeft
        g.method_25294(x, y, x + w, y + 1, 0xFF2C2C32.toInt()) // hairline rule, no card frame
        y += 4
        val hunt = EvStyle.isHunt(r.style)
        // Any style not matched here falls through to the last label.
        val styleName = when (r.style) {
            "LAND" -> "ขี่"
            "AIR" -> "บิน"
            "HUNT" -> "Hide & Seek"
            else -> "ดำน้ำ"
        }
        // ตัดชื่อให้พอดี เหลือที่ให้ป้ายสถานะทางขวา
        val line1 = when {
            EvStyle.isTeam(r.style) -> "§f${r.name} §8· §6Random Team Battle"
            hunt -> "§f${r.name} §8· §cHide & Seek §7ซ่อนแอบ"
            else -> "§f${r.name} §8· §7$styleName §8· §7ห่วง §f${r.rings}"
        }
        // The title is trimmed 90 px short so the right-aligned phase badge fits on the same line.
        g.method_51433(field_22793, EvUi.trimW(line1, w - 90), x, y, 0xFFFFFF, false)
        val badge = phaseBadge(r)
        g.method_51433(field_22793, badge, x + w - EvUi.width(badge), y, 0xFFFFFF, false)
        y += 12
        g.method_51433(field_22793, EvUi.trimW(timeLine(r), w), x, y, 0xC8C8CC, false)
        y += 11
        // Quick rounds have no check-in step, so they show signups against slots instead of a
        // check-in count.
        val who = if (r.quick)
            "§7สมัคร §f${r.signups}§7/§f${r.slots} §8· §7ไม่ต้องเช็คอิน"
        else
            "§7สมัคร §f${r.signups} §8· §7เช็คอิน §f${r.checkedIn} §8· §7ช่อง §f${r.slots}"
        g.method_51433(field_22793, EvUi.trimW(who, w), x, y, 0xC8C8CC, false)
        y += 12
        if (r.prizes.isNotEmpty()) {
            g.method_51433(field_22793, EvUi.trimW(prizeLine(r), w), x, y, 0xC8C8CC, false)
            y += 12
        }

        val bw = 104
        when (r.phase) {
            "SIGNUP" -> {
                // The player's signup state picks the button: Leave sends withdraw, Join sends
                // signup.
                if (r.mine) {
                    button(g, x, y, bw, 16, mx, my, 0xCCC0303E.toInt(), "Leave") {
                        EvClientState.simple("withdraw", "id" to r.id)
                    }
                    val t = if (r.quick)
                        "§aสมัครแล้ว §7— เกมเริ่มใน §f" + EvUi.short(r.until(r.startAt))
                    else
                        "§aสมัครแล้ว §7— รอเช็คอิน"
                    g.method_51433(field_22793, t, x + bw + 8, EvUi.centerY(y, 16), 0xFFFFFF, false)
                } else {
                    button(g, x, y, bw, 16, mx, my, 0xCC1EA64C.toInt(), "Join") {
                        EvClientState.simple("signup", "id" to r.id)
                    }
                }
            }
            "CHECKIN" -> {
                // During CHECKIN only players who signed up get the button, and it disappears once
                // their check-in is recorded.
                if (!r.mine) {
                    g.method_51433(field_22793, "§8ปิดรับสมัครแล้ว", x, EvUi.centerY(y, 16), 0x6A6A70, false)
                } else if (r.myCheckin) {
                    g.method_51433(field_22793, "§aเช็คอินแล้ว §7— รอจอ Ready", x, EvUi.centerY(y, 16), 0xFFFFFF, false)
                } else {
                    button(g, x, y, bw, 16, mx, my, 0xCC1EA64C.toInt(), "Check-in") {
                        EvClientState.simple("checkin", "id" to r.id)
                    }
                    g.method_51433(field_22793, "§cเหลือ §f${EvUi.short(r.until(r.startAt))}", x + bw + 8, EvUi.centerY(y, 16), 0xFFFFFF, false)
                }
            }
            "READY" -> {
                // เฉพาะตัวจริงหรือตัวสำรองเท่านั้นที่กด Ready ได้
                if (!r.myStarter && !r.myReserve) {
                    g.method_51433(field_22793, "§7กำลังจัดผู้เข้าแข่ง...", x, EvUi.centerY(y, 16), 0xC8C8CC, false)
                } else {
                val firstReady = r.refuseReady.isBlank() && !r.myReady   // กดได้เมื่อไม่มีเหตุปฏิเสธและยังไม่ได้กด
                val who = if (r.myReady) "พร้อมแล้ว" else if (r.myReserve) "Ready (สำรอง)" else "Ready"
                button(g, x, y, bw, 16, mx, my, 0xCC1EA64C.toInt(), who, firstReady) {
                    EvClientState.simple("ready", "id" to r.id)
                }
                // The order of these cases matters: a player who is already ready sees the wait
                // countdown even when refuseReady is set.
                val text = when {
                    r.myReady ->
                        "§aรอผู้เข้าแข่งคนอื่น §7· เหลือ " + EvUi.short(r.until(r.readyDeadline))
                    r.refuseReady.isNotBlank() -> "§c" + r.refuseReady
                    r.myStarter ->
                        "§7ช่องกริดที่ §f${r.mySlot} §7· เหลือ " + EvUi.short(r.until(r.readyDeadline))
                    else -> "§7ตัวสำรอง — กดไว้เพื่อเสียบแทนคนที่ไม่มา"
                }
                g.method_51433(field_22793, EvUi.trimW(text, w - bw - 12), x + bw + 8, EvUi.centerY(y, 16), 0xFFFFFF, false)
                }
            }
            "RACING" -> g.method_51433(
                field_22793,
                if (hunt) "§aกำลังเล่นอยู่" else "§aกำลังแข่งอยู่",
                x, EvUi.centerY(y, 16), 0xFFFFFF, false
            )
            else -> g.method_51433(
                field_22793, "§7ยังไม่เปิดรับสมัคร §8· §7อีก §f" + EvUi.short(r.until(r.signupAt)),
                x, EvUi.centerY(y, 16), 0xC8C8CC, false
            )
        }

        // ปุ่มดูการแข่ง เมื่อรอบมีแท่นและอยู่ในช่วง READY/RACING
        if (r.hasStand && (r.phase == "READY" || r.phase == "RACING")) {
            // The Watch or Spectate button sits right-aligned on the same row as the phase action.
            button(g, x + w - 96, y, 96, 16, mx, my, 0xEE3478D8.toInt(),
                if (hunt) "Spectate" else "Watch") {
                EvClientState.simple("spectate", "id" to r.id)
            }
        }

        // Moves past the 16 px action row plus a 4 px gap.
        y += 20
        if (r.bet.enabled) y = betPanel(g, mx, my, r, y, w)
        return y
    }

    // ===== แผงพนัน — ผู้ชม 1 ครั้ง/วง เลือกคนที่คิดว่าจะชนะ =====
    private fun betPanel(g: class_332, mx: Int, my: Int, r: EvRoundDto, yIn: Int, w: Int): Int {
        var y = yIn
        val x = contentLeft
        // Bets are offered only during CHECKIN and READY.
        val open = r.phase == "CHECKIN" || r.phase == "READY"
        // แถวสรุป: กองกลางและค่าน้ำ
        val summary = "§7กองกลาง §6${r.bet.pool} §8· §7ค่าน้ำ §f${r.bet.rake.toInt()}%"
        g.method_51433(field_22793, EvUi.trimW(summary, w - 110), x, EvUi.centerY(y, 16), 0xC8C8CC, false)

        // Checked in order: racers cannot bet, an existing bet is shown, and only otherwise can
        // the panel be toggled.
        if (r.bet.racer) {
            g.method_51433(field_22793, "§8ผู้เข้าแข่งแทงไม่ได้", x + w - 150, EvUi.centerY(y, 16), 0x6A6A70, false)
        } else if (r.bet.myAmount > 0L) {
            // Falls back to "?" when the backed uuid is not among r.people.
            val myTarget = r.people.firstOrNull { it.uuid == r.bet.myOn }?.name ?: "?"
            val t = "§aแทง §f${r.bet.myAmount} §aให้ §f$myTarget"
            g.method_51433(field_22793, EvUi.trimW(t, 150), x + w - 150, EvUi.centerY(y, 16), 0xFFFFFF, false)
        } else if (open) {
            val on = betting == r.id
            button(g, x + w - 96, y, 96, 16, mx, my, if (on) 0xCCC0303E.toInt() else 0xCC7A38C6.toInt(),
                if (on) "ปิด" else "แทงพนัน") {
                // Opening this round replaces any other open panel. betOn is cleared so a pick
                // does not carry over to another round.
                betting = if (on) "" else r.id
                betOn = ""
            }
        }
        y += 20

        // แผงเลือกผู้เข้าแข่งและจำนวนเงิน ของรอบที่เปิดแผงอยู่
        if (betting == r.id && open && !r.bet.racer && r.bet.myAmount <= 0L) {
            g.method_51433(field_22793, "§7เลือกคนที่คิดว่าจะชนะ", x, y, 0xC8C8CC, false)
            y += 12
            // Only checked-in people can be picked.
            val pickables = r.people.filter { it.checkedIn }
            if (pickables.isEmpty()) {
                g.method_51433(field_22793, "§8ยังไม่มีใครเช็คอิน", x, y, 0x6A6A70, false)
                // Returns early, so neither the amount row nor Confirm is drawn.
                return y + 12
            }
            // Each chip pairs the uuid, used as the value, with the name and its backed figure.
            val rows = pickables.map { it.uuid to "${it.name} §8(${it.backed})" }
            // chipRow returns the height it used, and a click stores the chosen uuid in betOn.
            y += chipRow(g, x, y, x + w, mx, my, rows, betOn) { betOn = it }
            y += 4
            g.method_51433(field_22793, "§7จำนวน", x, EvUi.centerY(y, 16), 0xC8C8CC, false)
            amountField.setBounds(x + 54, y, 100, 16)
            amountField.render(g)
            // Empty, non-numeric or overflowing text becomes 0. For example, with min 100 and max
            // 5000, the text "250" passes but "" does not.
            val amount = amountField.text.toLongOrNull() ?: 0L
            // ยืนยันได้เมื่อเลือกคนแล้วและจำนวนอยู่ในช่วงที่กำหนด
            val okToConfirm = betOn.isNotBlank() && amount in r.bet.min..r.bet.max
            button(g, x + 160, y, 96, 16, mx, my, 0xCC1EA64C.toInt(), "Confirm", okToConfirm) {
                // Sends the bet, then closes the panel and clears the field for the next round.
                EvClientState.simple("bet", "id" to r.id, "on" to betOn, "value" to amount)
                betting = ""
                amountField.clear()
            }
            // Shows the allowed range that the Confirm check enforces.
            g.method_51433(field_22793, "§8${r.bet.min}–${r.bet.max}", x + 262, EvUi.centerY(y, 16), 0x6A6A70, false)
            y += 20
        }
        return y
    }

    /**
     * Any phase not listed shows a dash.
     */
    private fun phaseBadge(r: EvRoundDto) = when (r.phase) {
        "TEASE" -> "§8เร็ว ๆ นี้"
        "SIGNUP" -> "§aเปิดรับสมัคร"
        "CHECKIN" -> "§eเช็คอิน"
        "READY" -> "§6เตรียมตัว"
        "RACING" -> "§cกำลังแข่ง"
        "IDLE" -> "§8ตั้งเวลาไว้"
        else -> "§8—"
    }

    /**
     * Each phase counts down to the next deadline that matters: signupAt, checkinAt, startAt or
     * readyDeadline.
     */
    private fun timeLine(r: EvRoundDto): String = when (r.phase) {
        "TEASE" -> "§7เปิดรับสมัคร §f" + EvUi.clockOf(r.signupAt) + " §7(อีก §f" + EvUi.short(r.until(r.signupAt)) + "§7)"
        "SIGNUP" -> "§7ปิดรับสมัครอีก §f" + EvUi.short(r.until(r.checkinAt)) +
            " §8· §7เริ่ม §f" + EvUi.clockOf(r.startAt)
        "CHECKIN" -> "§7เริ่มแข่งอีก §f" + EvUi.short(r.until(r.startAt))
        "READY" -> "§7ออกสตาร์ทอีก §f" + EvUi.short(r.until(r.readyDeadline))
        "RACING" -> "§7กำลังแข่งอยู่"
        "IDLE" -> "§7รอบถัดไป §f" + EvUi.dateOf(r.startAt) + " " + EvUi.clockOf(r.startAt) +
            " §8· §7สมัครได้ §f" + EvUi.clockOf(r.signupAt)
        else -> "§7—"
    }

    private fun prizeLine(r: EvRoundDto): String {
        // Each prize shows the first value present among label, money, species and item. At most
        // three prizes are listed.
        val parts = r.prizes.take(3).map { p ->
            val what = when {
                p.label.isNotBlank() -> p.label
                p.money > 0 -> "${p.money}"
                p.species.isNotBlank() -> p.species
                p.hasItem -> "ไอเทม"
                else -> "-"
            }
            "§7#${p.place} §f$what"
        }
        // With 5 prizes, three are listed and " +2" is added.
        val more = if (r.prizes.size > 3) " §8+${r.prizes.size - 3}" else ""
        return "§7รางวัล " + parts.joinToString(" §8· ") + more
    }

    /**
     * Clicks and key presses are passed to the amount field, the only text input on this screen.
     */
    override fun fieldsClicked(mx: Double, my: Double) = amountField.mouseClicked(mx, my)
    override fun keysHandled(keyCode: Int) = amountField.keyPressed(keyCode)
    // ช่องจำนวนเงินรับเฉพาะตัวเลข
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Only digits reach the amount field. Any other character goes to the base screen.
        if (chr in '0'..'9') return amountField.charTyped(chr)
        return super.method_25400(chr, modifiers)
    }
    // ล้อเมาส์เลื่อนรายการรอบ
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Every wheel event scrolls the list and is reported as handled.
        smooth.wheel(v)
        return true
    }

    override fun drawFooter(g: class_332, mx: Int, my: Int) {
        button(g, contentRight - 96, footerY, 96, 18, mx, my, 0xEE3478D8.toInt(), "Done") { back() }
        button(g, contentLeft, footerY, 96, 18, mx, my, 0xAA22324E.toInt(), "Refresh") {
            // Requests the list again and sets the status text straight away, before any reply
            // arrives.
            EvClientState.send("rounds")
            status = "§7อัปเดตแล้ว"
        }
    }
}
