package dev.dalvadex

import dev.dalvadex.config.CheckinConfigManager
import net.fabricmc.api.DedicatedServerModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Check-in server start: loads config/dalvadex/config.json (written with defaults when missing). */
@Environment(EnvType.SERVER)
class CheckinServer : DedicatedServerModInitializer {
    /**
     * Runs only on a dedicated server; an integrated single-player server never calls it.
     */
    override fun onInitializeServer() {
        CheckinConfigManager.load()
    }
}
