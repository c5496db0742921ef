package dev.bridenex.network

import net.minecraft.class_2960

/** Payload ids share the bridenex namespace. */
internal fun id(path: String): class_2960 = class_2960.method_60655("bridenex", path)

/** Registers every backpack payload type, both directions; called once from the common start. */
object BackpackPackets {
    // A payload type left out here cannot be sent or received in its direction; the order of these
    // calls does not matter.
    fun registerAll() {
        BpStatePayload.register()
        BpPagePayload.register()
        BpPageNamePayload.register()
        BpOptionPayload.register()
        BpActionPayload.register()
        BpDropPayload.register()
        BpSortPayload.register()
        BpMovePayload.register()
        BpToggleModelPayload.register()
        BpModelRequestPayload.register()
        BpAdminActionPayload.register()
        BpAdminViewPayload.register()
        BpOpenAdminPayload.register()
        BpAdminSyncPayload.register()
        BpBackVisualPayload.register()
        BpVisualBulkPayload.register()
        BpModelManifestPayload.register()
        BpModelChunkPayload.register()
    }
}
