/*
 * Handles boss data from the server on the client. At start it registers five boss payload types
 * and adds a receiver for BossDataPayload. Each received payload carries a kind string and a JSON
 * body, and the kind decides where the JSON goes. The config, species, forms and legal kinds only
 * load the JSON into ClientBoss. The menu kind loads config first, then opens BossMenuScreen. The
 * history and rewards kinds each open a screen built from fields of their JSON object.
 */
package dev.solrovio.client

import com.google.gson.JsonParser
import dev.solrovio.client.screens.BossHistoryScreen
import dev.solrovio.client.screens.BossMenuScreen
import dev.solrovio.client.screens.RewardCardScreen
import dev.solrovio.network.BossActionPayload
import dev.solrovio.network.BossConfigSavePayload
import dev.solrovio.network.BossDataPayload
import dev.solrovio.network.BossHistoryRequestPayload
import dev.solrovio.network.BossLegalRequestPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Registers the boss payloads, feeds [ClientBoss] and opens the boss menu, history and reward preview. */
@Environment(EnvType.CLIENT)
class BossClient : ClientModInitializer {
    override fun onInitializeClient() {
        BossActionPayload.register(); BossConfigSavePayload.register(); BossLegalRequestPayload.register()
        BossHistoryRequestPayload.register(); BossDataPayload.register()
        // The handler does not run inside the receiver callback; execute queues handle as a task
        // on the client, where screens are opened.
        ClientPlayNetworking.registerGlobalReceiver(BossDataPayload.ID) { p, ctx -> ctx.client().execute { handle(p.kind, p.json) } }
    }

    private fun handle(kind: String, json: String) {
        val mc = class_310.method_1551()
        // A kind that matches no branch falls through the when and is dropped without any error.
        when (kind) {
            "config" -> ClientBoss.loadConfig(json)
            "menu" -> { ClientBoss.loadConfig(json); mc.method_1507(BossMenuScreen()) }
            "species" -> ClientBoss.loadSpecies(json)
            "forms" -> ClientBoss.loadForms(json)
            "legal" -> ClientBoss.loadLegal(json)
            "history" -> {
                // The body must be a JSON object with a bossName string and an entries element; a
                // missing field makes get return null and the asString call throws. The entries
                // element goes on as JSON text via toString.
                val o = JsonParser.parseString(json).asJsonObject
                // The screen open at this moment, field_1755, is handed to the history screen as
                // its parent.
                mc.method_1507(BossHistoryScreen(mc.field_1755, o.get("bossName").asString, o.get("entries").toString()))
            }
            "rewards" -> {
                val o = JsonParser.parseString(json).asJsonObject
                // This needs bossId and bossName as strings plus a rewards element, which is
                // passed on re-serialized as JSON text.
                mc.method_1507(RewardCardScreen(o.get("bossId").asString, o.get("bossName").asString, o.get("rewards").toString()))
            }
        }
    }
}
