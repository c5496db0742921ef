/*
 * Wires up the client side of the banner feature at startup. It registers packet types, then
 * installs receivers that decode server payloads on the client thread into ClientBanner and
 * ClientBannerConfig state or into open screens. It also adds a block-use hook that reports roll
 * clicks to the server, and renderers for the block entity and its items.
 * BannerPackets.registerAll() is called before any receiver or callback is registered. The screens
 * read the state the receivers write.
 */
package dev.midarex.client

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dev.midarex.block.BannerBlock
import dev.midarex.block.BannerBlocks
import dev.midarex.client.screens.BannerMenuScreen
import dev.midarex.client.screens.HistorySectionScreen
import dev.midarex.network.BannerConfigSyncPayload
import dev.midarex.network.BannerFeaturedPayload
import dev.midarex.network.BannerHistoryPayload
import dev.midarex.network.BannerMenuDataPayload
import dev.midarex.network.BannerPackets
import dev.midarex.network.BannerPityPayload
import dev.midarex.network.BannerRollClickPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.minecraft.class_1269
import net.minecraft.class_310

import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class BannerClient : ClientModInitializer {
    override fun onInitializeClient() {
        BannerPackets.registerAll()

        // The block shows in the creative tab only when not playing singleplayer.
        BannerBlocks.setCreativeTabVisible { !class_310.method_1551().method_1542() }

        // Featured roster, drop rates and icon scales from the server.
        ClientPlayNetworking.registerGlobalReceiver(BannerFeaturedPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // Each of the three maps is parsed on its own: malformed JSON or a JSON null gives
                // an empty map for that field only. So a bad ratesJson leaves featured and scales
                // filled.
                ClientBanner.featured = try {
                    Gson().fromJson<Map<String, String>>(payload.json, object : TypeToken<Map<String, String>>() {}.type) ?: emptyMap()
                } catch (e: Exception) {
                    emptyMap()
                }
                ClientBanner.rates = try {
                    Gson().fromJson<Map<String, Double>>(payload.ratesJson, object : TypeToken<Map<String, Double>>() {}.type) ?: emptyMap()
                } catch (e: Exception) {
                    emptyMap()
                }
                ClientBanner.scales = try {
                    Gson().fromJson<Map<String, Float>>(payload.scalesJson, object : TypeToken<Map<String, Float>>() {}.type) ?: emptyMap()
                } catch (e: Exception) {
                    emptyMap()
                }
            }
        }

        // On receiving config from the server, open the menu unless one of this mod's
        // screens is already showing.
        ClientPlayNetworking.registerGlobalReceiver(BannerConfigSyncPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // The config is stored before the screen decision, so a BannerMenuScreen opened
                // here is created after the new config is in place.
                ClientBannerConfig.load(payload.json)
                val cur = ctx.client().field_1755
                // The match is by class-name prefix, so any screen class in
                // dev.midarex.client.screens or a subpackage counts. When no screen is open, cur
                // is null and the menu opens.
                val keepCurrent = cur != null && cur.javaClass.name.startsWith("dev.midarex.client.screens")
                if (!keepCurrent) ctx.client().method_1507(BannerMenuScreen())
            }
        }

        // This replaces the pity rows held in ClientBannerConfig; malformed JSON clears them to an
        // empty list.
        ClientPlayNetworking.registerGlobalReceiver(BannerMenuDataPayload.ID) { payload, ctx ->
            ctx.client().execute { ClientBannerConfig.loadMenuData(payload.pityJson) }
        }

        // History page arrived while the history screen is open -> render it.
        ClientPlayNetworking.registerGlobalReceiver(BannerHistoryPayload.ID) { payload, ctx ->
            ctx.client().execute {
                val cur = ctx.client().field_1755
                // A page that arrives while some other screen, or none, is showing is dropped
                // rather than queued.
                if (cur is HistorySectionScreen) {
                    cur.applyPage(payload.page, ClientBannerConfig.parseHistory(payload.json), payload.total)
                }
            }
        }

        // Server pushed the player's pity count and threshold.
        ClientPlayNetworking.registerGlobalReceiver(BannerPityPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // Both values are written in one task on the client thread, so code on that thread
                // never sees a count from one payload paired with a threshold from another.
                ClientBanner.pityCount = payload.count
                ClientBanner.pityThreshold = payload.threshold
            }
        }

        // Right-clicking the banner block sends the clicked roll target to the server;
        // anything else passes through.
        UseBlockCallback.EVENT.register { _, world, _, hit ->
            if (!world.field_9236) return@register class_1269.field_5811
            // If this payload cannot be sent, the click passes through instead of being sent.
            if (!ClientPlayNetworking.canSend(BannerRollClickPayload.ID)) return@register class_1269.field_5811
            // Any exception from rollTargetAt becomes null, and a null target also lets the click
            // pass through.
            val p = runCatching { BannerBlock.rollTargetAt(world, hit) }.getOrNull()
                ?: return@register class_1269.field_5811
            // The packet carries a string id taken from the world plus the three integer
            // coordinates of p, which together identify the clicked target.
            ClientPlayNetworking.send(
                BannerRollClickPayload(
                    world.method_27983().method_29177().toString(), p.method_10263(), p.method_10264(), p.method_10260()))
            // This result differs from the pass-through cases above and is returned only after the
            // packet has been sent.
            class_1269.field_5812
        }

        // Render the in-world banner.
        BlockEntityRendererRegistry.register(BannerBlocks.BLOCK_ENTITY) { BannerBlockRenderer() }

        // Render the block items through BannerItemRenderer; only the first failure is logged.
        val log = LoggerFactory.getLogger("MidaRex")
        // One renderer instance and one wrapper lambda are shared by every registered item.
        val itemRenderer = BannerItemRenderer()
        // loggedErr is captured by the lambda and shared across all items. After the first throw
        // from any item, later failures are still swallowed but go unlogged.
        var loggedErr = false
        val dyn = BuiltinItemRendererRegistry.DynamicItemRenderer {
                stack, mode, mStack, vcp, light, overlay ->
            try {
                itemRenderer.method_3166(stack, mode, mStack, vcp, light, overlay)
            } catch (t: Throwable) {
                if (!loggedErr) { loggedErr = true; log.error("[ICON] item render threw", t) }
            }
        }
        // Every entry in BannerBlocks.ITEMS is registered with the same wrapper.
        for (item in BannerBlocks.ITEMS.values) {
            BuiltinItemRendererRegistry.INSTANCE.register(item, dyn)
        }
        log.info("Banner client initialized")
    }
}
