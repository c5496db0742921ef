/*
 * Shows a searchable list of every biome id and lets the player toggle any number of them into
 * entry.biomes, which is edited in place. method_25426 sizes the panel and builds the search
 * field, the RowList and the two buttons. Each frame, method_25394 filters allBiomes by the search
 * text and draws the visible rows, recording the row under the cursor in hoveredIdx. A left click
 * then toggles that row. searchField is lateinit, so rendering and input handling assume
 * method_25426 has already run.
 */
package dev.prilerio.client

import dev.prilerio.LegendCatalog
import dev.prilerio.LegendEntry
import dev.melrito.client.GameUi
import dev.melrito.client.RowList

import java.util.Locale

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7924

/**
 * Biome picker เลือกได้หลายอัน (toggle)
 * ค่าดึงจาก registry ทุก mod/datapack ที่ติดตั้ง; ค้นหาได้ทั้งชื่อไบโอมและ modid.
 */
@Environment(EnvType.CLIENT)
class BiomePickerScreen(
    private val parent: class_437,
    private val entry: LegendEntry,
) : class_437(class_2561.method_43470("Biome Picker")) {

    private var panelX = 0; private var panelY = 0; private var panelW = 460; private var panelH = 340
    private var listX = 0; private var listY = 0; private var listW = 0
    private val rowH = 12
    private var visibleRows = 0
    private var scroll = 0
    private val buttons = ArrayList<UiButton>()
    private lateinit var searchField: UiTextField

    /**
     * Computed once on first use and kept for the life of the screen. Any Throwable during the
     * registry lookup, or having no world, yields null and falls through to the catalog.
     */
    private val allBiomes: List<class_2960> by lazy {
        val reg = try {
            class_310.method_1551().field_1687?.method_30349()?.method_30530(class_7924.field_41236)
        } catch (_: Throwable) {
            null
        }
        val ids = reg?.method_10235()
        // The fallback builds ids under the minecraft namespace from the lowercased
        // LegendCatalog.BIOMES keys and sorts them by path only.
        if (ids.isNullOrEmpty()) {
            // fallback ตอนยังไม่ได้เข้าโลก — ใส่ minecraft:<entry>
            LegendCatalog.BIOMES.map { key ->
                class_2960.method_60655("minecraft", key.lowercase(Locale.ROOT))
            }.sortedBy { it.method_12832() }
        } else {
            // Sorted by path and then by namespace, so a:forest and b:forest sit next to each
            // other, with a first.
            ids.sortedWith(compareBy({ it.method_12832() }, { it.method_12836() }))
        }
    }

    /**
     * The number of distinct namespaces. It is only shown in the info line when no filter narrows
     * the list.
     */
    private val modCount: Int by lazy { allBiomes.map { it.method_12836() }.distinct().size }
    private var rl: RowList? = null
    /**
     * The index into the filtered list of the row hovered during the last render, or -1. Clicks
     * rely on it, so it is only valid when the same query was rendered.
     */
    private var hoveredIdx = -1

    /**
     * The query is trimmed and matched case-insensitively as a substring of the path or the
     * namespace. For example, "des" matches minecraft:desert, and a blank query returns the full
     * list.
     */
    private fun filtered(): List<class_2960> {
        val q = searchField.text.trim()
        return if (q.isBlank()) allBiomes
        else allBiomes.filter { it.method_12832().contains(q, true) || it.method_12836().contains(q, true) }
    }

    /** ค่าที่เก็บลง entry.biomes:
     *  vanilla เก็บเป็น path ตัวใหญ่ (เช่น DESERT); modded ใช้เป็น id เต็ม "modid:path" */
    private fun storedValue(id: class_2960): String =
        if (id.method_12836() == "minecraft") id.method_12832().uppercase(Locale.ROOT) else id.toString()

    /**
     * A stored string counts if it equals the full id or the bare path, ignoring case, so "DESERT"
     * matches minecraft:desert. A bare path also matches that path under any namespace.
     */
    private fun isSelected(id: class_2960): Boolean =
        entry.biomes.any { s -> s.equals(id.toString(), true) || s.equals(id.method_12832(), true) }

    /**
     * Removal drops every stored spelling that matches, so duplicates go too. Adding always writes
     * the storedValue form.
     */
    private fun toggle(id: class_2960) {
        if (isSelected(id)) {
            entry.biomes.removeAll { s -> s.equals(id.toString(), true) || s.equals(id.method_12832(), true) }
        }
        else entry.biomes.add(storedValue(id))
    }

    /**
     * Capitalises each underscore-separated part and keeps the underscores: "dark_forest" becomes
     * "Dark_Forest".
     */
    private fun pretty(s: String) = s.split('_').joinToString("_") { p -> if (p.isEmpty()) p else p[0].uppercase(Locale.ROOT) + p.substring(1) }

    override fun method_25426() {
        buttons.clear()
        // The panel keeps a 60/50 px margin, is capped at 470x340 and is centred. For example, a
        // width of 400 gives panelW 340 and panelX 30.
        panelW = (field_22789 - 60).coerceAtMost(470)
        panelH = (field_22790 - 50).coerceAtMost(340)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2

        searchField = UiTextField(panelX + 70, panelY + 32, panelW - 70 - 16, 16)
        searchField.placeholder = "พิมพ์ชื่อไบโอม หรือชื่อมอด..."
        // Changing the query sends the list back to its first row.
        searchField.onChange = { scroll = 0; rl?.reset() }

        listX = panelX + 16
        listW = panelW - 32
        listY = panelY + 74
        val listH = panelH - (listY - panelY) - 34
        // For panelH 340, listH is 340-74-34 = 232, and 232/12 = 19, so 18 rows are shown. There
        // is always at least one row.
        visibleRows = ((listH / rowH) - 1).coerceAtLeast(1)
        // RowList is only rebuilt when the row count changes, so a re-init at the same size keeps
        // its state.
        if (rl?.visibleRows != visibleRows) rl = RowList(rowH, visibleRows)
        val by = panelY + panelH - 26
        // Clear empties entry.biomes immediately, and Done returns to the parent through
        // method_25419.
        buttons.add(UiButton(panelX + 16, by, 96, 20, "Clear Selection", 0xFFFF8C8C.toInt()) { entry.biomes.clear() })
        buttons.add(UiButton(panelX + panelW - 90, by, 74, 20, "Done", 0xFF8CF08C.toInt()) { method_25419() })
    }

    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25421(): Boolean = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        GameUi.panel(ctx, panelX, panelY, panelW, panelH)
        GameUi.title(ctx, field_22793, "PICK BIOMES — ${entry.displayName}", panelX + panelW / 2, panelY + 8)
        ctx.method_51433(field_22793, "ค้นหา:", panelX + 16, panelY + 36, 0xFFFFFFFF.toInt(), false)
        searchField.render(ctx, field_22793, mouseX, mouseY)

        // Filtering is recomputed every frame from the current text.
        val list = filtered()
        val info = if (list.size == allBiomes.size) "ไบโอมในเซิร์ฟเวอร์ทั้งหมด: ${allBiomes.size} (จาก $modCount มอด)"
            else "พบ ${list.size} จากทั้งหมด ${allBiomes.size}"
        ctx.method_51433(field_22793, info, panelX + 16, panelY + 56, 0xFF8A8A92.toInt(), false)

        // This counts stored strings, not distinct biomes found in the list.
        val picked = "เลือกไว้: " + entry.biomes.size
        ctx.method_51433(
            field_22793, picked,
            panelX + panelW - 16 - field_22793.method_1727(picked), panelY + 56,
            if (entry.biomes.isEmpty()) 0xFF8A8A92.toInt() else 0xFF8CF08C.toInt(), false,
        )

        renderList(ctx, list, mouseX, mouseY)

        for (b in buttons) b.render(ctx, field_22793, mouseX, mouseY)
    }

    private fun renderList(ctx: class_332, list: List<class_2960>, mouseX: Int, mouseY: Int) {
        ctx.method_25294(listX, listY, listX + listW, listY + visibleRows * rowH, 0xFF141417.toInt())
        // Reset before drawing, so an empty list or a cursor outside the rows leaves nothing to
        // toggle.
        hoveredIdx = -1
        if (list.isEmpty()) {
            ctx.method_51433(field_22793, "ไม่พบไบโอมที่ค้นหา", listX + 6, listY + 4, 0xFF8A8A92.toInt(), false)
            return
        }
        val r = rl ?: return
        r.draw(ctx, list.size, listX, listY, listW - 6, listX + listW - 4, mouseX, mouseY) { idx, ry, mx, my ->
            val id = list[idx]
            // The hover test excludes the rightmost 6 px of the list width.
            val hover = mx >= listX && mx < listX + listW - 6 && my >= ry && my < ry + rowH
            if (hover) {
                hoveredIdx = idx
                ctx.method_25294(listX, ry, listX + listW - 6, ry + rowH, 0xFF27272C.toInt())
                ctx.method_25294(listX, ry, listX + 2, ry + rowH, 0xFFF2C94C.toInt())
            }
            val on = isSelected(id)
            if (on) ctx.method_51433(field_22793, "✔", listX + 4, ry + 2, 0xFF8CF08C.toInt(), false)
            // The number is the 1-based position in the filtered list, so it changes as the query
            // changes.
            val name = "${idx + 1}. ${pretty(id.method_12832())}"
            ctx.method_51433(field_22793, name, listX + 16, ry + 2, if (on) 0xFF8CF08C.toInt() else 0xFFFFFFFF.toInt(), false)
            val tag = id.method_12836()
            ctx.method_51433(field_22793, tag, listX + listW - 10 - field_22793.method_1727(tag), ry + 2, 0xFF8A8A92.toInt(), false)
        }
        if (list.size > visibleRows) {
            val f = r.firstRow
            // For example, with firstRow 18, 18 visible rows and 50 matches, this shows "19-36 /
            // 50".
            val more = "${f + 1}-${minOf(f + visibleRows, list.size)} / ${list.size}"
            ctx.method_51433(field_22793, more, listX + listW - field_22793.method_1727(more), listY + visibleRows * rowH + 2, 0xFF8A8A92.toInt(), false)
        }
    }

    /**
     * The RowList gets drag and release first and consumes them when it reports true.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean =
        rl?.dragged(mouseY) == true || super.method_25403(mouseX, mouseY, button, deltaX, deltaY)

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        rl?.released() == true || super.method_25406(mouseX, mouseY, button)

    /**
     * A left click is tried in order by the RowList, then the buttons, then the search field, and
     * only then as a row toggle. A row toggle needs both a valid hoveredIdx and the cursor inside
     * the list.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (rl?.clicked(mouseX, mouseY) == true) return true
            for (b in buttons) if (b.click(mouseX, mouseY)) return true
            searchField.click(mouseX, mouseY)
            // Clicking the field focuses it and consumes the click. A click elsewhere leaves it to
            // the field whether it unfocuses.
            if (searchField.focused) return true
            val list = filtered()
            if (hoveredIdx in list.indices && rl?.inside(mouseX, mouseY) == true) {
                toggle(list[hoveredIdx]); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (searchField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Keys reach the field only while it is focused. Otherwise, Escape falls through to the
        // default close, which returns to parent.
        if (searchField.focused) {
            // 256 = Escape: ออกจากช่องค้นหาแทนการปิดหน้าจอ
            if (keyCode == 256) { searchField.focused = false; return true }
            if (searchField.keyPressed(keyCode)) return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // The wheel scrolls only when the cursor is over the drawn rows, using the vertical amount
        // v.
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + visibleRows * rowH) {
            rl?.scrolled(v); return true
        }
        return super.method_25401(mouseX, mouseY, h, v)
    }
}
