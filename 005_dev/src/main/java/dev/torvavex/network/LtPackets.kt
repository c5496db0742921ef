package dev.torvavex.network

import net.minecraft.class_2960

/** Every Legend Trade payload id lives in the torvavex namespace and differs only by path. */
internal fun id(path: String): class_2960 = class_2960.method_60655("torvavex", path)

object LtPackets {
    /**
     * Each payload registers its own direction, so this must run before any packet is sent or
     * received.
     */
    fun registerCommon() {
        // Same four kinds of payload as PlPackets, but the ids live under torvavex, so the two
        // sets never collide.
        LtActionPayload.register()
        LtDataPayload.register()
        LtModelChunkPayload.register()
        LtModelReqPayload.register()
    }
}
