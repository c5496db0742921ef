/*
 * Keeps an invisible seat entity tied to a table block position (anchor) and a seat number, and
 * saves both as four integers in its tag data. Each update it records its current rider's id. When
 * it is empty, it either puts that last rider back, if lockedHook reports the anchor locked, or
 * counts down and discards itself. Every 20 updates it checks the anchor block and discards itself
 * once that block is no longer TABLE. The dismount point is one block ahead along the seat's yaw,
 * or just above the seat when that spot is unusable.
 */
package dev.galnonia.entity

import dev.galnonia.block.CasinoBlocks
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1309
import net.minecraft.class_1313
import net.minecraft.class_1657
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2487
import net.minecraft.class_2945
import java.util.UUID

/**
 * Invisible mountable seat anchored to a casino table.
 */
class CasinoSeatEntity(type: class_1299<out CasinoSeatEntity>, world: class_1937) : class_1297(type, world) {
    var anchor: class_2338 = class_2338.field_10980
    var seat: Int = 0
    /**
     * Empty updates left before the seat discards itself; it is reset to 10 whenever a rider is
     * present or re-seated.
     */
    private var grace = 10
    /**
     * Countdown between table checks, so the first check runs after 20 updates.
     */
    private var checkIn = 20
    private var riderId: UUID? = null

    override fun method_5693(builder: class_2945.class_9222) {}

    override fun method_5749(nbt: class_2487) {
        anchor = class_2338(nbt.method_10550("ax"), nbt.method_10550("ay"), nbt.method_10550("az"))
        seat = nbt.method_10550("seat")
    }

    override fun method_5652(nbt: class_2487) {
        nbt.method_10569("ax", anchor.method_10263()); nbt.method_10569("ay", anchor.method_10264()); nbt.method_10569("az", anchor.method_10260())
        nbt.method_10569("seat", seat)
    }

    override fun method_31746() = false
    override fun method_5784(type: class_1313, movement: class_243) {}
    override fun method_5810() = false
    override fun method_30948() = false
    override fun method_5863() = false
    override fun method_5753() = true
    override fun method_49693() = false
    /**
     * Allows at most one passenger, since a new one is accepted only while the passenger list is
     * empty.
     */
    override fun method_5818(passenger: class_1297) = method_5685().isEmpty()

    override fun method_24829(passenger: class_1309): class_243 {
        // At yaw 0, dx is 0 and dz is -1, giving one block toward negative z; at yaw 90 degrees,
        // dx is 1 and dz is about 0.
        val yaw = Math.toRadians(method_36454().toDouble())
        val dx = Math.sin(yaw)
        val dz = -Math.cos(yaw)
        if (lockedHook?.invoke(anchor) == true) {
            return class_243(method_23317(), method_23318() + 0.2, method_23321())
        }
        val safe = class_243(method_23317() + dx, method_23318() + 0.2, method_23321() + dz)

        val dismountPos = class_2338.method_49638(safe)
        // Shifting right by 4 turns block coordinates into chunk coordinates; an unloaded chunk
        // falls back to the spot above the seat.
        if (!method_37908().method_8393(dismountPos.method_10263() shr 4, dismountPos.method_10260() shr 4)) {
            return class_243(method_23317(), method_23318() + 0.2, method_23321())
        }

        val feetBlock = method_37908().method_8320(dismountPos).method_26220(method_37908(), dismountPos)
        val headBlock = method_37908().method_8320(dismountPos.method_10084()).method_26220(method_37908(), dismountPos.method_10084())

        // Both the feet and head block shapes must be empty, or the rider is placed above the seat
        // instead.
        return if (!feetBlock.method_1110() || !headBlock.method_1110()) class_243(method_23317(), method_23318() + 0.2, method_23321()) else safe
    }

    override fun method_5773() {
        if (method_37908().field_9236) return

        // the last rider is remembered so a locked seat can put them back after they dismount
        if (!method_5782()) {
            val id = riderId
            val locked = id != null && lockedHook?.invoke(anchor) == true
            if (locked) {
                val p = method_37908().method_8503()?.method_3760()?.method_14602(id)
                // A squared distance of at most 9.0 means within 3 blocks; the player must also be
                // in the same world and not riding anything.
                if (p != null && p.method_37908() === method_37908() && p.method_5649(method_23317(), method_23318(), method_23321()) <= 9.0 && p.method_5854() == null) {
                    p.method_5873(this, true)
                    deniedHook?.invoke(p)
                    grace = 10
                    return
                }
            }
            riderId = null
            // Because of the pre-decrement, a grace of 10 discards the seat on the tenth
            // consecutive empty update.
            if (--grace <= 0) { method_31472(); return }
        } else {
            grace = 10
            riderId = method_5685().firstOrNull()?.method_5667()
        }

        // table removal: only check occasionally
        if (--checkIn > 0) return
        checkIn = 20
        // When the anchor's chunk is not loaded, the check is skipped and the seat is kept.
        if (!method_37908().method_8393(anchor.method_10263() shr 4, anchor.method_10260() shr 4)) return
        if (method_37908().method_8320(anchor).method_27852(CasinoBlocks.TABLE)) return
        method_5772()
        method_31472()
    }

    companion object {
        /**
         * While [lockedHook] reports the anchor as locked the seat refuses to dismount: the rider is re-seated
         * instead, and [deniedHook] is notified.
         */
        @JvmStatic @Volatile var lockedHook: ((class_2338) -> Boolean)? = null
        @JvmStatic @Volatile var deniedHook: ((class_1657) -> Unit)? = null
    }
}
