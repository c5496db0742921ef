package dev.elvirix.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import dev.elvirix.config.ImagePlacement
import dev.elvirix.network.ImageActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.minecraft.class_1269
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3965
import net.minecraft.class_437

/**
 * The world side of the image menu: placing a picked image on the block the player right-clicks,
 * and edit mode (right-click hold = drag, scroll = size, Shift+scroll = rotate, sneak+right-click
 * = settings). Every change is sent to the server at once; the mouse hooks come from ImageMouseMixin.
 */
@Environment(EnvType.CLIENT)
object ImageEditController {
    private val gson = Gson()
    /** How far away an image can be aimed at, in blocks. */
    private const val REACH = 32.0

    private var dragging: ImagePlacement? = null
    private var dragFrom: class_243? = null
    private var dragDistance = 0.0

    fun register() {
        ClientTickEvents.END_CLIENT_TICK.register { tick() }
        // The result depends only on whether place() used the click. With nothing picked, place()
        // returns false.
        UseBlockCallback.EVENT.register { _, _, _, hit -> if (place(hit)) class_1269.field_5812 else class_1269.field_5811 }
    }

    fun applyAndSync(p: ImagePlacement) = send("update", gson.toJson(p))

    fun delete(id: String) {
        // The placement is removed locally at once, so it disappears without waiting for a new
        // manifest.
        ImageClientState.manifest.placements.removeIf { it.id == id }
        send("delete", JsonObject().apply { addProperty("id", id) }.toString())
    }

    /**
     * Unlike delete, nothing changes locally here.
     */
    fun duplicate(id: String) = send("duplicate", JsonObject().apply { addProperty("id", id) }.toString())

    /** Drops a picked image and puts an image being dragged back where it was. */
    fun cancelAll() {
        ImageClientState.placing = null
        val p = dragging ?: return
        // The dragged placement is the manifest's own object, moved by tick(), so its grab
        // position must be written back.
        dragFrom?.let { p.x = it.field_1352; p.y = it.field_1351; p.z = it.field_1350 }
        dragging = null; dragFrom = null
    }

    private fun send(action: String, json: String) = ClientPlayNetworking.send(ImageActionPayload(action, json))

    /** A picked image goes on the block hit: a wall image at the point hit, turned to the nearest side facing the player; holo and billboard one block higher, facing the player. */
    fun place(hit: class_3965): Boolean {
        val placing = ImageClientState.placing ?: return false
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return false
        val world = mc.field_1687 ?: return false
        val at = hit.method_17784()
        // Adding 180 turns the image to face back toward the player.
        val facing = player.method_36454() + 180f
        val wall = placing.mode == "wall"
        val o = JsonObject().apply {
            addProperty("image", placing.img.name); addProperty("mode", placing.mode)
            addProperty("dimension", world.method_27983().method_29177().toString())
            // Holo and billboard images sit one block above the hit point, while a wall image sits
            // on it.
            addProperty("x", at.field_1352); addProperty("y", at.field_1351 + if (wall) 0.0 else 1.0); addProperty("z", at.field_1350)
            // A wall yaw snaps to a multiple of 90. For example, a player yaw of -100 gives 80,
            // which rounds to 90.
            addProperty("yaw", wrap(if (wall) Math.round(facing / 90f) * 90f else facing)); addProperty("pitch", 0f)
        }
        send("place", o.toString())
        // A pick places once and then clears.
        ImageClientState.placing = null
        return true
    }

    /** A new holo text two blocks in front of the player, facing them. */
    fun newText(text: String) {
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return
        val world = mc.field_1687 ?: return
        val at = player.method_5836(1f).method_1019(player.method_5828(1f).method_1021(2.0))
        send("text", JsonObject().apply {
            addProperty("text", text); addProperty("dimension", world.method_27983().method_29177().toString())
            addProperty("x", at.field_1352); addProperty("y", at.field_1351); addProperty("z", at.field_1350)
            addProperty("yaw", wrap(player.method_36454() + 180f))
        }.toString())
    }

    /** Right button: sneak+press opens the settings, a press grabs the image aimed at, the release lets it go and saves it. */
    @JvmStatic
    fun onMouseButton(button: Int, action: Int): Boolean {
        val mc = class_310.method_1551()
        // Only button 1 is handled, and only with no screen open.
        if (button != 1 || mc.field_1755 != null) return false
        // A release ends any drag even if edit mode was turned off, so the moved position is still
        // saved.
        if (action == 0) {
            val p = dragging ?: return false
            dragging = null; dragFrom = null
            // The position is sent only on release, not on every tick of the drag.
            applyAndSync(p); return true
        }
        if (!ImageClientState.editMode || action != 1) return false
        val player = mc.field_1724 ?: return false
        val p = aimed() ?: return false
        // Sneaking opens the settings before the lock check, so locked images can still be edited.
        if (player.method_5715()) { mc.method_1507(PlacementSettingsScreen(p.id, null)); return true }
        // A locked image consumes the press but is not dragged.
        if (p.locked) return true
        dragging = p; dragFrom = class_243(p.x, p.y, p.z)
        // The eye-to-placement distance (the root of the squared distance) is kept, so tick()
        // holds the image at that range.
        dragDistance = Math.sqrt(player.method_5836(1f).method_1025(class_243(p.x, p.y, p.z)))
        return true
    }

    /** Scroll on the image aimed at (or dragged): size by 0.1, with Shift the roll by 15°. */
    @JvmStatic
    fun onMouseScroll(vertical: Double): Boolean {
        if (!ImageClientState.editMode || vertical == 0.0 || class_310.method_1551().field_1755 != null) return false
        // An image being dragged takes priority over the one aimed at.
        val p = dragging ?: aimed() ?: return false
        if (p.locked) return true
        val dir = if (vertical > 0) 1f else -1f
        // Roll wraps into 0..360 (350 + 15 gives 5). Scale steps by 0.1, clamped to 0.1..100.
        if (class_437.method_25442()) p.roll = wrap(p.roll + dir * 15f)
        else p.scale = (p.scale + dir * 0.1f).coerceIn(0.1f, 100f)
        // Each scroll step is sent at once.
        applyAndSync(p); return true
    }

    /** A dragged image stays where the player looks, at the distance it was grabbed from. */
    fun tick() {
        val p = dragging ?: return
        val player = class_310.method_1551().field_1724 ?: return
        // The image moves to eye + look × dragDistance on every tick. This is local only until
        // release.
        val to = player.method_5836(1f).method_1019(player.method_5828(1f).method_1021(dragDistance))
        p.x = to.field_1352; p.y = to.field_1351; p.z = to.field_1350
    }

    /** The nearest placement in this dimension whose size the look ray passes within. */
    fun aimed(): ImagePlacement? {
        val mc = class_310.method_1551()
        val player = mc.field_1724 ?: return null
        val dim = mc.field_1687?.method_27983()?.method_29177()?.toString() ?: return null
        val eye = player.method_5836(1f); val look = player.method_5828(1f)
        // bestT starts at REACH, so nothing farther than 32 along the ray is picked.
        var best: ImagePlacement? = null; var bestT = REACH
        for (p in ImageClientState.manifest.placements) {
            if (p.dimension != dim) continue
            val dx = p.x - eye.field_1352; val dy = p.y - eye.field_1351; val dz = p.z - eye.field_1350
            // t is the placement offset projected onto the look vector.
            val t = dx * look.field_1352 + dy * look.field_1351 + dz * look.field_1350
            // Placements behind the eye, or no nearer than the best so far, are skipped.
            if (t <= 0 || t >= bestT) continue
            // This is the squared distance from the ray, by Pythagoras.
            val off = dx * dx + dy * dy + dz * dz - t * t
            val (w, h) = ImageRenderMath.sizeOf(p)
            // A hit counts within half the longer side. For example, a 2 × 1 image gives radius 1,
            // so off ≤ 1.
            if (off <= maxOf(w, h) * maxOf(w, h) / 4.0) { best = p; bestT = t }
        }
        return best
    }

    /**
     * Kotlin's % keeps the sign, so the +360 step maps -90 to 270. An input of 450 gives 90.
     */
    private fun wrap(deg: Float): Float = (deg % 360f + 360f) % 360f
}
