/*
 * Shows a two-pane shop admin panel and turns its form and button input into admin payloads sent
 * with ClientPlayNetworking. Categories come from ClientShopState: each main category is followed
 * by its indented subcategories, and the selected category's items are listed on the right.
 * method_25426 works out the panel geometry, places the text fields and rebuilds every button with
 * its action. Each render frame records which list row is under the mouse, and the next click uses
 * that to change the selection. The selection is kept as a category id plus an item index and is
 * looked up in the current state every time. Actions change only the local selection and a timed
 * notice; they never edit the category data directly.
 */
package dev.lanvenix.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.lanvenix.network.AdminAddCategoryPayload
import dev.lanvenix.network.AdminAddHeldItemPayload
import dev.lanvenix.network.AdminAddSubCategoryPayload
import dev.lanvenix.network.AdminReloadPayload
import dev.lanvenix.network.AdminRemoveCategoryPayload
import dev.lanvenix.network.AdminRemoveItemPayload
import dev.lanvenix.network.AdminRenameCategoryPayload
import dev.lanvenix.network.AdminSetCategoryCurrencyPayload
import dev.lanvenix.network.AdminSetCategoryIconHeldPayload
import dev.lanvenix.network.ShopCategoryPacket
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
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

@Environment(EnvType.CLIENT)
class AdminScreen(private val parent: class_437) :
    class_437(class_2561.method_43470("Shop Admin")), UiAutoScale {

    /**
     * These UiAutoScale sizes are 414 x 322, which is 16 more in each direction than the panel
     * computed in method_25426 (398 x 306).
     */
    override fun uiNeedW() = 414
    override fun uiNeedH() = 322

    /**
     * Every read goes through ClientShopState at the moment it is needed, so the lists and labels
     * show whatever categories it holds on each frame.
     */
    private val state = ClientShopState

    /**
     * The message stays in place after it expires; render stops drawing it once the current time
     * passes noticeUntil.
     */
    private var notice = ""
    private var noticeUntil = 0L

    private fun showNotice(msg: String) {
        notice = msg
        // A notice is visible for 4000 ms after the last call, and a newer call replaces the
        // previous text and deadline.
        noticeUntil = System.currentTimeMillis() + 4000
    }

    private var newCatCurrencyIdx = 0

    /**
     * The list is never empty: with no known currencies it holds one entry whose symbol is
     * "Default". Each key is sent in payloads and each symbol is shown on labels.
     */
    private fun currencyOptions(): List<Pair<String, String>> =
        if (state.availableCurrencies.isNotEmpty()) state.availableCurrencies.map { it.key to it.symbol }
        else listOf("" to "Default")

    private fun newCatCurrencyLabel(): String {
        val opts = currencyOptions()
        // The index is clamped here and again when the category is added, because
        // availableCurrencies can shrink after the index was advanced. Example: index 3 with two
        // options reads option 1.
        val i = newCatCurrencyIdx.coerceIn(0, opts.size - 1)
        return "เงิน: ${opts[i].second}"
    }

    /**
     * These stay 0 until method_25426 runs, and every drawing and hit-test position is derived
     * from them.
     */
    private var panelX = 0; private var panelY = 0; private var panelW = 0; private var panelH = 0

    /**
     * Storing the id instead of a packet reference means that, once the state is refreshed, a
     * deleted category makes selectedCat() return null instead of pointing at stale data.
     */
    private var selectedCatId: String? = null
    /**
     * -1 means no item is selected; the value indexes the selected category's items and is reset
     * whenever the category selection changes.
     */
    private var selectedItemIdx = -1

    /**
     * Registering every field with HFields lets render, click, charTyped and keyPressed all be
     * routed through this one object.
     */
    private val fields = HFields()
    private val newCatIdField = fields.add(HTextField(0, 0, 0, 14, "id", 24))
    private val newCatNameField = fields.add(HTextField(0, 0, 0, 14, "name", 32))
    private val newCatImageUrlField = fields.add(HTextField(0, 0, 0, 14, "image URL (optional)", 256))
    private val newItemPriceField = fields.add(HTextField(0, 0, 0, 14, "price", 12, true, true, false))
    private val newItemSellField = fields.add(HTextField(0, 0, 0, 14, "sell", 12, true, true, false))

    /**
     * Both lists use the same row height as the drawing code, which relies on ROW_H when it
     * hit-tests rows.
     */
    private val catList = RowList(rowH = ROW_H, visibleRows = 7)
    private val itemList = RowList(rowH = ROW_H, visibleRows = 7)

    /**
     * The label is a lambda evaluated on every frame, so buttons such as the currency ones show
     * the current state without being rebuilt.
     */
    private class Btn(
        val x: Int, val y: Int, val w: Int, val h: Int,
        val style: GameUi.Style,
        val label: () -> String, val action: () -> Unit,
    )

    /**
     * This list is cleared and refilled on each method_25426, so re-initialising the screen never
     * duplicates buttons.
     */
    private val btns = ArrayList<Btn>()

    companion object {
        const val PANEL_PAD_X = 14
        const val PANEL_PAD_Y = 12
        const val TITLE_H = 22
        const val ROW_H = 18
        const val CAT_W = 130
        const val ITEMS_W = 230
        const val LIST_H = 126
    }

    override fun method_25426() {
        super.method_25426()
        // 14*2 + 130 + 10 + 230 gives a width of 398, and 12*2 + 22 + 126 + 6 + 128 gives a height
        // of 306.
        panelW = PANEL_PAD_X * 2 + CAT_W + 10 + ITEMS_W
        panelH = PANEL_PAD_Y * 2 + TITLE_H + LIST_H + 6 + 128
        // Integer division centres the panel, and an odd leftover pixel goes to the right or
        // bottom.
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        btns.clear()
        val leftX = panelX + PANEL_PAD_X
        val rightX = leftX + CAT_W + 10

        fun place(f: HTextField, x: Int, y: Int, w: Int) { f.x = x; f.y = y; f.w = w }

        // The form starts 166 px below panelY. The id and name fields are 63 wide with a 4 px gap,
        // so the name field ends exactly at leftX + 130 (CAT_W).
        place(newCatIdField, leftX, panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6, 63)
        place(newCatNameField, leftX + 65 + 2, panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6, 63)
        place(newCatImageUrlField, leftX, panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6 + 16, CAT_W)
        // The left-side buttons sit at form offsets 34, 54, 74 and 94, each 16 high, leaving a 4
        // px gap between rows.
        btns.add(Btn(leftX, panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6 + 34, 63, 16, GameUi.Style.SUCCESS, { "+ Cat" }) {
            val id = newCatIdField.text.trim()
            val name = newCatNameField.text.trim()
            val img = newCatImageUrlField.text.trim()
            // The id is the only required input; an empty name falls back to the id and the icon
            // defaults to "minecraft:chest".
            if (id.isBlank()) { showNotice("§cกรุณากรอก ID หมวดหมู่ก่อน"); return@Btn }
            val opts = currencyOptions()
            // The key comes from the form's currency cycler, not from the selected category.
            val curKey = opts[newCatCurrencyIdx.coerceIn(0, opts.size - 1)].first
            ClientPlayNetworking.send(
                AdminAddCategoryPayload(
                    id, name.ifBlank { id }, "minecraft:chest", img, curKey,
                )
            )
            // The fields are cleared as soon as the payload is sent; whether the server accepts it
            // only becomes visible through later state updates.
            newCatIdField.setValue(""); newCatNameField.setValue(""); newCatImageUrlField.setValue("")
            showNotice("§aส่งคำขอเพิ่มหมวดหมู่แล้ว")
        })
        btns.add(Btn(leftX + 65 + 2, panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6 + 34, 63, 16, GameUi.Style.SUCCESS, { "+ Sub" }) {
            val id = newCatIdField.text.trim()
            val name = newCatNameField.text.trim()
            val img = newCatImageUrlField.text.trim()
            if (id.isBlank()) { showNotice("§cกรอก ID หมวดหมู่ย่อยก่อน"); return@Btn }
            // If a subcategory is selected, its parent main category receives the new subcategory.
            // Example: with sub "ores" under "blocks" selected, parentMain is "blocks".
            val parentMain = parentMainIdOf(selectedCatId)
            if (parentMain == null) { showNotice("§cเลือกหมวดหลักก่อน (เพื่อเพิ่มหมวดย่อยข้างใน)"); return@Btn }
            ClientPlayNetworking.send(
                AdminAddSubCategoryPayload(parentMain, id, name.ifBlank { id }, "minecraft:chest", img)
            )
            newCatIdField.setValue(""); newCatNameField.setValue(""); newCatImageUrlField.setValue("")
            showNotice("§aส่งคำขอเพิ่มหมวดหมู่ย่อยแล้ว")
        })
        btns.add(Btn(leftX, panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6 + 54, 63, 16, GameUi.Style.DANGER, { "- Remove" }) {
            val c = selectedCat() ?: return@Btn
            // The selection is dropped locally at once, before any server response arrives.
            ClientPlayNetworking.send(AdminRemoveCategoryPayload(c.id)); selectedCatId = null
        })
        btns.add(Btn(leftX + 65 + 2, panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6 + 54, 63, 16, GameUi.Style.SECONDARY, { "⟳ Reload" }) {
            ClientPlayNetworking.send(AdminReloadPayload())
        })
        btns.add(Btn(leftX, panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6 + 74, CAT_W, 16, GameUi.Style.SECONDARY, { newCatCurrencyLabel() }) {
            val opts = currencyOptions()
            // This cycles through the options with wrap-around: with three currencies the index
            // goes 0, 1, 2, 0.
            if (opts.isNotEmpty()) newCatCurrencyIdx = (newCatCurrencyIdx + 1) % opts.size
        })
        // Rename takes the new name from the same name field that the add buttons use.
        btns.add(Btn(leftX, panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6 + 94, 63, 16, GameUi.Style.SECONDARY, { "✎ Rename" }) {
            val c = selectedCat()
            if (c == null) { showNotice("§cเลือกหมวดหมู่ก่อน"); return@Btn }
            val nn = newCatNameField.text.trim()
            if (nn.isBlank()) { showNotice("§cพิมพ์ชื่อใหม่ในช่อง name ก่อน"); return@Btn }
            ClientPlayNetworking.send(AdminRenameCategoryPayload(c.id, nn))
            showNotice("§aส่งคำขอเปลี่ยนชื่อแล้ว")
        })
        btns.add(Btn(leftX + 65 + 2, panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6 + 94, 63, 16, GameUi.Style.SECONDARY, { "✦ Icon" }) {
            val c = selectedCat()
            if (c == null) { showNotice("§cเลือกหมวดหมู่ก่อน"); return@Btn }
            val player = class_310.method_1551().field_1724
            val held = player?.method_6047()
            // The stack is checked only on this side; the payload carries nothing but the category
            // id.
            if (held == null || held.method_7960()) { showNotice("§cถือไอเทมที่จะใช้เป็นไอคอนก่อน"); return@Btn }
            ClientPlayNetworking.send(AdminSetCategoryIconHeldPayload(c.id))
            showNotice("§aส่งคำขอตั้งไอคอนแล้ว")
        })

        val ix = rightX
        val iy = panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6
        place(newItemPriceField, ix, iy, 60)
        place(newItemSellField, ix + 60 + 4, iy, 60)
        // The Add button starts at ix + 128, after two 60 px fields each followed by a 4 px gap,
        // and ends at ix + 226.
        btns.add(Btn(ix + 60 + 4 + 60 + 4, iy, 98, 16, GameUi.Style.SUCCESS, { "+ Add" }) {
            val c = selectedCat()
            if (c == null) { showNotice("§cกรุณาเลือกหมวดหมู่ก่อน"); return@Btn }
            val player = class_310.method_1551().field_1724
            val held = player?.method_6047()
            if (held == null || held.method_7960()) { showNotice("§cกรุณาถือไอเทมที่จะเพิ่มก่อน"); return@Btn }
            // Text that does not parse as a number counts as 0.0, so an empty field means "not
            // set".
            val price = newItemPriceField.text.trim().toDoubleOrNull() ?: 0.0
            val sell = newItemSellField.text.trim().toDoubleOrNull() ?: 0.0
            // At least one of the two prices must be positive. Example: price -5 and sell 3
            // passes, and the price is then sent as 0.0.
            if (price <= 0.0 && sell <= 0.0) { showNotice("§cกรอกราคาซื้อ หรือ ราคาขาย อย่างน้อย 1 ช่อง"); return@Btn }
            // As with the icon, the payload names only the category and the prices, not the stack
            // itself.
            ClientPlayNetworking.send(AdminAddHeldItemPayload(c.id, price.coerceAtLeast(0.0), sell.coerceAtLeast(0.0)))
            showNotice("§aส่งคำขอเพิ่มไอเทมที่ถืออยู่แล้ว")
        })
        btns.add(Btn(ix, iy + 20, 111, 16, GameUi.Style.DANGER, { "- Remove item" }) {
            val c = selectedCat() ?: return@Btn
            val it = c.items.getOrNull(selectedItemIdx) ?: return@Btn
            // getOrNull above ignores a stale index, and a successful send clears the item
            // selection.
            ClientPlayNetworking.send(AdminRemoveItemPayload(c.id, it.id)); selectedItemIdx = -1
        })
        btns.add(Btn(ix + 111 + 4, iy + 20, 111, 16, GameUi.Style.PRIMARY, { "✎ Edit item" }) {
            val c = selectedCat() ?: return@Btn
            val it = c.items.getOrNull(selectedItemIdx) ?: return@Btn
            // This screen is passed to the new screen together with the category id and the item
            // packet.
            class_310.method_1551().method_1507(EditItemScreen(c.id, it, this))
        })
        btns.add(Btn(ix, iy + 40, ITEMS_W, 16, GameUi.Style.SECONDARY, { "+ Pokemon" }) {
            val c = selectedCat()
            if (c == null) { showNotice("§cเลือกหมวดหมู่ก่อน"); return@Btn }
            class_310.method_1551().method_1507(AddPokemonScreen(c.id, this))
        })
        // The label changes with the selection: no category, a subcategory (which cannot set a
        // currency), or a main category showing its symbol.
        btns.add(Btn(ix, iy + 60, ITEMS_W, 16, GameUi.Style.SECONDARY, {
            val c = selectedCat()
            when {
                c == null -> "เลือกหมวดหมู่เพื่อตั้งค่าเงิน"
                !isMainId(c.id) -> "หมวดย่อยใช้ค่าเงินของหมวดหลัก"
                else -> {
                    val sym = c.currencySymbol.ifBlank { "Default" }
                    "ค่าเงิน: $sym (คลิกเปลี่ยน)"
                }
            }
        }) {
            val c = selectedCat()
            if (c == null) { showNotice("§cเลือกหมวดหมู่ก่อน"); return@Btn }
            if (!isMainId(c.id)) { showNotice("§7หมวดย่อยใช้ค่าเงินของหมวดหลัก"); return@Btn }
            val opts = currencyOptions()
            val curIdx = opts.indexOfFirst { it.first == c.currencyKey }
            // This picks the next currency key with wrap-around, or the first key when the current
            // one is not among the options. Example: keys [a, b, c] with current c gives (2 + 1) %
            // 3 = 0, so a.
            val nextKey = if (curIdx < 0) opts[0].first else opts[(curIdx + 1) % opts.size].first
            ClientPlayNetworking.send(AdminSetCategoryCurrencyPayload(c.id, nextKey))
            showNotice("§aส่งคำขอเปลี่ยนค่าเงินแล้ว")
        })
        // The button is inset by 22 px so it does not overlap the 18 px preview box that
        // drawPickedPreview draws at ix on the same row.
        btns.add(Btn(ix + 30 - 8, iy + 80, ITEMS_W - 22, 16, GameUi.Style.SECONDARY, { "Pick From Bag" }) {
            class_310.method_1551().method_1507(ShopInvPickScreen(this))
        })
        btns.add(Btn(panelX + panelW - PANEL_PAD_X - 100, panelY + PANEL_PAD_Y - 2, 100, 16, GameUi.Style.SECONDARY, { "← Back to shop" }) {
            class_310.method_1551().method_1507(parent)
        })
    }

    override fun method_25394(gfx: class_332, mouseX: Int, mouseY: Int, partial: Float) {
        // Drawing order sets the layering: panel, title with underline, held-item preview, lists,
        // labels, fields, buttons, then super, the notice and last the tooltip.
        method_25420(gfx, mouseX, mouseY, partial)
        GameUi.panel(gfx, panelX, panelY, panelW, panelH)

        gfx.method_51433(field_22793, "SHOP ADMIN", panelX + PANEL_PAD_X, panelY + PANEL_PAD_Y, 0xF2C94C, false)
        // This underline runs exactly as wide as the title text, measured with method_1727.
        gfx.method_25294(panelX + PANEL_PAD_X, panelY + PANEL_PAD_Y + 10, panelX + PANEL_PAD_X + field_22793.method_1727("SHOP ADMIN") - 1, panelY + PANEL_PAD_Y + 12, 0xFFF2C94C.toInt())

        drawPickedPreview(gfx, mouseX, mouseY)

        drawCategoryList(gfx, mouseX, mouseY)
        drawItemList(gfx, mouseX, mouseY)
        drawFormLabels(gfx)
        fields.render(gfx, field_22793)

        // Hover uses the same half-open bounds as the click test in method_25402. Buttons that are
        // not hovered receive -1 mouse coordinates.
        for (b in btns) {
            val hov = mouseX in b.x until (b.x + b.w) && mouseY in b.y until (b.y + b.h)
            GameUi.button(gfx, field_22793, b.x, b.y, b.w, b.h, b.label(), b.style, if (hov) mouseX else -1, if (hov) mouseY else -1)
        }
        super.method_25394(gfx, mouseX, mouseY, partial)
        if (notice.isNotBlank() && System.currentTimeMillis() < noticeUntil) {
            GameUi.centerText(gfx, field_22793, notice, panelX, panelY + panelH - 14, panelW, 9, 0xffffff)
        }
        // pendingTip is set during this frame by drawPickedPreview and cleared right after
        // drawing, so the tooltip shows only while the hover continues.
        pendingTip?.let { stack ->
            gfx.method_51446(field_22793, stack, mouseX, mouseY)
        }
        pendingTip = null
    }

    private var pendingTip: class_1799? = null

    /**
     * The flattened order, each main category followed by its subcategories with the flag true, is
     * what the row indices in drawCategoryList and method_25402 refer to.
     */
    private fun catRows(): List<Pair<ShopCategoryPacket, Boolean>> =
        buildList { for (m in state.categories) { add(m to false); for (s in m.subCategories) add(s to true) } }

    private fun selectedCat(): ShopCategoryPacket? = findCatById(selectedCatId)

    /**
     * The search covers main categories and their direct subcategories only; deeper nesting is not
     * looked at.
     */
    private fun findCatById(id: String?): ShopCategoryPacket? {
        if (id == null) return null
        for (m in state.categories) {
            if (m.id == id) return m
            m.subCategories.firstOrNull { it.id == id }?.let { return it }
        }
        return null
    }

    /**
     * This is true only for top-level category ids, so subcategories never count as main.
     */
    private fun isMainId(id: String?): Boolean = id != null && state.categories.any { it.id == id }

    /**
     * Returns the id itself for a main category, the owning main id for a subcategory, and null
     * when the id is unknown or null.
     */
    private fun parentMainIdOf(id: String?): String? {
        if (id == null) return null
        if (state.categories.any { it.id == id }) return id
        return state.categories.firstOrNull { p -> p.subCategories.any { it.id == id } }?.id
    }

    private fun drawCategoryList(gfx: class_332, mouseX: Int, mouseY: Int) {
        // The hover index is reset on every frame so that a row no longer under the mouse cannot
        // be selected by the next click.
        hoveredCatRow = -1
        val leftX = panelX + PANEL_PAD_X
        val topY = panelY + PANEL_PAD_Y + TITLE_H + 4
        GameUi.header(gfx, field_22793, "Categories", leftX, topY - 12)
        GameUi.well(gfx, leftX - 1, topY - 1, CAT_W + 2, LIST_H + 2)

        val rows = catRows()
        // Rows are 124 px wide, with the scrollbar placed at leftX + 126.
        catList.draw(gfx, rows.size, leftX, topY, CAT_W - 6, leftX + CAT_W - 4, mouseX, mouseY) { idx, y, mx, my ->
            val (c, isSub) = rows[idx]
            // Subcategory rows are indented by 10 px and narrowed to 114 px, and the hover test
            // uses the same shifted bounds.
            val rowX0 = if (isSub) leftX + 10 else leftX
            val rowW = CAT_W - 6 - (if (isSub) 10 else 0)
            val hov = mx in rowX0 until (rowX0 + rowW) && my in y until (y + ROW_H)
            if (hov) hoveredCatRow = idx
            val sel = c.id == selectedCatId
            if (sel || hov) {
                gfx.method_25294(rowX0, y, rowX0 + rowW, y + ROW_H, 0xFF27272C.toInt())
                gfx.method_25294(rowX0, y, rowX0 + 2, y + ROW_H, 0xFFF2C94C.toInt())
            }
            val iconX = rowX0 + 3
            val iconY = y + 1
            // A non-blank image URL takes priority over the item icon; if ImageCache has no
            // texture yet, nothing is drawn in the icon slot.
            if (c.imageUrl.isNotBlank()) {
                val tex = ImageCache.get(c.imageUrl)
                if (tex != null) gfx.method_25290(tex, iconX, iconY, 0f, 0f, 16, 16, 16, 16)
            } else {
                gfx.method_51427(resolveItem(c.icon, c.customModelData), iconX, iconY)
            }
            // Main categories that have subcategories show "▸" with the subcategory count; all
            // others show their item count.
            val counter = if (!isSub && c.subCategories.isNotEmpty()) "▸${c.subCategories.size}" else c.items.size.toString()
            val counterW = field_22793.method_1727(counter)
            val prefix = if (isSub) "» " else ""
            val label = prefix + c.name.ifBlank { c.id }
            // The label is trimmed so it fits between the 22 px icon area and the right-aligned
            // counter.
            gfx.method_51433(field_22793, field_22793.method_27523(label, rowW - 26 - counterW - 6), rowX0 + 22, y + 5, if (sel) 0xF2C94C else 0xDDDDDD, false)
            gfx.method_51433(field_22793, counter, rowX0 + rowW - counterW - 4, y + 5, 0x8A8A92, false)
        }
    }

    private var hoveredCatRow = -1

    private fun drawItemList(gfx: class_332, mouseX: Int, mouseY: Int) {
        // The reset happens before the possible early return, so the index stays -1 while no
        // category is selected.
        hoveredItemIdx = -1
        val rightX = panelX + PANEL_PAD_X + CAT_W + 10
        val topY = panelY + PANEL_PAD_Y + TITLE_H + 4
        val c = selectedCat()
        GameUi.header(gfx, field_22793, "Items (${c?.items?.size ?: 0})", rightX, topY - 12)
        GameUi.well(gfx, rightX - 1, topY - 1, ITEMS_W + 2, LIST_H + 2)
        if (c == null) return
        itemList.draw(gfx, c.items.size, rightX, topY, ITEMS_W - 6, rightX + ITEMS_W - 4, mouseX, mouseY) { idx, y, mx, my ->
            val it = c.items[idx]
            val rowW = ITEMS_W - 6
            val hov = mx in rightX until (rightX + rowW) && my in y until (y + ROW_H)
            if (hov) hoveredItemIdx = idx
            val sel = idx == selectedItemIdx
            if (sel || hov) {
                gfx.method_25294(rightX, y, rightX + rowW, y + ROW_H, 0xFF27272C.toInt())
                gfx.method_25294(rightX, y, rightX + 2, y + ROW_H, 0xFFF2C94C.toInt())
            }
            val stack = resolveShopStack(it.itemId, it.customModelData, it.stackNbt)
            // The count is set from the item's amount so that the overlay drawn next shows it.
            stack.method_7939(it.amount)
            gfx.method_51427(stack, rightX + 3, y + 1)
            gfx.method_51431(field_22793, stack, rightX + 3, y + 1)
            // The category's own symbol is preferred, and GameUi.currencySym(currencyKey) is used
            // when the symbol is blank.
            val price = "${formatMoney(it.price)} ${c.currencySymbol.ifBlank { GameUi.currencySym(c.currencyKey) }}"
            val priceW = field_22793.method_1727(price)
            val name = it.displayName.ifBlank { it.itemId }
            val label = "$name §8(${it.id})"
            // The label width leaves room for the icon and the price. The item id is appended in
            // §8-formatted text in parentheses.
            gfx.method_51433(field_22793, field_22793.method_27523(label, rowW - 24 - priceW - 8), rightX + 22, y + 5, if (sel) 0xF2C94C else 0xFFFFFF, false)
            gfx.method_51433(field_22793, price, rightX + rowW - priceW - 4, y + 5, 0xF2C94C, false)
        }
    }

    private var hoveredItemIdx = -1

    private fun drawFormLabels(gfx: class_332) {
        val leftX = panelX + PANEL_PAD_X
        val rightX = leftX + CAT_W + 10
        // These labels sit 12 px above the form row, below the list well.
        val top = panelY + PANEL_PAD_Y + TITLE_H + LIST_H - 6
        gfx.method_51433(field_22793, "New category:", leftX, top, 0x8A8A92, false)
        gfx.method_51433(field_22793, "Item in hand (price / sell):", rightX, top, 0x8A8A92, false)
    }

    private fun drawPickedPreview(gfx: class_332, mouseX: Int, mouseY: Int) {
        val rightX = panelX + PANEL_PAD_X + CAT_W + 10
        val iy = panelY + PANEL_PAD_Y + TITLE_H + LIST_H + 6 + 80
        val player = class_310.method_1551().field_1724
        // When there is no player, class_1799.field_8037 is used, so the empty-box drawing below
        // still runs.
        val held = player?.method_6047() ?: class_1799.field_8037
        val sx = rightX
        gfx.method_25294(sx, iy - 1, sx + 18, iy + 17, 0xFF303036.toInt())
        gfx.method_25294(sx + 1, iy, sx + 17, iy + 16, 0xFF141417.toInt())
        if (!held.method_7960()) {
            gfx.method_51427(held, sx + 1, iy)
            gfx.method_51431(field_22793, held, sx + 1, iy)
            // Only the item is recorded here; the tooltip itself is drawn at the end of
            // method_25394 so it appears above everything else.
            if (mouseX in sx until (sx + 18) && mouseY in iy until (iy + 16)) pendingTip = held
        }
    }

    /**
     * Only button 0 is handled here; any other button goes straight to super.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // List and field clicks are tried before buttons, and row selection is tried last,
            // once nothing else has consumed the click.
            if (catList.clicked(mouseX, mouseY)) return true
            if (itemList.clicked(mouseX, mouseY)) return true
            if (fields.click(mouseX, mouseY)) return true
            for (b in btns) {
                if (mouseX >= b.x && mouseX < b.x + b.w && mouseY >= b.y && mouseY < b.y + b.h) {
                    HUi.click(); b.action(); return true
                }
            }
            // hoveredCatRow comes from the last rendered frame, which keeps the click consistent
            // with the highlighted row.
            if (hoveredCatRow >= 0 && catList.inside(mouseX, mouseY)) {
                val rows = catRows()
                // Changing the category clears the item selection and resets itemList, so an index
                // from the previous category is not carried over.
                rows.getOrNull(hoveredCatRow)?.let { selectedCatId = it.first.id; selectedItemIdx = -1; itemList.reset() }
                return true
            }
            if (hoveredItemIdx >= 0 && itemList.inside(mouseX, mouseY)) {
                selectedItemIdx = hoveredItemIdx
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * The || short-circuits, so itemList.dragged is not called once catList.dragged returns true.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean =
        catList.dragged(mouseY) || itemList.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dragX, dragY)

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Both lists must be released, so neither call is short-circuited.
        val catReleased = catList.released()
        val itemReleased = itemList.released()
        return catReleased || itemReleased || super.method_25406(mouseX, mouseY, button)
    }

    /**
     * The scroll goes only to the list under the mouse, and the category list is checked first.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (catList.inside(mouseX, mouseY)) { catList.scrolled(scrollY); return true }
        if (itemList.inside(mouseX, mouseY)) { itemList.scrolled(scrollY); return true }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean = fields.charTyped(chr) || super.method_25400(chr, modifiers)
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 returns to the parent screen before the text fields can see the key.
        if (keyCode == 256) { class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    override fun method_25421() = false

    /**
     * An id that fails to parse, or any exception during the lookup, gives a stack of
     * class_1802.field_8077. A positive cmd adds a class_9280 component to the stack.
     */
    private fun resolveItem(itemId: String, cmd: Int): class_1799 = try {
        val id = class_2960.method_12829(itemId) ?: return class_1799(class_1802.field_8077)
        val stack = class_1799(class_7923.field_41178.method_10223(id))
        if (cmd > 0) stack.method_57379(class_9334.field_49637, class_9280(cmd))
        stack
    } catch (_: Exception) { class_1799(class_1802.field_8077) }

    /**
     * Whole values print without decimals, and any other value gets two decimals with a dot.
     * Example: 12.0 gives "12" and 12.5 gives "12.50".
     */
    private fun formatMoney(d: Double): String =
        if (d == d.toLong().toDouble()) d.toLong().toString() else String.format(Locale.ROOT, "%.2f", d)
}
