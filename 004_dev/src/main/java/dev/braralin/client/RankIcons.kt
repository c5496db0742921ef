package dev.braralin.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/** Tier badges: a square in the tier colour with the tier's initial, drawn at any size. */
@Environment(EnvType.CLIENT)
object RankIcons {
    /**
     * size is the badge's side in pixels. Box, frame and letter all scale from it.
     */
    fun draw(ctx: class_332, tier: Int, x: Int, y: Int, size: Int) {
        // Tiers outside 0..4 show the nearest badge, as the screens clamp them for names and colours.
        val t = tier.coerceIn(0, 4)
        // OR-ing in the alpha byte makes the badge opaque, whatever alpha the tier colour carries.
        val c = ClientRankState.TIER_COLORS[t] or 0xFF000000.toInt()
        GameUi.soft(ctx, x, y, x + size, y + size, c)
        // The frame uses a shade of the fill colour, so each tier keeps a single hue.
        GameUi.frame(ctx, x, y, size, size, GameUi.shade(c, 0.6f))
        val tr = class_310.method_1551().field_1772
        // The letter is 1/16 of the badge per pixel of font, e.g. 3.4x on the 54 px badge.
        GameUi.centerText(ctx, tr, ClientRankState.TIER_NAMES[t].take(1), x, y, size, size, 0xFFFFFF, true, size / 16f)
    }
}
