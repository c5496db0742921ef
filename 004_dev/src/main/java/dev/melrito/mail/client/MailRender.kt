/*
 * Turns a mail reward view into an item stack and tooltip text, and draws them on the client.
 * stackFor decodes the view's SNBT through the current world's registries. It keeps each result in
 * a concurrent map keyed by that SNBT string, so repeated frames reuse one decoded stack until
 * clearCache empties it. drawReward and drawStackTooltip both build on stackFor, except that
 * currency rewards are drawn by CurrencyDisplay, with a fixed stack only as fallback.
 */
package dev.melrito.mail.client

import dev.melrito.mail.ItemNbt
import dev.melrito.mail.MailRewardView
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import java.util.concurrent.ConcurrentHashMap

/** Client-side reward-icon rendering + cache (decodes the stack from SNBT once, reuses). */
@Environment(EnvType.CLIENT)
object MailRender {

    /**
     * Keyed by the raw SNBT text, so two views with identical SNBT share one stack instance.
     */
    private val cache = ConcurrentHashMap<String, class_1799>()

    fun clearCache() = cache.clear()

    fun stackFor(view: MailRewardView): class_1799 {
        if (view.kind == "CURRENCY") return class_1799(class_1802.field_8695)
        if (view.iconSnbt.isBlank()) return class_1799(class_1802.field_8407)
        // Only non-blank, non-currency SNBT ever reaches the map, because the two checks above
        // return first.
        cache[view.iconSnbt]?.let { return it }
        // Without a world there is no registry access; fall back without caching.
        val reg = class_310.method_1551().field_1687?.method_30349() ?: return class_1799(class_1802.field_8407)
        // An empty decode result is swapped for the fixed fallback stack, and that fallback is
        // cached too, so a bad SNBT string is not decoded again every frame.
        val s = ItemNbt.deserialize(view.iconSnbt, reg).let { if (it.method_7960()) class_1799(class_1802.field_8407) else it }
        cache[view.iconSnbt] = s
        return s
    }

    /** Plain text used for tooltips. */
    fun tooltip(view: MailRewardView): String = when (view.kind) {
        "ITEM" -> "${view.label} x${view.count}"
        "PACK" -> "${view.label} x${view.count}"
        "POKEMON" -> view.label
        "CURRENCY" -> view.text
        else -> view.label
    }

    /**
     * Gives null for counts of 0 or 1, so no number is overlaid; a count of 5 gives "5".
     */
    private fun countLabel(view: MailRewardView): String? =
        if (view.count > 1) view.count.toString() else null

    /** Draw a reward icon — currency uses the per-currency GUI drawing. */
    fun drawReward(context: class_332, view: MailRewardView, x: Int, y: Int) {
        if (view.kind == "CURRENCY") {
            // Falls back to the fixed stack only when CurrencyDisplay reports it drew nothing;
            // currency icons never get a count overlay.
            if (!CurrencyDisplay.draw(context, view.currencyId, x, y, 16))
                context.method_51427(class_1799(class_1802.field_8695), x, y)
        } else {
            val s = stackFor(view)
            context.method_51427(s, x, y)
            context.method_51432(class_310.method_1551().field_1772, s, x, y, countLabel(view))
        }
    }

    /** Vanilla item tooltip plus a count line. */
    fun drawStackTooltip(context: class_332, view: MailRewardView, mouseX: Int, mouseY: Int) {
        val mc = class_310.method_1551()
        val s = stackFor(view)
        val lines = ArrayList<class_2561>(class_437.method_25408(mc, s))
        // Added after the stack's own tooltip lines, only for counts above 1, using the grey (§7)
        // and white (§f) formatting codes.
        if (view.count > 1) lines.add(class_2561.method_43470("\u00a77จำนวน: \u00a7f${view.count}"))
        context.method_51437(mc.field_1772, lines, s.method_32347(), mouseX, mouseY)
    }
}
