/*
 * Edits up to four move slots of the boss at bossIdx in ClientBoss.config. Init copies that boss's
 * moves into slots and requests the legal moves for its species and form. Clicking a slot opens a
 * ListPickScreen whose callback writes the slot and commits at once. Returning here runs init
 * again and reloads slots from the boss, so that commit is what keeps a pick. Back and close
 * commit and then send the save.
 */
package dev.solrovio.client.screens

import dev.solrovio.client.ClientBoss
import dev.solrovio.config.Boss
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Pick the boss's moves (max 4) from the legal move list. */
@Environment(EnvType.CLIENT)
class MovesScreen(private val parent: class_437, private val bossIdx: Int) : class_437(class_2561.method_43470("Moves")), UiAutoScale {
    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16
    private val panelW = 280
    private val panelH = 180
    private var px = 0; private var py = 0
    private val slotBtns = Array(4) { IntArray(4) }
    private var bBack = IntArray(4)
    private val slots = Array(4) { "" }                // move ids

    private fun getW() = panelW - 32
    private fun boss(): Boss? = ClientBoss.config.bosses.getOrNull(bossIdx)

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        for (i in 0..3) slotBtns[i] = intArrayOf(px + 16, py + 34 + i * 22, getW(), 18)
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)

        // With no boss at bossIdx the layout stays, but slots are not loaded and no legal list is
        // requested.
        val b = boss() ?: return
        for (i in 0..3) slots[i] = b.moves.getOrNull(i) ?: ""
        ClientBoss.requestLegal(b.species, b.form)
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        Ui.title(c, field_22793, Ui.colorize("§fMoves §7(max 4)"), px + panelW / 2, py + 12, 0xFFFFFF)
        for (i in 0..3) {
            val cur = slots[i]
            val lbl = if (cur.isBlank()) "§8— Empty —" else "§f" + ClientBoss.moveLabel(cur)
            Ui.button(c, field_22793, slotBtns[i], "§7${i + 1}. $lbl", mouseX, mouseY)
        }
        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    private fun commit() {
        val out = LinkedHashSet<String>()
        // LinkedHashSet drops duplicates but keeps first order, so slots ["a", "", "a", "b"]
        // become moves ["a", "b"], which the next init shows in slots 1 and 2.
        slots.filter { it.isNotBlank() }.forEach { out += it }
        boss()?.let { it.moves = out.take(4).toMutableList() }
    }

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        if (btn == 0) {
            for (i in 0..3) if (Ui.hit(slotBtns[i], mx, my)) {
                // The empty value comes first so a slot can be cleared. legalMoves is read at
                // click time, so moves that arrive later appear only on the next click.
                val opts = listOf("" to "— None —") + ClientBoss.legalMoves.map { it to ClientBoss.moveLabel(it) }
                field_22787?.method_1507(ListPickScreen(this, "Move " + (i + 1), opts, slots[i]) { v -> slots[i] = v; commit() })
                return true
            }
            // Picks are committed locally as they happen; sendSave is reached only through Back or
            // close.
            if (Ui.hit(bBack, mx, my)) { commit(); ClientBoss.sendSave(); field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, btn)
    }
    override fun method_25419() { commit(); ClientBoss.sendSave(); field_22787?.method_1507(parent) }
    override fun method_25421() = false
}
