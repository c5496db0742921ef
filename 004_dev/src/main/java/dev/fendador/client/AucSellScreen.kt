package dev.fendador.client

import dev.melrito.client.GameUi
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Pick an item or Pokémon, set a price, choose a duration, confirm. */
@Environment(EnvType.CLIENT)
class AucSellScreen(parent: class_437?, private val pokemon: Boolean) :
    AucBaseScreen(if (pokemon) "List Pokemon" else "List Item", parent) {

    override fun panelWidth() = 430

    // ---- selection ----
    private var slot = -1                       // item: inventory index; pokemon: party slot
    private var hours = 24                      // chosen duration in hours when not custom
    private var customTime = false              // duration picked as precise minutes
    private var asServer = false                // list as a server-held lot
    private var hoverStack: class_1799? = null

    // ---- fields ----
    private val startField = AucField(0, 0, 0, 0, "ราคาเริ่มต้น", 12, true)
    private val buyoutField = AucField(0, 0, 0, 0, "ไม่มี", 12, true)
    private val amountField = AucField(0, 0, 0, 0, "จำนวน", 5, true).also { it.text = "1" }
    private val minutesField = AucField(0, 0, 0, 0, "นาที", 5, true)
    private val incField = AucField(0, 0, 0, 0, "ขั้นต่ำ", 12, true)  // 0/blank = auto

    /** Whether the server's defaults have been applied yet. */
    private var seeded = false

    /** Requests the party (for Pokémon) and the listing info whenever the screen opens. */
    override fun method_25426() {
        super.method_25426()
        if (pokemon) AucClientState.requestParty()
        AucClientState.requestListInfo()
    }

    private fun info() = AucClientState.listInfo

    /** Offered sale lengths; a fixed set is used when the server sent none. */
    private fun durations(): List<Int> =
        (info().durations ?: emptyList()).ifEmpty { listOf(1, 6, 12, 24, 48) }

    private fun durationChips(): List<Pair<String, String>> {
        val out = durations()
            .filter { asServer || it <= info().maxHours }
            .map { it.toString() to "${it}h" }
        // Precise-minute mode only when the server allows it.
        return if (info().allowCustomDuration) out + (CUSTOM to "กำหนดเอง") else out
    }

    /** The sale length in minutes, whichever way it was chosen. */
    private fun chosenMinutes(): Int =
        if (customTime) (minutesField.asLong() ?: 0).toInt() else hours * 60

    /** Whether the live custom-increment control is offered to this player. */
    private fun showIncrement(): Boolean = info().allowCustomIncrement

    /** The asked bid step, or 0 when none is given or the control is hidden. */
    private fun incValue(): Long =
        if (!showIncrement()) 0
        else (incField.asLong() ?: 0).coerceAtLeast(0)

    /** The bid step for a given start price. */
    private fun effectiveStep(start: Long): Double {
        val i = info()
        // The automatic step is a percentage of the start price with a floor, e.g. start 1000 at
        // 5% with incMin 100 gives max(50, 100) = 100.
        val base = max(start * i.incPercent / 100.0, i.incMin)
        val asked = incValue().toDouble()
        if (asked <= 0) return base
        // An asked step is capped at maxIncrement and never drops below the automatic step, so
        // asking less than the base has no effect.
        return max(base, min(asked, i.maxIncrement))
    }

    // ---- dims ----
    // Six party rows, or the inventory grid plus the amount row.
    private fun pickerHeight(): Int = if (pokemon) 144 else 116

    private fun termsHeight(): Int {
        val chips = chipRowHeight(contentW, durationChips())
        val inc = if (showIncrement()) 22 else 0
        val custom = if (customTime) 22 else 0
        val server = if (info().canServerLot) 22 else 0
        // The fixed 62 covers the heading, start and buyout rows; the extras follow the optional
        // rows drawn in drawTerms, so both must change together.
        return 62 + inc + 12 + chips + 4 + custom + server
    }

    /**
     * Must add up to what drawBody draws: quota line, picker, terms and three summary lines, with
     * their gaps.
     */
    override fun contentHeight(): Int = 14 + pickerHeight() + 10 + termsHeight() + 10 + 33 + 8

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Cleared every frame so the tooltip only shows for a stack hovered in this frame's draw.
        hoverStack = null
        seedFromServer()
        // Turn custom mode off if the server withdrew permission after it was picked, so
        // chosenMinutes() falls back to whole hours.
        if (!info().allowCustomDuration && customTime) {
            customTime = false
            minutesField.focused = false
        }
        // A hidden increment field must not keep focus, or typed keys would still reach it through
        // fields().
        if (!showIncrement()) incField.focused = false
        val x = contentLeft
        val w = contentW
        var y = bodyTop

        // Quota line.
        val used = info().used
        val quota = info().quota
        val extra = if (info().premiumExtra > 0) " §8(+${info().premiumExtra} Premium)" else ""
        val tier = info().tier ?: ""
        val note = "§7ช่องประมูล §f$used§7/§f$quota$extra" +
            (if (tier.isNotBlank()) " §8· ยศ ${info().tier}" else "")
        context.method_51433(field_22793, AucUi.trimW(note, w), x, y, 0xC8C8CC, false)
        y += 14

        // ---- picker ----
        y += if (pokemon) drawParty(context, x, y, w, mouseX, mouseY)
            else drawInventory(context, x, y, w, mouseX, mouseY)
        y += 10

        // ---- terms ----
        y += drawTerms(context, x, y, w, mouseX, mouseY)
        y += 10

        drawSummary(context, x, y, w)
    }

    /** Once the server's offers land, default to the duration nearest 24 h and
     *  the minimum start price — both suggestions, both still editable. */
    private fun seedFromServer() {
        if (seeded) return
        val i = info()
        // Treat the info as unloaded while quota is zero or less and no durations arrived; seeding
        // stays pending and is retried on the next frame.
        if (i.quota <= 0 && i.durations.isNullOrEmpty()) return   // not loaded yet
        seeded = true
        if (startField.text.isEmpty() && i.minStart > 0) {
            startField.text = i.minStart.toLong().toString()
        }
        val offered = durations()
        if (offered.isNotEmpty() && hours !in offered) {
            // Pick the offered duration closest to 24; with 6 and 48 offered, |6-24|=18 beats
            // |48-24|=24, so 6 is chosen. Ties keep the first in list order.
            hours = offered.minByOrNull { kotlin.math.abs(it - 24) } ?: offered.first()
        }
    }

    // ---- party ----
    private fun drawParty(context: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int): Int {
        val party = AucClientState.party
        if (party.isEmpty()) {
            context.method_51433(field_22793, "§7กำลังโหลดปาร์ตี้…", x, y + 6, 0xC8C8CC, false)
            return pickerHeight()
        }
        var ry = y
        for (p in party.sortedBy { it.slot }) {
            val selectable = !p.empty && !p.battling
            val sel = slot == p.slot
            val hovered = mouseX in x until x + w && mouseY in ry until ry + ROW_H && insideContent(mouseX.toDouble(), mouseY.toDouble())
            GameUi.inset(context, x, ry, w, ROW_H, sel || (hovered && selectable))
            // Left rail marks the chosen row.
            if (sel) context.method_25294(x, ry, x + 2, ry + ROW_H, 0xFFF2C94C.toInt())

            val icon = AucUi.icon(p.icon ?: "")
            if (icon != null) AucUi.drawIcon(context, icon, x + 3, ry + 2, 18, 1.1f)
            val tx = x + 3 + 18 + 5
            val label = if (p.empty) "§8ว่าง"
                else "${if (p.shiny) "§d✦ " else ""}§b${p.name} §7Lv.${p.level}"
            val sub = when {
                p.empty -> ""
                p.battling -> "§cกำลังต่อสู้/ตัวสุดท้าย"
                p.floor > 0 -> "§eขั้นต่ำ ${AucUi.money(p.floor)}"
                else -> "§8${perfect(p)} IV"
            }
            val subW = AucUi.width(sub)
            context.method_51433(field_22793, AucUi.trimW(label, w - 30 - subW - 6), tx, AucUi.centerY(ry, ROW_H), 0xFFFFFF, false)
            if (sub.isNotEmpty()) context.method_51433(field_22793, sub, x + w - subW - 4, AucUi.centerY(ry, ROW_H), 0xC8C8CC, false)

            // Rows that are empty or battling register no click, so they can never become the
            // selected slot.
            if (selectable) hit(x, ry, w, ROW_H) {
                slot = p.slot
                // Price ratchets up to the floor rather than failing later.
                if (p.floor > 0 && (startField.asLong() ?: 0) < p.floor.toLong()) {
                    startField.text = p.floor.toLong().toString()
                }
                status = "§aเลือก ${p.name}" + if (p.floor > 0) " §7(ขั้นต่ำ ${AucUi.money(p.floor)})" else ""
            }
            ry += ROW_H + 2
        }
        return pickerHeight()
    }

    private fun perfect(s: AucClientState.PartySlot): Int = (s.ivs ?: emptyList()).count { it >= 31 }

    // ---- inventory ----
    private fun drawInventory(context: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int): Int {
        context.method_51433(field_22793, "§7เลือกไอเทมจากกระเป๋า", x, y, 0xC8C8CC, false)
        var ry = y + 12
        val gridW = COLS * (CELL + 2)
        val gx = x + ((w - gridW) / 2).coerceAtLeast(0)

        // Four rows: player slots 9..35, then the hotbar.
        inventoryOrder().forEachIndexed { i, idx ->
            val col = i % COLS
            val row = i / COLS
            val rowGap = if (row >= 3) 4 else 0
            val cx = gx + col * (CELL + 2)
            val cy = ry + row * (CELL + 2) + rowGap
            val stack = stackAt(idx)
            val sel = slot == idx
            val hovered = mouseX in cx until cx + CELL && mouseY in cy until cy + CELL && insideContent(mouseX.toDouble(), mouseY.toDouble())
            GameUi.soft(context, cx, cy, cx + CELL, cy + CELL, if (sel) 0xFF27272C.toInt() else if (hovered) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            GameUi.frame(context, cx, cy, CELL, CELL, if (sel) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
            if (!stack.method_7960()) {
                context.method_51427(stack, cx + 1, cy + 1)
                // Stack count overlay.
                context.method_51431(field_22793, stack, cx + 1, cy + 1)
                if (hovered) hoverStack = stack
                hit(cx, cy, CELL, CELL) {
                    slot = idx
                    // Changing the item resets the amount to 1 so a count from a previous item
                    // does not carry over.
                    amountField.text = "1"
                    status = "§aเลือก ${stack.method_7964().string} §7(มี ${ownedOf(idx)})"
                }
            }
        }

        ry += (CELL + 2) * 4 + 4
        // Amount to list.
        val owned = if (slot >= 0) ownedOf(slot) else 0
        val amtLabel = if (slot < 0) "§8ยังไม่ได้เลือกไอเทม" else "§7จำนวน §8(มี $owned)"
        context.method_51433(field_22793, amtLabel, x, AucUi.centerY(ry, 16), 0xC8C8CC, false)
        amountField.setBounds(x + AucUi.width(amtLabel) + 6, ry, 60, 16)
        amountField.render(context)
        if (owned > 1) button(context, x + AucUi.width(amtLabel) + 6 + 60 + 4, ry, 46, 16, mouseX, mouseY, 0xAA22324E.toInt(), "All") {
            amountField.text = owned.toString(); status = "§aตั้งจำนวนเป็น $owned"
        }
        return pickerHeight()
    }

    // ---- terms ----
    private fun drawTerms(context: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int): Int {
        val cur = AucClientState.currency()
        var ry = y
        context.method_51433(field_22793, "§7เงื่อนไขการประมูล", x, ry, 0xC8C8CC, false)
        ry += 18

        // One label column, shared by every price input, sized to the longest
        // label (at most half the width).
        val labels = listOf(
            "§7ราคาเริ่มต้น §8($cur)",
            "§7ปิดทันทีที่ §8($cur)", "§7บิดครั้งละ §8($cur)"
        )
        val labelW = (labels.maxOf { AucUi.width(it) } + 6).coerceAtMost(w / 2)
        val fieldX = x + labelW
        val fieldW = (w - labelW).coerceAtLeast(60)
        fun priceRow(i: Int) = context.method_51433(field_22793, AucUi.trimW(labels[i], labelW - 4), x, AucUi.centerY(ry, 18), 0xC8C8CC, false)

        // Start price (required).
        priceRow(0)
        startField.setBounds(fieldX, ry, fieldW, 18); startField.render(context)
        ry += 22

        // Buyout. The label always shows; the field only when buyouts are
        // allowed for this rank or the lot is server-held.
        val canSellOut = asServer || info().canBuyout
        priceRow(1)
        if (canSellOut) {
            buyoutField.setBounds(fieldX, ry, fieldW, 18); buyoutField.render(context)
        } else {
            context.method_25294(fieldX, ry, x + w, ry + 18, 0x33000000)
            context.method_51433(field_22793, "§8ยศของคุณยังตั้งไม่ได้",
                fieldX + 4, AucUi.centerY(ry, 18), 0x8A8A92, false)
        }
        ry += 22

        // Custom bid increment. Blank = the automatic step shown as placeholder.
        if (showIncrement()) {
            priceRow(2)
            val start = startField.asLong() ?: 0
            val base = max(start * info().incPercent / 100.0, info().incMin)
            incField.placeholder = "ปกติ ${AucUi.money(base)}"
            incField.setBounds(fieldX, ry, fieldW, 18); incField.render(context)
            ry += 22
        }

        // Duration.
        context.method_51433(field_22793, "§7ระยะเวลา", x, ry, 0xC8C8CC, false)
        ry += 12
        ry += chipRow(context, x, ry, x + w, mouseX, mouseY, durationChips(), if (customTime) CUSTOM else hours.toString()) { v ->
            if (v == CUSTOM) {
                customTime = true
                // On entering custom mode, prefill with the current hour choice in minutes, e.g.
                // 24 h becomes 1440.
                if (minutesField.text.isEmpty()) minutesField.text = (hours * 60).toString()
                // Focus moves to the minutes field alone so typing goes straight into it.
                fields().forEach { it.focused = it === minutesField }
                status = "§7พิมพ์เวลาเป็นนาทีได้เลย เช่น 31"
            } else {
                customTime = false
                minutesField.focused = false
                // A chip value that does not parse as a number keeps the previous hours.
                hours = v.toIntOrNull() ?: hours
            }
        }
        ry += 4

        // Custom duration in minutes; the hint shows the allowed range.
        if (customTime) {
            val i = info()
            val minMin = i.minCustomMinutes
            // Server lots allow up to 720 hours regardless of rank; this must match the limit
            // checked in refusal().
            val maxMin = (if (asServer) 720 else i.maxHours) * 60
            val lw = AucUi.width("§7นาที") + 8
            context.method_51433(field_22793, "§7นาที", x, AucUi.centerY(ry, 18), 0xC8C8CC, false)
            // Keep the bounds hint from overlapping the field at this width.
            val hintText = "§8$minMin–$maxMin นาที"
            // The range hint is drawn only when at least 200px remain beside the label; otherwise
            // the field takes the whole width.
            val hintW = if (w - lw >= 200) AucUi.width(hintText) + 8 else 0
            minutesField.setBounds(x + lw, ry, (w - lw - hintW).coerceAtLeast(50), 18)
            minutesField.render(context)
            if (hintW > 0) {
                context.method_51433(field_22793, hintText,
                    x + w - hintW + 4, AucUi.centerY(ry, 18), 0x8A8A92, false)
            }
            ry += 22
        }

        // Server-held lot (only when allowed).
        if (info().canServerLot) {
            button(context, x, ry, 160, 18, mouseX, mouseY,
                if (asServer) 0xCC7A38C6.toInt() else 0xBB3A4056.toInt(),
                if (asServer) "★ ลงในนาม Server" else "ลงในนาม Server") {
                asServer = !asServer
                status = if (asServer) "§dลอตนี้จะปักหมุดบนสุด" else "§7ลงในชื่อของคุณเอง"
            }
            ry += 22
        }
        return ry - y
    }

    // ---- summary ----
    private fun drawSummary(context: class_332, x: Int, y: Int, w: Int) {
        val i = info()
        val cur = AucClientState.currency()
        val start = startField.asLong() ?: 0
        // Server lots and a zero fee percent pay nothing; otherwise the fee is a percentage with a
        // floor, e.g. 1000 at 2% with feeMin 50 gives 50.
        val fee = if (asServer || i.feePercent <= 0) 0.0
            else max(start * i.feePercent / 100.0, i.feeMin)
        val step = effectiveStep(start)
        // The "custom" tag shows only when the asked step actually raised the step above the
        // automatic base.
        val custom = if (incValue() > 0 && step > max(start * i.incPercent / 100.0, i.incMin))
            " §8(ตั้งเอง)" else ""
        val lines = listOf(
            // The fee is charged up front and not refunded on cancel.
            "§7ค่าธรรมเนียมลงประกาศ §f${AucUi.money(fee)} §7$cur §8(หักทันที ไม่คืนเมื่อยกเลิก)",
            "§7ภาษีเมื่อขายได้ §f${if (asServer) "0%" else fmtPct(i.taxPercent)} " +
                "§8· บิดครั้งละอย่างน้อย §f${AucUi.money(step)}$custom",
            if (i.antiSnipeSeconds > 0)
                "§7มีคนบิดช่วง ${i.antiSnipeSeconds} วินาทีสุดท้าย §8= ต่อเวลาอัตโนมัติ"
            else "§8ไม่มีการต่อเวลาอัตโนมัติ",
        )
        var ly = y
        for (line in lines) {
            context.method_51433(field_22793, AucUi.trimW(line, w), x, ly, 0xC8C8CC, false)
            ly += 11
        }
    }

    private fun fmtPct(v: Double): String =
        if (v == Math.floor(v)) "${v.toInt()}%" else String.format(Locale.ROOT, "%.1f%%", v)

    // ---- validation ----
    private fun refusal(): String {
        val i = info()
        // Listing stays blocked until the server has sent durations, even though durations()
        // supplies a default list for display.
        if (i.durations.isNullOrEmpty()) return "กำลังโหลดข้อมูล…"
        if (slot < 0) return if (pokemon) "เลือกโปเกม่อนก่อน" else "เลือกไอเทมก่อน"
        // Item listings only.
        if (!pokemon && (amountField.asLong() ?: 0) < 1) return "ใส่จำนวนไอเทม"
        // Server-held lots skip the quota checks.
        if (!asServer && i.quota <= 0) return "ยศของคุณยังลงประมูลไม่ได้"
        // Quota checks are skipped for server lots, which do not use a player's slots.
        if (!asServer && i.used >= i.quota) return "ช่องประมูลเต็มแล้ว (${i.used}/${i.quota})"
        val start = startField.asLong() ?: return "ใส่ราคาเริ่มต้น"
        if (start < i.minStart.toLong()) return "ราคาเริ่มต้นขั้นต่ำ ${AucUi.money(i.minStart)}"
        // A Pokémon may carry its own price floor.
        if (pokemon) {
            val floor = AucClientState.party.firstOrNull { it.slot == slot }?.floor ?: 0.0
            if (floor > 0 && start < floor.toLong()) return "ตัวนี้ขั้นต่ำ ${AucUi.money(floor)}"
        }
        if (start > i.maxPrice.toLong()) return "ราคาสูงสุด ${AucUi.money(i.maxPrice)}"
        // The asked increment may not exceed the configured maximum.
        val asked = incValue()
        // The asked step is checked against the cap here, while effectiveStep silently clamps it,
        // so the summary can show a capped step while listing stays refused.
        if (asked > 0 && asked > i.maxIncrement.toLong())
            return "บิดครั้งละสูงสุด ${AucUi.money(i.maxIncrement)}"
        val step = effectiveStep(start)
        val buyout = buyoutField.asLong() ?: 0
        // A buyout needs permission and must clear the start price by one step.
        if (buyout > 0 && !asServer && !i.canBuyout)
            return "ยศของคุณยังตั้งราคาปิดทันทีไม่ได้"
        // Buyout must be at least start plus one step, e.g. start 1000 with step 100 needs a
        // buyout of 1100 or more; zero or blank means no buyout.
        if (buyout > 0 && buyout < start + step) return "ปิดทันทีต้องสูงกว่าราคาเริ่มต้นอย่างน้อย ${AucUi.money(step)}"
        if (buyout > 0 && buyout > i.maxPrice.toLong()) return "ราคาสูงสุด ${AucUi.money(i.maxPrice)}"
        val minutes = chosenMinutes()
        if (minutes <= 0) return "ใส่เวลาเป็นนาที"
        // Server lots may run up to 720 hours; player lots up to the rank's maximum.
        val maxMin = (if (asServer) 720 else i.maxHours) * 60
        if (minutes > maxMin) {
            return if (asServer) "ตั้งเวลาได้สูงสุด 720 ชั่วโมง"
            else "ยศของคุณตั้งเวลาได้สูงสุด ${i.maxHours} ชั่วโมง"
        }
        // The custom-minute minimum applies to player lots only; server lots may run shorter.
        if (customTime && !asServer && minutes < i.minCustomMinutes)
            return "ตั้งเวลาเองได้ขั้นต่ำ ${i.minCustomMinutes} นาที"
        return ""
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val refuse = refusal()
        // One button; the reason it is disabled is shown as the status line.
        val w = 120
        val x = panelX + panelW - 8 - w
        button(context, x, footerY, w, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "List", refuse.isEmpty()) { submit() }
        if (refuse.isNotEmpty()) status = "§7$refuse"
    }

    private fun submit() {
        // A blank start price sends nothing; refusal() already disables the button in that case.
        val start = startField.asLong() ?: return
        val buyout = buyoutField.asLong() ?: 0
        val minutes = chosenMinutes()
        val inc = incValue()
        if (pokemon) {
            AucClientState.listPokemon(slot, start, buyout, minutes, inc, asServer)
        } else {
            val st = stackAt(slot)
            // Amount is clamped to at least 1; it is not checked against the count owned here.
            val amt = ((amountField.asLong() ?: 1).toInt()).coerceAtLeast(1)
            AucClientState.listItem(slot, amt, st.method_7964().string, start, buyout, minutes, inc, asServer)
        }
        status = "§aส่งคำขอลงประมูลแล้ว"
        // Refresh the board and the listing info.
        AucClientState.requestBoard()
        AucClientState.requestListInfo()
        back()
    }

    // ---- helpers ----

    private fun ownedOf(index: Int): Int {
        val inv = class_310.method_1551().field_1724?.method_31548() ?: return 0
        val tpl = stackAt(index)
        if (tpl.method_7960()) return 0
        var n = 0
        // A one-item copy is used for comparison so the stack count does not affect the match.
        val one = tpl.method_46651(1)
        // Counts every inventory stack matching the selected one by item and components, so "All"
        // can list more than the one stack.
        for (s in inv.field_7547) if (!s.method_7960() && class_1799.method_31577(s, one)) n += s.method_7947()
        return n
    }

    /**
     * Slots 9..35 come first so the grid shows the main inventory above the hotbar (0..8); the
     * fourth grid row, i >= 27, is the hotbar and gets the extra 4px gap.
     */
    private fun inventoryOrder() = (9..35).toList() + (0..8)

    private fun stackAt(index: Int): class_1799 {
        val inv = class_310.method_1551().field_1724?.method_31548() ?: return class_1799.field_8037
        // Out-of-range indexes and a missing player both return the empty stack rather than
        // failing.
        return if (index in 0 until inv.field_7547.size) inv.field_7547[index] else class_1799.field_8037
    }

    /**
     * Draws the tooltip of the item hovered during [drawBody] on the
     * full-screen context.
     */
    override fun drawOverlay(context: class_332, mouseX: Int, mouseY: Int) {
        if (openDropdown != null) return   // no tooltip while a drop-down is open
        hoverStack?.takeIf { !it.method_7960() }?.let {
            context.method_51446(field_22793, it, realMouseX, realMouseY)
        }
    }

    private fun fields(): List<AucField> {
        val out = mutableListOf(startField, buyoutField)
        if (!pokemon) out.add(amountField)
        if (customTime) out.add(minutesField)
        if (showIncrement()) out.add(incField)
        return out
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        val all = fields()
        // The first field that takes the click wins and every other field loses focus.
        val hit = all.firstOrNull { it.mouseClicked(mouseX, mouseY) } ?: return false
        all.forEach { if (it !== hit) it.focused = false }
        return true
    }

    /**
     * Only fields currently shown get keys, since fields() leaves out hidden ones.
     */
    override fun keysHandled(keyCode: Int): Boolean = fields().any { it.keyPressed(keyCode) }

    override fun charsHandled(chr: Char): Boolean = fields().any { it.charTyped(chr) }

    private companion object {
        const val ROW_H = 22  // party row height
        const val CELL = 19   // inventory cell size
        const val COLS = 9    // inventory columns

        /** Internal selector value for the precise-minute duration mode. */
        const val CUSTOM = "custom"
    }
}
