/*
 * Connects the server's combo packets to a shared client store, ComboClientState. Each of the four
 * packet receivers does its work inside execute, where it writes the store and opens or closes
 * screens as the payload asks. A prompt that arrives while field_1755 is non-null is only marked
 * as queued. The end-of-tick handler then opens ConsentScreen once field_1755 is null, or drops
 * the prompt once promptDeadlineMs has passed. Joining or leaving a server wipes the store.
 */
package dev.obdanix.client

import dev.obdanix.ComboConfigPayload
import dev.obdanix.ComboPartyStatePayload
import dev.obdanix.ComboPayloads
import dev.obdanix.ComboPromptPayload
import dev.obdanix.ComboStatePayload

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_2561

import org.slf4j.LoggerFactory

/**
 * Client entrypoint: registers packet receivers, the HUD and screen handling.
 */
@Environment(EnvType.CLIENT)
class CatchComboClient : ClientModInitializer {

    private val logger = LoggerFactory.getLogger("ObdaNix/Client")

    // Tripped at most once per session so a broken HUD can't spam the log once a frame.
    private var hudFailureLogged = false

    override fun onInitializeClient() {
        ComboPayloads.registerAll()

        // apply sets the state to null on an inactive payload; otherwise it stores the payload
        // with a deadline of now plus secondsLeft seconds.
        ClientPlayNetworking.registerGlobalReceiver(ComboStatePayload.ID) { payload, context ->
            context.client().execute { ComboClientState.apply(payload) }
        }

        ClientPlayNetworking.registerGlobalReceiver(ComboPromptPayload.ID) { payload, context ->
            context.client().execute {
                val client = context.client()
                // A hide payload zeroes the deadline, the queue flag and the penalty, so the tick
                // handler has nothing to reopen. It only dismisses field_1755 when that is a
                // ConsentScreen, and it leaves promptOwner as it was.
                if (!payload.show) {
                    ComboClientState.promptDeadlineMs = 0
                    ComboClientState.promptQueued = false
                    ComboClientState.promptPenaltyPct = 0.0
                    if (client.field_1755 is ConsentScreen) client.method_1507(null)
                    return@execute
                }
                ComboClientState.promptOwner = payload.ownerName
                // The deadline is absolute: with seconds = 15 at time T it becomes T + 15000 ms,
                // which the tick handler compares against the clock.
                ComboClientState.promptDeadlineMs = System.currentTimeMillis() + payload.seconds * 1000L
                ComboClientState.promptPenaltyPct = payload.penaltyPct
                if (client.field_1755 == null) {
                    client.method_1507(ConsentScreen(payload.ownerName))
                } else {
                    // Another screen is open; queue the prompt until it closes.
                    ComboClientState.promptQueued = true
                    client.field_1724?.method_7353(
                        class_2561.method_43470("§dParty Combo §7- ปิดหน้าต่างนี้เพื่อกดยืนยัน (${payload.seconds} วิ)"),
                        false,
                    )
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(ComboPartyStatePayload.ID) { payload, context ->
            context.client().execute {
                // takeIf stores the payload only when it is active, so an inactive payload stores
                // null.
                ComboClientState.partyState = payload.takeIf { it.active }
                if (!payload.active) {
                    val screen = context.client().field_1755
                    // Only these two screen types are closed, through method_25419; any other open
                    // screen stays up.
                    if (screen is PartyOffConfirmScreen || screen is ComboInviteScreen) {
                        screen.method_25419()
                    }
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(ComboConfigPayload.ID) { payload, context ->
            context.client().execute {
                ComboClientState.configJson = payload.json
                // configJson is updated even when open is false, so the latest JSON is kept
                // without showing AdminScreen.
                if (payload.open) {
                    context.client().method_1507(AdminScreen(payload.json))
                }
            }
        }

        // A HUD error must never take the whole overlay down, but if it keeps throwing it also
        // must not spam the log every frame — hence the once-only latch.
        HudRenderCallback.EVENT.register { context, _ ->
            try {
                ComboHud.render(context)
            } catch (error: Throwable) {
                if (!hudFailureLogged) {
                    hudFailureLogged = true
                    logger.warn("Catch Combo HUD failed to render and is now silent for this session", error)
                }
            }
        }

        // This runs every client tick. Both exits below clear promptQueued, so a queued prompt is
        // either opened once or discarded.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (!ComboClientState.promptQueued) return@register
            // Past the deadline the prompt is stale; do not pop a dialog over the world.
            if (System.currentTimeMillis() >= ComboClientState.promptDeadlineMs) {
                ComboClientState.promptQueued = false
                return@register
            }
            // While field_1755 stays non-null, the flag stays set and the check repeats each tick
            // until the deadline passes.
            if (client.field_1755 == null) {
                ComboClientState.promptQueued = false
                client.method_1507(ConsentScreen(ComboClientState.promptOwner))
            }
        }

        // Clearing on both events means state from one server never carries into the next session.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> ComboClientState.clear() }
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> ComboClientState.clear() }

        logger.info("Catch Combo client ready")
    }
}
