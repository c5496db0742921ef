/*
 * Registers the receiver for server data packets and sends each one, by its kind string, to a
 * screen action on the client thread. Data is stored in InState before any screen is opened or
 * refreshed, so onSync and newly built screens read the fresh data. Unknown kinds are ignored.
 */
package dev.talrovo.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.talrovo.network.InDataPayload
import dev.talrovo.network.InPackets
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/**
 * Принимает данные от сервера, сохраняет их в [InState] и открывает или обновляет
 * соответствующий экран. Неразбираемый JSON заменяется пустым объектом.
 */
@Environment(EnvType.CLIENT)
class TalroVoClient : ClientModInitializer {

    override fun onInitializeClient() {
        InPackets.registerCommon()
        ClientPlayNetworking.registerGlobalReceiver(InDataPayload.ID) { payload, ctx ->
            val kind = payload.kind
            val node = try { JsonParser.parseString(payload.json).asJsonObject } catch (_: Throwable) { JsonObject() }
            // UI строить только на главном потоке клиента
            ctx.client().execute { handle(kind, node) }
        }
    }

    private fun handle(kind: String, node: JsonObject) {
        val mc = class_310.method_1551()
        when (kind) {
            "open" -> {
                InState.state = node
                mc.method_1507(InviteScreen(null))
            }
            "state" -> {
                // The state and players kinds never open a screen; they only refresh one of the
                // matching type if it is showing.
                InState.state = node
                (mc.field_1755 as? InviteScreen)?.onSync()
            }
            "admin" -> {
                InState.admin = node
                // If an admin screen is already shown, it is refreshed in place; otherwise a new
                // one opens, with the current screen passed to its constructor.
                val cur = mc.field_1755
                if (cur is InAdminScreen) cur.onSync()
                else mc.method_1507(InAdminScreen(cur))
            }
            "players" -> {
                InState.players = node
                (mc.field_1755 as? InAdminScreen)?.onSync()
            }
            "detail" -> {
                InState.detail = node
                val cur = mc.field_1755
                if (cur is InPlayerDetailScreen) cur.onSync()
                else mc.method_1507(InPlayerDetailScreen(cur))
            }
            "toast" -> {
                // A missing message gives an empty string, and the timestamp records when the
                // toast arrived.
                InState.lastToast = node.get("message")?.asString ?: ""
                InState.lastToastMs = System.currentTimeMillis()
            }
        }
    }
}
