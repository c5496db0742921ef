package dev.garbevan.client

import dev.garbevan.client.screens.GachaHistoryScreen
import dev.garbevan.client.screens.GachaOddsScreen
import dev.garbevan.client.screens.GachaMenuScreen
import dev.garbevan.client.screens.GachaSounds
import dev.garbevan.network.GachaConfigSyncPayload
import dev.garbevan.network.GachaDesignatePayload
import dev.garbevan.network.GachaHistoryPayload
import dev.garbevan.network.GachaOddsPayload
import dev.garbevan.network.GachaPackets
import dev.garbevan.network.GachaPositionsPayload
import dev.garbevan.network.GachaRollPayload
import dev.garbevan.network.GachaSpeciesPayload
import dev.garbevan.network.GachaViewRequestPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.event.player.AttackBlockCallback
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_2338
import net.minecraft.class_2561
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class GachaClient : ClientModInitializer {
    private val log: Logger = LoggerFactory.getLogger("GarbeVan/Client")

    override fun onInitializeClient() {
        log.info("Ixvonor Gacha client initialized")
        GachaPackets.registerAll()

        ClientPlayNetworking.registerGlobalReceiver(GachaConfigSyncPayload.ID) { payload, ctx ->
            ctx.client().execute {
                ClientGacha.loadConfig(payload.json)
                // If one of our own screens is already open, this is just a
                // background refresh of the config — don't replace the screen.
                val cur = ctx.client().field_1755
                // Any screen class under the screens package counts as ours, so the sync does not
                // replace a history or odds page.
                if (cur == null || !cur.javaClass.name.startsWith("dev.garbevan.client.screens")) {
                    // Only when no screen of ours is open does the sync open the menu.
                    ctx.client().method_1507(GachaMenuScreen())
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(GachaSpeciesPayload.ID) { payload, ctx ->
            ctx.client().execute { ClientGacha.loadSpecies(payload.json) }
        }

        ClientPlayNetworking.registerGlobalReceiver(GachaPositionsPayload.ID) { payload, ctx ->
            ctx.client().execute { ClientGacha.loadPositions(payload.json) }
        }

        ClientPlayNetworking.registerGlobalReceiver(GachaRollPayload.ID) { payload, ctx ->
            ctx.client().execute {
                val now = System.currentTimeMillis()
                // A new roll replaces any reward still active for the same gacha, and the end time
                // is set from this client's clock.
                ClientGacha.activeRewards[payload.gachaId] = ActiveReward(
                    payload.type,
                    payload.itemNbt,
                    payload.species,
                    payload.shiny,
                    now,
                    now + payload.durationMs,
                )
                // Play the reward animation on the gacha block if it's in the current world.
                val g = ClientGacha.posFor(payload.gachaId)
                val w = ctx.client().field_1687
                // The dimension is compared as the registry key's id string, the same form used
                // for designate and attack, so a gacha in another dimension plays nothing.
                if (g != null && w != null && g.dimension == w.method_27983().method_29177().toString()) {
                    AwReward.playAnimation(
                        w,
                        class_2338(g.x, g.y, g.z),
                        "interact",
                    )
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(GachaOddsPayload.ID) { payload, ctx ->
            ctx.client().execute {
                val cur = ctx.client().field_1755
                val rows = ClientGacha.parseOdds(payload.json)
                // Odds for the gacha already open: refresh it in place instead
                // of stacking a new screen.
                if (cur is GachaOddsScreen && cur.gachaId == payload.gachaId) {
                    // A reply for the odds page already open consumes any pending boost
                    // expectation, so a later straggler is not swallowed by mistake.
                    ClientGacha.clearBoostReply()
                    cur.applyRows(rows)
                    return@execute
                }
                // A boost reply for a gacha whose odds page is no longer open
                // must not pop the odds page over the current screen.
                if (ClientGacha.swallowBoostReply(payload.gachaId)) return@execute
                ctx.client().method_1507(GachaOddsScreen(payload.gachaId, payload.name, rows))
                // Only play the open sound when not switching from another odds page.
                if (cur !is GachaOddsScreen) GachaSounds.openMenu()
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(GachaHistoryPayload.ID) { payload, ctx ->
            ctx.client().execute {
                val rows = ClientGacha.parseHistory(payload.json)
                val cur = ctx.client().field_1755
                if (cur is GachaHistoryScreen && cur.gachaId == payload.gachaId) {
                    cur.applyPage(payload.page, rows, payload.total)
                } else if (payload.page == 0) {
                    ctx.client().method_1507(
                        GachaHistoryScreen(payload.gachaId, payload.name, rows, payload.total)
                    )
                }
            }
        }

        // Designate-mode: while armed, the next right-click on a block picks the
        // gacha there instead of placing/using. We swallow the interact so no
        // block is actually placed.
        UseBlockCallback.EVENT.register { player, world, hand, hit ->
            if (world.field_9236 && hand == class_1268.field_5808 && ClientGacha.designateMode) {
                // Designate mode is disarmed before sending, so one right-click designates exactly
                // one block.
                ClientGacha.designateMode = false
                val dim = world.method_27983().method_29177().toString()
                val pos = hit.method_17777()
                ClientPlayNetworking.send(GachaDesignatePayload(dim, pos.method_10263(), pos.method_10264(), pos.method_10260()))
                player.method_7353(
                    class_2561.method_43470(
                        "§6[Gacha] §aเลือกบล็อค §f${pos.method_10263()}, ${pos.method_10264()}, ${pos.method_10260()}§a เป็นกาชา"
                    ),
                    true,
                )
                // Returning this result consumes the interaction, so no block is placed or used.
                class_1269.field_5812
            } else class_1269.field_5811
        }

        // Left-click (attack) on a registered gacha block requests its odds
        // page. The attack is consumed on the client so the player doesn't
        // dig the block.
        AttackBlockCallback.EVENT.register { _, world, _, pos, _ ->
            if (!world.field_9236) return@register class_1269.field_5811
            // This dimension string must match the form stored in positions, or no gacha block is
            // ever found.
            val dim = world.method_27983().method_29177().toString()
            val g = ClientGacha.positions.firstOrNull {
                it.dimension == dim && it.x == pos.method_10263() && it.y == pos.method_10264() && it.z == pos.method_10260()
            } ?: return@register class_1269.field_5811
            // Fresh open: a straggler boost reply must not pop this gacha's
            // odds page over the menu.
            ClientGacha.clearBoostReply()
            ClientPlayNetworking.send(GachaViewRequestPayload(g.id))
            // Consumes the attack so the block is not mined; clicks on other blocks pass through
            // unchanged.
            class_1269.field_5812
        }

        // Only the reward renderer is reset on disconnect; the data held in ClientGacha is kept
        // until the server sends new data.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            GachaRewardRenderer.reset()
        }

        GachaRewardRenderer.register()
    }
}
