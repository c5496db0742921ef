/*
 * Maps rank keys to bar colours, text colours and short labels, and draws a square player face
 * with a letter fallback for the party screens. Any rank key not matched explicitly, MEMBER
 * included, falls to the grey member style.
 */
package dev.melrito.openpac.client

import dev.melrito.client.GameUi
import dev.melrito.client.SkinAvatar
import dev.melrito.client.SkinCache
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332
import java.util.UUID

/** Shared rank styling + player-face avatar for the party screens. */
@Environment(EnvType.CLIENT)
object PartyUi {
    /**
     * Fill colours carry a full alpha byte because they are used for rectangle fills.
     */
    fun rankBar(rank: String): Int = when (rank) {
        "OWNER" -> 0xFFF2C94C.toInt(); "ADMIN" -> 0xFFD04A42.toInt()
        "MODERATOR" -> 0xFF4A8FE0.toInt(); else -> 0xFF55555C.toInt()
    }

    /**
     * Text colours are plain RGB without alpha, as they are passed to text drawing.
     */
    fun rankText(rank: String): Int = when (rank) {
        "OWNER" -> 0xF2C94C; "ADMIN" -> 0xE06A62
        "MODERATOR" -> 0x7AB0F0; else -> 0x8A8A92
    }

    fun rankLabel(rank: String): String = when (rank) {
        "OWNER" -> "Owner"; "ADMIN" -> "Admin"; "MODERATOR" -> "Mod"; else -> "Member"
    }

    /** Draw a player face: skin once cached, else an initial avatar. */
    fun face(ctx: class_332, tr: class_327,
             uuid: String, name: String, x: Int, y: Int, size: Int) {
        // A malformed UUID string gives null instead of throwing, which leads to the letter
        // fallback, as does a null texture.
        val tex = runCatching { UUID.fromString(uuid) }.getOrNull()?.let { SkinCache.getFaceTexture(it, name) }
        if (tex != null) { SkinAvatar.drawFace(ctx, tex, x, y, size) }
        else {
            ctx.method_25294(x, y, x + size, y + size, 0xFF2A2A2F.toInt())
            // An empty name shows "?" instead of a first letter.
            GameUi.centerText(ctx, tr, name.firstOrNull()?.toString()?.uppercase() ?: "?", x, y, size, size, 0xFFFFFF)
        }
    }
}
