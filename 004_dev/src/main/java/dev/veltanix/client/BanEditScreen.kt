/*
 * Edits item place/use ban rules for one or more item ids: the user toggles place and use blocking
 * and ticks any number of dimensions taken from data.dimensions. The edited state lives in
 * selectedDims, blockPlace and blockUse, seeded from the existing rule or defaulting to both
 * blocks on and no dimensions. The render method draws the toggles, a clipped dimension list
 * scrolled through GridScroller, and the Cancel and Save buttons, and the click handler repeats
 * the same geometry for hit testing. Save writes the state into data.config.itemBans for every id
 * and then returns to parent; Cancel and Escape return without writing.
 */
package dev.veltanix.client

import dev.veltanix.config.ClearlagMenuData
import dev.veltanix.config.ItemBanRule
import dev.elvirix.client.ImageUi
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * Client screen for per-item place/use ban rules, selecting the dimensions
 * where the ban applies.
 */
@Environment(EnvType.CLIENT)
class BanEditScreen(
    private val parent: class_437?,
    private val data: ClearlagMenuData,
    private val itemIds: List<String>,
    existing: ItemBanRule?,
) : class_437(class_2561.method_43470("Ban Edit")) {

    /**
     * A new set copied from the existing rule, so ticking dimensions changes nothing in the config
     * until Save.
     */
    private val selectedDims = existing?.dimensions?.toMutableSet() ?: mutableSetOf()
    private var blockPlace = existing?.blockPlace ?: true
    private var blockUse = existing?.blockUse ?: true
    /**
     * One column with six visible rows and a 20-pixel pitch, which matches the rowH + 2 spacing
     * used by the list.
     */
    private val sb = GridScroller(cols = 1, visibleRows = 6, pitch = 20)
    private val scrollOffset get() = sb.firstRow

    private val pw = 400
    private val ph = 250
    private val rowH = 18
    private val maxVisible = 6
    /**
     * Recomputed on every access from the current screen size, so the panel stays centred when the
     * window is resized.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private val listY get() = py + 64
    private val botY get() = py + ph - 28

    /**
     * With several ids the title shows only the count; with one id it looks that item up in the
     * registry and shows its stack name.
     */
    private fun title(): String = if (itemIds.size > 1)
        "ตั้งกฎแบน ${itemIds.size} ไอเทม"
    else {
        val item = class_7923.field_41178.method_10223(class_2960.method_60654(itemIds.first()))
        "ตั้งกฎแบน: ${item.method_7854().method_7964().string}"
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        val px = this.px; val py = this.py

        ImageUi.panel(context, px, py, pw, ph)

        // ESC hint top-left
        context.method_51433(field_22793, "‹ ESC", px + 10, py + 7, 0x8A8A92, false)
        // Centered title
        GameUi.title(context, field_22793, "BAN RULE", px + pw / 2, py + 3)

        // Target item(s)
        GameUi.centerText(context, field_22793, "§7${title()}", px, py + 18, pw, 9, 0xFFFFFF)

        // Place/Use toggles
        context.method_25303(field_22793, "§fห้าม:", px + 16, py + 32, 0xFFFFFF)
        // These rectangles must stay identical to the ones hit-tested in the click handler, or
        // clicks will land on the wrong toggle.
        ImageUi.btn(context, field_22793, px + 60, py + 28, 110, 16,
            if (blockPlace) "§aPlace: ON" else "§7Place: OFF",
            if (blockPlace) 0x99225522.toInt() else 0x88333344.toInt(), 0xCC44AA44.toInt(), mouseX, mouseY)
        ImageUi.btn(context, field_22793, px + 176, py + 28, 110, 16,
            if (blockUse) "§aUse: ON" else "§7Use: OFF",
            if (blockUse) 0x99225522.toInt() else 0x88333344.toInt(), 0xCC44AA44.toInt(), mouseX, mouseY)

        context.method_25303(field_22793, "§fเลือกโลกที่ห้าม §7(คลิกเพื่อติ๊ก — เลือกได้หลายโลก):", px + 16, py + 50, 0xFFFFFF)

        val dims = data.dimensions
        sb.update(dims.size)
        // Clips drawing to the six-row band, 6 × 20 = 120 pixels high, so rows shifted by the
        // sub-row scroll offset don't spill outside the list.
        context.method_44379(px + 8, listY, px + pw - 8, listY + maxVisible * (rowH + 2))
        // Runs to maxVisible inclusive, so seven rows are drawn; with subPx at 10 the top row is
        // half hidden and the seventh row fills the gap left at the bottom.
        for (i in 0..maxVisible) {
            val idx = i + scrollOffset
            if (idx >= dims.size) break
            val dim = dims[idx]
            val ry = listY + i * (rowH + 2) - sb.subPx
            val on = selectedDims.contains(dim)
            val hov = ImageUi.hit(px + 16, ry, pw - 32, rowH, mouseX, mouseY)
            val bg = if (on) 0x88225522.toInt() else if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
            context.method_25296(px + 16, ry, px + pw - 16, ry + rowH, bg, ImageUi.darker(bg))
            val mark = if (on) "§a✔" else "§8✘"
            context.method_25303(field_22793,
                "$mark §f${prettyDim(dim)} §8($dim)", px + 22, ry + 5, 0xFFFFFF)
        }
        context.method_44380()
        sb.render(context, px + pw - 9, listY, maxVisible * (rowH + 2) - 2, mouseX, mouseY)
        // Bottom bar
        ImageUi.btn(context, field_22793, px + 16, botY, 90, 18,
            "§7Cancel", 0x99333344.toInt(), 0xCC555577.toInt(), mouseX, mouseY)
        ImageUi.btn(context, field_22793, px + pw - 106, botY, 90, 18,
            "§aSave", 0x99225522.toInt(), 0xCC44AA44.toInt(), mouseX, mouseY)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    /**
     * Drops the namespace and title-cases each underscore-separated word, for example
     * "minecraft:the_nether" becomes "The Nether".
     */
    private fun prettyDim(dim: String): String =
        dim.substringAfterLast(':').split('_').joinToString(" ") { w ->
            w.replaceFirstChar { it.uppercaseChar() }
        }

    override fun method_25421(): Boolean = false

    /**
     * The scrollbar gets the drag first, and the event is passed on only when it doesn't use it.
     */
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        sb.dragged(my) || super.method_25403(mx, my, b, dx, dy)

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean =
        sb.released() || super.method_25406(mx, my, b)

    /**
     * Wheel movement always scrolls the list and is always reported as handled.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { sb.scrolled(v); return true }
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; every other button goes straight to the base
        // class.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        if (sb.clicked(mouseX, mouseY)) return true
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        val client = class_310.method_1551()
        if (ImageUi.hit(px + 60, py + 28, 110, 16, mx, my)) { blockPlace = !blockPlace; return true }
        if (ImageUi.hit(px + 176, py + 28, 110, 16, mx, my)) { blockUse = !blockUse; return true }
        val dims = data.dimensions
        for (i in 0..maxVisible) {
            val idx = i + scrollOffset; if (idx >= dims.size) break
            val ry = listY + i * (rowH + 2) - sb.subPx
            // Rows that are partly outside the clipped band are skipped, so a row can't be toggled
            // through its hidden part.
            if (ry < listY || ry + rowH > listY + maxVisible * (rowH + 2)) continue
            if (!ImageUi.hit(px + 16, ry, pw - 32, rowH, mx, my)) continue
            // remove returns false when the dimension was absent, so this single line toggles it
            // on or off.
            val dim = dims[idx]; if (!selectedDims.remove(dim)) selectedDims.add(dim)
            return true
        }
        if (ImageUi.hit(px + 16, botY, 90, 18, mx, my)) { client.method_1507(parent); return true }
        if (ImageUi.hit(px + pw - 106, botY, 90, 18, mx, my)) {
            // Without at least one dimension and one of Place or Use, Save writes nothing and
            // behaves like Cancel.
            if (selectedDims.isNotEmpty() && (blockPlace || blockUse)) {
                for (id in itemIds) {
                    // Reuses the first rule already stored for this id, or else creates a new one
                    // and appends it to the config.
                    val rule = data.config.itemBans.find { it.itemId == id }
                        ?: ItemBanRule().also { it.itemId = id; data.config.itemBans.add(it) }
                    // Each rule gets its own list copy, so rules never share the screen's set.
                    rule.dimensions = selectedDims.toMutableList()
                    rule.blockPlace = blockPlace; rule.blockUse = blockUse
                }
            }
            client.method_1507(parent); return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Key code 256 is GLFW's Escape key; it returns to the parent screen without saving.
        if (k == 256) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(k, s, m)
    }
}
