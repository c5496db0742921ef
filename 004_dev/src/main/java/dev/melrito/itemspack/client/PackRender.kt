package dev.melrito.itemspack.client

import dev.melrito.itemspack.EntryKind
import dev.melrito.itemspack.Pack
import dev.melrito.itemspack.PackEntry
import dev.melrito.itemspack.PackType
import dev.melrito.mail.CobblemonHelper
import dev.melrito.mail.ItemNbt
import dev.melrito.mail.client.CurrencyDisplay

import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_310
import net.minecraft.class_332

/** Shared client-side display helpers: stack/label resolution, cache, and odds maths. */
@Environment(EnvType.CLIENT)
object PackRender {

    private val stackCache = ConcurrentHashMap<String, class_1799>()

    fun clearCache() = stackCache.clear()

    /**
     * Item keys use only the SNBT hash, so two different strings with equal hashes share one
     * cached stack.
     */
    private fun cacheKey(entry: PackEntry): String = when (entry.kindEnum()) {
        EntryKind.ITEM -> "I:" + entry.itemSnbt.hashCode()
        EntryKind.POKEMON -> "P:" + entry.species + ":" + entry.shiny
        EntryKind.CURRENCY -> "C"
    }

    /** Stack shown for an entry; cached once the world's registries are available. */
    fun displayStack(entry: PackEntry): class_1799 {
        val key = cacheKey(entry)
        stackCache[key]?.let { return it }
        // Without a loaded world there are no registries; the placeholder is returned uncached so
        // the real stack is built once a world exists.
        val registries = class_310.method_1551().field_1687?.method_30349()
            ?: return class_1799(class_1802.field_8407)
        val built = when (entry.kindEnum()) {
            EntryKind.ITEM -> ItemNbt.deserialize(entry.itemSnbt, registries)
                .let { if (it.method_7960()) class_1799(class_1802.field_8077) else it }
            EntryKind.POKEMON -> CobblemonHelper.iconStackFor(entry.species ?: "", entry.shiny).let { if (it.method_7960()) class_1799(class_1802.field_8882) else it }
            EntryKind.CURRENCY -> class_1799(class_1802.field_8695)
        }
        stackCache[key] = built
        return built
    }

    /** The pack's preview icon, with a fallback item when unset or unresolvable. */
    fun packIcon(iconSnbt: String?): class_1799 {
        // A null icon string hashes to 0, so all unset icons share one cache slot.
        val key = "PK:" + iconSnbt.hashCode()
        stackCache[key]?.let { return it }
        val r = class_310.method_1551().field_1687?.method_30349()
            ?: return class_1799(class_1802.field_8106)
        val built = ItemNbt.deserialize(iconSnbt, r).let { if (it.method_7960()) class_1799(class_1802.field_8106) else it }
        stackCache[key] = built
        return built
    }

    /** Pokémon label is prefixed with ★ when shiny. */
    fun label(entry: PackEntry): String = when (entry.kindEnum()) {
        EntryKind.ITEM -> {
            val s = displayStack(entry)
            // Label comes from the cached display stack, so it shares its world-loaded fallback.
            if (s.method_7960()) "Item" else s.method_7964().string
        }
        EntryKind.POKEMON -> {
            val star = if (entry.shiny) "§e★ " else ""
            star + (entry.species?.replaceFirstChar { it.uppercase() } ?: "Pokemon")
        }
        EntryKind.CURRENCY -> CurrencyDisplay.name(entry.currencyId)
    }

    /**
     * Draw a reward's square icon. Currencies are drawn by CurrencyDisplay when
     * it can; otherwise the entry's stack is scaled to [size] from its native 16px.
     */
    fun drawRewardIcon(context: class_332, entry: PackEntry, x: Int, y: Int, size: Int) {
        // Falls through to the stack icon when the currency drawer reports it could not draw.
        if (entry.kindEnum() == EntryKind.CURRENCY && CurrencyDisplay.draw(context, entry.currencyId, x, y, size)) return
        val stack = displayStack(entry)
        if (size == 16) {
            context.method_51427(stack, x, y)
        } else {
            val mat = context.method_51448()
            mat.method_22903()
            mat.method_22904(x.toDouble(), y.toDouble(), 0.0)
            // Scaling after translating keeps the top-left corner at x,y; size 32 doubles the 16px
            // item.
            mat.method_22905(size / 16f, size / 16f, 1f)
            context.method_51427(stack, 0, 0)
            // Pop must pair with the push above or later draws inherit the transform.
            mat.method_22909()
        }
    }

    /** Amount display: minAmount-maxAmount range for RANDOM packs with a spread; exact amount otherwise. */
    fun amountText(pack: Pack, entry: PackEntry): String = when (entry.kindEnum()) {
        EntryKind.ITEM, EntryKind.POKEMON -> "x" + entry.count
        EntryKind.CURRENCY -> {
            // Currencies render their own sprite elsewhere; this is the text accompaniment.
            val sym = currencySymbol(entry.currencyId ?: "")
            // Range is shown only when the spread is positive; a max equal to or below min shows
            // the exact amount.
            if (pack.typeEnum() == PackType.RANDOM && entry.maxAmount > entry.minAmount)
                PackUi.fmt(entry.minAmount) + "-" + PackUi.fmt(entry.maxAmount) + " " + sym
            else PackUi.fmt(entry.amount) + " " + sym
        }
    }

    // Symbol of the matching synced currency; otherwise the first known currency's,
    // or the default PokéDollar tag when none is known yet.
    private fun currencySymbol(id: String): String {
        // Match is case-insensitive on the currency id.
        PackClientState.currencies.firstOrNull { it.id.equals(id, ignoreCase = true) }?.symbol?.let { return it }
        return PackClientState.currencies.firstOrNull()?.symbol ?: ":pokedollar:"
    }

    /**
     * Effective percentages for a set of entries, proportionally normalized across
     * the WHOLE set (auto-balanced entries share the leftover). Chances are relative,
     * so the returned array always sums to 100 (all 0 if total weight is 0).
     */
    fun effectivePercents(entries: List<PackEntry>): DoubleArray {
        // Entries with a negative percent are auto-balanced; zero or positive ones are fixed
        // shares.
        val fixedSum = entries.filter { it.percent >= 0 }.sumOf { it.percent }
        val autoCount = entries.count { it.percent < 0 }
        // Fixed shares above 100 leave nothing for auto entries instead of a negative share.
        // Example: fixed 30 and 50 with two auto entries gives 10 each.
        val remaining = (100.0 - fixedSum).coerceAtLeast(0.0)
        val each = if (autoCount > 0) remaining / autoCount else 0.0
        val raw = entries.map { if (it.percent >= 0) it.percent else each }
        val total = raw.sum()
        return if (total <= 0.0) DoubleArray(entries.size)
               else DoubleArray(raw.size) { i -> raw[i] / total * 100.0 }
    }
}
