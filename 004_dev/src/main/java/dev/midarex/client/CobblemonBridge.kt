package dev.midarex.client

import java.lang.reflect.InvocationTargetException
import java.util.HashMap
import java.util.HashSet

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import org.slf4j.LoggerFactory

/**
 * Builds Cobblemon RenderablePokemon instances from a properties string by reflection.
 * Successful results are cached; every failure is logged once per distinct properties
 * string together with its cause.
 */
@Environment(EnvType.CLIENT)
object CobblemonBridge {
    /**
     * Keyed by the exact properties string; only successes are stored, so failures are retried on
     * every call.
     */
    private val cache = HashMap<String, Any>()
    private val log = LoggerFactory.getLogger("MidaRex")
    /**
     * Properties strings already logged; cleared for a string once it builds, so a later failure
     * logs again.
     */
    private val reported = HashSet<String>()

    /** Logs the cause ONCE per properties string, then returns null. */
    private fun fail(properties: String, what: String, t: Throwable? = null): Any? {
        // add returns false for a string already reported, which limits logging to the first
        // failure.
        if (reported.add(properties)) {
            // Reflective calls wrap the real cause in InvocationTargetException — unwrap it
            // so the log names the actual failure instead of the generic wrapper.
            val cause = (t as? InvocationTargetException)?.targetException ?: t
            if (cause != null) log.error("[BANNER] cannot build '$properties' — $what", cause)
            else log.error("[BANNER] cannot build '{}' — {}", properties, what)
        }
        return null
    }

    fun renderable(properties: String): Any? {
        cache[properties]?.let { return it }
        // Any exception from reflection, including class-not-found when Cobblemon is absent,
        // becomes a logged null.
        val r = runCatching { build(properties) }
            .getOrElse { fail(properties, "build threw", it) }
        // Caching and the reported-set clear happen only on a non-null result.
        if (r != null) { cache[properties] = r; reported.remove(properties) }
        return r
    }

    private fun build(properties: String): Any? {
        // Loaded by name, so this object has no compile-time dependency on Cobblemon.
        val propsCls = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonProperties")
        // Kotlin exposes the companion object as a static field named Companion.
        val companion = propsCls.getField("Companion").get(null)
        // Matched by name and a single String parameter so overloads with other signatures are
        // skipped.
        val parse = companion.javaClass.methods.firstOrNull {
            it.name == "parse" && it.parameterCount == 1 && it.parameterTypes[0] == String::class.java
        } ?: return fail(properties, "PokemonProperties.Companion.parse(String) not found")
        val parsed = parse.invoke(companion, properties)
            ?: return fail(properties, "parse() returned null")

        // Prefer asRenderablePokemon() on the parsed properties; otherwise go through create().
        parsed.javaClass.methods.firstOrNull {
            // Taken only if the parsed properties expose a no-argument asRenderablePokemon that
            // returns non-null.
            it.name == "asRenderablePokemon" && it.parameterCount == 0
        }?.invoke(parsed)?.let { return it }

        // Fallback path: build a full Pokemon first, then ask it for its renderable form.
        val pokemon = parsed.javaClass.methods.firstOrNull {
            it.name == "create" && it.parameterCount == 0
        }?.invoke(parsed) ?: return fail(properties, "no asRenderablePokemon on properties, and create() failed")

        return pokemon.javaClass.methods.firstOrNull {
            it.name == "asRenderablePokemon" && it.parameterCount == 0
        }?.invoke(pokemon) ?: return fail(properties, "Pokemon.asRenderablePokemon() missing or returned null")
    }
}
