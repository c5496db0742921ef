/*
 * Holds shared client helpers: a colour code chosen from a tier's display name, ARGB widget
 * colours, and item stack handling. stackOf turns serialized item text into a stack using the
 * registries of the currently loaded level. It caches each result by its exact string.
 * drawItemScaled draws a stack at any size around a centre point.
 */
package dev.torvavex.client

import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_310
import net.minecraft.class_332

/** Client-side styling + shared rendering helpers for every LT GUI. */
@Environment(EnvType.CLIENT)
internal object LtUi {
    // Tier palette
    fun tierColor(tier: String): String = when {
        // Checks are case-insensitive and run in order. "Sub-Legendary" also contains "Legendary",
        // so this branch must exclude "Sub"; otherwise it would turn gold.
        tier.contains("Legendary", true) && !tier.contains("Sub", true) -> "§6"   // Legendary — gold
        tier.contains("Sub", true) -> "§b"                                        // Sub-Legendary — aqua
        tier.contains("Mythical", true) -> "§d"                                   // Mythical — violet
        else -> "§7"
    }

    // widget colours
    const val NAVY = 0xAA22324E.toInt()
    const val AZURE = 0xEE3478D8.toInt()
    const val GREEN = 0xCC1EA64C.toInt()
    const val RED = 0xCCC0303E.toInt()
    const val VIOLET = 0xCC7A38C6.toInt()
    const val ROW_A = 0xFF1E1E22.toInt()
    const val ROW_B = 0xFF1A1A1E.toInt()
    const val ROW_HOVER = 0xFF2C2A24.toInt()

    /**
     * Keyed by the exact SNBT text; failed parses are stored as empty stacks.
     */
    private val stackCache = ConcurrentHashMap<String, class_1799>()
    /** Parse a serialized ItemStack (SNBT NBT, registry-aware) back into a stack for display, cached. */
    fun stackOf(snbt: String): class_1799 {
        if (snbt.isBlank()) return class_1799.field_8037
        stackCache[snbt]?.let { return it }
        // With no level loaded, the empty stack is returned without being cached, so the same text
        // is parsed again later.
        val level = class_310.method_1551().field_1687 ?: return class_1799.field_8037
        val result = try {
            class_1799.method_57360(level.method_30349(), class_2522.method_10718(snbt)).orElse(class_1799.field_8037)
        } catch (e: Exception) { class_1799.field_8037 }
        // When the cache passes 256 entries, it is cleared completely rather than trimmed one
        // entry at a time.
        if (stackCache.size > 256) stackCache.clear()
        stackCache[snbt] = result
        return result
    }

    /** Render an item stack scaled-to-[size] and centred on ([cx],[cy]). */
    fun drawItemScaled(ctx: class_332, stack: class_1799, cx: Int, cy: Int, size: Int) {
        if (stack.method_7960()) return
        // Scales from the 16-unit item size; for example, a size of 24 gives 1.5.
        val s = size / 16f
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(cx.toDouble(), cy.toDouble(), 0.0)
        ctx.method_51448().method_22905(s, s, 1f)
        // Drawing at -8,-8 puts the middle of the 16-unit item on the translated point, so it is
        // centred on (cx, cy) at any scale.
        ctx.method_51427(stack, -8, -8)
        ctx.method_51448().method_22909()
    }
}
