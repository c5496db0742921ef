/*
 * Client-side painting tool that turns mouse input into edits of an event arena's cell map and
 * sends them to the server as chat-free command messages. Each frame, frameTick casts a ray from
 * the player's eye to find the aimed block; clicks and drags then stamp a square brush around that
 * aim into pendingAdd or pendingDel. At the same time, the cells are written into
 * EvClientState.paintCells so they show before the server replies. flush drains the pending sets
 * in throttled, size-capped paint_edit messages. tick separately asks the server for cells near
 * the player on a heartbeat. All state lives in this singleton, and clicks paint only after a
 * frameTick has set hasAim.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_437

import kotlin.jvm.JvmStatic

@Environment(EnvType.CLIENT)
object EvPaintController {
    /**
     * Length of the aim ray: the look vector is scaled by this and added to the eye position.
     */
    private const val REACH = 160.0

    /**
     * Upper clamp for radius; 8 gives a 17×17 brush.
     */
    private const val MAX_RADIUS = 8

    /**
     * Minimum gap between non-forced flushes.
     */
    private const val FLUSH_MS = 150L

    /**
     * Most cells packed into one paint_edit message.
     */
    private const val MAX_BATCH = 800

    /**
     * Step cap for a line stroke, tightened by MAX_LINE_CELLS: radius 2 gives d=5 and 12000/25=480
     * steps, below 512.
     */
    private const val MAX_LINE = 512
    private const val MAX_LINE_CELLS = 12_000
    /**
     * Total cells one flush may send across add and del together.
     */
    private const val MAX_FLUSH_CELLS = 2_400

    /**
     * Brush half-width; the stamped square is 2*radius+1 cells per side.
     */
    var radius: Int = 2
        private set

    var aimX: Int = 0
        private set
    var aimY: Int = 0
        private set
    var aimZ: Int = 0
        private set
    /**
     * False whenever the last raycast missed a block; clicks are then consumed but paint nothing.
     */
    var hasAim: Boolean = false
        private set

    /**
     * Start point of a two-click line, kept only while lineArmed is true.
     */
    private var lineFromX = 0
    private var lineFromZ = 0
    private var lineArmed = false

    /**
     * 0 = not dragging, 1 = adding, 2 = deleting; mark reads it to pick the set.
     */
    private var dragging = 0

    /**
     * Insertion-ordered, so send drains the oldest cells first; mark keeps each key in at most one
     * of the two sets.
     */
    private val pendingAdd = LinkedHashSet<Long>()
    private val pendingDel = LinkedHashSet<Long>()
    private var lastFlush = 0L
    /**
     * Y of the last stamp, sent with every edit batch.
     */
    private var hintY = 0
    private var lineCut = false

    private var lastReq = 0L
    private var reqX = 0
    private var reqZ = 0
    /**
     * Forces the next tick to request cells regardless of distance or time.
     */
    private var needFull = true

    private fun eventId(): String =
        if (EvClientState.paintMode) EvClientState.toolEvent else ""

    /**
     * When paint mode is off, flush resolves the id from paintEvent, so pending edits still reach
     * the event they were made for.
     */
    fun onToolChanged() {
        dragging = 0
        lineArmed = false
        if (!EvClientState.paintMode) {
            hasAim = false
            flush(true)
        }
    }

    /**
     * Drops pending edits without sending them.
     */
    fun cancelAll() {
        dragging = 0
        lineArmed = false
        hasAim = false
        pendingAdd.clear()
        pendingDel.clear()
        needFull = true
    }

    /**
     * Returns true to consume the click; false lets the game handle it.
     */
    @JvmStatic
    fun onMouseButton(button: Int, action: Int): Boolean {
        val mc = class_310.method_1551()
        if (mc.field_1755 != null || mc.field_1687 == null || mc.field_1724 == null) return false
        if (!EvClientState.paintMode || !EvClientState.isOp) return false
        if (button != 0 && button != 1) return false
        // Any action other than 1 ends the drag and pushes what is pending.
        if (action != 1) {
            dragging = 0
            flush(true)
            return true
        }

        val evId = eventId()
        if (evId.isBlank()) {
            EvClientState.setTool("")
            say(mc, "§eปิดโหมดวาดสนามแล้ว §7— ไม่พบสนามที่กำลังตั้งค่า")
            return true
        }
        val player = mc.field_1724!!
        if (player.method_5715()) {
            EvClientState.setTool("")
            say(mc, "§7ปิดโหมดวาดสนามแล้ว")
            return true
        }
        val ev = EvClientState.events.firstOrNull { it.id == evId }
        val dim = mc.field_1687?.method_27983()?.method_29177()?.toString().orEmpty()
        // An event with no rings, no cells and neither A nor B set skips the dimension check, so
        // it can be started from any dimension.
        val targetEmpty = ev != null && ev.rings.isEmpty() && ev.arena.cells == 0 && !ev.arena.hasA && !ev.arena.hasB
        if (ev != null && !targetEmpty && ev.dim.isNotBlank() && dim.isNotBlank() && ev.dim != dim) {
            say(mc, "§cสนามนี้อยู่คนละมิติกับคุณ §7— ไปที่ ${ev.dim} ก่อนถึงจะระบายได้")
            return true
        }
        if (!hasAim) return true

        val left = (button == 0)
        // First modified left click stores the start; the second strokes the line and forces a
        // flush.
        if (left && class_437.method_25443()) {
            if (!lineArmed) {
                lineArmed = true; lineFromX = aimX; lineFromZ = aimZ
                EvUi.click()
                say(mc, "§bตั้งจุดเริ่มเส้นแล้ว §7— คลิกจุดปลายอีกที")
            } else {
                lineArmed = false
                val n = strokeLine(lineFromX, lineFromZ, aimX, aimZ)
                EvUi.click()
                say(
                    mc,
                    if (lineCut) "§eลากเส้นได้ §f$n §eช่อง แล้วหยุด §7— เส้นยาวเกิน ลดขนาดแปรงหรือลากทีละท่อน"
                    else "§aระบายเป็นเส้น §f$n §aช่อง",
                )
                flush(true)
            }
            return true
        }
        // Pending edits are flushed before paint_fill so the server applies them first.
        if (left && class_437.method_25441()) {
            flush(true)
            EvClientState.simple("paint_fill", "id" to evId, "x" to aimX, "y" to aimY, "z" to aimZ)
            EvUi.click()
            say(mc, "§7กำลังเทสีตามบล็อคถนน...")
            return true
        }
        // A plain click starts a drag (left adds, right deletes) and stamps once at once.
        dragging = if (left) 1 else 2
        stamp()
        EvUi.click()
        return true
    }

    @JvmStatic
    fun onMouseScroll(vertical: Double): Boolean {
        val mc = class_310.method_1551()
        if (mc.field_1755 != null || mc.field_1724 == null) return false
        if (!EvClientState.paintMode || !EvClientState.isOp) return false
        if (vertical == 0.0) return false
        // Each scroll notch moves radius by one within 0..8; radius 3 reports 7×7.
        radius = (radius + if (vertical > 0) 1 else -1).coerceIn(0, MAX_RADIUS)
        val d = radius * 2 + 1
        say(mc, "§7ขนาดแปรง §f$d×$d")
        return true
    }

    /**
     * Runs every frame; if painting is not possible it drops the aim and ends any drag. A raycast
     * exception counts as a miss.
     */
    fun frameTick() {
        val mc = class_310.method_1551()
        if (!(EvClientState.paintMode && EvClientState.isOp) || mc.field_1687 == null || mc.field_1724 == null || mc.field_1755 != null) {
            hasAim = false
            if (dragging != 0) { dragging = 0; flush(true) }
            return
        }
        val player = mc.field_1724!!
        val eye = player.method_5836(1f)
        val rot = player.method_5828(1f)
        val hit = try {
            mc.field_1687!!.method_17742(
                class_3959(
                    eye, eye.method_1019(rot.method_1021(REACH)),
                    class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player,
                )
            )
        } catch (_: Exception) { null }
        if (hit != null && hit.method_17783() == class_239.class_240.field_1332) {
            val p = hit.method_17777()
            aimX = p.method_10263(); aimY = p.method_10264(); aimZ = p.method_10260(); hasAim = true
        } else {
            hasAim = false
        }
        if (hasAim && dragging != 0) stamp()
        flush(false)
    }

    private fun stamp() {
        hintY = aimY
        for (dx in -radius..radius) for (dz in -radius..radius) mark(aimX + dx, aimZ + dz)
    }

    /**
     * The key moves to the opposite set so the latest stroke wins; adds record aimY+1 in
     * paintCells, deletes remove it.
     */
    private fun mark(x: Int, z: Int) {
        val k = EvClientState.cellKey(x, z)
        if (dragging == 2) { pendingDel.add(k); pendingAdd.remove(k); EvClientState.paintCells.remove(k) }
        else { pendingAdd.add(k); pendingDel.remove(k); EvClientState.paintCells[k] = aimY + 1 }
    }

    // Bresenham line that stamps the brush square at each step, capped by the brush area
    private fun strokeLine(x0: Int, z0: Int, x1: Int, z1: Int): Int {
        // Line strokes always add, so dragging is forced to 1 and restored afterwards.
        val keep = dragging
        dragging = 1
        var x = x0; var z = z0
        val dx = kotlin.math.abs(x1 - x0); val dz = -kotlin.math.abs(z1 - z0)
        val sx = if (x0 < x1) 1 else -1; val sz = if (z0 < z1) 1 else -1
        val d = radius * 2 + 1
        val maxSteps = minOf(MAX_LINE, maxOf(1, MAX_LINE_CELLS / (d * d)))
        var err = dx + dz; var n = 0
        while (n < maxSteps) {
            for (bx in -radius..radius) for (bz in -radius..radius) mark(x + bx, z + bz)
            n++
            if (x == x1 && z == z1) break
            val e2 = 2 * err
            if (e2 >= dz) { err += dz; x += sx }
            if (e2 <= dx) { err += dx; z += sz }
        }
        // True when the step cap stopped the walk before reaching the end point; returned n counts
        // steps, not cells.
        lineCut = n >= maxSteps && (x != x1 || z != z1)
        dragging = keep
        return n
    }

    fun flush(force: Boolean) {
        // Uses the tool's event while painting, otherwise paintEvent; a blank id discards
        // everything pending.
        val id = if (EvClientState.paintMode) EvClientState.toolEvent else EvClientState.paintEvent
        if (id.isBlank()) { pendingAdd.clear(); pendingDel.clear(); return }
        if (pendingAdd.isEmpty() && pendingDel.isEmpty()) return
        val now = System.currentTimeMillis()
        if (!force && now - lastFlush < FLUSH_MS) return
        lastFlush = now
        val sentAdd = send(id, "add", pendingAdd, MAX_FLUSH_CELLS)
        // Deletes get what adds left: 2000 adds pending sends all 2000, then at most 400 deletes;
        // the rest waits for later flushes.
        send(id, "del", pendingDel, MAX_FLUSH_CELLS - sentAdd)
    }

    /**
     * Each cell is removed from the set as it is appended as "x,z" joined by ';'. With a budget of
     * 2400, 1000 pending cells go out as messages of 800 and 200, each carrying the player's x and
     * z. Returns the count sent.
     */
    private fun send(id: String, op: String, set: LinkedHashSet<Long>, budget: Int): Int {
        if (set.isEmpty() || budget <= 0) return 0
        val mc = class_310.method_1551()
        val pcx = mc.field_1724?.method_23317()?.toInt() ?: 0
        val pcz = mc.field_1724?.method_23321()?.toInt() ?: 0
        val it = set.iterator()
        var sent = 0
        while (it.hasNext() && sent < budget) {
            val sb = StringBuilder()
            var n = 0
            while (it.hasNext() && n < MAX_BATCH && sent + n < budget) {
                val k = it.next(); it.remove()
                if (n > 0) sb.append(';')
                sb.append(EvClientState.cellX(k)).append(',').append(EvClientState.cellZ(k))
                n++
            }
            EvClientState.simple(
                "paint_edit",
                "id" to id, "op" to op, "y" to hintY,
                "cx" to pcx, "cz" to pcz, "cells" to sb.toString(),
            )
            sent += n
        }
        return sent
    }

    /**
     * Requests the shown paint arena's cells around the player; hiding the arena or losing op
     * status arms needFull for next time.
     */
    fun tick() {
        flush(false)
        val showId = EvClientState.arenaShow
        if (showId.isBlank() || !EvClientState.isOp) { needFull = true; return }
        if (EvClientState.paintEvent != showId) needFull = true
        val dto = EvClientState.events.firstOrNull { it.id == showId } ?: return
        if (!dto.arena.isPaint) return
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return
        val cx = player.method_23317().toInt()
        val cz = player.method_23321().toInt()
        val now = System.currentTimeMillis()
        // Counts as moved once x or z is more than 16 blocks from the last request point.
        val moved = kotlin.math.abs(cx - reqX) > 16 || kotlin.math.abs(cz - reqZ) > 16
        val fast = EvClientState.paintMode
        // Heartbeat is 2 s while painting and 15 s otherwise.
        val interval = if (fast) 2000L else 15000L
        // Re-request cells on a full refresh, after moving away, or when the heartbeat elapses
        if (needFull || moved || now - lastReq >= interval) {
            needFull = false
            lastReq = now; reqX = cx; reqZ = cz
            EvClientState.simple("paint_req", "id" to showId, "x" to cx, "z" to cz)
        }
    }

    /**
     * Message display failures are ignored.
     */
    private fun say(mc: class_310, s: String) {
        try { mc.field_1705.method_1758(class_2561.method_43470(s), false) }
        catch (_: Exception) { }
    }

    fun aimVec(): class_243 = class_243(aimX.toDouble(), aimY.toDouble(), aimZ.toDouble())
}
