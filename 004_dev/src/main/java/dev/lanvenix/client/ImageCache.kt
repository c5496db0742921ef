package dev.lanvenix.client

import java.io.ByteArrayInputStream
import java.net.URI
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * Category images by URL as textures. The first get of a URL starts its download; until it lands
 * (or when it is no image) get answers null and the caller draws the item icon.
 */
@Environment(EnvType.CLIENT)
object ImageCache {
    private val loaded = HashMap<String, class_2960>()
    private val requested = HashSet<String>()
    private var next = 0

    fun get(url: String): class_2960? {
        loaded[url]?.let { return it }
        // Each URL is fetched at most once until clear(), so a failed download is not retried;
        // blank URLs never fetch.
        if (url.isNotBlank() && requested.add(url)) Thread({
            val bytes = runCatching { URI(url).toURL().openStream().use { it.readBytes() } }.getOrNull() ?: return@Thread
            // put runs on the client thread, where the maps and the texture manager are changed.
            class_310.method_1551().execute { put(url, bytes) }
        }, "shop-image-fetch").apply { isDaemon = true }.start()
        return null
    }

    private fun put(url: String, bytes: ByteArray) {
        // A URL asked for before a clear() is dropped.
        if (url !in requested) return
        // An unreadable image leaves the URL requested, so get keeps answering null for it.
        val img = try { class_1011.method_4309(ByteArrayInputStream(bytes)) } catch (e: Exception) { return }
        // next is never reset, so ids stay unique across clear().
        val id = class_2960.method_60655("lanvenix", "shop_image/${next++}")
        class_310.method_1551().field_1764.method_4616(id, class_1043(img))
        loaded[url] = id
    }

    fun clear() {
        loaded.clear(); requested.clear()
    }
}
