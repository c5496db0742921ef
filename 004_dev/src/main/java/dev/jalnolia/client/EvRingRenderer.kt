/*
 * Draws event overlays in the client world each frame after entities. These are ring models, line
 * checkpoints with posts and arrows, a chevron track and, for operators outside player view,
 * gates, arena boxes, painted cells and aim markers. register hooks render into
 * WorldRenderEvents.AFTER_ENTITIES. render captures the view and ticks the edit, wand and paint
 * controllers. It then sorts non-line rings in this dimension and within render distance
 * nearest-first and draws at most maxRendered models. Every other overlay goes through bar and
 * quad, which write camera-relative flat strips into the class_1921.method_49042 buffer, while
 * shared state is read from EvClientState and the controllers.
 */
package dev.jalnolia.client

import com.mojang.blaze3d.systems.RenderSystem

import dev.ixvonor.bbmodel.BbAnimRender
import dev.jalnolia.EvGeom

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_638
import net.minecraft.class_761
import net.minecraft.class_7833

import kotlin.jvm.JvmField
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

import org.joml.Matrix4f
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object EvRingRenderer {
    private val logger: Logger = LoggerFactory.getLogger("ValnorixEvent")

    /**
     * Light values passed to BbAnimRender.draw. FULL_BRIGHT is used in full-bright mode, for
     * unloaded chunks and when a light lookup throws; DIM_LIGHT is used for every ring flagged
     * hide.
     */
    private const val FULL_BRIGHT = 0xF000F0
    private const val DIM_LIGHT = 0x400040
    /**
     * Bones with these names are passed as hiddenBones on every ring model draw.
     */
    private val HIDDEN: Set<String> = setOf("gate")

    /**
     * One-shot flags so each failure kind is logged once; nothing resets them, so later
     * occurrences stay silent.
     */
    private var loggedError = false
    private var loggedNoMatrix = false

    /**
     * Keeps the squared distance next to its ring so sorting and the animation cutoff reuse it
     * without recomputing.
     */
    private class Ranked(@JvmField val ring: EvRingDto, @JvmField val d2: Double)

    /**
     * Reused across frames rather than reallocated. It is cleared before each collection and
     * whenever there are no events, so it never keeps rings from an earlier frame.
     */
    private val ranked = ArrayList<Ranked>()
    /**
     * Ascending squared distance puts the nearest rings first, so the maxRendered cap drops the
     * farthest ones; squared distances sort in the same order as true distances.
     */
    private val byDistance = Comparator<Ranked> { a, b -> a.d2.compareTo(b.d2) }

    /**
     * Each call adds another listener, so this belongs in one-time client setup. Any Exception
     * from a frame is caught here and only the first one is logged.
     */
    fun register() {
        WorldRenderEvents.AFTER_ENTITIES.register { ctx ->
            try {
                render(ctx)
            } catch (e: Exception) {
                if (!loggedError) {
                    loggedError = true
                    logger.error("[Event] ring render failed: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Order per frame: capture the view, tick the controllers, collect and rank ring models, draw
     * them with fog pushed out, then line checkpoints, the track and the operator overlays.
     */
    private fun render(ctx: WorldRenderContext) {
        val mc = class_310.method_1551()
        val world = mc.field_1687 ?: return

        // The capture and the three controller ticks run before the consumers and events checks,
        // so they happen every frame that has a world, even when nothing is drawn.
        EvView.capture(ctx.camera(), ctx.projectionMatrix())
        EvEditController.frameTick()
        EvWandController.frameTick()
        EvPaintController.frameTick()

        val consumers = ctx.consumers() ?: return
        val events = EvClientState.events
        // With no events at all, lines, track and admin overlays are skipped too, not just models.
        if (events.isEmpty()) {
            ranked.clear()
            return
        }

        // A missing matrix stack stops every overlay for this frame, not only the models; the
        // error is logged once.
        val matrices = ctx.matrixStack()
        if (matrices == null) {
            if (!loggedNoMatrix) {
                loggedNoMatrix = true
                logger.error("[Event] WorldRenderContext.matrixStack() is null — cannot draw rings")
            }
            return
        }

        // Dimension id as text. Events with a blank dim match every dimension.
        val dim = world.method_27983().method_29177().toString()
        val cam = ctx.camera().method_19326()
        val far = EvClientState.renderDistance
        // A renderDistance of zero or less turns distance culling off; animDistance below works
        // the same way for animation.
        val unlimited = far <= 0.0
        val animFar = EvClientState.animDistance
        val animUnlimited = animFar <= 0.0

        ranked.clear()
        // Only non-line rings are ranked here; line rings are drawn by drawLines. Culling compares
        // squared values: with far 64 a ring at d2 5000 (about 70.7 blocks) is skipped, since 5000
        // > 4096.
        for (e in events) {
            if (e.dim.isNotBlank() && e.dim != dim) continue
            for (r in e.rings) {
                if (r.isLine) continue
                val d2 = dist2(r, cam)
                if (!unlimited && d2 > far * far) continue
                ranked.add(Ranked(r, d2))
            }
        }

        // No ring models to draw, so the fog change is skipped but the other overlays still run in
        // the same order as below.
        if (ranked.isEmpty()) {
            drawLines(ctx, cam, dim)
            drawTrack(ctx, cam, dim)
            drawAdminOverlays(ctx, cam, dim)
            return
        }
        ranked.sortWith(byDistance)

        // Push the fog out of the way while the ring models are drawn, then restore it.
        val defeat = EvClientState.defeatFog
        var oldStart = 0.0f; var oldEnd = 0.0f
        // Failures reading or setting fog are ignored, leaving fog as it was.
        if (defeat) {
            try {
                oldStart = RenderSystem.getShaderFogStart()
                oldEnd = RenderSystem.getShaderFogEnd()
                RenderSystem.setShaderFogStart(Float.MAX_VALUE)
                RenderSystem.setShaderFogEnd(Float.MAX_VALUE)
            } catch (e: Exception) {}
        }

        // drawn counts only rings that pass the hide and model checks, so skipped rings do not use
        // up the cap. A cap of 0 or less draws no models, since drawn starts at 0.
        var drawn = 0
        val cap = EvClientState.maxRendered
        for (i in ranked.indices) {
            if (drawn >= cap) break
            val r = ranked[i].ring
            // In player view hidden rings are not drawn at all; otherwise they are drawn with
            // DIM_LIGHT.
            if (r.hide && EvClientState.playerView) continue
            // Rings whose model name has no loaded model are skipped without counting.
            val model = EvClientState.modelFor(r.model) ?: continue
            drawn++

            matrices.method_22903()
            // Translation is relative to the camera, matching the camera-relative positions used
            // by the other overlays. Rotations follow in the order 180 − yaw, pitch, roll, so a
            // yaw of 90 gives a 90 degree first rotation.
            matrices.method_22904(r.x - cam.field_1352, r.y - cam.field_1351, r.z - cam.field_1350)
            matrices.method_22907(class_7833.field_40716.rotationDegrees((180.0 - r.yaw).toFloat()))
            matrices.method_22907(class_7833.field_40714.rotationDegrees(r.pitch.toFloat()))
            matrices.method_22907(class_7833.field_40718.rotationDegrees(r.roll.toFloat()))
            // Uniform scale of r.scale / 16, so a ring with scale 32 is drawn at factor 2 and
            // scale 16 at factor 1.
            val s = (r.scale / 16.0).toFloat()
            matrices.method_22905(s, s, s)

            val light = if (r.hide) DIM_LIGHT
                        else if (EvClientState.fullBright) FULL_BRIGHT else lightAt(world, r)
            // Animation is only looked up within animDistance; beyond it null is passed. For
            // example, animFar 48 gives a limit of 2304, so a ring at d2 2500 gets null.
            val player = if (animUnlimited || ranked[i].d2 <= animFar * animFar) {
                EvClientState.animOf(r.id)
            } else null
            BbAnimRender.draw(model, player, matrices, consumers, light, hiddenBones = HIDDEN)
            // Closes the transform opened at the top of the loop so it does not leak into the next
            // ring or the later overlays.
            matrices.method_22909()
        }

        if (defeat) {
            // This call on the consumers comes before the fog values are restored, so anything it
            // submits still sees the pushed-out fog.
            try { (consumers as? class_4597.class_4598)?.method_22993() } catch (e: Exception) {}
            try {
                RenderSystem.setShaderFogStart(oldStart)
                RenderSystem.setShaderFogEnd(oldEnd)
            } catch (e: Exception) {}
        }

        drawLines(ctx, cam, dim)
        drawTrack(ctx, cam, dim)
        drawAdminOverlays(ctx, cam, dim)
    }

    /**
     * Operator-only overlays, hidden in player view. Gates show when showGate or editMode is set,
     * and arena plus paint when an arena is being shown. Aim is always tried, and drawAim returns
     * early when the wand has no aim.
     */
    private fun drawAdminOverlays(ctx: WorldRenderContext, cam: class_243, dim: String) {
        if (!EvClientState.isOp) return
        if (EvClientState.playerView) return

        if (EvClientState.showGate || EvClientState.editMode) {
            drawGates(ctx, cam, dim)
        }
        if (EvClientState.arenaShow.isNotBlank()) {
            drawArena(ctx, cam, dim)
            drawPaint(ctx, cam, dim)
        }
        drawAim(ctx, cam)
    }

    /**
     * Draws line-type rings that have posts: an optional translucent gate plane, two posts, a
     * crossbar and a direction arrow. The buffer is fetched lazily, so frames without such rings
     * never request it, and w is scratch space reused by every corner calculation.
     */
    private fun drawLines(ctx: WorldRenderContext, cam: class_243, dim: String) {
        val consumers = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return

        var buffer: class_4588? = null
        val m = matrices.method_23760().method_23761()
        val w = DoubleArray(3)

        val run = EvClientState.run
        // mine is true only while a run is live and belongs to this event; it drives the passed,
        // current and upcoming states below.
        val racing = run.live(System.currentTimeMillis())
        val far = EvClientState.renderDistance
        val unlimited = far <= 0.0

        for (e in EvClientState.events) {
            if (e.dim.isNotBlank() && e.dim != dim) continue
            val mine = racing && run.eventId == e.id
            for (r in e.rings) {
                if (!r.isLine || !r.posts) continue
                if (r.hide && EvClientState.playerView) continue
                val d2 = dist2(r, cam)
                if (!unlimited && d2 > far * far) continue

                // -1: already passed, 1: current checkpoint, 0: upcoming or not racing this event
                val state = if (!mine) 0
                            else if (r.index < run.index) -1
                            else if (r.index == run.index) 1 else 0

                // Color priority: hidden rings are grey, then a finish ring is gold, then the
                // current checkpoint is green, else blue. Alpha follows state (passed 0.1, current
                // 0.45, other 0.22) times 0.45 for hidden rings, so a hidden current checkpoint
                // gets 0.45 × 0.45 = 0.2025.
                val ghost = r.hide
                val red: Float; val green: Float; val blue: Float
                if (ghost) {
                    red = 0.75f; green = 0.75f; blue = 0.8f
                } else if (r.finish) {
                    red = 1f; green = 0.85f; blue = 0.25f
                } else if (state > 0) {
                    red = 0.35f; green = 1f; blue = 0.55f
                } else {
                    red = 0.45f; green = 0.8f; blue = 0.95f
                }
                val fade = if (ghost) 0.45f else 1f
                val alpha = fade * when (state) {
                    -1 -> 0.1f
                    1 -> 0.45f
                    else -> 0.22f
                }

                val vc = buffer ?: consumers.getBuffer(class_1921.method_49042()).also { buffer = it }

                // The gate plane is drawn only when both half-extents exceed 0.0001. Its four
                // corners come from the ring's local frame and are emitted forward then reversed,
                // so it shows from both sides as in quad.
                val hw = r.ghw
                val hh = r.ghh
                if (hw > 0.0001 && hh > 0.0001) {
                    val p0 = drawLinesCorner(r, w, cam, -hw, -hh)
                    val p1 = drawLinesCorner(r, w, cam, hw, -hh)
                    val p2 = drawLinesCorner(r, w, cam, hw, hh)
                    val p3 = drawLinesCorner(r, w, cam, -hw, hh)
                    vc.method_22918(m, p0[0], p0[1], p0[2]).method_22915(red, green, blue, alpha)
                    vc.method_22918(m, p1[0], p1[1], p1[2]).method_22915(red, green, blue, alpha)
                    vc.method_22918(m, p2[0], p2[1], p2[2]).method_22915(red, green, blue, alpha)
                    vc.method_22918(m, p3[0], p3[1], p3[2]).method_22915(red, green, blue, alpha)
                    vc.method_22918(m, p3[0], p3[1], p3[2]).method_22915(red, green, blue, alpha)
                    vc.method_22918(m, p2[0], p2[1], p2[2]).method_22915(red, green, blue, alpha)
                    vc.method_22918(m, p1[0], p1[1], p1[2]).method_22915(red, green, blue, alpha)
                    vc.method_22918(m, p0[0], p0[1], p0[2]).method_22915(red, green, blue, alpha)
                }

                val dist = sqrt(d2)
                // Thickness grows with distance: dist / 260 clamped to 0.06..0.7. At 52 blocks it
                // is 0.2, at 10 blocks it clamps up to 0.06 and at 300 blocks down to 0.7.
                val t = (dist / 260.0).coerceIn(0.06, 0.7)
                // Both posts share the lower endpoint height. They run from that height minus down
                // to that height plus up, and the crossbar joins their tops.
                val baseY = min(r.p1y, r.p2y)
                val topY = baseY + r.up
                val postA = 0.9f * fade
                bar(vc, m, cam, r.p1x, baseY - r.down, r.p1z, r.p1x, topY, r.p1z, t, red, green, blue, postA)
                bar(vc, m, cam, r.p2x, baseY - r.down, r.p2z, r.p2x, topY, r.p2z, t, red, green, blue, postA)
                bar(vc, m, cam, r.p1x, topY, r.p1z, r.p2x, topY, r.p2z, t, red, green, blue, 0.7f * fade)

                // Arrow lies flat 0.06 above the post base, with thickness capped inside arrow.
                arrow(vc, m, cam, r, baseY + 0.06, t, red, green, blue, fade)
            }
        }
    }

    /**
     * Draws green chevrons along the track points near the camera, facing toward the next point.
     * It runs while racing this track or while an operator previews the same event.
     */
    private fun drawTrack(ctx: WorldRenderContext, cam: class_243, dim: String) {
        val t = EvClientState.track
        val run = EvClientState.run
        val racing = run.live(System.currentTimeMillis()) && run.onTrack && run.eventId == t.eventId
        val previewing = EvClientState.isOp && !EvClientState.playerView && EvClientState.arenaShow.isNotBlank()
        // While previewing, requestTrack is called every frame with the shown event id.
        if (previewing) EvClientState.requestTrack(EvClientState.arenaShow)
        // Draws only while racing on this track, or while previewing the event the loaded track
        // belongs to.
        if (!racing && !(previewing && EvClientState.arenaShow == t.eventId)) return
        if (!t.usable) return

        val ev = EvClientState.events.firstOrNull { it.id == t.eventId }
        // An unknown event id skips the dimension check.
        if (ev != null && ev.dim.isNotBlank() && ev.dim != dim) return

        val consumers = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return
        val m = matrices.method_23760().method_23761()

        val maxSeg = 220
        val everyPx = 12.0
        // Point stride is about 12 blocks divided by the point step, at least 1. A step of 0.5
        // gives every 24th point, and a step of 20 gives round(0.6) = 1.
        val every = max(1, Math.round(everyPx / t.step).toInt())
        var buffer: class_4588? = null
        var drawn = 0

        val n = t.pts.size
        var i = 0
        while (i < n && drawn < maxSeg) {
            val a = t.pts[i]
            val dx = a[0] - cam.field_1352
            val dz = a[2] - cam.field_1350
            val d2 = dx * dx + dz * dz
            // Only points within 110 blocks horizontally get a chevron; height is ignored here.
            if (d2 <= 110.0 * 110.0) {
                // The last point faces index 0, so the track is treated as a closed loop.
                val b = t.pts[(i + 1) % n]
                var fx = b[0] - a[0]
                var fz = b[2] - a[2]
                val len = sqrt(fx * fx + fz * fz)
                // Zero-length segments are skipped and do not count toward the 220 cap.
                if (len > 0.001) {
                    fx /= len; fz /= len
                    val vc = buffer ?: consumers.getBuffer(class_1921.method_49042()).also { buffer = it }
                    // Fade falls linearly with horizontal distance, clamped to 0.15..1. A point 55
                    // blocks away gets 0.5.
                    val fade = (1.0 - sqrt(d2) / 110.0).coerceIn(0.15, 1.0).toFloat()
                    chevron(vc, m, cam, a[0], a[1] + 0.08, a[2], fx, fz, fade)
                    drawn++
                }
            }
            i += every
        }
    }

    /**
     * (sx, sz) is the forward direction turned a quarter turn in the xz plane. The tip sits 1.6
     * ahead, and two 1.1-long arms go back and out to each side. Facing +x from the origin gives
     * tip (1.6, 0) and arm ends (0.5, -1.1) and (0.5, 1.1).
     */
    private fun chevron(vc: class_4588, m: Matrix4f, cam: class_243,
                        x: Double, y: Double, z: Double,
                        fx: Double, fz: Double, fade: Float) {
        val sx = fz; val sz = -fx
        val len = 1.6; val arm = 1.1
        val tipX = x + fx * len; val tipZ = z + fz * len
        val r = 0.35f; val g = 1f; val b = 0.62f
        val a = 0.75f * fade
        val hw = 0.14
        bar(vc, m, cam, tipX, y, tipZ, tipX - fx * arm + sx * arm, y, tipZ - fz * arm + sz * arm, hw, r, g, b, a)
        bar(vc, m, cam, tipX, y, tipZ, tipX - fx * arm - sx * arm, y, tipZ - fz * arm - sz * arm, hw, r, g, b, a)
    }

    /**
     * Flat arrow from the ring's yaw: forward is (sin yaw, −cos yaw), so yaw 0 points to −z and
     * yaw 90 to +x. The shaft runs from 2.4 behind the center to 2.4 ahead, and its width is
     * capped below the head's.
     */
    private fun arrow(vc: class_4588, m: Matrix4f, cam: class_243, r: EvRingDto,
                      y: Double, t: Double, red: Float, green: Float, blue: Float, fade: Float = 1f) {
        val rad = Math.toRadians(r.yaw)
        val fx = sin(rad); val fz = -cos(rad)
        val sx = fz; val sz = -fx
        val len = 2.4; val arm = 1.6
        val tipX = r.x + fx * len; val tipZ = r.z + fz * len
        bar(vc, m, cam, tipX, y, tipZ,
            tipX - fx * arm + sx * arm, y, tipZ - fz * arm + sz * arm,
            t.coerceAtMost(0.18), red, green, blue, 0.95f * fade)
        bar(vc, m, cam, tipX, y, tipZ,
            tipX - fx * arm - sx * arm, y, tipZ - fz * arm - sz * arm,
            t.coerceAtMost(0.18), red, green, blue, 0.95f * fade)
        bar(vc, m, cam, r.x - fx * len, y, r.z - fz * len, tipX, y, tipZ,
            t.coerceAtMost(0.14), red, green, blue, 0.8f * fade)
    }

    /**
     * Only for the shown paint arena, when the paint state belongs to that event. It returns when
     * there are no cells and paint mode is off.
     */
    private fun drawPaint(ctx: WorldRenderContext, cam: class_243, dim: String) {
        val id = EvClientState.arenaShow
        val dto = EvClientState.events.firstOrNull { it.id == id } ?: return
        if (dto.dim.isNotBlank() && dto.dim != dim) return
        if (!dto.arena.isPaint) return
        if (EvClientState.paintEvent != id) return

        val cells = EvClientState.paintCells
        if (cells.isEmpty() && !EvClientState.paintMode) return

        val consumers = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return
        val vc = consumers.getBuffer(class_1921.method_49042())
        val m = matrices.method_23760().method_23761()

        val maxDraw = 12000
        var drawn = 0
        val c = cells.entries.iterator()
        // At most 12000 cells per frame, counting only cells within 64 blocks horizontally of the
        // camera. Which cells win depends on the map's iteration order.
        while (c.hasNext() && drawn < maxDraw) {
            val e = c.next()
            val k = e.key
            val y = e.value
            val x = EvClientState.cellX(k)
            val z = EvClientState.cellZ(k)

            val dx = x + 0.5 - cam.field_1352
            val dz = z + 0.5 - cam.field_1350
            if (dx * dx + dz * dz > 64.0 * 64.0) continue
            drawn++

            // Cells on the border of the painted area are drawn brighter.
            val edge = !cells.containsKey(EvClientState.cellKey(x + 1, z))
                    || !cells.containsKey(EvClientState.cellKey(x - 1, z))
                    || !cells.containsKey(EvClientState.cellKey(x, z + 1))
                    || !cells.containsKey(EvClientState.cellKey(x, z - 1))
            val a = if (edge) 0.42f else 0.16f
            val g = if (edge) 1f else 0.85f

            // Each cell is a flat square 0.03 above its stored height. Its coordinates are made
            // camera-relative in double before converting to float, and it is emitted in both
            // windings.
            val py = y + 0.03
            val x0 = (x - cam.field_1352).toFloat(); val x1 = (x + 1 - cam.field_1352).toFloat()
            val z0 = (z - cam.field_1350).toFloat(); val z1 = (z + 1 - cam.field_1350).toFloat()
            val fy = (py - cam.field_1351).toFloat()
            val r = 0.25f; val b = 0.45f
            vc.method_22918(m, x0, fy, z0).method_22915(r, g, b, a)
            vc.method_22918(m, x0, fy, z1).method_22915(r, g, b, a)
            vc.method_22918(m, x1, fy, z1).method_22915(r, g, b, a)
            vc.method_22918(m, x1, fy, z0).method_22915(r, g, b, a)
            vc.method_22918(m, x1, fy, z0).method_22915(r, g, b, a)
            vc.method_22918(m, x1, fy, z1).method_22915(r, g, b, a)
            vc.method_22918(m, x0, fy, z1).method_22915(r, g, b, a)
            vc.method_22918(m, x0, fy, z0).method_22915(r, g, b, a)
        }

        // Brush outline covers 2 × radius + 1 blocks: radius 2 at aimX 10 spans 8 to 13. Since
        // both y values match, the box's vertical edges collapse and only the square shows.
        if (EvClientState.paintMode && EvPaintController.hasAim) {
            val rr = EvPaintController.radius
            val bx = EvPaintController.aimX; val bz = EvPaintController.aimZ
            val y = EvPaintController.aimY + 1.06
            boxEdges(vc, m, cam,
                (bx - rr).toDouble(), y, (bz - rr).toDouble(),
                (bx + rr + 1).toDouble(), y, (bz + rr + 1).toDouble(),
                0.06, 1f, 1f, 1f, 0.85f)
        }
    }

    /**
     * Non-paint arena only: the box edges, a red rectangle at fallY, and block markers for points
     * A and B when set.
     */
    private fun drawArena(ctx: WorldRenderContext, cam: class_243, dim: String) {
        val dto = EvClientState.events.firstOrNull { it.id == EvClientState.arenaShow } ?: return
        if (dto.dim.isNotBlank() && dto.dim != dim) return
        val a = dto.arena
        if (a.isPaint) return

        val consumers = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return
        val vc = consumers.getBuffer(class_1921.method_49042())
        val m = matrices.method_23760().method_23761()

        if (a.hasBox) {
            val cx = (a.minX + a.maxX) / 2
            val cy = (a.minY + a.maxY) / 2
            val cz = (a.minZ + a.maxZ) / 2
            val dist = sqrt(sq(cx - cam.field_1352) + sq(cy - cam.field_1351) + sq(cz - cam.field_1350))
            // Box thickness comes from the distance to the box center, divided by 300 and clamped
            // to 0.05..1.2.
            val t = (dist / 300.0).coerceIn(0.05, 1.2)
            boxEdges(vc, m, cam, a.minX, a.minY, a.minZ, a.maxX, a.maxY, a.maxZ, t, 0.3f, 0.95f, 0.55f, 0.75f)
            val y = a.fallY
            bar(vc, m, cam, a.minX, y, a.minZ, a.maxX, y, a.minZ, t, 1f, 0.3f, 0.25f, 0.65f)
            bar(vc, m, cam, a.minX, y, a.maxZ, a.maxX, y, a.maxZ, t, 1f, 0.3f, 0.25f, 0.65f)
            bar(vc, m, cam, a.minX, y, a.minZ, a.minX, y, a.maxZ, t, 1f, 0.3f, 0.25f, 0.65f)
            bar(vc, m, cam, a.maxX, y, a.minZ, a.maxX, y, a.maxZ, t, 1f, 0.3f, 0.25f, 0.65f)
        }
        if (a.hasA) blockMark(vc, m, cam, a.ax, a.ay, a.az, 0.35f, 0.7f, 1f)
        if (a.hasB) blockMark(vc, m, cam, a.bx, a.by, a.bz, 1f, 0.8f, 0.2f)
    }

    private fun drawAim(ctx: WorldRenderContext, cam: class_243) {
        if (!EvWandController.hasAim) return
        val consumers = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return
        val vc = consumers.getBuffer(class_1921.method_49042())
        val m = matrices.method_23760().method_23761()
        blockMark(vc, m, cam, EvWandController.aimX.toDouble(), EvWandController.aimY.toDouble(), EvWandController.aimZ.toDouble(), 1f, 1f, 1f)
    }

    /**
     * Outlines the whole block containing the point, found by flooring each coordinate. Edge
     * thickness is the distance to the block center over 300, clamped to 0.03..0.6.
     */
    private fun blockMark(vc: class_4588, m: Matrix4f, cam: class_243,
                          x: Double, y: Double, z: Double, r: Float, g: Float, b: Float) {
        val bx = kotlin.math.floor(x)
        val by = kotlin.math.floor(y)
        val bz = kotlin.math.floor(z)
        val d = sqrt(sq(bx + 0.5 - cam.field_1352) + sq(by + 0.5 - cam.field_1351) + sq(bz + 0.5 - cam.field_1350))
        boxEdges(vc, m, cam, bx, by, bz, bx + 1, by + 1, bz + 1, (d / 300.0).coerceIn(0.03, 0.6), r, g, b, 0.85f)
    }

    private fun sq(v: Double) = v * v

    /**
     * Twelve edges: four at y0, four at y1 and four vertical.
     */
    private fun boxEdges(vc: class_4588, m: Matrix4f, cam: class_243,
                         x0: Double, y0: Double, z0: Double, x1: Double, y1: Double, z1: Double, t: Double,
                         r: Float, g: Float, b: Float, a: Float) {
        bar(vc, m, cam, x0, y0, z0, x1, y0, z0, t, r, g, b, a); bar(vc, m, cam, x0, y0, z1, x1, y0, z1, t, r, g, b, a)
        bar(vc, m, cam, x0, y0, z0, x0, y0, z1, t, r, g, b, a); bar(vc, m, cam, x1, y0, z0, x1, y0, z1, t, r, g, b, a)
        bar(vc, m, cam, x0, y1, z0, x1, y1, z0, t, r, g, b, a); bar(vc, m, cam, x0, y1, z1, x1, y1, z1, t, r, g, b, a)
        bar(vc, m, cam, x0, y1, z0, x0, y1, z1, t, r, g, b, a); bar(vc, m, cam, x1, y1, z0, x1, y1, z1, t, r, g, b, a)
        bar(vc, m, cam, x0, y0, z0, x0, y1, z0, t, r, g, b, a); bar(vc, m, cam, x1, y0, z0, x1, y1, z0, t, r, g, b, a)
        bar(vc, m, cam, x0, y0, z1, x0, y1, z1, t, r, g, b, a); bar(vc, m, cam, x1, y0, z1, x1, y1, z1, t, r, g, b, a)
    }

    /**
     * Draws a segment as two crossed strips with half-width t. Which axes get widened depends on
     * the first coordinate that differs. If x differs, the strips widen in z and y, even for
     * diagonal segments such as chevron arms. If only y differs, they widen in x and z; otherwise
     * they widen in x and y.
     */
    private fun bar(vc: class_4588, m: Matrix4f, cam: class_243,
                    x0: Double, y0: Double, z0: Double, x1: Double, y1: Double, z1: Double,
                    t: Double, r: Float, g: Float, b: Float, a: Float) {
        if (x0 != x1) {
            quad(vc, m, cam, x0, y0, z0 - t, x1, y1, z1 - t, x1, y1, z1 + t, x0, y0, z0 + t, r, g, b, a)
            quad(vc, m, cam, x0, y0 - t, z0, x1, y1 - t, z1, x1, y1 + t, z1, x0, y0 + t, z0, r, g, b, a)
        } else if (y0 != y1) {
            quad(vc, m, cam, x0 - t, y0, z0, x1 - t, y1, z1, x1 + t, y1, z1, x0 + t, y0, z0, r, g, b, a)
            quad(vc, m, cam, x0, y0, z0 - t, x1, y1, z1 - t, x1, y1, z1 + t, x0, y0, z0 + t, r, g, b, a)
        } else {
            quad(vc, m, cam, x0 - t, y0, z0, x1 - t, y1, z1, x1 + t, y1, z1, x0 + t, y0, z0, r, g, b, a)
            quad(vc, m, cam, x0, y0 - t, z0, x1, y1 - t, z1, x1, y1 + t, z1, x0, y0 + t, z0, r, g, b, a)
        }
    }

    /**
     * Eight vertices per quad. Each vertex is made camera-relative in double before converting to
     * float, which keeps precision far from the world origin.
     */
    private fun quad(vc: class_4588, m: Matrix4f, cam: class_243,
                     ax: Double, ay: Double, az: Double,
                     bx: Double, by: Double, bz: Double,
                     cx: Double, cy: Double, cz: Double,
                     dx: Double, dy: Double, dz: Double,
                     r: Float, g: Float, b: Float, a: Float) {
        fun v(x: Double, y: Double, z: Double) {
            vc.method_22918(m, (x - cam.field_1352).toFloat(), (y - cam.field_1351).toFloat(), (z - cam.field_1350).toFloat())
                .method_22915(r, g, b, a)
        }
        // Both windings, so the quad is visible from either side.
        v(ax, ay, az); v(bx, by, bz); v(cx, cy, cz); v(dx, dy, dz)
        v(dx, dy, dz); v(cx, cy, cz); v(bx, by, bz); v(ax, ay, az)
    }

    /**
     * Full 3D squared distance to the ring center; the track and paint checks use horizontal
     * distance only.
     */
    private fun dist2(r: EvRingDto, cam: class_243): Double {
        val dx = r.x - cam.field_1352; val dy = r.y - cam.field_1351; val dz = r.z - cam.field_1350
        return dx * dx + dy * dy + dz * dz
    }

    /**
     * Block coordinates shifted right by 4 give the chunk coordinates passed to method_8393.
     * Flooring first makes negatives round down: x −17.3 becomes −18 and then −2. Any exception
     * falls back to FULL_BRIGHT.
     */
    private fun lightAt(world: class_638, r: EvRingDto): Int {
        return try {
            val pos = class_2338(floor(r.x).toInt(), floor(r.y).toInt(), floor(r.z).toInt())
            if (!world.method_8393(pos.method_10263() shr 4, pos.method_10260() shr 4)) FULL_BRIGHT
            else class_761.method_23794(world, pos)
        } catch (e: Exception) {
            FULL_BRIGHT
        }
    }

    /**
     * Gate planes of non-line rings within 160 blocks; with showGate off only the hovered ring is
     * drawn. The hovered ring in edit mode is gold, valid gates are green, and gates without a
     * positive size are red at a fixed half-size of 0.5.
     */
    private fun drawGates(ctx: WorldRenderContext, cam: class_243, dim: String) {
        val consumers = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return
        val vc = consumers.getBuffer(class_1921.method_49042())
        val m = matrices.method_23760().method_23761()
        val w = DoubleArray(3)
        val onlyHovered = !EvClientState.showGate
        val hovered = EvEditController.hoveredRing

        for (e in EvClientState.events) {
            if (e.dim.isNotBlank() && e.dim != dim) continue
            for (r in e.rings) {
                if (r.isLine) continue
                if (onlyHovered && r.id != hovered) continue
                val dx = r.x - cam.field_1352; val dy = r.y - cam.field_1351; val dz = r.z - cam.field_1350
                if (dx * dx + dy * dy + dz * dz > 160.0 * 160.0) continue

                val ok = r.ghw > 0.0001 && r.ghh > 0.0001
                val pick = r.id == hovered && EvClientState.editMode
                val red: Float; val green: Float; val blue: Float; val alpha: Float
                if (pick) { red = 1f; green = 0.85f; blue = 0.2f; alpha = 0.45f }
                else if (ok) { red = 0.2f; green = 0.95f; blue = 0.35f; alpha = 0.25f }
                else { red = 0.95f; green = 0.25f; blue = 0.35f; alpha = 0.25f }

                val hw = if (ok) r.ghw else 0.5
                val hh = if (ok) r.ghh else 0.5
                val p0 = drawGatesCorner(r, w, cam, -hw, -hh)
                val p1 = drawGatesCorner(r, w, cam, hw, -hh)
                val p2 = drawGatesCorner(r, w, cam, hw, hh)
                val p3 = drawGatesCorner(r, w, cam, -hw, hh)

                vc.method_22918(m, p0[0], p0[1], p0[2]).method_22915(red, green, blue, alpha)
                vc.method_22918(m, p1[0], p1[1], p1[2]).method_22915(red, green, blue, alpha)
                vc.method_22918(m, p2[0], p2[1], p2[2]).method_22915(red, green, blue, alpha)
                vc.method_22918(m, p3[0], p3[1], p3[2]).method_22915(red, green, blue, alpha)
                vc.method_22918(m, p3[0], p3[1], p3[2]).method_22915(red, green, blue, alpha)
                vc.method_22918(m, p2[0], p2[1], p2[2]).method_22915(red, green, blue, alpha)
                vc.method_22918(m, p1[0], p1[1], p1[2]).method_22915(red, green, blue, alpha)
                vc.method_22918(m, p0[0], p0[1], p0[2]).method_22915(red, green, blue, alpha)
            }
        }
    }

    /**
     * Moves local gate point (gcx + lx, gcy + ly, gcz) through EvGeom.toWorld with the ring
     * position and angles into w, then returns a new camera-relative array, so later calls that
     * overwrite w do not change earlier results.
     */
    private fun drawGatesCorner(r: EvRingDto, w: DoubleArray, cam: class_243, lx: Double, ly: Double): FloatArray {
        EvGeom.toWorld(r.gcx + lx, r.gcy + ly, r.gcz, r.x, r.y, r.z, r.yaw, r.pitch, r.roll, w)
        return floatArrayOf((w[0] - cam.field_1352).toFloat(), (w[1] - cam.field_1351).toFloat(), (w[2] - cam.field_1350).toFloat())
    }

    /**
     * Same calculation as drawGatesCorner, used by drawLines; each returned array is new, while w
     * is overwritten on every call.
     */
    private fun drawLinesCorner(r: EvRingDto, w: DoubleArray, cam: class_243, lx: Double, ly: Double): FloatArray {
        EvGeom.toWorld(r.gcx + lx, r.gcy + ly, r.gcz, r.x, r.y, r.z, r.yaw, r.pitch, r.roll, w)
        return floatArrayOf((w[0] - cam.field_1352).toFloat(), (w[1] - cam.field_1351).toFloat(), (w[2] - cam.field_1350).toFloat())
    }
}
