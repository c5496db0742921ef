package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * In-world ring editor, active while edit mode is on and the player is op.
 *
 * Right-press on a hovered ring grabs it and drags it along the view ray; releasing
 * schedules a debounced `ring_place` commit. Shift+right-click on a hovered ring opens its
 * settings screen instead. Scrolling over the hovered/dragged ring resizes it; holding Shift
 * turns the scroll into yaw, Ctrl into pitch, Alt into roll.
 */
@Environment(EnvType.CLIENT)
object EvEditController {

    /** Ray-cast range for hover/grab. */
    private const val REACH = 160.0

    /** Debounce: scroll bursts and drag steps coalesce into one commit this long
     *  after the last change, so a scroll-flurry is one `ring_place`, not twenty. */
    private const val COMMIT_DELAY_MS = 350L

    /** How long to keep showing our own just-sent pose locally before the server echo is
     *  trusted. */
    private const val HOLD_MS = 900L

    /** Floor/ceiling on scroll-resize. */
    private const val MIN_SCALE = 0.5
    private const val MAX_SCALE = 20.0

    var hoveredRing: String? = null
        private set

    /** Set after Shift+right-click opens the ring screen, so the matching right-button
     *  release is swallowed instead of reaching the game. */
    private var swallowNextRightRelease = false

    private class Drag(
        val ringId: String,
        var grabDist: Double,
        var offset: class_243,
    )

    /** Optimistic local mirror of the pose being edited: keeps displaying our own geometry
     *  instead of snapping back to whatever last arrived from the server until the echo
     *  catches up. */
    private class Pose(
        val eventId: String,
        val ringId: String,
        var x: Double,
        var y: Double,
        var z: Double,
        var yaw: Double,
        var pitch: Double,
        var roll: Double,
        var scale: Double,
    )

    private var drag: Drag? = null
    private var pose: Pose? = null
    private var commitAt: Long = 0L
    private var holdUntil: Long = 0L

    val dragging: Boolean get() = drag != null

    @JvmStatic
    fun onMouseButton(button: Int, action: Int): Boolean {
        val c = class_310.method_1551()
        if (c.field_1755 != null && button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && action == GLFW.GLFW_RELEASE) swallowNextRightRelease = false
        if (c.field_1755 != null || c.field_1687 == null || c.field_1724 == null) return false
        if (!EvClientState.editMode || !EvClientState.isOp) return false

        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && action == GLFW.GLFW_RELEASE) {
            if (drag != null) {
                // Clearing the drag before scheduleCommit is fine because the commit reads the
                // pose, not the drag.
                drag = null
                scheduleCommit()
                return true
            }
            // Checked only when no drag is active; a Shift+click never starts a drag, so the two
            // states do not overlap.
            if (swallowNextRightRelease) {
                swallowNextRightRelease = false
                return true
            }
            return false
        }

        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && action == GLFW.GLFW_PRESS) {
            val id = hoveredRing ?: return false
            val (event, ring) = find(id) ?: return false
            if (c.field_1724!!.method_5715()) {
                // Shift+click: open this ring's own settings page.
                EvClientState.simple("event", "id" to event.id)
                c.method_1507(EvRingScreen(event.id, ring.id, null))
                // The matching release of this same click must not fall through to the game
                // and activate whatever is behind the ring.
                swallowNextRightRelease = true
                return true
            }
            val ray = ray(c) ?: return false
            val (origin, dir) = ray
            val t = grabDistance(origin, dir, ring) ?: return false
            // Keep the offset between the aim point and the ring's center, so the ring
            // doesn't jump onto the ray when grabbed.
            val aim = origin.method_1019(dir.method_1021(t))
            // Offset is center minus aim, so aim plus offset reproduces the original center on the
            // first drag frame.
            drag = Drag(ring.id, t, class_243(ring.x, ring.y, ring.z).method_1020(aim))
            seedPose(event.id, ring)
            return true
        }
        return false
    }

    @JvmStatic
    fun onMouseScroll(vertical: Double): Boolean {
        val c = class_310.method_1551()
        if (c.field_1755 != null || c.field_1687 == null || c.field_1724 == null) return false
        if (!EvClientState.editMode || !EvClientState.isOp) return false
        if (vertical == 0.0) return false

        // An active drag takes priority over hover, so scrolling keeps editing the grabbed ring
        // even if the ray drifts off it.
        val id = drag?.ringId ?: hoveredRing ?: return false
        val (event, ring) = find(id) ?: return false
        val step = if (vertical > 0) 1 else -1
        val p = seedPose(event.id, ring)
        // Alt is checked before Ctrl and Shift, so with several modifiers held only one axis
        // changes, in the order roll, pitch, yaw.
        when {
            hasAlt() -> p.roll = wrap(p.roll + ANGLE_STEP * step)
            class_437.method_25441() -> p.pitch = wrap(p.pitch + ANGLE_STEP * step)
            class_437.method_25442() -> p.yaw = wrap(p.yaw + ANGLE_STEP * step)
            else -> p.scale = (p.scale * if (step > 0) 1.1 else 1 / 1.1).coerceIn(MIN_SCALE, MAX_SCALE)
        }
        apply(p, ring)
        scheduleCommit()
        return true
    }

    /** Per-frame: a drag moves the grabbed ring along the view ray; otherwise [hoveredRing]
     *  reflects the ring under the cursor. */
    fun frameTick() {
        val c = class_310.method_1551()
        // Leaving edit mode or losing op mid-drag still commits the pose already moved.
        if (!EvClientState.editMode || !EvClientState.isOp || c.field_1687 == null || c.field_1724 == null) {
            if (drag != null) {
                drag = null
                scheduleCommit()
            }
            hoveredRing = null
            return
        }
        if (c.field_1755 != null) {
            // Any screen open mid-drag releases the grip and commits once.
            if (drag != null) {
                drag = null
                scheduleCommit()
            }
            hoveredRing = null
            return
        }
        val ray = ray(c) ?: return
        val (origin, dir) = ray
        val d = drag
        if (d != null) {
            // The grabbed ring disappeared from the event list, so both the drag and the held pose
            // are dropped without a commit.
            val (event, ring) = find(d.ringId) ?: run { drag = null; pose = null; return }
            val p = seedPose(event.id, ring)
            // Aim point at the distance fixed at grab time, plus the saved offset; the ring moves
            // with the view on a sphere around the eye rather than toward surfaces.
            val center = origin.method_1019(dir.method_1021(d.grabDist)).method_1019(d.offset)
            p.x = center.field_1352
            p.y = center.field_1351
            p.z = center.field_1350
            apply(p, ring)
            hoveredRing = d.ringId
            return
        }
        // Keep re-applying our own pose every frame until the hold expires with no commit pending.
        pose?.let { held ->
            if (System.currentTimeMillis() > holdUntil && commitAt == 0L) {
                // Commit landed and nothing newer is pending: stop overriding and let the
                // server's state through like any other ring.
                pose = null
            } else {
                find(held.ringId)?.let { (_, ring) -> apply(held, ring) }
            }
        }
        hoveredRing = pick(origin, dir)
    }

    // Tick: flush the debounced commit.

    fun tick() {
        if (commitAt != 0L && System.currentTimeMillis() >= commitAt) {
            // Cleared before sending, so a commit fires at most once per scheduleCommit and
            // frameTick can later see that nothing is pending.
            commitAt = 0L
            // With no pose there is nothing to send; commitAt is still cleared so the flush does
            // not retry.
            val p = pose ?: return
            holdUntil = System.currentTimeMillis() + HOLD_MS
            EvClientState.simple(
                "ring_place",
                "id" to p.eventId, "ring" to p.ringId,
                "x" to p.x, "y" to p.y, "z" to p.z,
                "yaw" to p.yaw, "pitch" to p.pitch, "roll" to p.roll, "scale" to p.scale,
            )
        }
    }

    /** Drops all edit state, including a pending commit. */
    fun cancelAll() {
        drag = null
        pose = null
        hoveredRing = null
        commitAt = 0L
        swallowNextRightRelease = false
    }

    /**
     * A short §-coded summary of the ring being hovered/dragged (kind or number, event name,
     * scale and angles), or a prompt to aim at one.
     */
    fun targetLabel(): String {
        // Same prompt for no target and for a stale id that no longer matches any ring.
        val id = drag?.ringId ?: hoveredRing ?: return "§8เล็งไปที่ห่วงเพื่อเลือก"
        val (event, ring) = find(id) ?: return "§8เล็งไปที่ห่วงเพื่อเลือก"
        // index is shown 1-based.
        val which = if (ring.finish) "§6[เส้นชัย]" else "§7ห่วงที่ §f${ring.index + 1}"
        val name = event.name
        val scale = String.format("%.2f", ring.scale)
        return "$which §8· §7$name §8· §7ขนาด §f$scale §8· §7${ring.yaw.toInt()}°/${ring.pitch.toInt()}°/${ring.roll.toInt()}°"
    }

    // Internals.

    private fun find(ringId: String): Pair<EvEventDto, EvRingDto>? {
        for (e in EvClientState.events) e.rings.find { it.id == ringId }?.let { return e to it }
        return null
    }

    private fun ray(c: class_310): Pair<class_243, class_243>? {
        val player = c.field_1724 ?: return null
        return player.method_5836(1f) to player.method_5828(1f)
    }

    /**
     * The ringId of the nearest ring under the ray (smallest hit distance) among events in the
     * current dimension, or null.
     */
    private fun pick(origin: class_243, dir: class_243): String? {
        val dim = class_310.method_1551().field_1687?.method_27983()?.method_29177()?.toString() ?: return null
        // Starting at REACH means only hits strictly closer than REACH can win.
        var bestT = REACH
        var bestId: String? = null
        for (e in EvClientState.events) {
            // A blank dim matches every dimension.
            if (e.dim.isNotBlank() && e.dim != dim) continue
            for (r in e.rings) {
                grabDistance(origin, dir, r)?.let { t ->
                    if (t < bestT) { bestT = t; bestId = r.id }
                }
            }
        }
        return bestId
    }

    /**
     * Distance along the ray to the point closest to [ring]'s center, if the ray passes within
     * the ring's radius (at least 1.5) and that point lies between 0.5 and [REACH]; null otherwise.
     */
    private fun grabDistance(origin: class_243, dir: class_243, ring: EvRingDto): Double? {
        val cx = ring.x - origin.field_1352
        val cy = ring.y - origin.field_1351
        val cz = ring.z - origin.field_1350
        // Dot product of the center offset with the look vector; this equals the distance along
        // the ray only because dir is treated as unit length. A center behind the eye gives a
        // negative t and is rejected below.
        val t = cx * dir.field_1352 + cy * dir.field_1351 + cz * dir.field_1350
        if (t < 0.5 || t > REACH) return null

        val px = cx - dir.field_1352 * t
        val py = cy - dir.field_1351 * t
        val pz = cz - dir.field_1350 * t
        // Squared distance from the ring's center to the closest point on the ray, compared
        // against radius squared to avoid a square root.
        val d2 = px * px + py * py + pz * pz
        // Radius is never below 1.5, so a very small ring still has a grabbable area.
        val radius = Math.max(1.5, Math.max(ring.ghw, ring.ghh))
        return if (d2 <= radius * radius) t else null
    }

    private fun seedPose(eventId: String, ring: EvRingDto): Pose {
        // Reuses the held pose only for the same ring; touching a different ring discards the old
        // pose, including any unsent edit of it.
        pose?.let { if (it.ringId == ring.id) return it }
        val fresh = Pose(eventId, ring.id, ring.x, ring.y, ring.z, ring.yaw, ring.pitch, ring.roll, ring.scale)
        pose = fresh
        return fresh
    }

    /** Writes the held pose into the DTO. */
    private fun apply(p: Pose, ring: EvRingDto) {
        // Resize ghw/ghh by the scale ratio (new/old) so they follow the ring's scale.
        if (ring.scale > 0 && p.scale != ring.scale) {
            // Ratio of new scale to the scale currently in the DTO, so repeated applies compound
            // correctly: scale 2.0 to 2.2 gives f = 1.1, and a ghw of 3.0 becomes 3.3. Once
            // p.scale equals ring.scale the ratio is skipped, so re-applying the same pose every
            // frame leaves ghw/ghh unchanged.
            val f = p.scale / ring.scale
            ring.ghw *= f
            ring.ghh *= f
        }
        ring.x = p.x
        ring.y = p.y
        ring.z = p.z
        ring.yaw = p.yaw
        ring.pitch = p.pitch
        ring.roll = p.roll
        ring.scale = p.scale
    }

    private fun scheduleCommit() {
        if (pose == null) return
        commitAt = System.currentTimeMillis() + COMMIT_DELAY_MS
        // Extend the hold past the debounce window too.
        holdUntil = commitAt + HOLD_MS
    }

    private const val ANGLE_STEP = 15.0

    /** Whether either Alt key is held, polled from the window by raw GLFW key. */
    private fun hasAlt(): Boolean {
        val h = class_310.method_1551().method_22683()?.method_4490() ?: return false
        return GLFW.glfwGetKey(h, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS ||
            GLFW.glfwGetKey(h, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS
    }

    /** Keep the angle inside ±180. */
    private fun wrap(deg: Double): Double {
        // Kotlin's % keeps the sign of the dividend, so the result is in (-360, 360) before
        // folding; -190 becomes 170 and 190 becomes -170.
        var d = deg % 360.0
        if (d > 180.0) d -= 360.0
        if (d < -180.0) d += 360.0
        return d
    }
}
