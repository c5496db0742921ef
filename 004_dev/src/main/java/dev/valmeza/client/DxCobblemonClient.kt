package dev.valmeza.client

import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_7923

/** Renders Cobblemon pokemon items via the loaded mod's API, accessed through reflection. */
@Environment(EnvType.CLIENT)
object DxCobblemonClient {

    private val cache = ConcurrentHashMap<String, class_1799>()

    /**
     * Build a Cobblemon `pokemon_item` stack for [species] using
     * `PokemonItem.from(species, aspects, amount)` with amount 1. Shiny is expressed as a real
     * aspect on the rendered pokemon. Returns the stack, or an empty stack if the API isn't
     * available. Result is cached per species+shiny.
     */
    fun pokemonItem(species: String, shiny: Boolean = false): class_1799 {
        if (species.isBlank()) return class_1799.field_8037
        // The key is lowercased so "Pikachu" and "pikachu" share one entry; "|s" keeps the shiny
        // stack separate from the plain one.
        val key = species.lowercase() + if (shiny) "|s" else ""
        // Cached stacks are shared between callers, so only copies leave the cache; a caller
        // mutating its result cannot change later results.
        cache[key]?.let { return it.method_7972() }
        // A failed build is cached as the empty stack too, so a missing or changed API is probed
        // only once per key rather than on every call.
        val built = build(species.lowercase(), shiny) ?: class_1799.field_8037
        cache[key] = built
        return built.method_7972()
    }

    @Suppress("UNCHECKED_CAST")
    private fun build(speciesName: String, shiny: Boolean): class_1799? = try {
        val propsCls = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonProperties")
        val companion = propsCls.getField("Companion").get(null)
        // parse takes the properties text, optionally followed by the pair and key/value delimiters.
        val parse = companion.javaClass.methods.firstOrNull {
            it.name == "parse" && it.parameterCount >= 1 && it.parameterTypes[0] == String::class.java
        } ?: return null
        val propsStr = buildString {
            // Pairs are separated by ' ' and key/value by '='.
            append("species=").append(speciesName)
            if (shiny) append(" shiny=true")
        }
        // Arity decides the call: with three parameters both delimiters are passed explicitly, and
        // any other count gives up with null.
        val props = when (parse.parameterCount) {
            1 -> parse.invoke(companion, propsStr)
            2 -> parse.invoke(companion, propsStr, " ")
            3 -> parse.invoke(companion, propsStr, " ", "=")
            else -> null
        } ?: return null
        val renderable = props.javaClass.methods.firstOrNull { it.name == "asRenderablePokemon" && it.parameterCount == 0 }
            ?.invoke(props) ?: return null
        val species = renderable.javaClass.methods.firstOrNull { it.name == "getSpecies" && it.parameterCount == 0 }
            ?.invoke(renderable) ?: return null
        var aspects = renderable.javaClass.methods.firstOrNull { it.name == "getAspects" && it.parameterCount == 0 }
            ?.invoke(renderable) as? Set<String> ?: emptySet()
        // Shiny is added only when absent, so a renderable that already carries the aspect never
        // receives it twice.
        if (shiny && "shiny" !in aspects) aspects = aspects + "shiny"

        val pokemonItemCls = Class.forName("com.cobblemon.mod.common.item.PokemonItem")
        val speciesCls = Class.forName("com.cobblemon.mod.common.pokemon.Species")
        val from = pokemonItemCls.methods.firstOrNull {
            it.name == "from" && it.parameterCount == 3 &&
                speciesCls.isAssignableFrom(it.parameterTypes[0]) &&
                it.parameterTypes[1] == Array<String>::class.java
        } ?: return null
        // Amount is fixed at 1; a non-stack result becomes null.
        from.invoke(null, species, aspects.toTypedArray(), 1) as? class_1799
    } catch (e: Exception) {
        null // Cobblemon absent or API changed.
    }

    /** Fallback poke_ball stack when the pokemon item API can't be used. */
    fun fallbackPokeBall(): class_1799 {
        val ball = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "poke_ball"))
        return class_1799(ball)
    }

    private val nbtCache = ConcurrentHashMap<String, class_1799>()

    /** Resolve an item stack SNBT string using the client world's registries. Client side. */
    fun resolveNbtStack(snbt: String): class_1799 {
        if (snbt.isBlank()) return class_1799.field_8037
        nbtCache[snbt]?.let { return it.method_7972() }
        val stack = try {
            // With no client world loaded this returns early and skips the cache write, so the
            // same SNBT is retried once a world exists.
            val registries = class_310.method_1551().field_1687?.method_30349() ?: return class_1799.field_8037
            val tag = class_2522.method_10718(snbt)
            class_1799.method_57360(registries, tag).orElse(class_1799.field_8037)
        } catch (e: Exception) { class_1799.field_8037 }
        // Parse failures are cached as the empty stack, so bad SNBT is parsed only once.
        nbtCache[snbt] = stack
        return stack.method_7972()
    }
}
