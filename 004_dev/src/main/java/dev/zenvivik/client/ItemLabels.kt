package dev.zenvivik.client

import dev.zenvivik.config.ItemDef
import dev.zenvivik.item.CraftItems

import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * Resolves an item id to a display name & mod name, and builds preview stacks for item defs.
 *
 * - name: the name Minecraft shows for the item's stack; ids that aren't a registered item
 *   show the raw id instead.
 * - mod: "Vanilla" for the minecraft namespace, otherwise the mod name from its ModContainer,
 *   or the namespace itself when no such mod is loaded.
 * - cache: names and mods are cached per id / namespace; previews stay cached until
 *   invalidatePreviews() or clear().
 */
@Environment(EnvType.CLIENT)
object ItemLabels {

    private val nameCache = ConcurrentHashMap<String, String>()
    private val modCache = ConcurrentHashMap<String, String>()
    private val previewCache = ConcurrentHashMap<String, class_1799>()

    fun displayName(itemId: String): String = nameCache.getOrPut(itemId) {
        val st = stackOf(itemId)
        if (st.method_7960()) itemId else st.method_7964().string
    }

    fun modName(itemId: String): String {
        // Ids with no namespace count as minecraft, so "stone" shows as Vanilla.
        val ns = itemId.substringBefore(':', "minecraft")
        // Cached per namespace, not per id, so each mod is looked up in the loader once.
        return modCache.getOrPut(ns) {
            if (ns == "minecraft") "Vanilla" else FabricLoader.getInstance().getModContainer(ns)
                .map { it.metadata.name }.orElse(ns)
        }
    }

    fun pretty(itemId: String): String = "${displayName(itemId)} (${modName(itemId)})"

    fun stackOf(itemId: String): class_1799 {
        // Malformed ids throw on parsing; they are caught and give the empty stack.
        val loc = runCatching { class_2960.method_60654(itemId) }.getOrNull() ?: return class_1799.field_8037
        val item = class_7923.field_41178.method_17966(loc).orElse(null) ?: return class_1799.field_8037
        return class_1799(item)
    }

    fun previewOf(def: ItemDef): class_1799 {
        // Blank ids are not cached, so they cannot share one cache slot.
        if (def.id.isBlank()) return class_1799.field_8037
        return previewCache.getOrPut(def.id) {
            // A failing build is cached as the empty stack and not retried until
            // invalidatePreviews or clear.
            runCatching { CraftItems.newStack(def, 1) }.getOrNull() ?: class_1799.field_8037
        }
    }

    /** Clears cached previews; they are rebuilt on the next previewOf call. */
    fun invalidatePreviews() = previewCache.clear()

    fun clear() { nameCache.clear(); modCache.clear(); previewCache.clear() }
}
