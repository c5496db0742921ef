/*
 * Registers the check-in payloads and a receiver that works on the client thread. It parses each
 * state payload into ClientCheckinStateHolder, then chooses what to show from the current screen.
 */
package dev.dalvadex.client

import dev.dalvadex.client.screens.AdminCheckinScreen
import dev.dalvadex.client.screens.CheckinScreen
import dev.dalvadex.client.screens.TierRewardScreen
import dev.dalvadex.network.CheckinPackets
import dev.dalvadex.network.CheckinStatePayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Check-in start: registers the payloads and takes the server's state into ClientCheckinStateHolder. */
@Environment(EnvType.CLIENT)
class CheckinClient : ClientModInitializer {
    override fun onInitializeClient() {
        CheckinPackets.registerAll()
        ClientPlayNetworking.registerGlobalReceiver(CheckinStatePayload.ID) { p, ctx ->
            ctx.client().execute {
                ClientCheckinStateHolder.parse(p.json)
                val mc = class_310.method_1551()
                // An open CheckinScreen is notified of the update and the admin screens are left
                // alone. Any other screen, or none, is replaced by a new CheckinScreen only when
                // the payload sets open.
                when (val cur = mc.field_1755) {
                    is CheckinScreen -> cur.onStateUpdated()
                    // the admin screens read the new state on their next frame
                    is AdminCheckinScreen, is TierRewardScreen -> {}
                    else -> if (p.open) mc.method_1507(CheckinScreen())
                }
            }
        }
    }
}
