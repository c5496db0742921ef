/*
 * Client initializer for pastures. It registers the payload types and binds receivers for two of
 * them, each queuing its work on the client with execute. Worker-job payloads go to whichever
 * pasture screen is open, or open a jobs screen. Data payloads are parsed as JSON and merged into
 * ClientPastureState. Depending on their kind, they then open a screen, refresh the open one, or
 * set a feedback message. An after-entities render hook outlines every position PastureHighlight
 * still reports.
 */
package dev.fennoza.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.fennoza.network.AdminResetPlayerPayload
import dev.fennoza.network.AdminSaveConfigPayload
import dev.fennoza.network.BreakPasturePayload
import dev.fennoza.network.GlowPasturePayload
import dev.fennoza.network.OpenPastureMenuPayload
import dev.fennoza.network.OpenWorkerJobsPayload
import dev.fennoza.network.PastureDataPayload
import dev.fennoza.network.RenamePasturePayload
import dev.fennoza.network.WorkerJobTogglePayload
import dev.fennoza.network.WorkerJobsPayload
import dev.quatero.client.PlCrateRenderer
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_238
import net.minecraft.class_310

/**
 * Registers the pasture payloads, fills [ClientPastureState], opens or refreshes the pasture screens
 * and outlines the blocks [PastureHighlight] holds.
 */
@Environment(EnvType.CLIENT)
class PastureClient : ClientModInitializer {
    override fun onInitializeClient() {
        WorkerJobsPayload.register(); PastureDataPayload.register(); OpenWorkerJobsPayload.register()
        WorkerJobTogglePayload.register(); RenamePasturePayload.register(); GlowPasturePayload.register()
        BreakPasturePayload.register(); OpenPastureMenuPayload.register(); AdminResetPlayerPayload.register()
        AdminSaveConfigPayload.register()
        ClientPlayNetworking.registerGlobalReceiver(WorkerJobsPayload.ID) { p, ctx -> ctx.client().execute { jobs(p) } }
        ClientPlayNetworking.registerGlobalReceiver(PastureDataPayload.ID) { p, ctx -> ctx.client().execute { handle(p.kind, p.json) } }
        WorldRenderEvents.AFTER_ENTITIES.register { outline(it) }
    }

    private fun outline(ctx: WorldRenderContext) {
        // Draws nothing when the context gives no consumer provider or no matrix stack.
        val consumers = ctx.consumers() ?: return
        val matrices = ctx.matrixStack() ?: return
        val cam = ctx.camera().method_19326()
        matrices.method_22903()
        // Translating by the negated camera position makes the block coordinates camera-relative.
        // Example: block (10, 64, -3) with the camera at (10.5, 65.6, -2.5) gives a box starting
        // at (-0.5, -1.6, -0.5). The matching call after the loop leaves the stack as it was
        // found.
        matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350)
        for ((x, y, z) in PastureHighlight.active()) {
            // Each box is the full unit cube whose low corner is the block position.
            PlCrateRenderer.drawBox(matrices, consumers, class_238(x.toDouble(), y.toDouble(), z.toDouble(), x + 1.0, y + 1.0, z + 1.0))
        }
        matrices.method_22909()
    }

    private fun jobs(p: WorkerJobsPayload) {
        val mc = class_310.method_1551()
        // An open PastureScreen shows the jobs itself and an open WorkerJobsScreen is refreshed in
        // place. Any other screen, or none, is replaced by a new WorkerJobsScreen that is given
        // the current one.
        when (val cur = mc.field_1755) {
            is PastureScreen -> cur.showJobs(p)
            is WorkerJobsScreen -> cur.refresh(p)
            else -> mc.method_1507(WorkerJobsScreen(p, cur))
        }
    }

    private fun handle(kind: String, json: String) {
        val mc = class_310.method_1551()
        // Unparseable JSON, or JSON that is not an object, becomes an empty object. update then
        // changes nothing, "open" and "admin" still open their screens, and feedback gets an empty
        // message with success false.
        val o = try { JsonParser.parseString(json).asJsonObject } catch (_: Exception) { JsonObject() }
        when (kind) {
            "open" -> { ClientPastureState.update(o); mc.method_1507(PastureScreen()) }
            "admin" -> { ClientPastureState.update(o); mc.method_1507(PastureAdminScreen()) }
            "state" -> {
                // State is merged before the refresh so the screen reads the new values. Screens
                // that are not showing are not opened, and unknown kinds are ignored.
                ClientPastureState.update(o)
                (mc.field_1755 as? PastureScreen)?.refresh(); (mc.field_1755 as? PastureAdminScreen)?.refresh()
            }
            "feedback" -> ClientPastureState.feedback(o.get("message")?.asString ?: "", o.get("success")?.asBoolean ?: false)
        }
    }
}
