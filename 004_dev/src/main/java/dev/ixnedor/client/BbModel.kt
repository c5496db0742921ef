/*
 * Parses a Blockbench .bbmodel JSON string into cuboid elements with per-face UVs and texture
 * indices, the texture resolution, raw texture image bytes and an anchor box, then turns those
 * bytes into registered texture ids when they are first needed. parse is the only way to build an
 * instance, and it returns null on any exception or when the model has neither elements nor a
 * screen anchor. texture(i) loads and caches one id per slot the first time it is asked for.
 * release queues the registered ids for destruction on the client thread, so it belongs after the
 * last texture use.
 */
package dev.ixnedor.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64
import kotlin.math.max
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Blockbench (.bbmodel) parsérelés + forrás-textúra Identifierré alakítás.
 */
@Environment(EnvType.CLIENT)
class BbModel private constructor(
    val elements: List<Element>,
    val texWidth: Int,
    val texHeight: Int,
    private val texBytes: List<ByteArray>,
    /** A "screen" csoport első gyerek-elemének doboza (px, modell-koordinátákban),
     *  vagy az összes elem-bbox, ha a modellnek nincs screen csoportja. */
    val anchor: FloatArray,        // [minX, minY, minZ, maxX, maxY, maxZ]
    val hasScreenBone: Boolean,    // true = anchor az "screen" csoportból jött
    private val idKey: String,
) {
    /** Lazy-betöltött textúra-Identifierek. */
    private val texIds = arrayOfNulls<net.minecraft.class_2960?>(texBytes.size)
    /**
     * Set once loading slot i throws, so texture(i) returns null from then on without retrying the
     * decode.
     */
    private val texDead = BooleanArray(texBytes.size)

    fun texture(i: Int): net.minecraft.class_2960? {
        // Out-of-range indices yield null, including the -1 that a Face uses for no texture.
        if (i < 0 || i >= texIds.size || texDead[i]) return null
        texIds[i]?.let { return it }
        try {
            // Decodes the stored bytes, wraps the image and registers it under
            // ixnedor:board/<idKey>/<i>. Because the caller passes the model hash as idKey, ids
            // from different models do not collide.
            val img = net.minecraft.class_1011.method_4309(java.io.ByteArrayInputStream(texBytes[i]))
            val tex = net.minecraft.class_1043(img)
            val id = net.minecraft.class_2960.method_60655("ixnedor", "board/$idKey/$i")
            net.minecraft.class_310.method_1551().field_1764.method_4616(id, tex as net.minecraft.class_1044)
            texIds[i] = id
            return id
        } catch (_: Exception) {
            texDead[i] = true
            return null
        }
    }

    /** GPU-textúrák felszabadítása — a kliens szálán fut le. */
    fun release() {
        // Ids are copied before the slots are cleared, and the destroy calls are queued through
        // execute so they run on the client thread. Only texIds is cleared, so a later texture(i)
        // registers a fresh texture for any slot not marked dead.
        val ids = texIds.filterNotNull()
        texIds.fill(null)
        if (ids.isEmpty()) return
        val mc = net.minecraft.class_310.method_1551()
        mc.execute { ids.forEach { mc.field_1764.method_4615(it) } }
    }

    /**
     * from and to are opposite corners in model pixels and are not ordered, so consumers take min
     * and max per axis, as the anchor code does. faces is keyed by the direction name from the
     * JSON.
     */
    class Element(val from: FloatArray, val to: FloatArray, val faces: Map<String, Face>)
    class Face(val uv: FloatArray /*[u1,v1,u2,v2]*/, val texture: Int /*-1 = nincs*/)

    companion object {
        fun parse(json: String, idKey: String): BbModel? {
            return try {
                val root = JsonParser.parseString(json).asJsonObject
                val res = root.getAsJsonObject("resolution")
                // A missing resolution object falls back to 16 x 16.
                val tw = res?.get("width")?.asInt ?: 16
                val th = res?.get("height")?.asInt ?: 16

                val texBytes = ArrayList<ByteArray>()
                root.getAsJsonArray("textures")?.forEach { t ->
                    val src = t.asJsonObject.get("source")?.asString ?: ""
                    // Only the text after "base64," is decoded. Sources without it still add an
                    // empty array, so each texBytes index matches the texture's position in the
                    // JSON array that Face.texture refers to.
                    val b64 = src.substringAfter("base64,", "")
                    texBytes.add(if (b64.isNotEmpty()) Base64.getDecoder().decode(b64) else ByteArray(0))
                }

                // Elemek UUID-index szerint (a "screen" csoport gyereke hivatkozza).
                val elemByUuid = HashMap<String, JsonObject>()
                val elements = ArrayList<Element>()
                root.getAsJsonArray("elements")?.forEach { e ->
                    val o = e.asJsonObject
                    // Skipped mesh elements neither render nor can serve as the screen anchor.
                    if (o.get("type")?.asString == "mesh") return@forEach // mesh-elemeket kihagyjuk
                    o.get("uuid")?.asString?.let { elemByUuid[it] = o }
                    elements.add(parseElement(o))
                }

                // "screen" csoport: az első gyerek-eleme adja az anchor dobozt.
                var anchorBox: FloatArray? = null
                // The first group whose name equals screen, ignoring case, supplies the uuid to
                // look up in the outliner tree.
                val screenUuid = root.getAsJsonArray("groups")
                    ?.firstOrNull { it.asJsonObject.get("name")?.asString.equals("screen", true) }
                    ?.asJsonObject?.get("uuid")?.asString
                if (screenUuid != null) {
                    val node = root.getAsJsonArray("outliner")?.let { findNode(it, screenUuid) }
                    // Outliner children mix element uuid strings with nested group objects, and
                    // only the first string child is taken as the anchor element.
                    val childUuid = node?.getAsJsonArray("children")
                        ?.firstOrNull { it.isJsonPrimitive }?.asString
                    val ce = childUuid?.let { elemByUuid[it] }
                    // If that child is missing or was a skipped mesh, ce is null and the
                    // whole-model box is used instead.
                    if (ce != null) {
                        val f = floats(ce, "from"); val t = floats(ce, "to")
                        // The box is normalised per axis. For example, from (16,2,8) and to
                        // (0,4,-2) give min (0,2,-2) and max (16,4,8).
                        anchorBox = floatArrayOf(
                            min(f[0], t[0]), min(f[1], t[1]), min(f[2], t[2]),
                            max(f[0], t[0]), max(f[1], t[1]), max(f[2], t[2]),
                        )
                    }
                }
                // Nincs screen csoport → a teljes model bbox-a, HA van elem — üres modelből nincs model.
                val hasScreen = anchorBox != null
                if (anchorBox == null) {
                    if (elements.isEmpty()) return null
                    var minX = Float.MAX_VALUE; var minY = Float.MAX_VALUE; var minZ = Float.MAX_VALUE
                    var maxX = -Float.MAX_VALUE; var maxY = -Float.MAX_VALUE; var maxZ = -Float.MAX_VALUE
                    // Example: elements (0,0,0)-(16,2,8) and (4,-1,2)-(2,5,3) give the anchor
                    // (0,-1,0, 16,5,8).
                    for (el in elements) for (i in 0..2) {
                        val lo = min(el.from[i], el.to[i])
                        val hi = max(el.from[i], el.to[i])
                        if (i == 0) { minX = min(minX, lo); maxX = max(maxX, hi) }
                        else if (i == 1) { minY = min(minY, lo); maxY = max(maxY, hi) }
                        else { minZ = min(minZ, lo); maxZ = max(maxZ, hi) }
                    }
                    anchorBox = floatArrayOf(minX, minY, minZ, maxX, maxY, maxZ)
                }
                // anchorBox is non-null here because every branch either assigns it or returns.
                BbModel(elements, tw, th, texBytes, anchorBox!!, hasScreen, idKey)
            } catch (_: Exception) {
                null
            }
        }

        /**
         * Searches depth-first through nested children arrays, skipping string entries; the first
         * object with a matching uuid wins.
         */
        private fun findNode(arr: JsonArray, uuid: String): JsonObject? {
            for (el in arr) {
                if (!el.isJsonObject) continue
                val o = el.asJsonObject
                if (o.get("uuid")?.asString == uuid) return o
                o.getAsJsonArray("children")?.let { kids -> findNode(kids, uuid)?.let { return it } }
            }
            return null
        }

        private fun parseElement(o: JsonObject): Element {
            val faces = HashMap<String, Face>()
            o.getAsJsonObject("faces")?.entrySet()?.forEach { (dir, fe) ->
                val fo = fe.asJsonObject
                // Faces without a uv array are dropped. A uv array with fewer than four entries
                // throws, which makes parse return null.
                val uvArr = fo.getAsJsonArray("uv") ?: return@forEach
                val uv = FloatArray(4) { uvArr[it].asFloat }
                // A missing or JSON-null texture becomes -1.
                val tex = fo.get("texture")?.let { if (it.isJsonNull) -1 else it.asInt } ?: -1
                faces[dir] = Face(uv, tex)
            }
            return Element(floats(o, "from"), floats(o, "to"), faces)
        }

        private fun floats(o: JsonObject, key: String): FloatArray {
            // A missing array gives the origin (0,0,0). Fewer than three numbers throws, and the
            // whole parse fails.
            val a = o.getAsJsonArray(key) ?: return FloatArray(3)
            return FloatArray(3) { a[it].asFloat }
        }
    }
}
