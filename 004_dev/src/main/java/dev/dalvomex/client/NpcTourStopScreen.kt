/*
 * Edits one NpcTourStop. A text box holds its name, which is written to the stop only when Escape
 * returns to the tour editor. The stop's world and coordinates are shown read-only.
 */
package dev.dalvomex.client

import dev.dalvomex.config.NpcDef
import dev.dalvomex.config.NpcTourStop
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/** Edits a tour stop's name and shows where it lies. ESC returns to the tour editor. */
@Environment(EnvType.CLIENT)
class NpcTourStopScreen(admin: NpcAdminScreen, private val tour: NpcTourScreen, npc: NpcDef, private val stop: NpcTourStop) :
    class_437(class_2561.method_43470("Tour Stop")) {
    private val pw = 300; private val ph = 90
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private var nameField: class_342? = null

    override fun method_25426() {
        super.method_25426()
        // Created at init, so its position follows the centered panel; it takes at most 64
        // characters.
        nameField = class_342(field_22793, px + 70, py + 30, 200, 14, class_2561.method_43470("")).apply {
            method_1880(64); method_1852(stop.name); method_37063(this)
        }
    }

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        npcPanel(g, px, py, pw, ph)
        g.method_51433(field_22793, "‹ Back", px + 10, py + 7, 0x8A8A92, false)
        GameUi.title(g, field_22793, "TOUR STOP", px + pw / 2, py + 3)
        g.method_25303(field_22793, "§7Name", px + 14, py + 33, 0xFFFFFF)
        val p = stop.pos
        // Coordinates are rounded to one decimal, so an x of 12.345 reads as 12.3.
        g.method_25303(field_22793, "§7${p.world} §f${"%.1f %.1f %.1f".format(p.x, p.y, p.z)}", px + 14, py + 55, 0xFFFFFF)
        super.method_25394(g, mx, my, pt)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Returns to the same tour screen object it came from, so the tour editor keeps its state.
        if (k == 256) { NpcSounds.click(); nameField?.let { stop.name = it.method_1882() }; class_310.method_1551().method_1507(tour); return true }
        return super.method_25404(k, s, m)
    }

    /**
     * The game keeps running while this screen is open.
     */
    override fun method_25421() = false
}
