package dev.ixvonor.bbmodel

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One bone (Blockbench group): its pivot, bind rotation in degrees, child bones and own quads.
 *  Quad positions are in model space, so the renderer poses them about [pivot]. */
@Environment(EnvType.CLIENT)
class BbBone(
    val name: String,
    val pivot: FloatArray,
    val bindRot: FloatArray,
    val children: List<BbBone>,
    val quads: List<BbQuad>,
)
