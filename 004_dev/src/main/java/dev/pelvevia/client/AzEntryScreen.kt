/*
 * Edits one reward entry, picked by zone id, tier id and list index, inside a zone's tier. Each
 * render re-reads the entry from AzClientState and lays out a fixed list of blocks by the entry's
 * kind. Every edit is sent as an "entry_set" message naming zone, tier, index, field and value, so
 * the screen keeps no copy of the entry. blocks() is used both for contentHeight() and for the
 * drawing pass in drawBody, so the two stay in step.
 */
package dev.pelvevia.client

import com.google.gson.JsonObject

import dev.ixvonor.ui.HItemPickerScreen

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class AzEntryScreen(
    parent: class_437?,
    private val zoneId: String,
    private val tierId: String,
    private val index: Int,
) : AzBaseScreen("AFK Zone — Reward", parent) {

    /**
     * Text fields start with zero bounds; drawBody sets their real bounds each frame before
     * rendering them.
     */
    private val labelField = AzField(0, 0, 0, 0, "ชื่อที่จะโชว์ (เว้นว่างได้)", 48)
    private val currencyField = AzField(0, 0, 0, 0, "impactor:pokedollars", 48)
    private val commandField = AzField(0, 0, 0, 0, "give {player} diamond 1", 240)
    private var loaded = false

    private val kindOptions = listOf("ITEM" to "ไอเทม", "MONEY" to "เงิน", "COMMAND" to "คำสั่ง")

    /**
     * Returns null when the zone or the tier id is gone, for example after a delete by someone
     * else.
     */
    private fun tier(): AzTierDto? = AzClientState.zoneById(zoneId)?.tiers?.firstOrNull { it.id == tierId }
    /**
     * getOrNull gives null for an index past the end, so a removed entry shows the "gone" state
     * instead of throwing.
     */
    private fun entry(): AzEntryDto? = tier()?.entries?.getOrNull(index)

    override fun panelWidth() = 380

    override fun method_25426() {
        super.method_25426()
        // This setup can run again on the same screen, so the flag seeds the fields from the entry
        // and attaches their commit hooks only the first time, keeping any text typed since.
        if (!loaded) {
            loaded = true
            val e = entry()
            labelField.text = e?.label ?: ""
            currencyField.text = e?.currencyId ?: ""
            commandField.text = e?.command ?: ""
            labelField.onCommit = { v -> commit("label", v) }
            currencyField.onCommit = { v -> commit("currencyId", v) }
            commandField.onCommit = { v -> commit("command", v) }
        }
    }

    /**
     * Numbers stay numeric in the JSON while everything else is sent as its string form. For
     * example, weight 25.0 goes as a number and kind "MONEY" goes as a string.
     */
    private fun commit(field: String, value: Any) {
        val o = JsonObject().apply {
            addProperty("id", zoneId); addProperty("tier", tierId)
            addProperty("index", index); addProperty("field", field)
            when (value) {
                is Number -> addProperty("value", value)
                else -> addProperty("value", value.toString())
            }
        }
        AzClientState.send("entry_set", o.toString())
        status = "§aบันทึกแล้ว"
    }

    /**
     * Returns each block id with its height in pixels. A COMMAND entry gives kind (12 + chip
     * height), weight 18, pct 16, command 18, cmdhint 14 and label 18. That is the chip height
     * plus 96.
     */
    private fun blocks(): List<Pair<String, Int>> {
        // A missing entry gets a single 20-pixel block, which drawBody turns into its warning
        // message.
        val e = entry() ?: return listOf("gone" to 20)
        // This uses the same width as drawBody, so chip rows wrap the same way when measured and
        // when drawn.
        val w = contentW - 12
        val list = ArrayList<Pair<String, Int>>()
        list.add("kind" to 12 + chipRowHeight(w, kindOptions))
        list.add("weight" to 18); list.add("pct" to 16)
        when (e.kind) {
            "MONEY" -> {
                list.add("currency" to currencyRowH(w))
                list.add("amount" to 18)
            }
            "COMMAND" -> {
                list.add("command" to 18); list.add("cmdhint" to 14)
            }
            else -> { list.add("item" to 24); list.add("count" to 18) }
        }
        list.add("label" to 18)
        return list
    }

    /**
     * The extra 10 pixels pad the bottom of the block list.
     */
    override fun contentHeight() = blocks().sumOf { it.second } + 10

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val t = tier(); val e = entry()
        if (t == null || e == null) {
            context.method_51433(field_22793, "§cรางวัลนี้ถูกลบไปแล้ว", contentLeft, contentTop + 6, 0xFFFFFF, false)
            return
        }
        val left = contentLeft; val w = contentW - 12
        var y = bodyTop + 4
        // y moves down by each block's height from blocks(), so what is drawn matches what
        // contentHeight measured.
        for ((id, h) in blocks()) {
            when (id) {
                "kind" -> {
                    context.method_51433(field_22793, "§7ชนิดรางวัล", left, y, 0xA8B0C0, false)
                    chipRow(context, left, y + 11, left + w, mouseX, mouseY, kindOptions, e.kind) { commit("kind", it) }
                }
                "weight" -> {
                    slider(context, "w", left, y, w, mouseX, mouseY,
                        "§7น้ำหนักในระดับนี้", e.weight, 0.0, 1000.0, 1.0) { commit("weight", it) }
                }
                "pct" -> {
                    // chance of this entry among all entries of its tier
                    var total = 0.0
                    for (entry in t.entries) total += entry.weight
                    // The share is this weight over the sum of all weights in the tier. With
                    // weights 30, 10 and 60, this entry (30) shows 30%. A total of zero or less
                    // shows a warning instead, which avoids dividing by zero.
                    val pct = if (total <= 0) 0.0 else e.weight * 100.0 / total
                    val msg = if (total <= 0) "§cทุกชิ้นในระดับนี้น้ำหนักเป็น 0 — ระดับนี้จะไม่ถูกสุ่มเจอ"
                    else "§7ถ้าออกระดับนี้ ชิ้นนี้มีโอกาส §f${AzUi.num(pct)}%"
                    context.method_51433(field_22793, AzUi.trimW(msg, w), left, y + 3, 0xA8B0C0, false)
                }
                "item" -> {
                    val icon = AzUi.icon(e.itemSnbt)
                    if (icon != null) {
                        context.method_51427(icon, left, y + 2)
                    }
                    // The shown name comes from the item's own name first, then from a non-blank
                    // label, then from a red "no item" text.
                    val name = icon?.method_7964()?.getString()
                        ?: e.label.takeIf { it.isNotBlank() } ?: "§cยังไม่ได้เลือกไอเทม"
                    // The width leaves room for the 22-pixel icon offset and the 116-pixel button
                    // on the right.
                    context.method_51433(field_22793, AzUi.trimW("§f$name", w - 24 - 120),
                        left + 22, AzUi.centerY(y, 20), 0xFFFFFF, false)
                    button(context, left + w - 116, y + 2, 116, 16, mouseX, mouseY, 0xAA22324E.toInt(), "Pick Item") { pickItem() }
                }
                "count" -> {
                    slider(context, "count", left, y, w, mouseX, mouseY, "§7จำนวนต่อครั้ง", e.count.toDouble(), 1.0, 999.0, 1.0) {
                        commit("count", it.toInt())
                    }
                }
                "amount" -> {
                    slider(context, "amount", left, y, w, mouseX, mouseY, "§7จำนวนเงิน",
                        e.amount.toDouble(), 0.0, 1_000_000.0, 1.0) { commit("amount", it) }
                }
                "label" -> {
                    context.method_51433(field_22793, "§7ชื่อที่โชว์", left, y + 3, 0xA8B0C0, false)
                    labelField.setBounds(left + 70, y, w - 70, 14)
                    labelField.render(context)
                }
                "currency" -> drawCurrency(context, mouseX, mouseY, e, y, w)
                "command" -> {
                    context.method_51433(field_22793, "§7คำสั่ง", left, y + 3, 0xA8B0C0, false)
                    commandField.setBounds(left + 70, y, w - 70, 14)
                    commandField.render(context)
                }
                "cmdhint" -> {
                    context.method_51433(field_22793,
                        AzUi.trimW("§8{player} = ชื่อผู้เล่น · คำสั่งทำงานทันทีที่ได้ ไม่เข้าเมล", w),
                        left, y + 2, 0x808080, false)
                }
            }
            y += h
        }
    }

    /**
     * Each chip pairs a currency id with its symbol and short name.
     */
    private fun currencyOptions() = AzClientState.currencies.map { it.id to "${it.symbol} ${it.short}" }

    /**
     * This is a header of 11, then a text box of 14 or a chip row, then 5 of padding. With no
     * currencies the row is 11 + 14 + 5 = 30.
     */
    private fun currencyRowH(w: Int): Int =
        11 + (if (AzClientState.currencies.isEmpty()) 14
        else chipRowHeight(w, currencyOptions())) + 5

    private fun drawCurrency(context: class_332, mouseX: Int, mouseY: Int, e: AzEntryDto, y: Int, w: Int) {
        val known = AzClientState.currencyKnown(e.currencyId)
        // The cases are checked in order. An empty currency list comes before a blank id, which
        // comes before an unknown id.
        val head = when {
            AzClientState.currencies.isEmpty() -> "§7ค่าเงิน §8(พิมพ์เอง — ไม่พบ Impactor)"
            e.currencyId.isBlank() -> "§7ค่าเงิน §c— ยังไม่ได้เลือก"
            !known -> "§7ค่าเงิน §c${e.currencyId} §cไม่มีอยู่จริง — จะถูกจ่ายเป็นเงินหลักแทน"
            else -> "§7ค่าเงิน §f${AzClientState.currencyLabel(e.currencyId)}"
        }
        context.method_51433(field_22793, AzUi.trimW(head, w), contentLeft, y, 0xA8B0C0, false)
        // With no currency list, the id must be typed in, so the free text field replaces the
        // chips.
        if (AzClientState.currencies.isEmpty()) {
            currencyField.setBounds(contentLeft, y + 11, w, 14)
            currencyField.render(context)
            return
        }
        val dto = AzClientState.currencyOf(e.currencyId)
        // The id from the found currency entry is used for the selected chip when it exists.
        // Otherwise the raw stored id is used, which matches no chip if it is unknown.
        val selected = dto?.id ?: e.currencyId
        chipRow(context, contentLeft, y + 11, contentLeft + w, mouseX, mouseY,
            currencyOptions(), selected) {
            commit("currencyId", it)
        }
    }

    private fun pickItem() {
        // The picker gets this screen as its parent and a callback that runs with the picked item.
        field_22787?.method_1507(HItemPickerScreen(this, "เลือกไอเทมรางวัล") { picked ->
            val o = JsonObject().apply {
                addProperty("id", zoneId); addProperty("tier", tierId)
                addProperty("index", index); addProperty("field", "itemSnbt")
                // The item's SNBT and display name go together in one message, as value and label.
                addProperty("value", picked.snbt); addProperty("label", picked.stack.method_7964().getString())
            }
            AzClientState.send("entry_set", o.toString())
            // The picked amount is sent as its own "count" edit after the item message.
            commit("count", picked.amount)
            // This only updates the local field text. The label value went out with the item
            // message above.
            labelField.text = picked.stack.method_7964().getString()
            status = "§aเปลี่ยนไอเทมแล้ว"
        })
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        button(context, contentRight - 80, footerY, 80, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
        context.method_51433(field_22793, "§8กด Enter ในช่องพิมพ์เพื่อบันทึก",
            contentLeft, AzUi.centerY(footerY, 18), 0x808080, false)
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        // All three fields are asked without stopping at a hit, so every field receives each
        // click.
        var hit = false
        if (labelField.mouseClicked(mouseX, mouseY)) hit = true
        if (currencyField.mouseClicked(mouseX, mouseY)) hit = true
        if (commandField.mouseClicked(mouseX, mouseY)) hit = true
        return hit
    }

    /**
     * This stops at the first field that handles the key.
     */
    override fun keysHandled(keyCode: Int) =
        labelField.keyPressed(keyCode) || currencyField.keyPressed(keyCode) || commandField.keyPressed(keyCode)

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Typed characters go to the first field that accepts them. Only when none does does the
        // screen's own handler run.
        if (labelField.charTyped(chr)) return true
        if (currencyField.charTyped(chr)) return true
        if (commandField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }
}
