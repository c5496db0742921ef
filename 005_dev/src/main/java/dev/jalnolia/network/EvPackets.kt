package dev.jalnolia.network

import net.minecraft.class_2960

/** Payload ids share the jalnolia namespace. */
internal fun id(path: String): class_2960 = class_2960.method_60655("jalnolia", path)

/** Registers every event payload type, once per run. */
object EvPackets {
    private var registered = false

    fun registerAll() {
        // A repeat call returns here, so no payload id is registered twice.
        if (registered) return
        registered = true
        EvActionPayload.register(); EvModelReqPayload.register()
        EvDataPayload.register(); EvModelChunkPayload.register()
    }
}
