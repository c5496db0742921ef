package dev.zenvivik.client

import dev.ixvonor.bbmodel.BbAnimRender
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.zenvivik.item.CraftDefs
import dev.zenvivik.item.CraftItems
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_7833
import net.minecraft.class_7923
import net.minecraft.class_811
import org.slf4j.LoggerFactory

/**
 * Renders each custom item either as its bbmodel or, when absent, the base item it was
 * cloned from. Models come from [CraftModelCache].
 */
@Environment(EnvType.CLIENT)
object CustomItemRenderer {
    private val LOG = LoggerFactory.getLogger("zenvivik/render")
    /**
     * Only the first render failure is logged; a broken model would otherwise spam the log every
     * frame.
     */
    private var loggedError = false
    private const val FULL_BRIGHT = 0xF000F0

    fun register() {
        // Registering twice must be harmless; the client initializer calls this too.
        CraftItems.register() // ensure the custom items exist before binding renderers
        // The generic item and the four armor pieces render as a model
        // (or, with no model, as the base item they were cloned from).
        val items = listOf(CraftItems.GENERIC, CraftItems.HELMET, CraftItems.CHESTPLATE, CraftItems.LEGGINGS, CraftItems.BOOTS)
        for (item in items) {
            BuiltinItemRendererRegistry.INSTANCE.register(item) { stack, mode, matrices, vcp, light, overlay ->
                try {
                    draw(stack, mode, matrices, vcp, light, overlay)
                } catch (t: Throwable) {
                    if (!loggedError) {
                        loggedError = true
                        LOG.error("custom item render failed", t)
                    }
                }
            }
        }
    }

    /** A def with a loaded model draws it; anything else draws the base item it was
     *  cloned from. This runs every frame for every on-screen stack, so a model that
     *  is loaded later is picked up on the next frame. */
    private fun draw(stack: class_1799, mode: class_811, matrices: class_4587, vcp: class_4597, light: Int, overlay: Int) {
        val def = CraftDefs.get(CraftItems.defIdOf(stack))
        // A blank model name skips the cache lookup and goes straight to the base item.
        if (def != null && def.model.isNotBlank()) {
            // A null result means the model is not loaded yet; the base item stands in until it
            // is.
            val bb = CraftModelCache.modelFor(def.model)
            if (bb != null) {
                drawBbModel(bb, mode, matrices, vcp)
                return
            }
        }
        drawBaseItem(stack, mode, matrices, vcp, light, overlay)
    }

    // ---- base item ----

    /** Render the model the base item this custom item was cloned from would use. */
    private fun drawBaseItem(stack: class_1799, mode: class_811, matrices: class_4587, vcp: class_4597, light: Int, overlay: Int) {
        val mc = class_310.method_1551()
        val baseStack = baseStackOf(baseItemOf(stack))
        val model = mc.method_1480().method_4019(baseStack, mc.field_1687, null, 0)
        matrices.method_22903()
        // Offset to the block centre to match the builtin renderer's coordinate origin.
        matrices.method_46416(0.5f, 0.5f, 0.5f)
        mc.method_1480().method_23179(baseStack, mode, false, matrices, vcp, light, overlay, model)
        matrices.method_22909()
    }

    // ---- bbmodel ----

    /** Render a bbmodel: centre it on the slot origin, apply this display slot's
     *  transform, scale the 16px model to 1 block, then the animated draw. */
    private fun drawBbModel(model: BbAnimatedModel, mode: class_811, matrices: class_4587, vcp: class_4597) {
        val d = model.displayFor(slotOf(mode))
        matrices.method_22903()
        // Move to the slot centre so the display rotation and scale pivot about it.
        matrices.method_22904(0.5, 0.5, 0.5)
        // The per-slot translation, converted out of the model/16px scale.
        matrices.method_22904(d.tx / 16.0, d.ty / 16.0, d.tz / 16.0)
        // Identity displays skip rotation and scale; translation is applied regardless.
        if (!d.isIdentity()) {
            if (d.rx != 0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(d.rx))
            if (d.ry != 0f) matrices.method_22907(class_7833.field_40716.rotationDegrees(d.ry))
            if (d.rz != 0f) matrices.method_22907(class_7833.field_40718.rotationDegrees(d.rz))
            matrices.method_22905(d.sx, d.sy, d.sz)
        }
        matrices.method_22904(-0.5, -0.5, -0.5) // pivot the model about its centre
        matrices.method_22905(0.0625f, 0.0625f, 0.0625f) // 16px model -> 1 block
        // Drawn at full brightness, ignoring the light level passed in.
        try {
            BbAnimRender.draw(model, null, matrices, vcp, FULL_BRIGHT)
        } finally {
            matrices.method_22909()
        }
    }

    private fun slotOf(mode: class_811): String = when (mode) {
        class_811.field_4323 -> "thirdperson_lefthand"
        class_811.field_4320 -> "thirdperson_righthand"
        class_811.field_4321 -> "firstperson_lefthand"
        class_811.field_4322 -> "firstperson_righthand"
        class_811.field_4316 -> "head"
        class_811.field_4318 -> "ground"
        class_811.field_4319 -> "fixed"
        else -> "gui"
    }

    // ---- cached stacks of the base items we render ----
    private val baseStacks = ConcurrentHashMap<class_1792, class_1799>()
    /**
     * One shared stack per base item avoids allocating on every frame.
     */
    private fun baseStackOf(item: class_1792): class_1799 = baseStacks.getOrPut(item) { class_1799(item) }

    /** The base item a custom stack renders with: the def's `baseItem`, or paper when
     *  there is no def, the id is invalid or unknown, or it names a custom item. */
    private fun baseItemOf(stack: class_1799): class_1792 {
        val def = CraftDefs.get(CraftItems.defIdOf(stack)) ?: return class_1802.field_8407
        val id = runCatching { class_2960.method_60654(def.baseItem) }.getOrNull() ?: return class_1802.field_8407
        val item = class_7923.field_41178.method_17966(id).orElse(null) ?: return class_1802.field_8407
        // A custom base item would recurse back into this renderer, so paper is used instead.
        return if (CraftItems.isCustomItem(item)) class_1802.field_8407 else item
    }
}
