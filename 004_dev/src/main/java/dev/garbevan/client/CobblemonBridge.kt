package dev.garbevan.client

import java.lang.reflect.InvocationTargetException
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Reflective bridge for building Cobblemon's renderable Pokemon from a property
 * string (e.g. `pikachu shiny=yes`).
 *
 * Best-effort: uses PokemonProperties.Companion.parse(String), then
 * asRenderablePokemon() on the result, else create().asRenderablePokemon().
 * If any step misses, returns null and the caller skips the cobblemon mesh.
 *
 * The cache is per-string and holds the built RenderablePokemon. Failures are NOT
 * cached, so a later attempt can still succeed.
 */
@Environment(EnvType.CLIENT)
object CobblemonBridge {
    /**
     * Entries are never evicted, so the cache grows with each distinct property string for the
     * life of the client.
     */
    private val cache = HashMap<String, Any>()
    private val log: Logger = LoggerFactory.getLogger("GarbeVan")
    // Failure strings we've already reported once — avoid spamming the log per frame.
    private val reported = HashSet<String>()

    /**
     * A terminal failure (renderable is null) for [properties] — log once in a
     * greppable form so a broken species is diagnosable from the log instead of
     * silently rendering nothing. Unwraps [InvocationTargetException] so the real
     * cause is what's reported.
     */
    private fun fail(properties: String, what: String, t: Throwable? = null): Any? {
        // The set's add returns false for a string already reported, so each failing string is
        // logged once until it next builds.
        if (reported.add(properties)) {
            // Reflective invoke wraps the real exception; the target exception is logged so the
            // trace points at the real cause.
            val cause = (t as? InvocationTargetException)?.targetException ?: t
            if (cause == null) {
                log.error("[GACHA] cannot build '{}' — {}", properties, what)
            } else {
                log.error("[GACHA] cannot build '$properties' — $what", cause)
            }
        }
        return null
    }

    fun renderable(properties: String): Any? {
        // Only successful builds are stored, so a failing string is retried on every call.
        cache[properties]?.let { return it }
        val rp: Any?
        try {
            rp = build(properties)
        } catch (t: Throwable) {
            // Class.forName and getField throw when the Cobblemon classes are absent; catching
            // Throwable turns that into a logged null too.
            return fail(properties, "build threw", t)
        }
        if (rp != null) {
            cache[properties] = rp
            // A species that builds again gets reported again if it later fails.
            reported.remove(properties)
        }
        return rp
    }

    private fun build(properties: String): Any? {
        // Resolve the Companion object via reflection — PokemonProperties has a
        // static `Companion` field, so we read the field directly.
        val propsClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonProperties")

        // Build the PokemonProperties via its parse(String) on the Companion.
        // Then convert via .asRenderablePokemon() if present, else
        // .create().asRenderablePokemon().
        val companion = propsClass.getField("Companion").get(null)
        // The method is matched on name and a single String parameter so other parse overloads are
        // skipped.
        val parseMethod = companion.javaClass.methods.firstOrNull {
            it.name == "parse" && it.parameterCount == 1 && it.parameterTypes[0] == String::class.java
        } ?: return fail(properties, "PokemonProperties.Companion.parse(String) not found")
        val propsBuilder = parseMethod.invoke(companion, properties)
            ?: return fail(properties, "parse() returned null")

        // Try propsBuilder.asRenderablePokemon() directly; otherwise
        // propsBuilder.create() first then .asRenderablePokemon() on the Pokemon.
        val asRp = propsBuilder.javaClass.methods.firstOrNull {
            it.name == "asRenderablePokemon" && it.parameterCount == 0
        }
        if (asRp != null) {
            // A null here is not final: the create-then-convert path below still gets a chance.
            asRp.invoke(propsBuilder)?.let { return it }
            // Fall through to the create-then-convert path if this returned null.
        }
        val create = propsBuilder.javaClass.methods.firstOrNull {
            it.name == "create" && it.parameterCount == 0
        } ?: return fail(properties, "no asRenderablePokemon on properties, and create() failed")
        val pokemon = create.invoke(propsBuilder)
            ?: return fail(properties, "no asRenderablePokemon on properties, and create() failed")
        val asRp2 = pokemon.javaClass.methods.firstOrNull {
            it.name == "asRenderablePokemon" && it.parameterCount == 0
        }
        asRp2?.invoke(pokemon)?.let { return it }
        return fail(properties, "Pokemon.asRenderablePokemon() missing or returned null")
    }
}
