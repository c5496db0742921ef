package dev.bravilio.client

import dev.bravilio.network.MpActionPayload
import dev.bravilio.network.MpDataPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/**
 * The marketplace's client start: its payloads, the data receiver (which opens the hub, the
 * search or a stall when the server says so), the licence item renderer and the reset on
 * disconnect.
 */
@Environment(EnvType.CLIENT)
class MpClient : ClientModInitializer {
    override fun onInitializeClient() {
        MpActionPayload.register()
        MpDataPayload.register()
        MpLicenseIcon.register()

        ClientPlayNetworking.registerGlobalReceiver(MpDataPayload.ID) { p, ctx ->
            ctx.client().execute {
                val open = MpClientState.onData(p.kind, p.json) ?: return@execute
                // A stall update refreshes the screens that read it; it opens the stall only when
                // no screen is up.
                if (open == "stall" && ctx.client().field_1755 != null) return@execute
                val screen = when (open) {
                    "menu" -> MpMenuScreen()
                    "search" -> MpSearchScreen(null)
                    "stall" -> MpStallScreen()
                    else -> return@execute
                }
                ctx.client().method_1507(screen)
                MpUi.open()
            }
        }

        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> MpClientState.clear() }
    }
}
