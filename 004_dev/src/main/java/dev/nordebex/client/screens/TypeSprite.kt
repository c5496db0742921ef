package dev.nordebex.client.screens

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/** The badge of a quest's element type: one texture a type, nordebex:textures/gui/type/<type>.png. */
@Environment(EnvType.CLIENT)
object TypeSprite {
    /**
     * The type is lowercased so "Fire" and "fire" share one texture, .../type/fire.png.
     */
    fun draw(ctx: class_332, elementIcon: String, x: Int, y: Int, size: Int) {
        RewardIcon.drawTexturePath(ctx, "nordebex:textures/gui/type/${elementIcon.lowercase()}.png", x, y, size)
    }
}
