/*
 * Wires the client side of the packs feature. Three receivers hand server payloads (pack list,
 * open manager, single pack view) to the client thread through execute, where they update
 * PackClientState or open screens, and a disconnect clears PackClientState and PackRender's cache.
 * Block-use and item-use callbacks send PackUsePayload when the used hand holds a stack with a
 * pack id. An end-of-tick check sends RequestViewPayload on each fresh press of field_1886, and
 * attackWasDown is the only state kept between ticks.
 */
package dev.melrito.itemspack.client

import com.google.gson.Gson

import dev.melrito.itemspack.EditAction
import dev.melrito.itemspack.OpenManagerPayload
import dev.melrito.itemspack.PackEditPayload
import dev.melrito.itemspack.PackItemFactory
import dev.melrito.itemspack.PackListPayload
import dev.melrito.itemspack.PackUsePayload
import dev.melrito.itemspack.PackViewPayload
import dev.melrito.itemspack.RequestViewPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object ItemsPackClientNet {

    /**
     * Value of down from the previous tick, so the view request fires on the press edge and not on
     * every tick the key stays down.
     */
    private var attackWasDown = false

    fun register() {
        // Network receivers run off the client thread, so each one defers its work through execute
        // before touching client state or screens.
        ClientPlayNetworking.registerGlobalReceiver(PackListPayload.ID) { payload, ctx ->
            ctx.client().execute { PackClientState.updateManager(payload.packsJson, payload.currenciesJson, payload.isOp) }
        }
        ClientPlayNetworking.registerGlobalReceiver(OpenManagerPayload.ID) { _, ctx ->
            ctx.client().execute {
                val mc = class_310.method_1551()
                // A ManagerScreen that is already shown is not reopened, so repeated payloads
                // don't stack managers; otherwise the screen in field_1755 becomes the parent.
                if (mc.field_1755 !is ManagerScreen) mc.method_1507(ManagerScreen(mc.field_1755))
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(PackViewPayload.ID) { payload, ctx ->
            ctx.client().execute {
                // JSON that parsePack can't turn into a pack gives null, and the payload is
                // dropped without changing the screen.
                val pack = PackClientState.parsePack(payload.packJson) ?: return@execute
                val mc = class_310.method_1551()
                // wasOpen is read before the new screen replaces the old one, so the menu sound
                // plays only when coming from a non-view screen, not when one view replaces
                // another.
                val wasOpen = mc.field_1755 is ViewScreen
                mc.method_1507(ViewScreen(mc.field_1755, pack))
                if (!wasOpen) PackSounds.openMenu()
            }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> PackClientState.clear(); PackRender.clearCache() }

        // ======= INTERCEPTS (BEFORE vanilla) =======
        // block use first
        UseBlockCallback.EVENT.register { player, world, hand, _ ->
            if (!world.field_9236) return@register class_1269.field_5811
            // Sending needs all three checks to pass: world.field_9236 set, a pack id on the stack
            // in hand, and a registered PackUsePayload channel; any other case returns field_5811.
            if (PackItemFactory.readPackId(player.method_5998(hand)) == null) return@register class_1269.field_5811
            if (!ClientPlayNetworking.canSend(PackUsePayload.ID)) return@register class_1269.field_5811
            // Only a hand flag is sent, true when hand equals field_5808, and the callback then
            // returns field_5812 instead of the fall-through field_5811.
            ClientPlayNetworking.send(PackUsePayload(hand == class_1268.field_5808))
            class_1269.field_5812
        }
        // air use next
        UseItemCallback.EVENT.register { player, world, hand ->
            val stack = player.method_5998(hand)
            // Same three checks as the block callback; the unchanged stack is wrapped by
            // method_22430 on fall-through and by method_22427 once the payload is sent.
            if (!world.field_9236) return@register class_1271.method_22430(stack)
            if (PackItemFactory.readPackId(stack) == null) return@register class_1271.method_22430(stack)
            if (!ClientPlayNetworking.canSend(PackUsePayload.ID)) return@register class_1271.method_22430(stack)
            ClientPlayNetworking.send(PackUsePayload(hand == class_1268.field_5808))
            class_1271.method_22427(stack)
        }

        // ======= DETECT LEFT-CLICK → REQUEST VIEW =======
        ClientTickEvents.END_CLIENT_TICK.register { mc ->
            val down = mc.field_1724 != null && mc.field_1755 == null && mc.field_1690.field_1886.method_1434()
            // Example: the key held for three ticks gives down = true, true, true while
            // attackWasDown is false, true, true, so only the first tick sends.
            if (down && !attackWasDown) {
                // Reads the pack id from the stack given by method_6047 on field_1724; a stack
                // without one gives null and nothing is sent.
                val packId = mc.field_1724?.method_6047()?.let { PackItemFactory.readPackId(it) }
                if (packId != null) ClientPlayNetworking.send(RequestViewPayload(packId))
            }
            // Updated on every tick, including ticks that send nothing, so the press edge is
            // measured against the tick just before.
            attackWasDown = down
        }
    }

    fun sendEdit(action: EditAction) {
        // The whole EditAction is serialised by a fresh Gson, so the payload carries its fields as
        // one JSON string.
        val json = Gson().toJson(action)
        ClientPlayNetworking.send(PackEditPayload(json))
    }
}
