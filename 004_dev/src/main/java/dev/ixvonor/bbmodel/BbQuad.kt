package dev.ixvonor.bbmodel

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A parsed quad: corner positions, the face normal, the texture slot
 *  and its culling and twin flags. */
@Environment(EnvType.CLIENT)
class BbQuad(
    /** Corner positions (model units). */
    val verts: FloatArray,
    val nx: Float, val ny: Float, val nz: Float,
    val texIndex: Int,
    /** Whether backface culling stays on. */
    val cull: Boolean = false,
    /** Marks the twin of another quad. */
    val blankTwin: Boolean = false,
)
