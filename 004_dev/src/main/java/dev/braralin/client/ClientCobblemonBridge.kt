/*
 * Builds client-side item stacks for display from Cobblemon data, which it reaches only by
 * reflection and registry lookups. Species names, species icons, mechanic icons for a form id and
 * stacks parsed from SNBT text each come from a lazy lookup whose result is stored in a map or a
 * volatile field. Later calls reuse the stored value, and most failures are stored as well, so a
 * failing lookup is not retried. Species and form icons share one map, with form keys prefixed by
 * "form:".
 */
package dev.braralin.client

import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_7923

/**
 * 反射调用 Cobblemon API，创建宝可梦代表物品。
 * - pokemonItem(species): 创建宝可梦图标物品
 * - formIconItem(formId): 将形态 ID 映射为对应机制道具图标
 *   mega→mega_bracelet, tera→tera_orb, zmove→z_ring, dynamax→dynamax_band
 */
@Environment(EnvType.CLIENT)
object ClientCobblemonBridge {

    /**
     * Holds species entries under the lowercased species name and form entries under "form:" plus
     * the lowercased form id, so the two kinds never collide.
     */
    private val cache = ConcurrentHashMap<String, class_1799>()

    /** SNBT 字符串 → 解析后的 ItemStack 缓存 */
    private val nbtStackCache = ConcurrentHashMap<String, class_1799>()

    /** 列出所有 Cobblemon species ID（懒加载，失败时返回空列表） */
    fun listSpeciesNames(): List<String> {
        // Any stored list, including the empty list from a failed lookup, is returned as is, so
        // the lookup runs at most once unless concurrent first calls race.
        if (speciesCache != null) return speciesCache!!
        val result = runCatching {
            val specCls = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies")
            val inst = specCls.getField("INSTANCE").get(null)
            val field = inst.javaClass.getDeclaredField("speciesByIdentifier")
            field.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            val byId = field.get(inst) as Map<Any, Any>
            // An identifier such as "cobblemon:bulbasaur" becomes "bulbasaur"; a key without a
            // colon is kept whole.
            byId.keys.map { it.toString().substringAfter(':') }.sorted()
        }.getOrElse { emptyList() }
        speciesCache = result
        return result
    }

    /**
     * The field is volatile so a list stored by one thread is seen by others; if two threads make
     * the first call at once, each runs the lookup and the last write wins.
     */
    @Volatile
    private var speciesCache: List<String>? = null

    /**
     * 将 SNBT 直接解析为 ItemStack；客户端世界未加载时返回空栈（不缓存）。
     */
    fun resolveNbtStack(nbt: String): class_1799 {
        if (nbt.isBlank()) return class_1799.field_8037
        nbtStackCache[nbt]?.let { return it.method_7972() }
        val stack = try {
            val client = class_310.method_1551()
            // The `return` here exits the whole function, so when no world is loaded nothing is
            // stored and a later call tries again.
            val registries = client.field_1687?.method_30349() ?: return class_1799.field_8037
            val tag = class_2522.method_10718(nbt)
            class_1799.method_57360(registries, tag).orElse(class_1799.field_8037)
        } catch (_: Exception) {
            class_1799.field_8037
        }
        // Parse failures reach this line too, so a bad SNBT string is stored as field_8037 and is
        // not parsed again.
        nbtStackCache[nbt] = stack
        return stack.method_7972()
    }

    /** 创建宝可梦代表物品；失败返回空栈 */
    fun pokemonItem(species: String): class_1799 {
        if (species.isBlank()) return class_1799.field_8037
        // Lowercasing makes "Pikachu" and "pikachu" share one cache entry.
        val key = species.lowercase()
        cache[key]?.let { return it.method_7972() }

        // A failed build is stored as field_8037, so that species is never rebuilt.
        val created = build(key) ?: class_1799.field_8037

        cache[key] = created
        return created.method_7972()
    }

    /**
     * 将形态 ID 映射为对应的机制道具图标物品栈。
     * mega    → mega_bracelet
     * tera    → tera_orb
     * zmove   → z_ring
     * dynamax → dynamax_band
     * 其他形态 → 直接把形态 ID 当作物品 ID 尝试创建
     * 均不可用时回退为精灵球。
     */
    fun formIconItem(formId: String): class_1799 {
        val key = formId.lowercase()
        val cacheKey = "form:$key"
        cache[cacheKey]?.let { return it.method_7972() }

        // 尝试按顺序找到第一个可用的图标物品（支持 mega_showdown / megashowdown / cobblemon 多命名空间）
        val candidates: List<String> = when (formId.lowercase()) {
            "mega"     -> listOf("mega_showdown:mega_bracelet", "megashowdown:mega_bracelet", "cobblemon:mega_bracelet")
            "tera"     -> listOf("mega_showdown:tera_orb", "megashowdown:tera_orb", "cobblemon:tera_orb")
            "zmove"    -> listOf("mega_showdown:z_ring", "megashowdown:z_ring", "cobblemon:z_ring")
            "dynamax"  -> listOf("mega_showdown:dynamax_band", "megashowdown:dynamax_band", "cobblemon:dynamax_band")
            else -> listOf(formId)
        }

        // Candidates are tried in list order, and the first one that yields a non-empty stack
        // wins.
        for (candidate in candidates) {
            // Text that method_12829 cannot turn into an identifier yields null and is skipped.
            val rl = class_2960.method_12829(candidate) ?: continue
            val item = class_7923.field_41178.method_10223(rl)
            val stack = class_1799(item)
            if (!stack.method_7960()) {
                cache[cacheKey] = stack
                return stack.method_7972()
            }
        }

        // 最终兜底：用精灵球代替（不显示空物品）
        val fallback = fallbackPokeBall()
        // The fallback is stored too, so an unknown form id resolves to the poke ball on every
        // later call.
        cache[cacheKey] = fallback
        return fallback.method_7972()
    }

    /** 反射调用 Cobblemon API 创建图标物品 */
    @Suppress("UNCHECKED_CAST")
    private fun build(species: String): class_1799? {
        return try {
            val propsCls = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonProperties")
            val parseInstance = propsCls.getField("Companion").get(null)
            // The search takes the first public `parse` whose first parameter is a String, and the
            // call below supports one to three parameters.
            val parseMethod = parseInstance.javaClass.methods.firstOrNull { m ->
                m.name == "parse" && m.parameterCount >= 1 && m.parameterTypes[0] == String::class.java
            } ?: return null

            val props = when (parseMethod.parameterCount) {
                1 -> parseMethod.invoke(parseInstance, "species=$species")
                // For two or three parameters, " " and "=" are passed as the extra arguments;
                // "pikachu" becomes "species=pikachu" in every case.
                2 -> parseMethod.invoke(parseInstance, "species=$species", " ")
                3 -> parseMethod.invoke(parseInstance, "species=$species", " ", "=")
                else -> return null
            } ?: return null

            val renderable = props.javaClass.methods
                .firstOrNull { it.name == "asRenderablePokemon" && it.parameterCount == 0 }
                ?.invoke(props) ?: return null

            val renderableSpecies = renderable.javaClass.methods
                .firstOrNull { it.name == "getSpecies" && it.parameterCount == 0 }
                ?.invoke(renderable) ?: return null

            // When `getAspects` is missing or does not return a Set, the aspects default to an
            // empty set.
            val aspects = renderable.javaClass.methods
                .firstOrNull { it.name == "getAspects" && it.parameterCount == 0 }
                ?.invoke(renderable) as? Set<String> ?: emptySet()

            val pokemonItemCls = Class.forName("com.cobblemon.mod.common.item.PokemonItem")
            val speciesCls = Class.forName("com.cobblemon.mod.common.pokemon.Species")

            val fromMethod = pokemonItemCls.methods.firstOrNull { m ->
                m.name == "from" && m.parameterCount == 3 &&
                    speciesCls.isAssignableFrom(m.parameterTypes[0]) &&
                    m.parameterTypes[1] == Array<String>::class.java
            } ?: return null

            // The call passes the species, the aspects as a String array, and 1; a result that is
            // not a class_1799 becomes null.
            fromMethod.invoke(null, renderableSpecies, aspects.toTypedArray(), 1) as? class_1799
        } catch (e: Exception) {
            null
        }
    }

    /** 最终兜底图标：精灵球 */
    fun fallbackPokeBall(): class_1799 {
        // The item is looked up under the "cobblemon" namespace with the path "poke_ball".
        return class_1799(class_7923.field_41178.method_10223(
            class_2960.method_60655("cobblemon", "poke_ball")
        ))
    }
}
