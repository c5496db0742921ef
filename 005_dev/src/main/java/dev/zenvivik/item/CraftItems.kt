/*
 * Registers five items under the zenvivik namespace and builds stacks that store a def id in their
 * custom NBT data, so one registered item can stand for many configured definitions. register must
 * run before any other member is used, because the lateinit item fields stay unset until then.
 * newStack writes the id under DEF_KEY, and isCustom and defIdOf read it back.
 */
package dev.zenvivik.item

import dev.zenvivik.config.ItemDef

import net.minecraft.class_1738
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1814
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9279
import net.minecraft.class_9334

/** 聚合：自定义物品与基础ItemStack构造 */
object CraftItems {
    const val NAMESPACE = "zenvivik"
    const val DEF_KEY = "hcraft_def"

    private var registered = false

    lateinit var GENERIC: class_1792; private set
    lateinit var HELMET: class_1792; private set
    lateinit var CHESTPLATE: class_1792; private set
    lateinit var LEGGINGS: class_1792; private set
    lateinit var BOOTS: class_1792; private set

    @Synchronized
    fun register() {
        // The flag makes every call after the first return at once, and @Synchronized stops two
        // threads from both passing this check.
        if (registered) return
        registered = true

        GENERIC = reg("custom", CraftItem(class_1792.class_1793()))
        HELMET = reg("custom_helmet", CraftArmorItem(class_1738.class_8051.field_41934))
        CHESTPLATE = reg("custom_chestplate", CraftArmorItem(class_1738.class_8051.field_41935))
        LEGGINGS = reg("custom_leggings", CraftArmorItem(class_1738.class_8051.field_41936))
        BOOTS = reg("custom_boots", CraftArmorItem(class_1738.class_8051.field_41937))
    }

    /**
     * Adds item to registry field_41178 as zenvivik:path and returns that same instance, so
     * register can keep it in its field.
     */
    private fun reg(path: String, item: class_1792): class_1792 =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(NAMESPACE, path), item)

    fun isCustom(stack: class_1799): Boolean = isCustomItem(stack.method_7909())

    /**
     * A null item gives false; any other item matches only by identity with one of the five
     * registered instances.
     */
    fun isCustomItem(item: class_1792?): Boolean =
        item != null && (item === GENERIC || item === HELMET || item === CHESTPLATE ||
            item === LEGGINGS || item === BOOTS)

    /** 取得 stack 对应 ItemDef 的 id，非自定义物品返回 null */
    fun defIdOf(stack: class_1799): String? {
        // Empty or non-custom stacks return null before any component data is read.
        if (stack.method_7960() || !isCustom(stack)) return null
        val data = stack.method_57824(class_9334.field_49628) ?: return null
        val nbt = data.method_57461()
        // A missing key and a blank value both give null, so callers never receive an empty id.
        return if (nbt.method_10545(DEF_KEY)) nbt.method_10558(DEF_KEY).takeIf { it.isNotBlank() } else null
    }

    /** 按 ItemDef 构造一个物品堆（写入 defId、设置耐久/堆叠、稀有度） */
    fun newStack(def: ItemDef, count: Int = 1): class_1799 {
        // Any slot name not listed falls back to GENERIC; for example, "ring" produces a GENERIC
        // stack.
        val item = when (def.slot) {
            "helmet" -> HELMET
            "chestplate" -> CHESTPLATE
            "leggings" -> LEGGINGS
            "boots" -> BOOTS
            else -> GENERIC
        }
        // A count of zero or below becomes 1.
        val stack = class_1799(item, count.coerceAtLeast(1))

        class_9279.method_57452(class_9334.field_49628, stack) { nbt -> nbt.method_10582(DEF_KEY, def.id) }

        // A negative maxDamage is treated as 0, which means the stack gets no durability.
        val durability = def.maxDamage.coerceAtLeast(0)
        if (durability > 0) {
            stack.method_57379(class_9334.field_50072, durability)
            // Damageable stacks are capped at one per stack; for example, maxDamage 250 writes 250
            // here and a stack size of 1.
            stack.method_57379(class_9334.field_50071, 1)
        } else {
            // A maxStack of zero or below defaults to 64, and the result is clamped to 1..99, so
            // 128 becomes 99.
            val ms = if (def.maxStack > 0) def.maxStack else 64
            stack.method_57379(class_9334.field_50071, ms.coerceIn(1, 99))
        }

        // An unrecognized rarity name leaves the stack's default rarity as it is.
        rarityOf(def.rarity)?.let { stack.method_57379(class_9334.field_50073, it) }

        return stack
    }

    /**
     * The match ignores case, so "rare" and "Rare" both map to field_8903.
     */
    fun rarityOf(name: String): class_1814? = when (name.uppercase()) {
        "COMMON" -> class_1814.field_8906
        "UNCOMMON" -> class_1814.field_8907
        "RARE" -> class_1814.field_8903
        "EPIC" -> class_1814.field_8904
        else -> null
    }
}
