package dev.galnonia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_4608

/**
 * Draws a single card as a flat quad parallel to the table top:
 *   [face] — drawn on the upper side.
 *   [back] — drawn on the underside.
 *
 * A null texture is simply skipped.
 */
@Environment(EnvType.CLIENT)
object CardDraw {
    /**
     * Units are in the current matrix space; the card is centred on the origin, so it spans -2..2
     * in X and -2.5..2.5 in Z.
     */
    const val W = 4.0f   // card width  (X)
    const val H = 5.0f   // card height (Z)

    fun draw(matrices: class_4587, vcp: class_4597, light: Int,
             face: class_2960?, back: class_2960?) {
        val e = matrices.method_23760()
        val x0 = -W / 2; val x1 = W / 2
        val z0 = -H / 2; val z1 = H / 2
        face?.let { tex ->
            val vc = vcp.getBuffer(class_1921.method_23576(tex))
            // Face quad with an upward normal; the back quad below reverses this corner order so
            // each side faces its own way.
            quad(vc, e, light, floatArrayOf(x0, 0f, z1), floatArrayOf(x1, 0f, z1),
                floatArrayOf(x1, 0f, z0), floatArrayOf(x0, 0f, z0), 0f, 1f, 0f)
        }
        // card back: same quad wound the other way, with a downward normal
        back?.let { tex ->
            val vc = vcp.getBuffer(class_1921.method_23576(tex))
            quad(vc, e, light, floatArrayOf(x0, 0f, z0), floatArrayOf(x1, 0f, z0),
                floatArrayOf(x1, 0f, z1), floatArrayOf(x0, 0f, z1), 0f, -1f, 0f)
        }
    }

    /** Emits a textured quad with explicit positions (vertex colour white, default overlay). */
    private fun quad(vc: class_4588, e: class_4587.class_4665, light: Int,
                     a: FloatArray, b: FloatArray, c: FloatArray, d: FloatArray,
                     nx: Float, ny: Float, nz: Float) {
        // texture region 0..0.5 x 0..0.625; corners a..d are mapped across it
        val u0 = 0f; val u1 = 0.5f; val v0 = 0f; val v1 = 0.625f
        // Corner i takes uv[i], so the first corner gets (0.5, 0.625) and the third (0, 0); only
        // the 0.5 x 0.625 corner of the texture is shown.
        val uv = arrayOf(floatArrayOf(u1, v1), floatArrayOf(u0, v1), floatArrayOf(u0, v0), floatArrayOf(u1, v0))
        val pts = arrayOf(a, b, c, d)
        for (i in 0..3) {
            vc.method_22918(e.method_23761(), pts[i][0], pts[i][1], pts[i][2])
                .method_22915(1f, 1f, 1f, 1f).method_22913(uv[i][0], uv[i][1])
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(e, nx, ny, nz)
        }
    }
}
