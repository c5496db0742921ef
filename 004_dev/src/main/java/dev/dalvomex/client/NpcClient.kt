package dev.dalvomex.client

import com.google.gson.Gson
import dev.dalvomex.config.NpcAdminData
import dev.dalvomex.network.NpcAdminSavePayload
import dev.dalvomex.network.NpcCapturePayload
import dev.dalvomex.network.NpcDataPayload
import dev.dalvomex.network.NpcKillPayload
import dev.dalvomex.network.NpcTradeDoPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** NPC start: registers the payloads, opens the admin screen and fills NpcTradeData / opens the trade screen from the server's data. */
@Environment(EnvType.CLIENT)
class NpcClient : ClientModInitializer {
    private val gson = Gson()

    override fun onInitializeClient() {
        NpcDataPayload.register(); NpcAdminSavePayload.register(); NpcCapturePayload.register()
        NpcKillPayload.register(); NpcTradeDoPayload.register()
        // Payloads are handled on the client thread; any kind not matched in handle() is ignored.
        ClientPlayNetworking.registerGlobalReceiver(NpcDataPayload.ID) { p, ctx -> ctx.client().execute { handle(p.kind, p.json) } }
    }

    private fun handle(kind: String, json: String) {
        val mc = class_310.method_1551()
        when (kind) {
            "admin" -> mc.method_1507(NpcAdminScreen(gson.fromJson(json, NpcAdminData::class.java) ?: return))
            "trade" -> {
                // The data is updated before the screen check, so a newly opened screen starts
                // from the new data.
                NpcTradeData.update(json)
                // The trade screens read NpcTradeData each frame, so an open one just shows the new data.
                val cur = mc.field_1755
                // When none of the three trade screens is showing, the main trade screen replaces
                // whatever screen is open.
                if (cur !is NpcTradeScreen && cur !is NpcTradeDealScreen && cur !is NpcPartyPickScreen) mc.method_1507(NpcTradeScreen())
            }
        }
    }
}
