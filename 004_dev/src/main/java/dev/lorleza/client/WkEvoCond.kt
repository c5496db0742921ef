/*
 * Describes a condition tree where each node has kind, a, b and optional children. text() renders
 * the children first and passes their texts to WkText.requirement.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkEvoCond(
    val kind: String = "",
    val a: String = "",
    val b: String = "",
    val sub: List<WkEvoCond>? = null
) {
    val subList: List<WkEvoCond>
        get() = sub ?: emptyList()

    /* 조건 한 줄 텍스트 (중첩 조건은 자식들을 재귀로). */
    fun text(): String =
        WkText.requirement(kind, a, b, subList.map { it.text() })
}
