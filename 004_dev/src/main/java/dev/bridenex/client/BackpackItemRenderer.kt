package dev.bridenex.client

import dev.ixvonor.bbmodel.BbAnimRender
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.ixvonor.bbmodel.BbDisplay
import dev.bridenex.BackpackApi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
import net.minecraft.class_1799
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_7833
import net.minecraft.class_811

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Draws the backpack/upgrade item as its Blockbench model when one is chosen, and as a flat
 * placeholder icon otherwise.
 */
@Environment(EnvType.CLIENT)
object BackpackItemRenderer : BuiltinItemRendererRegistry.DynamicItemRenderer {
    private val logger: Logger = LoggerFactory.getLogger("ValnorixBackpack")
    /**
     * Set after the first logged failure and never reset, so a render that throws every frame logs
     * one stack trace per session.
     */
    private var loggedErr = false

    override fun render(
        stack: class_1799,
        mode: class_811,
        matrices: class_4587,
        vertexConsumers: class_4597,
        light: Int,
        overlay: Int,
    ) {
        // Non-fatal, once-logged guard: a render failure must never take the client down.
        // light/overlay are passed through unmodified.
        try { draw(stack, mode, matrices, vertexConsumers, light, overlay) } catch (e: Throwable) {
            if (!loggedErr) { loggedErr = true; logger.error("[Backpack] item icon render threw", e) }
        }
    }

    private val FLAT: class_2960 = class_2960.method_60655("bridenex", "textures/item/backpack.png")
    private val FLAT_UPGRADE: class_2960 = class_2960.method_60655("minecraft", "textures/item/amethyst_shard.png")
    private const val BACK_SLOT = "thirdperson_lefthand"

    // Draws the model posed for this context, or the flat placeholder icon when there is none.
    private fun draw(stack: class_1799, mode: class_811, matrices: class_4587, vertexConsumers: class_4597, light: Int, overlay: Int) {
        val name = BackpackApi.model(stack)
        val model: BbAnimatedModel? = if (name.isNotEmpty()) BbModelStore.bakedFor(name) else null
        if (model == null) {
            // Upgrades and bags get different placeholder textures.
            val texture = if (BackpackApi.isUpgrade(stack)) FLAT_UPGRADE else FLAT
            drawFlat(matrices, vertexConsumers, light, overlay, texture)
            return
        }
        // Pushed before any pose change and popped after drawing, so translations, rotations and
        // scales never leak into the caller's stack.
        matrices.method_22903()
        // Moves to the centre of the item's unit cube; both posing paths work about that centre.
        matrices.method_22904(0.5, 0.5, 0.5)
        if (model.display.isEmpty()) {
            autoFit(model, mode, matrices)          // posed by the model's own shape
        } else {
            // Pose it with the model's display entry for this context, mirrored for the left
            // hand contexts.
            val slot = slotOf(mode, BackpackApi.isBackpack(stack))
            applyDisplay(model.displayFor(slot), leftHanded(mode), matrices)
        }
        try {
            BbAnimRender.draw(model, null, matrices, vertexConsumers, light)
        } finally {
            matrices.method_22909()
        }
    }

    /** Which display entry to pose the item with; a backpack in the third-person left-hand
     *  context uses the right-hand entry. */
    private fun slotOf(mode: class_811, isBag: Boolean): String = when (mode) {
        // A backpack held in the left hand borrows the right-hand entry; leftHanded still mirrors
        // it, so it shows as the right-hand pose reflected.
        class_811.field_4323 -> if (isBag) "thirdperson_righthand" else "thirdperson_lefthand"
        class_811.field_4320 -> "thirdperson_righthand"
        class_811.field_4321 -> "firstperson_lefthand"
        class_811.field_4322 -> "firstperson_righthand"
        class_811.field_4316 -> "head"
        class_811.field_4317 -> "gui"
        class_811.field_4318 -> "ground"
        class_811.field_4319 -> "fixed"
        else -> "gui"
    }

    /**
     * Only the two left-hand contexts count; the head, GUI, ground and fixed views are never
     * mirrored.
     */
    private fun leftHanded(mode: class_811): Boolean =
        mode == class_811.field_4323 || mode == class_811.field_4321

    /** Blockbench item display (16-unit space), mirrored into Minecraft rendering. */
    private fun applyDisplay(d: BbDisplay, leftHanded: Boolean, matrices: class_4587) {
        if (!d.isIdentity()) {
            // Mirroring across X negates the X offset and the Y and Z rotations; the X rotation
            // and the scale stay as they are.
            val m = if (leftHanded) -1f else 1f
            matrices.method_22904(m * d.tx / 16.0, d.ty / 16.0, d.tz / 16.0)
            // The order is X, then Y, then Z, then scale; a different order gives a different
            // pose. Zero angles skip the rotation altogether.
            if (d.rx != 0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(d.rx))
            if (d.ry != 0f) matrices.method_22907(class_7833.field_40716.rotationDegrees(m * d.ry))
            if (d.rz != 0f) matrices.method_22907(class_7833.field_40718.rotationDegrees(m * d.rz))
            matrices.method_22905(d.sx, d.sy, d.sz)
        }
        // coordinates are centred at the pivot — move to the cube origin, then 16 → 1
        matrices.method_22904(-0.5, -0.5, -0.5)
        // One model unit is 1/16 of a block, so after this a 16-unit cube fills the unit cube.
        matrices.method_22905(0.0625f, 0.0625f, 0.0625f)
    }

    /** Centre the model in a unit cube and scale it just like a vanilla item, so every backpack
     *  shows the same size whatever it is modelled at (a tiny one still reads big). */
    private fun autoFit(model: BbAnimatedModel, mode: class_811, matrices: class_4587) {
        val cx = (model.minX + model.maxX) / 2f
        val cy = (model.minY + model.maxY) / 2f
        val cz = (model.minZ + model.maxZ) / 2f
        // The floor of 0.001 keeps a flat or empty model from dividing by zero below.
        val maxDim = maxOf(model.maxX - model.minX, model.maxY - model.minY, model.maxZ - model.minZ).coerceAtLeast(0.001f)
        // GUI, item frame and ground views turn the item to the classic 3/4 view; other
        // contexts keep it facing forward
        val iso = mode == class_811.field_4317 || mode == class_811.field_4319 || mode == class_811.field_4318
        if (iso) {
            matrices.method_22907(class_7833.field_40714.rotationDegrees(30f))
            matrices.method_22907(class_7833.field_40716.rotationDegrees(225f))
        }
        // fraction of the unit cube the largest side fills in each context
        val f = when (mode) {
            class_811.field_4317, class_811.field_4319 -> 0.72f
            class_811.field_4318 -> 0.45f
            else -> 0.9f                // in the hand
        }
        // Example: a GUI item with a 32-unit longest side gets s = 0.72 / 32 = 0.0225, so that
        // side covers 0.72 of the cube.
        val s = f / maxDim
        matrices.method_22905(s, s, s)
        // The recentring comes after the scale, so it is applied in model units and puts the
        // bounding-box centre on the pivot.
        matrices.method_22904(-cx.toDouble(), -cy.toDouble(), -cz.toDouble())
    }

    // Flat fallback: the texture drawn as a single quad with the given light and overlay.
    private fun drawFlat(matrices: class_4587, vertexConsumers: class_4597, light: Int, overlay: Int, texture: class_2960) {
        val e = matrices.method_23760()
        val vc = vertexConsumers.getBuffer(class_1921.method_23576(texture))
        // A unit quad facing +Z at depth 0.5, the middle of the item's unit cube.
        fv(vc, e, overlay, light, 0f, 0f, 0f, 1f)
        fv(vc, e, overlay, light, 1f, 0f, 1f, 1f)
        fv(vc, e, overlay, light, 1f, 1f, 1f, 0f)
        fv(vc, e, overlay, light, 0f, 1f, 0f, 0f)
    }

    // One vertex: position, white colour, UV, overlay, light and a +Z normal.
    private fun fv(vc: class_4588, e: class_4587.class_4665, overlay: Int, light: Int, x: Float, y: Float, u: Float, v: Float) {
        // The vertex fields are chained in the order position, colour, UV, overlay, light, normal.
        vc.method_22918(e.method_23761(), x, y, 0.5f).method_22915(1f, 1f, 1f, 1f).method_22913(u, v).method_22922(overlay).method_60803(light).method_60831(e, 0f, 0f, 1f)
    }
}
