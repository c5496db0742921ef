package dev.dalbetra.client

import com.google.gson.Gson
import dev.dalbetra.config.WruleData
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** The world rules last sent by the server; null until the first data arrives. */
@Environment(EnvType.CLIENT)
object ClientWruleState {
    /**
     * Volatile, so data written on one thread is seen by readers on another.
     */
    @Volatile var data: WruleData? = null

    /** Takes the server's JSON; text that does not parse leaves the current data in place. */
    fun load(json: String) {
        // A parse error becomes null, and null never replaces data already held.
        val parsed = try { Gson().fromJson(json, WruleData::class.java) } catch (e: Exception) { null }
        if (parsed != null) data = parsed
    }

    /** The rule's value in [group]: true = ON, false = OFF, null = mixed (or unknown). */
    fun valueOf(group: String, ruleKey: String): Boolean? = data?.values?.get(group)?.get(ruleKey)
}
