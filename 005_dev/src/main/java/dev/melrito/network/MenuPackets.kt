/*
 * Registers every quick-menu payload with Fabric's payload registries, server-to-client ones first
 * and then client-to-server ones. Each payload's own register picks its direction.
 */
package dev.melrito.network

/** Registers the quick-menu payloads; called once from the client start. */
object MenuPackets {
    /**
     * Unlike MailPackets, this method keeps no flag, so the once-only rule rests on the caller;
     * the same payload ID should not be registered twice.
     */
    fun registerCommon() {
        // S→C
        MenuSyncPayload.register()
        MenuConfigPayload.register()
        MenuImagesPayload.register()
        MenuImageDataPayload.register()
        OpenMenuPayload.register()
        OnlinePlayersPayload.register()
        HomesPayload.register()
        TpaRequestPayload.register()
        TpaCancelPayload.register()
        BossPanelDataPayload.register()
        // C→S
        RequestOpenMenuPayload.register()
        RequestMenuConfigPayload.register()
        RequestOpenGtsPayload.register()
        RequestHomesPayload.register()
        RequestOnlinePlayersPayload.register()
        RequestMenuImagesPayload.register()
        RequestMenuImageDataPayload.register()
        MenuButtonClickPayload.register()
        TpaResponsePayload.register()
        PayPayload.register()
        MenuSavePayload.register()
        BossPanelActionPayload.register()
    }
}
