/*
 * Edits one milestone reward on the client by keeping a local draft of every reward field. The
 * draft is loaded once from the cached milestone state, and only the section for the chosen kind
 * is drawn. wantedHeight follows the same row layout as drawBody, so the panel height and scroll
 * limit match what is drawn. drawBody recomputes maxScroll each frame, and the wheel handler and
 * bodyW read it. The footer enables Save only when a kind-specific check passes, and save packs
 * the whole draft into one JSON body before going back.
 */
package dev.valmeza.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.ixvonor.ui.HItemPickerScreen
import dev.melrito.client.SmoothScroll

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * Add or edit one milestone reward; index < 0 adds a new one.
 *
 * The body depends on the kind: ITEM picks a stack and a count, CURRENCY takes an amount,
 * POKEMON takes a species list and roll options. Save sends rw_add when index < 0, otherwise
 * rw_replace, with the full reward shape.
 */
@Environment(EnvType.CLIENT)
class DxRewardEditScreen(parent: class_437?, private val msId: String, private val index: Int) :
    DxBaseScreen(if (index < 0) "Add Reward" else "Edit Reward", parent) {

    /**
     * Holds ITEM, CURRENCY or POKEMON. Any other value takes the item branch of each when, and
     * seed turns a blank stored kind into ITEM.
     */
    private var kind: String = "ITEM"

    /**
     * Only seed and the item picker fill itemSnbt and itemId. The footer treats either being
     * non-blank as a picked item, and save blanks both unless the kind is ITEM.
     */
    private var itemSnbt: String = ""
    private var itemId: String = ""
    private var itemStack: class_1799 = class_1799.field_8037
    /**
     * Shared by the item count slider (1..640) and the Pokemon copies slider (1..12). A count of
     * 300 set for an item stays 300 after switching to POKEMON unless the copies slider is moved,
     * which clamps it to 1..12.
     */
    private var count: Int = 1
    /**
     * Holds the currency amount as text. Only drawFooter and save parse it, after trimming and
     * removing commas.
     */
    private val amountField = DxField(0, 0, 0, 0, "จำนวนเงิน", 12)

    private val species = ArrayList<String>()
    private var level: Int = 50
    private var minIv: Int = 0
    private var shinyPercent: Double = 0.0
    private var haPercent: Double = 0.0
    private var alphaPercent: Double = 0.0
    private var unbreed: Boolean = false
    /**
     * seed sets this first, so whichever of wantedHeight or drawBody runs first loads the draft
     * exactly once, even when seed returns early.
     */
    private var seeded = false

    /**
     * Smoothed scroll offset for the body. drawBody ticks it with the current maxScroll each
     * frame, and bodyScroll reads its value.
     */
    private val bodySm = SmoothScroll(18f)
    override fun panelWidth(): Int = 420
    private val bodyScroll: Int get() = bodySm.value
    private var maxScroll = 0
    /**
     * Narrows the body by 8 pixels while scrolling is possible, so controls stay clear of the
     * scrollbar drawn at contentRight - 3. It uses the maxScroll set at the start of the current
     * drawBody.
     */
    private val bodyW: Int get() = contentW - if (maxScroll > 0) 8 else 0
    private val bodyRight: Int get() = contentLeft + bodyW

    private fun kindOptions() = listOf("ITEM" to "Item", "CURRENCY" to "เงิน", "POKEMON" to "Pokemon")

    /**
     * Uses the display name of the cached species with a matching key. Otherwise it capitalises
     * the first character, so "pikachu" becomes "Pikachu".
     */
    private fun speciesLabel(key: String): String =
        DxClientState.species.firstOrNull { it.k == key }?.d
            ?: key.replaceFirstChar { it.uppercase() }

    /**
     * Pairs each key with its label plus a red cross, so a click on a chip reports the key and
     * removes that species.
     */
    private fun speciesChips(): List<Pair<String, String>> =
        species.map { it to (speciesLabel(it) + " §c✖") }

    /**
     * Asks for the species list if none is cached. For an existing reward it copies the stored
     * fields, clamping count to at least 1, level to 1..100 and min IV to 0..6. A missing
     * milestone or an index past the end keeps the defaults.
     */
    private fun seed() {
        seeded = true
        if (DxClientState.species.isEmpty()) DxClientState.send("species")
        if (index < 0) {
            amountField.text = ""
            return
        }
        val r = DxClientState.state?.find(msId)?.rewardList?.getOrNull(index) ?: return
        kind = r.kind.ifBlank { "ITEM" }
        itemSnbt = r.itemSnbt
        itemId = r.itemId
        itemStack = DxRewardRender.stackOf(r)
        count = r.count.coerceAtLeast(1)
        // A non-positive amount shows as blank text, so the footer check stays false instead of
        // accepting zero.
        amountField.text = if (r.amount > 0) DxUi.num(r.amount) else ""
        species.clear()
        species.addAll(r.speciesList)
        level = r.level.coerceIn(1, 100)
        minIv = r.minPerfectIv.coerceIn(0, 6)
        shinyPercent = r.shinyPercent
        haPercent = r.hiddenAbilityPercent
        alphaPercent = r.alphaPercent
        unbreed = r.unbreed
    }

    /**
     * Adds up the fixed row heights that drawBody steps through, wrapping chip rows at contentW -
     * 8 as if the scrollbar were shown. For CURRENCY with a 20-pixel kind row this gives 4 + 20 +
     * 8 + 18 + 6 = 56.
     */
    private fun wantedHeight(): Int {
        if (!seeded) seed()
        val w = contentW - 8
        var h = 4 + chipRowHeight(w, kindOptions()) + 8
        h += when (kind) {
            "CURRENCY" -> 18
            // header row, species chips, the slider block, then the unbreed toggle
            "POKEMON" -> 22 + (if (species.isEmpty()) 14 else chipRowHeight(w, speciesChips())) + 8 +
                128 + 26
            else -> 50
        }
        return h + 6
    }
    /**
     * Caps the body at the available height; the rest is reached by scrolling.
     */
    override fun contentHeight(): Int = wantedHeight().coerceAtMost(availableContentH())

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (!seeded) seed()
        val viewH = contentBottom - contentTop
        // Recomputed every frame because the height changes with the kind and the number of
        // species.
        maxScroll = (wantedHeight() - viewH).coerceAtLeast(0)
        bodySm.tick(maxScroll)
        if (maxScroll > 0) {
            scrollbar(
                ctx, contentRight - 3, contentTop, viewH, wantedHeight(),
                viewH, bodyScroll
            ) { nv -> bodySm.drag(nv) }
        }
        // Shifts all rows up by the scroll offset; the 4 matches the top padding in wantedHeight.
        var y = contentTop + 4 - bodyScroll
        // kind selector
        y += chipRow(
            ctx, contentLeft, y, bodyRight, mouseX, mouseY, kindOptions(), kind
        ) { k ->
            kind = k
            // Clears any status message from the previous section when the kind changes.
            status = ""
        } + 8
        when (kind) {
            "CURRENCY" -> drawCurrency(ctx, y, mouseX, mouseY)
            "POKEMON" -> drawPokemon(ctx, y, mouseX, mouseY)
            else -> drawItem(ctx, y, mouseX, mouseY)
        }
    }

    private fun drawItem(ctx: class_332, t: Int, mouseX: Int, mouseY: Int) {
        var y = t
        // The button is at most 130 pixels wide, or half the body on narrow panels.
        val btnW = 130.coerceAtMost(bodyW / 2)
        button(ctx, bodyRight - btnW, y, btnW, 20, mouseX, mouseY, 0xEE3478D8.toInt(), "Pick Item") {
            field_22787?.method_1507(
                HItemPickerScreen(this, "เลือกไอเทมรางวัล") { picked ->
                    itemStack = picked.stack
                    itemSnbt = picked.snbt
                    // itemId is worked out from the picked stack, not copied from the picker
                    // result.
                    itemId = class_7923.field_41178.method_10221(picked.stack.method_7909()).toString()
                    // Clamps the picked amount to the count slider's range, so 1000 becomes 640.
                    count = picked.amount.coerceIn(1, 640)
                    resetSlider("count")
                    status = "§aเลือก ${picked.stack.method_7964().string} แล้ว"
                }
            )
        }
        if (itemStack.method_7960()) {
            ctx.method_51433(field_22793, "§8ยังไม่ได้เลือกไอเทม", contentLeft, DxUi.centerY(y, 20), 0xFFFFFF, false)
        } else {
            DxUi.drawItemCell(ctx, itemStack, contentLeft, y + 1)
            DxUi.drawStyled(
                ctx, itemStack.method_7964(), contentLeft + 24, DxUi.centerY(y, 20),
                (bodyRight - btnW - contentLeft - 30).coerceAtLeast(40)
            )
            val x1 = contentLeft + 18
            // The hover area covers the item cell left of the name. Storing the stack lets
            // drawOverlay draw it after the body.
            if (mouseX in contentLeft..x1 && mouseY in (y + 1)..(y + 19)) hoverStack = itemStack
        }
        // This fixed 32-pixel step is part of the 50 that wantedHeight reserves for the item
        // section.
        y += 32
        slider(
            ctx, "count", contentLeft, y, bodyW, mouseX, mouseY, "§7จำนวน",
            count.toDouble(), 1.0, 640.0, 1.0, { "×${it.toInt()}" }
        ) { count = it.toInt().coerceIn(1, 640) }
    }

    private fun drawCurrency(ctx: class_332, t: Int, mouseX: Int, mouseY: Int) {
        // Uses an empty currency label when no state is cached, and then no suffix is drawn.
        val cur = DxClientState.state?.currency.orEmpty()
        val labW = DxUi.width("§7จำนวนเงิน") + 6
        ctx.method_51433(field_22793, "§7จำนวนเงิน", contentLeft, DxUi.centerY(t, 18), 0xC8C8CC, false)
        val curW = if (cur.isBlank()) 0 else DxUi.width(cur) + 8
        // The field fills the space between the label and the currency suffix but is never
        // narrower than 60 pixels.
        amountField.setBounds(contentLeft + labW, t + 2, (bodyW - labW - curW).coerceAtLeast(60), 14)
        amountField.render(ctx)
        if (curW > 0) ctx.method_51433(
            field_22793, cur, bodyRight - curW + 4, DxUi.centerY(t, 18), 0xFFD700, false
        )
    }

    private fun drawPokemon(ctx: class_332, t: Int, mouseX: Int, mouseY: Int) {
        var y = t
        val pickW = 130.coerceAtMost(bodyW / 2)
        // The label changes once more than one species is listed.
        val label = if (species.size > 1) "§7สายพันธุ์ §f${species.size} §7ตัว (สุ่ม 1)" else "§7สายพันธุ์"
        ctx.method_51433(
            field_22793, DxUi.trimW(label, bodyW - pickW - 8), contentLeft,
            DxUi.centerY(y, 20), 0xC8C8CC, false
        )
        button(ctx, bodyRight - pickW, y, pickW, 20, mouseX, mouseY, 0xEE3478D8.toInt(), "Pick Pokemon") {
            field_22787?.method_1507(
                DxSpeciesPickScreen(this) { key ->
                    if (key !in species) species.add(key)
                    status = "§aเพิ่ม ${speciesLabel(key)} แล้ว"
                }
            )
        }
        y += 22
        if (species.isEmpty()) {
            ctx.method_51433(field_22793, "§8ยังไม่ได้เลือกสายพันธุ์", contentLeft, y, 0xFFFFFF, false); y += 14
        } else {
            // An empty selected key means no chip is highlighted; clicking a chip removes that
            // species.
            y += chipRow(
                ctx, contentLeft, y, bodyRight, mouseX, mouseY, speciesChips(), ""
            ) { k ->
                species.remove(k)
                status = "§eเอา ${speciesLabel(k)} ออกแล้ว"
            }
        }
        y += 8
        y += slider(
            ctx, "level", contentLeft, y, bodyW, mouseX, mouseY, "§7Level",
            level.toDouble(), 1.0, 100.0, 1.0, { "${it.toInt()}" }
        ) { level = it.toInt().coerceIn(1, 100) } + 4
        y += slider(
            ctx, "iv", contentLeft, y, bodyW, mouseX, mouseY, "§7IV 31 อย่างน้อย",
            minIv.toDouble(), 0.0, 6.0, 1.0, { "${it.toInt()} ตัว" }
        ) { minIv = it.toInt().coerceIn(0, 6) } + 4
        y += slider(
            ctx, "shiny", contentLeft, y, bodyW, mouseX, mouseY, "§7โอกาส Shiny",
            shinyPercent, 0.0, 100.0, 1.0, { DxUi.pct(it) }
        ) { shinyPercent = it.coerceIn(0.0, 100.0) } + 4
        y += slider(
            ctx, "ha", contentLeft, y, bodyW, mouseX, mouseY, "§7โอกาส Hidden Ability",
            haPercent, 0.0, 100.0, 1.0, { DxUi.pct(it) }
        ) { haPercent = it.coerceIn(0.0, 100.0) } + 4
        y += slider(
            ctx, "alpha", contentLeft, y, bodyW, mouseX, mouseY, "§7โอกาส Alpha",
            alphaPercent, 0.0, 100.0, 1.0, { DxUi.pct(it) }
        ) { alphaPercent = it.coerceIn(0.0, 100.0) } + 4
        // Writes the same count as the item slider, limited here to 1..12.
        y += slider(
            ctx, "copies", contentLeft, y, bodyW, mouseX, mouseY, "§7จำนวนตัว",
            count.toDouble(), 1.0, 12.0, 1.0, { "×${it.toInt()}" }
        ) { count = it.toInt().coerceIn(1, 12) } + 8
        toggle(
            ctx, contentLeft, y, 180.coerceAtMost(bodyW), 18, mouseX, mouseY, unbreed,
            if (unbreed) "Unbreed: ON §7(ผสมพันธุ์ไม่ได้)" else "Unbreed: OFF"
        ) { unbreed = it }
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        // CURRENCY needs a positive amount after commas are removed, so "1,500" passes as 1500
        // while "abc" counts as 0 and fails.
        val canSave = when (kind) {
            "CURRENCY" -> (amountField.text.trim().replace(",", "").toDoubleOrNull() ?: 0.0) > 0.0
            "POKEMON" -> species.isNotEmpty()
            else -> itemSnbt.isNotBlank() || itemId.isNotBlank()
        }
        val cancelW = 90.coerceAtMost(panelW / 3)
        val cancelX = panelX + panelW - cancelW - 8
        button(ctx, cancelX, footerY, cancelW, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Cancel") { back() }
        // Save is at most 110 pixels wide. If the space left of Cancel is under 60, it still gets
        // 60.
        val saveW = 110.coerceAtMost((cancelX - 6 - (panelX + 8)).coerceAtLeast(60))
        button(ctx, panelX + 8, footerY, saveW, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "§aSave", canSave) { save() }
        if (!canSave) {
            val hintX = panelX + 8 + saveW + 6
            val hint = when (kind) {
                "CURRENCY" -> "§7ใส่จำนวนเงินก่อน"
                "POKEMON" -> "§7เลือกสายพันธุ์ก่อน"
                else -> "§7เลือกไอเทมก่อน"
            }
            ctx.method_51433(
                field_22793, DxUi.trimW(hint, (cancelX - 6 - hintX).coerceAtLeast(0)),
                hintX, DxUi.centerY(footerY, 18), 0xC8C8CC, false
            )
        }
    }

    /**
     * Sends every draft field whatever the kind; only the item fields are blanked for other kinds.
     * A negative index is sent unchanged along with rw_add.
     */
    private fun save() {
        val body = JsonObject()
        body.addProperty("msId", msId)
        body.addProperty("index", index)
        body.addProperty("kind", kind)
        body.addProperty("itemSnbt", if (kind == "ITEM") itemSnbt else "")
        body.addProperty("itemId", if (kind == "ITEM") itemId else "")
        body.addProperty("count", count)
        body.addProperty(
            "amount",
            amountField.text.trim().replace(",", "").toDoubleOrNull() ?: 0.0
        )
        body.addProperty("level", level)
        body.addProperty("minPerfectIv", minIv)
        body.addProperty("shinyPercent", shinyPercent)
        body.addProperty("hiddenAbilityPercent", haPercent)
        body.addProperty("alphaPercent", alphaPercent)
        body.addProperty("unbreed", unbreed)
        val arr = JsonArray()
        for (s in species) arr.add(s)
        body.add("species", arr)
        val op = if (index < 0) "rw_add" else "rw_replace"
        DxClientState.send(op, body)
        // Returns to the parent right after sending, without waiting for any reply.
        back()
    }

    private var hoverStack: class_1799? = null
    override fun drawOverlay(ctx: class_332, mouseX: Int, mouseY: Int) {
        hoverStack?.let { ctx.method_51446(field_22793, it, mouseX, mouseY) }
        // Cleared after each draw, so the stack is drawn only in frames where drawItem sets it
        // again.
        hoverStack = null
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // Reports the wheel as unhandled when there is nothing to scroll.
        if (maxScroll <= 0) return false
        bodySm.wheel(vertical)
        return true
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        // Only clicks inside the content area while the currency section is shown reach the field.
        // Any other click removes its focus.
        if (kind == "CURRENCY" && inContent(mouseY)) {
            return amountField.mouseClicked(mouseX, mouseY)
        }
        amountField.focused = false
        return false
    }

    override fun keysHandled(keyCode: Int): Boolean = amountField.keyPressed(keyCode)

    /**
     * Only digits and '.' are typed in, so letters and minus signs are dropped. Key presses go to
     * the field whatever the kind.
     */
    override fun charsHandled(chr: Char): Boolean =
        if (chr.isDigit() || chr == '.') amountField.charTyped(chr) else false
}
