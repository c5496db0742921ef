package dev.gardaren.client

import dev.gardaren.client.screens.TournamentAdminScreen
import dev.gardaren.client.screens.TournamentArenaScreen
import dev.gardaren.client.screens.TournamentBracketScreen
import dev.gardaren.client.screens.TournamentHistoryScreen
import dev.gardaren.client.screens.TournamentMenuScreen
import dev.gardaren.client.screens.TournamentParticipantsScreen
import dev.gardaren.client.screens.TournamentPrepScreen
import dev.gardaren.client.screens.TournamentRulesScreen
import dev.gardaren.client.screens.TournamentStartSelectScreen
import dev.gardaren.network.TournamentActionPayload
import dev.gardaren.network.TournamentOpenPayload
import dev.gardaren.network.TournamentSyncPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_437

/**
 * Client entry point: "open" stores the data sent with it and shows the screen it names, "sync"
 * only stores its data and refreshes the matching screen if it is showing. Every action goes back
 * through [send].
 */
@Environment(EnvType.CLIENT)
class GardaRenClient : ClientModInitializer {

    override fun onInitializeClient() {
        TournamentActionPayload.register()
        TournamentOpenPayload.register()
        TournamentSyncPayload.register()
        // Both handlers hand their work to the client thread with execute, because they change
        // screens and shared state.
        ClientPlayNetworking.registerGlobalReceiver(TournamentOpenPayload.ID) { payload, ctx ->
            ctx.client().execute { open(ctx.client(), payload.screen, payload.jsonData) }
        }
        ClientPlayNetworking.registerGlobalReceiver(TournamentSyncPayload.ID) { payload, ctx ->
            ctx.client().execute {
                TournamentClientState.apply(payload.kind, payload.jsonData)
                refresh(ctx.client().field_1755, payload.kind)
            }
        }
    }

    private fun open(mc: class_310, screen: String, json: String) {
        // Stored first: the arena screen below reads its id from the data this payload just sent.
        TournamentClientState.apply(screen, json)
        // Taken before any switch, so the bracket's back target is the screen shown when the
        // payload arrived.
        val cur = mc.field_1755
        val next: class_437 = when (screen) {
            "menu" -> TournamentMenuScreen()
            "history" -> TournamentHistoryScreen()
            "rules" -> TournamentRulesScreen()
            // Back from the bracket returns to the list it was asked for from.
            "bracket" -> TournamentBracketScreen(cur as? TournamentMenuScreen ?: cur as? TournamentHistoryScreen)
            "prep" -> TournamentPrepScreen()
            "startSelect" -> TournamentStartSelectScreen()
            "participants" -> TournamentParticipantsScreen()
            "admin" -> TournamentAdminScreen()
            // The arena data is the admin data; its "id" names the tournament whose arenas show.
            "arena" -> TournamentArenaScreen(TournamentClientState.adminJson?.get("id")?.asString ?: "")
            else -> return
        }
        // A screen with a refresh hook that is already showing is refreshed in place, so a
        // bracket is not reported closed and opened again; any other screen is replaced.
        if (cur?.javaClass != next.javaClass || !refresh(cur, screen)) mc.method_1507(next)
    }

    /** Calls the refresh hook of [cur] when [kind] is its data; false when nothing was refreshed. */
    private fun refresh(cur: class_437?, kind: String): Boolean {
        // "admin" data refreshes both the admin and the arena screen, since both read adminJson.
        // An "arena" kind refreshes nothing, so opening the arena screen again always replaces it.
        when {
            kind == "menu" && cur is TournamentMenuScreen -> cur.refresh()
            kind == "admin" && cur is TournamentAdminScreen -> cur.refresh()
            kind == "admin" && cur is TournamentArenaScreen -> cur.refresh()
            kind == "participants" && cur is TournamentParticipantsScreen -> cur.refresh()
            kind == "bracket" && cur is TournamentBracketScreen -> cur.refresh()
            else -> return false
        }
        return true
    }

    companion object {
        /** Sends [action] with its JSON body; nothing is sent while the server cannot receive it. */
        fun send(action: String, json: String = "") {
            // When canSend is false, the action is dropped without notice.
            if (ClientPlayNetworking.canSend(TournamentActionPayload.ID)) {
                ClientPlayNetworking.send(TournamentActionPayload(action, json))
            }
        }
    }
}
