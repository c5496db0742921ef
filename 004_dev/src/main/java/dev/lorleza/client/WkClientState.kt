package dev.lorleza.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import dev.lorleza.network.WkActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.slf4j.LoggerFactory

/**
 * The full client-side state, populated from the server's data packets.
 */
@Environment(EnvType.CLIENT)
object WkClientState {
    private val logger = LoggerFactory.getLogger("ValnorixWiki")
    private val gson = Gson()

    @Volatile var index: WkIndex? = null;        private set
    @Volatile var caught: Set<String> = emptySet(); private set
    @Volatile internal var detail: WkDetailView? = null;   private set
    @Volatile var spawnBiomes: WkSpawnBiomes? = null; private set
    @Volatile var biomeResult: WkBiomeResult? = null; private set
    @Volatile var biomeList: WkBiomeList? = null;     private set
    @Volatile var admin: WkAdmin? = null;             private set

    /**
     * False both when no admin payload has arrived and when its op flag is null.
     */
    val isOp get() = admin?.op == true

    fun onAdmin(json: String) { admin = parse<WkAdmin>(json, "admin"); stamp++ }
    fun setConfig(key: String, value: Boolean) =
        send("config", JsonObject().apply { addProperty("k", key); addProperty("v", value) })

    // Last structured status code and argument from the server; the text is rendered on the
    // client by WkText.statusText.
    @Volatile private var statusCode = ""
    @Volatile private var statusArg = ""
    val status: String get() = if (statusCode.isEmpty()) "" else WkText.statusText(statusCode, statusArg)
    @Volatile var pending: String = ""  // "key|form" of the in-flight detail request
    /** Bumped on every state change. */
    @Volatile var stamp: Long = 0; private set

    private const val CACHE_MAX = 48
    /**
     * Access-ordered map, so each lookup refreshes an entry and the least recently used one is
     * evicted once more than 48 are held.
     */
    private val detailCache = object : LinkedHashMap<String, WkDetailView>(64, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, WkDetailView>?) = size > CACHE_MAX
    }

    /**
     * Any parse exception is logged and turned into null; callers decide whether null replaces or
     * keeps the old value.
     */
    private inline fun <reified T> parse(json: String, what: String): T? = try {
        gson.fromJson(json, T::class.java)
    } catch (e: Exception) {
        logger.error("$what parse failed: ${e.message}"); null
    }

    fun onIndex(json: String) {
        // A failed parse keeps the previous index, yet the caches below are still cleared and the
        // stamp still bumped.
        val newIndex = parse<WkIndex>(json, "index") ?: index
        index = newIndex
        detailCache.clear()
        WkPoke.clearCaches()
        WkTypes.clearCache()
        WkText.clearBiomeCache()
        stamp++
    }

    fun onCaught(json: String) {
        // A failed parse keeps the previous caught set rather than emptying it.
        val keys = parse<WkCaught>(json, "caught")?.keys ?: caught
        caught = keys
        stamp++
    }

    fun onDetail(json: String) {
        val view = parse<WkDetailView>(json, "detail") ?: return
        // Every parsed view is cached, even one that is not displayed because another request is
        // pending.
        detailCache[view.k + "|" + view.form] = view
        // Only display the view that was last requested; a late response for another
        // key/form does not replace the display.
        if (pending.isNotEmpty() && view.k + "|" + view.form != pending) return
        detail = view
        pending = ""
        stamp++
    }

    fun onSpawnBiomes(json: String) {
        // Cleared on a new species/form selection in requestDetail.
        spawnBiomes = parse<WkSpawnBiomes>(json, "spawnbiomes")
        stamp++
    }

    fun onBiome(json: String) { biomeResult = parse<WkBiomeResult>(json, "biome"); stamp++ }
    fun onBiomeList(json: String) {
        biomeList = parse<WkBiomeList>(json, "biomelist"); stamp++
    }

    fun onStatus(json: String) {
        // A payload with a status code + argument; the text is rendered from them in `status`.
        val s = parse<WkStatus>(json, "status")
        // A failed parse clears the status, so status becomes the empty string.
        statusCode = s?.code ?: ""
        statusArg = s?.a ?: ""
        stamp++
    }

    /** Clear everything. */
    fun clear() {
        index = null; caught = emptySet(); detail = null; spawnBiomes = null
        biomeResult = null; biomeList = null; statusCode = ""; statusArg = ""; pending = ""
        // Unlike the other handlers, clear does not bump the stamp.
        admin = null
        detailCache.clear()
        WkPoke.clearCaches(); WkTypes.clearCache(); WkText.clearBiomeCache()
    }

    /** @param key species key, used as the cache token and sent to the server as "k". */
    fun requestDetail(key: String, form: String) {
        // Reset before the cache check, so a cached hit also drops the previous species' spawn
        // biomes.
        spawnBiomes = null
        val cached = detailCache[key + "|" + form]
        if (cached != null) {
            // A cache hit clears pending, so a late response for an earlier request is then shown
            // when it arrives.
            detail = cached; pending = ""; stamp++
            return
        }
        pending = key + "|" + form
        send("detail", JsonObject().apply {
            addProperty("k", key); addProperty("form", form)
        })
    }

    fun send(action: String, body: JsonObject = JsonObject()) {
        try {
            // Send failures are logged and swallowed, so requestDetail may leave pending set with
            // no response coming.
            ClientPlayNetworking.send(WkActionPayload(action, body.toString()))
        } catch (e: Exception) {
            logger.error("send('$action') failed: ${e.message}")
        }
    }
}
