/*
 * Every tenth call to tick scans the client's loaded entities for wild Pokémon whose normalized
 * species key is in PmWatchState.match, skipping owned, boss-like and battling ones. Each match
 * anywhere in the level goes into the glowing set that isGlowing answers from. Matches within
 * PmWatchState.radius also get a chat line and a sound, throttled per entity UUID through the seen
 * map and PmWatchState.repeatMs. Nothing runs without a level, a player, a non-empty match set and
 * premium on, and clear resets all state.
 */
package dev.sybelor.client

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.Locale
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_3532
import net.minecraft.class_746

@Environment(EnvType.CLIENT)
object PmRareWatch {

    const val GLOW = 0xE8B54B
    private const val BOSS_TEAM_PREFIX = "boss_"

    private const val EVERY_TICKS = 10

    // Eight compass points, clockwise from north
    private val COMPASS = arrayOf(
        "เหนือ", "ตะวันออกเฉียงเหนือ", "ตะวันออก", "ตะวันออกเฉียงใต้",
        "ใต้", "ตะวันตกเฉียงใต้", "ตะวันตก", "ตะวันตกเฉียงเหนือ"
    )

    /**
     * Last announce time in milliseconds per entity UUID; an entry blocks repeat announcements
     * until repeatMs has passed.
     */
    private val seen: HashMap<UUID, Long> = HashMap()
    /**
     * Replaced by a whole new set on each scan rather than mutated, so isGlowing always reads a
     * complete set.
     */
    @Volatile private var glowing: Set<UUID> = emptySet()
    private var ticks = 0

    fun tick() {
        // The scan runs only when the counter reaches EVERY_TICKS, and the counter then restarts
        // at zero.
        ticks++
        if (ticks < EVERY_TICKS) return
        ticks = 0

        val mc = class_310.method_1551()
        val level = mc.field_1687
        val player = mc.field_1724
        val match = PmWatchState.match

        if (level == null || player == null || match.isEmpty() || !PmWatchState.premium) {
            // Emptying the set here stops highlights as soon as the feature is off or no world is
            // loaded.
            if (glowing.isNotEmpty()) glowing = emptySet()
            return
        }

        val now = System.currentTimeMillis()
        val radius = PmWatchState.radius
        val radiusSq = (radius * radius).toDouble()
        val alive = HashSet<UUID>()

        for (entity in level.method_18112()) {
            if (entity !is PokemonEntity) continue
            // A Pokémon whose data throws is skipped instead of ending the whole scan.
            val pokemon = try { entity.pokemon } catch (e: Throwable) { continue }

            if (hasOwner(entity)) continue

            val key = keyOf(pokemon)
            if (key.isEmpty() || key !in match) continue

            if (isWorldBoss(entity)) continue
            if (inBattle(entity)) continue

            // Added before the radius check, so glow covers every match in the level while
            // announcements cover only those nearby.
            alive.add(entity.method_5667())

            // Compared against the squared radius; for example, radius 64 gives 4096.
            if (entity.method_5858(player) > radiusSq) continue

            val last = seen[entity.method_5667()]
            if (last != null && now - last < PmWatchState.repeatMs) continue
            seen[entity.method_5667()] = now

            announce(mc, player, entity, displayName(pokemon))
        }

        glowing = alive

        // Pruning waits until there are more than 32 entries, then drops those older than
        // repeatMs, which could no longer block an announcement.
        if (seen.size > 32) {
            val it = seen.entries.iterator()
            while (it.hasNext()) if (now - it.next().value > PmWatchState.repeatMs) it.remove()
        }
    }

    private fun displayName(pokemon: Pokemon): String = try {
        pokemon.species.name
    } catch (e: Throwable) {
        "Pokemon"
    }

    private fun hasOwner(entity: PokemonEntity): Boolean =
        try { entity.method_6139() != null } catch (e: Throwable) { false }

    /**
     * An entity counts as a boss if its team name starts with boss_ or if either of the two flags
     * checked here is set; errors count as not a boss.
     */
    private fun isWorldBoss(entity: PokemonEntity): Boolean = try {
        val team = entity.method_5781()?.method_1197()
        (team != null && team.startsWith(BOSS_TEAM_PREFIX)) || entity.method_5851() || entity.method_5767()
    } catch (e: Throwable) {
        false
    }

    private fun inBattle(entity: PokemonEntity): Boolean =
        try { entity.battleId != null } catch (e: Throwable) { false }

    private fun announce(
        mc: class_310,
        player: class_746,
        entity: PokemonEntity,
        name: String
    ) {
        val distance = class_3532.method_15375(entity.method_5739(player)).coerceAtLeast(0)
        val direction = compass(
            entity.method_23317() - player.method_23317(),
            entity.method_23321() - player.method_23321()
        )

        mc.field_1705.method_1743().method_1812(
            class_2561.method_43470("§6[Premium] §rพบ §a$name §7ห่าง §f$distance §7บล็อก ทาง§f$direction")
        )

        playAlert(player)
    }

    private fun playAlert(player: class_746) {
        try {
            val sound: class_3414 = class_3417.field_14793.comp_349()
            player.method_5783(sound, 0.7f, 1.4f)
        } catch (e: Throwable) {
        }
    }

    /**
     * North is negative z, so atan2(dx, -dz) gives a clockwise bearing. For dx=1 and dz=-1 that is
     * 45°, sector 1, the second point; 359° rounds to 8, which % 8 wraps back to north.
     */
    private fun compass(dx: Double, dz: Double): String {
        if (dx == 0.0 && dz == 0.0) return "ตรงนี้"
        val angle = Math.toDegrees(Math.atan2(dx, -dz))
        val sector = (((angle + 360.0) % 360.0) / 45.0)
        val idx = Math.round(sector).toInt() % 8
        return COMPASS[idx]
    }

    private fun norm(s: String): String =
        s.lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }

    /**
     * Prefers the resourceIdentifier value and falls back to the species name, normalizing either,
     * so "Mr_Mime" becomes "mrmime"; any failure gives an empty key, which tick skips.
     */
    private fun keyOf(pokemon: Pokemon): String {
        return try {
            val species = pokemon.species
            val id = try { species.resourceIdentifier.method_12832() } catch (e: Throwable) { "" }
            if (id.isNotBlank()) norm(id) else norm(species.name)
        } catch (e: Throwable) {
            ""
        }
    }

    @JvmStatic
    fun isGlowing(uuid: UUID?): Boolean =
        uuid != null && glowing.isNotEmpty() && uuid in glowing

    /**
     * Clears only the throttle so nearby matches announce again; glowing is left unchanged.
     */
    fun forgetSeen() = seen.clear()

    fun clear() {
        seen.clear()
        glowing = emptySet()
        ticks = 0
    }
}
