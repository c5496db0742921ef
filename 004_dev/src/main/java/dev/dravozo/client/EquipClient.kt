/*
 * At client start, registers the item components and both payload types, then listens for
 * equipment data. Every packet replaces the local edit copy, and a packet of kind "open" also
 * opens a new sets list screen.
 */
package dev.dravozo.client

import dev.dravozo.EquipComponents
import dev.dravozo.client.screens.SetsListScreen
import dev.dravozo.network.EquipConfigSavePayload
import dev.dravozo.network.EquipDataPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Registers the item components and payloads; the server's "open" data opens the sets editor. */
@Environment(EnvType.CLIENT)
class EquipClient : ClientModInitializer {
    override fun onInitializeClient() {
        EquipComponents.register()
        EquipConfigSavePayload.register()
        EquipDataPayload.register()
        ClientPlayNetworking.registerGlobalReceiver(EquipDataPayload.ID) { p, ctx ->
            ctx.client().execute {
                EquipClientState.load(p.json)
                if (p.kind == "open") class_310.method_1551().method_1507(SetsListScreen())
            }
        }
    }
}
