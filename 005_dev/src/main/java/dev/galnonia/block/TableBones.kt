package dev.galnonia.block

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The named group pivots of a table model, read out of its model file, in model pixels.
 *
 * Each pivot is the group's origin, turned by the Y rotations of the groups above it and shifted by the
 * model's centring offset. Results are cached per model and re-read only when the file changes.
 */
object TableBones {
	/** One bake: the stamp it was read against, and when it was last compared. */
	private class Baked(val stamp: Long, val points: Map<String, DoubleArray>) {
		/**
		 * A fresh bake counts as just checked, so the next RESTAT_MS of lookups return it without
		 * touching the disk.
		 */
		var checkedAt = System.currentTimeMillis()
	}

	private val cache = HashMap<String, Baked>()

	/** How long a cached model is trusted without touching the disk. */
	private const val RESTAT_MS = 5_000L

	/** Forget every baked model. */
	@Synchronized
	fun invalidate() {
		cache.clear()
	}

	/** The rest pose of the pivot named [bone], in model pixels — or null if the model is gone or has no such bone. */
	fun pivot(model: String, bone: String): DoubleArray? = all(model)[bone.lowercase()]

	/** Every named pivot in a model, already shifted by its centring offset — or empty. */
	@Synchronized
	fun all(model: String): Map<String, DoubleArray> {
		val now = System.currentTimeMillis()
		// Inside the re-check interval the cached bake is returned even if the file has since
		// changed or vanished.
		cache[model]?.let { if (now - it.checkedAt < RESTAT_MS) return it.points }
		// Past the re-check interval the file is looked at again; an unchanged stamp keeps the bake.
		val file = TableShapes.resolve(model)
		if (file == null || !file.isFile) return emptyMap()
		// The stamp mixes modification time and length, so an edit that changes either one forces
		// a re-read.
		val stamp = file.lastModified() * 31 + file.length()
		cache[model]?.let {
			// The check time is refreshed even when the stamp differs; the bake is replaced below
			// in that case.
			it.checkedAt = now
			if (it.stamp == stamp) return it.points
		}
		val points = try {
			read(file.readText())
		} catch (e: Exception) {
			emptyMap()
		}
		// The groups carry the raw authored origins, while the shown cubes have the centring
		// offset added to their x and z; shift the pivots by the same amount.
		val c = TableShapes.centring(model)
		// With no centring offset the parsed map is cached as is instead of being copied.
		val shifted = if (c[0] == 0.0 && c[1] == 0.0) points else points.mapValues { (_, p) -> doubleArrayOf(p[0] + c[0], p[1], p[2] + c[1]) }
		cache[model] = Baked(stamp, shifted)
		return shifted
	}

	/**
	 * The outliner carries the hierarchy and the group list carries the transforms; they are joined by **uuid**.
	 */
	private fun read(json: String): Map<String, DoubleArray> {
		val root = JsonParser.parseString(json).asJsonObject
		val meta = HashMap<String, JsonObject>()
		root.getAsJsonArray("groups")?.forEach { g ->
			val o = g.asJsonObject
			// Groups without a uuid cannot be joined to the outliner and are dropped.
			o["uuid"]?.asString?.let { meta[it] = o }
		}

		val out = HashMap<String, DoubleArray>()
		walk(root.getAsJsonArray("outliner"), meta, emptyList(), out)
		return out
	}

	/** Records every named group under [nodes], each turned by the rotating groups above it. */
	private fun walk(
		nodes: JsonArray?,
		meta: Map<String, JsonObject>,
		ancestors: List<Triple<Double, Double, Double>>,
		out: MutableMap<String, DoubleArray>,
	) {
		if (nodes == null) return
		for (node in nodes) {
			// Bare entries that are not objects carry no name or children and are skipped.
			if (!node.isJsonObject) continue
			val o = node.asJsonObject
			val g = o["uuid"]?.asString?.let { meta[it] } ?: continue
			val name = g["name"]?.asString?.lowercase() ?: continue
			val here = vec3(g.getAsJsonArray("origin")) ?: continue
			// Names are compared in lower case, and a later group with the same name overwrites an
			// earlier one.
			out[name] = apply(here, ancestors)

			// A group's Y rotation carries its children about the group's own origin.
			val rot = g.getAsJsonArray("rotation")
			// Only the second rotation component, Y, is used; X and Z turns are ignored.
			val angle = if (rot != null && rot.size() >= 2) rot[1].asDouble else 0.0
			// A zero angle adds no step, so unrotated groups cost nothing deeper down. The list
			// runs innermost first.
			val deeper = if (angle == 0.0) ancestors else listOf(Triple(here[0], here[2], angle)) + ancestors
			walk(o.getAsJsonArray("children"), meta, deeper, out)
		}
	}

	/** Turns a point about each ancestor's pivot `(x, z)` by that ancestor's Y angle, in list order. */
	private fun apply(p: DoubleArray, ancestors: List<Triple<Double, Double, Double>>): DoubleArray {
		var x = p[0]
		var z = p[2]
		for ((ox, oz, theta) in ancestors) {
			val a = Math.toRadians(theta)
			val c = Math.cos(a)
			val s = Math.sin(a)
			val dx = x - ox
			val dz = z - oz
			// At 90° about (0, 0), the point (1, 0) goes to (0, −1).
			x = ox + dx * c + dz * s
			z = oz - dx * s + dz * c
		}
		return doubleArrayOf(x, p[1], z)
	}

	private fun vec3(a: JsonArray?): DoubleArray? =
		if (a != null && a.size() >= 3) doubleArrayOf(a[0].asDouble, a[1].asDouble, a[2].asDouble) else null
}
