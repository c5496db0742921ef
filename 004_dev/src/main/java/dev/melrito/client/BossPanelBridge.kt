package dev.melrito.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.melrito.network.BossPanelActionPayload
import dev.melrito.network.BossPanelDataPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/** The boss side panel of the quick menu, as the server last sent it (BossPanelDataPayload). */
@Environment(EnvType.CLIENT)
object BossPanelBridge {
    private var card: JsonObject? = null

    fun register() {
        ClientPlayNetworking.registerGlobalReceiver(BossPanelDataPayload.ID) { payload, context ->
            context.client().execute {
                // A blank or unreadable json hides the panel.
                card = runCatching { JsonParser.parseString(payload.json).asJsonObject }.getOrNull()
            }
        }
        // Cleared on disconnect, so one server's panel never shows on the next.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> card = null }
    }

    /** null = no panel; else [id, name, icon SNBT, joined(0/1)]. */
    fun state(): Array<String>? {
        val o = card ?: return null
        // A card without an id counts as no panel.
        val id = o.get("id")?.asString ?: return null
        // "1" only when "joined" is boolean true; a missing field gives "0".
        return arrayOf(id, o.get("name")?.asString ?: "", o.get("icon")?.asString ?: "",
            if (o.get("joined")?.asBoolean == true) "1" else "0")
    }

    /** Sends a panel button ("join", "reward", "leave") for the boss shown. */
    fun act(action: String) {
        // Does nothing while no panel is shown; the boss id goes as JSON {"id": ...}.
        val id = state()?.get(0) ?: return
        ClientPlayNetworking.send(BossPanelActionPayload(action, JsonObject().apply { addProperty("id", id) }.toString()))
    }
}
