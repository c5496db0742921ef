package dev.melrito.client

import dev.melrito.network.RequestMenuImageDataPayload
import dev.melrito.network.RequestMenuImagesPayload
import java.io.ByteArrayInputStream
import java.net.URI
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * Menu card images as textures: the server's images (config/huataewmonmenu/images/, asked for by
 * name) and images fetched from a card's URL. Each is asked for once per connection.
 */
@Environment(EnvType.CLIENT)
object MenuImageCache {
    private class Img(val id: class_2960, val w: Int, val h: Int)

    /** Image names the server offers (MenuImagesPayload). */
    var available: List<String> = emptyList(); private set
    /**
     * Server image names and URLs share these keys.
     */
    private val loaded = HashMap<String, Img>()
    /**
     * Holds a key once it has been asked for, loaded or not, so a failed load is not retried until
     * clear().
     */
    private val requested = HashSet<String>()
    /**
     * clear() never resets this, so every texture id is new.
     */
    private var next = 0

    /** Asks the server for its image names. */
    fun requestList() = ClientPlayNetworking.send(RequestMenuImagesPayload())

    fun setAvailable(names: List<String>) { available = names }

    /** Texture of the server image [name]; the first call asks the server for it. */
    fun get(name: String): class_2960? {
        loaded[name]?.let { return it.id }
        // add returns false for a key already asked for, so each name is requested once.
        if (requested.add(name)) ClientPlayNetworking.send(RequestMenuImageDataPayload(name))
        return null
    }

    /** Texture of the image at [url]; the first call starts its download. */
    fun getUrl(url: String): class_2960? {
        loaded[url]?.let { return it.id }
        if (requested.add(url)) Thread({
            // Any failure ends the thread without a result; the URL stays in requested and is not
            // fetched again.
            val bytes = runCatching { URI(url).toURL().openStream().use { it.readBytes() } }.getOrNull() ?: return@Thread
            // Hands the bytes to the client thread, where the texture is registered.
            class_310.method_1551().execute { putBytes(url, bytes) }
        }, "menu-image-fetch").apply { isDaemon = true }.start()
        return null
    }

    /** Pixel size of a loaded image, or null while it is not loaded. */
    fun size(name: String): Pair<Int, Int>? = loaded[name]?.let { it.w to it.h }

    /** Turns PNG bytes into a texture for [name]; bytes that are no image are dropped. */
    fun putBytes(name: String, bytes: ByteArray) {
        // The name stays unloaded but is still marked as requested, so it is not asked for again.
        val img = try { class_1011.method_4309(ByteArrayInputStream(bytes)) } catch (e: Exception) { return }
        val id = class_2960.method_60655("huataewmonmenu", "menu_image/${next++}")
        class_310.method_1551().field_1764.method_4616(id, class_1043(img))
        // Recorded last, so get() and size() only see a texture after it is registered.
        loaded[name] = Img(id, img.method_4307(), img.method_4323())
    }

    fun clear() {
        available = emptyList(); loaded.clear(); requested.clear()
    }
}
