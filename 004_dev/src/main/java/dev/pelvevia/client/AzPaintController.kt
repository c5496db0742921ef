package dev.pelvevia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_437
import kotlin.math.abs

/**
 * Tile painter.
 *
 *  - Aims with a block raycast of [REACH] blocks.
 *  - Scroll wheel grows / shrinks the brush (1×1 … 17×17 tiles).
 *  - LMB drag paints, RMB drag erases.
 *  - Modifier + click draws a line or asks the server to flood fill the
 *    region under the cursor.
 *
 * Cells are packed Long keys (see [AzClientState.cellKey]).
 */
@Environment(EnvType.CLIENT)
object AzPaintController {

    private const val REACH = 160.0          // blocks
    private const val MAX_RADIUS = 8         // 17x17 ceiling
    private const val FLUSH_MS = 150L
    private const val MAX_BATCH = 800
    private const val MAX_LINE = 512
    private const val MAX_LINE_CELLS = 12000
    private const val MAX_FLUSH_CELLS = 2400

    var radius = 2
        private set
    var aimX = 0; private set
    var aimY = 0; private set
    var aimZ = 0; private set
    var hasAim = false; private set

    private val pendingAdd = LinkedHashSet<Long>()
    private val pendingDel = LinkedHashSet<Long>()
    private var lastFlush = 0L
    private var hintY = 0
    private var lastReq = 0L
    private var reqX = 0
    private var reqZ = 0
    private var lineFromX = 0
    private var lineFromZ = 0
    private var lineArmed = false
    private var lineCut = false
    /** 1 = painting (LMB), 2 = erasing (RMB), 0 = idle. */
    private var dragging = 0

    /** The zone the paint tool currently targets, or "" when painting mode is off. */
    private fun zoneId(): String = if (AzClientState.paintMode) AzClientState.toolZone else ""

    fun onToolChanged() {
        dragging = 0; lineArmed = false
        // Leaving paint mode sends the queued edits at once, to the zone flush() picks outside
        // paint mode.
        if (!AzClientState.paintMode) { hasAim = false; flush(force = true) }
    }

    /** Drops every pending edit and forces a full re-request. */
    fun cancelAll() {
        dragging = 0; lineArmed = false; hasAim = false
        pendingAdd.clear(); pendingDel.clear()
        // Pending edits are discarded without being sent.
        needFull = true
    }

    /**
     * @return true to swallow the click. Only active while painting,
     * so doors / buttons / containers behave normally otherwise.
     */
    @JvmStatic
    fun onMouseButton(button: Int, action: Int): Boolean {
        val mc = class_310.method_1551()
        if (mc.field_1755 != null || mc.field_1687 == null || mc.field_1724 == null) return false
        if (!AzClientState.paintMode || !AzClientState.isOp) return false
        if (button != 0 && button != 1) return false
        // Any release, or action other than press, ends the drag and sends what is queued right
        // away.
        if (action != 1) { dragging = 0; flush(force = true); return true }

        val zid = zoneId()
        if (zid.isBlank()) {
            // No target zone: leave tool mode and say so.
            AzClientState.setTool("")
            say(mc, "§eปิดโหมดระบายแล้ว §7— ไม่พบโซนที่กำลังตั้งค่า")
            return true
        }
        // Sneak-click leaves tool mode.
        if (mc.field_1724!!.method_5715()) {
            AzClientState.setTool("")
            say(mc, "§7ปิดโหมดระบายแล้ว")
            return true
        }
        // A zone in another dimension cannot be painted from here; explain why.
        val z = AzClientState.zoneById(zid)
        val here = mc.field_1687?.method_27983()?.method_29177()?.toString() ?: ""
        if (z != null && z.dim.isNotBlank() && here.isNotBlank() && z.dim != here) {
            say(mc, "§cโซนนี้อยู่คนละมิติกับคุณ §7— ไปที่ ${z.dim} ก่อนถึงจะระบายได้")
            return true
        }
        // Without an aimed block nothing is painted, yet the click is still consumed.
        if (!hasAim) return true   // swallow so a stray click can't open inventories

        val left = button == 0
        if (left && class_437.method_25443()) {
            // Line tool: first click sets the start, second click ends it.
            if (!lineArmed) {
                lineArmed = true; lineFromX = aimX; lineFromZ = aimZ
                AzUi.click()
                say(mc, "§bตั้งจุดเริ่มเส้นแล้ว §7— คลิกจุดปลายอีกที")
            } else {
                lineArmed = false
                val n = strokeLine(lineFromX, lineFromZ, aimX, aimZ)
                AzUi.click()
                say(mc, if (lineCut)
                    "§eลากเส้นได้ §f${n} §eช่อง แล้วหยุด §7— เส้นยาวเกิน ลดขนาดแปรงหรือลากทีละท่อน"
                else
                    "§aระบายเป็นเส้น §f${n} §aช่อง")
                flush(force = true)
            }
            return true
        }
        if (left && class_437.method_25441()) {
            // Flood fill inside the region under the cursor.
            flush(force = true)
            AzClientState.simple("paint_fill", "id" to zid, "x" to aimX, "y" to aimY, "z" to aimZ)
            AzUi.click()
            say(mc, "§7กำลังเทสีตามพื้น...")
            return true
        }

        dragging = if (left) 1 else 2
        stamp()
        AzUi.click()
        return true
    }

    /** @return true to swallow the scroll so the hotbar does not change. */
    @JvmStatic
    fun onMouseScroll(vertical: Double): Boolean {
        val mc = class_310.method_1551()
        if (mc.field_1755 != null || mc.field_1724 == null) return false
        if (!AzClientState.paintMode || !AzClientState.isOp) return false
        if (vertical == 0.0) return false
        // Radius 0 gives a 1x1 brush and MAX_RADIUS gives 17x17; scroll steps beyond either end
        // are clamped.
        radius = (radius + if (vertical > 0) 1 else -1).coerceIn(0, MAX_RADIUS)
        val side = radius * 2 + 1
        say(mc, "§7ขนาดแปรง §f$side×$side")
        return true
    }

    /**
     * Per-frame update: refreshes the aimed block, stamps the brush while
     * dragging and flushes pending edits on the throttle.
     */
    fun frameTick() {
        val mc = class_310.method_1551()
        val open = mc.field_1687 != null && mc.field_1724 != null && mc.field_1755 == null
        if (!AzClientState.paintMode || !AzClientState.isOp || !open) {
            hasAim = false
            if (dragging != 0) { dragging = 0; flush(force = true) }
            return
        }
        val player = mc.field_1724!!
        val from = player.method_5836(1f)
        val dir = player.method_5828(1f)
        // Block raycast from the camera along the look direction.
        val hit = try {
            mc.field_1687!!.method_17742(
                class_3959(
                    from, from.method_1019(dir.method_1021(REACH)),
                    class_3959.class_3960.field_17559,
                    class_3959.class_242.field_1348, player
                )
            )
        } catch (_: Exception) { null }

        // Only a block hit counts as aim; a miss or failed raycast clears hasAim and stops
        // stamping.
        if (hit != null && hit.method_17783() == class_239.class_240.field_1332) {
            val p = hit.method_17777()
            aimX = p.method_10263(); aimY = p.method_10264(); aimZ = p.method_10260(); hasAim = true
        } else hasAim = false

        // Stamp every frame while dragging so the brush overlaps itself
        // into a continuous stroke.
        if (hasAim && dragging != 0) stamp()
        flush(force = false)
    }

    /** Paint or erase every cell inside [aimX,aimZ] ± radius. */
    private fun stamp() {
        // The y of the latest stamp is sent as the height hint for every cell in the next flush.
        hintY = aimY
        for (dx in -radius..radius) for (dz in -radius..radius)
            mark(aimX + dx, aimZ + dz)
    }

    /**
     * Queues one cell for adding or erasing, depending on the drag button,
     * and mirrors the change into the local paint cells.
     */
    private fun mark(x: Int, z: Int) {
        val k = AzClientState.cellKey(x, z)
        if (dragging == 2) {
            // A cell sits in at most one of the pending sets, so the last action on it wins when
            // it is flushed.
            pendingDel += k; pendingAdd -= k; AzClientState.paintCells.remove(k)
        } else {
            pendingAdd += k; pendingDel -= k
            // The local copy stores the height one above the aimed block, so it lines up with the
            // top face that was hit.
            AzClientState.paintCells[k] = aimY + 1
        }
    }

    /**
     * Stamp the square brush along the Bresenham line from (x0,z0) to (x1,z1).
     * The line is capped at [MAX_LINE] steps and at about [MAX_LINE_CELLS]
     * cells of brush area; [lineCut] tells whether it stopped short.
     */
    private fun strokeLine(x0: Int, z0: Int, x1: Int, z1: Int): Int {
        // mark() reads dragging to choose add or erase, so it is forced to painting for the line
        // and restored afterwards.
        val was = dragging; dragging = 1
        var x = x0; var z = z0
        val dx = abs(x1 - x0); val dz = -abs(z1 - z0)
        val sx = if (x0 < x1) 1 else -1; val sz = if (z0 < z1) 1 else -1
        val side = radius * 2 + 1
        // Steps shrink as the brush grows so the line marks about MAX_LINE_CELLS cells at most; a
        // 5x5 brush allows 12000/25 = 480 steps, a 17x17 brush 12000/289 = 41, and a 1x1 brush is
        // held to MAX_LINE = 512. At least one step is always taken.
        val maxSteps = minOf(MAX_LINE, maxOf(1, MAX_LINE_CELLS / (side * side)))
        var err = dx + dz; var n = 0
        while (n < maxSteps) {
            for (bx in -radius..radius) for (bz in -radius..radius) mark(x + bx, z + bz)
            n++
            if (x == x1 && z == z1) break
            // Error term check with dz negative: the first test advances x, the second advances z,
            // and both may fire for a diagonal step.
            val e2 = 2 * err
            if (e2 >= dz) { err += dz; x += sx }
            if (e2 <= dx) { err += dx; z += sz }
        }
        // Only a line that ran out of steps before reaching its end point counts as cut; a line
        // ending exactly on the last step does not.
        lineCut = n >= maxSteps && (x != x1 || z != z1)
        dragging = was
        return n
    }

    /** Send pending edits, bounded so we never write too much to a world at once. */
    fun flush(force: Boolean) {
        val zid = if (AzClientState.paintMode) AzClientState.toolZone
        else AzClientState.paintZone
        // With no zone to send to, pending edits are dropped instead of being held for a later
        // zone.
        if (zid.isBlank()) { pendingAdd.clear(); pendingDel.clear(); return }
        if (pendingAdd.isEmpty() && pendingDel.isEmpty()) return
        val now = System.currentTimeMillis()
        // Forced flushes ignore the FLUSH_MS throttle; they are used on release, tool change and
        // line or fill actions.
        if (!force && now - lastFlush < FLUSH_MS) return
        lastFlush = now
        // Adds and deletes share one per-flush cell budget.
        val sentA = send(zid, "add", pendingAdd, MAX_FLUSH_CELLS)
        send(zid, "del", pendingDel, MAX_FLUSH_CELLS - sentA)
    }

    /** @return how many cells were sent. */
    private fun send(zid: String, op: String, set: LinkedHashSet<Long>, budget: Int): Int {
        if (set.isEmpty() || budget <= 0) return 0
        val me = class_310.method_1551().field_1724
        // Without a player, the centre sent with the edit falls back to 0,0.
        val cx = me?.method_23317()?.toInt() ?: 0
        val cz = me?.method_23321()?.toInt() ?: 0
        val it = set.iterator()
        var sent = 0
        while (it.hasNext() && sent < budget) {
            val sb = StringBuilder()
            var n = 0
            // A batch ends at MAX_BATCH cells or when the overall budget is reached, whichever
            // comes first.
            while (it.hasNext() && n < MAX_BATCH && sent + n < budget) {
                // Cells are removed from the pending set as they are sent, so a cell is never sent
                // twice and unsent cells keep their queue order.
                val k = it.next(); it.remove()
                if (n > 0) sb.append(';')
                sb.append(AzClientState.cellX(k)).append(',').append(AzClientState.cellZ(k))
                n++
            }
            AzClientState.simple(
                "paint_edit",
                "id" to zid, "op" to op,
                "y" to hintY, "cx" to cx, "cz" to cz,
                "cells" to sb.toString()
            )
            sent += n
        }
        return sent
    }

    /** Makes the next request ignore the movement and time throttle. */
    private var needFull = true

    /** Keeps the tile buffer fed with requests for the shown zone. */
    fun tick() {
        flush(force = false)
        val show = AzClientState.showZone
        if (show.isBlank() || !AzClientState.isOp) { needFull = true; return }
        // Switching the shown zone resets the throttle so its tiles are requested right away.
        if (AzClientState.paintZone != show) needFull = true
        // Nothing to ask for while the shown zone is unknown.
        if (AzClientState.zoneById(show) == null) return
        val p = class_310.method_1551().field_1724 ?: return
        val x = p.method_23317().toInt(); val z = p.method_23321().toInt()
        val now = System.currentTimeMillis()
        // Re-request after moving more than 16 blocks, or on the heartbeat.
        val moved = abs(x - reqX) > 16 || abs(z - reqZ) > 16
        // While painting, request often.
        val period = if (AzClientState.paintMode) 2_000L else 15_000L
        // The request position is recorded only when a request goes out, so "moved" is measured
        // from the last request.
        if (needFull || moved || now - lastReq >= period) {
            needFull = false
            lastReq = now; reqX = x; reqZ = z
            AzClientState.simple(
                "paint_req", "id" to show, "x" to x, "z" to z
            )
        }
    }

    private fun say(mc: class_310, text: String) {
        try {
            // A failure while showing the message is ignored so the tool keeps working.
            mc.field_1705.method_1758(class_2561.method_43470(text), false)
        } catch (_: Exception) {}
    }
}
