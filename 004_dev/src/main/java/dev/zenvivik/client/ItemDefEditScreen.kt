/*
 * Edits one custom item definition on the client. The init block fills four text fields from the
 * existing ItemDef, and several choice variables start from it too; a new item gets defaults
 * instead. drawBody lays out the rows from top to bottom and ties buttons and chip rows to those
 * variables. buildDef gathers the current inputs into a fresh ItemDef, which serves both the icon
 * preview and the def_set save. Give, archive, restore and purge send actions through
 * CraftClientState keyed by the existing id, so they only appear when editing. The live getter
 * re-reads the hub copy on every use, so the hidden flag follows changes reported later.
 */
package dev.zenvivik.client

import dev.zenvivik.config.ItemDef
import dev.zenvivik.item.CraftItems

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437

/** Full item editor for one custom item. */
@Environment(EnvType.CLIENT)
class ItemDefEditScreen(private val parentScreen: class_437?, private val existing: ItemDef?) :
    CraftBaseScreen(if (existing == null) "New item" else "Edit item", parentScreen) {

    private val nameField = CField(placeholder = "ชื่อไอเทม (ใช้ &a &e ใส่สีได้)", maxLength = 64)
    private val loreField = CField(placeholder = "คำบรรยาย คั่นแต่ละบรรทัดด้วย |", maxLength = 200)
    /**
     * buildDef parses this field, falls back to 64 when the text is not a number, and clamps the
     * result to 1..99, so three characters are enough.
     */
    private val stackField = CField(placeholder = "64", maxLength = 3)
    /**
     * buildDef reads a non-number as 0 and raises any negative value to 0.
     */
    private val damageField = CField(placeholder = "0 = ไม่มีความทนทาน", maxLength = 5)

    /**
     * These are the starting values for a new item. The chip rows, pickers and toggles overwrite
     * them, and buildDef reads them back.
     */
    private var baseItem = existing?.baseItem ?: "minecraft:paper"
    private var slot = existing?.slot ?: ""
    private var rarity = existing?.rarity ?: "COMMON"
    private var glint = existing?.glint ?: false
    private var model = existing?.model ?: ""
    /**
     * The first Delete forever press sets this to 60, and each method_25393 call lowers it by one.
     * A second press only purges while it is still above zero.
     */
    private var purgeArmed = 0    // two-press confirm for the permanent delete

    /**
     * The first value of each pair is the one stored and the second is the chip label. The empty
     * string means no slot.
     */
    private val slotOptions = listOf("" to "none", "helmet" to "helmet", "chestplate" to "chestplate",
        "leggings" to "leggings", "boots" to "boots")
    private val rarityOptions = ItemDef.ALL_RARITIES.map { it to it.lowercase() }

    init {
        nameField.text = existing?.name ?: ""
        // Lore lines are joined with | to fit one field. buildDef splits them again, trims them
        // and drops blanks, so "a|| b" becomes [a, b].
        loreField.text = (existing?.lore ?: emptyList()).joinToString("|")
        stackField.text = (existing?.maxStack ?: 64).toString()
        damageField.text = (existing?.maxDamage ?: 0).toString()
    }

    // The hub's current copy of this definition, falling back to the one the screen was opened with.
    private val live: ItemDef?
        get() {
            // A new item has no id to look up, so live is null and every action row stays hidden.
            val e = existing ?: return null
            // Falls back to the copy the screen opened with when there is no hub or the hub no
            // longer lists this id.
            return CraftClientState.hub?.itemDefs?.find { it.id == e.id } ?: e
        }

    override fun panelWidth() = 380
    override fun contentHeight(): Int {
        var h = 22 + 30          // name + lore
        // Chip rows can wrap, so their height comes from chipRowHeight at the content width rather
        // than a fixed number.
        h += chipRowHeight(contentW, slotOptions) + 6
        h += 10 + chipRowHeight(contentW, rarityOptions) + 6
        h += 24                  // icon + count
        h += 22 + 22             // glint row + give/trash row
        if (live?.hidden == true) h += 22   // a hidden item gets the delete-forever row
        return h
    }

    /** Counts down the two-press delete confirmation so it goes stale. */
    override fun method_25393() { if (purgeArmed > 0) purgeArmed-- }

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Takes any pending shared status once and clears it, so each message lands on this screen
        // a single time.
        if (CraftClientState.status.isNotEmpty()) {
            status = CraftClientState.status; CraftClientState.status = ""
        }

        var y = contentTop
        nameField.setBounds(contentLeft, y, contentRight - contentLeft, 15); nameField.render(context)
        y += 20
        loreField.setBounds(contentLeft, y, contentRight - contentLeft, 15); loreField.render(context)
        y += 21

        // การใช้งาน
        context.method_51433(field_22793, "ช่องสวมใส่", contentLeft, y, 11055296, false); y += 10
        // chipRow returns the height it used, which moves y down, and its lambda stores the
        // clicked option's value.
        y += chipRow(context, contentLeft, y, contentRight, mouseX, mouseY, slotOptions, slot) { slot = it } + 6

        context.method_51433(field_22793, "ระดับความหายาก", contentLeft, y, 11055296, false); y += 10
        y += chipRow(context, contentLeft, y, contentRight, mouseX, mouseY, rarityOptions, rarity) { rarity = it } + 6

        // Icon base item (click to change) + max stack
        val preview = previewStack()
        CraftUi.drawItemCell(context, preview, contentLeft, y, !preview.method_7960())
        // Clicking the 18x18 icon cell hands an ItemPickerScreen to field_22787?.method_1507. Ids
        // that begin with def: are ignored, so baseItem only takes other ids.
        hit(contentLeft, y, 18, 18) {
            field_22787?.method_1507(ItemPickerScreen(this, "Icon item", false) { _, id ->
                if (!id.startsWith("def:")) baseItem = id
            })
        }
        context.method_51433(field_22793, CraftUi.trimW("§7หน้าตา: $baseItem", 150), contentLeft + 22,
            CraftUi.centerY(y, 18), 11055296, false)

        // Max stack and durability
        context.method_51433(field_22793, "ซ้อน", contentLeft + 182, CraftUi.centerY(y, 18), 11055296, false)
        stackField.setBounds(contentLeft + 210, y + 2, 30, 14); stackField.render(context)
        context.method_51433(field_22793, "ทนทาน", contentLeft + 246, CraftUi.centerY(y, 18), 11055296, false)
        damageField.setBounds(contentLeft + 286, y + 2, 40, 14); damageField.render(context)
        y += 24

        // ── Icon model: the custom model, picked from the model picker ──
        button(context, contentLeft, y, 220, 16, mouseX, mouseY, -1440599474,
            if (model.isBlank()) "No model (use icon item)" else "Model: $model") {
            // The picker's callback replaces model. The Clear button sets it back to blank, which
            // the label shows as no model.
            field_22787?.method_1507(ModelPickerScreen(this) { model = it })
        }
        if (model.isNotBlank()) {
            button(context, contentLeft + 226, y, 60, 16, mouseX, mouseY, -1153810346, "Clear") { model = "" }
        }
        y += 22

        // ── Glint on/off ──
        button(context, contentLeft, y, 90, 16, mouseX, mouseY,
            if (glint) -864405306 else -1440599474, if (glint) "Glint on" else "Glint off") { glint = !glint }

        // ── Actions for the live definition. Archiving is soft: a hidden item can be restored. ──
        val live = live
        // Giving, archiving and restoring all need a saved id, so they are only drawn when
        // editing.
        if (existing != null && live != null) {
            button(context, contentLeft + 96, y, 70, 16, mouseX, mouseY, -298551080, "Give x1") { give(1) }
            button(context, contentLeft + 170, y, 70, 16, mouseX, mouseY, -298551080, "Give x64") { give(64) }
            if (live.hidden) {
                button(context, contentRight - 96, y, 96, 16, mouseX, mouseY, -870406580, "Restore") {
                    // Restore and Archive only send the action. The button swaps once live reports
                    // the new hidden flag.
                    CraftClientState.action { it.addProperty("action", "def_restore"); it.addProperty("id", existing.id) }
                    status = "§7เอากลับมาใช้แล้ว"
                }
            } else {
                button(context, contentRight - 96, y, 96, 16, mouseX, mouseY, -859819970, "Archive") {
                    CraftClientState.action { it.addProperty("action", "def_delete"); it.addProperty("id", existing.id) }
                    status = "§7เก็บเข้าคลังแล้ว"
                }
            }
            // Only this action block moves y past the glint row, so a new item ends its layout
            // here.
            y += 22
            // Permanent removal needs its own two-press.
            if (live.hidden) {
                button(context, contentLeft, y, 130, 16, mouseX, mouseY, -859819970,
                    if (purgeArmed > 0) "Confirm delete" else "Delete forever") {
                    // A second press inside the countdown sends def_purge and returns to
                    // parentScreen. A first press arms the countdown instead.
                    if (purgeArmed > 0) {
                        purgeArmed = 0
                        CraftClientState.action { it.addProperty("action", "def_purge"); it.addProperty("id", existing.id) }
                        field_22787?.method_1507(parentScreen)
                    } else purgeArmed = 60
                }
                // While the countdown is armed, the hint changes to the confirm warning.
                val warn = if (purgeArmed > 0) "§cกดอีกครั้ง - ย้อนกลับไม่ได้"
                    else "§7ลบออกจากลิสต์ถาวร · ของที่แจกไปแล้วจะกลายเป็น §c? ${existing.id}"
                context.method_51433(field_22793, CraftUi.trimW(warn, contentRight - contentLeft - 136),
                    contentLeft + 136, CraftUi.centerY(y, 16), 11055296, false)
            }
        }
    }

    /** The stack shown in the icon cell — built live from the typed fields. */
    private fun previewStack(): class_1799 = runCatching {
        // Half-typed input can make the build fail; runCatching then shows field_8037 instead.
        CraftItems.newStack(buildDef(), 1)
    }.getOrDefault(class_1799.field_8037)

    private fun buildDef(): ItemDef = ItemDef().apply {
        id = existing?.id ?: ""
        name = nameField.text
        lore = loreField.text.split('|').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        baseItem = this@ItemDefEditScreen.baseItem
        slot = this@ItemDefEditScreen.slot
        rarity = this@ItemDefEditScreen.rarity
        glint = this@ItemDefEditScreen.glint
        // For example, 250 becomes 99, 0 becomes 1, and blank or "abc" becomes 64.
        maxStack = stackField.text.toIntOrNull()?.coerceIn(1, 99) ?: 64
        maxDamage = damageField.text.toIntOrNull()?.coerceAtLeast(0) ?: 0
        // Takes the hub's current hidden flag first, so saving keeps an archive that happened
        // while the screen was open.
        hidden = live?.hidden ?: existing?.hidden ?: false
        model = this@ItemDefEditScreen.model
    }

    private fun give(count: Int) {
        // A new item has no id, so nothing is sent.
        val id = existing?.id ?: return
        CraftClientState.action {
            it.addProperty("action", "def_give"); it.addProperty("id", id); it.addProperty("count", count)
        }
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // Save stays disabled and the hint is shown until the name has a non-blank character.
        val canSave = nameField.text.isNotBlank()
        if (!canSave) context.method_51433(field_22793, CraftUi.trimW("§7ต้องตั้งชื่อไอเทมก่อน", panelW - 130),
            contentLeft, CraftUi.centerY(footerY, 18), 11055296, false)
        button(context, contentRight - 100, footerY, 100, 18, mouseX, mouseY, -870406580, "Save item", canSave) {
            // Sends the whole definition, built from the current inputs, as a JSON tree made by
            // CraftClientState.gson.
            CraftClientState.action { it.addProperty("action", "def_set"); it.add("def", CraftClientState.gson.toJsonTree(buildDef())) }
            status = "§7บันทึกแล้ว"
        }
    }

    // ---- input ----

    private fun fields() = listOf(nameField, loreField, stackField, damageField)
    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // Every field gets the click, not only the one under the cursor, so each can update its
        // own state. The click then still reaches super.
        fields().forEach { it.mouseClicked(mx, my) }
        return super.method_25402(mx, my, button)
    }

    override fun method_25400(c: Char, mod: Int): Boolean {
        // any stops at the first field that accepts the character. If none does, the base screen
        // handles it.
        if (fields().any { it.charTyped(c) }) return true
        return super.method_25400(c, mod)
    }

    override fun method_25404(key: Int, scan: Int, mod: Int): Boolean {
        if (fields().any { it.keyPressed(key) }) return true
        return super.method_25404(key, scan, mod)
    }

    /**
     * Exposes CraftModelCache's file list without needing a screen instance.
     */
    companion object {
        /** Model files currently known to the model cache. */
        fun modelFiles(): List<String> = CraftModelCache.availableFiles()
    }
}
