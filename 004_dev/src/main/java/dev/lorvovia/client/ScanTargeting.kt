package dev.lorvovia.client

import kotlin.math.sqrt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_7923

/**
 * Finds the Cobblemon Pokémon under the player's crosshair and tells whether a Poké Ball is held.
 *
 * Cobblemon classes are resolved by reflection or by registry id, so a missing or renamed
 * Cobblemon API can only make a check return false.
 */
@Environment(EnvType.CLIENT)
object ScanTargeting {
    private const val POKEMON_TYPE = "cobblemon:pokemon"
    private const val POKE_BALL_ITEM = "com.cobblemon.mod.common.item.PokeBallItem"

    /** The Pokémon whose slightly widened hitbox the look ray reaches first within view
     *  distance, or null if there is none or a block stands in front of it. */
    fun findTarget(client: class_310): class_1297? {
        val player = client.field_1724 ?: return null
        val world = client.field_1687 ?: return null

        val render = client.field_1690.method_42503().method_41753()
        // View distance in chunks times 16 gives blocks, clamped to 48..256; a view distance of 2
        // still reaches 48 blocks and 32 reaches 256.
        val reach = (render.toDouble() * 16.0).coerceIn(48.0, 256.0)

        val from = player.method_5836(1f)
        val look = player.method_5828(1f)
        val to = from.method_1031(look.field_1352 * reach, look.field_1351 * reach, look.field_1350 * reach)

        var best: class_1297? = null
        var bestSqDist = Double.MAX_VALUE
        var bestHit: class_243 = from
        for (entity in world.method_18112()) {
            if (entity == player || entity == player.method_5854()) continue
            if (!entity.method_5805() || entity.method_5767()) continue
            if (!isPokemon(entity)) continue
            val dist = entity.method_5707(from)
            // Both sides are squared distances, so no square root is needed for the range check.
            if (dist > reach * reach) continue
            // The hitbox grows with distance so far targets stay aimable; at 100 blocks the
            // tolerance is 0.35 + 10 * 0.03 = 0.65.
            val tolerance = AIM_TOLERANCE + sqrt(dist) * AIM_TOLERANCE_PER_BLOCK
            val hit = entity.method_5829().method_1014(tolerance)
                .method_992(from, to).orElse(null) ?: continue
            val hitDist = from.method_1025(hit)
            // Compares squared distances from the eye, so the nearest hit along the ray wins, not
            // the nearest entity centre.
            if (hitDist < bestSqDist) {
                bestSqDist = hitDist
                best = entity
                bestHit = hit
            }
        }
        val pick = best ?: return null
        // Reject the pick if a block collider stands between the eye and the chosen hit.
        val blocked = runCatching {
            val b = world.method_17742(
                class_3959(from, bestHit, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)
            )
            // The 0.01 margin keeps a block hit at the same point as the entity hit from counting
            // as blocking.
            b.method_17783() == class_239.class_240.field_1332 && from.method_1025(b.method_17784()) + 0.01 < bestSqDist
        }.getOrDefault(false)
        return if (blocked) null else pick
    }

    private const val AIM_TOLERANCE = 0.35
    private const val AIM_TOLERANCE_PER_BLOCK = 0.03

    private var ballClassResolved = false
    private var ballClass: Class<*>? = null

    private var pokemonTypeResolved = false
    private var pokemonType: class_1299<*>? = null

    private var battleCheckedAt = 0L
    private var battleCached = false

    /** True while the client is in a Cobblemon battle, resolved reflectively and cached for 500 ms. */
    fun inBattle(): Boolean {
        val now = System.currentTimeMillis()
        // Within 500 ms of the last check the cached answer is returned without reflection.
        if (now - battleCheckedAt < 500L) return battleCached
        battleCheckedAt = now
        battleCached = runCatching {
            val client = Class.forName("com.cobblemon.mod.common.client.CobblemonClient")
            val instance = client.getField("INSTANCE").get(null)
            client.getMethod("getBattle").invoke(instance) != null
        }.getOrDefault(false)
        return battleCached
    }

    /** True if this entity's type is Cobblemon's Pokémon entity type (looked up by registry id). */
    fun isPokemon(entity: class_1297): Boolean {
        if (!pokemonTypeResolved) {
            // Set before the lookup so a missing registry entry is looked up once and then always
            // yields false.
            pokemonTypeResolved = true
            pokemonType = class_7923.field_41177.method_17966(class_2960.method_60654(POKEMON_TYPE)).orElse(null)
        }
        val pt = pokemonType ?: return false
        return entity.method_5864() == pt
    }

    /** True if either hand holds a Poké Ball. */
    fun holdingBall(client: class_310): Boolean = heldBall(client) != null

    /** The held Poké Ball in main then off hand, or null. */
    fun heldBall(client: class_310): class_1792? {
        val player = client.field_1724 ?: return null
        return when {
            isBall(player.method_6047()) -> player.method_6047().method_7909()
            isBall(player.method_6079()) -> player.method_6079().method_7909()
            else -> null
        }
    }

    private fun isBall(stack: class_1799): Boolean {
        if (stack.method_7960()) return false
        val cls = ballClass()
        // The class check wins when Cobblemon's ball class loads; otherwise any cobblemon item id
        // ending in "_ball" counts.
        if (cls != null) return cls.isInstance(stack.method_7909())
        val id = class_7923.field_41178.method_10221(stack.method_7909())
        return id.method_12836() == "cobblemon" && id.method_12832().endsWith("_ball")
    }

    private fun ballClass(): Class<*>? {
        if (!ballClassResolved) {
            // Marked resolved before loading so a failed Class.forName is not retried on every
            // call.
            ballClassResolved = true
            ballClass = runCatching {
                Class.forName(POKE_BALL_ITEM)
            }.getOrNull()
        }
        return ballClass
    }

}
