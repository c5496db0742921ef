/*
 * Client-side screen that lists the admin packs held in MailClientState, lets the user select one
 * and enter a count, then appends a PACK ComposeReward to ComposeDraft and returns to the parent
 * screen. Rendering records which row and whether the Add button are under the mouse, and the
 * click handler acts on those values, so clicks follow what the last frame drew. The selection is
 * kept as a pack id rather than an index. Scroll, drag, release and click events go to RowList
 * before anything else.
 */
package dev.melrito.mail.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.mail.ComposeReward
import dev.melrito.mail.ItemNbt
import dev.melrito.mail.MailPackInfo
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Pick an admin ItemsPack and enqueue it as a compose reward. */
@Environment(EnvType.CLIENT)
class ComposeAddPackScreen(private val parent: class_437) : class_437(class_2561.method_43470("Add Pack")) {
    companion object {
        const val W = 300; const val H = 196; const val PAD = 14
        const val LIST_W = 160; const val ROWS = 7; const val RH = 16
    }

    private val fields = HFields()
    /**
     * Two digits at most, starting at "1"; on Add the text is parsed and clamped to 1..64, so "99"
     * becomes 64, "0" becomes 1 and blank becomes 1.
     */
    private val countField = fields.add(HTextField(0, 0, 0, 16, maxLen = 2, digitsOnly = true).also { it.setValue("1") })
    private var px = 0; private var py = 0
    private var scroll = 0; private var selectedId = ""
    private var hovAdd = false
    private var hoveredPack = -1
    /**
     * Re-read on every access and empty while no admin state exists, so the list can change
     * between frames.
     */
    private val packs: List<MailPackInfo> get() = MailClientState.admin?.packs.orEmpty()

    private val rowList = RowList(RH, ROWS)

    override fun method_25426() {
        super.method_25426()
        // Centers the panel; init runs again on resize, so every position derived from px/py is
        // recomputed here.
        px = (field_22789 - W) / 2; py = (field_22790 - H) / 2
        val rx = px + PAD + LIST_W + PAD
        // Places the count field right of the list and stretches it to the right padding: rx =
        // px+188, width = (px+286)-rx = 98.
        countField.x = rx; countField.y = py + PAD + 30; countField.w = (px + W - PAD) - rx
    }

    private fun iconFor(p: MailPackInfo): class_1799 {
        // Falls back to a fixed item when no world registry is available, and also when
        // deserializing the stored SNBT yields an empty stack.
        val reg = class_310.method_1551().field_1687?.method_30349() ?: return class_1799(class_1802.field_8106)
        return ItemNbt.deserialize(p.iconSnbt, reg).let { if (it.method_7960()) class_1799(class_1802.field_8106) else it }
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(g, mouseX, mouseY, delta)
        MailUi.drawPanel(g, px, py, W, H, 0x3AC040FF, 0xC040FF)
        MailUi.title(g, "Add Pack", px + W / 2, py + PAD - 8)
        fields.render(g, field_22793)
        if (packs.isEmpty())
            g.method_25303(field_22793, "§c(no ItemsPack)", px + PAD, py + PAD + 14, 0xFF5555)
        // Reset each frame so that a click only selects a row that was hovered in the latest
        // render.
        hoveredPack = -1
        val listY = py + PAD + 14
        val list = packs
        GameUi.well(g, px + PAD - 1, listY - 1, LIST_W + 2, ROWS * RH + 2)
        rowList.draw(g, list.size, px + PAD, listY, LIST_W, px + PAD + LIST_W + 3, mouseX, mouseY) { i, ry, mx, my ->
            val p = list[i]
            // The hover test is limited to the list width, so the scrollbar strip to the right
            // never marks a row.
            val hov = mx >= px + PAD && mx < px + PAD + LIST_W && my >= ry && my < ry + RH
            if (hov) hoveredPack = i
            val sel = p.id == selectedId
            if (sel || hov) { g.method_25294(px + PAD, ry, px + PAD + LIST_W, ry + RH, 0xFF27272C.toInt()); g.method_25294(px + PAD, ry, px + PAD + 2, ry + RH, 0xFFF2C94C.toInt()) }
            g.method_51427(iconFor(p), px + PAD + 2, ry)
            g.method_51433(field_22793, (if (sel) "§e" else "§f") + trim(p.name, LIST_W - 24), px + PAD + 21, ry + 4, 0xFFFFFF, false)
        }

        // Count + Add
        val rx = px + PAD + LIST_W + PAD
        g.method_25303(field_22793, "§7Count:", rx, py + PAD + 16, 0xAAAAAA)
        hovAdd = MailUi.button(g, px + PAD, py + H - PAD - 22, W - PAD * 2, 22, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§fAdd")
        super.method_25394(g, mouseX, mouseY, delta)
    }

    /**
     * Drops characters until the text plus an ellipsis fits maxW; a very narrow width can leave
     * just the ellipsis.
     */
    private fun trim(t: String, maxW: Int): String { if (field_22793.method_1727(t) <= maxW) return t; var s = t; while (s.isNotEmpty() && field_22793.method_1727(s + "…") > maxW) s = s.dropLast(1); return s + "…" }

    override fun method_25421() = false

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        if (rowList.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean = rowList.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean = rowList.released() || super.method_25406(mouseX, mouseY, button)

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Order matters: the scrollbar gets the click first, then the text field, then a pack
            // row, then the Add button.
            if (rowList.clicked(mouseX, mouseY)) return true
            if (fields.click(mouseX, mouseY)) return true
            if (hoveredPack in packs.indices) { selectedId = packs[hoveredPack].id; return true }
            // Add does nothing until a pack is selected; the click then falls through to the base
            // handler.
            if (hovAdd && selectedId.isNotBlank()) { MailSounds.click(); val count = countField.text.toIntOrNull()?.coerceIn(1, 64) ?: 1; ComposeDraft.rewards.add(ComposeReward("PACK", count = count, packId = selectedId)); class_310.method_1551().method_1507(parent); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Key 256 is the GLFW escape key; it returns to the parent without adding a reward, and other
     * keys go to the count field first.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean { if (keyCode == 256) { MailSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }; if (fields.keyPressed(keyCode, class_437.method_25442())) return true; return super.method_25404(keyCode, scanCode, modifiers) }
    override fun method_25400(chr: Char, modifiers: Int): Boolean = fields.charTyped(chr) || super.method_25400(chr, modifiers)
}
