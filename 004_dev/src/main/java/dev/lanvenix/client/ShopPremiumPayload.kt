/*
 * Defines a server-to-client payload that carries two percentage values and a list of category id
 * strings under the "lanvenix" namespace id. The encoder writes both doubles, then a count, then
 * each id. The decoder reads the same fields in the same order, so the two lambdas must change
 * together.
 */
package dev.lanvenix.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

@Environment(EnvType.CLIENT)
data class ShopPremiumPayload(
    val discountPercent: Double,
    val sellBonusPercent: Double,
    val categoryIds: List<String>
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ShopPremiumPayload> = ID

    companion object {
        const val MAX_CATEGORIES = 500
        val ID: class_8710.class_9154<ShopPremiumPayload> =
            class_8710.class_9154(class_2960.method_60655("lanvenix", "premium_info"))

        val CODEC: class_9139<class_2540, ShopPremiumPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_52940(p.discountPercent)
                buf.method_52940(p.sellBonusPercent)
                // Caps the list so the count written next matches the strings that follow; with
                // 600 ids, 500 are sent.
                val ids = p.categoryIds.take(MAX_CATEGORIES)
                buf.method_53002(ids.size)
                ids.forEach { buf.method_10814(it) }
            },
            { buf ->
                val d = buf.readDouble(); val s = buf.readDouble()
                // A negative count decodes as an empty list, and a count of 900 reads only 500
                // strings.
                val n = buf.readInt().coerceIn(0, MAX_CATEGORIES)
                ShopPremiumPayload(d, s, (0 until n).map { buf.method_19772() })
            }
        )

        fun register() {
            // Binds the id to the codec for the server-to-client direction.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
