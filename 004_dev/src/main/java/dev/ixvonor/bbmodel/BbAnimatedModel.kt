package dev.ixvonor.bbmodel

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1060
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * A Blockbench model: its bone hierarchy, per-slot textures, animations and
 * display transforms.
 *
 * Everything derived (quad count, bone names, untextured flag) is computed
 * once here so callers never re-walk the tree.
 */
@Environment(EnvType.CLIENT)
class BbAnimatedModel(
    val root: BbBone,
    /** Per-slot textures; destroyed by [release]. */
    val textures: List<class_2960>,
    val emissive: List<class_2960?>,
    /** Per-slot source names as written in the file — matched by [textureSlot]. */
    val textureNames: List<String>,
    val animations: Map<String, BbAnimation>,
    val minY: Float,            // vertical bounds of the model
    val maxY: Float,
    /** Transforms per display slot, looked up by [displayFor]. */
    val display: Map<String, BbDisplay> = emptyMap(),
    /** Per-slot translucency flags. */
    val translucentSlots: BooleanArray = BooleanArray(0),
    /** XZ bounds of the model. */
    val minX: Float = 0f,
    val maxX: Float = 0f,
    val minZ: Float = 0f,
    val maxZ: Float = 0f,
    /** Per-slot emissive texture slot. */
    val emissiveSlot: IntArray = IntArray(0),
    /** Texture animation clips, advanced by [tickTextures]. */
    val texAnims: List<BbTexAnim> = emptyList(),
) {
    /**
     * Computed once at construction from root; the bone tree is not re-walked afterwards, so these
     * values reflect the tree as it was passed in.
     */
    val quadCount = countQuads(root)
    val boneNames: List<String> = collectBones(root)
    val hasUntexturedFaces = hasUntextured(root)

    /**
     * All clips share one wall-clock reading, so clips with equal step lengths change frame
     * together.
     */
    fun tickTextures() {
        if (texAnims.isEmpty()) return
        val now = System.currentTimeMillis()
        for (a in texAnims) a.advance(now)
    }

    /** The transform for [slot], falling back to the opposite hand's value,
     *  else identity. */
    fun displayFor(slot: String): BbDisplay =
        display[slot]
            ?: when (slot) {
                "firstperson_lefthand" -> display["firstperson_righthand"]
                "firstperson_righthand" -> display["firstperson_lefthand"]
                "thirdperson_righthand" -> display["thirdperson_lefthand"]
                "thirdperson_lefthand" -> display["thirdperson_righthand"]
                else -> null
            }
            ?: BbDisplay.IDENTITY

    /**
     * Counts every quad in the subtree, the root bone's own quads included.
     */
    private fun countQuads(b: BbBone): Int =
        b.quads.size + b.children.sumOf { countQuads(it) }

    /**
     * Pre-order: a bone's name comes before its descendants' names.
     */
    private fun collectBones(b: BbBone): List<String> =
        listOf(b.name) + b.children.flatMap { collectBones(it) }

    /**
     * The name is lowercased before comparison but bone names are compared as stored, so a bone
     * with uppercase letters in its name never matches.
     */
    fun pivotOf(boneName: String): FloatArray? = findPivot(root, boneName.lowercase())

    /**
     * Depth-first; the first matching bone in pre-order wins when names repeat.
     */
    private fun findPivot(b: BbBone, want: String): FloatArray? {
        if (b.name == want) return b.pivot
        for (c in b.children) findPivot(c, want)?.let { return it }
        return null
    }

    /** The slot of that bone's first textured quad, or −1. */
    fun textureSlotOfBone(boneName: String): Int =
        findSlot(root, boneName.lowercase())

    /**
     * A matching bone with no textured quads does not stop the search; later bones with the same
     * name are still tried.
     */
    private fun findSlot(b: BbBone, want: String): Int {
        if (b.name == want) b.quads.firstOrNull { it.texIndex >= 0 }?.let { return it.texIndex }
        for (c in b.children) {
            val r = findSlot(c, want)
            if (r >= 0) return r
        }
        return -1
    }

    /** The first slot named after a skin alias ([SKIN_NAMES]), else −1. */
    fun skinSlot(): Int =
        SKIN_NAMES.firstNotNullOfOrNull { n -> textureSlot(n).takeIf { it >= 0 } } ?: -1

    /** First slot whose source name matches (case-insensitive, `.png` suffix stripped); −1 if none. */
    fun textureSlot(name: String): Int =
        textureNames.indexOfFirst {
            // Either the name as stored or its form without ".png" may match, so "skin" finds
            // "Skin.png".
            it.equals(name, ignoreCase = true) || it.removeSuffix(".png").equals(name, ignoreCase = true)
        }

    /**
     * True if any quad in the subtree has a negative slot.
     */
    private fun hasUntextured(b: BbBone): Boolean =
        b.quads.any { it.texIndex < 0 } || b.children.any { hasUntextured(it) }

    /**
     * Frees the textures through the client's texture manager, then closes each clip's strip.
     */
    fun release() {
        val tm: class_1060 = class_310.method_1551().field_1764
        for (t in textures) tm.method_4615(t)
        for (a in texAnims) a.close()
    }
    companion object {
        /** Texture names that mark a skin slot. */
        private val SKIN_NAMES = listOf("skin", "player", "playerskin", "player_skin", "owner")
    }
}
