/*
 * An editor for one boss's daily spawn times and the set of weekdays they apply to. It works in
 * place on the entry at bossIdx in ClientBoss.config. The layout hook fixes every rectangle from
 * the window size, the draw pass renders them and rebuilds delRects from the rows it drew, and the
 * click handler hit-tests the same rectangles in a fixed order while mutating b.days and
 * b.spawnTimes directly. Edits are only sent through ClientBoss.sendSave when the screen is left.
 */
package dev.solrovio.client.screens

import dev.solrovio.client.ClientBoss
import dev.solrovio.config.BossSpawnTime
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class SpawnTimesScreen(private val parent: class_437, private val bossIdx: Int) : class_437(class_2561.method_43470("Spawn Times")), UiAutoScale {
    /**
     * Each need adds an 8-pixel margin on every side of the panel.
     */
    override fun uiNeedW() = panelW + 16; override fun uiNeedH() = panelH + 16
    private var px = 0; private var py = 0
    private val panelW = 300; private val panelH = 274
    private var listX = 0; private var listY = 0; private var listW = 0; private val rowH = 16; private var visibleRows = 0
    private var scroll = 0
    /**
     * Pending time shown by the picker; it changes the boss only when Add is clicked.
     */
    private var newHour = 12; private var newMin = 0
    private var bHrMinus = IntArray(4); private var bHrPlus = IntArray(4)
    private var bMinMinus = IntArray(4); private var bMinPlus = IntArray(4)
    private var bAdd = IntArray(4); private var bBack = IntArray(4)
    private val dayBtns = Array(7) { IntArray(4) }
    /**
     * Filled during each draw with the spawnTimes index and Del rectangle of every row drawn, so
     * clicks act on what was last shown.
     */
    private val delRects = mutableListOf<Pair<Int, IntArray>>() // index, rect

    /**
     * Lazy so that visibleRows is read after layout has set it to (274 - 86 - 36) / 16 = 9; that
     * value depends only on constants, so later layouts never disagree with it.
     */
    private val rl: RowList by lazy { RowList(this.rowH, this.visibleRows) }

    /**
     * Null when bossIdx no longer points at an entry.
     */
    private fun boss() = ClientBoss.config.bosses.getOrNull(bossIdx)

    override fun method_25426() {
        px = (this.field_22789 - panelW) / 2; py = (this.field_22790 - panelH) / 2
        bHrMinus = intArrayOf(px + 40, py + 30, 16, 16)
        bHrPlus = intArrayOf(px + 90, py + 30, 16, 16)
        bMinMinus = intArrayOf(px + 140, py + 30, 16, 16)
        bMinPlus = intArrayOf(px + 190, py + 30, 16, 16)
        // Width is 300 - 16 - 204 - 16 = 64, so the button ends at px + 284 and keeps a 16-pixel
        // right margin.
        bAdd = intArrayOf(px + 220, py + 30, panelW - 16 - 204 - 16, 16)
        // Integer division gives 268 / 7 = 38, so each day button is 36 wide with a 2-pixel gap.
        val dw = (panelW - 32) / 7
        for (i in 0 until 7) dayBtns[i] = intArrayOf(px + 16 + i * dw, py + 54, dw - 2, 16)
        listX = px + 16; listY = py + 86; listW = panelW - 32 - 6
        visibleRows = (panelH - 86 - 36) / rowH
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
    }

    /**
     * Pads to two digits, e.g. 7 becomes "07".
     */
    private fun two(n: Int) = n.toString().padStart(2, '0')

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        Ui.panel(g, px, py, panelW, panelH)
        // With the boss gone, the screen closes through the same save-and-return path as Back.
        val b = boss() ?: run { method_25419(); return }
        Ui.title(g, field_22793, Ui.colorize("§fSpawn Times"), px + panelW / 2, py + 12, 0xFFFFFF)
        Ui.button(g, field_22793, bHrMinus, "§c−", mx, my)
        g.method_27534(field_22793, Ui.colorize("§f${two(newHour)}"), px + 73, py + 34, 0xFFFFFF)
        Ui.button(g, field_22793, bHrPlus, "§a+", mx, my)
        g.method_27534(field_22793, Ui.colorize("§7:"), px + 123, py + 34, 0xFFFFFF)
        Ui.button(g, field_22793, bMinMinus, "§c−", mx, my)
        g.method_27534(field_22793, Ui.colorize("§f${two(newMin)}"), px + 173, py + 34, 0xFFFFFF)
        Ui.button(g, field_22793, bMinPlus, "§a+", mx, my)
        Ui.button(g, field_22793, bAdd, "§a+ Add", mx, my, -0x33e0b2e1)

        val selDays = b.days
        for (i in 0 until 7) {
            val on = i in selDays
            Ui.button(g, field_22793, dayBtns[i], (if (on) "§a" else "§7") + DAY_LABELS[i], mx, my, if (on) -0x33e0b2e1 else -0xD8D8D4)
        }
        if (selDays.isEmpty()) g.method_27534(field_22793, Ui.colorize("§8(no day selected = every day)"), px + panelW / 2, py + 73, 0x888888)
        // The day set belongs to the boss rather than to a single time, so every row shows this
        // same string, ordered Sun through Sat by index.
        val daysStr = if (selDays.isEmpty()) "Every day" else selDays.sorted().joinToString(", ") { DAY_LABELS[it] }

        delRects.clear()
        val times = b.spawnTimes
        // The row index i is a position in times, which is what the Del handler later removes.
        rl.draw(g, times.size, listX, listY, listW, listX + listW + 2, mx, my) { i, y, rowMx, rowMy ->
            val t = times[i]
            GameUi.inset(g, listX, y, listW, rowH - 2)
            g.method_27535(field_22793, Ui.colorize("§f${two(t.hour)}:${two(t.minute)} §7— $daysStr"), listX + 6, y + 3, 0xFFFFFF)
            val d = intArrayOf(listX + listW - 40, y, 40, rowH - 2)
            Ui.button(g, field_22793, d, "§cDel", rowMx, rowMy, -0x33a5e5e6)
            delRects.add(i to d)
        }
        if (times.isEmpty()) g.method_27535(field_22793, Ui.colorize("§8(no spawn times yet)"), listX + 4, listY + 4, 0xAAAAAA)

        Ui.button(g, field_22793, bBack, "§7‹ Back", mx, my)
        super.method_25394(g, mx, my, pt)
    }

    /**
     * Scrolling is always consumed, whatever the pointer position.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { rl.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean { if (rl.dragged(my)) return true; return super.method_25403(mx, my, b, dx, dy) }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean { if (rl.released()) return true; return super.method_25406(mx, my, b) }
    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        if (btn == 0) {
            if (rl.clicked(mx, my)) return true
            if (!rl.inside(mx, my)) delRects.clear()
            val b = boss() ?: return super.method_25402(mx, my, btn)
            // Adding 23 modulo 24 steps back one hour with wrap-around, e.g. 0 becomes 23.
            if (Ui.hit(bHrMinus, mx, my)) { newHour = (newHour + 23) % 24; return true }
            if (Ui.hit(bHrPlus, mx, my)) { newHour = (newHour + 1) % 24; return true }
            // Adding 55 modulo 60 steps back 5 minutes, e.g. 0 becomes 55. Minutes start at 0 and
            // only move by 5, so they stay multiples of 5.
            if (Ui.hit(bMinMinus, mx, my)) { newMin = (newMin + 55) % 60; return true }
            if (Ui.hit(bMinPlus, mx, my)) { newMin = (newMin + 5) % 60; return true }
            // Set add returns false when the day is already present, so a click toggles that day.
            for (i in 0 until 7) if (Ui.hit(dayBtns[i], mx, my)) { if (!b.days.add(i)) b.days.remove(i); return true }
            if (Ui.hit(bAdd, mx, my)) {
                // An exact duplicate is ignored. Sorting by hour and then minute keeps the list
                // ordered, e.g. 09:30 lands between 08:00 and 12:00.
                if (b.spawnTimes.none { it.hour == newHour && it.minute == newMin }) {
                    b.spawnTimes.add(BossSpawnTime(newHour, newMin)); b.spawnTimes.sortWith(compareBy({ it.hour }, { it.minute }))
                }
                return true
            }
            // Returns after a single removal, so shifted indices are never used before the next
            // draw rebuilds delRects.
            for ((idx, r) in delRects) if (Ui.hit(r, mx, my)) { b.spawnTimes.removeAt(idx); return true }
            if (Ui.hit(bBack, mx, my)) { leave(); return true }
        }
        return super.method_25402(mx, my, btn)
    }

    /**
     * The save is sent even when there is no client to switch screens with.
     */
    private fun leave() { ClientBoss.sendSave(); field_22787?.method_1507(parent) }

    /**
     * Closing by any route also saves and returns to parent.
     */
    override fun method_25419() { leave() }
    override fun method_25421() = false

    companion object {
        private val DAY_LABELS = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
    }
}
