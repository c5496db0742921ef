/*
 * Builds and caches display stacks for the client: Pokémon icons fetched by reflection from
 * Cobblemon's species and item classes, registry items by id, and block stacks for a block id or
 * #tag. Results live in HashMaps keyed by the request strings, so a repeated request returns the
 * same stored stack. A volatile tri-state flag records whether the reflective path works, and once
 * it is false, build returns null until clearCaches resets it. Errors are caught: icons fall back
 * to the empty stack, items to a placeholder, and item names to the raw id.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2248
import net.minecraft.class_2960
import net.minecraft.class_6862
import net.minecraft.class_7923
import net.minecraft.class_7924

@Environment(EnvType.CLIENT)
object WkPoke {
    // Cobblemon is only reached through reflection, so this loads without it installed
    private const val POKEMON_SPECIES = "com.cobblemon.mod.common.api.pokemon.PokemonSpecies"
    private const val POKEMON_ITEM = "com.cobblemon.mod.common.item.PokemonItem"

    /**
     * Keys are the species, species|form, or species|form|extra aspects joined by commas; failed
     * builds are not stored, so they are retried on the next call.
     */
    private val stacks = HashMap<String, class_1799>()
    private val items = HashMap<String, class_1799>()
    private val blockLists = HashMap<String, List<class_1799>>()

    /**
     * Null means untested, true means both reflective methods were found, and false means
     * Cobblemon or a needed method is absent.
     */
    @Volatile
    private var available: Boolean? = null

    /**
     * Setting available back to null lets the next icon request probe Cobblemon again.
     */
    fun clearCaches() {
        stacks.clear()
        items.clear()
        available = null
    }

    fun icon(speciesKey: String, form: String = ""): class_1799 {
        // With no form, the bare species key is used, so icon("x") and icon("x", "") share one
        // entry.
        val cacheKey = if (form.isEmpty()) speciesKey else "$speciesKey|$form"
        stacks[cacheKey]?.let { return it }
        // A null build yields the shared empty stack and caches nothing, so a missing species is
        // looked up again on every call.
        val built = build(speciesKey, form) ?: return class_1799.field_8037
        stacks[cacheKey] = built
        return built
    }

    // like icon, but with extra aspects added on top of the form's own aspects
    fun iconWith(speciesKey: String, form: String, extra: List<String>): class_1799 {
        // The order of extra is part of the key, so ["a","b"] and ["b","a"] get separate entries
        // even though they build the same aspects.
        if (extra.isEmpty()) return icon(speciesKey, form)
        val cacheKey = "$speciesKey|$form|${extra.joinToString(",")}"
        stacks[cacheKey]?.let { return it }
        val built = build(speciesKey, form, extra) ?: return class_1799.field_8037
        stacks[cacheKey] = built
        return built
    }

    private fun build(speciesKey: String, form: String, extra: List<String> = emptyList()): class_1799? {
        // Only a confirmed false short-circuits; both null and true go on to reflection.
        if (available == false) return null
        return try {
            val speciesCls = Class.forName(POKEMON_SPECIES)
            val getByName = speciesCls.methods.firstOrNull {
                it.name == "getByName" && it.parameterCount == 1 && it.parameterTypes[0] == String::class.java
            } ?: run { available = false; return null }
            val species = getByName.invoke(null, speciesKey) ?: return null

            // aspects of the chosen form, if any
            val formAspects = if (form.isNotBlank()) {
                val getFormByName = species.javaClass.methods.firstOrNull {
                    it.name == "getFormByName" && it.parameterCount == 1
                }
                // A null at any step here leaves formAspects empty instead of failing the whole
                // build.
                val formData = getFormByName?.invoke(species, form)
                val aspectsMethod = formData?.javaClass?.methods?.firstOrNull {
                    it.name == "getAspects" && it.parameterCount == 0
                }
                @Suppress("UNCHECKED_CAST")
                (aspectsMethod?.invoke(formData) as? Collection<String>)?.toList() ?: emptyList()
            } else {
                emptyList()
            }
            // Extra aspects follow the form's aspects, and duplicates are dropped: form [shiny]
            // plus extra [shiny, female] gives [shiny, female].
            val aspects = (formAspects + extra).distinct().toTypedArray()

            val itemCls = Class.forName(POKEMON_ITEM)
            val from = itemCls.methods.firstOrNull {
                it.name == "from" && it.parameterCount == 2 &&
                        it.parameterTypes[1] == Array<String>::class.java
            } ?: run { available = false; return null }
            // The flag becomes true only after both getByName and from are found.
            available = true
            // a copy of the returned stack is kept, or null when it is empty
            val stack = from.invoke(null, species, aspects) as? class_1799 ?: return null
            stack.method_7972().takeUnless { it.method_7960() }
        } catch (_: ClassNotFoundException) {
            available = false
            null
        } catch (_: Throwable) {
            null
        }
    }

    // real registry item by id, or a placeholder item when it can't be resolved
    fun item(id: String): class_1799 = items.getOrPut(id) {
        try {
            val identifier: class_2960? = class_2960.method_12829(id)
            val item: class_1792? = identifier?.let { class_7923.field_41178.method_10223(it) }
            // An unparsable id, an unknown id, or one resolving to class_1802.field_8162 all give
            // the placeholder stack, and that result is cached, so a bad id is resolved once.
            if (item == null || item == class_1802.field_8162) class_1799(class_1802.field_8077) else class_1799(item)
        } catch (_: Throwable) {
            class_1799(class_1802.field_8077)
        }
    }

    // translatable name of a registry item id
    fun itemName(id: String): String = try {
        // item never throws, so the name comes from the resolved or placeholder item; the id is
        // returned only if nameOf throws.
        nameOf(item(id))
    } catch (_: Throwable) {
        id
    }

    // display name of any stack
    fun nameOf(stack: class_1799): String = try {
        val key = stack.method_7909().method_7876()
        // Each blank result falls through: vanillaName for the item key first, then WkLang.name
        // for the same key, then the stack's display text.
        WkLang.vanillaName(key).ifBlank { WkLang.name(stack.method_7909().method_7876()) }
            .ifBlank { stack.method_7964().string }
    } catch (_: Throwable) {
        stack.method_7964().string
    }

    // item stacks for a block or #tag id, at most max of them; empty on failure
    fun blocks(spec: String, max: Int = 4): List<class_1799> {
        // max is part of the key, so blocks(s, 4) and blocks(s, 2) are cached separately.
        val cacheKey = "$spec|$max"
        blockLists[cacheKey]?.let { return it }
        val built = try {
            if (spec.startsWith("#")) {
                val id = class_2960.method_12829(spec.removePrefix("#"))
                val tag = id?.let { class_6862.method_40092(class_7924.field_41254, it) }
                // An unknown tag gives an empty list, and entries with no item form are dropped
                // before take(max), so max counts only usable stacks.
                tag?.let { class_7923.field_41175.method_40266(it).orElse(null) }
                    ?.mapNotNull {
                        val stack = class_1799(it.comp_349().method_8389())
                        if (stack.method_7960()) null else stack
                    }?.take(max) ?: emptyList()
            } else {
                val id = class_2960.method_12829(spec)
                val block: class_2248? = id?.let { class_7923.field_41175.method_10223(it) }
                // An unresolved id falls back to the empty stack, which then becomes an empty
                // list.
                val stack = if (block == null) class_1799.field_8037 else class_1799(block.method_8389())
                if (stack.method_7960()) emptyList() else listOf(stack)
            }
        } catch (_: Throwable) {
            emptyList()
        }
        // only non-empty results are cached
        if (built.isNotEmpty()) blockLists[cacheKey] = built
        return built
    }

    // number of entries in a #tag, 1 for a plain block id, 0 on failure
    fun blockCount(spec: String): Int = try {
        // A plain id counts as 1 without checking that it exists, and a tag counts entries that
        // blocks drops, so the count can exceed what blocks returns.
        if (!spec.startsWith("#")) 1 else {
            val id = class_2960.method_12829(spec.removePrefix("#"))
            if (id == null) 0 else {
                val tag = class_7923.field_41175.method_40266(class_6862.method_40092(class_7924.field_41254, id))
                tag.orElse(null)?.method_40247() ?: 0
            }
        }
    } catch (_: Throwable) {
        0
    }
}
