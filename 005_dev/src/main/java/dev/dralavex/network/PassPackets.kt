/*
 * Builds identifiers in the mod's namespace and registers each pass payload type with Fabric's
 * registry through one guarded entry point.
 */
package dev.dralavex.network

import net.minecraft.class_2960

private const val MAX_STR = 1048576

/**
 * Tạo Identifier trong namespace của mod.
 */
internal fun id(path: String): class_2960 = class_2960.method_60655("dralavex", path)

/** Registers every pass payload once; repeat calls do nothing. */
object PassPackets {
    private var done = false

    fun registerAll() {
        // The done flag makes every later call return at once, so no payload type is registered
        // twice.
        if (done) return
        done = true
        OpenPassPayload.register()
        PassSyncPayload.register()
        PassFullSyncPayload.register()
        AdminPlayersPayload.register()
        AdminHistoryPayload.register()
        PassMessagePayload.register()
        RequestOpenPassPayload.register()
        ClosePassPayload.register()
        ClaimAllPayload.register()
        ClaimRewardPayload.register()
        AdminActionPayload.register()
    }
}
