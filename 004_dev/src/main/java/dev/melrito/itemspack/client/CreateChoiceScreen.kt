/*
 * Lets the user name a new pack and create it as one of three types with a single click, sending a
 * "create" edit and returning to the parent screen. method_25426 builds the name field from the
 * centred panel position. Render draws three equal buttons and records which one is hovered, and
 * the click handler turns that hover state plus the trimmed name into the edit.
 */
package dev.melrito.itemspack.client

import dev.melrito.itemspack.EditAction
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * หน้าสร้าง Pack (fixed, not draggable).
 * ให้ตั้งชื่อ แล้วเลือกชนิดแพ็ค: Items Pack / Random Pack / Shiny Coin
 */
@Environment(EnvType.CLIENT)
class CreateChoiceScreen(private val parent: class_437) : class_437(class_2561.method_43470("Create Pack")) {

    /**
     * Null until method_25426 runs; a new field replaces it each time that method runs.
     */
    private var nameField: class_342? = null
    private var px = 0
    private var py = 0
    private var hovItems = false
    private var hovRandom = false
    private var hovShiny = false

    override fun method_25426() {
        super.method_25426()
        px = (field_22789 - W) / 2
        py = (field_22790 - H) / 2
        // Placed below the heading and label at py + 16 + font line height + 16, spanning the
        // panel width minus padding on both sides.
        nameField = class_342(field_22793, px + PAD, py + PAD + field_22793.field_2000 + 16, W - PAD * 2, 18, class_2561.method_43470(""))
            .apply { method_47404(class_2561.method_43470("§7ชื่อแพ็ค...")); method_1880(40); method_25365(true) }
        method_37063(nameField!!)
        method_48265(nameField!!)
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(g, mouseX, mouseY, delta)
        PackUi.drawPanel(g, px, py, W, H)
        g.method_25300(field_22793, "§b+ Create Pack", px + W / 2, py + PAD - 4, 0xFFFFFF)
        g.method_25303(field_22793, "§7ตั้งชื่อ (ไอคอน = ไอเทมที่ถืออยู่):", px + PAD, py + PAD + 8, 0xAAAAAA)

        val by = py + H - PAD - 26
        // Three buttons and two 6 px gaps share the inner width: (280 - 32 - 12) / 3 = 78 px each
        // after integer division.
        val w = (W - PAD * 2 - 12) / 3
        hovItems = PackUi.button(g, px + PAD, by, w, 26, mouseX, mouseY, 0xBB2060CC.toInt(), 0xFF66AAFF.toInt(), "§fItems Pack")
        hovRandom = PackUi.button(g, px + PAD + w + 6, by, w, 26, mouseX, mouseY, 0xBB9020CC.toInt(), 0xFFDD66FF.toInt(), "§fRandom Pack")
        hovShiny = PackUi.button(g, px + PAD + (w + 6) * 2, by, w, 26, mouseX, mouseY, 0xBBB08010.toInt(), 0xFFFFD84A.toInt(), "§fShiny Coin")

        super.method_25394(g, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val name = nameField?.method_1882()?.trim().orEmpty()
            // A blank or all-space name lets the click fall through to super, so no pack is
            // created.
            if ((hovItems || hovRandom || hovShiny) && name.isNotBlank()) {
                // The buttons do not overlap, so at most one hov flag is set and the order here
                // only picks the matching type.
                val type = when { hovItems -> "ITEMS"; hovRandom -> "RANDOM"; else -> "SHINY" }
                ItemsPackClientNet.sendEdit(EditAction(action = "create", type = type, name = name))
                class_310.method_1551().method_1507(parent)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 returns to the parent without creating anything.
        if (keyCode == 256) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false

    companion object {
        const val W = 280
        const val H = 150
        const val PAD = 16
    }
}
