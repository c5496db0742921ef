/*
 * Lets the user pick a Cobblemon species from a searchable, scrollable list, set level, minimum
 * IV, count and (for random packs) a percent, and set four flags. It sends the result as one
 * "addpokemon" edit for packId, then returns to the parent screen. Layout is recomputed from the
 * screen size in method_25426. Render redraws everything and records which row, toggle or button
 * is under the mouse in the hov* fields, and method_25402 acts on those flags, so a click uses the
 * hover state of the latest drawn frame.
 */
package dev.melrito.itemspack.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.itemspack.EditAction
import dev.melrito.mail.CobblemonHelper
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * หน้าจอเพิ่ม Pokemon เข้าแพ็ค — รายชื่อ species จาก [CobblemonHelper] + ฟิลด์ level/IV/count/percent
 */
@Environment(EnvType.CLIENT)
class AddPokemonScreen(
    private val parent: class_437,
    private val packId: String,
    private val random: Boolean,
) : class_437(class_2561.method_43470("Add Pokemon")) {

    /**
     * Every text field is registered here in declaration order, and rendering, clicks, typed
     * characters and key presses are forwarded to this one holder.
     */
    private val fields = HFields()
    private val rowList = RowList(13, 7)

    // ช่องค้นหา: พิมพ์แล้วกรองรายชื่อและเลื่อนรายการกลับขึ้นบน
    private val search: HTextField = fields.add(
        HTextField(0, 0, LIST_W, 16, "ค้นหา...", 32, false, false, false).also { it.focused = true }
    ) { q -> query = q; rowList.reset() }
    private val levelField: HTextField =
        fields.add(HTextField(0, 0, 70, 16, "", 3, true, false, false).also { it.setValue("1") })
    private val ivField: HTextField =
        fields.add(HTextField(0, 0, 70, 16, "", 1, true, false, false).also { it.setValue("0") })
    private val countField: HTextField =
        fields.add(HTextField(0, 0, 70, 16, "", 2, true, false, false).also { it.setValue("1") })
    /**
     * Not added to fields here; the init block adds it only for random packs, so otherwise it is
     * neither drawn nor clickable, though its position is still set.
     */
    private val percentField: HTextField = HTextField(0, 0, 70, 16, "auto", 8, true, true, false)

    /**
     * Must follow percentField's declaration, because property initializers and init blocks run in
     * source order and the field would not exist yet otherwise.
     */
    init {
        if (random) fields.add(percentField)
    }

    private var px = 0
    private var py = 0
    /**
     * Filled from CobblemonHelper in method_25426, so it stays empty until that runs and is
     * reloaded whenever it runs again.
     */
    private var allSpecies: List<String> = emptyList()
    private var query = ""
    private var selected: String? = null
    private var shiny = false
    private var ha = false
    private var unbreed = false
    private var alpha = false

    // hover สำหรับการคลิก
    private var hovAdd = false
    private var hovShiny = false
    private var hovHa = false
    private var hovUnbreed = false
    private var hovAlpha = false
    /**
     * Written during render and read in method_25402; -1 means no row is under the mouse.
     */
    private var hoveredSpecies = -1           // ดัชนี species ที่ hover

    /**
     * Case-insensitive substring match, recomputed on every access; a blank query, spaces
     * included, shows the whole list.
     */
    private val filtered get() = if (query.isBlank()) allSpecies else allSpecies.filter { it.contains(query, true) }

    override fun method_25426() {
        super.method_25426()
        // Centres the W x H panel: a 480-wide screen gives px = (480 - 380) / 2 = 50.
        px = (field_22789 - W) / 2
        py = (field_22790 - H) / 2
        allSpecies = CobblemonHelper.listSpeciesNames()

        val pad = 14
        val gridX = px + pad
        val gridY = py + pad + 14
        search.x = gridX
        search.y = gridY
        // The field column starts past the list and a 14 px gap, infoX = px + 14 + 150 + 14 = px +
        // 178; fields sit 70 px right of their labels, 22 px apart.
        val infoX = gridX + LIST_W + 14
        levelField.x = infoX + 70; levelField.y = gridY + 16
        ivField.x = infoX + 70; ivField.y = gridY + 38
        countField.x = infoX + 70; countField.y = gridY + 60
        percentField.x = infoX + 70; percentField.y = gridY + 82
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(g, mouseX, mouseY, delta)
        PackUi.drawPanel(g, px, py, W, H)
        PackUi.title(g, "Add Pokemon", px + W / 2, py + 14 - 8)

        // These offsets must match the ones in method_25426, since the labels drawn here line up
        // with the field positions set there.
        val pad = 14
        val top = py + pad
        val gridX = px + pad
        val gridY = top + 14
        val infoX = gridX + LIST_W + 14
        val listX = gridX
        val listY = gridY + 20

        if (allSpecies.isEmpty()) {
            g.method_25303(field_22793, "§c(ไม่มี Cobblemon)", gridX, gridY, 0xFF5555)
        }

        // Cleared each frame so a row counts as hovered only if the row callback saw the mouse
        // over it in this frame.
        hoveredSpecies = -1
        val list = filtered
        GameUi.well(g, listX - 1, listY - 1, LIST_W + 2, rowList.viewH + 2)
        // Row index i refers to list, the filtered snapshot taken above, so hoveredSpecies indexes
        // filtered rather than allSpecies.
        rowList.draw(g, list.size, listX, listY, LIST_W, px + pad + LIST_W + 3, mouseX, mouseY) { i, y, mx, my ->
            val sp = list[i]
            val hov = mx in listX until listX + LIST_W && my in y until y + LIST_RH
            if (hov) hoveredSpecies = i
            val sel = sp == selected
            if (sel || hov) {
                g.method_25294(listX, y, listX + LIST_W, y + LIST_RH, 0xFF27272C.toInt())
                g.method_25294(listX, y, listX + 2, y + LIST_RH, 0xFFF2C94C.toInt())
            }
            val col = if (sel) "§e" else "§f"
            val lbl = sp.replaceFirstChar { it.uppercase() }
            g.method_51433(field_22793, col + lbl, listX + 5, y + 3, 0xFFFFFF, false)
        }

        // ---- คอลัมน์ฟิลด์ ----
        val fx = infoX
        val fy = top
        g.method_25303(field_22793, "§fSelected: §e${selected?.replaceFirstChar { it.uppercase() } ?: "-"}", fx, fy + 14, 0xFFFFFF)
        g.method_25303(field_22793, "§7Level:", fx, fy + 34, 0xAAAAAA)
        g.method_25303(field_22793, "§7Min IV:", fx, fy + 56, 0xAAAAAA)
        g.method_25303(field_22793, "§7Count:", fx, fy + 78, 0xAAAAAA)
        if (random) g.method_25303(field_22793, "§7Percent:", fx, fy + 100, 0xAAAAAA)
        fields.render(g, field_22793)

        // ปุ่มสลับ Shiny/HA/Unbreed/Alpha
        val tY = fy + (if (random) 118 else 100)
        hovShiny = toggle(g, fx, tY, "Shiny", shiny, mouseX, mouseY)
        val tx2 = fx + 74
        hovHa = toggle(g, tx2, tY, "HA", ha, mouseX, mouseY)
        val tx3 = fx + 128
        hovUnbreed = toggle(g, tx3, tY, "Unbreed", unbreed, mouseX, mouseY)
        hovAlpha = toggle(g, fx, tY + 22, "Alpha", alpha, mouseX, mouseY)

        // ปุ่ม Add — BOTTOM-R กว้างเต็ม
        val bx = fx; val bw2 = (px + W - pad) - bx
        val bh = 22; val by = py + H - pad - bh
        hovAdd = PackUi.button(g, bx, by, bw2, bh, mouseX, mouseY, 0xDD33DD55.toInt(), 0xFF55FF77.toInt(),
            if (selected == null) "§7เลือกโปเกมอนก่อน" else "§fAdd")

        super.method_25394(g, mouseX, mouseY, delta)
    }

    private fun toggle(g: class_332, x: Int, y: Int, label: String, on: Boolean, mouseX: Int, mouseY: Int): Boolean {
        // Width is the label's text width plus 16 px; only the hover result is returned, and the
        // caller stores it in its hov flag.
        val w = field_22793.method_1727(label) + 16
        val h = 16
        val hov = mouseX in x until x + w && mouseY in y until y + h
        GameUi.inset(g, x, y, w, h, hov || on)
        g.method_51433(field_22793, (if (on) "§a✔" else "§7✗") + (if (on) "§e" else "§f") + label, x + 3, y + 4, 0xFFFFFF, false)
        return hov
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        if (rowList.scrolled(vertical)) return true
        return super.method_25401(mouseX, mouseY, horizontal, vertical)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        return rowList.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        return rowList.released() || super.method_25406(mouseX, mouseY, button)
    }

    /**
     * For the left button (0), the first match consumes the click, in this order: the list's own
     * handling, then text fields, a species row, each toggle, and finally Add.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (rowList.clicked(mouseX, mouseY)) return true
            if (fields.click(mouseX, mouseY)) return true
            // Re-reads filtered, so the index matches the drawn row only while the query is
            // unchanged since the last frame.
            if (hoveredSpecies in filtered.indices) { selected = filtered[hoveredSpecies]; return true }
            if (hovShiny) { shiny = !shiny; return true }
            if (hovHa) { ha = !ha; return true }
            if (hovUnbreed) { unbreed = !unbreed; return true }
            if (hovAlpha) { alpha = !alpha; return true }
            if (hovAdd && selected != null) {
                // Values are clamped and unparsable text falls back: level "150" gives 100 and
                // "abc" gives 1; count is capped at 64.
                val lv = levelField.text.toIntOrNull()?.coerceIn(1, 100) ?: 1
                val iv = ivField.text.toIntOrNull()?.coerceIn(0, 6) ?: 0
                val cnt = countField.text.toIntOrNull()?.coerceIn(1, 64) ?: 1
                // Sends -1.0 when the pack is not random or the text is not a number; otherwise
                // the value is clamped, so "0" becomes 0.01.
                val pct = if (random) percentField.text.toDoubleOrNull()?.coerceIn(0.01, 100.0) ?: -1.0 else -1.0
                ItemsPackClientNet.sendEdit(
                    EditAction(
                        action = "addpokemon", packId = packId, level = lv, minPerfectIv = iv, count = cnt,
                        percent = pct, species = selected!!, shiny = shiny, hiddenAbility = ha, unbreed = unbreed, alpha = alpha,
                    )
                )
                class_310.method_1551().method_1507(parent)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        fields.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 returns to the parent before the fields see the key; other keys reach the
        // fields first.
        if (keyCode == 256) { class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false

    companion object {
        const val W = 380
        const val H = 232
        const val PAD = 14
        const val LIST_W = 150
        const val LIST_ROWS = 7
        const val LIST_RH = 13
    }
}
