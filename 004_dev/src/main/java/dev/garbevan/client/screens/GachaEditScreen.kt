/*
 * Shows one gacha's reward pool as a scrolling list and lets the user add, open and reorder
 * settings for entries, toggle boost and step its multiplier. The constructor stores only an
 * index, so each draw and click looks the gacha up again in the client config. The init method
 * computes every button rectangle and the list area. Render redraws everything and rebuilds the
 * clickable row rectangles, which the click handler then tests. Boost changes are saved with
 * ClientGacha.sendSave at once, while pool additions go to the local list only.
 */
package dev.garbevan.client.screens

import dev.garbevan.client.ClientGacha
import dev.garbevan.client.ClientItems
import dev.garbevan.config.Gacha
import dev.garbevan.config.RewardEntry
import dev.garbevan.network.GachaHistoryRequestPayload
import dev.melrito.client.GridScroller
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Pool editor for one gacha. The "+ Item" / "+ Pokemon" buttons append a new
 * entry to the pool; clicking an entry opens [EntryEditScreen]. The pool list
 * scrolls; each entry's chance is either explicit or auto.
 */
@Environment(EnvType.CLIENT)
class GachaEditScreen(private val parent: class_437, private val gachaIdx: Int) :
    class_437(class_2561.method_43470("Gacha Edit")) {

    /**
     * Returns null when the index is out of range; render then closes the screen and clicks fall
     * through to the superclass.
     */
    private fun gacha(): Gacha? = ClientGacha.config.gachas.getOrNull(gachaIdx)

    private val panelW = 340; private val panelH = 250; private val rowH = 20
    private var px = 0; private var py = 0
    private var listX = 0; private var listY = 0; private var listW = 0; private var visibleRows = 0
    /**
     * Starts with 7 visible rows, the count init computes for this panel height, so init normally
     * keeps this instance.
     */
    private var bar = GridScroller(1, 7, 22)

    /**
     * Each rectangle is [x, y, width, height], all zero until init fills it in.
     */
    private var bAddItem = IntArray(4)
    private var bAddPoke = IntArray(4)
    private var bSettings = IntArray(4)
    private var bBack = IntArray(4)
    private var bHistory = IntArray(4)
    /** Boost toggle + a [−]/[+] stepper for the boost multiplier. */
    private var bBoost = IntArray(4)
    private var bMulMinus = IntArray(4)
    private var bMulPlus = IntArray(4)
    /**
     * Pairs of pool index and on-screen rectangle, rebuilt on every render and read by the click
     * handler.
     */
    private val rowRects = ArrayList<Pair<Int, IntArray>>()

    override fun method_25421() = false

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        // Three buttons with two 4px gaps inside 16px margins: (340 - 32 - 9) / 3 = 99, so the
        // buttons start at px+16, px+119 and px+223.
        val bw = (panelW - 32 - 9) / 3
        bAddItem = intArrayOf(px + 16, py + 28, bw, 18)
        bAddPoke = intArrayOf(px + 16 + bw + 4, py + 28, bw, 18)
        bSettings = intArrayOf(px + 16 + (bw + 4) * 2 + 1, py + 28, bw, 18)

        // [−][+] at the right of the toggle row, then the toggle fills the rest.
        bMulPlus = intArrayOf(px + panelW - 16 - 20, py + 50, 20, 16)
        // With a 340 panel the minus button spans px+280 to px+300 and plus spans px+304 to
        // px+324; the 260-wide toggle ends at px+276.
        bMulMinus = intArrayOf(px + panelW - 16 - 44, py + 50, 20, 16)
        bBoost = intArrayOf(px + 16, py + 50, panelW - 32 - 48, 16)

        listX = px + 16; listY = py + 72; listW = panelW - 32 - 6
        // (250 - 72 - 36) / 20 = 7 rows, leaving room for the header rows above and the
        // Back/History row below.
        visibleRows = ((panelH - 72 - 36) / rowH)
        // The scroller is only rebuilt when the row count changes, so re-running init at the same
        // size keeps the same object.
        if (bar.visibleRows != visibleRows) bar = GridScroller(1, visibleRows, rowH)
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
        bHistory = intArrayOf(px + panelW - 16 - 80, py + panelH - 26, 80, 18)
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(g, mouseX, mouseY, delta)
        Ui.panel(g, px, py, panelW, panelH)
        // Background and panel are already drawn before a missing gacha closes the screen.
        val gacha = gacha() ?: run { method_25419(); return }

        // Warn when the explicit chances add up to more than 100%.
        val explicitSum = gacha.pool.filter { it.chance >= 0 }.sumOf { it.chance }
        val warn = if (explicitSum > 100.0) " §c⚠ รวม ${fmtW(explicitSum)}%" else ""
        g.method_27534(field_22793,
            Ui.colorize("§6§l${Ui.trimEllipsis(field_22793, gacha.name, 180)} §7— พูล (${gacha.pool.size})${warn}") as class_2561,
            px + panelW / 2, py + 12, 0xFFFFFF)

        Ui.button(g, field_22793, bAddItem, "+ Item", mouseX, mouseY, 0xCC1F4D1F.toInt())
        Ui.button(g, field_22793, bAddPoke, "§a+ Pokemon", mouseX, mouseY, 0xCC1F4D1F.toInt())
        Ui.button(g, field_22793, bSettings, "§bSettings", mouseX, mouseY)

        // Row 2: boost toggle (full width minus the ×N stepper).
        val boostLbl = if (gacha.boostEnabled) {
            "§eBoost §7ผู้เล่นเลือกเพิ่มเรท: §aON §7· §e×" + String.format(Locale.ROOT, "%.1f", gacha.boostMultiplier)
        } else "§7Boost ผู้เล่นเลือกเพิ่มเรท: §cOFF"
        Ui.button(g, field_22793, bBoost, Ui.trimEllipsis(field_22793, boostLbl, bBoost[2] - 8), mouseX, mouseY,
            if (gacha.boostEnabled) 0xCC6A5A1A.toInt() else 0xFF27272C.toInt(), gacha.boostEnabled)
        Ui.button(g, field_22793, bMulMinus, "§c−", mouseX, mouseY)
        Ui.button(g, field_22793, bMulPlus, "§a+", mouseX, mouseY)

        rowRects.clear()
        val pool = gacha.pool
        // Looked up by entry id below; an id absent from the map shows as auto 0%.
        val chances = gacha.effectiveChances()
        bar.update(pool.size)
        val listBottom = listY + visibleRows * rowH
        // Clips drawing to the list area so rows shifted by the sub-row scroll offset are cut at
        // the edges.
        g.method_44379(listX, listY, listX + listW, listBottom)
        // The range is inclusive, drawing one extra row so a partly scrolled-in row at the bottom
        // still appears.
        for (i in 0..visibleRows) {
            val idx = bar.firstRow + i
            if (idx >= pool.size) break
            val e = pool[idx]
            val y = listY + i * rowH - bar.subPx
            g.method_25294(listX, y, listX + listW, y + rowH - 2, 0xFF1E1E22.toInt())
            Ui.border(g, listX, y, listW, rowH - 2, 0x33FFFFFF.toInt())
            val eff = chances[e.id] ?: 0.0
            val chanceLbl = if (e.chance >= 0) "§a${fmtW(e.chance)}%" else "§7auto ${fmtW(eff)}%"
            if (e.type == "pokemon") {
                val sh = if (e.shinyChance > 0) " §e✨${fmtW(e.shinyChance)}%" else ""
                val tag = "§f${e.species}" + (if (e.minPerfectIv > 0) " §7IV${e.minPerfectIv}" else "") + sh
                g.method_27535(field_22793, Ui.colorize("§d● $tag  $chanceLbl") as class_2561, listX + 6, y + 6, 0xFFFFFF)
            } else {
                val st: class_1799 = ClientItems.decode(e.itemNbt)
                g.method_51427(st, listX + 4, y + 1)
                val nm = if (st.method_7960()) "§c(ไอเทมหาย)" else "§f" + st.method_7964().string
                val txt = Ui.trimEllipsis(field_22793, nm, listW - 110) + "  $chanceLbl"
                g.method_27535(field_22793, Ui.colorize(txt) as class_2561, listX + 24, y + 6, 0xFFFFFF)
            }
            // Only rows fully inside the list area get a hit rectangle, so partly clipped rows
            // cannot be clicked.
            if (y >= listY && y + rowH - 2 <= listBottom) rowRects += idx to intArrayOf(listX, y, listW, rowH - 2)
        }
        g.method_44380()
        if (pool.isEmpty()) g.method_27535(field_22793,
            Ui.colorize("§8(พูลว่าง — เพิ่มไอเทม/โปเกม่อน)") as class_2561, listX + 4, listY + 4, 0xAAAAAA)
        bar.render(g, listX + listW + 2, listY, visibleRows * rowH, mouseX, mouseY)

        Ui.button(g, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        Ui.button(g, field_22793, bHistory, "§bHistory", mouseX, mouseY)
        super.method_25394(g, mouseX, mouseY, delta)
    }

    /**
     * Rounds to one decimal and clamps to 1.1..2.0: 1.95 + 0.1 = 2.05 rounds to 2.1 and is clamped
     * to 2.0; 1.1 - 0.1 gives 1.0, raised back to 1.1.
     */
    private fun stepMult(v: Double, d: Double): Double = ((Math.round((v + d) * 10.0) / 10.0)).coerceIn(1.1, 2.0)
    /**
     * Whole numbers print without decimals (25.0 gives "25"), others with two (12.5 gives
     * "12.50").
     */
    private fun fmtW(w: Double): String = if (w == w.toLong().toDouble()) w.toLong().toString() else "%.2f".format(w)

    /**
     * The scroll is always consumed, wherever the pointer is.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { bar.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        // The scroller gets the drag first and the superclass only sees it when the scroller
        // declines.
        if (bar.dragged(my)) return true; return super.method_25403(mx, my, b, dx, dy)
    }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (bar.released()) return true; return super.method_25406(mx, my, b)
    }
    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        // Only the left button is handled; the scroller is tested before any button so its area
        // takes priority.
        if (b == 0) {
            if (bar.clicked(mx, my)) return true
            val g = gacha() ?: return super.method_25402(mx, my, b)
            if (Ui.hit(bAddItem, mx, my)) {
                // The callback runs later, when the add screen returns its result, and appends
                // through addEntry.
                field_22787?.method_1507(AddItemScreen(this) { nbt ->
                    addEntry(RewardEntry(type = "item", itemNbt = nbt))
                }); return true
            }
            if (Ui.hit(bAddPoke, mx, my)) {
                field_22787?.method_1507(AddPokemonScreen(this) { sp, iv, pct, alpha ->
                    addEntry(RewardEntry(type = "pokemon", species = sp, minPerfectIv = iv, shinyChance = pct, alphaChance = alpha))
                }); return true
            }
            if (Ui.hit(bSettings, mx, my)) { field_22787?.method_1507(GachaSettingsScreen(this, gachaIdx)); return true }
            // Each boost change is saved straight away with ClientGacha.sendSave.
            if (Ui.hit(bBoost, mx, my)) { g.boostEnabled = !g.boostEnabled; ClientGacha.sendSave(); return true }
            if (Ui.hit(bMulMinus, mx, my)) { g.boostMultiplier = stepMult(g.boostMultiplier, -0.1); ClientGacha.sendSave(); return true }
            if (Ui.hit(bMulPlus, mx, my)) { g.boostMultiplier = stepMult(g.boostMultiplier, 0.1); ClientGacha.sendSave(); return true }
            // Uses the rectangles from the last render, so the clicked index matches what was on
            // screen.
            for ((idx, r) in rowRects) if (Ui.hit(r, mx, my)) {
                field_22787?.method_1507(EntryEditScreen(this, gachaIdx, idx)); return true
            }
            if (Ui.hit(bHistory, mx, my)) {
                // Save pending local edits, then request this gacha's history from the server.
                ClientGacha.sendSave()
                ClientPlayNetworking.send(
                    GachaHistoryRequestPayload(g.id, "", 0))
                return true
            }
            if (Ui.hit(bBack, mx, my)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx, my, b)
    }

    /**
     * Looks the gacha up again when called, so if the index no longer resolves the entry is
     * dropped without error.
     */
    private fun addEntry(e: RewardEntry) { gacha()?.pool?.add(e) }
}
