package dev.melrito.client

import com.google.gson.JsonParser
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * Mirrors what the server told us about this player's premium state
 * (custom payload `huataewmonmenu:self_info`), so the quick menu can show
 * the remaining premium time.
 */
@Environment(EnvType.CLIENT)
object SelfInfoClient {
    /** Payload sent server → client with this player's premium/tier JSON blob. */
    data class Payload(val json: String) : class_8710 {
        override fun method_56479(): class_8710.class_9154<Payload> = ID
        companion object {
            val ID = class_8710.class_9154<Payload>(class_2960.method_60655("huataewmonmenu", "self_info"))
            val CODEC: class_9139<class_9129, Payload> =
                class_9135.field_48554.method_56432({ Payload(it) }, { it.json }).method_56430()
        }
    }

    @Volatile var premium = false; private set
    /** Local wall-clock deadline (epoch ms) for "เหลือ…", computed from the server's msLeft. */
    @Volatile var deadline = 0L; private set
    @Volatile var tier = ""; private set
    /** True once the server has answered at least once this session. */
    @Volatile var known = false; private set

    fun register() {
        PayloadTypeRegistry.playS2C().register(Payload.ID, Payload.CODEC)
        ClientPlayNetworking.registerGlobalReceiver(Payload.ID) { payload, ctx ->
            ctx.client().execute {
                try {
                    // Any parse or type error (non-object JSON, wrong field type) is swallowed and
                    // leaves the previous values untouched, including known.
                    val obj = JsonParser.parseString(payload.json).asJsonObject
                    premium = obj.get("premium")?.asBoolean ?: false
                    // The server sends a relative msLeft rather than an end time, so it is
                    // anchored to the local clock on arrival; a missing msLeft gives a deadline of
                    // now, which timeTextLeft treats as expired.
                    deadline = if (premium) System.currentTimeMillis() + (obj.get("msLeft")?.asLong ?: 0L) else 0L
                    tier = obj.get("tier")?.asString ?: ""
                    known = true
                } catch (e: Exception) { /* malformed payload — ignore */ }
            }
        }
    }

    /**
     * Called on disconnect so a later session on another server never shows a stale premium state.
     */
    fun clear() { premium = false; deadline = 0L; tier = ""; known = false }

    /**
     * Remaining premium time as text, or null when not premium or already expired.
     */
    fun timeLeftText(): String? {
        if (!premium) return null
        val ms = deadline - System.currentTimeMillis()
        // Zero or negative means the deadline passed while the client kept running, so nothing is
        // shown even if premium is still true.
        if (ms <= 0) return null
        // Minutes are floored, e.g. 90,061,000 ms is 1501 minutes, giving 1 day 1 hour 1 minute,
        // shown as "1 วัน 1 ชม." with minutes dropped once days are shown.
        val totalMin = ms / 60_000L
        val d = totalMin / 1440
        val h = (totalMin % 1440) / 60
        val m = totalMin % 60
        return when {
            d > 0 -> if (h > 0) "$d วัน $h ชม." else "$d วัน"
            h > 0 -> "$h ชม. $m นาที"
            else -> "${m.coerceAtLeast(1)} นาที"
        }
    }
}
