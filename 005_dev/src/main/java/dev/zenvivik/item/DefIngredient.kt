/*
 * Recipe ingredient that accepts a stack only when the def id read by CraftItems.defIdOf equals
 * its own id. The nested Serializer encodes the ingredient as a single "def" string, both for
 * codec data and for network packets. registerOnce hands the serializer to Fabric's registry only
 * once.
 */
package dev.zenvivik.item

import com.mojang.serialization.Codec
import com.mojang.serialization.MapCodec
import com.mojang.serialization.codecs.RecordCodecBuilder

import net.fabricmc.fabric.api.recipe.v1.ingredient.CustomIngredient
import net.fabricmc.fabric.api.recipe.v1.ingredient.CustomIngredientSerializer
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * 配方输入：匹配“物品堆 defId == 指定 def”。
 */
class DefIngredient(val defId: String) : CustomIngredient {

    override fun test(stack: class_1799): Boolean {
        if (stack.method_7960()) return false
        // Non-custom stacks yield a null id, and defId is non-null, so such stacks never match.
        return CraftItems.defIdOf(stack) == defId
    }

    override fun getMatchingStacks(): List<class_1799> {
        // An unknown def id gives no sample stacks, but test still compares ids as usual.
        val def = CraftDefs.get(defId) ?: return emptyList()
        // 样例：带 defId 的自定义物品
        return listOf(CraftItems.newStack(def, 1))
    }

    /**
     * Matching depends on stack data and not on item type alone, so each candidate must be checked
     * through test.
     */
    override fun requiresTesting(): Boolean = true
    override fun getSerializer(): CustomIngredientSerializer<*> = Serializer

    object Serializer : CustomIngredientSerializer<DefIngredient> {
        private var registered = false
        val ID: class_2960 = class_2960.method_60655(CraftItems.NAMESPACE, "def")

        /**
         * Reads and writes the ingredient as an object with one string field named "def".
         */
        private val CODEC: MapCodec<DefIngredient> =
            RecordCodecBuilder.mapCodec { instance ->
                instance.group(Codec.STRING.fieldOf("def").forGetter(DefIngredient::defId))
                    .apply(instance, ::DefIngredient)
            }

        /**
         * The network form is only the def id string, and decoding rebuilds the ingredient from
         * that string.
         */
        private val PACKET_CODEC: class_9139<class_9129, DefIngredient> =
            class_9139.method_56434(class_9135.field_48554, DefIngredient::defId, ::DefIngredient)

        override fun getIdentifier(): class_2960 = ID
        /**
         * allowEmpty is ignored, so the same codec serves both cases.
         */
        override fun getCodec(allowEmpty: Boolean): MapCodec<DefIngredient> = CODEC
        override fun getPacketCodec(): class_9139<class_9129, DefIngredient> = PACKET_CODEC

        @Synchronized
        fun registerOnce() {
            // Repeated calls return early, so register is reached at most once.
            if (registered) return
            registered = true
            CustomIngredientSerializer.register(this)
        }
    }
}
