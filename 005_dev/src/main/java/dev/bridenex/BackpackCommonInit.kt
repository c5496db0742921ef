/*
 * On mod start, registers the two backpack items, then the packet handlers, and logs the revision
 * number REV.
 */
package dev.bridenex

import dev.bridenex.network.BackpackPackets
import net.fabricmc.api.ModInitializer
import org.slf4j.LoggerFactory

/**
 * Shared initializer: registers the items and the networking.
 */
class BackpackCommonInit : ModInitializer {
    override fun onInitialize() {
        BackpackApi.registerItem()
        BackpackPackets.registerAll()
        LoggerFactory.getLogger("ValnorixBackpack")
            .info("[ValnorixBackpack] common revision ${BackpackApi.REV} loaded")
    }
}
