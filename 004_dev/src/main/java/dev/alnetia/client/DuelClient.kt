/*
 * Runs the client side of duels. State packets update DuelState on the client thread, and the
 * selection screens are then switched to match the new select step. Open packets show the hub
 * unless a duel screen is already open. A check at the end of each tick compares this tick with
 * the last and sends "close" once when the player leaves a duel screen. Disconnecting resets both
 * the shared state and that flag.
 */
package dev.alnetia.client

import dev.alnetia.network.DuelOpenPayload
import dev.alnetia.network.DuelPackets
import dev.alnetia.network.DuelStatePayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/**
 * 客户端入口:接收状态/开屏包驱动屏幕,并保证关屏回报。
 * SELECTING 时的队伍/首发选择界面由 syncSelectScreen 按 step 自动切换。
 */
@Environment(EnvType.CLIENT)
class DuelClient : ClientModInitializer {

    /** 上一 tick 是否处于竞斗屏幕,用于检测「关到普通界面」并回报 close。 */
    private var wasOnDuelScreen = false

    override fun onInitializeClient() {
        DuelPackets.registerAll()

        ClientPlayNetworking.registerGlobalReceiver(DuelStatePayload.ID) { packet, ctx ->
            ctx.client().execute {
                // State is applied before syncSelectScreen, so the step read there is the new one.
                DuelState.apply(packet.json)
                syncSelectScreen(ctx.client())
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(DuelOpenPayload.ID) { _, ctx ->
            ctx.client().execute {
                val cur = ctx.client()
                if (cur.field_1755 !is DuelScreenBase) {
                    cur.method_1507(DuelHubScreen(null))
                }
            }
        }

        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { mc ->
            val onScreen = mc.field_1755 is DuelScreenBase
            // This fires only on the change from a duel screen to any other screen, so "close" is
            // sent once and not on every tick.
            if (wasOnDuelScreen && !onScreen) {
                // 玩家刚关掉竞斗界面:通知服务端「界面关了」。
                DuelState.send("close")
            }
            wasOnDuelScreen = onScreen
        })

        ClientPlayConnectionEvents.DISCONNECT.register(ClientPlayConnectionEvents.Disconnect { _, _ ->
            DuelState.clear()
            // This reset stops the first tick after a reconnect from sending "close" for the old
            // session's screen.
            wasOnDuelScreen = false
        })
    }

    // SELECTING 时若当前屏幕不是与 step 匹配的选择界面,切到对应一屏
    // (队伍选择 / 首发选择两屏分开)。
    private fun syncSelectScreen(mc: class_310) {
        val step = DuelState.select?.step
        val screen = mc.field_1755
        when {
            step == null -> {
                // 选择阶段已结束:若还停在选择界面,关掉并回报;不动其它屏幕
                if (screen is DuelTeamSelectScreen || screen is DuelLeadSelectScreen) {
                    mc.method_1507(null)
                    DuelState.send("close")
                }
            }
            // Any step of 1 or below, including 0 and negative values, shows team selection. Step
            // 2 and above falls to lead selection.
            step <= 1 -> if (screen !is DuelTeamSelectScreen) mc.method_1507(DuelTeamSelectScreen())
            else -> if (screen !is DuelLeadSelectScreen) mc.method_1507(DuelLeadSelectScreen())
        }
    }
}
