package dev.galnonia.block

import net.minecraft.class_2338
import net.minecraft.class_2350

/**
 * The block offsets a table may cover around its anchor, and their packing into small integer codes.
 *
 * Offsets reach [SPAN] blocks either way on x and z and [MAX_DY] blocks up from the anchor.
 */
object TableFootprint {
	/**
	 * Offsets span −5..5 on x and z, giving the 11 cells per row in W.
	 */
	const val SPAN = 5
	const val MAX_DY = 3

	/** Cells per row: `-SPAN..SPAN`. */
	private const val W = 11

	/** The largest code [encode] can produce. */
	const val MAX_CODE = 483

	/** Whether [off] lies inside the footprint's box. */
	fun inRange(off: class_2338): Boolean =
		off.method_10263() in -SPAN..SPAN && off.method_10260() in -SPAN..SPAN && off.method_10264() in 0..MAX_DY

	/** Packs an offset into one code: x runs fastest, then z, then y layers of `W × W`. */
	fun encode(dx: Int, dy: Int, dz: Int): Int = dx + SPAN + (dz + SPAN) * W + dy * W * W

	/** The offset [encode] packed into [code]. */
	fun decode(code: Int): class_2338 {
		// This assumes a code from encode; a negative code does not give its offset back.
		val dy = code / (W * W)
		val rest = code % (W * W)
		return class_2338(rest % W - SPAN, dy, rest / W - SPAN)
	}

	/** Turns an offset to [facing], rounding back onto the block grid. */
	fun rotate(off: class_2338, facing: class_2350): class_2338 {
		val r = TableTransform.rotate(off.method_10263().toDouble(), off.method_10260().toDouble(), facing)
		// Quarter-turns of whole offsets are already whole, so the rounding only absorbs
		// floating-point error.
		return class_2338(Math.round(r[0]).toInt(), off.method_10264(), Math.round(r[1]).toInt())
	}
}
