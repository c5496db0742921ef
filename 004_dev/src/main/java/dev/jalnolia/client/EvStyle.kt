package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Presentation helpers for event styles — labels, checkpoint word, tab names and arena notes.
 * Purely client-side.
 */
@Environment(EnvType.CLIENT)
object EvStyle {
    /**
     * Wire names compared exactly; case matters.
     */
    const val TEAM = "TEAM"
    const val HUNT = "HUNT"

    /** Display label for a style wire-name. */
    fun label(style: String): String = when (style) {
        "TEAM" -> "Random Team Battle"
        "HUNT" -> "Hide & Seek"
        "LAND" -> "ขี่ภาคพื้น"
        "LIQUID" -> "ดำน้ำ"
        else -> "บิน"
    }

    fun isTeam(style: String): Boolean = style == TEAM
    /** True for the Hunt and Team styles. */
    fun isGame(style: String): Boolean = style == HUNT || style == TEAM
    fun isHunt(style: String): Boolean = style == HUNT

    /** Word used for a checkpoint in this style. */
    fun cpWord(style: String): String = if (style == "LAND") "เส้นชัย" else "ห่วง"
    /**
     * Only LAND uses finish lines; the other race styles use rings.
     */
    fun usesLines(style: String): Boolean = style == "LAND"
    fun cpTab(style: String): String = if (style == "LAND") "Finish" else "Rings"

    /** Short note for the arena tab's style-specific line. */
    fun arenaNote(style: String): String = when (style) {
        "LAND" -> "สนามภาคพื้นต้องระบายถนนก่อน — เส้นทางคิดจากถนนที่ระบาย"
        "HUNT" -> "กล่อง 2 มุมครอบพื้นที่เล่น หรือระบายพื้นที่เองก็ได้"
        else -> "สนามบิน/ดำน้ำใช้กล่อง 2 มุมก็พอ — อากาศไม่มีรูปทรงให้ระบาย"
    }
}
