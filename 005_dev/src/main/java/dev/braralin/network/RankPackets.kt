/*
 * Registers every payload type of the network package with Fabric in one call, server-to-client
 * types first, then client-to-server ones, then the currency list. Each entry delegates to that
 * payload's own register() method.
 */
package dev.braralin.network

/**
 * Zentrale Registrierung aller Fabric-Network-Payloads.
 * `registerAll()` ist idempotent — mehrfaches Aufrufen führt NICHT zu
 * Doppel-Registrierungen.
 */
object RankPackets {

    @Volatile private var done: Boolean = false

    fun registerAll() {
        // Every call after the first returns here, so no payload id is registered twice; the flag
        // is set before any registration runs.
        if (done) return
        done = true

        // S→C (Server → Client)
        OpenRankMenuPayload.register()
        RankDataSyncPayload.register()
        MatchmakingStatusPayload.register()
        MatchFoundPayload.register()
        MatchReadyUpdatePayload.register()
        OpenSelectBattlePayload.register()
        SelectBattleUpdatePayload.register()
        OpenStartSelectPayload.register()
        BattleResultPayload.register()
        SeasonRewardClaimPayload.register()
        AdminDataSyncPayload.register()
        SeasonHistorySyncPayload.register()
        RewardTableSyncPayload.register()
        CloseRankScreenPayload.register()
        BattleCancelledPayload.register()

        // C→S (Client → Server)
        RequestOpenRankPayload.register()
        JoinQueuePayload.register()
        CancelQueuePayload.register()
        MatchReadyPayload.register()
        PokemonSelectionPayload.register()
        SelectReadyPayload.register()
        ClaimSeasonRewardPayload.register()
        ClaimTierRewardPayload.register()
        AdminRequestPayload.register()
        RequestRewardTablePayload.register()
        // Währungsliste
        CurrencyListSyncPayload.register()
    }
}
