/*
 * Sets up the client side of the casino. On client start it registers packet types, blocks, the
 * client network handler, the table block-entity renderer, a seat entity renderer and the aim HUD,
 * then hooks block clicks and the block outline. A right-click that lands on a TABLE or TABLE_PART
 * block is packed into a JSON object with the block coordinates and the exact hit point. That
 * object is sent through CasinoNetClient as a "use_block" action. The same two block types also
 * lose their vanilla outline.
 */
package dev.galnonia.client

import com.google.gson.JsonObject
import dev.galnonia.block.CasinoBlocks
import dev.galnonia.network.CasinoActionPayload
import dev.galnonia.network.CasinoAssetPackets
import dev.galnonia.network.CasinoPackets
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.minecraft.class_1269
import net.minecraft.class_1937
import net.minecraft.class_239
import net.minecraft.class_310
import net.minecraft.class_3965
import net.minecraft.class_5616
import net.minecraft.class_6344

/** Client: registers the table block-entity renderer and forwards right-clicks to the server. */
@Environment(EnvType.CLIENT)
class CasinoClient : ClientModInitializer {
    override fun onInitializeClient() {
        // Common packet and block registration runs here on the client as well, ahead of the
        // renderer and handler registrations that refer to CasinoBlocks.TABLE_ENTITY and SEAT.
        CasinoPackets.registerCommon()
        CasinoAssetPackets.registerCommon()
        CasinoBlocks.register()
        CasinoNetClient.register()
        // Each table block entity gets its own TableRenderer, built from the factory context.
        class_5616.method_32144(CasinoBlocks.TABLE_ENTITY) { TableRenderer(it) }
        // the creative tab shows the casino blocks unless playing in singleplayer
        CasinoBlocks.creativeTabVisible = {
            val mc = class_310.method_1551()
            (mc == null || !mc.method_1542())
        }
        EntityRendererRegistry.register(CasinoBlocks.SEAT) {
            class_6344(it)
        }
        // aim HUD; any error while drawing it is swallowed
        HudRenderCallback.EVENT.register { ctx, _ ->
            runCatching { AimHud.render(ctx) }
        }
        registerClicks()
        // hide the vanilla block outline on table blocks; anything else keeps the default outline
        WorldRenderEvents.BEFORE_BLOCK_OUTLINE.register(
            WorldRenderEvents.BeforeBlockOutline { _, hit ->
                val hr = hit as? class_3965 ?: return@BeforeBlockOutline true
                // With no loaded world, there is no block state to check, so the default outline
                // is kept.
                val world = class_310.method_1551().field_1687
                    ?: return@BeforeBlockOutline true
                val st = world.method_8320(hr.method_17777())
                // Returning false cancels the vanilla outline, so true comes back only for blocks
                // that are neither a table nor a table part.
                !st.method_27852(CasinoBlocks.TABLE) && !st.method_27852(CasinoBlocks.TABLE_PART)
            })
    }

    /** Client-side right-clicks on table blocks are forwarded to the server as "use_block" and
     *  consumed. Sneaking with an item in either hand stays vanilla. */
    private fun registerClicks() {
        UseBlockCallback.EVENT.register { p, w, h, hit ->
            if (!w.field_9236) return@register class_1269.field_5811
            if (p.method_5715() && (!p.method_6047().method_7960() || !p.method_6079().method_7960()))
                return@register class_1269.field_5811
            // Only a click that was actually sent is consumed. A miss, a non-table block or a
            // closed channel lets vanilla handling continue.
            if (sendClick(w, hit)) class_1269.field_21466
            else class_1269.field_5811
        }
    }

    /**
     * Returns true only after the action has been sent. Every rejection path returns false before
     * anything is built or sent.
     */
    private fun sendClick(w: class_1937,
                          hit: class_3965?): Boolean {
        if (hit == null || hit.method_17783() != class_239.class_240.field_1332) return false
        val st = w.method_8320(hit.method_17777())
        if (!st.method_27852(CasinoBlocks.TABLE) && !st.method_27852(CasinoBlocks.TABLE_PART)) return false
        // If the server cannot receive the action payload, nothing is sent and the click falls
        // back to vanilla.
        if (!ClientPlayNetworking
                .canSend(CasinoActionPayload.ID)) return false
        val obj = JsonObject()
        // hx, hy and hz are the world coordinates of the hit point, not offsets inside the block.
        // For example, clicking the top centre of block (10, 64, -3) gives x=10, y=64, z=-3,
        // hx=10.5, hy=65.0 and hz=-2.5.
        obj.addProperty("x", hit.method_17777().method_10263()); obj.addProperty("y", hit.method_17777().method_10264()); obj.addProperty("z", hit.method_17777().method_10260())
        obj.addProperty("hx", hit.method_17784().field_1352); obj.addProperty("hy", hit.method_17784().field_1351); obj.addProperty("hz", hit.method_17784().field_1350)
        CasinoNetClient.send("use_block", obj.toString())
        return true
    }
}
