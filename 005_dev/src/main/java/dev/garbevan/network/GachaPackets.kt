package dev.garbevan.network

import net.minecraft.class_2960

/** Identifier in the mod's namespace for its payload ids. */
internal fun id(path: String): class_2960 = class_2960.method_60655("garbevan", path)

/** 뽑기 패킷 레지스트리. 여러 번 불러도 한 번만 등록한다. */
object GachaPackets {

    @Volatile
    private var done = false

    fun registerAll() {
        // The flag is set before the calls, so a repeat call returns at once even if a register
        // call below throws partway through.
        if (done) return
        done = true
        GachaConfigSyncPayload.register()
        GachaSpeciesPayload.register()
        GachaPositionsPayload.register()
        GachaRollPayload.register()
        GachaConfigSavePayload.register()
        GachaDesignatePayload.register()
        GachaActionPayload.register()
        GachaOddsPayload.register()
        GachaViewRequestPayload.register()
        GachaHistoryPayload.register()
        GachaHistoryRequestPayload.register()
        GachaAnimReportPayload.register()
        GachaBoostSelectPayload.register()
    }
}
