package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_4184
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector4f

/**
 * Captured projection + camera so we can turn world points into SCREEN pixels.
 * The projection is done by hand from the last captured frame.
 */
@Environment(EnvType.CLIENT)
object EvView {
    private var proj: Matrix4f? = null
    private val viewRot = Quaternionf()
    private var camX = 0.0; private var camY = 0.0; private var camZ = 0.0
    private var stamp = 0L
    private val v = Vector4f()

    fun capture(camera: class_4184, projection: Matrix4f?) {
        if (projection == null) return
        // The matrix is copied into a kept instance on first capture and overwritten afterwards,
        // so later caller changes do not leak in.
        if (proj == null) proj = Matrix4f(projection) else proj!!.set(projection)
        camera.method_23767().conjugate(viewRot)
        val p = camera.method_19326()
        camX = p.field_1352; camY = p.field_1351; camZ = p.field_1350
        stamp = System.currentTimeMillis()
    }

    fun clear() { proj = null; stamp = 0L }

    /** True only if captured within the last second. */
    val ready: Boolean
        get() = proj != null && System.currentTimeMillis() - stamp < 1000L

    /**
     * Project world point → screen px. Writes [sx, sy, ahead] where ahead is
     * the camera-forward depth (for sorting). Returns false if behind camera.
     */
    fun project(wx: Double, wy: Double, wz: Double, screenW: Int, screenH: Int, out: DoubleArray): Boolean {
        val m = proj ?: return false
        // Coordinates are taken relative to the camera in double before narrowing to float, so
        // large world positions keep their precision near the viewer.
        v.set((wx - camX).toFloat(), (wy - camY).toFloat(), (wz - camZ).toFloat(), 1f)
        viewRot.transform(v) // world-relative → view space (camera forward = -Z)
        // Points less than 0.05 blocks in front of the camera are rejected too, so the later
        // divide by w never gets a near-zero value.
        if (v.z > -0.05f) return false // behind the camera
        val ahead = -v.z.toDouble()
        m.transform(v) // → clip space
        val w = v.w
        if (w <= 0f) return false
        // NDC x in -1..1 maps to 0..screenW; e.g. NDC 0 on a 1920-wide screen gives 960.
        out[0] = ((v.x / w) * 0.5f + 0.5f).toDouble() * screenW
        // Screen y grows downward, so NDC y is flipped: NDC 1 gives 0, NDC -1 gives screenH.
        out[1] = (0.5f - (v.y / w) * 0.5f).toDouble() * screenH
        out[2] = ahead
        return true
    }
}
