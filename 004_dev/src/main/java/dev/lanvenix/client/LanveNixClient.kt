/*
 * Registers the shop's payload types on the client and routes each incoming payload onto the
 * client thread. There, each one updates ClientShopState, opens the shop screen or prints a
 * transaction message. An open request shows nothing until a sync has arrived, because the open
 * handler checks isReady and only update sets it. A sync also resets premium pricing to zero, so a
 * premium payload only sticks if it arrives after the sync. Disconnecting clears the shared state,
 * so the next session starts unready.
 */
package dev.lanvenix.client

import dev.lanvenix.network.OpenShopPayload
import dev.lanvenix.network.ShopNetwork
import dev.lanvenix.network.ShopSyncPayload
import dev.lanvenix.network.TransactionResultPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class LanveNixClient : ClientModInitializer {
    private val logger = LoggerFactory.getLogger("Lanvenix/Client")

    override fun onInitializeClient() {
        // Registration runs before the receivers below, which are keyed by these payload IDs.
        ShopPremiumPayload.register()
        ShopNetwork.registerAll()

        ClientPlayNetworking.registerGlobalReceiver(ShopSyncPayload.ID) { p, ctx ->
            ctx.client().execute {
                ClientShopState.update(
                    p.shopTitle, p.itemsPerRow, p.maxRows, p.isOwner,
                    p.sellBackEnabled, p.searchEnabled, p.currencySymbol, p.balance,
                    p.categories, p.availableCurrencies
                )
                // Set after update because update never touches discountPercent; until this line
                // the previous sync's discount is still in place.
                ClientShopState.discountPercent = p.discountPercent
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(ShopPremiumPayload.ID) { p, ctx ->
            ctx.client().execute {
                ClientShopState.setPremium(
                    p.discountPercent, p.sellBonusPercent, p.categoryIds
                )
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(OpenShopPayload.ID) { _, ctx ->
            ctx.client().execute {
                // Never open an empty/stale menu before the server's
                // ShopSyncPayload has arrived.
                if (!ClientShopState.isReady) return@execute
                // Only opens when the current screen field is empty, so an open request never
                // replaces a screen the player is already using.
                if (ctx.client().field_1755 == null) {
                    ctx.client().method_1507(ShopScreen())
                    ShopSounds.openMenu()
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(TransactionResultPayload.ID) { p, ctx ->
            ctx.client().execute {
                // The balance takes the server's figure whether the transaction succeeded or
                // failed.
                ClientShopState.balance = p.newBalance
                // The color code reflects only the outcome: green for success, red for failure,
                // ahead of the server's message text.
                val prefix = if (p.success) "§a" else "§c"
                class_310.method_1551().field_1705.method_1743().method_1812(
                    class_2561.method_43470("§6[Shop] §r")
                        .method_10852(colorize(prefix + p.message))
                )
            }
        }

        // Runs on every disconnect so stale categories and premium values cannot leak into the
        // next server's session.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            ClientShopState.clear()
        }

        logger.info("Valnorix Shop client ready!")
    }
}
