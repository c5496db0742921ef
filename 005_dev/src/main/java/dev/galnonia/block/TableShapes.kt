package dev.galnonia.block

import com.google.gson.JsonParser
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_259
import net.minecraft.class_265
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.ceil
import kotlin.math.floor

/**
 * The blocks a table model covers and its hit shape in each of them, read from the cubes of its model file.
 *
 * Model files are found through the resolvers added with [addResolver]; the first that knows the model wins.
 * The cubes are centred on the anchor block ([centring]) and turned to the table's facing; every block they
 * reach is a cell of the table. Models are read once and kept until [invalidate].
 */
object TableShapes {
	/**
	 * Copy-on-write, so resolvers can be added while resolve iterates them without holding the
	 * object lock.
	 */
	private val resolvers = CopyOnWriteArrayList<(String) -> File?>()

	/** Per model: its cubes `{x1, y1, z1, x2, y2, z2}` in model pixels, as authored. */
	private val cubes = HashMap<String, List<DoubleArray>>()

	/** Per model and facing: the cubes in blocks from the anchor block's corner. */
	private val placed = HashMap<String, List<DoubleArray>>()

	/** Nudge that keeps a cube ending exactly on a block edge out of the next block. */
	private const val EDGE = 1e-6

	fun addResolver(resolver: (String) -> File?) {
		resolvers.add(resolver)
	}

	/** The model's file, from the first resolver that has it; null while no resolver knows it. */
	fun resolve(model: String): File? =
		resolvers.firstNotNullOfOrNull { r -> try { r(model) } catch (e: Exception) { null } }

	/** Forget every model read, so the next query reads the files again. */
	@Synchronized
	fun invalidate() {
		cubes.clear()
		placed.clear()
	}

	/** The x and z shift, in model pixels, that puts the middle of the model's cubes on the anchor block's centre. */
	@Synchronized
	fun centring(model: String): DoubleArray {
		val cs = cubesOf(model)
		if (cs.isEmpty()) return doubleArrayOf(0.0, 0.0)
		val minX = cs.minOf { it[0] }; val maxX = cs.maxOf { it[3] }
		val minZ = cs.minOf { it[2] }; val maxZ = cs.maxOf { it[5] }
		// Example: cubes spanning x 0..32 and z -8..8 give a shift of (-16, 0).
		return doubleArrayOf(-(minX + maxX) / 2, -(minZ + maxZ) / 2)
	}

	/** The offsets of the blocks the table covers; index 0 is always the anchor (0, 0, 0). */
	@Synchronized
	fun cells(model: String, facing: class_2350): List<class_2338> {
		val out = LinkedHashSet<class_2338>()
		// Added first so the anchor stays at index 0 even when no cube reaches it or the model is
		// unreadable.
		out.add(class_2338.field_10980)
		val rest = ArrayList<class_2338>()
		for (b in placedOf(model, facing)) {
			for (y in cellRange(b[1], b[4])) for (z in cellRange(b[2], b[5])) for (x in cellRange(b[0], b[3])) {
				rest.add(class_2338(x, y, z))
			}
		}
		// Sorted by y, then z, then x, so every call lists cells in the same order; the set drops
		// duplicates and any repeat of the anchor.
		rest.sortWith(compareBy({ it.method_10264() }, { it.method_10260() }, { it.method_10263() }))
		out.addAll(rest)
		return out.toList()
	}

	/**
	 * The part of the table inside the block at [off] from the anchor, in that block's own units. A model that
	 * cannot be read yet makes every block of the table a full block.
	 */
	@Synchronized
	fun shapeFor(model: String, facing: class_2350, off: class_2338): class_265 {
		val boxes = placedOf(model, facing)
		if (boxes.isEmpty()) return class_259.method_1077()
		val ox = off.method_10263().toDouble(); val oy = off.method_10264().toDouble(); val oz = off.method_10260().toDouble()
		var shape = class_259.method_1073()
		for (b in boxes) {
			// Cubes that miss this block or only touch one of its faces add nothing here.
			if (b[0] - ox >= 1.0 || b[3] - ox <= 0.0 || b[1] - oy >= 1.0 || b[4] - oy <= 0.0 || b[2] - oz >= 1.0 || b[5] - oz <= 0.0) continue
			val piece = class_259.method_1081(
				maxOf(b[0] - ox, 0.0), maxOf(b[1] - oy, 0.0), maxOf(b[2] - oz, 0.0),
				minOf(b[3] - ox, 1.0), minOf(b[4] - oy, 1.0), minOf(b[5] - oz, 1.0),
			)
			// Clamping can still leave a flat box; only pieces with volume join the union.
			if (!piece.method_1110()) shape = class_259.method_1084(shape, piece)
		}
		return shape
	}

	/**
	 * Example: 0.5..2.0 blocks gives cells 0 and 1; 0.0..1.0 gives only 0, because EDGE keeps the
	 * exact edge out of the next block.
	 */
	private fun cellRange(lo: Double, hi: Double): IntRange = floor(lo + EDGE).toInt() until ceil(hi - EDGE).toInt()

	/**
	 * An unreadable model returns before anything is stored, so it is tried again on the next
	 * query.
	 */
	private fun placedOf(model: String, facing: class_2350): List<DoubleArray> = placed.getOrPut("$model|$facing") {
		if (cubesOf(model).isEmpty()) return emptyList()
		// centring takes the lock again; the lock is reentrant, so the nested call does not block.
		val c = centring(model)
		cubesOf(model).map { b ->
			// The two x/z corners turn with the table; y is measured from the anchor block's floor.
			val p = TableTransform.rotate(b[0] + c[0], b[2] + c[1], facing)
			val q = TableTransform.rotate(b[3] + c[0], b[5] + c[1], facing)
			// Rotation can swap which corner is smaller, so min/max rebuild an ordered box; 0.5
			// moves from the block centre to its corner.
			doubleArrayOf(
				0.5 + minOf(p[0], q[0]) / TableTransform.PX, b[1] / TableTransform.PX, 0.5 + minOf(p[1], q[1]) / TableTransform.PX,
				0.5 + maxOf(p[0], q[0]) / TableTransform.PX, b[4] / TableTransform.PX, 0.5 + maxOf(p[1], q[1]) / TableTransform.PX,
			)
		}
	}

	private fun cubesOf(model: String): List<DoubleArray> = cubes.getOrPut(model) {
		val file = resolve(model)
		// A missing file returns without caching, so a model a resolver finds later is read on the
		// next query.
		if (file == null || !file.isFile) return emptyList()
		try {
			val out = ArrayList<DoubleArray>()
			JsonParser.parseString(file.readText()).asJsonObject.getAsJsonArray("elements")?.forEach { e ->
				val o = e.asJsonObject
				// An element without a type counts as a cube.
				if ((o.get("type")?.asString ?: "cube") != "cube") return@forEach
				val from = o.getAsJsonArray("from") ?: return@forEach
				val to = o.getAsJsonArray("to") ?: return@forEach
				// from and to may come in either order; each axis is stored low then high.
				out.add(doubleArrayOf(
					minOf(from[0].asDouble, to[0].asDouble), minOf(from[1].asDouble, to[1].asDouble), minOf(from[2].asDouble, to[2].asDouble),
					maxOf(from[0].asDouble, to[0].asDouble), maxOf(from[1].asDouble, to[1].asDouble), maxOf(from[2].asDouble, to[2].asDouble),
				))
			}
			out
		} catch (e: Exception) {
			// Unlike a missing file, a file that fails to parse is cached as no cubes until
			// invalidate.
			emptyList()
		}
	}
}
