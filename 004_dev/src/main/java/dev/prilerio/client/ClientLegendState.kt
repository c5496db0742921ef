package dev.prilerio.client

import dev.prilerio.LegendConfig
import dev.prilerio.LegendConfigManager

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** The config last synced from the server; the editors change it in place and Save sends it back. */
@Environment(EnvType.CLIENT)
object ClientLegendState {
    /**
     * Volatile, so a config set on one thread is seen by others without locking.
     */
    @Volatile var config: LegendConfig = LegendConfig()

    fun load(json: String) { config = LegendConfigManager.fromJson(json) }

    fun toJson(): String = LegendConfigManager.toJson(config)
}
