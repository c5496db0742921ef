/*
 * Client startup wiring for the backpack mod. It registers item renderers, a player feature layer
 * and a tooltip factory, plus receivers that copy server packets into shared client state:
 * BackpackClientFlags, BackVisualState, BbModelStore, BpModelDownloader and BackpackBagView. Most
 * receivers defer their work with ctx.client().execute, so that state is written on the client
 * thread. A per-tick hook advances the model download queue, and the disconnect hook puts every
 * shared value back to its starting default so that nothing carries over to the next server.
 */
package dev.bridenex.client

import com.google.gson.Gson

import dev.bridenex.BackpackApi
import dev.bridenex.BackpackClientFlags
import dev.bridenex.BackpackTooltipData
import dev.bridenex.BpModelInfo
import dev.bridenex.network.BpAdminSyncPayload
import dev.bridenex.network.BpAdminViewPayload
import dev.bridenex.network.BpBackVisualPayload
import dev.bridenex.network.BpModelChunkPayload
import dev.bridenex.network.BpModelManifestPayload
import dev.bridenex.network.BpOpenAdminPayload
import dev.bridenex.network.BpStatePayload
import dev.bridenex.network.BpVisualBulkPayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback
import net.minecraft.class_1007

@Environment(EnvType.CLIENT)
class BackpackClient : ClientModInitializer {
    /**
     * One Gson instance, shared by the bulk-visual and model-manifest receivers.
     */
    private val gson = Gson()

    override fun onInitializeClient() {
        BackpackApi.registerItem()
        // Renderer item cho balo và nâng cấp.
        BuiltinItemRendererRegistry.INSTANCE
            .register(BackpackApi.BACKPACK, BackpackItemRenderer)
        // The same BackpackItemRenderer object draws both the backpack item and the upgrade item.
        BuiltinItemRendererRegistry.INSTANCE
            .register(BackpackApi.UPGRADE, BackpackItemRenderer)

        // S2C: sync UI state balo (slot/cap/page/used/stuck/equipped/autoStore/panelOpen/tên trang).
        ClientPlayNetworking.registerGlobalReceiver(BpStatePayload.ID) { p, ctx ->
            ctx.client().execute {
                // All of these fields are assigned in one execute block, so the client thread sees
                // one packet's values applied together.
                BackpackClientFlags.slots = p.slots
                BackpackClientFlags.cap = p.cap
                BackpackClientFlags.page = p.page
                BackpackClientFlags.used = p.used
                BackpackClientFlags.stuck = p.stuck
                BackpackClientFlags.panelOpen = p.panelOpen
                BackpackClientFlags.autoStore = p.autoStore
                BackpackClientFlags.equipped = p.equipped
                BackpackClientFlags.viewingOther = p.viewingOther
                BackpackClientFlags.premiumPage = p.premiumPage
                // This always builds exactly five names. Missing entries become "" and extras are
                // dropped. For example, names ["A","B"] becomes ["A","B","","",""].
                BackpackClientFlags.pageNames = Array(5) { i -> p.names.getOrElse(i) { "" } }
            }
        }
        // Admin xem túi người chơi khác.
        ClientPlayNetworking.registerGlobalReceiver(BpAdminViewPayload.ID) { p, _ ->
            BackpackClientFlags.adminViewPending = p.active
            // Ending the view resets the sync id to -1, the same value the disconnect hook uses.
            if (!p.active) BackpackClientFlags.adminViewSyncId = -1
            BackpackBagView.apply(
                p.active, p.backup, p.title, p.info, p.unlocked, p.pages, p.page,
            )
        }
        // S2C: mở màn hình admin.
        ClientPlayNetworking.registerGlobalReceiver(BpOpenAdminPayload.ID) { _, ctx ->
            ctx.client().execute { ctx.client().method_1507(BackpackAdminScreen(ctx.client().field_1755)) }
        }
        // S2C: dữ liệu JSON cho màn hình party/admin đang mở.
        ClientPlayNetworking.registerGlobalReceiver(BpAdminSyncPayload.ID) { p, ctx ->
            ctx.client().execute {
                // A snapshot only takes effect if a matching screen is open; otherwise it is
                // dropped. A party screen accepts only kind "party". Any other kind reaches the
                // admin screen's onSync only when that screen is open.
                val scr = ctx.client().field_1755
                if (scr is BackpackPartyScreen && p.kind == "party") scr.onSnapshot(p.json)
                else if (scr is BackpackAdminScreen) scr.onSync(p.kind, p.json)
            }
        }
        // S2C: sync skin/model balo của 1 player → cập nhật BackVisualState.
        ClientPlayNetworking.registerGlobalReceiver(BpBackVisualPayload.ID) { p, ctx ->
            ctx.client().execute {
                // Each packet becomes a single BackVisual built from its fields.
                BackVisualState.put(
                    BackVisual(p.playerUuid, p.tierId, p.visible, p.color, p.model),
                )
            }
        }
        // S2C bulk: nhiều BackVisual (JSON) một lần.
        ClientPlayNetworking.registerGlobalReceiver(BpVisualBulkPayload.ID) { p, ctx ->
            ctx.client().execute {
                // The whole array is parsed before any put runs. Bad JSON is swallowed and stores
                // nothing, and a null result is skipped by ?.
                try {
                    gson.fromJson(p.json, Array<BackVisual>::class.java)
                        ?.forEach { BackVisualState.put(it) }
                } catch (_: Exception) {}
            }
        }
        // S2C: manifest model.
        ClientPlayNetworking.registerGlobalReceiver(BpModelManifestPayload.ID) { p, ctx ->
            ctx.client().execute {
                try {
                    val arr = gson.fromJson(p.json, Array<BpModelInfo>::class.java)
                    // A null parse becomes an empty list, so onManifest is still called.
                    BbModelStore.onManifest(arr?.toList() ?: emptyList())
                } catch (_: Exception) {}
            }
        }
        // S2C: chunk nội dung file model.
        ClientPlayNetworking.registerGlobalReceiver(BpModelChunkPayload.ID) { p, ctx ->
            ctx.client().execute { BpModelDownloader.onChunk(p) }
        }
        // Mỗi client tick: xử lý hàng chờ tải model.
        ClientTickEvents.END_CLIENT_TICK
            .register { BpModelDownloader.tick() }

        // Reset state khi thoát/đổi server.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            BpModelDownloader.onDisconnect()
            // The order here resets the downloader and the model store first, then the flags, the
            // bag view and the admin state.
            BbModelStore.clear()
            BackpackClientFlags.slots = 0
            // Cap goes back to 270, and autoStore and panelOpen go back to true. The other
            // counters return to 0, false or "".
            BackpackClientFlags.cap = 270
            BackpackClientFlags.page = 0
            BackpackClientFlags.used = 0
            BackpackClientFlags.stuck = 0
            BackpackClientFlags.equipped = false
            BackpackClientFlags.autoStore = true
            BackpackClientFlags.panelOpen = true
            BackpackClientFlags.viewingOther = ""
            BackpackClientFlags.premiumPage = false
            BackpackClientFlags.hideStorageSlots = false
            BackpackClientFlags.adminViewPending = false
            BackpackClientFlags.adminViewSyncId = -1
            BackpackBagView.clear()
            BackpackClientFlags.pageNames = Array(5) { "" }
            BackpackAdminState.snapshot = null
            BackpackAdminState.selectedName = null
            BackpackAdminState.players = emptyList()
        }

        // Feature layer trên model người chơi (chỉ player renderer).
        LivingEntityFeatureRendererRegistrationCallback.EVENT
            .register { _, er, h, _ ->
                if (er is class_1007) {
                    // A feature is attached only to renderers that are class_1007; every other
                    // living-entity renderer is left unchanged.
                    h.register(BackpackFeatureRenderer(er))
                }
            }

        // Returns null for any tooltip data that is not BackpackTooltipData, so this callback
        // supplies no component for it.
        TooltipComponentCallback.EVENT.register { data ->
            if (data is BackpackTooltipData) BackpackTooltipComponent(data) else null
        }
    }
}
