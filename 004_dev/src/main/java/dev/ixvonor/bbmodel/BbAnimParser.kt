/*
 * Turns Blockbench model JSON into a bone tree of textured quads, plus textures, animations and
 * display transforms. parse reads the textures first, because cube faces look up each slot's UV
 * size and cull flag. It then indexes elements and groups by uuid, so the outliner walk in bone()
 * can resolve the uuids it meets. cube() writes every vertex it builds into the shared `bounds`
 * array of Ctx, which becomes the model's min/max box. Animations and display slots are read
 * separately after that.
 */
package dev.ixvonor.bbmodel

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310
import java.io.ByteArrayInputStream
import java.util.Base64

/**
 * Reads a Blockbench `.bbmodel` (JSON) into a [BbAnimatedModel]: the outliner as bones, cube
 * elements as quads, embedded textures registered as `<namespace>:bbmodel/<key>/<slot>`, the
 * animations and the display transforms. Mesh elements are not read.
 *
 * Runs on the client thread (it registers textures); throws on a file that is not JSON.
 */
@Environment(EnvType.CLIENT)
object BbAnimParser {

    /**
     * Holds what a texture slot needs, both for building quads and for the final model: the UV
     * size that divides face UVs, flags read from the file, and the frame animation if the image
     * is a strip.
     */
    private class Tex(val id: class_2960, val name: String, val uvW: Float, val uvH: Float,
                      val translucent: Boolean, val emissive: Boolean, val cull: Boolean, val anim: BbTexAnim?)

    /**
     * The steps run in order, because the quads need `texs`, and the bounds are filled only while
     * bone() runs.
     */
    fun parse(json: String, namespace: String, key: String): BbAnimatedModel {
        val root = JsonParser.parseString(json).asJsonObject
        val res = root.getAsJsonObject("resolution")
        /**
         * Without a "resolution" object, UVs are divided by 16 × 16.
         */
        val resW = res?.get("width")?.asFloat ?: 16f
        val resH = res?.get("height")?.asFloat ?: 16f

        /**
         * The slot index becomes the last part of the texture id, so slot 2 of key "Foo" is
         * registered as <namespace>:bbmodel/foo/2.
         */
        val texs = root.getAsJsonArray("textures")?.mapIndexed { i, t ->
            loadTexture(t.asJsonObject, class_2960.method_60655(namespace, "bbmodel/${key.lowercase()}/$i"), resW, resH)
        } ?: emptyList()

        /**
         * An element without a uuid is never put in this map, so the outliner cannot reach it.
         */
        val elements = HashMap<String, JsonObject>()
        root.getAsJsonArray("elements")?.forEach { e ->
            val o = e.asJsonObject
            o.get("uuid")?.asString?.let { elements[it] = o }
        }
        // Newer files keep group data in "groups" and only uuids + children in the outliner.
        val groups = HashMap<String, JsonObject>()
        root.getAsJsonArray("groups")?.forEach { g ->
            val o = g.asJsonObject
            o.get("uuid")?.asString?.let { groups[it] = o }
        }

        /**
         * The first three values are min x, y, z and the last three are max x, y, z. They start at
         * the extremes, so the first vertex sets both.
         */
        val bounds = floatArrayOf(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
        val ctx = Ctx(elements, groups, texs, resW, resH, bounds)
        val top = root.getAsJsonArray("outliner") ?: JsonArray()
        /**
         * The top of the outliner becomes the children of an unnamed root bone with zero pivot and
         * rotation.
         */
        val rootBone = bone(ctx, "", FloatArray(3), FloatArray(3), top)
        /**
         * If no cube vertex was written, min is still above max, and the box collapses to all
         * zeros.
         */
        if (bounds[0] > bounds[3]) bounds.fill(0f)

        val animations = LinkedHashMap<String, BbAnimation>()
        root.getAsJsonArray("animations")?.forEach { a ->
            val o = a.asJsonObject
            val name = o.get("name")?.asString ?: return@forEach
            // Names are stored in lower case, so a later animation with the same name in other
            // case replaces an earlier one.
            animations[name.lowercase()] = animation(o)
        }

        val display = LinkedHashMap<String, BbDisplay>()
        root.getAsJsonObject("display")?.entrySet()?.forEach { (slot, v) ->
            val d = v.asJsonObject
            // A missing translation or rotation reads as zeros, and a missing scale reads as ones.
            val t = floats(d.get("translation"), 0f)
            val r = floats(d.get("rotation"), 0f)
            val s = floats(d.get("scale"), 1f)
            display[slot] = BbDisplay(t[0], t[1], t[2], r[0], r[1], r[2], s[0], s[1], s[2])
        }

        return BbAnimatedModel(
            root = rootBone,
            textures = texs.map { it.id },
            emissive = texs.map { if (it.emissive) it.id else null },
            textureNames = texs.map { it.name },
            animations = animations,
            minY = bounds[1], maxY = bounds[4],
            display = display,
            translucentSlots = BooleanArray(texs.size) { texs[it].translucent },
            minX = bounds[0], maxX = bounds[3], minZ = bounds[2], maxZ = bounds[5],
            emissiveSlot = IntArray(texs.size) { if (texs[it].emissive) it else -1 },
            texAnims = texs.mapNotNull { it.anim },
        )
    }

    private class Ctx(
        val elements: Map<String, JsonObject>,
        val groups: Map<String, JsonObject>,
        val texs: List<Tex>,
        val resW: Float, val resH: Float,
        val bounds: FloatArray,
    )

    /** A bone from outliner [children]: strings are element uuids, objects are child groups. */
    private fun bone(ctx: Ctx, name: String, pivot: FloatArray, rot: FloatArray, children: JsonArray): BbBone {
        /**
         * Walks the outliner depth-first. Element quads belong to the bone whose children list
         * names them, and each child group becomes a nested bone.
         */
        val bones = ArrayList<BbBone>()
        val quads = ArrayList<BbQuad>()
        for (c in children) {
            if (c.isJsonPrimitive) {
                // A uuid with no matching element is skipped. Elements of any type other than cube
                // add no quads; an element with no type counts as a cube.
                val el = ctx.elements[c.asString] ?: continue
                if ((el.get("type")?.asString ?: "cube") == "cube") cube(ctx, el, quads)
            } else if (c.isJsonObject) {
                val node = c.asJsonObject
                // The group data is looked up by uuid in "groups", and the node itself is used
                // when that fails. The children are always read from the outliner node.
                val g = node.get("uuid")?.asString?.let { ctx.groups[it] } ?: node
                bones += bone(ctx, g.get("name")?.asString ?: "", floats(g.get("origin"), 0f),
                    floats(g.get("rotation"), 0f), node.getAsJsonArray("children") ?: JsonArray())
            }
        }
        return BbBone(name, pivot, rot, bones, quads)
    }

    /** Corners of each face as seen from outside: top-left, top-right, bottom-right, bottom-left
     *  (indices into x1,y1,z1,x2,y2,z2), and the face normal. */
    private val FACES = mapOf(
        "north" to (intArrayOf(3, 4, 2, 0, 4, 2, 0, 1, 2, 3, 1, 2) to floatArrayOf(0f, 0f, -1f)),
        "south" to (intArrayOf(0, 4, 5, 3, 4, 5, 3, 1, 5, 0, 1, 5) to floatArrayOf(0f, 0f, 1f)),
        "east" to (intArrayOf(3, 4, 5, 3, 4, 2, 3, 1, 2, 3, 1, 5) to floatArrayOf(1f, 0f, 0f)),
        "west" to (intArrayOf(0, 4, 2, 0, 4, 5, 0, 1, 5, 0, 1, 2) to floatArrayOf(-1f, 0f, 0f)),
        "up" to (intArrayOf(0, 4, 2, 3, 4, 2, 3, 4, 5, 0, 4, 5) to floatArrayOf(0f, 1f, 0f)),
        "down" to (intArrayOf(0, 1, 5, 3, 1, 5, 3, 1, 2, 0, 1, 2) to floatArrayOf(0f, -1f, 0f)),
    )

    /**
     * Builds one quad for each face that is present, in the order of FACES, using the box, the UVs
     * and the element rotation.
     */
    private fun cube(ctx: Ctx, el: JsonObject, out: MutableList<BbQuad>) {
        val from = floats(el.get("from"), 0f)
        val to = floats(el.get("to"), 0f)
        val inflate = el.get("inflate")?.asFloat ?: 0f
        // Inflate grows the box on every side; for example, from 0 to 4 with inflate 0.5 becomes
        // −0.5 to 4.5.
        val box = floatArrayOf(from[0] - inflate, from[1] - inflate, from[2] - inflate, to[0] + inflate, to[1] + inflate, to[2] + inflate)
        val origin = floats(el.get("origin"), 0f)
        val rot = floats(el.get("rotation"), 0f)
        val faces = el.getAsJsonObject("faces") ?: return
        for ((dir, layout) in FACES) {
            // A face that is missing, or that is not an object, makes no quad.
            val face = faces.get(dir)?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            val texEl = face.get("texture")
            // A face set to no texture (null) is blank; it only draws when slot -1 is overridden.
            val blank = texEl != null && texEl.isJsonNull
            // A texture that is missing, null or not a number gives slot −1, which has no Tex and
            // so uses the model resolution.
            val slot = if (texEl != null && texEl.isJsonPrimitive && texEl.asJsonPrimitive.isNumber) texEl.asInt else -1
            val tex = ctx.texs.getOrNull(slot)
            // UVs are in pixels of the slot's UV size; for example, u = 8 on a width of 16 becomes
            // 0.5.
            val uvW = tex?.uvW ?: ctx.resW
            val uvH = tex?.uvH ?: ctx.resH
            val uv = floats(face.get("uv"), 0f, 4)
            // UV per corner in the order top-left, top-right, bottom-right, bottom-left,
            // turned clockwise by the face rotation.
            val corners = arrayOf(floatArrayOf(uv[0], uv[1]), floatArrayOf(uv[2], uv[1]), floatArrayOf(uv[2], uv[3]), floatArrayOf(uv[0], uv[3]))
            // The face rotation becomes quarter turns: 90 gives 1, 270 gives 3, and −90 also gives
            // 3 through mod.
            val steps = ((face.get("rotation")?.asInt ?: 0) / 90).mod(4)
            val (idx, normal) = layout
            val verts = FloatArray(20)
            // Emitted counter-clockwise from outside: top-left, bottom-left, bottom-right, top-right.
            intArrayOf(0, 3, 2, 1).forEachIndexed { v, c ->
                val p = rotate(floatArrayOf(box[idx[c * 3]], box[idx[c * 3 + 1]], box[idx[c * 3 + 2]]), origin, rot)
                // With one step, corner 0 (top-left) takes corners[3], the UV of the bottom-left
                // corner, which turns the texture by 90°.
                val t = corners[(c - steps).mod(4)]
                // Each vertex takes 5 floats: the rotated x, y, z and then u, v.
                verts[v * 5] = p[0]; verts[v * 5 + 1] = p[1]; verts[v * 5 + 2] = p[2]
                verts[v * 5 + 3] = t[0] / uvW; verts[v * 5 + 4] = t[1] / uvH
                // The bounds are taken from the positions after rotation, so a turned element
                // widens the box it really fills.
                for (a in 0 until 3) {
                    ctx.bounds[a] = minOf(ctx.bounds[a], p[a])
                    ctx.bounds[a + 3] = maxOf(ctx.bounds[a + 3], p[a])
                }
            }
            // The normal is a direction, so it is turned with the same angles about the zero point
            // rather than the element origin.
            val n = rotate(normal, FloatArray(3), rot)
            // The cull flag comes from the face's texture; a face with no texture never culls.
            out += BbQuad(verts, n[0], n[1], n[2], slot, tex?.cull ?: false, blank)
        }
    }

    /** Rotates [p] about [origin] by [deg] (degrees), X first, then Y, then Z. */
    private fun rotate(p: FloatArray, origin: FloatArray, deg: FloatArray): FloatArray {
        // Moves the point so the origin is at zero, turns it, then moves it back. For example,
        // (0,1,0) turned 90° about X becomes (0,0,1).
        var x = p[0] - origin[0]; var y = p[1] - origin[1]; var z = p[2] - origin[2]
        if (deg[0] != 0f) {
            val r = Math.toRadians(deg[0].toDouble()); val c = Math.cos(r).toFloat(); val s = Math.sin(r).toFloat()
            val ny = y * c - z * s; z = y * s + z * c; y = ny
        }
        if (deg[1] != 0f) {
            val r = Math.toRadians(deg[1].toDouble()); val c = Math.cos(r).toFloat(); val s = Math.sin(r).toFloat()
            val nx = x * c + z * s; z = -x * s + z * c; x = nx
        }
        if (deg[2] != 0f) {
            val r = Math.toRadians(deg[2].toDouble()); val c = Math.cos(r).toFloat(); val s = Math.sin(r).toFloat()
            val nx = x * c - y * s; y = x * s + y * c; x = nx
        }
        return floatArrayOf(x + origin[0], y + origin[1], z + origin[2])
    }

    /**
     * Only "bone" animators are kept, under their bone name. Their keyframes are grouped by
     * channel and sorted by time, and a channel with no keyframes is null.
     */
    private fun animation(o: JsonObject): BbAnimation {
        val bones = HashMap<String, BbBoneAnim>()
        o.getAsJsonObject("animators")?.entrySet()?.forEach { (_, v) ->
            val a = v.asJsonObject
            if ((a.get("type")?.asString ?: "bone") != "bone") return@forEach
            val name = a.get("name")?.asString ?: return@forEach
            val byChannel = HashMap<String, MutableList<BbBoneAnim.Key>>()
            a.getAsJsonArray("keyframes")?.forEach { k ->
                val kf = k.asJsonObject
                val channel = kf.get("channel")?.asString ?: return@forEach
                // A keyframe without data points is dropped. The first and last data points are
                // stored as the two values of the key.
                val points = kf.getAsJsonArray("data_points")?.map { point(channel, it.asJsonObject) } ?: return@forEach
                if (points.isEmpty()) return@forEach
                byChannel.getOrPut(channel) { ArrayList() } += BbBoneAnim.Key(
                    kf.get("time")?.asFloat ?: 0f, points.first(), points.last(),
                    kf.get("interpolation")?.asString ?: "linear")
            }
            fun ch(c: String) = byChannel[c]?.let { BbBoneAnim.Channel(it.sortedBy { k -> k.time }) }
            bones[name] = BbBoneAnim(ch("position"), ch("rotation"), ch("scale"))
        }
        // A missing length reads as 0, and a missing loop mode as "once".
        return BbAnimation(o.get("length")?.asFloat ?: 0f, o.get("loop")?.asString ?: "once", bones)
    }

    /** A data point as x, y, z. Blockbench shows rotation X/Y and position X mirrored against
     *  the bone's own rotation, so they are turned back here; values that are not plain
     *  numbers count as 0. */
    private fun point(channel: String, p: JsonObject): FloatArray {
        fun num(axis: String): Float {
            // A missing axis is 1 for scale and 0 for the other channels, so an empty scale point
            // keeps the size as it is.
            val e = p.get(axis) ?: return if (channel == "scale") 1f else 0f
            // Numbers and numeric strings such as " 2.5 " both parse; any other text becomes 0.
            return runCatching { e.asString.trim().toFloat() }.getOrDefault(0f)
        }
        val x = num("x"); val y = num("y"); val z = num("z")
        return when (channel) {
            "rotation" -> floatArrayOf(-x, -y, z)
            "position" -> floatArrayOf(-x, y, z)
            else -> floatArrayOf(x, y, z)
        }
    }

    /**
     * Reads the slot settings, decodes an embedded image and registers it under `id`. A strip of
     * frames is registered as one frame-sized image that BbTexAnim fills.
     */
    private fun loadTexture(t: JsonObject, id: class_2960, resW: Float, resH: Float): Tex {
        val name = t.get("name")?.asString ?: ""
        val uvW = t.get("uv_width")?.asFloat ?: resW
        val uvH = t.get("uv_height")?.asFloat ?: resH
        val emissive = t.get("render_mode")?.asString == "emissive"
        val cull = t.get("render_sides")?.asString == "front"
        val source = t.get("source")?.asString ?: ""
        val comma = source.indexOf(',')
        // Only embedded images can be loaded; any other slot keeps its id without a texture.
        if (!source.startsWith("data:") || comma < 0) return Tex(id, name, uvW, uvH, false, emissive, cull, null)
        val img = class_1011.method_4309(ByteArrayInputStream(Base64.getDecoder().decode(source.substring(comma + 1))))
        val w = img.method_4307()
        val h = img.method_4323()
        var translucent = false
        // Any pixel whose top byte is between 1 and 254 marks the slot as translucent. Alpha
        // values of 0 and 255 alone do not.
        scan@ for (y in 0 until h) for (x in 0 until w) {
            val a = img.method_4315(x, y) ushr 24
            if (a in 1..254) { translucent = true; break@scan }
        }
        val tm = class_310.method_1551().field_1764
        // A strip taller than one frame (frame height = width × uv ratio) animates.
        val frameH = (w * uvH / uvW).toInt()
        // A single frame, or a height that is not a whole number of frames, is registered as one
        // still image.
        if (frameH in 1 until h && h % frameH == 0) {
            val frames = h / frameH
            // "0 2 1" gives [0, 2, 1]. Indices out of range are dropped, and an empty result plays
            // every frame in order.
            val order = (t.get("frame_order")?.asString ?: "").split(' ', ',')
                .mapNotNull { it.trim().toIntOrNull() }.filter { it in 0 until frames }
                .ifEmpty { (0 until frames).toList() }
            // Only this one-frame image is registered, and the animation copies frames from the
            // full strip `img` into it.
            val backing = class_1011(w, frameH, false)
            val texture = class_1043(backing)
            tm.method_4616(id, texture)
            // frame_time is in ticks of 50 ms, with a minimum of 1, so a missing value gives 50 ms
            // for each frame.
            val stepMs = (t.get("frame_time")?.asInt ?: 1).coerceAtLeast(1) * 50L
            val anim = BbTexAnim(img, backing, texture, frameH, order.toIntArray(), stepMs)
            // The first frame is copied in at once, so the texture has content before it is first
            // drawn.
            anim.advance(System.currentTimeMillis())
            return Tex(id, name, uvW, uvH, translucent, emissive, cull, anim)
        }
        tm.method_4616(id, class_1043(img))
        return Tex(id, name, uvW, uvH, translucent, emissive, cull, null)
    }

    /** The first [n] numbers of a JSON array, [default] where missing. */
    private fun floats(e: JsonElement?, default: Float, n: Int = 3): FloatArray {
        val out = FloatArray(n) { default }
        // Entries past n are ignored. A missing value, or one that is not an array, keeps every
        // default.
        if (e != null && e.isJsonArray) e.asJsonArray.forEachIndexed { i, v -> if (i < n) out[i] = v.asFloat }
        return out
    }
}
