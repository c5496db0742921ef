/*
 * Registers both world-rule payloads and a receiver for the data payload. On the client thread,
 * the receiver loads the JSON into ClientWruleState and, when the kind is open, shows
 * WorldRuleScreen.
 */
package dev.dalbetra.client

import dev.dalbetra.network.WruleDataPayload
import dev.dalbetra.network.WruleTogglePayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Registers the world-rule payloads; the server's data fills [ClientWruleState] and "open" shows [WorldRuleScreen]. */
@Environment(EnvType.CLIENT)
class WruleClient : ClientModInitializer {
    override fun onInitializeClient() {
        WruleTogglePayload.register()
        WruleDataPayload.register()
        // State is loaded before the screen check; if a WorldRuleScreen is already shown, it is
        // left in place and no second one is opened.
        ClientPlayNetworking.registerGlobalReceiver(WruleDataPayload.ID) { p, ctx ->
            ctx.client().execute {
                ClientWruleState.load(p.json)
                val mc = class_310.method_1551()
                if (p.kind == "open" && mc.field_1755 !is WorldRuleScreen) {
                    WruleUi.openMenu()
                    mc.method_1507(WorldRuleScreen())
                }
            }
        }
    }
}
