package dev.ixnedor.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * รายการบอสที่ตั้งไว้ในเซิร์ฟ — รับเป็น JSON array ผ่าน [update]
 *
 * entry [Entry.pool]=true = pool (สุ่มสมาชิก) ; [Entry.parent] ว่าง = ไม่มีตัวแม่ ;
 * [Entry.ready]=true = พร้อมเกิด
 */
@Environment(EnvType.CLIENT)
object WqBossList {

    class Entry(
        val id: String,          // server id
        val name: String,        // ชื่อที่แสดง
        val species: String,     // species เป้าหมาย (สำหรับโชว์)
        val pool: Boolean,       // true = pool, false = instance
        val parent: String,      // ตัวแม่ ("" = ไม่มี)
        val ready: Boolean,      // true = พร้อมเกิด, false = ยังตั้งไม่ครบ
    )

    var entries: List<Entry> = emptyList()
        private set
    var loaded = false
        private set

    /** รับ JSON string จาก server — อัปเดตรายการ (อ่านไม่ได้ = รายการว่าง) */
    fun update(json: String) {
        // Any parse failure (not an array, an element not an object) drops the whole list rather
        // than keeping a partial one, and still marks it loaded.
        entries = try {
            JsonParser.parseString(json).asJsonArray.map { el ->
                val o = el.asJsonObject
                Entry(
                    id = jsonString(o, "id"),
                    name = jsonString(o, "name"),
                    species = jsonString(o, "species"),
                    pool = jsonBool(o, "pool"),
                    parent = jsonString(o, "parent"),
                    ready = jsonBool(o, "ready"),
                )
            }
        } catch (e: Exception) { emptyList() }
        // Set even on failure, so the screen shows "no bosses" instead of staying on the loading
        // message.
        loaded = true
    }

    fun clear() {
        entries = emptyList()
        // Resetting loaded makes the next screen show the loading text until a fresh reply
        // arrives.
        loaded = false
    }

    /** ชื่อที่ตรง id — null ถ้าไม่มี id นี้ในรายการ */
    fun nameOf(id: String): String? = entries.firstOrNull { it.id == id }?.name

    /**
     * Missing, null-valued or non-primitive fields become "", so callers never see null.
     */
    private fun jsonString(o: JsonObject, k: String): String =
        o.get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    /**
     * Missing or non-primitive fields read as false, so an incomplete entry shows as a non-pool,
     * not-ready boss.
     */
    private fun jsonBool(o: JsonObject, k: String): Boolean =
        o.get(k)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
}
