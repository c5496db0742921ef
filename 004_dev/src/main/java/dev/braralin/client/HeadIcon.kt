package dev.braralin.client

import dev.melrito.client.SkinAvatar
import dev.melrito.client.SkinCache
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/** A player's face (with hat layer) from the skin cache; nothing is drawn until the skin is known. */
@Environment(EnvType.CLIENT)
object HeadIcon {
    /** [mirrored] flips the face, so the right-hand player of a pair looks toward the left one. */
    fun draw(ctx: class_332, uuid: UUID, name: String, x: Int, y: Int, size: Int, mirrored: Boolean = false) {
        // Nothing is drawn while the face texture is not cached yet; a later frame draws it once
        // the skin is known.
        val tex = SkinCache.getFaceTexture(uuid, name) ?: return
        if (!mirrored) { SkinAvatar.drawFace(ctx, tex, x, y, size); return }
        // A negative region width reads each 8x8 area from right to left.
        ctx.method_25293(tex, x, y, size, size, 16f, 8f, -8, 8, 64, 64)
        // The hat layer at 48,8 is drawn after the face so it sits on top, mirrored the same way.
        ctx.method_25293(tex, x, y, size, size, 48f, 8f, -8, 8, 64, 64)
    }
}
