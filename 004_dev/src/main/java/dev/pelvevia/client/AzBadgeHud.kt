/*
 * Registers a callback that runs at the AFTER_ENTITIES render stage and draws each player's badge
 * text at a point above that player. It exits early if AzClientState.badges is empty or if the
 * world, matrix stack or consumers are null. Each label is placed using offsets from the camera,
 * filtered with a squared-distance test, and drawn twice inside its own pushed matrix.
 */
package dev.pelvevia.client

import kotlin.math.min
import kotlin.text.isBlank

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_310
import net.minecraft.class_327

/**
 * Draws each nearby player's badge text above their head.
 *
 * Sneaking and invisible players are skipped, as are players farther than
 * AzClientState.badgeRange (capped at HARD_LIMIT blocks).
 */
@Environment(EnvType.CLIENT)
object AzBadgeHud {

    private const val HARD_LIMIT = 64.0

    fun register() {
        WorldRenderEvents.AFTER_ENTITIES.register { ctx ->
            val badges = AzClientState.badges
            if (badges.isEmpty()) return@register
            val mc = class_310.method_1551()
            val level = mc.field_1687 ?: return@register
            val ms = ctx.matrixStack() ?: return@register
            val consumers = ctx.consumers() ?: return@register
            val cam = ctx.camera()
            val camPos = cam.method_19326()
            val font = mc.field_1772
            // A badgeRange of 100 gives range 64 and rangeSq 4096, while a badgeRange of 10 gives
            // 10 and 100; comparing squared distances avoids a square root.
            val range = min(AzClientState.badgeRange.toDouble(), HARD_LIMIT)
            val rangeSq = range * range
            for (player in level.method_18456()) {
                if (player.method_5715() || player.method_5767()) continue
                val text = badges[player.method_5667()] ?: continue
                if (text.isBlank()) continue
                val dx = player.method_23317() - camPos.field_1352
                // The anchor sits at the player's height plus 0.78 above their position, and like
                // dx and dz it is measured from the camera position.
                val dy = player.method_23318() + player.method_17682() + 0.5 + 0.28 - camPos.field_1351
                val dz = player.method_23321() - camPos.field_1350
                if (dx * dx + dy * dy + dz * dz > rangeSq) continue
                // This push is matched by the pop at the end of the loop body, and every continue
                // comes before it, so the stack stays balanced.
                ms.method_22903()
                ms.method_22904(dx, dy, dz)
                // Billboard: face the camera.
                ms.method_22907(cam.method_23767())
                // The negative y scale flips the font's downward y axis so the text reads upright.
                ms.method_22905(0.025f, -0.025f, 0.025f)
                val mat = ms.method_23760().method_23761()
                // Negating half the text width centres the label, so a width of 40 gives x = -20.
                val wm = -font.method_1727(text) / 2.0f
                // See-through pass with a background, then the normal pass on top.
                font.method_27521(text, wm, 0f, 0x20FFFFFF, false, mat, consumers,
                    class_327.class_6415.field_33994, -0x7FE9E9E8, 15728880)
                font.method_27521(text, wm, 0f, -0x1, false, mat, consumers,
                    class_327.class_6415.field_33993, 0, 15728880)
                ms.method_22909()
            }
        }
    }
}
