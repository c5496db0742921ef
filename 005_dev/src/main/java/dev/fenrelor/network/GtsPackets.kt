package dev.fenrelor.network

import net.minecraft.class_2960

/** Payload ids share the fenrelor namespace. */
fun id(path: String): class_2960 = class_2960.method_60655("fenrelor", path)

/** Largest JSON string a payload carries. */
const val MAX_STR = 1 shl 20

/** Registers every GTS payload type, once per run. */
object GtsPackets {
    private var registered = false

    fun registerAll() {
        // Each payload id may be registered only once per run; later calls return here, so several
        // entry points can call this without duplicates.
        if (registered) return
        registered = true
        GtsDataPayload.register()
        ReqGtsPayload.register(); ReqGtsExpiredPayload.register(); ReqGtsAdminPayload.register(); ReqGtsPartyPayload.register()
        GtsBuyPayload.register(); GtsCancelPayload.register(); GtsClosePayload.register()
        GtsSellPokemonPayload.register(); GtsSellItemPayload.register(); GtsAdminSavePayload.register()
    }
}
