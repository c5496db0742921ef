/*
 * Registers the mod's payload types, then one receiver per server payload. Each handler runs its
 * work through ctx.client().execute, so the model objects are touched on the client thread rather
 * than the network thread. A config payload reloads EssModel and its extras, clears EssTimerLive
 * and passes a new EssMenuScreen to method_1507. Timer, limit and cooldown payloads forward their
 * fields unchanged to EssTimerLive or ShowcaseLimit, and a repair payload reloads EssRepairLive.
 */
package dev.zaltavia.client

import dev.zaltavia.client.net.EssConfigPayload
import dev.zaltavia.client.net.EssCooldownPayload
import dev.zaltavia.client.net.EssLimitPayload
import dev.zaltavia.client.net.EssPackets
import dev.zaltavia.client.net.EssRepairStatePayload
import dev.zaltavia.client.net.EssTimerStatePayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
class EssClient : ClientModInitializer {
    override fun onInitializeClient() {
        // Payload types are registered before any receiver that refers to their IDs.
        EssPackets.registerAll()
        ClientPlayNetworking.registerGlobalReceiver(EssConfigPayload.ID) { cfg, ctx ->
            ctx.client().execute {
                EssModel.load(cfg.json, cfg.serverSeconds)
                EssModel.loadExtras(cfg.extras)
                EssTimerLive.clear()               // เข้ามาใหม่ = ยังไม่มีไทเมอร์วิ่ง
                class_310.method_1551().method_1507(EssMenuScreen())
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(EssTimerStatePayload.ID) { st, ctx ->
            ctx.client().execute {
                EssTimerLive.update(st.active, st.name, st.remaining, st.total, st.paused)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(EssLimitPayload.ID) { lim, ctx ->
            ctx.client().execute {
                ShowcaseLimit.update(lim.maxPerMessage, lim.warning, lim.cooldownWarning, lim.itemWarning)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(EssCooldownPayload.ID) { cd, ctx ->
            ctx.client().execute { ShowcaseLimit.startCooldown(cd.seconds) }
        }
        // เปิดหน้าต่างซ่อมเมื่อ payload สั่ง open และยังไม่ได้เปิดอยู่
        ClientPlayNetworking.registerGlobalReceiver(EssRepairStatePayload.ID) { st, ctx ->
            ctx.client().execute {
                // The state is reloaded on every payload, including those with open false, so the
                // repair data stays current whether or not a window is shown.
                EssRepairLive.load(st.json)
                val mc = class_310.method_1551()
                // The type check stops repeated open payloads from stacking a new EssRepairWindow
                // over one that is already field_1755.
                if (st.open && mc.field_1755 !is EssRepairWindow) {
                    mc.method_1507(EssRepairWindow())
                }
            }
        }
    }
}
