/*
 * Stores a chosen item id for each home name, grouped under a key built from the current server
 * host and player id, and keeps the whole map as pretty-printed JSON in the config directory. The
 * map is read lazily by load on first use and cached in data. set and forget change that cache and
 * then have save rewrite the entire file. stack turns a stored id into an item stack, falling back
 * to a fixed item when the id is missing, cannot be parsed or is not registered.
 */
package dev.melrito.client

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_7923
import java.io.File

/** Per-home icons, kept per server and player.
 *
 *  The icon map is saved in a JSON FILE on the CLIENT:
 *    config/huataewmonmenu_client/home_icons.json.
 *
 *  Structure:
 *  { "host|playerUuid": { "homeName": "minecraft:red_bed" } } */
@Environment(EnvType.CLIENT)
object HomeIcons {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * The path is resolved again on every access rather than being stored.
     */
    private val file: File get() =
        FabricLoader.getInstance().configDir.resolve("huataewmonmenu_client/home_icons.json").toFile()

    /** server|playerUuid -> (homeName -> iconItemId) */
    private var data: MutableMap<String, MutableMap<String, String>>? = null

    /** Quick-pick list of icons for the picker (just a palette; any item works). */
    val PALETTE: List<String> = listOf(
        "minecraft:red_bed", "minecraft:white_bed", "minecraft:blue_bed", "minecraft:green_bed",
        "minecraft:yellow_bed", "minecraft:purple_bed", "minecraft:oak_door", "minecraft:crafting_table",
        "minecraft:furnace", "minecraft:chest", "minecraft:campfire", "minecraft:lantern",
        "minecraft:grass_block", "minecraft:oak_log", "minecraft:cherry_sapling", "minecraft:wheat",
        "minecraft:sand", "minecraft:snow_block", "minecraft:stone", "minecraft:diamond_pickaxe",
        "minecraft:iron_ore", "minecraft:diamond", "minecraft:emerald", "minecraft:amethyst_shard",
        "minecraft:water_bucket", "minecraft:lava_bucket", "minecraft:obsidian", "minecraft:end_stone",
        "minecraft:netherrack", "minecraft:beacon", "minecraft:compass", "minecraft:filled_map",
        "minecraft:bell", "minecraft:heart_of_the_sea", "minecraft:nether_star",
        "cobblemon:poke_ball",
    )

    /** Current server address + player uuid. */
    private fun key(): String {
        val mc = class_310.method_1551()
        val host = mc.method_1558()?.field_3761 ?: "local"
        // With no player present the key ends in "?", so for example "local|?" groups those homes
        // together.
        val uuid: Any = mc.field_1724?.method_5667() ?: "?"
        return "$host|$uuid"
    }

    private fun load(): MutableMap<String, MutableMap<String, String>> {
        // Once data is set, the file is not read again, so later changes to the file on disk are
        // not seen.
        data?.let { return it }
        val m = HashMap<String, MutableMap<String, String>>()
        try {
            if (file.exists()) {
                JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { (k, v) ->
                    m[k] = v.asJsonObject.entrySet().associate { (h, id) -> h to id.asString }
                        .toMutableMap()
                }
            }
        } catch (e: Exception) {
        }
        // The cache is filled even after a parse exception, keeping whatever entries were read
        // before the failure.
        data = m
        return m
    }

    /** Icon id of the home (null = no icon). */
    fun iconId(home: String): String? = load()[key()]?.get(home)

    /** Icon stack for the button - from the registry, red bed if missing or unknown. */
    fun stack(home: String): class_1799 {
        val item: class_1792 = iconId(home)?.let { id ->
            class_2960.method_12829(id)?.let {
                // An id that parses but is not in the registry yields null here and so takes the
                // same fallback as an unparseable id.
                if (class_7923.field_41178.method_10250(it)) class_7923.field_41178.method_10223(it) else null
            } ?: class_1802.field_8789
        } ?: class_1802.field_8789
        return class_1799(item)
    }

    fun set(home: String, id: String) {
        // The first icon set on a server creates that server's inner map.
        load().getOrPut(key()) { HashMap() }[home] = id
        save()
    }

    fun forget(home: String) {
        // The file is written only when a mapping was actually removed.
        if (load()[key()]?.remove(home) != null) save()
    }

    private fun save() {
        try {
            file.parentFile.mkdirs()
            // Serialises data, which set and forget have filled through load, with every server's
            // entries at once.
            file.writeText(gson.toJson(data))
        } catch (e: Exception) {
        }
    }
}
