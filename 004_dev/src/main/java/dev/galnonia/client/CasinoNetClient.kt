/*
 * Links the client to the casino's network channel. Outgoing actions are wrapped in a
 * CasinoActionPayload, and each incoming CasinoDataPayload is routed by its kind string to
 * CasinoState, TableClientState or a newly opened screen. Every handler is queued onto the client
 * thread with execute before it touches state or screens. Asset chunks go to CsAssetCache, which
 * is also ticked at the end of each client tick. On disconnect, the cached assets, models, table
 * state and HoloScreen are all reset.
 */
package dev.galnonia.client

import com.google.gson.JsonParser

import dev.galnonia.network.CasinoActionPayload
import dev.galnonia.network.CasinoAssetChunkPayload
import dev.galnonia.network.CasinoDataPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2338
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object CasinoNetClient {

    /**
     * The action name and its JSON body go into a single payload, and the body is sent as a raw
     * string without being parsed here.
     */
    fun send(action: String, json: String) {
        ClientPlayNetworking.send(CasinoActionPayload.of(action, json))
    }

    fun register() {
        ClientPlayNetworking.registerGlobalReceiver(CasinoDataPayload.ID) { p, ctx ->
            val kind = p.kind
            val json = p.json
            ctx.client().execute {
                when (kind) {
                    "menu" -> CasinoState.onMenu(json)
                    "status" -> CasinoState.onStatus(json)
                    "open" -> {
                        val mc = class_310.method_1551()
                        // A new CasinoMenuScreen is created only when field_1755 does not already
                        // hold one, so a repeated open packet leaves an existing menu in place.
                        if (mc.field_1755 !is CasinoMenuScreen) {
                            CasinoUi.open()
                            mc.method_1507(CasinoMenuScreen())
                        }
                    }
                    "table" -> TableClientState.onTable(json)
                    "step" -> TableClientState.onStep(json)
                    "bet_prompt" -> {
                        // If the JSON cannot be parsed or is not an object, o is null and the
                        // prompt is skipped. Missing optional fields fall back to an empty string,
                        // 0, or the default symbol.
                        val o = try { JsonParser.parseString(json).asJsonObject } catch (e: Exception) { null }
                        if (o != null) {
                            CasinoUi.open()
                            val mc = class_310.method_1551()
                            mc.method_1507(BetAmountScreen(
                                class_2338(o.get("x").asInt, o.get("y").asInt, o.get("z").asInt),
                                o.get("spot")?.asString ?: "", o.get("name")?.asString ?: "",
                                o.get("mult")?.asString ?: "", o.get("desc")?.asString ?: "",
                                o.get("min")?.asLong ?: 0L, o.get("max")?.asLong ?: 0L,
                                o.get("mine")?.asLong ?: 0L, o.get("balance")?.asLong ?: 0L,
                                o.get("symbol")?.asString ?: ":pokedollar:",
                            ))
                        }
                    }
                    "pick_model" -> {
                        // Parsed the same way as bet_prompt. A missing scale defaults to 1.
                        val o = try { JsonParser.parseString(json).asJsonObject } catch (e: Exception) { null }
                        if (o != null) {
                            CasinoUi.open()
                            val mc = class_310.method_1551()
                            mc.method_1507(ModelPickScreen(
                                class_2338(o.get("x").asInt, o.get("y").asInt, o.get("z").asInt),
                                o.get("model")?.asString ?: "",
                                o.get("scale")?.asFloat ?: 1f,
                                o.get("outcome")?.asString ?: "",
                            ))
                        }
                    }
                    "assets" -> CasinoState.onAssets(json)
                    "baccarat" -> CasinoState.onBaccarat(json)
                }
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(CasinoAssetChunkPayload.ID) { p, ctx ->
            ctx.client().execute { CsAssetCache.onChunk(p) }
        }
        ClientTickEvents.END_CLIENT_TICK.register { CsAssetCache.tick() }
        // Clears the client-side caches and state kept for the current connection, so nothing from
        // one server session carries over into the next.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            CsAssetCache.onDisconnect(); CsModels.reset(); TableClientState.reset()
            HoloScreen.reset()
        }
    }
}
