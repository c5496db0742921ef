package dev.ixnedor.client

import dev.ixnedor.network.WqActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/** Sends a world-quest action to the server (the editor screens' path). */
@Environment(EnvType.CLIENT)
object WqNet {
    /**
     * The payload carries action and arg as given; nothing is checked here.
     */
    fun send(action: String, arg: String) {
        ClientPlayNetworking.send(WqActionPayload(action, arg))
    }
}
