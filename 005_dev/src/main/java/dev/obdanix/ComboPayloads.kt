package dev.obdanix

/**
 * Registers every payload type with Fabric's PayloadTypeRegistry. Idempotent. Shared/common
 * only, no client classes referenced.
 */
object ComboPayloads {
    @Volatile
    private var done = false

    fun registerAll() {
        // Registering the same payload type twice with the registry would fail, so later calls
        // return here. The flag is set before registering, so a throwing register is not retried.
        if (done) return
        done = true
        ComboStatePayload.register()
        ComboPromptPayload.register()
        ComboConfigPayload.register()
        ComboPartyStatePayload.register()
        ComboRespondPayload.register()
        ComboPartyTogglePayload.register()
        ComboInvitePayload.register()
        ComboAdminPayload.register()
    }
}
