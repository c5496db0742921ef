package dev.jalnolia.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_7833

/**
 * Event HUD: the run status card at the top center with a lap-aware progress strip,
 * an on-screen marker (or edge arrow) pointing at the next ring, and bottom-left
 * panels for the operator edit / corner / post / paint tools.
 *
 * The marker projects the aim point with [EvView] when it is ready and falls back to
 * an FOV-based estimate otherwise. While on track the aim point is taken a little
 * ahead on the live track instead of the ring itself.
 *
 * An optional debug overlay prints whether the matrix projection ran, the projected
 * screen position, and the relative yaw/pitch to the aim point.
 */
@Environment(EnvType.CLIENT)
object EvHud {

    private val scratch = DoubleArray(3)
    private const val GUIDE_AHEAD = 18.0  // lead distance (blocks) ahead on the track
    private const val GUIDE_WINDOW = 14   // ± track steps searched for the nearest surface point
    fun register() {
        // Any exception from a frame's drawing is swallowed so a bad state skips the overlay
        // instead of breaking the render loop.
        HudRenderCallback.EVENT.register(HudRenderCallback { ctx, _ ->
            try { render(ctx) } catch (_: Exception) {}
        })
    }

    private fun render(ctx: class_332) {
        val mc = class_310.method_1551()
        // Nothing is drawn while the HUD is hidden in options.
        if (mc.field_1690.field_1842) return
        if (EvClientState.editMode && EvClientState.isOp) editHud(ctx, mc)
        if (EvClientState.isOp) when (EvClientState.tool) {
            "corner" -> wandHud(ctx, mc)
            "post" -> postHud(ctx, mc)
            "paint" -> paintHud(ctx, mc)
        }

        val run = EvClientState.run
        val now = System.currentTimeMillis()
        // The tool panels above still draw when no run is live; everything below needs one.
        if (!run.live(now)) return

        val tr = mc.field_1772
        val w = ctx.method_51421()
        val h = ctx.method_51443()

        // checkpoint counts
        val total = run.total.coerceAtLeast(1)
        // Clamping keeps the shown count and the progress fraction within 0..total even if the
        // index runs past the checkpoint count.
        val done = run.index.coerceIn(0, total)
        val dto = EvClientState.events.find { it.id == run.eventId }
        val cpWord = EvStyle.cpWord(dto?.style ?: "AIR")
        val head = when {
            run.finished -> "§aเข้าเส้นชัยแล้ว"
            run.startsInMs > 0L -> "§eเตรียมตัว"
            run.onTrack -> "§7เหลือ §6${run.trackLeft.toInt()}§7 บล็อค"
            else -> "§f$cpWord §6$done§7/§f$total"
        }
        val lapPart = if (run.laps > 1 && !run.finished)
            "  §7·  §7รอบ §6${(run.lap + 1).coerceAtMost(run.laps)}§7/§f${run.laps}" else ""
        val time = clock(run.remainNow(now))
        // straight-line camera→ring distance, shown only while off-track
        val camPos = mc.field_1773.method_19418().method_19326()
        val distPart = if (!run.finished && !run.onTrack && run.ringId.isNotBlank()) {
            val dX = run.x - camPos.field_1352; val dY = run.y - camPos.field_1351; val dZ = run.z - camPos.field_1350
            "  §8·  §f${Math.sqrt(dX * dX + dY * dY + dZ * dZ).toInt()}m"
        } else ""
        val line = "$head$lapPart$distPart  §8·  §f$time"
        val lw = EvUi.width(line)
        // The card grows with the text but never gets narrower than 150 px, so the progress strip
        // keeps a readable length.
        val cardW = (lw + 20).coerceAtLeast(150)
        val bx = (w - cardW) / 2; val by = 6; val cardH = 22
        // card background, then the centered status line
        GameUi.inset(ctx, bx, by, cardW, cardH)
        ctx.method_51433(tr, line, bx + (cardW - lw) / 2, by + 5, 0xFFFFFF, false)

        // lap-aware progress strip along the bottom edge of the card
        val laps = run.laps.coerceAtLeast(1)
        val lapNow = run.lap.coerceIn(0, laps - 1)
        // Across laps the fraction counts finished laps as whole blocks of checkpoints: lap 1 of 3
        // with 2 of 4 done gives (1·4+2)/12 = 0.5.
        val frac = if (run.finished) 1.0
            else if (laps > 1) (lapNow * total + done).toDouble() / (laps * total)
            else done.toDouble() / total
        val barX = bx + 4
        val barW = cardW - 8
        val barY = by + cardH - 6
        ctx.method_25294(barX, barY, barX + barW, barY + 3, 0xFF232328.toInt()) // unfilled track
        val fillW = (barW * frac.coerceIn(0.0, 1.0)).toInt()
        if (fillW > 0) {
            GameUi.soft(ctx, barX, barY, barX + fillW, barY + 3, 0xFFF2C94C.toInt(), 1.08f, 0.88f)
        }

        // ---- ring marker: aims at the surface point ahead on the track while on it,
        //      straight at the ring otherwise ----
        if (run.finished || run.ringId.isBlank() || !EvClientState.hudArrow) return
        val cam = mc.field_1773.method_19418()
        val cp = cam.method_19326()
        // aim point: the actual surface point ~GUIDE_AHEAD ahead on the live track
        val aim = if (run.onTrack) guide(run, cp) else null
        val ax0 = aim?.get(0) ?: run.x
        // The track point is lifted 1.2 blocks so the marker sits above the surface instead of
        // inside it; the ring position is used as is.
        val ay0 = aim?.let { it[1] + 1.2 } ?: run.y      // lift the track point slightly above the surface
        val az0 = aim?.get(2) ?: run.z
        val dx = ax0 - cp.field_1352
        val dy = ay0 - cp.field_1351
        val dz = az0 - cp.field_1350
        val flat = Math.sqrt(dx * dx + dz * dz)
        val dist = Math.sqrt(dx * dx + dy * dy + dz * dz)
        // Minecraft yaw convention: 0° looks along +Z
        val wantYaw = Math.toDegrees(Math.atan2(-dx, dz))
        // Pitch is negated because the camera pitch is positive when looking down, while dy is
        // positive upward.
        val wantPitch = -Math.toDegrees(Math.atan2(dy, flat))
        // Both differences are wrapped to −180..180 so a target just across the ±180° seam reads
        // as a small turn, not a near-full circle.
        val relYaw = wrap(wantYaw - cam.method_19330().toDouble())
        val relPitch = wrap(wantPitch - cam.method_19329().toDouble())

        val cx = w / 2.0
        val cy = h / 2.0
        var sx = 0.0; var sy = 0.0; var onScreen = false
        var exact = false
        if (EvView.ready && EvView.project(ax0, ay0, az0, w, h, scratch)) {
            // ---- exact path: true 3D → clip → screen (the engine's own matrix) ----
            sx = scratch[0]; sy = scratch[1]; exact = true
            // A 20 px margin keeps the bracket (radius 9) and its label from being drawn half
            // off-screen; points inside that margin use the edge arrow.
            onScreen = sx > 20 && sx < w - 20 && sy > 20 && sy < h - 20
        } else {
            // ---- geometric fallback of the same projection (FOV known from options) ----
            val fovV = try { mc.field_1690.method_41808().method_41753().toDouble() } catch (_: Exception) { 70.0 }
            // Half angles are clamped to 5..85° so tan() stays finite and nonzero; an FOV read
            // failure falls back to 70°.
            val halfV = (fovV / 2).coerceIn(5.0, 85.0)
            // The horizontal half-FOV comes from the vertical one and the aspect ratio: tan(halfH)
            // = tan(halfV)·w/h, e.g. 35° vertical at 16:9 gives about 51°.
            val halfH = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(halfV)) * (w.toDouble() / h))).coerceIn(5.0, 85.0)
            // only behind-camera (>85°) endpoints draw no trustworthy marker; everything
            // else lands on/near the screen, so at-edge is an ordinary on-screen state
            if (Math.abs(relYaw) < 85 && Math.abs(relPitch) < 85) {
                sx = cx + (Math.tan(Math.toRadians(relYaw)) / Math.tan(Math.toRadians(halfH))) * (w / 2.0)
                // Dividing by cos(relYaw) stretches the vertical offset as the target swings
                // sideways, matching how a pitch angle measured from the flat yaw direction lands
                // further from center off-axis; at relYaw 60° the offset doubles.
                sy = cy + (Math.tan(Math.toRadians(relPitch)) / Math.tan(Math.toRadians(halfV))) * (h / 2.0) / Math.cos(Math.toRadians(relYaw))
                onScreen = sx > 20 && sx < w - 20 && sy > 20 && sy < h - 20
            }
        }

        if (EvClientState.debugHud && EvClientState.isOp) debug(ctx, tr, w, h, exact, sx, sy, relYaw, relPitch, dist, onScreen)

        // on-track: count down to the next checkpoint ("N m to checkpoint");
        // off-track: keep showing the straight-line distance to the ring
        val label = if (run.onTrack) "§f${run.trackLeft.toInt()}m" else "§f${dist.toInt()}m"
        if (onScreen) {
            val ix = sx.toInt(); val iy = sy.toInt()
            bracket(ctx, ix, iy, 0xEEF2C94C.toInt())
            ctx.method_51433(tr, label, ix - EvUi.width(label) / 2, iy + 12, 0xFFFFFF, true)
        } else {
            // edge arrow: direction to the off-screen endpoint (use the true 3D screen
            // direction when the matrix gave it, relative angles otherwise)
            val ang = if (exact) Math.atan2(sy - cy, sx - cx) else Math.atan2(relPitch, relYaw)
            // The arrow rides an ellipse inset 34 px from each edge so the rotated triangle and
            // its label stay inside the screen.
            val rx = w / 2.0 - 34
            val ry = h / 2.0 - 34
            val ax = cx + Math.cos(ang) * rx
            val ay = cy + Math.sin(ang) * ry
            ctx.method_51448().method_22903()
            ctx.method_51448().method_22904(ax, ay, 0.0)
            ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(Math.toDegrees(ang).toFloat()))
            triangle(ctx, 13, 0xDD101013.toInt())
            triangle(ctx, 11, 0xFFF2C94C.toInt())
            ctx.method_51448().method_22909()
            // The label is clamped to at least 2 px inside the screen on both axes, even when the
            // arrow sits near a corner.
            val lx = (ax - EvUi.width(label) / 2.0).toInt().coerceIn(2, w - EvUi.width(label) - 2)
            val ly = (ay + 12).toInt().coerceIn(2, h - 12)
            ctx.method_51433(tr, label, lx, ly, 0xFFFFFF, true)
        }
    }

    /** The real surface point ~[GUIDE_AHEAD] blocks ahead on the live track: nearest
     *  point to the camera within a window around the run's recorded progress, then
     *  offset. Null when the track isn't usable for this run (caller falls back). */
    private fun guide(run: EvRunState, cam: class_243): DoubleArray? {
        val t = EvClientState.track
        // Track data for a different event, or one not yet usable, gives null and the marker aims
        // at the ring itself.
        if (!t.usable || t.eventId != run.eventId) return null
        val n = t.pts.size
        // Starting index comes from recorded progress, so the search only scans 2×GUIDE_WINDOW+1
        // points near where the run says the player is, not the whole track.
        val from = Math.round(run.prog / t.step).toInt()
        var best = -1
        var bestD = Double.MAX_VALUE
        for (k in -GUIDE_WINDOW..GUIDE_WINDOW) {
            // floorMod wraps the search window around the closed loop, so a window starting near
            // index 0 also checks the last points of the track.
            val j = Math.floorMod(from + k, n)
            val p = t.pts[j]
            val dx = p[0] - cam.field_1352; val dz = p[2] - cam.field_1350
            // Distance is compared on X/Z only; a point under or over the camera still counts as
            // nearest, so height differences on ramps don't pull the match to another lap section.
            val d = dx * dx + dz * dz
            if (d < bestD) { bestD = d; best = j }
        }
        if (best < 0) return null
        // Converts the lead distance into whole track steps, at least one so the aim point never
        // sits on the nearest point itself; with step 2.0, 18 blocks gives 9 steps ahead.
        val step = maxOf(1, Math.round(GUIDE_AHEAD / t.step).toInt())
        return t.pts[Math.floorMod(best + step, n)]
    }

    /** Ring edit mode: the current target + the live controls, bottom-left so it
     *  never fights the run strip at top-center. */
    private fun editHud(ctx: class_332, mc: class_310) {
        val tr = mc.field_1772
        val h = ctx.method_51443()
        val target = EvEditController.targetLabel()
        val head = if (EvEditController.dragging) "§6โหมดแก้ห่วง §8· §aกำลังลาก" else "§6โหมดแก้ห่วง"
        val lines = listOf(
            head,
            target,
            "§7คลิกขวาค้าง §8= §fลาก   §7ล้อ §8= §fขนาด",
            "§7Shift+ล้อ §8= §fหมุนซ้ายขวา   §7Ctrl+ล้อ §8= §fก้มเงย   §7Alt+ล้อ §8= §fตะแคง",
            "§7ย่อง+คลิกขวา §8= §fเปิดจอตั้งค่าห่วงนั้น")
        val width = lines.maxOf { EvUi.width(it) }
        val boxW = width + 12
        val boxH = lines.size * 11 + 8
        val bx = 6
        val by = (h - boxH - 6).coerceAtLeast(6)
        GameUi.inset(ctx, bx, by, boxW, boxH)
        lines.forEachIndexed { i, s ->
            ctx.method_51433(tr, EvUi.trimW(s, boxW - 12), bx + 6, by + 5 + i * 11, 0xFFFFFF, false)
        }
    }

    /** Corner wand HUD: the aimed block, the two arena corners and the computed
     *  footprint. */
    private fun wandHud(ctx: class_332, mc: class_310) {
        val tr = mc.field_1772
        val h = ctx.method_51443()
        val ev = EvClientState.events.find { it.id == EvClientState.arenaShow }
        val a = ev?.arena
        val aim = if (EvWandController.hasAim) {
            val kind = if (EvWandController.aimSolid) "§7บล็อค" else "§8กลางอากาศ"
            "$kind §f${EvWandController.aimX}, ${EvWandController.aimY}, ${EvWandController.aimZ}"
        } else "§8ยังไม่มีเป้า"
        val cornerA = if (a != null && a.hasA) "§f${a.ax.toInt()}, ${a.ay.toInt()}, ${a.az.toInt()}" else "§8ยังไม่ตั้ง"
        val cornerB = if (a != null && a.hasB) "§f${a.bx.toInt()}, ${a.by.toInt()}, ${a.bz.toInt()}" else "§8ยังไม่ตั้ง"
        val size = if (a != null && a.hasBox) "§7ขนาด §f${(a.maxX - a.minX).toInt()}§7×§f${(a.maxZ - a.minZ).toInt()}§7×§f${(a.maxY - a.minY).toInt()}" else "§8ยังไม่ครบสองมุม"
        val name = ev?.name ?: "-"
        val lines = listOf(
            "§6โหมดเลือกมุมสนาม §8· §7$name",
            "§7เล็งอยู่ที่ $aim",
            "§7มุม §bA §8= $cornerA   §7มุม §eB §8= $cornerB",
            size,
            "§7คลิกซ้าย §8= §fมุม A   §7คลิกขวา §8= §fมุม B   §7ย่อง+คลิก §8= §fออกจากโหมด")
        panel(ctx, tr, h, lines)
    }

    /** Post placer HUD: which ring/point you're placing + where the laser is aimed,
     *  plus the two posts and the gate width between them. */
    private fun postHud(ctx: class_332, mc: class_310) {
        val tr = mc.field_1772
        val h = ctx.method_51443()
        val ev = EvClientState.detail?.takeIf { it.id == EvClientState.toolEvent }
        val r = ev?.rings?.find { it.id == EvClientState.toolRing }
        // indexOfFirst returns −1 when the ring isn't found, so the 1-based point number shows 0
        // then.
        val i1 = (ev?.rings?.indexOfFirst { it.id == EvClientState.toolRing } ?: -1) + 1
        val aim = if (EvWandController.hasAim) "§f${EvWandController.aimX}, ${EvWandController.aimY}, ${EvWandController.aimZ}" else "§8ยังไม่มีเป้า"
        val p1 = if (r != null && r.hasP1) "§f${r.p1x.toInt()}, ${r.p1z.toInt()}" else "§8ยังไม่ตั้ง"
        val p2 = if (r != null && r.hasP2) "§f${r.p2x.toInt()}, ${r.p2z.toInt()}" else "§8ยังไม่ตั้ง"
        val gwPart = if (r != null && r.hasPosts) "§7กว้าง §f${"%.1f".format(r.gw)} §7บล็อค" else "§8ยังไม่ครบสองต้น"
        val lines = listOf(
            "§6โหมดตั้งเสาเช็คพอยต์ §8· §7${if (r != null && r.finish) "เส้นชัย" else "จุดที่ $i1"}",
            "§7เล็งอยู่ที่ $aim",
            "§7เสา §b1 §8= $p1   §7เสา §e2 §8= $p2   $gwPart",
            "§8ทิศทางคิดจากลำดับให้เอง ไม่ต้องตั้ง",
            "§7คลิกซ้าย §8= §fเสา 1   §7คลิกขวา §8= §fเสา 2   §7ย่อง+คลิก §8= §fออกจากโหมด")
        panel(ctx, tr, h, lines)
    }

    /** Paint tool HUD: brush size + live aim + painted-cell counter. */
    private fun paintHud(ctx: class_332, mc: class_310) {
        val tr = mc.field_1772
        val h = ctx.method_51443()
        val ev = EvClientState.events.find { it.id == EvClientState.toolEvent }
        // Brush side length for a radius: radius 2 gives a 5×5 brush.
        val side = EvPaintController.radius * 2 + 1
        val aim = if (EvPaintController.hasAim) {
            "§f${EvPaintController.aimX}, ${EvPaintController.aimY}, ${EvPaintController.aimZ}"
        } else "§8เล็งไปที่พื้นก่อน"
        val name = ev?.name ?: "-"
        val lines = listOf(
            "§6โหมดระบายพื้นที่สนาม §8· §7$name",
            "§7เล็งอยู่ที่ $aim" + "   §8·   §7แปรง §f${side}×${side}",
            "§7ระบายแล้ว §f${EvClientState.paintTotal} §7ช่อง",
            "§7คลิกซ้าย §8= §fระบาย   §7คลิกขวา §8= §fลบ   §7ล้อ §8= §fขนาด",
            "§7Ctrl+ซ้าย §8= §fถังสี   §7Alt+ซ้าย §8= §fลากเส้น   §7ย่อง+คลิก §8= §fออก")
        panel(ctx, tr, h, lines)
    }

    private fun panel(ctx: class_332, tr: class_327, h: Int, lines: List<String>) {
        val width = lines.maxOf { EvUi.width(it) }
        val boxW = width + 12
        val boxH = lines.size * 11 + 8
        val bx = 6
        // The panel stays at least 6 px from the top even when it is taller than the screen.
        val by = (h - boxH - 6).coerceAtLeast(6)
        GameUi.inset(ctx, bx, by, boxW, boxH)
        lines.forEachIndexed { i, s -> ctx.method_51433(tr, EvUi.trimW(s, boxW - 12), bx + 6, by + 5 + i * 11, 0xFFFFFF, false) }
    }

    private fun debug(ctx: class_332, tr: class_327, w: Int, h: Int, exact: Boolean, sx: Double, sy: Double, relYaw: Double, relPitch: Double, dist: Double, onScreen: Boolean) {
        val line0 = if (exact) "§aproj: matrix (แม่นยำ)" else "§eproj: fallback (ยังไม่ได้เฟรมจากโลก)"
        val line1 = "§7screen §f${sx.toInt()}§7, §f${sy.toInt()}  §8/ §7จอ §f${w}§7×§f${h}"
        val line2 = "§7rel yaw §f${"%.1f".format(relYaw)}°  §7pitch §f${"%.1f".format(relPitch)}°"
        val line3 = "§7ระยะ §f${"%.1f".format(dist)}  §7onScreen §f$onScreen"
        val lines = listOf(line0, line1, line2, line3)
        val width = lines.maxOf { EvUi.width(it) }
        val boxW = width + 12
        val bx = (w - boxW - 6).coerceAtLeast(2)
        val by = 26
        ctx.method_25294(bx, by, bx + boxW, by + lines.size * 11 + 8, 0x99000000.toInt())
        lines.forEachIndexed { i, s -> ctx.method_51433(tr, s, bx + 6, by + 5 + i * 11, 0xFFFFFF, false) }
    }

    /** Four corner brackets around a point that's actually on screen. */
    private fun bracket(ctx: class_332, x: Int, y: Int, color: Int) {
        val r = 9
        val len = 4
        ctx.method_25294(x - r, y - r, x - r + len, y - r + 1, color)
        ctx.method_25294(x - r, y - r, x - r + 1, y - r + len, color)
        ctx.method_25294(x + r - len, y - r, x + r, y - r + 1, color)
        ctx.method_25294(x + r - 1, y - r, x + r, y - r + len, color)
        ctx.method_25294(x - r, y + r - 1, x - r + len, y + r, color)
        ctx.method_25294(x - r, y + r - len, x - r + 1, y + r, color)
        ctx.method_25294(x + r - len, y + r - 1, x + r, y + r, color)
        ctx.method_25294(x + r - 1, y + r - len, x + r, y + r, color)
    }

    private fun triangle(ctx: class_332, size: Int, color: Int) {
        // Each column is one pixel wide and shrinks by one, drawing a triangle pointing along +X
        // around the origin, so the caller's rotation aims it.
        for (i in 0 until size) { val hh = size - i; if (hh <= 0) break; ctx.method_25294(i - size / 2, -hh / 2, i - size / 2 + 1, hh / 2 + 1, color) }
    }

    /**
     * Negative remaining time shows as 0:00; seconds are zero-padded, e.g. 75000 ms gives 1:15.
     */
    private fun clock(ms: Long): String { val s = (ms / 1000).coerceAtLeast(0); return "${s / 60}:" + "%02d".format(s % 60) }

    /**
     * The result always lies in −180..180 for any input, including values far outside one turn.
     */
    private fun wrap(deg: Double): Double { var d = deg % 360.0; if (d > 180) d -= 360.0; if (d < -180) d += 360.0; return d }
}
