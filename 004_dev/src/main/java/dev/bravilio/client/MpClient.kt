package dev.bravilio.client

import dev.bravilio.network.MpActionPayload
import dev.bravilio.network.MpDataPayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_310
import net.minecraft.class_327

/**
 * The marketplace's client start: its payloads, the data receiver (which opens the hub, the
 * search or a stall when the server says so), the licence item renderer, the Locate arrow and the
 * reset on disconnect.
 */
@Environment(EnvType.CLIENT)
class MpClient : ClientModInitializer {
    override fun onInitializeClient() {
        MpActionPayload.register()
        MpDataPayload.register()
        MpLicenseIcon.register()

        ClientPlayNetworking.registerGlobalReceiver(MpDataPayload.ID) { p, ctx ->
            ctx.client().execute {
                // A null result means the data was stored but no screen should open.
                val open = MpClientState.onData(p.kind, p.json) ?: return@execute
                // A stall update refreshes the screens that read it; it opens the stall only when
                // no screen is up.
                if (open == "stall" && ctx.client().field_1755 != null) return@execute
                // Any other kind opens nothing.
                val screen = when (open) {
                    "menu" -> MpMenuScreen()
                    "search" -> MpSearchScreen(null)
                    "stall" -> MpStallScreen()
                    else -> return@execute
                }
                ctx.client().method_1507(screen)
                MpUi.open()
            }
        }

        // State is cleared on disconnect so no data or arrow carries over to the next server.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> MpClientState.clear() }
        WorldRenderEvents.AFTER_ENTITIES.register { ctx -> drawArrow(ctx) }
    }

    /** The arrow above the shop that Locate marked, in the shop's world only, until it runs out. */
    private fun drawArrow(ctx: WorldRenderContext) {
        val s = MpClientState
        // The arrow is off when the key is blank or its time has passed.
        if (s.arrowKey.isBlank() || System.currentTimeMillis() >= s.arrowUntil) return
        val mc = class_310.method_1551()
        val world = mc.field_1687 ?: return
        // The key is <world>:<x>:<y>:<z>, where the world id holds a colon of its own.
        val parts = s.arrowKey.split(":")
        // With fewer than four parts there is no room for a world and three coordinates. For
        // example, "minecraft:overworld:10:64:-5" splits into five parts, and the first two rejoin
        // into the world id.
        if (parts.size < 4 || parts.dropLast(3).joinToString(":") != world.method_27983().method_29177().toString()) return
        // Any non-numeric coordinate returns from drawArrow, so nothing is drawn.
        val (x, y, z) = parts.takeLast(3).map { it.toDoubleOrNull() ?: return }
        val ms = ctx.matrixStack() ?: return
        val consumers = ctx.consumers() ?: return
        val cam = ctx.camera()
        val at = cam.method_19326()
        ms.method_22903()
        // Two blocks over the stall's block, facing the camera, seen through walls.
        ms.method_22904(x + 0.5 - at.field_1352, y + 3.0 - at.field_1351, z + 0.5 - at.field_1350)
        ms.method_22907(cam.method_23767())
        // Negative Y turns the y-down text upright in the world, at 0.1 block per font pixel.
        ms.method_22905(0.1f, -0.1f, 0.1f)
        // The glyph is centred horizontally by shifting it half its width.
        mc.field_1772.method_27521("▼", -mc.field_1772.method_1727("▼") / 2f, 0f, 0xFFFFAA00.toInt(), false,
            ms.method_23760().method_23761(), consumers, class_327.class_6415.field_33994, 0, 0xF000F0)
        ms.method_22909()
    }
}
