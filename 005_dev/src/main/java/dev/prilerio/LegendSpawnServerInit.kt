package dev.prilerio

import net.fabricmc.api.DedicatedServerModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Legend spawn server start: loads config/prilerio/legends.json (defaults when missing, old files migrated). */
@Environment(EnvType.SERVER)
class LegendSpawnServerInit : DedicatedServerModInitializer {
    override fun onInitializeServer() {
        // Runs on dedicated servers only. Single-player worlds never call this.
        LegendConfigManager.load()
    }
}
