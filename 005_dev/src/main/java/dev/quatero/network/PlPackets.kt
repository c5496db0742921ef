package dev.quatero.network

import net.minecraft.class_2960

/** Every Pokeloot payload id lives in the quatero namespace and differs only by path. */
internal fun id(path: String): class_2960 = class_2960.method_60655("quatero", path)

object PlPackets {
    /**
     * Each payload registers its own direction; runs once at client start, before any packet is
     * sent or received.
     */
    fun registerAll() {
        // Runs once. Each line registers a distinct path under the quatero namespace.
        PlActionPayload.register()
        PlDataPayload.register()
        PlModelChunkPayload.register()
        PlModelReqPayload.register()
    }
}
