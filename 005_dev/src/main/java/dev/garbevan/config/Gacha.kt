package dev.garbevan.config

import java.util.UUID

/**
 * A gacha placed at a world position, with its settings and reward pool.
 */
data class Gacha(
    var id: String = UUID.randomUUID().toString(),
    var name: String = "Gacha",

    // World position
    var dimension: String = "minecraft:overworld",
    var x: Int = 0,
    var y: Int = 0,
    var z: Int = 0,

    var keyItemNbt: String = "",

    var autoAnimation: Boolean = true,
    var animationCommand: String = "",
    var revealSeconds: Double = 3.0,
    var cooldownSeconds: Double = 0.0,
    var itemScale: Double = 1.0,
    var pokemonScale: Double = 1.0,
    var rewardYOffset: Double = 0.0,
    var nameYOffset: Double = 0.0,
    var animDurationMs: Long = 0,

    var boostEnabled: Boolean = false,
    var boostMultiplier: Double = 2.0,             // applied to the picked entry's share

    var pool: MutableList<RewardEntry> = mutableListOf(),
) {
    /**
     * This key is built from the dimension and coordinates only, so two gachas at the same
     * position share a key.
     */
    fun posKey(): String = "$dimension;$x;$y;$z"

    /** Base % weight per entry: explicit chances used as-is; unset share the leftover equally. */
    fun effectiveChances(): Map<String, Double> {
        val explicitSum = pool.filter { it.chance >= 0.0 }.sumOf { it.chance }
        val unset = pool.count { it.chance < 0.0 }
        // If explicit chances exceed 100, unset entries get 0. For example, explicit 70 with three
        // unset entries gives each 10.
        val auto = if (unset > 0) ((100.0 - explicitSum).coerceAtLeast(0.0)) / unset else 0.0
        return pool.associate { it.id to (if (it.chance >= 0.0) it.chance else auto) }
    }

    /**
     * Odds with [pickId] boosted: the boost multiplies that entry's share (capped at
     * 100%) and rescales the rest so all odds stay summing to 100%.
     */
    fun chancesFor(pickId: String?): Map<String, Double> {
        val chances = effectiveChances()
        if (!boostEnabled || pickId == null) return chances
        val mine = chances[pickId] ?: return chances
        // Negative weights count as zero, so base is the entry's share of the real total even if
        // explicit chances do not sum to 100.
        val total = chances.values.sumOf { it.coerceAtLeast(0.0) }
        if (total <= 0.0 || mine <= 0.0) return chances
        val base = mine / total * 100.0
        // This early return keeps the scale below from dividing by zero when one entry already
        // holds every share.
        if (base >= 100.0) return chances
        val boosted = boostedPercent(base, boostMultiplier)
        // Rescales the non-picked entries so the total stays 100, e.g. base 20 boosted to 40 gives
        // scale 60/80 = 0.75, so an entry at 30 becomes 22.5.
        val scale = (100.0 - boosted) / (100.0 - base)
        return chances.mapValues { (id, c) ->
            if (id == pickId) boosted else (c.coerceAtLeast(0.0) / total * 100.0) * scale
        }
    }

    companion object {
        /** Multiplies a share by the multiplier (clamped to 1..100), capped at 100%. */
        @JvmStatic
        fun boostedPercent(sharePercent: Double, multiplier: Double): Double =
            (sharePercent * multiplier.coerceIn(1.0, 100.0)).coerceIn(0.0, 100.0)
    }
}
