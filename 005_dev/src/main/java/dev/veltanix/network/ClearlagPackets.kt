package dev.veltanix.network

import net.minecraft.class_2960

/** Payload ids share the veltanix namespace. */
fun id(path: String): class_2960 = class_2960.method_60655("veltanix", path)

/** Largest JSON string a payload carries. */
const val MAX_STR = 1 shl 20

/** Registers every clear-lag payload type, once per run. */
object ClearlagPackets {
    private var registered = false

    fun registerAll() {
        // Fabric's payload registry rejects an ID registered twice, so later calls must return
        // here. The flag is set before any register call runs.
        if (registered) return
        registered = true
        ClearlagDataPayload.register(); ClearlagSavePayload.register(); ClearlagNowPayload.register()
        ReqTopChunksPayload.register(); ClearlagTpChunkPayload.register()
    }
}
