package dev.ixnedor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414

/**
 * Effects of a new view: a quest starting, points coming in, each quarter of the target reached
 * (with an action-bar line) and the quest ending.
 */
@Environment(EnvType.CLIENT)
object WqFx {
    private fun sound(path: String) = class_3414.method_47908(class_2960.method_60655("minecraft", path))
    private val START = sound("block.note_block.pling")
    private val POINTS = sound("entity.experience_orb.pickup")
    private val MILESTONE = sound("entity.player.levelup")
    private val END = sound("ui.toast.challenge_complete")

    /**
     * Takes the progress and phase from before the current view replaced them.
     */
    fun onProgress(oldProgress: Long, oldPhase: String) {
        // The first view after joining is no change: it plays nothing.
        if (oldPhase.isBlank()) return
        val v = ClientWqState.view
        val active = v.phase == "ACTIVE"
        when {
            // Phase changes come first, so a start or end never also plays a points sound.
            oldPhase == "ACTIVE" && !active -> WqSounds.play(END, 1f, 0.8f)
            active && oldPhase != "ACTIVE" -> WqSounds.play(START, 1.2f, 0.7f)
            active && v.progress > oldProgress && v.target > 0 -> {
                // Quarters of the target: crossing 25/50/75/100% gets its own sound and line.
                val was = (oldProgress * 4 / v.target).coerceAtMost(4)
                val now = (v.progress * 4 / v.target).coerceAtMost(4)
                if (now > was) {
                    WqSounds.play(MILESTONE, 1f, 0.7f)
                    // With no player the line is skipped, but the sound has already played.
                    class_310.method_1551().field_1724?.method_7353(
                        class_2561.method_43470("§6World Quest §e${now * 25}%"), true)
                } else WqSounds.play(POINTS, 1.4f, 0.4f)
            }
        }
    }
}
