package dev.lorvovia.client

import com.google.gson.JsonParser
import dev.lorvovia.network.ScanConfigPayload
import dev.lorvovia.network.ScanInfoPayload
import dev.lorvovia.network.ScanPackets
import dev.lorvovia.network.ScanProbePayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_310
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * client entry point.
 *
 * while a ball is held, it probes the server about the targeted entity and renders
 * the answer through a [HudRenderCallback]. a changed ball triggers a fresh probe.
 */
@Environment(EnvType.CLIENT)
class ValnorixScanClient : ClientModInitializer {

    private val logger: Logger = LoggerFactory.getLogger("LorvoVia/Client")

    private var hudFailureLogged = false

    override fun onInitializeClient() {
        // register the payload types on the client side too, so the scan channel
        // can receive and send them.
        ScanPackets.registerCommon()

        ClientPlayNetworking.registerGlobalReceiver(ScanInfoPayload.ID) { payload, context ->
            context.client().execute { ScanClientState.apply(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(ScanConfigPayload.ID) { payload, context ->
            context.client().execute {
                val client = context.client()
                // capture the current screen BEFORE opening a new one, so a config window
                // that's already open can take the update.
                val current = client.field_1755
                // HUD settings are applied from every config payload; an open request opens
                // a new window, otherwise a full config is merged into an already open one.
                // isFullConfig tells a full config from a HUD-only one straight from the JSON.
                ScanClientState.applyHudSettings(payload.json)
                if (payload.open) {
                    client.method_1507(ScanAdminScreen(null, payload.json))
                } else if (current is ScanAdminScreen && isFullConfig(payload.json)) {
                    current.applyServerConfig(payload.json)
                }
            }
        }

        ClientTickEvents.END_CLIENT_TICK.register { client -> tick(client) }

        // HUD layer. A failing render is logged once and then stays silent.
        HudRenderCallback.EVENT.register { ctx, _ ->
            try {
                ScanHud.render(ctx)
            } catch (t: Throwable) {
                if (!hudFailureLogged) {
                    // Set before logging so a render failing every frame logs once per client
                    // session.
                    hudFailureLogged = true
                    logger.warn("Scan HUD failed to render and is now silent for this session", t)
                }
            }
        }

        // drop the cached scan whenever we leave a world, so it can't bleed into the
        // next one. JOIN too.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            swapQueued = false
            ScanClientState.clear()
        }
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> swapQueued = false; ScanClientState.clear() }

        logger.info("Scan client ready")
    }

    private var tick = 0
    private var swapQueued = false

    private fun tick(client: class_310) {
        // hard guard: no client player, no world => wipe & bail. Runs before any
        // network/state touch.
        if (client.field_1724 == null || client.field_1687 == null) {
            // Only clears when a target exists, so idle ticks without a world do no work.
            if (ScanClientState.targetId != 0) ScanClientState.clear()
            return
        }

        val ball = ScanTargeting.heldBall(client)
        if (ball == null) {
            swapQueued = false
            if (ScanClientState.targetId != 0) {
                ScanClientState.clear()
                // Sent once on release, since the target is cleared first and later ticks fail the
                // targetId check.
                send(0) // tell the server we're no longer holding a ball
            }
            return
        }

        // not connected to a server that has us => stay passive, never send into
        // a closed channel, never keep a stale target.
        if (!ClientPlayNetworking.canSend(ScanProbePayload.ID)) {
            // Without a channel no probe or reply can arrive, so a kept target would only go
            // stale.
            if (ScanClientState.targetId != 0) ScanClientState.clear()
            return
        }

        // A ball change queues one probe, sent on the following tick.
        val ballChanged = ScanClientState.lastBall !== ball
        if (ballChanged) {
            ScanClientState.lastBall = ball
            swapQueued = true
        }
        // A changed ball only queues the probe; it becomes due on the next tick with the same
        // ball, so rapid swapping keeps deferring it and only the ball finally held is probed.
        val swapDue = swapQueued && !ballChanged
        if (swapDue) swapQueued = false

        // throttle the raycast to every other tick unless a queued probe is due
        tick++
        if (tick % 2 != 0 && !swapDue) return

        // A failing raycast is treated as a miss so the tick still runs the sticky and clear
        // logic.
        val hit = try { ScanTargeting.findTarget(client) } catch (t: Throwable) { null }
        val now = System.currentTimeMillis()
        val resolved = if (hit != null) {
            ScanClientState.lastSeenMs = now
            hit.method_5628()
        } else if (ScanClientState.targetId != 0 &&
            now - ScanClientState.lastSeenMs < STICKY_MS
        ) {
            // raycast missed but we just had a target => keep it briefly
            // (while the entity is still in the world) instead of flickering.
            val stillThere = client.field_1687?.method_8469(ScanClientState.targetId) != null
            // A missed raycast keeps the old target for up to STICKY_MS after the last hit, e.g. a
            // miss at 600 ms keeps it but a miss at 800 ms drops it, and only while the world
            // still holds that entity id.
            if (stillThere) ScanClientState.targetId else 0
        } else 0

        // Switching target drops the old answer so the HUD never shows one entity's data for
        // another.
        if (resolved != ScanClientState.targetId) ScanClientState.onTargetChanged(resolved)

        if (resolved != 0) {
            val cur = ScanClientState.info
            // The answer counts as current only if it belongs to this target and arrived after the
            // latest probe, so any probe sent since the last reply keeps the retry interval.
            val infoCurrent = cur != null &&
                cur.entityId == resolved && ScanClientState.answeredAtMs >= ScanClientState.lastProbeMs
            // retry quickly until answered; afterwards resync more slowly,
            // faster while in battle.
            val interval = when {
                !infoCurrent -> RETRY_MS
                ScanTargeting.inBattle() -> REFRESH_BATTLE_MS
                else -> REFRESH_MS
            }
            val elapsed = System.currentTimeMillis() - ScanClientState.lastProbeMs
            // A tick that saw a ball change never sends, even if the interval has elapsed, because
            // the queued probe covers it on the next tick.
            if (swapDue || (!ballChanged && elapsed >= interval)) {
                probe(resolved)
            }
        }
    }

    /**
     * Whether a [ScanConfigPayload] carries the full config rather than HUD-only settings.
     * The full config has an `enabled` key; unparsable JSON counts as not full.
     */
    private fun isFullConfig(json: String): Boolean = try {
        JsonParser.parseString(json).asJsonObject.has("enabled")
    } catch (t: Throwable) { false }

    private fun probe(entityId: Int) {
        // Stamped before sending so a failed send still waits RETRY_MS instead of retrying every
        // tick.
        ScanClientState.lastProbeMs = System.currentTimeMillis()
        send(entityId)
    }

    private fun send(entityId: Int) {
        // Checked again because send(0) is also called from the no-ball path, which skips the
        // tick's canSend check.
        if (!ClientPlayNetworking.canSend(ScanProbePayload.ID)) return
        try {
            ClientPlayNetworking.send(ScanProbePayload(entityId))
        } catch (t: Throwable) {
            // channel went away between canSend and send() — ignore
        }
    }

    private companion object {
        /** target changed but no reply yet — ask again this often. */
        const val RETRY_MS: Long = 400L
        /** how long a missed raycast keeps the last target. */
        const val STICKY_MS: Long = 750L
        /** re-query interval once the target has answered. */
        const val REFRESH_MS: Long = 5_000L
        /** re-query interval once answered, while in battle. */
        const val REFRESH_BATTLE_MS: Long = 2_000L
    }
}
