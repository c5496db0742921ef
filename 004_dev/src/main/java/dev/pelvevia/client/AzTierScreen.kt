/*
 * Client-side screen for editing one tier of a zone: its name, abbreviation, label color and
 * weight, plus read-only previews of its spin share and payable entries. The zone and tier are
 * looked up again from AzClientState on every use, so a tier deleted elsewhere switches the screen
 * to a removal notice. Each edit is sent as a "tier_set" update carrying the zone and tier ids.
 * blocks() defines the vertical layout once, and both contentHeight and drawBody walk it, so the
 * scroll height matches what is drawn.
 */
package dev.pelvevia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Edits a single tier: name, abbreviation, color and weight. */
@Environment(EnvType.CLIENT)
class AzTierScreen(parent: class_437?, private val zoneId: String, private val tierId: String) :
    AzBaseScreen("AFK Zone — Tier", parent) {

    /**
     * Created with zero bounds; drawBody calls setBounds every frame before rendering, so click
     * and key handling rely on the last drawn frame's position.
     */
    private val nameField = AzField(0, 0, 0, 0, "ชื่อระดับ", 24)
    private val abbrField = AzField(0, 0, 0, 0, "ย่อ", 2)
    /**
     * Guards one-time seeding of field text and commit handlers, so a repeated init call does not
     * overwrite text the user is typing.
     */
    private var loaded = false

    /** Each color code paired with its letter drawn in that color. */
    private val colorOptions: List<Pair<String, String>> = listOf(
        "&f", "&7", "&8", "&a", "&2", "&b", "&3", "&9", "&1", "&e", "&6", "&c", "&4", "&d", "&5"
    ).map { code -> code to (AzUi.amp(code) + code.last()) }

    private fun zone(): AzZoneDto? = AzClientState.zoneById(zoneId)
    /**
     * Null when the zone is missing or no longer holds a tier with this id.
     */
    private fun tier(): AzTierDto? = zone()?.tiers?.firstOrNull { it.id == tierId }

    override fun panelWidth(): Int = 400

    override fun method_25426() {
        super.method_25426()
        if (!loaded) {
            loaded = true
            val t = tier()
            nameField.text = t?.name ?: ""
            abbrField.text = t?.abbr ?: ""
            nameField.onCommit = {
                AzClientState.set("tier_set", "name", it, "id" to zoneId, "tier" to tierId)
                status = "§aบันทึกแล้ว"
            }
            abbrField.onCommit = {
                AzClientState.set("tier_set", "abbr", it, "id" to zoneId, "tier" to tierId)
                status = "§aบันทึกแล้ว"
            }
        }
    }

    /**
     * Ordered block ids with pixel heights; drawBody's when branches must stay in step with these
     * ids and heights. The color block's height depends on how many chip rows fit in the same
     * width w that drawBody uses.
     */
    private fun blocks(): List<Pair<String, Int>> {
        if (tier() == null) return listOf("gone" to 20)
        val w = contentW - 12
        return listOf(
            "name" to 18,
            "color" to (12 + chipRowHeight(w, colorOptions)),
            "weight" to 18,
            "preview" to 16,
            "count" to 16,
            "hint" to 26,
        )
    }

    /**
     * Example: with a one-row chip height of 20 the total is 18 + 32 + 18 + 16 + 16 + 26 + 8 =
     * 134.
     */
    override fun contentHeight(): Int = blocks().sumOf { it.second } + 8

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val z = zone()
        val t = tier()
        if (z == null || t == null) {
            ctx.method_51433(field_22793, "§cระดับนี้ถูกลบไปแล้ว", contentLeft, contentTop + 6, 0xFFFFFF, false)
            return
        }
        val w = contentW - 12
        var y = bodyTop + 4
        // Sum over every tier in the zone, this one included, used as the preview's denominator.
        val tierTotal = z.tiers.sumOf { it.weight }
        for ((id, h) in blocks()) {
            when (id) {
                "name" -> {
                    ctx.method_51433(field_22793, "§7ชื่อ", contentLeft, y + 3, 0xA8B0C0, false)
                    // The name field stops 96 px short of the right edge to leave room for the
                    // abbreviation label at w - 52 and the 28 px abbreviation field at w - 28.
                    nameField.setBounds(contentLeft + 40, y, w - 40 - 96, 14)
                    nameField.render(ctx)
                    ctx.method_51433(field_22793, "§7ย่อ", contentLeft + w - 52, y + 3, 0xA8B0C0, false)
                    abbrField.setBounds(contentLeft + w - 28, y, 28, 14)
                    abbrField.render(ctx)
                }
                "color" -> {
                    ctx.method_51433(field_22793, "§7สีป้าย", contentLeft, y, 0xA8B0C0, false)
                    chipRow(ctx, contentLeft, y + 11, contentLeft + w, mouseX, mouseY, colorOptions, t.color) {
                        AzClientState.set("tier_set", "color", it, "id" to zoneId, "tier" to tierId)
                    }
                }
                "weight" -> {
                    slider(ctx, "weight", contentLeft, y, w, mouseX, mouseY,
                        "§7น้ำหนักบนวงล้อ", t.weight, 0.0, 1000.0, 1.0) {
                        AzClientState.set("tier_set", "weight", it, "id" to zoneId, "tier" to tierId)
                    }
                }
                "preview" -> {
                    // Share of all spins this tier gets, relative to the zone's total tier weight
                    val pct = if (tierTotal <= 0) 0.0 else t.weight * 100.0 / tierTotal
                    val text = if (tierTotal <= 0) "§cทุกระดับน้ำหนักเป็น 0 — โซนนี้จะไม่จ่ายอะไรเลย"
                    else "§7ออกประมาณ §f${AzUi.num(pct)}% §7ของทุกรอบ §8· ป้ายเหนือหัว: ${AzUi.amp(t.color)}${t.abbr}3"
                    ctx.method_51433(field_22793, AzUi.trimW(text, w), contentLeft, y + 3, 0xA8B0C0, false)
                }
                "count" -> {
                    // Counts only entries that could actually pay out: positive weight and a
                    // payload. Example: three entries, one with weight 0, gives 2 of 3.
                    val usable = t.entries.count { it.weight > 0 && hasPayload(it) }
                    val text = if (usable == 0) "§cยังไม่มีของที่จ่ายได้ในระดับนี้ — วงล้อจะข้ามระดับนี้ไปเลย"
                    else "§7ของที่จ่ายได้ §f$usable §7ชิ้น §8(จากทั้งหมด ${t.entries.size})"
                    ctx.method_51433(field_22793, AzUi.trimW(text, w), contentLeft, y + 3, 0xA8B0C0, false)
                }
                "hint" -> {
                    ctx.method_51433(
                        field_22793,
                        AzUi.trimW("§8ของรางวัลของระดับนี้อยู่ในจอโซน — กด Back แล้วเลื่อนลงมาที่ [${t.abbr}]", w),
                        contentLeft, y + 4, 0x808080, false
                    )
                    ctx.method_51433(
                        field_22793,
                        AzUi.trimW("§8กด Enter ในช่องพิมพ์เพื่อบันทึก", w),
                        contentLeft, y + 15, 0x808080, false
                    )
                }
            }
            // Advances by the declared block height, not by what was drawn, keeping rows aligned
            // with contentHeight.
            y += h
        }
    }

    /**
     * MONEY needs a currency id and a positive amount, COMMAND needs a command, and every other
     * kind counts as an item that needs SNBT.
     */
    private fun hasPayload(e: AzEntryDto): Boolean = when (e.kind) {
        "MONEY" -> e.currencyId.isNotBlank() && e.amount > 0
        "COMMAND" -> e.command.isNotBlank()
        else -> e.itemSnbt.isNotBlank()
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        button(ctx, contentRight - 80, footerY, 80, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
    }

    /**
     * Both fields are asked without short-circuiting, so each one sees the click and can update
     * its own focus.
     */
    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        var hit = false
        if (nameField.mouseClicked(mouseX, mouseY)) hit = true
        if (abbrField.mouseClicked(mouseX, mouseY)) hit = true
        return hit
    }

    /**
     * Short-circuits: the abbreviation field gets the key only when the name field did not handle
     * it.
     */
    override fun keysHandled(keyCode: Int): Boolean = nameField.keyPressed(keyCode) || abbrField.keyPressed(keyCode)

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (nameField.charTyped(chr)) return true
        if (abbrField.charTyped(chr)) return true
        // Characters neither field accepts fall through to the base screen.
        return super.method_25400(chr, modifiers)
    }
}
