/*
 * Keeps client-side copies of state that the server sends as JSON payloads, for the GUI to draw.
 * onMenu and onBaccarat replace the whole menu or baccarat object at once, so a reader of a
 * @Volatile field always gets one complete object. onStatus stores the latest action result and
 * the time it arrived. onAssets fills the spot text map and the money symbol, then passes the
 * asset list on to CsModels.onManifest. The num, long, int and bool helpers read raw values from
 * baccarat.settings and return the caller's fallback when a key is missing or has the wrong type.
 */
package dev.galnonia.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** เก็บ "สำเนา" ของ state ฝั่ง server ไว้วาดจอ — จาก payload S2C */
@Environment(EnvType.CLIENT)
object CasinoState {
    /**
     * Shared by parse to turn whole payloads into MenuInfo or BaccaratInfo.
     */
    private val gson = Gson()

    // state GUI — field เป็น @Volatile
    @Volatile var menu: MenuInfo = MenuInfo()
    @Volatile var baccarat: BaccaratInfo = BaccaratInfo()

    // ผล action ล่าสุดจาก server — แสดงบนหน้า GUI
    @Volatile var statusText: String = ""
    @Volatile var statusOk: Boolean = true
    @Volatile var statusAt: Long = 0L

    /**
     * A JSON "null" or a payload that fails to parse becomes a default MenuInfo, so menu is never
     * null; onBaccarat does the same.
     */
    fun onMenu(json: String) { menu = parse(json, MenuInfo::class.java) ?: MenuInfo() }
    fun onBaccarat(json: String) { baccarat = parse(json, BaccaratInfo::class.java) ?: BaccaratInfo() }
    fun onStatus(json: String) {
        // If the payload is malformed or is not a JSON object, the method returns early and the
        // previous status text and time stay as they were.
        val o = try { JsonParser.parseString(json).asJsonObject } catch (e: Exception) { return }
        // A reply with no "ok" field counts as a success.
        statusOk = o.get("ok")?.asBoolean ?: true
        statusText = o.get("text")?.asString ?: ""
        // Stamped with the local clock when the reply arrives, so the GUI can tell how old the
        // message is.
        statusAt = System.currentTimeMillis()
    }

    // เพดาน/คำอธิบาย spot โต๊ะ — map id → (ข้อความ, min, max)
    @Environment(EnvType.CLIENT)
    class SpotText(val name: String, val mult: String, val desc: String, val min: Long, val max: Long)
    /**
     * Replaced only as a whole map by onAssets, because the setter is private.
     */
    @Volatile var spotText: Map<String, SpotText> = emptyMap()
        private set

    // สัญลักษณ์เงินที่ใช้แสดงผล
    @Volatile var symbol: String = ":pokedollar:"
        private set

    /** รับร่าง assets จาก S2C assets → อัปเดตเพดาน + คีย์โชว์ + รายการ asset ที่ครบ */
    fun onAssets(json: String) {
        // If parsing fails, the whole payload is dropped: the spots, the symbol and the asset
        // manifest all stay unchanged.
        val o = try { JsonParser.parseString(json).asJsonObject } catch (e: Exception) { return }
        // ===== ส่วน GUI: เพดาน + คำอธิบาย spot + คีย์ =====
        val spots = LinkedHashMap<String, SpotText>()
        // LinkedHashMap keeps the server's order; if an id appears twice, the later entry wins.
        o.getAsJsonArray("spots")?.forEach { el ->
            val s = try { el.asJsonObject } catch (e: Exception) { return@forEach }
            // An entry without an id is skipped. A missing name falls back to the id, and a
            // missing min or max becomes 0.
            val id = s.get("id")?.asString ?: return@forEach
            spots[id] = SpotText(s.get("name")?.asString ?: id, s.get("mult")?.asString ?: "",
                s.get("desc")?.asString ?: "", s.get("min")?.asLong ?: 0, s.get("max")?.asLong ?: 0)
        }
        // An empty or missing "spots" array keeps the previous map instead of clearing it.
        if (spots.isNotEmpty()) spotText = spots
        o.get("symbol")?.asString?.let { symbol = it }

        // ===== ส่วนสกิน: รายการ asset (kind/name/sha1/size) → CsModels =====
        val out = ArrayList<CsModels.Asset>()
        // Each asset needs kind, name and sha1 or it is skipped; a missing size becomes 0.
        o.getAsJsonArray("assets")?.forEach { el ->
            val a = try { el.asJsonObject } catch (e: Exception) { return@forEach }
            val kind = a.get("kind")?.asString ?: return@forEach
            val name = a.get("name")?.asString ?: return@forEach
            val sha = a.get("sha1")?.asString ?: return@forEach
            if (sha.length != 40) return@forEach // sha1 = hex 40 ตัวอักษร (กันข้อมูลเพี้ยน)
            out.add(CsModels.Asset(kind, name, sha, a.get("size")?.asLong ?: 0L))
        }
        // Called even when the "assets" array is missing, in which case CsModels gets an empty
        // list.
        CsModels.onManifest(out, o.get("dealerSkin")?.asString ?: "")
    }

    /** number setting ใน baccarat (ไม่มี/อ่านไม่ได้ → fallback) */
    fun num(key: String, fallback: Double): Double = try { baccarat.settings?.get(key)?.asDouble ?: fallback } catch (e: Exception) { fallback }

    /** long setting ใน baccarat (ไม่มี/อ่านไม่ได้ → fallback) */
    fun long(key: String, fallback: Long): Long = try { baccarat.settings?.get(key)?.asLong ?: fallback } catch (e: Exception) { fallback }
    /** int setting ใน baccarat (ไม่มี/อ่านไม่ได้ → fallback) */
    fun int(key: String, fallback: Int): Int = try { baccarat.settings?.get(key)?.asInt ?: fallback } catch (e: Exception) { fallback }

    /** boolean setting ใน baccarat (ไม่มี/อ่านไม่ได้ → fallback) */
    fun bool(key: String, fallback: Boolean): Boolean = try { baccarat.settings?.get(key)?.asBoolean ?: fallback } catch (e: Exception) { fallback }

    /**
     * Any Gson exception becomes null, and the callers swap that null for a default object.
     */
    private fun <T> parse(json: String, cls: Class<T>): T? = try { gson.fromJson(json, cls) } catch (e: Exception) { null }

    // ===== shape ตรงกับ JSON ที่ server ส่ง =====
    @Environment(EnvType.CLIENT)
    class MenuInfo(
        val admin: Boolean = false,
        val rulesOk: Boolean = false,
        val layoutOk: Boolean = false,
        val seats: Int = 0,
        private val games: List<GameInfo>? = null
    ) { val gameList: List<GameInfo> get() = games ?: emptyList() }

    /**
     * Fields stay nullable and private; the getters turn null into display text, with "?" shown
     * for a missing name.
     */
    @Environment(EnvType.CLIENT)
    class GameInfo(private val id: String? = null, private val name: String? = null, private val desc: String? = null, val ready: Boolean = false) {
        val idText: String get() = id ?: ""
        val nameText: String get() = name ?: "?"
        val descText: String get() = desc ?: ""
    }

    /**
     * Settings are kept as a raw JsonObject so that the typed helpers can read any key with a
     * fallback.
     */
    @Environment(EnvType.CLIENT)
    class BaccaratInfo(
        val admin: Boolean = false,
        val rulesOk: Boolean = false,
        val layoutOk: Boolean = false,
        val seats: Int = 0,
        val warning: String? = null,
        private val spots: List<SpotInfo>? = null,
        val settings: JsonObject? = null,
        private val dealerSkin: String? = null,
        private val skins: List<String>? = null
    ) {
        /**
         * A null spots list, like a null skins list, is shown as an empty list.
         */
        val spotList: List<SpotInfo> get() = spots ?: emptyList()
        /** ชื่อสกินดีลเลอร์ปัจจุบัน ("" ถ้าไม่ได้ระบุ) */
        val skinName: String get() = dealerSkin ?: ""
        /** รายชื่อสกินที่เลือกได้ */
        val skinList: List<String> get() = skins ?: emptyList()
    }

    /**
     * Follows the same null-to-text getter pattern as GameInfo, adding a multiplier text.
     */
    @Environment(EnvType.CLIENT)
    class SpotInfo(
        private val id: String? = null,
        private val name: String? = null,
        private val mult: String? = null,
        private val desc: String? = null,
        val min: Long = 0L,
        val max: Long = 0L,
    ) {
        val idText: String get() = id ?: ""
        val nameText: String get() = name ?: "?"
        val multText: String get() = mult ?: ""
        val descText: String get() = desc ?: ""
    }
}
