/*
 * Collects thirteen payload registrations into one call, and each payload's own register method
 * chooses its direction.
 */
package dev.zenvivik.network

private const val NS = "zenvivik"

object CraftPackets {
    /**
     * Each call pairs one payload ID with its codec, and the list mixes server-to-client and
     * client-to-server types.
     */
    fun registerCommon() {
        CraftHubPayload.register()
        CraftRecipePagePayload.register()
        CraftLootPagePayload.register()
        CraftDefSyncPayload.register()
        CraftDetailPayload.register()
        CraftStatusPayload.register()
        CraftModelManifestPayload.register()
        CraftModelChunkPayload.register()
        CraftOpenRequestPayload.register()
        CraftSearchPayload.register()
        CraftDetailRequestPayload.register()
        CraftActionPayload.register()
        CraftModelReqPayload.register()
    }
}
