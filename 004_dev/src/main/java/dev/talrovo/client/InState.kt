package dev.talrovo.client

import com.google.gson.JsonObject
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object InState {
    /** Состояние экрана приглашений. */
    @Volatile var state: JsonObject? = null
    /** Состояние вкладки «Управление». */
    @Volatile var admin: JsonObject? = null
    /** Список игроков для экрана управления. */
    @Volatile var players: JsonObject? = null
    /** Детальные данные для экрана игрока. */
    @Volatile var detail: JsonObject? = null
    /** Последний toast от сервера. */
    @Volatile var lastToast: String = ""
    /**
     * Wall-clock milliseconds when lastToast was set; 0 until the first toast.
     */
    @Volatile var lastToastMs: Long = 0L

    /** Быстрые геттеры полей [state]. */
    fun str(key: String, def: String = ""): String =
        state?.get(key)?.takeIf { !it.isJsonNull }?.asString ?: def
    /**
     * These getters return def when state is null, the key is absent or the value is JSON null.
     */
    fun int(key: String, def: Int = 0): Int =
        state?.get(key)?.takeIf { !it.isJsonNull }?.asInt ?: def
    fun bool(key: String, def: Boolean = false): Boolean =
        state?.get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: def
}
