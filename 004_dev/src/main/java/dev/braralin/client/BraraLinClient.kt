/*
 * Client entry point for a ranked-match feature: on client start it registers one receiver per
 * server payload and a HUD render callback. Each receiver does its work inside
 * ctx.client().execute. There it writes fields of the shared ClientRankState object, then opens a
 * screen through method_1507, calls onDataSync on a current RankScreen, or sends a chat line. The
 * matchmaking flags inQueue, matchFound and matchFoundAt are set and cleared by the queued,
 * match-found, select-battle, result and cancel packets. The HUD callback reads those same flags
 * every frame to draw a status line while no RankScreen is current. RankPackets.registerAll runs
 * before any receiver is registered.
 */
package dev.braralin.client

import com.google.gson.reflect.TypeToken
import dev.braralin.client.screens.BattleResultScreen
import dev.braralin.client.screens.MainRankScreen
import dev.braralin.client.screens.MatchmakingScreen
import dev.braralin.client.screens.RankScreen
import dev.braralin.client.screens.SeasonRewardClaimScreen
import dev.braralin.client.screens.SelectBattleScreen
import dev.braralin.client.screens.StartSelectPopup
import dev.braralin.network.AdminDataSyncPayload
import dev.braralin.network.BattleCancelledPayload
import dev.braralin.network.BattleResultPayload
import dev.braralin.network.CloseRankScreenPayload
import dev.braralin.network.CurrencyListSyncPayload
import dev.braralin.network.MatchFoundPayload
import dev.braralin.network.MatchReadyUpdatePayload
import dev.braralin.network.MatchmakingStatusPayload
import dev.braralin.network.OpenRankMenuPayload
import dev.braralin.network.OpenSelectBattlePayload
import dev.braralin.network.OpenStartSelectPayload
import dev.braralin.network.RankPackets
import dev.braralin.network.RewardTableSyncPayload
import dev.braralin.network.SeasonHistorySyncPayload
import dev.braralin.network.SeasonRewardClaimPayload
import dev.braralin.network.SelectBattleUpdatePayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_2561
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
class BraraLinClient : ClientModInitializer {

    /**
     * Everything is registered in this one pass. The receivers only store state and switch
     * screens, so none of their bodies run until the server sends the matching payload or the HUD
     * renders.
     */
    override fun onInitializeClient() {
        RankPackets.registerAll()
        // ── เปิดเมนูหลัก Ranked (ส่ง JSON ทั้งชุดมา parse ที่นี่) ──
        ClientPlayNetworking.registerGlobalReceiver(OpenRankMenuPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // The menu JSON is parsed into ClientRankState before MainRankScreen is
                // constructed, so the state is already filled when the screen object is created.
                ClientRankState.parseOpenMenu(payload.jsonData)
                ctx.client().method_1507(MainRankScreen())
                RankSounds.openMenu()
            }
        }

        // ── สถานะ matchmaking ──
        ClientPlayNetworking.registerGlobalReceiver(MatchmakingStatusPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // Status strings other than the three handled cases are ignored with no state
                // change. QUEUED and ARENA_WAIT set the same flags, and both open
                // MatchmakingScreen only when field_1755 is not already one, so a repeated status
                // keeps the existing instance.
                when (payload.status) {
                    "QUEUED" -> {
                        ClientRankState.inQueue    = true
                        ClientRankState.matchFound = false
                        if (ctx.client().field_1755 !is MatchmakingScreen)
                            ctx.client().method_1507(MatchmakingScreen())
                    }
                    "CANCELLED" -> {
                        ClientRankState.inQueue       = false
                        ClientRankState.matchFound    = false
                        // Zeroing matchFoundAt makes the next MatchFoundPayload count as a new
                        // match and restart the countdown. Only a current MatchmakingScreen is
                        // replaced with MainRankScreen; any other screen is left alone.
                        ClientRankState.matchFoundAt  = 0L
                        if (ctx.client().field_1755 is MatchmakingScreen)
                            ctx.client().method_1507(MainRankScreen())
                    }
                    "ARENA_WAIT" -> {
                        ClientRankState.inQueue    = true
                        ClientRankState.matchFound = false
                        if (ctx.client().field_1755 !is MatchmakingScreen)
                            ctx.client().method_1507(MatchmakingScreen())
                    }
                }
            }
        }

        // ── Match Found ──
        ClientPlayNetworking.registerGlobalReceiver(MatchFoundPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // Reset timer if this is a new match (different opponent or first time)
                val isNewMatch = ClientRankState.matchFoundAt == 0L ||
                                 ClientRankState.opponentUuid != payload.opponentUuid
                ClientRankState.matchFound   = true
                ClientRankState.opponentName = payload.opponentName
                ClientRankState.opponentUuid = payload.opponentUuid
                // A repeated packet with the same opponentUuid keeps matchFoundAt and both ready
                // flags, so the readySecondsLeft countdown continues instead of restarting. For
                // example, a resend five seconds in still uses the earlier start time.
                if (isNewMatch) {
                    ClientRankState.matchFoundAt  = System.currentTimeMillis()
                    ClientRankState.myReady       = false
                    ClientRankState.opponentReady = false
                }
                val screen = ctx.client().field_1755
                // An existing MatchmakingScreen is told through onMatchFound instead of being
                // replaced, so it keeps its instance. From any other screen, or from null, a fresh
                // MatchmakingScreen is opened.
                if (screen is MatchmakingScreen) {
                    screen.onMatchFound()
                } else {
                    ctx.client().method_1507(MatchmakingScreen())
                }
            }
        }

        // ── Ready update ──
        ClientPlayNetworking.registerGlobalReceiver(MatchReadyUpdatePayload.ID) { payload, ctx ->
            ctx.client().execute {
                // Only the flags are stored and no screen is notified. Screens and the HUD see the
                // new values the next time they read ClientRankState.
                ClientRankState.myReady       = payload.myReady
                ClientRankState.opponentReady = payload.opponentReady
            }
        }

        // ── เลือกแบทเทิล ──
        ClientPlayNetworking.registerGlobalReceiver(OpenSelectBattlePayload.ID) { payload, ctx ->
            ctx.client().execute {
                // Clearing inQueue and matchFound here also stops the HUD line, since it draws
                // only while one of them is true.
                ClientRankState.inQueue           = false
                ClientRankState.matchFound        = false
                ClientRankState.matchFoundAt      = 0L
                ClientRankState.parseSelectBattle(payload.jsonData)
                ctx.client().method_1507(SelectBattleScreen())
            }
        }

        // This follows the same pattern as the ready update, but for the battle-selection flags,
        // which are separate from the match-found ready flags.
        ClientPlayNetworking.registerGlobalReceiver(SelectBattleUpdatePayload.ID) { payload, ctx ->
            ctx.client().execute {
                ClientRankState.mySelectReady       = payload.myReady
                ClientRankState.opponentSelectReady = payload.opponentReady
            }
        }

        // ── StartSelect (ตั้งมันนี่) ──
        ClientPlayNetworking.registerGlobalReceiver(OpenStartSelectPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // The current field_1755 value, which may be null, is passed to the
                // StartSelectPopup constructor before the popup replaces it.
                ClientRankState.parseStartSelect(payload.jsonData)
                val current = ctx.client().field_1755
                ctx.client().method_1507(StartSelectPopup(current))
            }
        }

        // ── ผลการแข่ง ──
        ClientPlayNetworking.registerGlobalReceiver(BattleResultPayload.ID) { payload, ctx ->
            ctx.client().execute {
                ClientRankState.lastResultWinnerName    = payload.winnerName
                ClientRankState.lastResultLoserName     = payload.loserName
                ClientRankState.lastResultIsDraw        = payload.isDraw
                ClientRankState.lastResultPointChange   = payload.myPointChange
                ClientRankState.lastResultNewTier       = payload.myNewTier
                ClientRankState.lastResultNewPoints     = payload.myNewPoints
                // Besides storing the result, this clears the queue, match and ready flags.
                // mySelectReady and opponentSelectReady are left unchanged here.
                ClientRankState.inQueue                 = false
                ClientRankState.matchFound              = false
                ClientRankState.matchFoundAt            = 0L
                ClientRankState.myReady                 = false
                ClientRankState.opponentReady           = false
                val current = ctx.client().field_1755
                // เปิด BattleResultScreen; ถ้าเปิดเมนูอื่นอยู่ให้แจ้ง chat แทน
                val canOpen = current == null || current is RankScreen
                if (canOpen) {
                    ctx.client().method_1507(BattleResultScreen())
                } else {
                    ctx.client().field_1724?.method_7353(
                        class_2561.method_43470("§6[Ranked] §fจบ battle แล้ว — กด §aG §fเพื่อดูคะแนนใหม่"),
                        false
                    )
                }
            }
        }

        // ── ของรางวัลจบซีซั่น ──
        ClientPlayNetworking.registerGlobalReceiver(SeasonRewardClaimPayload.ID) { payload, ctx ->
            ctx.client().execute {
                ClientRankState.pendingSeasonNumber  = payload.seasonNumber
                ClientRankState.pendingSeasonRank    = payload.playerRank
                // A new Gson instance is built for each packet. A null result from fromJson is
                // replaced with an empty list, so pendingSeasonRewards is non-null after this
                // handler.
                val gson = com.google.gson.GsonBuilder().create()
                ClientRankState.pendingSeasonRewards =
                    gson.fromJson(payload.jsonRewards, object : TypeToken<List<ClientRewardItemData>>() {}.type) ?: emptyList()
                ctx.client().method_1507(SeasonRewardClaimScreen())
            }
        }

        // ── ยกเลิก battle ──
        ClientPlayNetworking.registerGlobalReceiver(BattleCancelledPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // เคลียร์ state ทุกอย่าง
                ClientRankState.inQueue             = false
                ClientRankState.matchFound          = false
                ClientRankState.matchFoundAt        = 0L
                ClientRankState.myReady             = false
                ClientRankState.opponentReady       = false
                ClientRankState.mySelectReady       = false
                ClientRankState.opponentSelectReady = false
                // แจ้งเหตุผลใน chat
                val player = ctx.client().field_1724
                // Blank or whitespace-only reasons send nothing to chat. method_1507(null) still
                // runs afterwards, even when field_1724 is null.
                if (player != null && payload.reason.isNotBlank()) {
                    player.method_7353(class_2561.method_43470("§c" + payload.reason), false)
                }
                // ปิด screen
                ctx.client().method_1507(null)
            }
        }

        // ── Admin: รายการสกุลเงินทั้งหมด ──
        ClientPlayNetworking.registerGlobalReceiver(CurrencyListSyncPayload.ID) { payload, ctx ->
            ctx.client().execute {
                ClientRankState.availableCurrencies = payload.keys
                // currencyMeta is built by index across three parallel lists. Each key pairs with
                // the symbol and colors entry at the same index, with fallbacks when a list is
                // shorter. For example, keys [gold, gem], symbols [G] and colors [] give gold to
                // (G, 0xFFFFFF) and gem to an empty symbol with 0xFFFFFF. Symbols or colors beyond
                // the key count are ignored.
                ClientRankState.currencyMeta = payload.keys.indices.associate { i ->
                    payload.keys[i] to ((payload.symbols.getOrNull(i) ?: "") to (payload.colors.getOrNull(i) ?: 0xFFFFFF))
                }
                (ctx.client().field_1755 as? RankScreen)?.onDataSync()
            }
        }

        // ── ประวัติซีซั่น ──
        ClientPlayNetworking.registerGlobalReceiver(SeasonHistorySyncPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // As with the season rewards, a null from fromJson becomes an empty list, so
                // adminSeasonHistory always holds a list after this runs.
                val gson3 = com.google.gson.GsonBuilder().create()
                ClientRankState.adminSeasonHistory =
                    gson3.fromJson(payload.jsonData, object : TypeToken<List<ClientSeasonSnapshot>>() {}.type) ?: emptyList()
                (ctx.client().field_1755 as? RankScreen)?.onDataSync()
            }
        }

        // ── ปิดเมนู Ranked ทันที ──
        ClientPlayNetworking.registerGlobalReceiver(CloseRankScreenPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // method_1507(null) runs before the chat line here, the reverse of the
                // BattleCancelledPayload handler. The reason is sent only when it is non-blank and
                // field_1724 is non-null.
                ctx.client().method_1507(null)
                if (payload.reason.isNotBlank()) {
                    ctx.client().field_1724?.method_7353(class_2561.method_43470("§c" + payload.reason), false)
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(RewardTableSyncPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // The parsed reward table stays in ClientRankState. onDataSync is called only when
                // the current screen is a RankScreen; otherwise the data waits until a screen
                // reads it.
                ClientRankState.parseRewardTable(payload.jsonData)
                (ctx.client().field_1755 as? RankScreen)?.onDataSync()
            }
        }

        // ── Admin: sync ข้อมูลทั้งหมด ──
        ClientPlayNetworking.registerGlobalReceiver(AdminDataSyncPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // The admin sync handler works the same way as the reward table handler: it parses
                // first, then notifies a current RankScreen only.
                ClientRankState.parseAdminData(payload.jsonData)
                (ctx.client().field_1755 as? RankScreen)?.onDataSync()
            }
        }

        // ── HUD Overlay — แสดง matchmaking/ready status ตลอดเวลา แม้ไม่ได้อยู่ใน screen ──
        HudRenderCallback.EVENT.register { context, _ ->
            val mc = class_310.method_1551()
            // Nothing is drawn while field_1724 is null or field_1690.field_1842 is set. The next
            // two checks also skip drawing when neither inQueue nor matchFound holds, or while a
            // RankScreen is current, so the overlay appears only outside the ranked screens.
            if (mc.field_1724 == null) return@register
            if (mc.field_1690.field_1842) return@register

            if (!ClientRankState.inQueue && !ClientRankState.matchFound) return@register
            if (mc.field_1755 is RankScreen) return@register

            val txt: String
            if (ClientRankState.matchFound) {
                // The ready countdown comes from readySecondsLeft. Ten seconds or fewer switch the
                // number's format code from §e to §c, so 11 is shown with §e and 10 with §c.
                val sec = ClientRankState.readySecondsLeft()
                val secColor = if (sec <= 10L) "§c" else "§e"
                txt = "§aMatch Found! §fกด §eG §fแล้วกด §aReady §8· ${secColor}${sec}s"
            } else {
                // The dot count cycles from one to four every 1600 ms. For a time value of 1,000
                // ms, 1000 / 400 = 2, then 2 % 4 = 2, plus 1 gives three dots.
                val dots = ".".repeat(((System.currentTimeMillis() / 400) % 4).toInt() + 1)
                txt = "§eMatchmaking$dots"
            }

            val tr = mc.field_1772
            val w  = tr.method_1727(txt)
            // Text is centred from its measured width: a method_51421 value of 320 and w of 100
            // give x = 110. y sits 60 below the method_51443 value.
            val x  = (context.method_51421() - w) / 2
            val y  = context.method_51443() - 60

            // The rectangle extends 4 past the text on each side, 3 above y and field_2000 + 2
            // below it. It is filled before method_25303 draws the text on top of it.
            context.method_25294(x - 4, y - 3, x + w + 4, y + tr.field_2000 + 2, 0x99000000.toInt())
            context.method_25303(tr, txt, x, y, 0xFFFFFF)
        }
    }
}
