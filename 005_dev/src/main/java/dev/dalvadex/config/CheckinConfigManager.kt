/*
 * Keeps the current check-in config in memory and mirrors it to a pretty-printed JSON file under
 * the game directory. Call load first so that config reflects the file; update and save then write
 * it back.
 */
package dev.dalvadex.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import net.fabricmc.loader.api.FabricLoader
import org.slf4j.LoggerFactory

object CheckinConfigManager {
    private val logger = LoggerFactory.getLogger("CheckinReward/Config")
    private val gson: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    private val file get() = FabricLoader.getInstance().gameDir.resolve("config/dalvadex/config.json").toFile()

    /**
     * Volatile so that a config replaced by load or update is seen by other threads.
     */
    @Volatile
    var config: CheckinConfig = CheckinConfig()
        private set

    fun load() {
        config = if (!file.exists()) {
            logger.info("No config found — creating default")
            val default = CheckinConfig()
            writeNow(default)
            default
        } else {
            try {
                // A null parse result also falls back to defaults, and those defaults are not
                // written back to the file.
                gson.fromJson(file.readText(), CheckinConfig::class.java) ?: CheckinConfig()
            } catch (e: Exception) {
                logger.error("Failed to load config, using default: ${e.message}")
                CheckinConfig()
            }
        }
    }

    fun save() = writeNow(config)

    fun update(newConfig: CheckinConfig) {
        config = newConfig
        writeNow(newConfig)
    }

    /**
     * Write errors are only logged, so the in-memory config can differ from the file.
     */
    private fun writeNow(cfg: CheckinConfig) {
        try {
            file.parentFile.mkdirs()
            file.writeText(gson.toJson(cfg))
        } catch (e: Exception) {
            logger.error("Failed to save config: ${e.message}")
        }
    }
}
