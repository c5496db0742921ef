/*
 * Edits one NpcDef in place. Two text boxes built at init hold the name and skin. Their text is
 * copied onto the NPC only by applyFields, which runs on Escape and just before the Dialogue or
 * Guide Tour editor opens. The Slim toggle writes to the NPC as soon as it is clicked. Render and
 * the click handler each repeat the same button rectangles, so moving a button means changing
 * both.
 */
package dev.dalvomex.client

import dev.dalvomex.config.NpcDef
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/** Edits one NPC: name, skin and slim model; opens its dialogue and guide tour editors. ESC returns to the admin list. */
@Environment(EnvType.CLIENT)
class NpcEditScreen(private val admin: NpcAdminScreen, private val npc: NpcDef) : class_437(class_2561.method_43470("Edit NPC")) {
    private val pw = 300; private val ph = 140
    /**
     * These are getters, so the panel stays centered after a resize; in a 480 by 270 window the
     * panel's corner is at 90, 65.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private var nameField: class_342? = null
    private var skinField: class_342? = null

    override fun method_25426() {
        super.method_25426()
        // The boxes sit 22 pixels apart from the panel's current corner, and the labels drawn in
        // render sit 3 pixels lower so they line up.
        nameField = field(py + 30, npc.name)
        skinField = field(py + 52, npc.skin)
    }

    private fun field(y: Int, text: String) = class_342(field_22793, px + 70, y, 200, 14, class_2561.method_43470("")).apply {
        // Caps input at 64 characters, fills in the current value and registers the box so the
        // base screen draws it and sends keys to it.
        method_1880(64); method_1852(text); method_37063(this)
    }

    private fun applyFields() {
        nameField?.let { npc.name = it.method_1882() }
        skinField?.let { npc.skin = it.method_1882() }
    }

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        npcPanel(g, px, py, pw, ph)
        g.method_51433(field_22793, "‹ ESC", px + 10, py + 7, 0x8A8A92, false)
        GameUi.title(g, field_22793, "EDIT NPC", px + pw / 2, py + 3)
        g.method_25303(field_22793, "§7Name", px + 14, py + 33, 0xFFFFFF)
        g.method_25303(field_22793, "§7Skin", px + 14, py + 55, 0xFFFFFF)
        npcBtn(g, px + 14, py + 76, 90, 16, if (npc.slim) "Slim: ON" else "Slim: OFF", 0x99113355.toInt(), 0xCC2244AA.toInt(), mx, my)
        npcBtn(g, px + 14, py + 106, 130, 18, "Dialogue", 0x99113355.toInt(), 0xCC2244AA.toInt(), mx, my)
        npcBtn(g, px + 156, py + 106, 130, 18, "Guide Tour", 0x99113355.toInt(), 0xCC2244AA.toInt(), mx, my)
        super.method_25394(g, mx, my, pt)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        val ix = mx.toInt(); val iy = my.toInt()
        if (button == 0) {
            val mc = class_310.method_1551()
            if (hit(ix, iy, px + 14, py + 76, 90, 16)) { NpcSounds.click(); npc.slim = !npc.slim; return true }
            // Name and skin are applied first so the next editor sees the typed values. The
            // dialogue editor gets this screen as its parent, and the tour editor gets both the
            // admin list and this screen.
            if (hit(ix, iy, px + 14, py + 106, 130, 18)) { NpcSounds.click(); applyFields(); mc.method_1507(NpcDialogueScreen(this, npc)); return true }
            if (hit(ix, iy, px + 156, py + 106, 130, 18)) { NpcSounds.click(); applyFields(); mc.method_1507(NpcTourScreen(admin, this, npc)); return true }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        if (k == 256) { NpcSounds.click(); applyFields(); class_310.method_1551().method_1507(admin); return true }
        return super.method_25404(k, s, m)
    }

    override fun method_25421() = false
}
