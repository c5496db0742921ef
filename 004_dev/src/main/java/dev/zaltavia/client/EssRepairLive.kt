/*
 * Holds the repair state received as JSON and counts the manual-repair cooldown down locally. load
 * replaces the state, fills in missing fields and records the sync time. forceLeft measures from
 * that time.
 */
package dev.zaltavia.client

import com.google.gson.Gson
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * ข้อมูล Repair ที่ sync มาจากเซิร์ฟ
 */
@Environment(EnvType.CLIENT)
object EssRepairLive {
    private val gson = Gson()

    var state: MRepairState = MRepairState()
        private set

    private var forceLeftAtSync = 0
    private var syncedAt = 0L

    fun load(json: String) {
        // JSON that is malformed or parses to null falls back to a default state instead of
        // throwing.
        state = try {
            gson.fromJson(json, MRepairState::class.java) ?: MRepairState()
        } catch (e: Exception) {
            MRepairState()
        }
        if (state.blocked == null) state.blocked = ArrayList()
        if (state.symbol == null) state.symbol = ":pokedollar:"

        forceLeftAtSync = state.forceLeft.coerceAtLeast(0)
        syncedAt = System.currentTimeMillis()
    }

    /** เวลาคูลดาวน์ซ่อมด้วยมือที่เหลือ หักที่ผ่านไปหลัง sync แล้วให้เหมือนนาฬิกาเดินจริง */
    fun forceLeft(): Int {
        if (forceLeftAtSync <= 0) return 0
        // Counts whole seconds since load. For example, 90 at sync and 30.5 s later gives 60, and
        // the result never goes below 0.
        val elapsed = ((System.currentTimeMillis() - syncedAt) / 1000L).toInt()
        return (forceLeftAtSync - elapsed).coerceAtLeast(0)
    }
}
