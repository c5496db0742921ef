package dev.lorleza.client

import com.google.gson.JsonParser
import java.io.InputStream
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/** Client-side translation picker. */
@Environment(EnvType.CLIENT)
object WkLang {
    private val logger = LoggerFactory.getLogger("ValnorixWiki")

    @Volatile var thai: Boolean = true
        set(value) {
            // Setting the same value returns early, so stamp is not bumped and the caches are
            // kept.
            if (field == value) return
            field = value
            // Any reader holding an older stamp can tell the language changed and rebuild its
            // text.
            stamp++
            WkText.clearBiomeCache()
            WkTypes.clearCache()
        }

    @Volatile
    var stamp = 0L
        private set

    /**
     * A null here means the table is not loaded yet. It is filled on first use and reset by
     * clear().
     */
    private var english: Map<String, String>? = null
    private var thaiMap: Map<String, String>? = null
    private var vanillaEnglish: Map<String, String>? = null

    /**
     * Loads one lang table: the mod jar first, the classloader as a fallback when the
     * jar gave nothing, then every resource pack copy layered on top.
     */
    private fun table(namespace: String, file: String): Map<String, String> {
        val jarPath = "assets/$namespace/lang/$file.json"
        val out = HashMap<String, String>(16_384)

        // 1) Straight from the mod container's jar.
        readFromModJar(namespace, jarPath)?.let(out::putAll)

        // 2) Classloader as a fallback.
        if (out.isEmpty()) readFromClassloader(namespace, "/$jarPath")?.let(out::putAll)

        // 3) ResourcePacks last, so an installed pack can override any value.
        var layers = 0
        // Copies are applied in pack order with putAll, so a later pack overwrites keys from
        // earlier ones and from the base.
        for (layer in readAllFromPacks(namespace, "lang/$file.json")) {
            out.putAll(layer)
            layers++
        }

        if (out.isEmpty()) {
            logger.error("lang '$namespace:$file' unreadable from every source")
        } else {
            logger.info("lang '$namespace:$file': ${out.size} keys (base + $layers pack layer(s))")
        }
        // An empty result is still returned and cached, so a missing table is not re-read on every
        // lookup until clear() is called.
        return out
    }

    /**
     * Reads every copy of the file across all resource packs, in pack order.
     * Copies that cannot be read are skipped.
     */
    private fun readAllFromPacks(namespace: String, path: String): List<Map<String, String>> =
        runCatching {
            val id = class_2960.method_60655(namespace, path)
            class_310.method_1551().method_1478()
                .method_14489(id)
                .mapNotNull { resource ->
                    runCatching { resource.method_14482().use { parse(it, "pack:$namespace/$path") } }
                        .getOrNull()
                }
        }.getOrElse {
            logger.warn("lang '$namespace/$path' pack scan failed: ${it.message}")
            emptyList()
        }

    private fun readFromModJar(namespace: String, path: String): Map<String, String>? =
        runCatching {
            val container = net.fabricmc.loader.api.FabricLoader.getInstance()
                .getModContainer(namespace).orElse(null) ?: return@runCatching null
            val file = container.findPath(path).orElse(null) ?: return@runCatching null
            java.nio.file.Files.newInputStream(file).use { parse(it, "mod:$path") }
        }.getOrElse {
            logger.warn("lang '$path' via mod container failed: ${it.message}")
            null
        }

    private fun readFromClassloader(namespace: String, path: String): Map<String, String>? =
        runCatching {
            // The loader an anchor class belongs to is the one that owns that mod's
            // resources — Minecraft's for the vanilla namespace, Cobblemon's otherwise.
            val anchor = if (namespace == "minecraft") "net.minecraft.client.MinecraftClient"
            else "com.cobblemon.mod.common.Cobblemon"
            val stream = Class.forName(anchor).getResourceAsStream(path)
                ?: return@runCatching null
            stream.use { parse(it, "class:$path") }
        }.getOrElse {
            logger.warn("lang '$path' via classloader failed: ${it.message}")
            null
        }

    private fun parse(stream: InputStream, from: String): Map<String, String>? {
        // The whole stream is read into memory and decoded as UTF-8.
        val text = String(stream.readBytes(), Charsets.UTF_8)
        val obj = JsonParser.parseString(text).asJsonObject
        val out = HashMap<String, String>(obj.size())
        for (entry in obj.entrySet()) {
            val value = entry.value
            // Values that are objects, arrays or JSON null are skipped. Only primitive values
            // become strings.
            if (value.isJsonPrimitive) out[entry.key] = value.asString
        }
        // An empty table becomes null, so the caller treats it as "nothing read" and moves on to
        // the next source.
        return out.takeIf { it.isNotEmpty() }
    }

    /** Logs the size of each language table. */
    fun logDiagnostics() {
        logger.info(
            "wiki language tables: en=${en().size} th=${th().size} " +
                "minecraft=${vanilla().size}"
        )
    }

    /**
     * Tables load lazily on first call, and those first calls may do file and pack I/O.
     */
    private fun en(): Map<String, String> = english ?: table("cobblemon", "en_us").also { english = it }
    private fun th(): Map<String, String> = thaiMap ?: table("cobblemon", "th_th").also { thaiMap = it }
    private fun vanilla(): Map<String, String> = vanillaEnglish ?: table("minecraft", "en_us").also { vanillaEnglish = it }

    fun clear() {
        // Drops the cached tables without bumping stamp.
        english = null
        thaiMap = null
        vanillaEnglish = null
    }

    /** Description in the current language; Thai falls back to English when missing or blank. */
    fun desc(key: String): String {
        // A blank key returns "" without loading any table.
        if (key.isBlank()) return ""
        if (!thai) return en()[key].orEmpty()
        // A blank Thai entry counts as missing, so the English text is used instead.
        return th()[key]?.takeIf(String::isNotBlank)
            ?: en()[key].orEmpty()
    }

    /**
     * True only in Thai mode when English has text but the Thai entry is absent or blank.
     */
    fun isUntranslated(key: String): Boolean =
        thai && key.isNotBlank() &&
            th()[key].isNullOrBlank() &&
            !en()[key].isNullOrBlank()

    /**
     * Names always come from the English table, whatever the thai flag is.
     */
    fun name(key: String): String = en()[key].orEmpty()
    fun vanillaName(key: String): String = vanilla()[key].orEmpty()
    fun pick(thaiText: String, englishText: String): String = if (thai) thaiText else englishText
}
