package dev.ixvonor.bbmodel

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_7833

/**
 * Renders a [BbAnimatedModel] for a given animation state.
 *
 * Vertices are pushed directly, and the render layer is picked per quad from its
 * texture slot's translucency and its cull flag.
 *
 * Animation: each bone may hold a [BbBoneAnim]; the tree is walked from the root with
 * a running matrix (`pivot + sampled translation, rotate Z→Y→X, scale, then un-pivot`).
 * The state sampled is the one the [BbAnimPlayer] resolves for the model.
 */
@Environment(EnvType.CLIENT)
object BbAnimRender {

    /**
     * The light value handed to the emissive pass unless skipEmissive is set.
     */
    private const val FULL_BRIGHT = 0x00F000F0

    /** Fallback animation when there is no player or no resolved state. */
    private const val IDLE = "idle"

    /**
     * @param skipEmissive Draw the emissive layer at [light] instead of full brightness.
     * @param hiddenBones Bone names whose own geometry is skipped; their children still
     *   draw. Names match regardless of case and underscores; empty = draw everything.
     * @param boneHook Bone name → matrix hook run on that bone's posed matrix, after its
     *   animation/bind transform, inside its own push/pop. Keys normalized like
     *   [hiddenBones]; empty = no hooks.
     */
    fun draw(
        model: BbAnimatedModel,
        player: BbAnimPlayer?,
        matrices: class_4587,
        vertexConsumers: class_4597,
        light: Int,
        textureOverride: Map<Int, class_2960> = emptyMap(),
        skipEmissive: Boolean = false,
        hiddenBones: Set<String> = emptySet(),
        boneHook: Map<String, (class_4587) -> Unit> = emptyMap(),
    ) {
        model.tickTextures()

        // Null player / no resolved state = the idle animation at time 0.
        val posed = player?.resolve(model)
            ?: model.animations[IDLE]?.let { it to 0f }
        // Normalized once so both the hidden-bone test and the hook lookup key on a
        // case/separator-insensitive name.
        val hide = hiddenBones.map { normalizeBone(it) }.toSet()
        // With no hooks, the per-bone name normalization is skipped in drawBone as well.
        val hooks = if (boneHook.isEmpty()) emptyMap()
        else boneHook.mapKeys { normalizeBone(it.key) }
        // With no player state and no idle animation, anim is null and only bind rotations pose
        // the bones.
        drawBone(model, model.root, posed?.first, posed?.second ?: 0f, matrices, vertexConsumers, light, textureOverride, skipEmissive, hide, hooks)
    }

    /** Case/separator-insensitive bone name ("Left_Arm" == "left arm"). */
    fun normalizeBone(name: String): String =
        name.lowercase().replace('_', ' ').trim()

    private fun drawBone(
        model: BbAnimatedModel,
        bone: BbBone,
        anim: dev.ixvonor.bbmodel.BbAnimation?,
        time: Float,
        matrices: class_4587,
        vcp: class_4597,
        light: Int,
        override: Map<Int, class_2960>,
        skipEmissive: Boolean,
        hidden: Set<String>,
        hooks: Map<String, (class_4587) -> Unit> = emptyMap(),
    ) {
        // When nothing is hidden, the name is never normalized.
        val hideQuads = hidden.isNotEmpty() && normalizeBone(bone.name) in hidden

        matrices.method_22903()

        val ch = anim?.bones?.get(bone.name)
        // Without a channel in the current animation and with an all-zero bind rotation, the
        // bone's transform block is skipped entirely, so it draws with its parent's matrix.
        val hasBind = bone.bindRot[0] != 0f || bone.bindRot[1] != 0f || bone.bindRot[2] != 0f
        if (ch != null || hasBind) {
            val pos = FloatArray(3)
            val rot = FloatArray(3)
            // Scale starts at 1 so a channel without a scale track leaves geometry unscaled.
            val scl = floatArrayOf(1f, 1f, 1f)
            ch?.position?.sample(time, pos)
            ch?.rotation?.sample(time, rot)
            ch?.scale?.sample(time, scl)

            // Order matters: move to the pivot, add the sampled offset, rotate and scale about the
            // pivot, then move back. For pivot (0, 24, 0) and a 90° Z rotation, a point at (0, 28,
            // 0) ends at (-4, 24, 0).
            matrices.method_22904(bone.pivot[0].toDouble(), bone.pivot[1].toDouble(), bone.pivot[2].toDouble())
            matrices.method_22904(pos[0].toDouble(), pos[1].toDouble(), pos[2].toDouble())
            // Animated rotation applies on top of the bone's bind rotation.
            val rz = bone.bindRot[2] + rot[2]
            val ry = bone.bindRot[1] + rot[1]
            val rx = bone.bindRot[0] + rot[0]
            // Rotations are applied Z, then Y, then X; a zero angle skips its multiply.
            if (rz != 0f) matrices.method_22907(class_7833.field_40718.rotationDegrees(rz))
            if (ry != 0f) matrices.method_22907(class_7833.field_40716.rotationDegrees(ry))
            if (rx != 0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(rx))
            if (scl[0] != 1f || scl[1] != 1f || scl[2] != 1f) {
                matrices.method_22905(scl[0], scl[1], scl[2])
            }
            matrices.method_22904(-bone.pivot[0].toDouble(), -bone.pivot[1].toDouble(), -bone.pivot[2].toDouble())
        }

        // Bone hook: runs on the bone's posed matrix inside its own push/pop, so it does
        // not change the transform the bone's quads and children are drawn with.
        if (hooks.isNotEmpty()) {
            // The hook gets its own push/pop, so any translate or rotate it applies is dropped
            // before the bone's quads are emitted.
            hooks[normalizeBone(bone.name)]?.let { hook ->
                matrices.method_22903()
                try {
                    hook(matrices)
                } catch (_: Throwable) {
                    // A failing hook must not abort the whole render; the pop below
                    // still balances the push.
                }
                matrices.method_22909()
            }
        }

        // A hidden bone draws no geometry of its own, but its children still draw.
        val entry = matrices.method_23760()

        // A hidden bone still pops the matrix it pushed before returning, so the stack stays
        // balanced for its siblings.
        if (hideQuads) {
            for (child in bone.children) {
                drawBone(model, child, anim, time, matrices, vcp, light, override, skipEmissive, hidden, hooks)
            }
            matrices.method_22909()
            return
        }

        // Pass 1, base texture — layer chosen per quad from its slot's translucency and
        // its cull flag. The texture falls back from the override to the quad's slot to
        // the model's first texture.
        for (q in bone.quads) {
            if (q.skip(override)) continue
            // An override keyed by the quad's slot wins, including for negative slots such as -1.
            val tex = override[q.texIndex]
                ?: model.textures.getOrNull(q.texIndex)
                ?: model.textures.firstOrNull()
                ?: continue
            val buffer = vcp.getBuffer(layerFor(model, q, tex))
            emit(buffer, entry, q, light)
        }

        // Pass 2, emissive — the same geometry re-drawn with the emissive texture, at
        // full brightness unless skipEmissive is set.
        for (q in bone.quads) {
            if (q.skip(override)) continue
            // Slot used for the emissive translucency lookup; a negative texture index falls back
            // to slot 0, matching the base pass.
            val slot = if (q.texIndex >= 0) q.texIndex else 0
            // A negative texture index makes getOrNull return null, so such quads take the first
            // emissive texture; a non-negative slot without an emissive entry is skipped.
            val e = model.emissive.getOrNull(q.texIndex)
                ?: (if (q.texIndex < 0) model.emissive.firstOrNull() else null)
                ?: continue
            // Translucency for the emissive layer is read from emissiveSlot for this slot, and -1
            // when that list has no entry, which makes layerFor use the quad's own slot.
            val buffer = vcp.getBuffer(layerFor(model, q, e, model.emissiveSlot.getOrElse(slot) { -1 }))
            emit(buffer, entry, q, if (skipEmissive) light else FULL_BRIGHT)
        }
        for (child in bone.children) {
            drawBone(model, child, anim, time, matrices, vcp, light, override, skipEmissive, hidden, hooks)
        }

        matrices.method_22909()
    }

    /** Blank-twin quads sit out unless they have a negative slot and slot -1 is overridden. */
    private fun BbQuad.skip(override: Map<Int, class_2960>): Boolean =
        blankTwin && (texIndex >= 0 || -1 !in override)

    private fun layerFor(
        model: BbAnimatedModel,
        q: BbQuad,
        tex: class_2960,
        slotOverride: Int = -1, // slot whose translucency applies; -1 = the quad's own slot
    ): class_1921 {
        // An explicit slot from the emissive pass takes precedence over the quad's own slot.
        val slot = if (slotOverride >= 0) slotOverride
                   else if (q.texIndex >= 0) q.texIndex else 0 // negative index follows slot 0
        val translucent = model.translucentSlots.getOrElse(slot) { false }
        return when {
            translucent && q.cull -> class_1921.method_23689(tex) // translucent + cull
            translucent           -> class_1921.method_23580(tex) // translucent, no cull
            q.cull                -> class_1921.method_23576(tex) // cutout, cull
            else                  -> class_1921.method_23578(tex) // cutout, double-sided
        }
    }

    /**
     * Each quad holds 4 vertices of 5 floats: x, y, z, u, v. Vertex 2 therefore reads indices 10
     * through 14.
     */
    private fun emit(vc: class_4588, entry: class_4587.class_4665, q: BbQuad, light: Int) {
        val v = q.verts
        for (i in 0 until 4) {
            // Positions are transformed by the posed matrix, and the normal is passed with the
            // same pose entry.
            vc.method_22918(entry.method_23761(), v[i * 5], v[i * 5 + 1], v[i * 5 + 2])
                .method_22915(1f, 1f, 1f, 1f)
                .method_22913(v[i * 5 + 3], v[i * 5 + 4])
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entry, q.nx, q.ny, q.nz)
        }
    }
}
