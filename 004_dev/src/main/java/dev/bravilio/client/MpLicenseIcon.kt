package dev.bravilio.client

import dev.ixvonor.bbmodel.BbAnimRender
import dev.bravilio.MpItems

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
import net.minecraft.class_1935
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_7833
import net.minecraft.class_811

import org.slf4j.LoggerFactory

/**
 * Renders the [MpItems.LICENSE] item with the marketplace card model
 * ([MpClientState.cardModel]) through [BbAnimRender], applying the model's own
 * `display.<slot>` transform for the current render mode.
 */
@Environment(EnvType.CLIENT)
object MpLicenseIcon {

    private val logger = LoggerFactory.getLogger("ValnorixMarketplace")

    private var loggedErr = false

    fun register() {
        // Make sure the licence item exists before registering its renderer.
        MpItems.register()
        // Null arguments from the renderer raise inside the try and are logged, not thrown.
        BuiltinItemRendererRegistry.INSTANCE.register(MpItems.LICENSE as class_1935) {
                _, mode, matrices, vcp, light, _ ->
            // A render failure is logged once instead of breaking the caller.
            try { draw(mode!!, matrices!!, vcp!!, light) } catch (t: Throwable) {
                // Logged only once so a failure repeating each frame does not flood the log.
                if (!loggedErr) { loggedErr = true; logger.error("[Marketplace] licence icon render threw", t) }
            }
        }
    }

    /**
     * Packed light value with block and sky light at maximum, so the card renders unaffected by
     * world lighting.
     */
    private const val FULL_BRIGHT = 0xF000F0

    /**
     * Maps each render mode to the display slot name used by the model; unknown modes use the gui
     * slot.
     */
    private fun slotOf(mode: class_811): String = when (mode) {
        class_811.field_4323 -> "thirdperson_lefthand"
        class_811.field_4320 -> "thirdperson_righthand"
        class_811.field_4321 -> "firstperson_lefthand"
        class_811.field_4322 -> "firstperson_righthand"
        class_811.field_4316 -> "head"
        class_811.field_4317 -> "gui"
        class_811.field_4318 -> "ground"
        class_811.field_4319 -> "fixed"
        else -> "gui"
    }

    private fun draw(mode: class_811, matrices: class_4587, vcp: class_4597, light: Int) {
        // Nothing is drawn until the card model is available.
        val model = MpClientState.modelFor(MpClientState.cardModel, false) ?: return
        val d = model.displayFor(slotOf(mode))

        matrices.method_22903()
        // Center on the item's origin before applying the display transform.
        matrices.method_22904(0.5, 0.5, 0.5)
        // Display translation is given in 1/16 block units.
        matrices.method_22904(d.tx / 16.0, d.ty / 16.0, d.tz / 16.0)
        // Rotations apply in X, Y, Z order and scale comes after, all about the item centre.
        if (!d.isIdentity()) {
            if (d.rx != 0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(d.rx))
            if (d.ry != 0f) matrices.method_22907(class_7833.field_40716.rotationDegrees(d.ry))
            if (d.rz != 0f) matrices.method_22907(class_7833.field_40718.rotationDegrees(d.rz))
            matrices.method_22905(d.sx, d.sy, d.sz)
        }
        // Extra scale configured for the card model.
        val extra = MpClientState.cardScale.toFloat()
        // Applied after the display scale and still about the centre, so the card grows in place.
        if (extra != 1f) matrices.method_22905(extra, extra, extra)
        // Undo the centering.
        matrices.method_22904(-0.5, -0.5, -0.5)
        // Model units are 1/16 of a block.
        matrices.method_22905(0.0625f, 0.0625f, 0.0625f)

        try {
            BbAnimRender.draw(model, MpClientState.animPlayer("license"), matrices, vcp, FULL_BRIGHT)
        } finally {
            // Pop matches the push above, leaving the caller's matrix stack unchanged.
            matrices.method_22909()
        }
    }
}
