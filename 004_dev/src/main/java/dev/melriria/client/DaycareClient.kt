/*
 * Wires up daycare networking on the client. onInitializeClient registers every payload type, then
 * adds two receivers that hand their work to the client thread before touching state. Sync
 * payloads go straight to ClientDaycareState.update. Data payloads carry a kind and a JSON string,
 * which handle either parses into ClientDaycareState or turns into a screen.
 */
package dev.melriria.client

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import dev.melriria.network.AdminUpdateConfigPayload
import dev.melriria.network.ClaimEggPayload
import dev.melriria.network.CloseDaycarePayload
import dev.melriria.network.DaycareDataPayload
import dev.melriria.network.DaycareSyncPayload
import dev.melriria.network.DeleteStoredEggPayload
import dev.melriria.network.HatchEggPayload
import dev.melriria.network.PokemonSummaryPacket
import dev.melriria.network.RemoveParentPayload
import dev.melriria.network.RequestPokemonListPayload
import dev.melriria.network.SetParentPayload
import dev.melriria.network.TagUnbreedPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Registers the daycare payloads, keeps [ClientDaycareState] fed and opens the daycare screens. */
@Environment(EnvType.CLIENT)
class DaycareClient : ClientModInitializer {
    private val gson = Gson()
    /**
     * Captures the generic List<PokemonSummaryPacket> type, which a plain class literal would
     * erase, so Gson builds elements of the right type.
     */
    private val listType = object : TypeToken<List<PokemonSummaryPacket>>() {}.type

    override fun onInitializeClient() {
        AdminUpdateConfigPayload.register(); SetParentPayload.register(); RequestPokemonListPayload.register()
        RemoveParentPayload.register(); ClaimEggPayload.register(); DeleteStoredEggPayload.register()
        HatchEggPayload.register(); CloseDaycarePayload.register(); TagUnbreedPayload.register()
        DaycareSyncPayload.register(); DaycareDataPayload.register()
        // execute moves the work onto the client thread, so receivers never write state from the
        // network thread.
        ClientPlayNetworking.registerGlobalReceiver(DaycareSyncPayload.ID) { p, ctx -> ctx.client().execute { ClientDaycareState.update(p) } }
        ClientPlayNetworking.registerGlobalReceiver(DaycareDataPayload.ID) { p, ctx -> ctx.client().execute { handle(p.kind, p.json) } }
    }

    private fun handle(kind: String, json: String) {
        val mc = class_310.method_1551()
        // An unknown kind does nothing.
        when (kind) {
            "open" -> mc.method_1507(DaycareScreen())
            "unbreed" -> {
                ClientDaycareState.unbreedList = gson.fromJson(json, listType)
                // The screen is only set when field_1755 is not already an UnbreedScreen, so a
                // second list just replaces unbreedList.
                if (mc.field_1755 !is UnbreedScreen) mc.method_1507(UnbreedScreen())
            }
            "pokemon_list" -> {
                val o = JsonParser.parseString(json).asJsonObject
                // The payload is one object holding an int "slot" and a "list" array, and the list
                // is read with the same element type as unbreed.
                ClientDaycareState.pokemonListForSlot = o.get("slot").asInt
                ClientDaycareState.pokemonList = gson.fromJson(o.get("list"), listType)
            }
            "feedback" -> {
                val o = JsonParser.parseString(json).asJsonObject
                ClientDaycareState.setFeedback(o.get("success").asBoolean, o.get("msg").asString)
            }
        }
    }
}
