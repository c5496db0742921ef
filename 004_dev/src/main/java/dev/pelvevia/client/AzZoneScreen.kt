/*
 * Builds a client-side editor page for one zone as a list of typed rows, rebuilt from
 * AzClientState on every layout and draw call. rows() decides which rows exist and how tall each
 * is; contentHeight sums those heights, and drawBody walks the same list, adding each height to y
 * and passing the row to its draw method. Zone, tier and entry changes go out through
 * AzClientState.set, simple or send with the zone id attached, while the rows keep reading their
 * values back from zone(). Delete and clear buttons keep small time-based arm state, so a second
 * click within three seconds does the deed.
 */
package dev.pelvevia.client

import com.google.gson.JsonObject

import dev.ixvonor.ui.HItemPickerScreen
import dev.ixvonor.ui.HPickedItem

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Tier editor — every tier and its items on one scrolling page, all editable. */
@Environment(EnvType.CLIENT)
class AzZoneScreen(parent: class_437?, private val zoneId: String) : AzBaseScreen("AFK Zone", parent) {
    /**
     * Wider than the base panel so the tier rows have room for their weight, percent and count
     * boxes.
     */
    override fun panelWidth() = 420

    private val nameField = AzField(0, 0, 0, 0, "ชื่อโซน", 40)
    /**
     * Guards the one-time setup in method_25426, so later calls keep the typed name and the probe
     * lines.
     */
    private var loaded = false
    /**
     * Epoch milliseconds until which the clear-area button counts as armed; 0 means disarmed.
     */
    private var clearArmedUntil = 0L
    /**
     * Only one tier can be armed for deletion at a time; arming another tier replaces this id.
     */
    private var tierArmedId = ""
    private var tierArmedUntil = 0L

    /**
     * Looked up fresh on every call, so a zone removed elsewhere shows up as null and the page
     * switches to its deleted message.
     */
    private fun zone(): AzZoneDto? = AzClientState.zoneById(zoneId)

    override fun method_25426() {
        // The base setup runs first on every call; the zone-specific setup below depends on the
        // loaded flag.
        super.method_25426()
        if (!loaded) {
            loaded = true
            // Open with an empty probe overlay.
            AzClientState.probeLines = emptyList()
            val z = zone()
            nameField.text = z?.name ?: ""
            // Sends the whole committed text as the new name; the status line changes right away,
            // without waiting for any reply.
            nameField.onCommit = { AzClientState.set("zone_set", "name", it, "id" to zoneId); status = "§aเปลี่ยนชื่อแล้ว" }
        }
        // Keep this zone's ghost box on screen while it is being edited.
        if (AzClientState.showZone != zoneId) AzClientState.showZone = zoneId
    }

    /**
     * Pairs each world id with the text after its colon as the chip label, e.g.
     * minecraft:the_nether shows as the_nether; an id with no colon is shown whole.
     */
    private fun dimOptions(): List<Pair<String, String>> =
        AzClientState.worlds.map { it to it.substringAfter(':') }

    // ---------- Body rows ----------

    private val barOptions = listOf(
        "GREEN" to "เขียว", "BLUE" to "ฟ้า", "RED" to "แดง", "PINK" to "ชมพู",
        "YELLOW" to "เหลือง", "PURPLE" to "ม่วง", "WHITE" to "ขาว")

    /**
     * h is the row's height in pixels; drawBody adds it to y after each row, and contentHeight
     * sums it.
     */
    private sealed class Row(val h: Int)
    /**
     * The id picks a branch in drawFixed; an id with no branch there, such as gone, draws nothing
     * and only adds height.
     */
    private class Fixed(val id: String, h: Int) : Row(h)
    private class TierHead(val tier: AzTierDto) : Row(22)
    /**
     * index is the entry's position in its tier and is what entry_set, entry_del and the entry
     * page use to address it.
     */
    private class EntryRow(val tier: AzTierDto, val entry: AzEntryDto, val index: Int) : Row(20)
    private class AddRow(val tier: AzTierDto) : Row(24)
    /** One wrapped line of a warning or probe note. */
    private class Note(val text: String, val color: Int) : Row(12)

    /**
     * While this zone is the one being painted, the live paint total replaces the stored count, so
     * the number moves as cells are painted.
     */
    private fun storedCells(z: AzZoneDto): Int =
        if (AzClientState.paintZone == zoneId) AzClientState.paintTotal else z.cells

    private fun rows(): List<Row> {
        // A single row keeps the height non-zero when the zone is gone; drawBody shows its own
        // message in that case.
        val z = zone() ?: return listOf(Fixed("gone", 20))
        // The same inner width that drawBody uses, so wrapped notes and chip rows are measured the
        // way they are drawn.
        val w = contentW - 12
        val r = ArrayList<Row>()
        r.add(Fixed("name", 18))
        // The zone's problems, each marked §c⚠.
        for (p in z.problems()) for (l in noteLines("§c⚠ §r$p", w)) r.add(Note(l, 0xFFFFFF))
        r.add(Fixed("stat", 14))
        // The chip row height depends on how many world chips wrap at this width, so this row
        // grows with the world list.
        r.add(Fixed("dim", 12 + chipRowHeight(w, dimOptions())))
        r.add(Fixed("period", 18))
        r.add(Fixed("hup", 18))
        r.add(Fixed("hdown", 18))
        r.add(Fixed("fixed", 20))
        // The Y range sliders exist only while fixed Y is on; turning it off removes both rows and
        // moves everything below up by 36 pixels.
        if (z.fixedY) { r.add(Fixed("ymin", 18)); r.add(Fixed("ymax", 18)) }
        r.add(Fixed("bar", 12 + chipRowHeight(w, barOptions)))
        r.add(Fixed("paint", 22))
        r.add(Fixed("hint", 24))
        r.add(Fixed("probe", 22))
        // Probe answers go right above the tiers.
        for (l in AzClientState.probeLines) for (n in noteLines(l, w)) r.add(Note(n, 0xFFFFFF))
        r.add(Fixed("tiershead", 22))
        // Each tier becomes a header, one row per entry and an add-buttons row, in the order the
        // zone lists them.
        for (t in z.tiers) {
            r.add(TierHead(t))
            t.entries.forEachIndexed { i, e -> r.add(EntryRow(t, e, i)) }
            r.add(AddRow(t))
        }
        if (z.tiers.isEmpty()) r.add(Fixed("notiers", 16))
        r.add(Fixed("tail", 10))
        return r
    }

    /** Word-wrapped lines of a note — the first keeps its colour code, the
     *  rest continue in the same colour instead of losing it mid-message. */
    private fun noteLines(text: String, w: Int): List<String> {
        val parts = AzUi.wrap(text, w)
        // A line that fits is returned as given, so its text is unchanged.
        if (parts.size <= 1) return listOf(text)
        // Only a leading two-character code is carried over; a line starting with §c repeats §c on
        // every continuation line, and one with no leading code adds nothing.
        val color = if (text.length >= 2 && text[0] == '§') text.substring(0, 2) else ""
        return parts.mapIndexed { i, s -> if (i == 0) s else color + s }
    }

    /**
     * The extra 8 pixels cover the 4-pixel top offset in drawBody plus bottom padding.
     */
    override fun contentHeight(): Int = rows().sumOf { it.h } + 8

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val z = zone()
        if (z == null) { ctx.method_51433(field_22793, "§cโซนนี้ถูกลบไปแล้ว", contentLeft, contentTop + 6, 0xFFFFFF, false); return }
        val w = contentW - 12
        // Rows start 4 pixels below the body top; the row loop must add heights in the same order
        // rows() builds them, or drawing and scroll height disagree.
        var y = bodyTop + 4
        // rows() is rebuilt here, so a reply that changes the zone or probe lines changes the
        // layout on the next frame.
        for (row in rows()) {
            when (row) {
                is Fixed -> drawFixed(ctx, mouseX, mouseY, z, row.id, y, w)
                is Note -> ctx.method_51433(field_22793, AzUi.trimW(row.text, w),
                    contentLeft, y + 1, row.color, false)
                is TierHead -> drawTierHead(ctx, mouseX, mouseY, z, row.tier, y, w)
                is EntryRow -> drawEntryRow(ctx, mouseX, mouseY, row.tier, row.entry, row.index, y, w)
                is AddRow -> drawAddRow(ctx, mouseX, mouseY, row.tier, y, w)
            }
            y += row.h
        }
    }

    private fun drawFixed(ctx: class_332, mouseX: Int, mouseY: Int, z: AzZoneDto, id: String, y: Int, w: Int) {
        when (id) {
            "name" -> {
                ctx.method_51433(field_22793, "§7ชื่อ", contentLeft, y + 3, 0xA8B0C0, false)
                // The field fills the row between the 40-pixel label and the 80-pixel toggle plus
                // a 4-pixel gap.
                nameField.setBounds(contentLeft + 40, y, w - 40 - 84, 14)
                nameField.render(ctx)
                toggle(ctx, contentLeft + w - 80, y, 80, 14, mouseX, mouseY,
                    !z.disabled, if (z.disabled) "ปิดอยู่" else "เปิดอยู่") {
                    // Sends the opposite of the current disabled flag; the label flips once the
                    // zone data comes back changed.
                    AzClientState.set("zone_set", "disabled", !z.disabled, "id" to zoneId)
                }
            }
            "stat" -> {
                // Stored cell count; the live paint total while this zone is being painted.
                val cells = storedCells(z)
                ctx.method_51433(field_22793,
                    AzUi.trimW("§7พื้นที่ §f$cells §7ช่อง §8· §7ระดับที่จ่ายได้ §f${z.payableTiers}§7/${z.tiers.size} §8· §7คนอยู่ในโซนตอนนี้ §f${z.inside}", w),
                    contentLeft, y + 2, 0xA8B0C0, false)
            }
            "dim" -> {
                ctx.method_51433(field_22793, "§7มิติ", contentLeft, y, 0xA8B0C0, false)
                chipRow(ctx, contentLeft, y + 11, contentLeft + w, mouseX, mouseY,
                    dimOptions(), z.dim) {
                    // Only the dim setting is sent; the status line warns that painted cells keep
                    // their coordinates.
                    AzClientState.set("zone_set", "dim", it, "id" to zoneId)
                    status = "§eย้ายมิติแล้ว — พื้นที่ที่ระบายไว้ยังอยู่ที่พิกัดเดิม"
                }
            }
            "period" -> slider(ctx, "period", contentLeft, y, w, mouseX, mouseY,
                "§7รอบละ (วินาที)", z.periodSeconds.toDouble(), 10.0, 3600.0, 5.0,
                { AzUi.clock(it.toLong()) }) {
                AzClientState.set("zone_set", "periodSeconds", it.toInt(), "id" to zoneId)
            }
            "hup" -> slider(ctx, "hup", contentLeft, y, w, mouseX, mouseY,
                "§7สูงขึ้นไป (บล็อค)", z.heightUp.toDouble(), 1.0, 128.0, 1.0) {
                AzClientState.set("zone_set", "heightUp", it.toInt(), "id" to zoneId)
            }
            "hdown" -> slider(ctx, "hdown", contentLeft, y, w, mouseX, mouseY,
                "§7ลึกลงไป (บล็อค)", z.heightDown.toDouble(), 0.0, 64.0, 1.0) {
                AzClientState.set("zone_set", "heightDown", it.toInt(), "id" to zoneId)
            }
            "fixed" -> {
                // The toggle is 150 pixels wide; the explanation text starts at 156 and gets the
                // remaining w - 158.
                toggle(ctx, contentLeft, y, 150, 16, mouseX, mouseY, z.fixedY,
                    if (z.fixedY) "ใช้ Y ตายตัว" else "ไต่ตามพื้นที่ระบาย") {
                    AzClientState.set("zone_set", "fixedY", !z.fixedY, "id" to zoneId)
                }
                ctx.method_51433(field_22793, AzUi.trimW(if (z.fixedY)
                    "§8ทั้งโซนใช้ช่วง Y เดียว เหมาะกับในตึก" else
                    "§8ความสูงนับจากพื้นของแต่ละช่องที่ระบายไว้", w - 158),
                    contentLeft + 156, AzUi.centerY(y, 16), 0x808080, false)
            }
            "ymin" -> slider(ctx, "ymin", contentLeft, y, w, mouseX, mouseY,
                "§7Y ล่าง", z.fixedMinY.toDouble(), -64.0, 320.0, 1.0) {
                AzClientState.set("zone_set", "fixedMinY", it.toInt(), "id" to zoneId)
            }
            "ymax" -> slider(ctx, "ymax", contentLeft, y, w, mouseX, mouseY,
                "§7Y บน", z.fixedMaxY.toDouble(), -64.0, 320.0, 1.0) {
                AzClientState.set("zone_set", "fixedMaxY", it.toInt(), "id" to zoneId)
            }
            "bar" -> {
                ctx.method_51433(field_22793, "§7สีบาร์", contentLeft, y, 0xA8B0C0, false)
                chipRow(ctx, contentLeft, y + 11, contentLeft + w, mouseX, mouseY,
                    barOptions, z.barColor) {
                    AzClientState.set("zone_set", "barColor", it, "id" to zoneId)
                }
            }
            "paint" -> drawPaintRow(ctx, mouseX, mouseY, z, y, w)
            "hint" -> {
                // The hint shows the painting controls only while painting is on and the tool is
                // aimed at this zone; otherwise it shows how to start.
                val on = AzClientState.paintMode && AzClientState.toolZone == zoneId
                val text = if (on)
                    "§aซ้าย=ระบาย §7· §cขวา=ลบ §7· §fล้อ=ขนาดแปรง §7· §bCtrl+ซ้าย=ถังสี §7· §dAlt+ซ้าย=ลากเส้น"
                else "§8เปิดโหมดระบายแล้วออกไปยืนในโลก — ปิดจอนี้ก่อน แล้วคลิกพื้นได้เลย"
                ctx.method_51433(field_22793, AzUi.trimW(text, w), contentLeft, y + 2, 0xA8B0C0, false)
                ctx.method_51433(field_22793, AzUi.trimW(
                    "§8ย่อง+คลิก = ออกจากโหมด · ผู้เล่นทั่วไปไม่เห็นช่องที่ทา", w),
                    contentLeft, y + 13, 0x808080, false)
            }
            "probe" -> {
                button(ctx, contentLeft, y, 150, 16, mouseX, mouseY, 0xAA22324E.toInt(),
                    "Check Here") {
                    // Sends an empty JSON object; the answer is expected in
                    // AzClientState.probeLines, which rows() renders above the tiers.
                    AzClientState.send("probe", "{}")
                    status = "§7กำลังตรวจจุดที่คุณยืนอยู่..."
                }
                ctx.method_51433(field_22793, AzUi.trimW(
                    "§8บอกทีละข้อว่าทำไมโซนถึงไม่นับให้ · พิมพ์ §7/afkzone here §8ก็ได้", w - 158),
                    contentLeft + 156, AzUi.centerY(y, 16), 0x808080, false)
            }
            "tiershead" -> {
                ctx.method_51433(field_22793, "§fระดับรางวัล", contentLeft, y + 3, 0xFFFFFF, false)
                ctx.method_51433(field_22793, AzUi.trimW(
                    "§8คลิกชื่อ = ตั้งค่าเพิ่ม · ช่องตัวเลข = พิมพ์ได้เลย · % = โอกาสในระดับนั้น", w - 80),
                    contentLeft + 78, y + 4, 0x808080, false)
                // A one-pixel translucent rule under the tier heading.
                ctx.method_25294(contentLeft, y + 17, contentLeft + w, y + 18, 0x33FFFFFF)
            }
            "notiers" -> ctx.method_51433(field_22793, "§8ยังไม่มีระดับรางวัล — กด + เพิ่มระดับ ข้างล่าง",
                contentLeft, y + 3, 0x808080, false)
            "tail" -> {}
        }
    }

    /**
     * Lays out three equal buttons and a cell-count label left to right. With w = 400, bw = (400 -
     * 70 - 12) / 3 = 106, so the buttons start at 0, 110 and 220 and the label at 330, leaving it
     * 70 pixels; bw stays within 52 to 120 whatever w is.
     */
    private fun drawPaintRow(ctx: class_332, mouseX: Int, mouseY: Int, z: AzZoneDto, y: Int, w: Int) {
        val labelW = 70
        val bw = ((w - labelW - 12) / 3).coerceIn(52, 120)
        val gap = 4
        val x0 = contentLeft
        val x1 = x0 + bw + gap
        val x2 = x1 + bw + gap
        val lx = x2 + bw + gap

        // Painting counts as on for this page only when paint mode is on and the tool targets this
        // zone.
        val on = AzClientState.paintMode && AzClientState.toolZone == zoneId
        toggle(ctx, x0, y, bw, 16, mouseX, mouseY, on,
            if (on) "Painting" else "Paint Area") {
            // Turning off clears the tool with an empty id; turning on aims the paint tool at this
            // zone.
            if (on) { AzClientState.setTool(""); status = "§7ปิดโหมดระบายแล้ว" }
            else { AzClientState.setTool("paint", zoneId); status = "§aเปิดโหมดระบายแล้ว — ปิดจอนี้แล้วคลิกที่พื้น" }
        }
        // The ghost box is on by default the moment a zone is opened for
        // editing; this is how to turn it off without leaving the menu.
        val showing = AzClientState.showZone == zoneId
        toggle(ctx, x1, y, bw, 16, mouseX, mouseY, showing,
            if (showing) "Show Box" else "Hide Box") {
            // The ghost box is shared state holding one zone id; an empty string hides it.
            AzClientState.showZone = if (showing) "" else zoneId
        }
        // Two-click clear: the first click arms it for 3 seconds.
        val armed = System.currentTimeMillis() < clearArmedUntil
        button(ctx, x2, y, bw, 16, mouseX, mouseY, 0xCCC0303E.toInt(),
            if (armed) "ล้างจริง?" else "ล้างพื้นที่") {
            if (armed) {
                // Disarm before sending so that a third click starts the two-click cycle again.
                clearArmedUntil = 0
                AzClientState.simple("paint_clear", "id" to zoneId)
                status = "§eล้างพื้นที่โซนแล้ว"
            } else {
                clearArmedUntil = System.currentTimeMillis() + 3000
                status = "§eกดอีกครั้งใน 3 วิเพื่อล้างพื้นที่ทั้งหมด"
            }
        }
        val cells = storedCells(z)
        ctx.method_51433(field_22793, AzUi.trimW(
            if (cells > 0) "§7$cells §8ช่อง" else "§c0 ช่อง", (contentLeft + w - lx).coerceAtLeast(0)),
            lx, AzUi.centerY(y, 16), 0xA8B0C0, false)
    }

    /**
     * Lays out the header from the right edge leftwards: delete button, percent, weight box,
     * weight label, then the name in what remains. With w = 400 and delete unarmed, right goes
     * 400, 382, 336, 292 and then drops by the label width.
     */
    private fun drawTierHead(ctx: class_332, mouseX: Int, mouseY: Int, z: AzZoneDto, t: AzTierDto, y: Int, w: Int) {
        val h = 20
        ctx.method_25294(contentLeft, y, contentLeft + w, y + h, 0x33101828)
        ctx.method_25294(contentLeft, y, contentLeft + 2, y + h, 0x66FFFFFF)

        var right = contentLeft + w
        // Delete — red, clearly a deletion, and it asks first.
        val armed = tierArmedId == t.id && System.currentTimeMillis() < tierArmedUntil
        // Arming widens the delete button from 18 to 56 pixels, which shifts every control left of
        // it while armed.
        val delW = if (armed) 56 else 18
        right -= delW
        button(ctx, right, y + 2, delW, h - 4, mouseX, mouseY, 0xCCC0303E.toInt(),
            if (armed) "Delete?" else "§c✖") {
            // Clears the armed id before sending so no tier stays armed after a delete.
            if (armed) { tierArmedId = ""; AzClientState.simple("tier_del", "id" to zoneId, "tier" to t.id); status = "§7ลบระดับ ${t.name} แล้ว" }
            else { tierArmedId = t.id; tierArmedUntil = System.currentTimeMillis() + 3000
                status = "§eกดอีกครั้งใน 3 วิเพื่อลบระดับ ${t.name} §7— ของในระดับนี้หายทั้งหมด" }
        }
        // Chance %.
        var total = 0.0; for (x in z.tiers) total += x.weight
        // The tier's share of all tier weights: weights 3 and 1 give 75% and 25%. With a zero
        // total every tier shows a red dash instead of dividing by zero.
        val pct = if (total <= 0.0) 0.0 else t.weight * 100.0 / total
        val pctText = if (total <= 0.0) "§c—" else "§f${AzUi.num(pct)}%"
        right -= 46
        ctx.method_51433(field_22793, pctText, right + 4, AzUi.centerY(y, h), 0xA8B0C0, false)
        // Weight, editable inline.
        right -= 44
        // The key tw: plus tier id keeps each tier's weight box distinct; weights are accepted
        // from 0 to 1e6.
        numBox(ctx, "tw:${t.id}", right, y + 3, 40, h - 6, mouseX, mouseY, t.weight, 0.0, 1e6) {
            AzClientState.set("tier_set", "weight", it, "id" to zoneId, "tier" to t.id)
        }
        val wLabelW = AzUi.width("§7น้ำหนัก") + 4
        right -= wLabelW
        ctx.method_51433(field_22793, "§7น้ำหนัก", right, AzUi.centerY(y, h), 0xA8B0C0, false)

        // Name + label — the whole left area opens the tier's detail page.
        val nameW = (right - contentLeft - 12).coerceAtLeast(20)
        val head = "${AzUi.amp(t.color)}[${t.abbr}] §f${t.name}"
        ctx.method_51433(field_22793, AzUi.trimW(head, nameW), contentLeft + 8, AzUi.centerY(y, h),
            0xFFFFFF, false)
        // Opens the tier page with this screen as its parent.
        hit(contentLeft + 2, y, nameW, h) { field_22787?.method_1507(AzTierScreen(this, zoneId, t.id)) }
    }

    private fun drawEntryRow(ctx: class_332, mouseX: Int, mouseY: Int, t: AzTierDto, e: AzEntryDto, index: Int, y: Int, w: Int) {
        val h = 18
        val x0 = contentLeft + 10
        // The hover check also requires the mouse inside the content viewport, so a row scrolled
        // out of view does not highlight.
        val hovered = mouseX in x0 until contentLeft + w && mouseY in y until y + h &&
            mouseY in contentTop until contentBottom
        ctx.method_25294(x0, y, contentLeft + w, y + h, if (hovered) 0x55253040 else 0x22000000)

        var right = contentLeft + w
        right -= 18
        button(ctx, right, y + 2, 16, h - 4, mouseX, mouseY, 0xCCC0303E.toInt(), "§c✖") {
            AzClientState.simple("entry_del", "id" to zoneId, "tier" to t.id, "index" to index)
            status = "§7ลบรางวัลแล้ว"
        }
        // This entry's chance WITHIN its tier.
        if (right - x0 > 150) {
            right -= 42
            var total = 0.0; for (x in t.entries) total += x.weight
            val pct = if (total <= 0.0) 0.0 else e.weight * 100.0 / total
            ctx.method_51433(field_22793, if (total <= 0.0) "§c0%" else "§f${AzUi.num(pct)}%",
                right + 4, AzUi.centerY(y, h), 0xA8B0C0, false)
        }
        // The weight box is always shown; its key includes the tier id and entry index.
        right -= 42
        numBox(ctx, "ew:${t.id}:$index", right, y + 2, 38, h - 4, mouseX, mouseY, e.weight, 0.0, 1e6) {
            entrySet(t.id, index, "weight", it)
        }
        // Count — kind aware. Money pays AMOUNT instead.
        if (right - x0 > 190) {
            when (e.kind) {
                "MONEY" -> {
                    right -= 60
                    numBox(ctx, "ea:${t.id}:$index", right, y + 2, 56, h - 4, mouseX, mouseY,
                        e.amount.toDouble(), 0.0, 1e9) { entrySet(t.id, index, "amount", it) }
                }
                "COMMAND" -> {}
                else -> {
                    right -= 44
                    numBox(ctx, "ec:${t.id}:$index", right, y + 2, 40, h - 4, mouseX, mouseY,
                        e.count.toDouble(), 1.0, 9999.0, { "×${AzUi.num(it)}" }) {
                        entrySet(t.id, index, "count", it.toInt())
                    }
                }
            }
        }

        var tx = x0 + 4
        // Only ITEM entries get an icon, and only when AzUi.icon returns one; the label then
        // starts 20 pixels further right.
        if (e.kind == "ITEM") {
            AzUi.icon(e.itemSnbt)?.let { ctx.method_51427(it, tx, y + 1); tx += 20 }
        }
        // Missing setup is flagged in red: no currency chosen, an unknown currency id, an empty
        // command, or no item chosen.
        val label = when (e.kind) {
            "MONEY" -> if (e.currencyId.isBlank()) "§cยังไม่ได้เลือกค่าเงิน"
                    else if (!AzClientState.currencyKnown(e.currencyId)) "§c${e.currencyId} §c(ไม่มีอยู่จริง)"
                    else "§e${AzClientState.currencyLabel(e.currencyId)}"
            "COMMAND" -> "§d/${e.command.ifBlank { "§cยังไม่ได้ใส่คำสั่ง" }}"
            else -> if (e.itemSnbt.isBlank()) "§cยังไม่ได้เลือกไอเทม" else "§f${e.label.ifBlank { "ไอเทม" }}"
        }
        val nameW = (right - tx - 6).coerceAtLeast(20)
        ctx.method_51433(field_22793, AzUi.trimW(label, nameW), tx, AzUi.centerY(y, h), 0xFFFFFF, false)
        // The click target covers the row up to the number boxes, at least 10 pixels wide, and
        // opens the entry page.
        hit(x0, y, (right - x0 - 4).coerceAtLeast(10), h) {
            field_22787?.method_1507(AzEntryScreen(this, zoneId, t.id, index))
        }
    }

    private fun drawAddRow(ctx: class_332, mouseX: Int, mouseY: Int, t: AzTierDto, y: Int, w: Int) {
        // Indented to sit under its tier.
        val x0 = contentLeft + 10
        // Three equal-width buttons, at most 96px each.
        val room = contentLeft + w - x0
        // With w = 400, room is 390 and (390 - 12) / 3 = 126, capped to 96. Below 40 pixels per
        // button the whole row is skipped.
        val bw = ((room - 12) / 3).coerceAtMost(96)
        if (bw < 40) return
        // An empty tier gets a short note beside the buttons.
        if (t.entries.isEmpty()) {
            // The note starts 8 pixels after the third button and is drawn only if more than 40
            // pixels remain; with the example above it gets 390 - 304 = 86.
            val hx = x0 + bw * 3 + 16
            val hw = contentLeft + w - hx
            if (hw > 40) ctx.method_51433(field_22793,
                AzUi.trimW("§8ระดับนี้ยังไม่มีของ — วงล้อจะข้ามระดับที่ว่าง", hw),
                hx, AzUi.centerY(y, 18), 0x808080, false)
        }
        var bx = x0
        // Items go through the picker first; money and command entries are created straight away
        // and set up afterwards.
        button(ctx, bx, y + 1, bw, 16, mouseX, mouseY, 0xCC1EA64C.toInt(), "+ Item") {
            addItem(t)
        }
        bx += bw + 4
        button(ctx, bx, y + 1, bw, 16, mouseX, mouseY, 0xAA22324E.toInt(), "+ Money") {
            val o = JsonObject()
            o.addProperty("id", zoneId); o.addProperty("tier", t.id); o.addProperty("kind", "MONEY")
            AzClientState.send("entry_new", o.toString())
            status = "§aเพิ่มรางวัลเงินแล้ว — พิมพ์จำนวนในแถวได้เลย"
        }
        bx += bw + 4
        button(ctx, bx, y + 1, bw, 16, mouseX, mouseY, 0xCC7A38C6.toInt(), "+ Command") {
            val o = JsonObject()
            o.addProperty("id", zoneId); o.addProperty("tier", t.id); o.addProperty("kind", "COMMAND")
            AzClientState.send("entry_new", o.toString())
            status = "§aเพิ่มรางวัลคำสั่งแล้ว — คลิกที่แถวเพื่อพิมพ์คำสั่ง"
        }
    }

    /**
     * Sends one entry field change addressed by zone, tier id and index. Numbers are sent as JSON
     * numbers and anything else as its string form.
     */
    private fun entrySet(tierId: String, index: Int, field: String, value: Any) {
        val o = com.google.gson.JsonObject()
        o.addProperty("id", zoneId); o.addProperty("tier", tierId)
        o.addProperty("index", index); o.addProperty("field", field)
        if (value is Number) o.addProperty("value", value) else o.addProperty("value", value.toString())
        AzClientState.send("entry_set", o.toString())
        status = "§aบันทึกแล้ว"
    }

    /**
     * Opens the item picker with this screen as parent; the callback runs only when an item is
     * picked, sending its SNBT, amount and display name as the new entry.
     */
    private fun addItem(t: AzTierDto) {
        field_22787?.method_1507(HItemPickerScreen(this, "เลือกไอเทมรางวัล") { picked: HPickedItem ->
            val o = com.google.gson.JsonObject()
            o.addProperty("id", zoneId); o.addProperty("tier", t.id)
            o.addProperty("kind", "ITEM")
            o.addProperty("itemSnbt", picked.snbt)
            o.addProperty("count", picked.amount)
            o.addProperty("label", picked.stack.method_7964().string)
            AzClientState.send("entry_new", o.toString())
            status = "§aเพิ่ม ${picked.stack.method_7964().string} เข้า ${t.name} แล้ว"
        })
    }

    // ---------- Fixed footer ----------

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val y = footerY
        button(ctx, contentRight - 80, y, 80, 18, mouseX, mouseY, 0xEE3478D8.toInt(),
            "Done") { back() }
        button(ctx, contentLeft, y, 110, 18, mouseX, mouseY, 0xCC1EA64C.toInt(),
            "+ Add Tier") {
            // The new tier appears only when the zone data read by zone() includes it; this screen
            // adds no row itself.
            AzClientState.simple("tier_new", "id" to zoneId)
            status = "§aเพิ่มระดับใหม่แล้ว"
        }
    }

    /**
     * Clicks are offered to the name field, the only text field this page owns apart from the
     * number boxes.
     */
    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean = nameField.mouseClicked(mouseX, mouseY)
    override fun keysHandled(keyCode: Int): Boolean = nameField.keyPressed(keyCode)
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Typed characters go to the name field first; the base handling runs only when it does
        // not take them.
        if (nameField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }
}
