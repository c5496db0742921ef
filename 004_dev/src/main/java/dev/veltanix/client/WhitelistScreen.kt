/*
 * Shows the protected-item list held in data.config.protectedItems as a scrollable panel of rows,
 * each with an icon, name, id and remove button, plus Add and Done buttons below. Drawing and
 * click handling work out row positions the same way, from getListY, the scroller's firstRow and
 * subPx, so a click on a button hits the row drawn there. Edits change the list in place. Add
 * opens ItemPickerScreen, whose callback merges the picked ids and reopens this screen, while Done
 * and key code 256 return to parent.
 */
package dev.veltanix.client

import dev.veltanix.config.ClearlagMenuData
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

/** OP: รายการไอเทมสำคัญที่ห้ามลบ (คลิกเพื่อเพิ่ม/ลบ) — ต้องกด Save ที่หน้าหลักเองหลังแก้เสร็จ */
@Environment(EnvType.CLIENT)
class WhitelistScreen(private val parent: class_437?, private val data: ClearlagMenuData)
    : class_437(class_2561.method_43470("Item Whitelist")) {

    private val scroller = GridScroller(1, 7, 24)
    private fun getScrollOffset() = scroller.firstRow
    /**
     * The panel is centred on these sizes; for example, a screen 854 pixels wide gives px = (854 -
     * 420) / 2 = 217.
     */
    private val pw = 420
    private val ph = 260
    private val rowH = 22
    /**
     * Rows are rowH + 2 = 24 pixels apart, so the list area is 7 * 24 = 168 pixels tall and starts
     * 30 pixels below the panel top.
     */
    private val maxVisible = 7

    /** true when the row at [ry] lies fully inside the visible list area */
    private fun whole(ry: Int) = ry >= getListY() && ry + rowH <= getListY() + maxVisible * (rowH + 2)

    private fun getPx() = (this.field_22789 - pw) / 2
    private fun getPy() = (this.field_22790 - ph) / 2
    private fun getListY() = getPy() + 30
    private fun getBotY() = getPy() + ph - 28

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        val px = getPx(); val py = getPy()
        ImageUi.panel(context, px, py, pw, ph)
        context.method_51433(this.field_22793, "‹ ESC", px + 10, py + 7, 0x8A8A92, false)
        GameUi.title(context, this.field_22793, "ITEM WHITELIST", px + pw / 2, py + 3)

        val whitelist = data.config.protectedItems
        if (whitelist.isEmpty()) {
            context.method_25300(this.field_22793, "§7ยังไม่มี — กด Add เพื่อเพิ่มไอเทมสำคัญ", px + pw / 2, getListY() + 40, 0xFFFFFF)
        }

        // The scroller gets the current item count each frame, before firstRow and subPx are read
        // below.
        scroller.update(whitelist.size)
        val scOff = getScrollOffset()
        context.method_44379(px + 12, getListY(), px + pw - 8, getListY() + maxVisible * (rowH + 2))
        // The range is inclusive, so up to maxVisible + 1 rows are drawn and a partly shown row
        // can fill the gap left when subPx shifts rows upward.
        for (i in 0..maxVisible) {
            val idx = i + scOff
            if (idx >= whitelist.size) break
            val id = whitelist[idx]
            val ry = getListY() + i * (rowH + 2) - scroller.subPx
            context.method_25296(px + 12, ry, px + pw - 12, ry + rowH, 0xFF1E1E22.toInt(), ImageUi.darker(0xFF1E1E22.toInt()))
            // The stack is built from the registry entry for the stored id string and gives both
            // the icon and the display name.
            val stack = class_7923.field_41178.method_10223(class_2960.method_60654(id)).method_7854()
            context.method_51427(stack, px + 16, ry + 3)
            context.method_25303(this.field_22793, "§f${stack.method_7964().string}", px + 38, ry + 3, 0xFFFFFF)
            context.method_25303(this.field_22793, "§8$id", px + 38, ry + 13, 0xFFFFFF)
            ImageUi.btn(context, this.field_22793, px + pw - 50, ry + 3, 34, 16, "§cX", 0x99551111.toInt(), 0xCCAA2222.toInt(), mouseX, mouseY)
        }
        context.method_44380()
        scroller.render(context, px + pw - 9, getListY(), maxVisible * (rowH + 2) - 2, mouseX, mouseY)


        ImageUi.btn(context, this.field_22793, px + 16, getBotY(), 90, 18, "§a+ Add", 0x99225522.toInt(), 0xCC44AA44.toInt(), mouseX, mouseY)
        ImageUi.btn(context, this.field_22793, px + pw - 106, getBotY(), 90, 18, "§fDone", 0x99333344.toInt(), 0xCC555577.toInt(), mouseX, mouseY)
        context.method_25300(this.field_22793, "§8อย่าลืมกด Save ที่หน้าหลักหลังแก้เสร็จ", px + pw / 2, py + ph - 44, 0xFFFFFF)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { scroller.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean = scroller.dragged(my) || super.method_25403(mx, my, b, dx, dy)
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean = scroller.released() || super.method_25406(mx, my, b)
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        val minecraft = class_310.method_1551()
        val whitelist = data.config.protectedItems

        // The scrollbar is tested first, so a click on it never reaches the rows or buttons.
        if (scroller.clicked(mouseX, mouseY)) return true

        val scOff = getScrollOffset()
        // Row positions repeat the render loop's arithmetic, and whole() skips rows cut off at
        // either edge, so only fully visible remove buttons respond.
        for (i in 0..maxVisible) {
            val idx = i + scOff
            if (idx >= whitelist.size) break
            val ry = getListY() + i * (rowH + 2) - scroller.subPx
            // Returning at once stops the loop from testing rows whose indices have just shifted.
            if (whole(ry) && ImageUi.hit(getPx() + pw - 50, ry + 3, 34, 16, mx, my)) { whitelist.removeAt(idx); return true }
        }
        if (ImageUi.hit(getPx() + 16, getBotY(), 90, 18, mx, my)) {
            minecraft.method_1507(ItemPickerScreen(this, "เพิ่มไอเทมกันลบ", false, true) { ids ->
                ids.forEach { id -> if (!whitelist.contains(id)) whitelist.add(id) }
                minecraft.method_1507(this)
            })
            return true
        }
        if (ImageUi.hit(getPx() + pw - 106, getBotY(), 90, 18, mx, my)) { minecraft.method_1507(parent); return true }
        return super.method_25402(mouseX, mouseY, button)
    }
    /**
     * This screen does no saving of its own, so leaving by key code 256 or Done keeps only the
     * in-place edits.
     */
    override fun method_25404(k: Int, s: Int, m: Int): Boolean { if (k == 256) { class_310.method_1551().method_1507(parent); return true }; return super.method_25404(k, s, m) }
    override fun method_25421(): Boolean = false
}
