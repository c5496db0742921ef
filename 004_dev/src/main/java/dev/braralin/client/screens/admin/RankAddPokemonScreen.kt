/*
 * Shows a species picker with a live search filter, an IV field and toggle buttons, and hands the
 * chosen values to a callback before returning to the parent screen. Setup loads the species list
 * and places the two text fields. Each render pass lays out the list, toggles and add button and
 * stores their hit rectangles and the hovered row. The click handler then tests against those
 * stored values, so it only ever sees geometry from the most recent frame.
 */
package dev.braralin.client.screens.admin

import dev.braralin.client.ClientCobblemonBridge
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * หน้าเพิ่ม Pokemon แบบ dropdown ค้นหา (อ่านรายชื่อ species จาก Cobblemon ฝั่ง client กันพิมพ์ผิด),
 * ตั้ง IV (0-6) + ติ๊ก Shiny/Unbreed/Alpha แล้วกดเพิ่ม → callback
 * ([askHiddenAbility] เพิ่มช่องติ๊ก Hidden Ability; ถ้ามี [onAddFull] จะเรียกแทน [onAdd])
 */
@Environment(EnvType.CLIENT)
class RankAddPokemonScreen(
    private val parent: class_437,
    private val askHiddenAbility: Boolean = false,
    private val onAddFull: ((String, Int, Boolean, Boolean, Boolean, Boolean) -> Unit)? = null,
    private val onAdd: (String, Int, Boolean, Boolean, Boolean) -> Unit = { _, _, _, _, _ -> },
) : class_437(class_2561.method_43470("Add Pokemon")) {

    private val panelW = 324
    // The taller panel leaves room for the extra Hidden Ability toggle, which pushes the Alpha
    // toggle down by 20 pixels.
    private val panelH = if (askHiddenAbility) 232 else 210
    private var panelX = 0
    private var panelY = 0
    private val listW = 150
    private val listRows = 9
    private val rowH = 13

    private var search: class_342? = null; private var ivField: class_342? = null
    private var allSpecies: List<String> = emptyList()
    private var query = ""
    // This is recomputed on every access. A blank query shows every species, and otherwise the
    // match ignores case, so "PIKA" and "pika" give the same rows.
    private val filtered: List<String> get() = if (query.isBlank()) allSpecies else allSpecies.filter { it.contains(query, true) }
    private val listBar: GridScroller by lazy { GridScroller(1, listRows, rowH) }

    private var selected: String? = null
    private var shiny = false
    private var unbreed = false
    private var hiddenAbility = false
    private var alpha = false
    // This holds an index into the filtered list, not into allSpecies, and -1 means no row is
    // under the mouse.
    private var hoveredSpecies = -1
    // These rectangles are [left, top, right, bottom]. They are rewritten on every render and read
    // by the click handler.
    private var shinyRect = IntArray(4); private var unbreedRect = IntArray(4)
    private var haRect = IntArray(4)
    private var alphaRect = IntArray(4); private var addRect = IntArray(4)

    override fun method_25426() {
        super.method_25426()
        // The panel is centred on the screen. For example, a width of 480 gives panelX = (480 -
        // 324) / 2 = 78.
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
        allSpecies = ClientCobblemonBridge.listSpeciesNames()

        search = class_342(field_22793, panelX + 12, panelY + 28, listW, 14, class_2561.method_43470("")).also {
            // Each edit replaces the query and resets the scroller, so a narrowed list starts from
            // its top row.
            it.method_47404(class_2561.method_43470("§7ค้นหา...")); it.method_1863 { q -> query = q; listBar.reset() }
            method_37063(it)
        }

        // ฝั่งขวาเรียงเป็น column เดียว
        val rx = panelX + 12 + listW + 14
        // The IV field starts at "0". Text that is not a number is turned into 0 when Add is
        // clicked.
        ivField = class_342(field_22793, rx + 58, panelY + 50, 40, 14, class_2561.method_43470("")).also {
            it.method_1852("0"); it.method_1880(1)
            method_37063(it)
        }
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        GameUi.panel(context, panelX, panelY, panelW, panelH)
        GameUi.title(context, field_22793, "ADD POKEMON", panelX + panelW / 2, panelY + 5)
        // An empty species list shows the red notice, and the list area stays blank.
        if (allSpecies.isEmpty()) context.method_25303(field_22793, "§c(ไม่พบ Cobblemon)", panelX + 12, panelY + 46, 0xFF5555)

        // dropdown (ซ้าย)
        hoveredSpecies = -1
        val listY = panelY + 46; val list = filtered
        // The scroller is given the current filtered count before firstRow and subPx are read.
        listBar.update(list.size)
        val listBottom = listY + listRows * rowH
        // Rows are drawn past the clipped area, so hover also requires the mouse to be inside the
        // visible band.
        val inList = mouseY in listY until listBottom
        context.method_44379(panelX + 12, listY, panelX + 12 + listW, listBottom)
        // The range is inclusive and draws listRows + 1 rows. The extra row fills the gap at the
        // bottom while the list is offset by subPx, and the clip region trims it.
        for (i in 0..listRows) {
            val oi = i + listBar.firstRow; if (oi >= list.size) break
            val ry = listY + i * rowH - listBar.subPx // ลื่นด้วย subPx (subpixel)
            val sp = list[oi]
            // The last 6 pixels of the row width are left out, so a pointer over the scrollbar
            // does not hover a row.
            val hov = inList && mouseX in (panelX + 12)..(panelX + 12 + listW - 6) && mouseY in ry..(ry + rowH)
            if (hov) hoveredSpecies = oi
            val sel = sp == selected
            if (sel || hov) context.method_25294(panelX + 12, ry, panelX + 12 + listW, ry + rowH, if (sel) 0xFF33302A.toInt() else 0x33FFFFFF)
            context.method_25303(field_22793, (if (sel) "§a" else "§f") + sp.replaceFirstChar { it.uppercase() }, panelX + 14, ry + 2, 0xFFFFFF)
        }
        context.method_44380()
        listBar.render(context, panelX + 12 + listW - 4, listY, listRows * rowH, mouseX, mouseY)

        // ฝั่งขวา: ฟอร์ม
        val rx = panelX + 12 + listW + 14
        context.method_25303(field_22793, "§fเลือก: §e" + (selected?.replaceFirstChar { it.uppercase() } ?: "-"), rx, panelY + 30, 0xFFFFFF)
        context.method_25303(field_22793, "§7IV (0-6):", rx, panelY + 53, 0x888888)
        // This draws a faint frame one pixel outside the IV field.
        ivField?.let { context.method_25294(it.method_46426() - 1, it.method_46427() - 1, it.method_46426() + it.method_25368() + 1, it.method_46427() + it.method_25364() + 1, 0x44FFFFFF) }
        shinyRect = toggle(context, rx, panelY + 74, "Shiny", shiny, mouseX, mouseY)
        unbreedRect = toggle(context, rx, panelY + 94, "Unbreed", unbreed, mouseX, mouseY)
        // When the Hidden Ability toggle is not asked for, haRect becomes all zeros. The width
        // check in hit then rejects it.
        haRect = if (askHiddenAbility) toggle(context, rx, panelY + 114, "Hidden Ability", hiddenAbility, mouseX, mouseY) else IntArray(4)
        alphaRect = toggle(context, rx, panelY + (if (askHiddenAbility) 134 else 114), "Alpha", alpha, mouseX, mouseY)

        // ปุ่มเพิ่ม
        val addX = rx; val addW = panelX + panelW - 12 - rx; val addY = panelY + panelH - 42
        // The button shows no hover highlight until a species is selected.
        val hovAdd = selected != null && mouseX in addX..(addX + addW) && mouseY in addY..(addY + 18)
        context.method_25294(addX, addY, addX + addW, addY + 18, if (selected == null) 0x88333333.toInt() else if (hovAdd) 0xCC44AA44.toInt() else 0xCC226633.toInt())
        context.method_25300(field_22793, if (selected == null) "§7เลือกก่อน" else "§a+ เพิ่ม", addX + addW / 2, addY + 5, 0xFFFFFF)
        addRect = intArrayOf(addX, addY, addX + addW, addY + 18)

        context.method_25300(field_22793, "§7[ESC] ยกเลิก", panelX + panelW / 2, panelY + panelH - 12, 0x888888)
        // The superclass draws the text fields last, so they appear on top of the panel.
        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun toggle(ctx: class_332, x: Int, y: Int, label: String, on: Boolean, mouseX: Int, mouseY: Int): IntArray {
        // The width is the label's text width plus room for the "[x] " prefix and padding.
        val w = field_22793.method_1727(label) + 18
        val hov = mouseX in x..(x + w) && mouseY in y..(y + 14)
        val bg = if (on && hov) 0xCCFFAA00.toInt() else if (on) 0xCCCC8800.toInt() else if (hov) 0xFF27272C.toInt() else 0xCC222244.toInt()
        ctx.method_25294(x, y, x + w, y + 14, bg)
        ctx.method_25303(field_22793, (if (on) "§a[x] " else "§7[ ] ") + "§f$label", x + 3, y + 3, 0xFFFFFF)
        return intArrayOf(x, y, x + w, y + 14)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmt: Double, vAmt: Double): Boolean {
        // The scroller gets the first chance at wheel, drag and release events. Only events it
        // does not claim are passed to the superclass.
        if (listBar.scrolled(vAmt)) return true
        return super.method_25401(mouseX, mouseY, hAmt, vAmt)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dX: Double, dY: Double): Boolean {
        if (listBar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dX, dY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (listBar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The scroll bar is tested before the rows, so a click on the bar never selects a
            // species.
            if (listBar.clicked(mouseX, mouseY)) return true
            val list = filtered
            // The row index from the last render is used. The selection stays set even if a later
            // search filters that species out.
            if (hoveredSpecies in list.indices) { selected = list[hoveredSpecies]; return true }
            if (hit(shinyRect, mouseX, mouseY)) { shiny = !shiny; return true }
            if (hit(unbreedRect, mouseX, mouseY)) { unbreed = !unbreed; return true }
            if (askHiddenAbility && hit(haRect, mouseX, mouseY)) { hiddenAbility = !hiddenAbility; return true }
            if (hit(alphaRect, mouseX, mouseY)) { alpha = !alpha; return true }
            if (selected != null && hit(addRect, mouseX, mouseY)) {
                // A blank or non-numeric value becomes 0, and other values are clamped, so "9"
                // becomes 6 and "-3" becomes 0.
                val iv = ivField?.method_1882()?.trim()?.toIntOrNull()?.coerceIn(0, 6) ?: 0
                val full = onAddFull
                // When onAddFull is set it is the only callback called, and it also receives the
                // Hidden Ability flag. onAdd does not get that flag.
                if (full != null) full(selected!!, iv, shiny, unbreed, hiddenAbility, alpha)
                else onAdd(selected!!, iv, shiny, unbreed, alpha)
                // After the callback runs, the screen returns to the parent.
                class_310.method_1551().method_1507(parent); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    // Edges count as hits. A rectangle with zero width never matches.
    private fun hit(r: IntArray, mx: Double, my: Double) = mx >= r[0] && mx <= r[2] && my >= r[1] && my <= r[3] && r[2] > r[0]

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 goes back to the parent without calling either callback, which matches the
        // ESC cancel hint drawn at the bottom.
        if (keyCode == 256) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false
}
