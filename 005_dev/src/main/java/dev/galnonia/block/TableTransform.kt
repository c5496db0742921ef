package dev.galnonia.block

import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243

/**
 * Where a table's rest pose goes in the world — and the *inverse*, so a world position can be turned back into model space.
 *
 * [rotate] and [unrotate] are exact inverses at every quarter-turn.
 */
object TableTransform {
	/** A block is 16 model pixels on every axis. */
	const val PX = 16.0

	/** How many quarter-turns to turn the rest pose to line it up with [facing]. */
	private fun quarterTurns(facing: class_2350) = when (facing) {
		// North is the authored frame, and east and west are opposite turns.
		class_2350.field_11043 -> 0
		class_2350.field_11034 -> 3
		class_2350.field_11035 -> 2
		class_2350.field_11039 -> 1
		else -> 0
	}

	/** The turn, in degrees, from authored space to [facing]. */
	fun renderDegrees(facing: class_2350): Float = quarterTurns(facing) * 90f

	/** Carry a point in the model's north-frame through one quarter-turn per step. `(x, z) → (z, −x)` per step. */
	fun rotate(x: Double, z: Double, facing: class_2350): DoubleArray =
		when (quarterTurns(facing)) {
			// Each case repeats one step (x, z) → (z, −x) that many times; unrotate undoes the
			// same count.
			1 -> doubleArrayOf(z, -x)
			2 -> doubleArrayOf(-x, -z)
			3 -> doubleArrayOf(-z, x)
			else -> doubleArrayOf(x, z)
		}

	/** A rest position (model pixels from the anchor block's bottom centre) → world space. */
	fun toWorld(anchor: class_2338, facing: class_2350, px: Double, py: Double, pz: Double): class_243 {
		val r = rotate(px, pz, facing)
		// Pixels are measured from the anchor block's centre in x and z but from its floor in y.
		// For example, anchor x 10 with px 8 facing north lands at 11.0.
		return class_243(anchor.method_10263() + 0.5 + r[0] / PX, anchor.method_10264() + py / PX, anchor.method_10260() + 0.5 + r[1] / PX)
	}

	/**
	 * The inverse of [rotate]: carry a model-pixel point **back** into authored space.
	 */
	fun unrotate(x: Double, z: Double, facing: class_2350): DoubleArray =
		when (quarterTurns(facing)) {
			1 -> doubleArrayOf(-z, x)
			2 -> doubleArrayOf(-x, -z)
			3 -> doubleArrayOf(z, -x)
			else -> doubleArrayOf(x, z)
		}

	/** [toWorld]'s inverse: a position in the world → where it sits in authored space. */
	fun toModel(anchor: class_2338, facing: class_2350, world: class_243): DoubleArray {
		// Subtract the same block centre that toWorld added, and scale back up to pixels before
		// undoing the turn.
		val local = unrotate(((world.field_1352 - (anchor.method_10263() + 0.5)) * PX), ((world.field_1350 - (anchor.method_10260() + 0.5)) * PX), facing)
		return doubleArrayOf(local[0], (world.field_1351 - anchor.method_10264()) * PX, local[1])
	}

	/**
	 * The yaw for a player sitting at [seatPx] — model pixels on the anchor.
	 */
	fun seatYaw(facing: class_2350, seatPx: DoubleArray): Float {
		// Face the model point (0, _, 13.5) from the seat, then turn with the heading.
		val dx = 0.0 - seatPx[0]
		val dz = 13.5 - seatPx[2]
		// A seat at the origin gives 0°, and a seat at (13.5, _, 13.5) gives 90°.
		val authored = Math.toDegrees(Math.atan2(-dx, dz))
		// The heading is taken off the authored yaw one quarter-turn at a time, as in
		// renderDegrees.
		return (authored - quarterTurns(facing) * 90.0).toFloat()
	}
}
