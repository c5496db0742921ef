package dev.melrito.client

import dev.melrito.network.HomesPayload
import dev.melrito.network.MenuConfigPayload
import dev.melrito.network.MenuImageDataPayload
import dev.melrito.network.MenuImagesPayload
import dev.melrito.network.MenuSyncPayload
import dev.melrito.network.OnlinePlayersPayload
import dev.melrito.network.OpenMenuPayload
import dev.melrito.network.RequestOpenMenuPayload
import dev.melrito.network.TpaCancelPayload
import dev.melrito.network.TpaRequestPayload
import dev.melrito.network.toMenuGroup
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_304
import net.minecraft.class_3675
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class MelriToClient : ClientModInitializer {

    private val logger = LoggerFactory.getLogger("IxvoNorMenu/Client")

    companion object {
        lateinit var openMenuKey: class_304
    }

    override fun onInitializeClient() {
        dev.melrito.network.MenuPackets.registerCommon()
        dev.melrito.itemspack.PackPackets.registerCommon()
        dev.melrito.itemspack.client.ItemsPackClientNet.register()
        // Register keybinding (default: G)
        openMenuKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.melrito.open",
                class_3675.class_307.field_1668,
                71,
                "category.melrito"
            )
        )

        // Client tick — check keybinding
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            // Poll for skin changes every tick.
            SkinChangeWatcher.tick(client)

            // Only respond to the toggle key when no screen is currently open.
            // The menu itself is opened by the server via a custom payload; the
            // local key just forwards a request when not already in any screen.
            if (client.field_1755 == null) {
                // Each press is consumed here; the menu only opens when the server replies with
                // OpenMenuPayload.
                if (openMenuKey.method_1436()) {
                    ClientPlayNetworking.send(RequestOpenMenuPayload())
                }
                // While a TPA request is pending and no screen is open, a left
                // click is forwarded to the TPA overlay in scaled coordinates.
                if (FtbClientState.hasPendingTpa() &&
                    client.field_1729.method_1608()) {
                    // The mouse reports window pixels while the overlay lays out in GUI-scaled
                    // units, so dividing by the scale factor maps the click into overlay space,
                    // e.g. x 600 at scale 3 becomes 200.
                    val scale = client.method_22683().method_4495()
                    val mx = (client.field_1729.method_1603() / scale).toInt()
                    val my = (client.field_1729.method_1604() / scale).toInt()
                    dev.melrito.client.TpaHudOverlay.handleClick(mx, my)
                }
            }
        }

        // Self-info (premium / time left) pushed by the server.
        dev.melrito.client.SelfInfoClient.register()
        // This is a second DISCONNECT listener next to the one below; both run on every
        // disconnect.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT
            .register { _, _ -> dev.melrito.client.SelfInfoClient.clear() }

        // Receive menu sync from server
        ClientPlayNetworking.registerGlobalReceiver(MenuSyncPayload.ID) { payload, context ->
            context.client().execute {
                // Runs on the client thread via execute so menu state is never mutated from the
                // network thread while screens read it.
                ClientMenuState.updateFromServer(
                    menuTitle = payload.menuTitle,
                    buttonsPerRow = payload.buttonsPerRow,
                    groupsPerRow = payload.groupsPerRow,
                    maxRows = payload.maxRows,
                    groups = payload.groups.map { it.toMenuGroup() }
                )
            }
        }

        // Receive the menu config from the server and open the client-side
        // edit screen with it.
        ClientPlayNetworking.registerGlobalReceiver(MenuConfigPayload.ID) { payload, context ->
            context.client().execute {
                // The editor screen replaces whatever screen is open, unlike the quick menu which
                // only opens when none is.
                val roots = EditorModel.parse(payload.json)
                context.client().method_1507(MenuEditScreen(roots))
            }
        }

        // Available menu images (names).
        ClientPlayNetworking.registerGlobalReceiver(MenuImagesPayload.ID) { payload, context ->
            context.client().execute { MenuImageCache.setAvailable(payload.names) }
        }
        // A requested menu image's bytes.
        ClientPlayNetworking.registerGlobalReceiver(MenuImageDataPayload.ID) { payload, context ->
            context.client().execute { MenuImageCache.putBytes(payload.name, payload.bytes) }
        }

        // Receive open-menu signal from server
        ClientPlayNetworking.registerGlobalReceiver(OpenMenuPayload.ID) { _, context ->
            context.client().execute {
                // An open request that arrives before the first MenuSyncPayload is dropped rather
                // than showing an empty menu.
                if (!ClientMenuState.isReady) return@execute
                // Opening is skipped while any screen is up, so chat, inventories or the editor
                // are never replaced by the quick menu.
                if (context.client().field_1755 == null) {
                    context.client().method_1507(dev.melrito.client.QuickMenuScreen())
                    MenuSounds.openMenu()
                }
            }
        }

        // Receive online players
        ClientPlayNetworking.registerGlobalReceiver(OnlinePlayersPayload.ID) { payload, context ->
            context.client().execute {
                FtbClientState.updateOnlinePlayers(payload.players)
            }
        }

        // Receive FTB homes data from server
        ClientPlayNetworking.registerGlobalReceiver(HomesPayload.ID) { payload, context ->
            context.client().execute {
                FtbClientState.updateHomes(payload.homes)
            }
        }

        // Receive TPA request — store it as pending; a cancel removes it again.
        ClientPlayNetworking.registerGlobalReceiver(TpaRequestPayload.ID) { payload, context ->
            context.client().execute {
                // Entries are keyed by requester UUID, which is what TpaCancelPayload later uses
                // to remove the same request.
                FtbClientState.addTpaRequest(
                    payload.requesterName, payload.requesterUuid, payload.timeoutSeconds
                )
                logger.debug("TPA request from ${payload.requesterName}")
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(TpaCancelPayload.ID) { payload, context ->
            context.client().execute { FtbClientState.removeTpaRequest(payload.requesterUuid) }
        }

        // On disconnect, clear client state
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            ClientMenuState.clear()
            // Pending TPA requests and cached homes and players are dropped so the click handling
            // in the tick loop sees none after leaving.
            FtbClientState.clear()
            // Also reset the skin-change UI state.
            ChangeSkinState.keepOpen = false
            // Resetting the skin status here keeps an in-progress message from reappearing on the
            // next connection.
            ChangeSkinState.status = ""
            SkinChangeWatcher.cancel()
            // Drop cached menu images.
            MenuImageCache.clear()
        }

        // Register the TPA HUD overlay.
        TpaHudOverlay.register()
        BossPanelBridge.register()

        logger.info("Server Quick Menu client ready!")
    }
}
