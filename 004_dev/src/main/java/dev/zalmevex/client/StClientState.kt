package dev.zalmevex.client

import com.google.gson.JsonObject
import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Shared mutable client-side state. */
@Environment(EnvType.CLIENT)
object StClientState {
    @Volatile var state: JsonObject? = null
    @Volatile var admin: JsonObject? = null
    @Volatile var history: JsonObject? = null
    /**
     * Whole sets and maps are swapped in rather than changed in place, so readers on other threads
     * see either the old or the new value.
     */
    @Volatile var liveUuids: Set<UUID> = emptySet()

    /** Live streamers by name, used for the chat badge. */
    @Volatile var liveByName: Map<String, LiveInfo> = emptyMap()

    @Environment(EnvType.CLIENT)
    class LiveInfo(val name: String, val url: String)

    // Display toggles for the live badge.
    @Volatile var tabBadge: Boolean = true
    @Volatile var nameplateBadge: Boolean = true
    @Volatile var chatBadge: Boolean = true
    /** Animation frame interval (ms) for the live badge. */
    @Volatile var badgeFrameMs: Int = 351

    /** Last toast text and when it was shown. */
    @Volatile var lastToast: String = ""
    @Volatile var lastToastMs: Long = 0L

    /**
     * A missing key, a JSON null or no state at all each yield the default.
     */
    fun str(key: String, def: String = ""): String = state?.get(key)?.takeIf { !it.isJsonNull }?.asString ?: def
    fun int(key: String, def: Int = 0): Int = state?.get(key)?.takeIf { !it.isJsonNull }?.asInt ?: def
    fun bool(key: String, def: Boolean = false): Boolean = state?.get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: def
}
