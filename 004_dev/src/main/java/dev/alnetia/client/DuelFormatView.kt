package dev.alnetia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** 对战规则视图。 */
@Environment(EnvType.CLIENT)
data class DuelFormatView(
    val id: String,
    val name: String,
    val tip: List<String>,
    val limits: Map<String, Int>,
    val bannedSpecies: List<String>,
    val bannedForms: List<String>,
    val bannedItems: List<String>,
    val block: List<String> = emptyList(),
    val banMega: Boolean = false,
    val banTera: Boolean = false,
    val banGmax: Boolean = false,
    val banZmove: Boolean = false,
) {
    /** 按键名返回对应机制是否被禁用;其它键一律按极巨化处理。 */
    fun bans(key: String): Boolean = when (key) {
        "mega" -> banMega
        "tera" -> banTera
        "zmove" -> banZmove
        else -> banGmax
    }
}
