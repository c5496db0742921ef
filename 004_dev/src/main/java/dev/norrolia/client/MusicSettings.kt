package dev.norrolia.client

import com.google.gson.GsonBuilder
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import java.nio.file.Files

/**
 * The client's music settings in config/norrolia.json (written with the defaults when missing):
 * `choice` (the opt-in popup's answer; null until chosen, and the music stays silent until then)
 * and `musicUrl`, the music host the songs are downloaded from (`<musicUrl>/<hash>`).
 */
@Environment(EnvType.CLIENT)
object MusicSettings {
    /**
     * Defaults used when the file is missing or unreadable.
     */
    private class Saved(var choice: MusicController.Choice? = null, var musicUrl: String = "")

    private val gson = GsonBuilder().setPrettyPrinting().serializeNulls().create()
    private val file get() = FabricLoader.getInstance().configDir.resolve("norrolia.json")
    private var saved: Saved? = null

    /**
     * Read once, then cached; edits to the file while the game runs are not picked up.
     */
    private fun load(): Saved = saved ?: run {
        // A missing or unparsable file gives null, and the defaults are then written over it.
        val read = runCatching { gson.fromJson(Files.readString(file), Saved::class.java) }.getOrNull()
        (read ?: Saved()).also { saved = it; if (read == null) save() }
    }

    private fun save() {
        Files.createDirectories(file.parent)
        // Calls load first, so saving before any read still writes a full object.
        Files.writeString(file, gson.toJson(load()))
    }

    val choice: MusicController.Choice? get() = load().choice
    val musicUrl: String get() = load().musicUrl

    fun setChoice(c: MusicController.Choice) { load().choice = c; save() }
}
