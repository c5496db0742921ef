/*
 * Shows the bosses that belong to one random pool and lets the user schedule, spawn, kill,
 * balance, add, edit, rename and delete them. Members are found by matching poolParentId against
 * the pool's id in ClientBoss.config.bosses, and every change edits that shared list in place.
 * method_25426 lays out fixed button rects as [x, y, w, h] arrays. Each draw rebuilds the per-row
 * edit, rename and delete rects, which the click handler then tests, so clicks hit what was last
 * drawn. Edits reach the server through ClientBoss.sendSave on Back, on close and before a forced
 * spawn.
 */
package dev.solrovio.client.screens

import dev.solrovio.client.ClientBoss
import dev.solrovio.config.Boss
import dev.solrovio.network.BossActionPayload
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

// Manage the bosses of a single random pool. Time/Days here edits the pool
// entry's own schedule (its spawnTimes/days).
@Environment(EnvType.CLIENT)
class PoolEditScreen(private val parent: class_437, private val poolIdx: Int) : class_437(class_2561.method_43470("Pool")), UiAutoScale {
    /**
     * Panel size plus an 8-pixel margin on each side, so 356 by 268.
     */
    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    private val panelW = 340
    private val panelH = 252
    private val rowH = 22
    /**
     * Top-left corner of the centered panel, set in method_25426.
     */
    private var px = 0; private var py = 0
    private var listX = 0; private var listY = 0; private var listW = 0
    private var visibleRows = 0

    /**
     * Returns null once poolIdx is outside the list, for example after entries were removed;
     * render then closes the screen.
     */
    private fun pool(): Boss? = ClientBoss.config.bosses.getOrNull(poolIdx)
    // Members = every boss whose poolParentId names this pool.
    private fun members(): List<IndexedValue<Boss>> {
        val p = pool() ?: return emptyList()
        // Indices are positions in the full bosses list, not in the member list, so the row
        // buttons can address config.bosses directly.
        return ClientBoss.config.bosses.withIndex().filter { it.value.poolParentId == p.id }
    }

    /**
     * Each rect is {x, y, width, height}; the zero arrays are replaced in method_25426.
     */
    private var bSchedule = IntArray(4)
    private var bForce = IntArray(4)
    private var bForceKill = IntArray(4)
    private var bAdd = IntArray(4)
    private var bBack = IntArray(4)
    // Opens the pool-wide balance screen.
    private var bBalance = IntArray(4)
    // Created lazily so visibleRows is already computed by method_25426.
    private val rl by lazy { RowList(rowH, visibleRows) }
    /**
     * Pairs of a full-list boss index and a row button rect, refilled on every draw.
     */
    private val editRects = ArrayList<Pair<Int, IntArray>>()
    private val renameRects = ArrayList<Pair<Int, IntArray>>()
    private val deleteRects = ArrayList<Pair<Int, IntArray>>()

    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        // Half-width for paired buttons: (340 - 32 - 6) / 2 = 151, so two of them with a 6-pixel
        // gap span the 308-pixel inner width.
        val bw = (panelW - 32 - 6) / 2
        bSchedule = intArrayOf(px + 16, py + 30, panelW - 32, 18)
        bForce = intArrayOf(px + 16, py + 52, bw, 18)
        bForceKill = intArrayOf(px + 16 + bw + 6, py + 52, bw, 18)
        bAdd = intArrayOf(px + 16, py + 74, bw, 18)
        bBalance = intArrayOf(px + 16 + bw + 6, py + 74, bw, 18)
        listX = px + 16; listY = py + 98
        // Six pixels narrower than the inner width; the list is given listX + listW + 2 as its
        // second x position.
        listW = panelW - 32 - 6
        // (252 - 98 - 36) / 22 = 5 full rows fit between the buttons and the Back row.
        visibleRows = (panelH - 98 - 36) / rowH
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
    }

    override fun method_25394(c: class_332, mx: Int, my: Int, delta: Float) {
        method_25420(c, mx, my, delta)
        Ui.panel(c, px, py, panelW, panelH)
        val p = pool()
        // Closing goes through method_25419, which saves and returns to the parent.
        if (p == null) { method_25419(); return }

        Ui.title(c, field_22793, Ui.colorize(
            "§d[Random] §f${Ui.trimEllipsis(field_22793, p.name, 160)}"),
            px + panelW / 2, py + 12, 0xFFFFFF)

        // An empty days list means the pool spawns every day.
        val dayHint = if (p.days.isEmpty()) "Every day" else "${p.days.size} days"
        Ui.button(c, field_22793, bSchedule,
            "§7Time/Days §f(${p.spawnTimes.size}t · $dayHint)", mx, my)
        Ui.button(c, field_22793, bForce, "§e⚡ Spawn random", mx, my, 0xCC6A5A1A.toInt())
        Ui.button(c, field_22793, bForceKill, "§4☠ Force Kill", mx, my, 0xCC5A1A1A.toInt())
        Ui.button(c, field_22793, bAdd, "§a+ Add boss", mx, my, 0xCC1F4D1F.toInt())
        // Summarizes each member's balance settings across the whole pool.
        val mem = members()
        // A member counts as balanced if it has a damage cap, blocks stat drops, or has
        // maxPlayerBoost below 6.
        val on = mem.map { it.value.dmgCapPercent > 0.0 || it.value.blockStatDrops || it.value.maxPlayerBoost < 6 }
        val balLabel = when {
            mem.isEmpty() -> "§f⚖ Balance"
            on.all { it } -> "§f⚖ Balance §aON §8(all ${mem.size})"
            on.none { it } -> "§f⚖ Balance §cOFF"
            else -> "§f⚖ Balance §eMIXED §8(${on.count { it }}/${mem.size})"
        }
        // Green while any member is balanced or the pool is empty, red only when all members are
        // off.
        Ui.button(c, field_22793, bBalance, balLabel, mx, my,
            if (mem.isEmpty() || on.any { it }) 0xCC1F4D1F.toInt() else 0xCC5A1A1A.toInt(), enabled = mem.isNotEmpty())

        // Clearing first keeps only rows drawn this frame clickable.
        editRects.clear(); renameRects.clear(); deleteRects.clear()
        rl.draw(c, mem.size, listX, listY, listW, listX + listW + 2, mx, my) { i, yy, omx, omy ->
            val bi = mem[i].index; val b = mem[i].value
            GameUi.inset(c, listX, yy, listW, rowH - 3)
            val sp = if (b.species.isBlank()) "§8(no species)" else "§f${b.species}"
            val spawn = if (b.hasSpawn) "§8(${b.x},${b.y},${b.z})" else "§c(no spawn)"
            c.method_27535(field_22793, Ui.colorize(
                "§e${Ui.trimEllipsis(field_22793, b.name, 80)} §7— $sp $spawn"),
                listX + 5, yy + 5, 0xFFFFFF)
            // Buttons are right-aligned with 2-pixel gaps; with listW 302, delete starts at listX
            // + 280, rename at listX + 228 and edit at listX + 182.
            val dRect = intArrayOf(listX + listW - 22, yy + 1, 22, rowH - 5)
            val rRect = intArrayOf(dRect[0] - 52, yy + 1, 50, rowH - 5)
            val eRect = intArrayOf(rRect[0] - 46, yy + 1, 44, rowH - 5)
            Ui.button(c, field_22793, eRect, "§bEdit", omx, omy)
            Ui.button(c, field_22793, rRect, "§eRename", omx, omy, 0xCC6A5A1A.toInt())
            Ui.button(c, field_22793, dRect, "§cX", omx, omy, 0xCC5A1A1A.toInt())
            editRects.add(bi to eRect); renameRects.add(bi to rRect); deleteRects.add(bi to dRect)
        }
        if (mem.isEmpty()) c.method_27535(field_22793, Ui.colorize(
            "§8(no bosses in pool — click Add)"), listX + 4, listY + 4, 0xAAAAAA)

        Ui.button(c, field_22793, bBack, "§7‹ Back", mx, my)
        super.method_25394(c, mx, my, delta)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Scroll is always consumed, wherever the pointer is.
        rl.scrolled(v); return true
    }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean =
        rl.dragged(my) || super.method_25403(mx, my, b, dx, dy)
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean =
        rl.released() || super.method_25406(mx, my, b)

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            // The row list gets the click first; if it handles it, no other button is tested.
            if (rl.clicked(mx, my)) return true
            // A click outside the list clears the row rects, so no row button can match it.
            if (!rl.inside(mx, my)) { editRects.clear(); renameRects.clear(); deleteRects.clear() }
            val p = pool() ?: return super.method_25402(mx, my, b)

            if (Ui.hit(bSchedule, mx, my)) { field_22787?.method_1507(SpawnTimesScreen(this, poolIdx)); return true }
            if (Ui.hit(bForce, mx, my)) {
                // Saves before the spawn request, so the server acts on current edits, then closes
                // the screen.
                ClientBoss.sendSave()
                ClientPlayNetworking.send(BossActionPayload("forcespawn", p.id, ""))
                field_22787?.method_1507(null); return true
            }
            if (Ui.hit(bForceKill, mx, my)) {
                // Force Kill neither saves nor leaves the screen.
                ClientPlayNetworking.send(BossActionPayload("forcekill", p.id, ""))
                return true
            }
            if (Ui.hit(bBalance, mx, my)) {
                field_22787?.method_1507(BalanceScreen(this, poolIdx, applyToPool = true)); return true
            }
            if (Ui.hit(bAdd, mx, my)) {
                // Numbered from the current member count, so a pool with 2 members adds "Name #3".
                val n = ClientBoss.config.bosses.count { it.poolParentId == p.id } + 1
                ClientBoss.config.bosses += Boss(name = "${p.name} #$n", poolParentId = p.id)
                // The new boss was appended, so lastIndex is its position.
                field_22787?.method_1507(BossEditScreen(this, ClientBoss.config.bosses.lastIndex)); return true
            }

            for ((i, r) in editRects) if (Ui.hit(r, mx, my)) {
                field_22787?.method_1507(BossEditScreen(this, i)); return true
            }
            for ((i, r) in renameRects) if (Ui.hit(r, mx, my)) {
                val cur = ClientBoss.config.bosses.getOrNull(i) ?: return true
                // The callback looks the boss up again by index and does nothing if that index no
                // longer exists.
                field_22787?.method_1507(TextInputScreen(this, "Rename boss", cur.name, 48) { v ->
                    ClientBoss.config.bosses.getOrNull(i)?.name = v
                }); return true
            }
            for ((i, r) in deleteRects) if (Ui.hit(r, mx, my)) {
                // Removing shifts later indices down; the rects stay stale until the next draw,
                // and the deletion reaches the server only on a later save.
                if (i in ClientBoss.config.bosses.indices) ClientBoss.config.bosses.removeAt(i)
                return true
            }

            if (Ui.hit(bBack, mx, my)) {
                // Back and close both save before returning to the parent screen.
                ClientBoss.sendSave()
                field_22787?.method_1507(parent); return true
            }
        }
        return super.method_25402(mx, my, b)
    }

    override fun method_25419() { ClientBoss.sendSave(); field_22787?.method_1507(parent) }
    /**
     * The screen does not pause the game while open.
     */
    override fun method_25421(): Boolean = false
}
