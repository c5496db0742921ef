/*
 * Opens or refreshes the playtime screens with data from the server. At start it registers five
 * playtime payload types and a receiver for PlaytimeDataPayload. Each message's JSON is parsed
 * with Gson into either player or admin data, depending on its kind. Player data refreshes an open
 * player screen in place, or else opens a new one. Admin data always opens a new admin screen.
 */
package dev.zentavik.client

import com.google.gson.Gson
import dev.zentavik.config.PlaytimeAdminData
import dev.zentavik.config.PlaytimePlayerData
import dev.zentavik.network.PlaytimeAdminSavePayload
import dev.zentavik.network.PlaytimeClaimPayload
import dev.zentavik.network.PlaytimeClaimPrizePayload
import dev.zentavik.network.PlaytimeDataPayload
import dev.zentavik.network.ReqPlaytimeAdminPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Playtime start: registers the payloads and opens (or refreshes) the player and admin screens with the server's data. */
@Environment(EnvType.CLIENT)
class PlaytimeClient : ClientModInitializer {
    private val gson = Gson()

    override fun onInitializeClient() {
        PlaytimeDataPayload.register(); PlaytimeClaimPayload.register(); PlaytimeClaimPrizePayload.register()
        ReqPlaytimeAdminPayload.register(); PlaytimeAdminSavePayload.register()
        ClientPlayNetworking.registerGlobalReceiver(PlaytimeDataPayload.ID) { p, ctx -> ctx.client().execute { handle(p.kind, p.json) } }
    }

    private fun handle(kind: String, json: String) {
        val mc = class_310.method_1551()
        // Unknown kinds are ignored. In the admin branch, the return inside the argument leaves
        // handle before any screen is built if parsing gives null.
        when (kind) {
            "player" -> {
                // A null parse, such as from an empty body, returns at once. On the next line, the
                // right side of ?: opens a new screen when the current screen is not a
                // PlaytimePlayerScreen. It would also run if refresh itself returned null.
                val data = gson.fromJson(json, PlaytimePlayerData::class.java) ?: return
                (mc.field_1755 as? PlaytimePlayerScreen)?.refresh(data) ?: mc.method_1507(PlaytimePlayerScreen(data))
            }
            "admin" -> mc.method_1507(PlaytimeAdminScreen(gson.fromJson(json, PlaytimeAdminData::class.java) ?: return))
        }
    }
}
