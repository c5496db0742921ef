package dev.pelvevia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1921
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_4588
import org.joml.Matrix4f

/**
 * Draws the painted cells of the selected zone as translucent quads at each cell's pad
 * height (boundary cells brighter), plus a white outline of the brush while painting.
 * Only operators see it, only in the zone's dimension and only while that zone is the
 * one being painted. Cells far from the camera are culled and the pad count is capped.
 */
@Environment(EnvType.CLIENT)
object AzZoneRenderer {

    /**
     * Upper bound on cells drawn per frame; cells skipped by the distance cull do not count toward
     * it.
     */
    private const val MAX_PADS = 4000
    /**
     * Compared squared against dx² + dz², so the cull is a circle of radius 64 around the camera
     * in the horizontal plane only; height is ignored.
     */
    private const val PAD_RANGE = 64.0   // camera-distance cull, in blocks

    fun register() {
        // The paint controller's per-frame step runs before drawing, so the brush aim read below
        // is from this frame.
        WorldRenderEvents.AFTER_ENTITIES.register { ctx -> AzPaintController.frameTick(); draw(ctx) }
    }

    private fun draw(ctx: WorldRenderContext) {
        val mc = class_310.method_1551()
        val level = mc.field_1687 ?: return
        if (!AzClientState.isOp) return

        // A blank id means no zone is selected, and nothing is drawn.
        val zoneId = AzClientState.showZone.ifBlank { return }
        val zone = AzClientState.zoneById(zoneId) ?: return
        val dim = level.method_27983().method_29177().toString()
        // A zone with a blank dim is drawn in every dimension.
        if (zone.dim.isNotBlank() && zone.dim != dim) return
        if (AzClientState.paintZone != zoneId) return   // another zone is being authored
        val cells = AzClientState.paintCells             // key(x,z) → pad Y while editing
        // With no cells, the pass still continues in paint mode so the brush outline alone can be
        // drawn.
        if (cells.isEmpty() && !AzClientState.paintMode) return

        val consumers = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return
        val cam = ctx.camera().method_19326()
        // Pads and the brush outline share this one buffer, so both use the same render layer.
        val vc = consumers.getBuffer(class_1921.method_49042())
        val m = matrices.method_23760().method_23761()

        var drawn = 0
        for (entry in cells.entries) {
            val key = entry.key
            val padY = entry.value
            // Checked before the cull, so once 4000 nearby pads are drawn the rest of the map is
            // not visited.
            if (drawn >= MAX_PADS) break
            val bx = AzClientState.cellX(key)
            val bz = AzClientState.cellZ(key)
            // Measured from the cell centre, for example cell 10 with the camera at 10.5 gives dx
            // = 0.
            val dx = bx + 0.5 - cam.field_1352
            val dz = bz + 0.5 - cam.field_1350
            if (dx * dx + dz * dz > PAD_RANGE * PAD_RANGE) continue   // off-camera cull — far cells cost nothing
            drawn++
            // A cell missing any horizontal neighbour lies on the zone boundary and is drawn brighter.
            val edge = !cells.containsKey(AzClientState.cellKey(bx + 1, bz)) ||
                !cells.containsKey(AzClientState.cellKey(bx - 1, bz)) ||
                !cells.containsKey(AzClientState.cellKey(bx, bz + 1)) ||
                !cells.containsKey(AzClientState.cellKey(bx, bz - 1))
            // Boundary cells get alpha 0.42 against 0.16 inside, so the zone edge stands out while
            // the interior stays see-through.
            val a = if (edge) 0.42f else 0.16f
            val g = if (edge) 1.0f else 0.85f
            // Fill the whole block (x..x+1, z..z+1), lifted slightly above the pad's top.
            val py = padY + 0.03
            // Corners are made camera-relative in double before the narrowing to float, so
            // precision holds far from the world origin.
            val x0 = (bx - cam.field_1352).toFloat()
            val x1 = (bx + 1 - cam.field_1352).toFloat()
            val z0 = (bz - cam.field_1350).toFloat()
            val z1 = (bz + 1 - cam.field_1350).toFloat()
            val yf = (py - cam.field_1351).toFloat()
            // The quad is emitted in both windings so it shows from above and below.
            vc.method_22918(m, x0, yf, z0).method_22915(0.25f, g, 0.55f, a)
            vc.method_22918(m, x0, yf, z1).method_22915(0.25f, g, 0.55f, a)
            vc.method_22918(m, x1, yf, z1).method_22915(0.25f, g, 0.55f, a)
            vc.method_22918(m, x1, yf, z0).method_22915(0.25f, g, 0.55f, a)
            vc.method_22918(m, x1, yf, z0).method_22915(0.25f, g, 0.55f, a)
            vc.method_22918(m, x1, yf, z1).method_22915(0.25f, g, 0.55f, a)
            vc.method_22918(m, x0, yf, z1).method_22915(0.25f, g, 0.55f, a)
            vc.method_22918(m, x0, yf, z0).method_22915(0.25f, g, 0.55f, a)
        }

        // Brush preview: an outline of the (2r+1)² square around the aimed block, while painting.
        if (AzClientState.paintMode && AzPaintController.hasAim) {
            val r = AzPaintController.radius
            val bx = AzPaintController.aimX
            val bz = AzPaintController.aimZ
            // Lifted 1.06 above the aimed block, which is about 0.06 above its top face, so the
            // outline is not hidden in the surface.
            val by = AzPaintController.aimY + 1.06
            // Radius 2 at aim x = 10 covers x 8 to 13, which is five blocks wide. The far edge is
            // exclusive, so 1 is added.
            outline(
                vc, m, cam,
                (bx - r).toDouble(), by, (bz - r).toDouble(),
                (bx + r + 1).toDouble(), (bz + r + 1).toDouble(), 0.06
            )
        }
    }

    /** Four thin bands forming the hollow edge-only outline of a [minX..maxX] x [minZ..maxZ] footprint. */
    private fun outline(
        vc: class_4588, m: Matrix4f, cam: class_243,
        minX: Double, y: Double, minZ: Double, maxX: Double, maxZ: Double, t: Double,
    ) {
        // Bands overlap at the four corners, where each corner is covered twice.
        band(vc, m, cam, minX, y, minZ, maxX, minZ + t)        // -Z edge
        band(vc, m, cam, minX, y, maxZ - t, maxX, maxZ)        // +Z edge
        band(vc, m, cam, minX, y, minZ, minX + t, maxZ)        // -X edge
        band(vc, m, cam, maxX - t, y, minZ, maxX, maxZ)        // +X edge
    }

    /** One horizontal white quad, relative to the camera, in both windings. */
    private fun band(
        vc: class_4588, m: Matrix4f, cam: class_243,
        x0: Double, y: Double, z0: Double, x1: Double, z1: Double,
    ) {
        // Camera offsets are subtracted in double before the narrowing to float.
        val cx0 = (x0 - cam.field_1352).toFloat(); val cx1 = (x1 - cam.field_1352).toFloat()
        val cz0 = (z0 - cam.field_1350).toFloat(); val cz1 = (z1 - cam.field_1350).toFloat()
        val cy = (y - cam.field_1351).toFloat()
        vc.method_22918(m, cx0, cy, cz0).method_22915(1.0f, 1.0f, 1.0f, 0.85f)
        vc.method_22918(m, cx0, cy, cz1).method_22915(1.0f, 1.0f, 1.0f, 0.85f)
        vc.method_22918(m, cx1, cy, cz1).method_22915(1.0f, 1.0f, 1.0f, 0.85f)
        vc.method_22918(m, cx1, cy, cz0).method_22915(1.0f, 1.0f, 1.0f, 0.85f)
        vc.method_22918(m, cx1, cy, cz0).method_22915(1.0f, 1.0f, 1.0f, 0.85f)
        vc.method_22918(m, cx1, cy, cz1).method_22915(1.0f, 1.0f, 1.0f, 0.85f)
        vc.method_22918(m, cx0, cy, cz1).method_22915(1.0f, 1.0f, 1.0f, 0.85f)
        vc.method_22918(m, cx0, cy, cz0).method_22915(1.0f, 1.0f, 1.0f, 0.85f)
    }
}
