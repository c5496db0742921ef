package dev.gardaren.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414

/** One-shot UI sounds for the tournament screens. */
@Environment(EnvType.CLIENT)
object TournamentSounds {
    /**
     * Built once, when this object is first used.
     */
    private val CLICK: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))

    /** Button click (pitch 0.8, volume 0.6); a failure to play is ignored so the click still acts. */
    fun click() {
        try {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(CLICK, 0.8f, 0.6f))
        } catch (_: Exception) {
        }
    }
}
