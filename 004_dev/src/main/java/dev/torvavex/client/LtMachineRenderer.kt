/*
 * Draws every provisioned machine whose model is loaded, each frame after entities, and sends an
 * "open" message when the player uses one they are aiming at. Drawing starts from LtClientState's
 * machine list, which is filtered by dimension and distance. Each kept machine's model goes to
 * BbAnimRender with per-bone hooks, and those hooks place the live trade's balls and Pokémon at
 * named bones. Opening has three triggers: a key-edge check on each client tick, and the block-use
 * and item-use callbacks. All three go through tryOpen, which shares one 300 ms throttle. clear()
 * drops the cached ball stacks and re-arms error logging.
 */
package dev.torvavex.client

import dev.ixvonor.bbmodel.BbAnimRender
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.midarex.client.CobblemonBridge
import dev.midarex.client.PokemonModelRender
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_239
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_761
import net.minecraft.class_7833
import net.minecraft.class_7923
import net.minecraft.class_811
import org.slf4j.LoggerFactory

/**
 * Renders every provisioned LegendTrade machine whose .bbmodel is loaded, and
 * sends "open" when the player presses "use" while looking at one.
 */
@Environment(EnvType.CLIENT)
object LtMachineRenderer {

    private val logger = LoggerFactory.getLogger("ValnorixLegendTrade/Render")
    /**
     * Set by the first render failure so that later failures are not logged again; clear() resets
     * it.
     */
    private var loggedError = false

    // Item stacks for the plain item-model ball fallback (see [drawBall]),
    // keyed by item id; failed lookups are cached as the empty stack.
    private val ballCache = HashMap<String, class_1799>()

    fun register() {
        // Any exception thrown during a frame is caught here, so a broken model skips the rest of
        // that frame but does not stop later frames.
        WorldRenderEvents.AFTER_ENTITIES.register { ctx ->
            try {
                render(ctx)
            } catch (e: Exception) {
                if (!loggedError) {
                    loggedError = true
                    logger.error("machine render failed: ${e.message}", e)
                }
            }
        }
        registerClicks()
    }

    private fun render(ctx: WorldRenderContext) {
        val mc = class_310.method_1551()
        val world = mc.field_1687 ?: return
        val consumers = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return
        val cam = ctx.camera().method_19326()
        val dim = world.method_27983().method_29177().toString()

        val far = LtClientState.renderDistance
        val anim = LtClientState.animDistance
        // Keeps only machines in the current dimension and within renderDistance, nearest first,
        // capped at maxRendered. Example: with renderDistance 64, a machine at squared distance
        // 2500 (50 blocks) passes the 4096 limit. The cap is applied before models are looked up,
        // so a machine without a loaded model still uses one of the slots.
        val visible = LtClientState.machines.asSequence()
            .filter { it.world == dim }
            .map { m -> m to distSq(m, cam.field_1352, cam.field_1351, cam.field_1350) }
            .filter { it.second <= far * far }
            .sortedBy { it.second }
            .take(LtClientState.maxRendered)
            .toList()

        for ((m, d2) in visible) {
            val model = LtClientState.modelFor(m.model) ?: continue
            // Only machines within animDistance get their anim player; farther ones are drawn with
            // null. With animDistance 16, a machine at squared distance 300 is drawn without it.
            val close = d2 <= anim * anim

            val live = LtClientState.liveOf(m.key)

            // Light is sampled at the block just above the machine's stored position.
            val light = class_761.method_23794(world, class_2338(m.x, m.y + 1, m.z))
            val scale = LtClientState.modelScale.toFloat()

            matrices.method_22903()
            // The offsets are taken from the camera position, placing the model at the block's
            // horizontal centre and at surfaceY.
            matrices.method_22904(
                m.x + 0.5 - cam.field_1352,
                m.surfaceY - cam.field_1351,
                m.z + 0.5 - cam.field_1350,
            )
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - m.yaw))
            // The model's units are divided by 16, so a modelScale of 1.0 gives 0.0625 per unit;
            // atBone undoes this factor for attached content.
            matrices.method_22905(scale / 16f, scale / 16f, scale / 16f)
            BbAnimRender.draw(
                model,
                if (close) LtClientState.animPlayer(m.key) else null,
                matrices,
                consumers,
                light,
                boneHook = hooks(m, model, live, consumers, light),
            )
            matrices.method_22909()
        }
    }

    // Per-bone draw hooks for the balls and Pokémon of the machine's live trade.
    private fun hooks(
        m: LtMachineDto,
        model: BbAnimatedModel,
        live: LtLive?,
        consumers: class_4597,
        light: Int,
    ): Map<String, (class_4587) -> Unit> {
        // With no live trade the model is drawn with no hooks. Otherwise only bones whose view has
        // a non-blank ball id or props string get a hook. The left view feeds ball1 and pokemon1,
        // the right view feeds ball2 and pokemon2, and the result view feeds only pokemon3.
        if (live == null) return emptyMap()
        val hooks = HashMap<String, (class_4587) -> Unit>()
        fun hooksBall(bone: String, mon: LtMonView?) {
            if (mon == null || mon.ball.isBlank()) return
            // The key "machineKey:bone" keeps any per-instance state in the ball and Pokémon
            // renderers separate for each machine and bone.
            hooks[bone] = { ms -> drawBall(ms, model, bone, mon.ball, consumers, light, "${m.key}:$bone") }
        }
        fun hooksMon(bone: String, mon: LtMonView?, scale: Double) {
            if (mon == null || mon.props.isBlank()) return
            hooks[bone] = { ms -> drawPokemon(ms, model, bone, mon.props, "${m.key}:$bone", consumers, light, scale.toFloat()) }
        }
        hooksBall("ball1", live.left)
        hooksBall("ball2", live.right)
        hooksMon("pokemon1", live.left, LtClientState.pokemon1Scale)
        hooksMon("pokemon2", live.right, LtClientState.pokemon2Scale)
        hooksMon("pokemon3", live.result, LtClientState.pokemon3Scale)
        return hooks
    }

    // Moves to the bone's pivot (origin if unknown) and undoes the model's 1/16 scale.
    private fun atBone(ms: class_4587, model: BbAnimatedModel, bone: String) {
        // A bone that has no pivot falls back to the origin, so its content is drawn at the model
        // origin instead of being skipped.
        val pivot = model.pivotOf(bone) ?: floatArrayOf(0f, 0f, 0f)
        ms.method_22904(pivot[0].toDouble(), pivot[1].toDouble(), pivot[2].toDouble())
        ms.method_22905(16f, 16f, 16f)
    }

    private fun drawBall(ms: class_4587, model: BbAnimatedModel, bone: String, itemId: String, consumers: class_4597, light: Int, key: String) {
        atBone(ms, model, bone)
        // ballScale is applied after atBone's factor of 16. It is passed to LtBallRender and is
        // also used to scale the item-model fallback.
        val s = LtClientState.ballScale.toFloat()
        // Dedicated ball renderer first.
        if (LtBallRender.draw(ms, consumers, light, itemId, key, s)) return
        // Fallback: plain item model resolved through the item registry.
        val stack = ballCache.getOrPut(itemId) {
            try {
                // An id that resolves to field_8162 is cached as the empty stack, and so is an id
                // that throws while being parsed. The lookup is therefore not retried until
                // clear(), and nothing is drawn for that id.
                val item = class_7923.field_41178.method_10223(class_2960.method_60654(itemId))
                if (item == class_1802.field_8162) class_1799.field_8037
                else class_1799(item)
            } catch (_: Exception) {
                class_1799.field_8037
            }
        }
        if (stack.method_7960()) return
        val mc = class_310.method_1551()
        ms.method_22905(s, s, s)
        mc.method_1480().method_23178(
            stack,
            class_811.field_4319,
            light,
            class_4608.field_21444,
            ms,
            consumers,
            mc.field_1687,
            0,
        )
    }

    private fun drawPokemon(ms: class_4587, model: BbAnimatedModel, bone: String, props: String, key: String, consumers: class_4597, light: Int, scale: Float) {
        // The bone transform is applied only when a renderable exists for the props string.
        val renderable = CobblemonBridge.renderable(props) ?: return
        atBone(ms, model, bone)
        PokemonModelRender.draw(ms, renderable, consumers, light, 0f, scale, key, scale)
    }

    // "Use" over the model opens the dialog (key bind + item/block interaction).
    private fun registerClicks() {
        // Only the press edge counts. A press made while a screen is open or with no player sets
        // wasDown, so holding the key does not fire once the screen closes.
        var wasDown = false
        ClientTickEvents.END_CLIENT_TICK.register { mc ->
            val down = try { mc.field_1690.field_1904.method_1434() } catch (_: Throwable) { false }
            val player = mc.field_1724
            // Every state other than a fresh, allowed press copies down into wasDown, which also
            // covers the release.
            if (down && !wasDown && mc.field_1755 == null && player != null) {
                wasDown = true
                // Use key pressed with an empty main hand while the crosshair hits nothing.
                if (player.method_6047().method_7960()) {
                    val hr = mc.field_1765
                    // If tryOpen fails, the tick simply ends; the callbacks below cover presses
                    // where something is held or targeted.
                    if (hr?.method_17783() == class_239.class_240.field_1333 && tryOpen()) return@register
                }
            } else {
                wasDown = down
            }
        }
        UseBlockCallback.EVENT.register { _, level, _, _ ->
            if (level.field_9236 && tryOpen()) class_1269.field_5812 else class_1269.field_5811
        }
        UseItemCallback.EVENT.register { player, level, hand ->
            val stack = player.method_5998(hand)
            // Same choice for item use: method_22427 when a machine was opened, method_22430
            // otherwise, both wrapping the held stack.
            if (level.field_9236 && tryOpen()) class_1271.method_22427(stack)
            else class_1271.method_22430(stack)
        }
    }

    private fun tryOpen(): Boolean {
        val mc = class_310.method_1551()
        if (mc.field_1755 != null) return false
        // A single press can reach both the tick check and a use callback. Since every path goes
        // through here, the 300 ms window lets at most one open be sent.
        if (System.currentTimeMillis() - lastSent <= 300) return false
        val (machine, dist) = lookedHit() ?: return false

        // Something else under the crosshair is closer than the machine.
        val target = mc.field_1765
        val eye = mc.field_1724?.method_5836(1f)
        // Both values are squared distances, so they compare directly. Example: a machine hit at 9
        // (3 blocks) loses to a block hit at 4 (2 blocks).
        if (eye != null && target != null
            && target.method_17783() != class_239.class_240.field_1333
            && eye.method_1025(target.method_17784()) < dist) return false

        lastSent = System.currentTimeMillis()
        LtClientState.send("open", """{"key":"${machine.key}"}""")
        return true
    }

    /** The provisioned machine the player is aiming at; null if none within use range. */
    fun looked(): LtMachineDto? = lookedHit()?.first

    // Nearest machine box hit by the view ray within use range, with its squared distance.
    private fun lookedHit(): Pair<LtMachineDto, Double>? {
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return null
        val dim = player.method_37908()?.method_27983()?.method_29177()?.toString() ?: return null
        val reach = LtClientState.useRange
        val eye = player.method_5836(1f)
        // The ray's end point is the eye plus the view direction scaled by useRange.
        val look = eye.method_1019(player.method_5828(1f).method_1021(reach))
        var best: LtMachineDto? = null
        var bestDist = Double.MAX_VALUE
        for (m in LtClientState.machines) {
            // A box must hold six values in the order minX, minY, minZ, maxX, maxY, maxZ, with
            // maxX greater than minX; any other box is skipped.
            if (m.world != dim || m.box.size != 6 || m.box[3] <= m.box[0]) continue
            val hit = class_238(m.box[0], m.box[1], m.box[2], m.box[3], m.box[4], m.box[5])
                .method_992(eye, look).orElse(null) ?: continue
            val d = eye.method_1025(hit)
            if (d < bestDist) {
                bestDist = d
                best = m
            }
        }
        // When boxes overlap along the ray, the machine with the nearest hit point wins.
        return (best ?: return null) to bestDist
    }

    /**
     * It starts at 0, so the first attempt always passes the throttle.
     */
    private var lastSent = 0L

    private fun distSq(m: LtMachineDto, x: Double, y: Double, z: Double): Double {
        // Measured from the block's horizontal centre at surfaceY, which is the same point
        // render() uses as the draw anchor.
        val dx = m.x + 0.5 - x
        val dy = m.surfaceY - y
        val dz = m.z + 0.5 - z
        return dx * dx + dy * dy + dz * dz
    }

    fun clear() {
        // Also re-arms the one-time render error log.
        ballCache.clear()
        LtBallRender.clear()
        loggedError = false
    }
}
