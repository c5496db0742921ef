package dev.ixnedor.config

/**
 * The world-quest view the server sends as JSON (read with Gson): phase ACTIVE / REST / IDLE, the
 * running quest and its progress, the leaderboard with the player's own place, the last champions,
 * and for OPs the quest presets, queue, config, models and the placed boards. Every field has a
 * default, so a partial JSON leaves the rest empty.
 */
data class WqView(
    val isOp: Boolean = false,
    /** ACTIVE, REST or IDLE; blank before the first view. */
    val phase: String = "",
    val nextStartAtMs: Long = 0L,
    /** Newest first. */
    val history: List<Champion> = emptyList(),
    val activeQuestJson: String = "",
    val questName: String = "",
    val questDesc: String = "",
    val questType: String = "",
    val target: Long = 0L,
    val progress: Long = 0L,
    val leaderboard: List<Row> = emptyList(),
    /** 1-based; 0 = not ranked. */
    val myRank: Int = 0,
    val myName: String = "",
    val myUuid: String = "",
    val myAmount: Long = 0L,
    val queue: List<Preset> = emptyList(),
    val presets: List<Preset> = emptyList(),
    val cfgJson: String = "",
    val modelNames: List<String> = emptyList(),
    val boards: List<Board> = emptyList(),
    /** Server text overrides by key ('&' colour codes). */
    val texts: MutableMap<String, String> = HashMap(),
    val fishableSpecies: List<String> = emptyList(),
    val fishableTypes: List<String> = emptyList(),
) {
    /**
     * Defaults on every field give Row a no-arg constructor that Gson uses, so fields missing from
     * the JSON keep these values rather than null.
     */
    data class Row(val uuid: String = "", val name: String = "", val amount: Long = 0L)

    /**
     * history holds these newest first; a field missing from the JSON reads as a blank string.
     */
    data class Champion(val questName: String = "", val championName: String = "", val championUuid: String = "")

    /** A quest preset: its id, name and the whole quest JSON the editor opens. */
    data class Preset(val id: String = "", val name: String = "", val json: String = "")

    /** A board placed in the world: dimension id, position, size, tilt and yaw in degrees. */
    data class Board(
        val dim: String = "",
        val x: Double = 0.0,
        val y: Double = 0.0,
        val z: Double = 0.0,
        val scale: Float = 1f,
        val tilt: Float = 0f,
        val yaw: Float = 0f,
        val flip: Boolean = false,
        val textBg: Boolean = false,
        val modelHash: String = "",
    )
}
