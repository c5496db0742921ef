package dev.quatero.client

import dev.ixvonor.bbmodel.BbAnimRender
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_1921
import net.minecraft.class_238
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_761
import net.minecraft.class_7833
import org.slf4j.LoggerFactory
import kotlin.math.cos
import kotlin.math.sin

/**
 * Vẽ các hòm trong thế giới (model theo tier + cột sáng + khung click) từ [PlClientState], và gửi
 * "open" khi người chơi bấm dùng vào hòm.
 */
@Environment(EnvType.CLIENT)
object PlCrateRenderer {
    private val logger = LoggerFactory.getLogger("ValnorixPokeloot")
    /**
     * Set after the first failure so later ones are not logged again.
     */
    private var loggedError = false

    private val BEAM = class_2960.method_60655("minecraft", "textures/entity/beacon_beam.png")
    /**
     * Packed full block and sky light, so the beam looks the same in dark places.
     */
    private const val FULL_BRIGHT = 0x00F000F0
    /** "Show hit box" outlines crates within this many blocks. */
    private const val HIT_BOX_RANGE = 32.0

    /**
     * Time of the last "open" that was sent.
     */
    private var lastOpen = 0L

    fun register() {
        WorldRenderEvents.AFTER_ENTITIES.register { ctx ->
            try {
                render(ctx)
            } catch (e: Exception) {
                // Only the first failure is logged so a broken frame does not flood the log.
                if (!loggedError) { loggedError = true; logger.error("[Pokeloot] crate render failed: ${e.message}", e) }
            }
        }
    }

    private fun render(ctx: WorldRenderContext) {
        val world = class_310.method_1551().field_1687 ?: return
        // Missing consumers or matrices skip the frame.
        val consumers = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return
        val cam = ctx.camera().method_19326()
        val st = PlClientState
        val now = System.currentTimeMillis()
        // Nearest first: only the nearest maxRendered crates within renderDistance get a model.
        val near = st.crates.map { it to distSq(it, cam) }.sortedBy { it.second }
        near.forEachIndexed { i, (c, d2) ->
            val tier = st.tiers[c.tier] ?: return@forEachIndexed
            matrices.method_22903()
            // The world is drawn relative to the camera, so each crate is placed at its offset
            // from it.
            matrices.method_22904(c.x - cam.field_1352, c.y - cam.field_1351, c.z - cam.field_1350)
            if (i < st.maxRendered && d2 <= sq(st.renderDistance.toDouble())) {
                // The deny flicker hides the model every other 100 ms while it runs.
                val deny = st.denyPhase(c.id)
                if (deny <= 0f || (deny * 6).toInt() % 2 == 0) {
                    val model = st.modelFor(tier.model)
                    if (model != null) {
                        // Light is sampled from the block above the crate's position.
                        val light = class_761.method_23794(world, class_2338(c.x.toInt(), c.y.toInt() + 1, c.z.toInt()))
                        // Tier scale is in sixteenths: 16 gives one block.
                        val s = tier.scale.toFloat() / 16f
                        matrices.method_22903()
                        matrices.method_22904(0.0, tier.yOffset, 0.0)
                        // hitBox turns the model bounds by the same 180 - yaw.
                        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - c.yaw))
                        matrices.method_22905(s, s, s)
                        // Beyond animDistance the model stands still in its idle pose.
                        BbAnimRender.draw(model, if (d2 <= sq(st.animDistance.toDouble())) st.animOf(c.id) else null, matrices, consumers, light)
                        matrices.method_22909()
                    }
                }
            }
            // Beams ignore maxRendered; only beamDistance limits them.
            if (tier.beamHeight > 0 && d2 <= sq(st.beamDistance.toDouble())) {
                drawBeam(matrices, consumers, tier, PlColorFx.colorOf(tier, now, PlColorFx.phaseOf(c.id)))
            }
            // Pops the crate translation; the hit box below uses world coordinates.
            matrices.method_22909()
            if (st.showHitBox && d2 <= sq(HIT_BOX_RANGE)) {
                matrices.method_22903()
                // The hit box holds absolute coordinates, so only the camera offset is taken away.
                matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350)
                drawBox(matrices, consumers, hitBox(c, tier))
                matrices.method_22909()
            }
        }
    }

    /** A square column of light from the crate up [PlTierDto.beamHeight] blocks, in the tier colour. */
    private fun drawBeam(matrices: class_4587, consumers: class_4597, tier: PlTierDto, rgb: Int) {
        val vc = consumers.getBuffer(class_1921.method_23580(BEAM))
        val entry = matrices.method_23760()
        val r = tier.beamRadius.toFloat()
        val h = tier.beamHeight.toFloat()
        val red = (rgb shr 16 and 0xFF) / 255f
        val green = (rgb shr 8 and 0xFF) / 255f
        val blue = (rgb and 0xFF) / 255f
        val alpha = tier.beamAlpha.toFloat().coerceIn(0f, 1f)
        // Square of side 2r around the crate's centre.
        val corners = arrayOf(floatArrayOf(-r, -r), floatArrayOf(r, -r), floatArrayOf(r, r), floatArrayOf(-r, r))
        for (side in 0 until 4) {
            val a = corners[side]
            val b = corners[(side + 1) % 4]
            // Each side is one quad: two bottom corners, then two top corners. u runs 0 to 1
            // across the side.
            for ((x, y, z, u) in listOf(
                floatArrayOf(a[0], 0f, a[1], 0f), floatArrayOf(b[0], 0f, b[1], 1f),
                floatArrayOf(b[0], h, b[1], 1f), floatArrayOf(a[0], h, a[1], 0f),
            )) {
                // v runs 0 to h, so the texture repeats once per block of height.
                vc.method_22918(entry.method_23761(), x, y, z)
                    .method_22915(red, green, blue, alpha)
                    .method_22913(u, if (y == 0f) 0f else h)
                    .method_22922(class_4608.field_21444)
                    .method_60803(FULL_BRIGHT)
                    .method_60831(entry, 0f, 1f, 0f)
            }
        }
    }

    /** The twelve edges of [box] as lines. */
    fun drawBox(matrices: class_4587, consumers: class_4597, box: class_238) {
        // Line render layer; each line takes two vertices.
        val vc = consumers.getBuffer(class_1921.method_23594())
        val entry = matrices.method_23760()
        val xs = doubleArrayOf(box.field_1323, box.field_1320)
        val ys = doubleArrayOf(box.field_1322, box.field_1325)
        val zs = doubleArrayOf(box.field_1321, box.field_1324)
        fun line(x1: Double, y1: Double, z1: Double, x2: Double, y2: Double, z2: Double) {
            for ((x, y, z) in listOf(doubleArrayOf(x1, y1, z1), doubleArrayOf(x2, y2, z2))) {
                vc.method_22918(entry.method_23761(), x.toFloat(), y.toFloat(), z.toFloat())
                    .method_22915(1f, 1f, 1f, 1f)
                    .method_60831(entry, (x2 - x1).toFloat(), (y2 - y1).toFloat(), (z2 - z1).toFloat())
            }
        }
        // Four edges along each axis give the twelve edges.
        for (y in ys) for (z in zs) line(xs[0], y, z, xs[1], y, z)
        for (x in xs) for (z in zs) line(x, ys[0], z, x, ys[1], z)
        for (x in xs) for (y in ys) line(x, y, zs[0], x, y, zs[1])
    }

    /**
     * The box a click must hit: the model's own bounds (turned with the crate, scaled and lifted as
     * drawn) when [PlClientState.hitFromModel] and the manifest measured it, else the fixed
     * width x height from the ground. [PlClientState.hitPadding] widens it on every side but the bottom.
     */
    fun hitBox(c: PlCrateDto, tier: PlTierDto?): class_238 {
        val st = PlClientState
        val pad = st.hitPadding
        // Null when the flag is off, the tier is unknown or the model has no measured bounds.
        val b = if (st.hitFromModel && tier != null) st.boxOfModel(tier.model) else null
        if (b == null) {
            // For example, hitWidth 1.0 and padding 0.1 give half 0.6. The bottom stays at c.y
            // without padding.
            val half = st.hitWidth / 2 + pad
            return class_238(c.x - half, c.y, c.z - half, c.x + half, c.y + st.hitHeight + pad, c.z + half)
        }
        // tier is non-null here, because b is only set when tier is not null.
        val s = tier!!.scale / 16.0
        val rad = Math.toRadians((180f - c.yaw).toDouble())
        var minX = Double.MAX_VALUE; var maxX = -Double.MAX_VALUE
        var minZ = Double.MAX_VALUE; var maxZ = -Double.MAX_VALUE
        // b holds min x, y, z and then max x, y, z in model units. The four XZ corners are turned,
        // and their extremes give the axis-aligned box.
        for (x in doubleArrayOf(b[0], b[3])) for (z in doubleArrayOf(b[2], b[5])) {
            // The same turn about Y as the model is drawn with.
            val rx = x * cos(rad) + z * sin(rad)
            val rz = -x * sin(rad) + z * cos(rad)
            minX = minOf(minX, rx); maxX = maxOf(maxX, rx); minZ = minOf(minZ, rz); maxZ = maxOf(maxZ, rz)
        }
        // Lifted by yOffset as the model is drawn. The bottom gets no padding.
        val baseY = c.y + tier.yOffset
        return class_238(
            c.x + minX * s - pad, baseY + b[1] * s, c.z + minZ * s - pad,
            c.x + maxX * s + pad, baseY + b[4] * s + pad, c.z + maxZ * s + pad,
        )
    }

    /** Using (right-clicking) while the view ray hits a crate sends "open" for it and takes the click. */
    fun registerClickHooks() {
        // Only on the client world. SUCCESS takes the click and PASS lets vanilla go on.
        UseBlockCallback.EVENT.register { _, world, _, _ ->
            if (world.field_9236 && tryOpen()) class_1269.field_5812 else class_1269.field_5811
        }
        UseItemCallback.EVENT.register { player, world, hand ->
            val stack = player.method_5998(hand)
            // A success result keeps the held item from being used as well.
            if (world.field_9236 && tryOpen()) class_1271.method_22427(stack) else class_1271.method_22430(stack)
        }
    }

    private fun tryOpen(): Boolean {
        // The block and item hooks fire for the same press; 300 ms keeps it to one request.
        if (System.currentTimeMillis() - lastOpen <= 300) return false
        val crate = looked() ?: return false
        // If the send fails, the click passes on and lastOpen is kept, so a retry is not blocked.
        if (!PlClientState.send("open", "{\"id\":\"" + PlTierListScreen.escape(crate.id) + "\"}")) return false
        lastOpen = System.currentTimeMillis()
        return true
    }

    /** The nearest crate whose hit box the view ray crosses within reach, or null. */
    fun looked(): PlCrateDto? {
        val player = class_310.method_1551().field_1724 ?: return null
        val eye = player.method_5836(1f)
        // The end point is the eye plus the look direction times reach.
        val end = eye.method_1019(player.method_5828(1f).method_1021(PlClientState.reach))
        var best: PlCrateDto? = null
        var bestDist = Double.MAX_VALUE
        for (c in PlClientState.crates) {
            // The ray test is empty on a miss. A crate with an unknown tier uses the fixed box.
            val hit = hitBox(c, PlClientState.tiers[c.tier]).method_992(eye, end).orElse(null) ?: continue
            // Squared distance; it is only compared.
            val d = eye.method_1025(hit)
            if (d < bestDist) { bestDist = d; best = c }
        }
        return best
    }

    private fun distSq(c: PlCrateDto, cam: class_243): Double =
        sq(c.x - cam.field_1352) + sq(c.y - cam.field_1351) + sq(c.z - cam.field_1350)

    private fun sq(v: Double) = v * v
}
