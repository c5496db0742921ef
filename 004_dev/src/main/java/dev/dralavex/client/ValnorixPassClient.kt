/*
 * Registers the pass packet types, an unbound key binding and one receiver per server payload,
 * each receiver moving its JSON or message onto the client thread. The open payload reparses the
 * whole state into ClientPassStateHolder and then picks a screen from the parsed season. The
 * progress, full-sync, admin-player and history payloads only update the holder, and the message
 * payload posts to chat. On each tick, presses of the key are turned into open requests, and the
 * server's open payload then drives which screen is shown.
 */
package dev.dralavex.client

import dev.dralavex.client.screens.LeftoverScreen
import dev.dralavex.client.screens.PassBoardScreen
import dev.dralavex.client.screens.PassSounds
import dev.dralavex.network.AdminHistoryPayload
import dev.dralavex.network.AdminPlayersPayload
import dev.dralavex.network.OpenPassPayload
import dev.dralavex.network.PassFullSyncPayload
import dev.dralavex.network.PassMessagePayload
import dev.dralavex.network.PassPackets
import dev.dralavex.network.PassSyncPayload
import dev.dralavex.network.RequestOpenPassPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_304
import net.minecraft.class_3675

@Environment(EnvType.CLIENT)
class ValnorixPassClient : ClientModInitializer {
    /**
     * Assigned in onInitializeClient before the tick listener that reads it is registered, so the
     * listener never sees it unset.
     */
    private lateinit var openKey: class_304

    override fun onInitializeClient() {
        // Runs before any receiver or send below that relies on these payload IDs.
        PassPackets.registerAll()
        openKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.dralavex.open",
                class_3675.class_307.field_1668,
                -1, // ไม่ผูกปุ่ม default ให้ตั้งเอง
                "key.categories.dralavex",
            ),
        )

        ClientPlayNetworking.registerGlobalReceiver(OpenPassPayload.ID) { payload, ctx ->
            val json = payload.json
            // Parsing and screen changes run inside execute, so the holder and the screens are
            // only touched on the client thread.
            ctx.client().execute {
                ClientPassStateHolder.parse(json)
                // A daysLeft of -1 opens LeftoverScreen, while 0 still opens PassBoardScreen.
                val leftover = ClientPassStateHolder.state.season.daysLeft < 0
                val cur = ctx.client().field_1755
                // This is read before method_1507 replaces the screen, so an open payload that
                // arrives while either pass screen is showing swaps the screen silently.
                val wasOpen = cur is PassBoardScreen || cur is LeftoverScreen
                ctx.client().method_1507(if (leftover) LeftoverScreen() else PassBoardScreen())
                // ยังไม่เปิดจอ → เล่นเสียงเปิดเมนู / เปิดทับอยู่แล้ว → เงียบ
                if (!wasOpen) PassSounds.openMenu()
            }
        }

        // รับสถานะความคืบหน้า
        ClientPlayNetworking.registerGlobalReceiver(PassSyncPayload.ID) { payload, ctx ->
            val json = payload.json
            ctx.client().execute { ClientPassStateHolder.applyProgress(json) }
        }

        // รับสถานะฉบับเต็ม — ไม่เปิดจอ
        ClientPlayNetworking.registerGlobalReceiver(PassFullSyncPayload.ID) { payload, ctx ->
            val json = payload.json
            ctx.client().execute { ClientPassStateHolder.parse(json) }
        }

        // รับข้อมูลแอดมิน (รายชื่อผู้เล่น / ประวัติ)
        ClientPlayNetworking.registerGlobalReceiver(AdminPlayersPayload.ID) { payload, ctx ->
            val json = payload.json
            ctx.client().execute { ClientPassStateHolder.parsePlayers(json) }
        }
        ClientPlayNetworking.registerGlobalReceiver(AdminHistoryPayload.ID) { payload, ctx ->
            val json = payload.json
            ctx.client().execute { ClientPassStateHolder.parseHistory(json) }
        }

        // แสดงข้อความที่ได้รับในแชท
        ClientPlayNetworking.registerGlobalReceiver(PassMessagePayload.ID) { payload, ctx ->
            val msg = payload.message
            ctx.client().execute {
                // Empty or whitespace-only messages are dropped rather than posted as a blank chat
                // line.
                if (msg.isBlank()) return@execute
                // If field_1724 is null, the message is discarded without error.
                ctx.client().field_1724?.method_7353(
                    class_2561.method_43470(msg),
                    false,
                )
            }
        }

        ClientTickEvents.END_CLIENT_TICK.register { client ->
            while (openKey.method_1436()) {
                if (client.field_1687 != null) ClientPlayNetworking.send(RequestOpenPassPayload())
            }
        }
    }
}
