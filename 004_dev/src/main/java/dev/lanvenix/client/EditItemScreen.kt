/*
 * Shows a centred, fixed-size admin form prefilled from one existing ShopItemPacket and, on Save,
 * sends the edited item to the server as an AdminUpsertItemPayload. The text fields are created
 * once at construction, and method_25426 only positions them and rebuilds the button list.
 * Rendering and the mouse and key handlers read that layout state, and input goes to HFields
 * before the buttons. saveAndClose turns field text back into a packet using fallbacks and clamps,
 * and copies id, NBT, Pokémon data and counters unchanged from original.
 */
package dev.lanvenix.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.lanvenix.network.AdminUpsertItemPayload
import dev.lanvenix.network.PurchaseLimitPacket
import dev.lanvenix.network.ShopItemPacket
import dev.melrito.client.GameUi
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Admin → edit of ONE existing shop item.
 */
@Environment(EnvType.CLIENT)
class EditItemScreen(
    private val categoryId: String,
    private val original: ShopItemPacket,
    private val parent: class_437
) : class_437(class_2561.method_43470("Edit Item")), UiAutoScale {

    /**
     * Asks UiAutoScale for the panel size plus a 16 px margin, so 446 by 340 with the current
     * constants.
     */
    override fun uiNeedW() = PANEL_W + 16
    override fun uiNeedH() = PANEL_H + 16

    private var panelX = 0
    private var panelY = 0
    private val fields = HFields()
    /**
     * Property initializers run top to bottom, and field() adds into fields, so fields must stay
     * declared above every field(...) call or it is still null when they run.
     */
    private val itemIdField = field(original.itemId)
    private val displayNameField = field(original.displayName)
    /**
     * Lore lines are joined with "|" and saveAndClose splits on "|", so a lore line that itself
     * contains "|" comes back as two lines after saving.
     */
    private val loreField = field(original.lore.joinToString("|"))
    private val priceField = field(original.price.toString(), digits = true, dot = true)
    private val sellPriceField = field(original.sellPrice.toString(), digits = true, dot = true)
    private val amountField = field(original.amount.toString(), digits = true)
    private val cmdField = field(original.customModelData.toString(), digits = true)
    private val maxPerPeriodField = field(original.limit.maxPerPeriod.toString(), digits = true)
    private val resetHourField = field(original.limit.resetHour.toString(), digits = true)
    private val resetMinuteField = field(original.limit.resetMinute.toString(), digits = true)
    private val resetDayField = field(original.limit.resetDayOfWeek.toString(), digits = true)
    private val globalMaxField = field(original.globalLimit.maxPerPeriod.toString(), digits = true)
    private val globalHourField = field(original.globalLimit.resetHour.toString(), digits = true)
    private val globalMinuteField = field(original.globalLimit.resetMinute.toString(), digits = true)
    private val globalDayField = field(original.globalLimit.resetDayOfWeek.toString(), digits = true)
    private val sellMaxField = field(original.sellLimit.maxPerPeriod.toString(), digits = true)
    private val sellHourField = field(original.sellLimit.resetHour.toString(), digits = true)
    private val sellMinuteField = field(original.sellLimit.resetMinute.toString(), digits = true)
    private val sellDayField = field(original.sellLimit.resetDayOfWeek.toString(), digits = true)
    private val permissionsField = field(ShopBindFlag.realPermissions(original).joinToString(","))
    private val groupKeyField = field(original.groupKey)
    /**
     * Priority and sort are not built as digit fields, but toIntOrNull on save turns any
     * non-number into 0.
     */
    private val priorityField = field(original.priority.toString())
    private val sortOrderField = field(original.sortOrder.toString())
    /**
     * Limit types are plain strings changed only by the row buttons, and a value outside
     * cycleType's four cases becomes "NONE" on the first click.
     */
    private var limitType = original.limit.type
    private var globalLimitType = original.globalLimit.type
    private var sellLimitType = original.sellLimit.type

    // toggle ผูกไอเทม — ค่าเริ่มจากของเดิม
    private var bind = ShopBindFlag.isBound(original)

    /**
     * Builds a field with zero width at 0,0 holding the initial text and registers it in fields;
     * place() gives it real bounds during method_25426.
     */
    private fun field(initial: String, digits: Boolean = false, dot: Boolean = false): HTextField =
        fields.add(
            HTextField(0, 0, 0, FIELD_H, "", 512, digits, dot, false).apply { setValue(initial) }
        )

    /**
     * Style and label are lambdas read again on every frame, so a toggled button shows its new
     * state without the list being rebuilt.
     */
    private class Btn(
        val x: Int, val y: Int, val w: Int, val h: Int,
        val style: () -> GameUi.Style,
        val label: () -> String,
        val tip: String?,
        val action: () -> Unit
    )

    private val btns = ArrayList<Btn>()
    /**
     * Holds x, y, w and h of the read-only id box; it is set in method_25426 and destructured in
     * method_25394, and it stays all zeros until the first layout.
     */
    private var idBox = IntArray(4)

    private fun place(fl: HTextField, x: Int, y: Int, w: Int) {
        fl.x = x; fl.y = y; fl.w = w
    }

    /**
     * Clearing btns first lets this run again, for example on resize, without duplicate buttons.
     * Row y starts at PAD_Y + 18, while drawLabels starts at PAD_Y + 8 with the same steps, so a
     * change to row spacing must be made in both. With PANEL_W 430: col = 394, half = 189, right =
     * panelX + 219.
     */
    override fun method_25426() {
        super.method_25426()
        panelX = (field_22789 - PANEL_W) / 2
        panelY = (field_22790 - PANEL_H) / 2
        btns.clear()
        val left = panelX + PAD_X
        val right = panelX + PANEL_W / 2 + 4
        val col = PANEL_W - PAD_X * 2
        val half = (col - 8) / 2
        var y = panelY + PAD_Y + 18

        // ID (ล็อก — เปลี่ยนไม่ได้) / Item Id
        idBox = intArrayOf(left, y, half, FIELD_H)
        place(itemIdField, right, y, half); y += 26

        place(displayNameField, left, y, col); y += 26
        place(loreField, left, y, col); y += 26

        // Four columns: tw = (394 - 12) / 4 = 95, and 4 × 95 plus three 4 px gaps = 392, which
        // fits inside col.
        val tw = (col - 12) / 4
        place(priceField, left, y, tw)
        place(sellPriceField, left + tw + 4, y, tw)
        place(amountField, left + (tw + 4) * 2, y, tw)
        place(cmdField, left + (tw + 4) * 3, y, tw)
        y += 30

        // The local function captures y and advances it by 30 after each row. The type button is
        // tw + 20 = 115 wide and is SECONDARY while its type is "NONE". The max field starts at
        // left + 119 and hh at left + 222, with hh and mm each 47 wide.
        fun limitRow(
            label: () -> String, type: () -> String, cycle: () -> Unit,
            max: HTextField, hh: HTextField, mm: HTextField, day: HTextField
        ) {
            btns += Btn(left, y, tw + 20, FIELD_H, { if (type() == "NONE") GameUi.Style.SECONDARY else GameUi.Style.PRIMARY }, label, null, cycle)
            place(max, left + tw + 24, y, tw)
            place(hh, left + (tw + 4) * 2 + 24, y, tw / 2)
            place(mm, left + (tw + 4) * 2 + tw / 2 + 28, y, tw / 2)
            place(day, left + (tw + 4) * 3 + 24, y, tw - 8)
            y += 30
        }
        // The lambdas read and write the screen's own vars, so each of the three buttons cycles
        // only its own limit type.
        limitRow(::limitButtonLabel, { limitType }, { limitType = cycleType(limitType) },
            maxPerPeriodField, resetHourField, resetMinuteField, resetDayField)
        limitRow(::globalLimitButtonLabel, { globalLimitType }, { globalLimitType = cycleType(globalLimitType) },
            globalMaxField, globalHourField, globalMinuteField, globalDayField)
        limitRow(::sellLimitButtonLabel, { sellLimitType }, { sellLimitType = cycleType(sellLimitType) },
            sellMaxField, sellHourField, sellMinuteField, sellDayField)

        // Permissions + toggle ผูกไอเทม
        val btnW = 90
        // The permissions field is 394 - 96 = 298 wide, and the bind button sits at panelX + 322 =
        // left + 304, leaving a 6 px gap.
        place(permissionsField, left, y, col - btnW - 6)
        btns += Btn(panelX + PANEL_W - PAD_X - btnW, y, btnW, FIELD_H, { if (bind) GameUi.Style.PRIMARY else GameUi.Style.SECONDARY }, ::bindButtonLabel,
            "ผูกไอเทมกับผู้ซื้อ: ติดชื่อผู้ซื้อ โยนทิ้ง/ใส่หีบ/ขายต่อไม่ได้ เก็บได้แค่ในตัวกับ Backpack", { bind = !bind })
        y += 30

        // กลุ่ม + priority (สูง=ชนะ) + sort
        val tri = (col - 12) / 3
        place(groupKeyField, left, y, tri)
        place(priorityField, left + tri + 6, y, tri)
        place(sortOrderField, left + (tri + 6) * 2, y, tri)
        y += 32

        // Save / Cancel
        val bw = 120
        val gap = 10
        // Centres two 120 px buttons with a 10 px gap: (430 - 250) / 2 = 90 from the panel's left
        // edge.
        val bx = panelX + (PANEL_W - (bw * 2 + gap)) / 2
        btns += Btn(bx, y, bw, 20, { GameUi.Style.SUCCESS }, { "✔ Save" }, null) { saveAndClose() }
        // Cancel goes back to parent without sending anything, so the edits are dropped.
        btns += Btn(bx + bw + gap, y, bw, 20, { GameUi.Style.DANGER }, { "✖ Cancel" }, null) {
            class_310.method_1551().method_1507(parent)
        }
    }

    /**
     * Cycles NONE → DAILY → WEEKLY → LIFETIME → NONE.
     */
    private fun cycleType(t: String) = when (t) {
        "NONE" -> "DAILY"; "DAILY" -> "WEEKLY"; "WEEKLY" -> "LIFETIME"; else -> "NONE"
    }
    internal fun limitButtonLabel() = when (limitType) {
        "DAILY" -> "Per-pl: DAILY"; "WEEKLY" -> "Per-pl: WEEKLY"; "LIFETIME" -> "Per-pl: LIFE"; else -> "Per-pl: NONE"
    }
    /**
     * For stock, LIFETIME is labelled TOTAL, and any unknown type is labelled NONE.
     */
    internal fun globalLimitButtonLabel() = when (globalLimitType) {
        "DAILY" -> "Stock: DAILY"; "WEEKLY" -> "Stock: WEEKLY"; "LIFETIME" -> "Stock: TOTAL"; else -> "Stock: NONE"
    }
    internal fun sellLimitButtonLabel() = when (sellLimitType) {
        "DAILY" -> "Sell: DAILY"; "WEEKLY" -> "Sell: WEEKLY"; "LIFETIME" -> "Sell: LIFE"; else -> "Sell: NONE"
    }
    /** ป้ายปุ่มผูกไอเทม */
    internal fun bindButtonLabel() = if (bind) "Bind: ON" else "Bind: OFF"

    /**
     * A blank Item Id keeps the original. Unparsable numbers become 0, but amount defaults to 1
     * and is raised to at least 1 ("0" gives 1). Hours are clamped to 0–23, minutes to 0–59, and
     * day defaults to 1 and is clamped to 1–7 ("9" gives 7). Permissions "a, ,b" become [a, b].
     * Display name is sent as typed.
     */
    private fun saveAndClose() {
        ClientPlayNetworking.send(
            AdminUpsertItemPayload(
                categoryId,
                ShopItemPacket(
                    id = original.id,
                    // ถ้าช่อง Item Id เว้นว่าง → ใช้ itemId ของเดิม
                    itemId = itemIdField.text.ifBlank { original.itemId },
                    customModelData = cmdField.text.toIntOrNull() ?: 0,
                    displayName = displayNameField.text,
                    lore = if (loreField.text.isBlank()) emptyList() else loreField.text.split("|"),
                    amount = (amountField.text.toIntOrNull() ?: 1).coerceAtLeast(1),
                    nbt = original.nbt,
                    stackNbt = original.stackNbt,
                    isPokemon = original.isPokemon,
                    pokemonSpecies = original.pokemonSpecies,
                    minPerfectIv = original.minPerfectIv,
                    price = priceField.text.toDoubleOrNull() ?: 0.0,
                    sellPrice = sellPriceField.text.toDoubleOrNull() ?: 0.0,
                    // permissions = กรองแท็ก bind ออก แล้วเติม @bind กลับเมื่อเปิดสวิตช์
                    permissions = permissionsField.text.split(",").map(String::trim).filter { it.isNotBlank() && !ShopBindFlag.isToken(it) } + if (bind) listOf("@bind") else emptyList(),
                    groupKey = groupKeyField.text.trim(),
                    priority = priorityField.text.toIntOrNull() ?: 0,
                    limit = PurchaseLimitPacket(
                        type = limitType,
                        maxPerPeriod = maxPerPeriodField.text.toIntOrNull() ?: 0,
                        resetHour = (resetHourField.text.toIntOrNull() ?: 0).coerceIn(0, 23),
                        resetMinute = (resetMinuteField.text.toIntOrNull() ?: 0).coerceIn(0, 59),
                        resetDayOfWeek = (resetDayField.text.toIntOrNull() ?: 1).coerceIn(1, 7)
                    ),
                    globalLimit = PurchaseLimitPacket(
                        type = globalLimitType,
                        maxPerPeriod = globalMaxField.text.toIntOrNull() ?: 0,
                        resetHour = (globalHourField.text.toIntOrNull() ?: 0).coerceIn(0, 23),
                        resetMinute = (globalMinuteField.text.toIntOrNull() ?: 0).coerceIn(0, 59),
                        resetDayOfWeek = (globalDayField.text.toIntOrNull() ?: 1).coerceIn(1, 7)
                    ),
                    sellLimit = PurchaseLimitPacket(
                        type = sellLimitType,
                        maxPerPeriod = sellMaxField.text.toIntOrNull() ?: 0,
                        resetHour = (sellHourField.text.toIntOrNull() ?: 0).coerceIn(0, 23),
                        resetMinute = (sellMinuteField.text.toIntOrNull() ?: 0).coerceIn(0, 59),
                        resetDayOfWeek = (sellDayField.text.toIntOrNull() ?: 1).coerceIn(1, 7)
                    ),
                    sortOrder = sortOrderField.text.toIntOrNull() ?: 0,
                    // counters ไม่ใช่ค่าที่แอดมินแก้ในฟอร์ม — คงค่าเดิม
                    currentCount = original.currentCount,
                    globalCurrentCount = original.globalCurrentCount,
                    sellCurrentCount = original.sellCurrentCount
                )
            )
        )
        // Returns to parent right after sending, without waiting for any server reply.
        class_310.method_1551().method_1507(parent)
    }

    /**
     * Draw order matters: background, panel, title, labels, id box, fields, buttons, then super,
     * and the tooltip last so it sits on top of everything.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        GameUi.panel(context, panelX, panelY, PANEL_W, PANEL_H)
        GameUi.title(context, field_22793, "EDIT SHOP ITEM", panelX + PANEL_W / 2, panelY + PAD_Y - 6)

        drawLabels(context)

        // ID box แสดง id เดิม (ล็อก)
        val (ix, iy, iw, ih) = idBox
        // Two fills give a 1 px border around a darker inner box. The id text is trimmed to iw - 8
        // pixels and placed (14 - 8) / 2 = 3 px below the top.
        context.method_25294(ix - 1, iy - 1, ix + iw + 1, iy + ih + 1, 0xFF303036.toInt())
        context.method_25294(ix, iy, ix + iw, iy + ih, 0xFF141417.toInt())
        context.method_51433(field_22793, field_22793.method_27523(original.id, iw - 8), ix + 4, iy + (ih - 8) / 2, 0x8A8A92, false)

        fields.render(context, field_22793)

        var tip: String? = null
        btns.forEach { b ->
            val hov = mouseX >= b.x && mouseX < b.x + b.w && mouseY >= b.y && mouseY < b.y + b.h
            // If hovered buttons overlapped, the last one in the list with a tip would win; only
            // the bind button sets a tip.
            if (hov && b.tip != null) tip = b.tip
            // Cursor coordinates are passed only to the hovered button; the others get -1.
            GameUi.button(context, field_22793, b.x, b.y, b.w, b.h, b.label(), b.style(), if (hov) mouseX else -1, if (hov) mouseY else -1)
        }
        super.method_25394(context, mouseX, mouseY, delta)
        // The tooltip text is wrapped to 200 px and drawn at the cursor.
        tip?.let { context.method_51447(field_22793, field_22793.method_1728(class_2561.method_43470(it), 200), mouseX, mouseY) }
    }

    /**
     * Recomputes left, right, tw and tri from the constants rather than reading method_25426's
     * values, so both must use the same formulas.
     */
    private fun drawLabels(context: class_332) {
        val left = panelX + PAD_X
        val right = panelX + PANEL_W / 2 + 4
        var y = panelY + PAD_Y + 8
        fun at(s: String, x: Int, c: Int = 0x8A8A92) = context.method_51433(field_22793, s, x, y, c, false)
        at("ID (auto):", left)
        at("Item Id:", right)
        y += 26
        at("Display name (§color codes ok):", left)
        y += 26
        at("Lore (use | to separate lines):", left)
        y += 26
        val tw = (PANEL_W - PAD_X * 2 - 12) / 4
        at("Price", left)
        at("Sell", left + tw + 4)
        at("Amount", left + (tw + 4) * 2)
        at("CMD", left + (tw + 4) * 3)
        y += 30
        at("Per-player limit / max / hh:mm / day(1-7)", left); y += 30
        at("Global stock (all players) / max / hh:mm / day", left, 0xF2C94C); y += 30
        at("Sell limit (per-player) / max / hh:mm / day", left, 0x6FC8E8); y += 30
        at("Permissions (csv — ใส่หลายอันคั่นด้วย ,)", left); y += 30
        val tri = (PANEL_W - PAD_X * 2 - 12) / 3
        at("Group (สินค้าเดียวกัน=คีย์ตรงกัน)", left)
        at("Priority (สูง=ชนะ)", left + tri + 6)
        at("Sort", left + (tri + 6) * 2)
    }

    override fun method_25421() = false

    /**
     * Only the left button is handled here. Fields get the click first, then buttons in list
     * order; the first hit plays HUi.click, runs its action and stops.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (fields.click(mouseX, mouseY)) return true
            for (b in btns) if (mouseX >= b.x && mouseX < b.x + b.w && mouseY >= b.y && mouseY < b.y + b.h) {
                HUi.click(); b.action.invoke(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Typed characters go to the fields, and reach super only if no field takes them.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean = fields.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is checked before the fields so a focused field cannot consume it; it leaves
        // exactly like Cancel, discarding the edits.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Rows advance y from 30 to 290, so the 20 px Save/Cancel row ends at 310, within PANEL_H 324.
     */
    companion object {
        const val PANEL_W = 430
        const val PANEL_H = 324
        const val PAD_X = 18
        const val PAD_Y = 12
        const val FIELD_H = 14
    }
}
