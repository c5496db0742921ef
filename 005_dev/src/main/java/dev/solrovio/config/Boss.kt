package dev.solrovio.config

import java.util.UUID

/**
 * A boss template. Either a normal boss or a "pool" boss ([isPool]); a child
 * boss refers to its pool through [poolParentId].
 */
data class Boss(
    var id: String = UUID.randomUUID().toString(),
    var name: String = "Boss",
    var isPool: Boolean = false,
    /** Id of the pool this boss belongs to; empty when it has none. */
    var poolParentId: String = "",
    var species: String = "",
    var form: String = "",
    var hp: Long = 50000,
    var hpPerPlayer: Long = 30000,
    var maxIv: Boolean = true,
    var maxEv: Boolean = true,
    var nature: String = "",
    var ability: String = "",
    var moves: MutableList<String> = mutableListOf(),
    var smartAi: Boolean = true,
    var balanceVer: Int = 1,
    var dmgCapPercent: Double = 0.5,
    var dmgCapSoftPercent: Double = 0.0,
    var dmgCapPerTurn: Boolean = true,
    var blockStatDrops: Boolean = true,
    var maxPlayerBoost: Int = 2,
    var glowColor: String = "#FF5555",
    var size: Double = 2.0,
    var dimension: String = "minecraft:overworld",
    var x: Int = 0,
    var y: Int = 0,
    var z: Int = 0,
    var hasSpawn: Boolean = false,
    var minPartyLevel: Int = 50,
    var fightDelaySeconds: Int = 300,
    var fightDurationSeconds: Int = 0,
    var leashRadius: Int = 32,
    var days: MutableSet<Int> = mutableSetOf(),
    var spawnTimes: MutableList<BossSpawnTime> = mutableListOf(),
    var rewards: MutableList<BossReward> = mutableListOf(),
) {
    /** Key built from the dimension and the spawn coordinates. */
    fun posKey(): String = "$dimension;$x;$y;$z"
}
