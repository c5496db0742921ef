package dev.jalnolia.client

import kotlin.jvm.JvmStatic
import kotlin.math.floor
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_3965

/**
 * Crosshair aiming for the wand (arena corner) and post modes: every frame the
 * player's eye direction is ray-cast, falling back to a point along the view on
 * a miss, and left/right clicks mark the aimed spot.
 */
@Environment(EnvType.CLIENT)
object EvWandController {
    /** Ray-cast reach (blocks). */
    private const val REACH = 160.0
    /** When looking at sky / nothing, place the point this far along the view. */
    private const val AIR_DIST = 32.0

    /** Current aim point; aimSolid is true when a block was hit. */
    var aimX = 0; private set
    var aimY = 0; private set
    var aimZ = 0; private set
    var hasAim = false; private set
    var aimSolid = false; private set

    /** True while either aim mode (wand or post) is active. */
    private fun active(): Boolean = EvClientState.wandMode || EvClientState.postMode

    /** Drop the current aim. */
    fun cancel() { hasAim = false; aimSolid = false }

    /** While an aim mode is on, the event being edited; empty otherwise. */
    fun eventId(): String = if (active()) EvClientState.toolEvent else ""

    /**
     * Mouse-button marking hook. Returns true when we consumed the click.
     */
    @JvmStatic
    fun onMouseButton(button: Int, action: Int): Boolean {
        val mc = class_310.method_1551()
        // Any open screen, or a missing world or player, leaves the click to the game untouched.
        if (mc.field_1755 != null || mc.field_1687 == null || mc.field_1724 == null) return false // GUI owns the mouse

        if (active() && EvClientState.isOp) {
            if (button != 0 && button != 1) return false
            // Releases of buttons 0 and 1 are swallowed too, so the game never sees a release
            // without its press.
            if (action != 1) return true // eat release while active

            // Post mode only works with a ring picked.
            val posts = EvClientState.postMode
            val id = eventId()
            // A blank event id, or post mode with no ring, turns the tool off on the click instead
            // of sending a request with empty fields.
            if (id.isBlank() || (posts && EvClientState.toolRing.isBlank())) {
                EvClientState.setTool(""); say(mc, "§eปิดโหมดเลือกจุดแล้ว §7— ไม่พบสิ่งที่กำลังตั้งค่า"); return true
            }
            // Shift+click turns the mode off.
            if (mc.field_1724!!.method_5715()) {
                EvClientState.setTool(""); say(mc, "§7ปิดโหมดเลือกจุดแล้ว"); return true
            }
            // Without an aim this frame the click is still consumed, so marking mode never breaks
            // a block or uses an item.
            if (!hasAim) return true // no aim this frame — still swallow

            val isLeft = button == 0
            if (posts) {
                // Set the ring's left/right post.
                EvClientState.simple("cp_post", "id" to id, "ring" to EvClientState.toolRing,
                    "which" to (if (isLeft) "1" else "2"), "x" to aimX, "y" to aimY, "z" to aimZ)
                EvUi.click()
                say(mc, "§aตั้งเสา" + (if (isLeft) "ซ้าย" else "ขวา") + " §7ที่ §f$aimX, $aimY, $aimZ")
            } else {
                // Set arena corner A/B.
                val which = if (isLeft) "a" else "b"
                EvClientState.simple("arena_corner", "id" to id, "which" to which, "x" to aimX, "y" to aimY, "z" to aimZ)
                EvUi.click()
                say(mc, "§aตั้งมุม ${which.uppercase()} §7ที่ §f$aimX, $aimY, $aimZ")
            }
            return true // swallow the click while marking
        }
        return false
    }

    /** Update the aim point each frame. */
    fun frameTick() {
        val mc = class_310.method_1551()
        // The aim is dropped whenever marking cannot happen, so a stale point is never used after
        // the mode or screen changes.
        if (!active() || !EvClientState.isOp || mc.field_1687 == null || mc.field_1724 == null || mc.field_1755 != null) {
            hasAim = false; return
        }
        val p = mc.field_1724!!
        val eye = p.method_5836(1f)
        val dir = p.method_5828(1f)
        val end = eye.method_1019(dir.method_1021(REACH))

        // Ray-cast an outline; hit = aim at the struck block. Miss (sky) = a
        // point further out along the view.
        var hit: class_3965? = null
        try {
            // An outline ray-cast that ignores fluids; a failure leaves hit null and falls through
            // to the air point.
            hit = mc.field_1687!!.method_17742(class_3959(eye, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, p))
        } catch (_: Exception) {}
        // Only a block hit counts as solid; a miss uses a point 32 blocks along the view, floored
        // so negative coordinates round toward negative infinity.
        if (hit != null && hit.method_17783() == class_239.class_240.field_1332) {
            val bp = hit.method_17777()
            aimX = bp.method_10263(); aimY = bp.method_10264(); aimZ = bp.method_10260(); aimSolid = true
        } else {
            val a = eye.method_1019(dir.method_1021(AIR_DIST))
            // For example an eye x of -0.4 plus 32 times a direction x of 0 gives -0.4, floored to
            // block -1, not 0.
            aimX = floor(a.field_1352).toInt(); aimY = floor(a.field_1351).toInt(); aimZ = floor(a.field_1350).toInt(); aimSolid = false
        }
        hasAim = true
    }

    private fun say(mc: class_310, text: String) {
        // Chat failures are ignored so a marking click is never turned into an exception.
        try { mc.field_1705.method_1758(class_2561.method_43470(text), false) } catch (_: Exception) {}
    }
}
