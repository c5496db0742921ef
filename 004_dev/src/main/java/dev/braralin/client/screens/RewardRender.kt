/*
 * Turns RewardVisual entries into drawn reward icons, currency text and tooltips for reward lists.
 * stackOf resolves each non-currency reward to a stack by trying the species item for Pokémon,
 * then the stored NBT string, then the item id; currency rewards have no stack and are drawn as a
 * label whose symbol and color come from ClientRankState.currencyMeta. drawRow lays entries out
 * left to right within a width limit and returns the hovered entry, which the caller then hands to
 * drawTooltip or drawGroupTooltip. summaryLine shortens one reward to a single line for the
 * grouped tooltip.
 */
package dev.braralin.client.screens

import dev.ixvonor.ui.HUi
import dev.braralin.client.ClientCobblemonBridge
import dev.braralin.client.ClientRankState
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_7923

/**
 * Shared item rendering rules for reward lists.
 */
@Environment(EnvType.CLIENT)
object RewardRender {

    /** The stack to draw for a [RewardVisual], or the empty stack when none resolves. */
    fun stackOf(v: RewardVisual): class_1799 {
        // Pokémon rewards never fall through to the item id path; if the species yields an empty
        // stack, a fallback Poké Ball stack is drawn instead.
        if (v.isPokemon) {
            val pk = ClientCobblemonBridge.pokemonItem(v.species)
            return if (pk.method_7960()) ClientCobblemonBridge.fallbackPokeBall() else pk
        }
        // Currency rewards are rendered as text by the callers, so they get the empty stack here.
        if (v.isCurrency) return class_1799.field_8037
        // A stored NBT string takes priority over itemId; the count is forced to at least 1, so an
        // amount of 0 or less still draws one item.
        if (v.stackNbt.isNotBlank()) {
            val full = ClientCobblemonBridge.resolveNbtStack(v.stackNbt)
            if (!full.method_7960()) { full.method_7939(v.amount.coerceAtLeast(1)); return full }
        }
        // An item id that fails to parse yields the empty stack, which callers treat as nothing to
        // draw.
        val id = class_2960.method_12829(v.itemId) ?: return class_1799.field_8037
        val item = class_7923.field_41178.method_10223(id)
        val s = class_1799(item, v.amount.coerceAtLeast(1))
        // If the registry lookup gives an item that makes an empty stack, the empty stack is
        // returned.
        return if (s.method_7960()) class_1799.field_8037 else s
    }

    /** Text label for a currency reward using the synced currency symbol. */
    fun currencyLabel(v: RewardVisual): String {
        val meta = ClientRankState.currencyMeta[v.currencyId]
        // If no symbol is synced or it is blank, the id's last path part is used, so currency
        // "mod:gold" with amount 50 reads "50gold".
        val symbol = meta?.first?.takeIf { it.isNotBlank() } ?: v.currencyId.substringAfterLast(':')
        return "${v.currencyAmount}$symbol"
    }

    /** Pixel width a single reward entry occupies when rendered at [iconSize]. */
    private fun entryWidth(tr: class_327, v: RewardVisual, iconSize: Int): Int =
        if (v.isCurrency) tr.method_1727(currencyLabel(v)) + 6 else iconSize + 4

    /** How many reward entries fit inside a zone of [zoneW] px at [iconSize]. */
    fun entriesThatFit(zoneW: Int, iconSize: Int): Int =
        (zoneW / (iconSize + 4)).coerceAtLeast(1)

    /**
     * Draw a left-to-right row of [rewards] starting at ([startX], [y]), stopping once it
     * would exceed [endX]. Returns the reward that [mouseX]/[mouseY] hovers
     * (caller renders its tooltip), or null. Reserves a "+N" tag when items overflow.
     */
    fun drawRow(
        ctx: class_332, tr: class_327, rewards: List<RewardVisual>,
        startX: Int, endX: Int, y: Int, iconSize: Int,
        mouseX: Int, mouseY: Int, maxEntries: Int = 10,
    ): RewardVisual? {
        var hovered: RewardVisual? = null
        var ix = startX
        var shown = 0
        // The tag is measured for the full list size, which is at least the hidden count, so the
        // reserved room is always wide enough; with 12 rewards it is the width of "+12" plus 4 px.
        val hiddenTagW = tr.method_1727("+${rewards.size}") + 4
        for (v in rewards) {
            // Entries past maxEntries are not drawn and are counted into the "+N" tag.
            if (shown >= maxEntries) break
            val w = entryWidth(tr, v, iconSize)
            // While more entries follow, keep room for the "+N" tag.
            val limit = if (shown < rewards.size - 1) endX - hiddenTagW else endX
            // Before the last entry the limit is endX minus the tag width, for example 200 − 14 =
            // 186; the last entry may use the space up to endX itself.
            if (ix + w > limit) break
            if (v.isCurrency) {
                val color = ClientRankState.currencyMeta[v.currencyId]?.second ?: 0xFFD700
                ctx.method_25303(tr, currencyLabel(v), ix, HUi.centerY(tr, y, iconSize), color)
                // Both ranges are inclusive, so the pixel at ix + w also counts as hovering.
                if (mouseX in ix..(ix + w) && mouseY in y..(y + iconSize)) hovered = v
            } else {
                val stack = stackOf(v)
                if (!stack.method_7960()) {
                    // Draw the item (and its count overlay) scaled to the target icon size.
                    if (iconSize == 16) {
                        ctx.method_51427(stack, ix, y)
                        ctx.method_51431(tr, stack, ix, y)
                    } else {
                        val m = ctx.method_51448()
                        m.method_22903()
                        m.method_22904(ix.toDouble(), y.toDouble(), 0.0)
                        // The scale is relative to the 16 px base icon, so an iconSize of 24 gives
                        // a factor of 1.5; the push and pop keep this transform from affecting
                        // anything drawn later.
                        val s = iconSize / 16f
                        m.method_22905(s, s, 1f)
                        ctx.method_51427(stack, 0, 0)
                        ctx.method_51431(tr, stack, 0, 0)
                        m.method_22909()
                    }
                    if (mouseX in ix..(ix + iconSize) && mouseY in y..(y + iconSize)) hovered = v
                }
            }
            // The slot is used up even when the stack came out empty, which leaves a gap and still
            // counts the entry as shown.
            ix += w
            shown++
        }
        val hidden = rewards.size - shown
        // The tag is drawn at the x position right after the last drawn entry.
        if (hidden > 0) ctx.method_25303(tr, "§7+$hidden", ix, HUi.centerY(tr, y, iconSize), 0xFFFFFF)
        return hovered
    }

    /** Tooltip for a single reward. Item rewards use the stack's own tooltip lines
     *  (which include the item name), followed by the reward's extra details. */
    fun drawTooltip(ctx: class_332, tr: class_327, v: RewardVisual, mouseX: Int, mouseY: Int) {
        val lines = ArrayList<class_2561>()
        if (v.isCurrency) {
            val color = ClientRankState.currencyMeta[v.currencyId]?.second ?: 0xFFD700
            lines.add(class_2561.method_43470(currencyLabel(v)).method_27694 { it.method_36139(color) })
        } else {
            val stack = stackOf(v); if (stack.method_7960()) return
            val mc = class_310.method_1551()
            // Without a loaded world, the default tooltip context is used.
            val ctx2 = mc.field_1687?.let { class_1792.class_9635.method_59528(it) } ?: class_1792.class_9635.field_51353
            lines.addAll(stack.method_7950(ctx2, mc.field_1724, class_1836.field_41070))
            if (v.isPokemon) {
                if (v.minPerfectIv > 0) lines.add(class_2561.method_43470("IV ≥ ${v.minPerfectIv}").method_27692(class_124.field_1075))
                if (v.isShiny) lines.add(class_2561.method_43470("✨ Shiny").method_27692(class_124.field_1065))
                if (v.isUnbreed) lines.add(class_2561.method_43470("✖ No Breeding").method_27692(class_124.field_1061))
                // A guaranteed Alpha hides the chance line, so only one of the two Alpha lines
                // appears.
                if (v.isAlpha) lines.add(class_2561.method_43470("α Alpha").method_27692(class_124.field_1076))
                else if (v.alphaChance > 0) lines.add(class_2561.method_43470("α Alpha ${v.alphaChance}%").method_27692(class_124.field_1076))
            } else if (v.amount > 1) {
                // The count line is added only for non-Pokémon items with an amount above 1.
                lines.add(class_2561.method_43470("จำนวน ×${v.amount}").method_27692(class_124.field_1080))
            }
        }
        ctx.method_51434(tr, lines, mouseX, mouseY)
    }

    /** One-line description of a single reward for the group tooltip. */
    fun summaryLine(v: RewardVisual): class_2561 {
        if (v.isCurrency) {
            val color = ClientRankState.currencyMeta[v.currencyId]?.second ?: 0xFFD700
            return class_2561.method_43470(currencyLabel(v)).method_27694 { it.method_36139(color) }
        }
        val stack = stackOf(v)
        val sb = class_2561.method_43473()
        // When no stack resolves, the name falls back to the last path part of itemId.
        if (stack.method_7960()) sb.method_10852(class_2561.method_43470(v.itemId.substringAfterLast(':'))) else sb.method_10852(stack.method_7964())
        if (v.isPokemon) {
            if (v.minPerfectIv > 0) sb.method_10852(class_2561.method_43470(" IV≥${v.minPerfectIv}").method_27692(class_124.field_1075))
            if (v.isShiny) sb.method_10852(class_2561.method_43470(" ✨").method_27692(class_124.field_1065))
            if (v.isUnbreed) sb.method_10852(class_2561.method_43470(" ✖").method_27692(class_124.field_1061))
            // Unlike the full tooltip, one marker covers both a guaranteed Alpha and an Alpha
            // chance.
            if (v.isAlpha || v.alphaChance > 0) sb.method_10852(class_2561.method_43470(" α").method_27692(class_124.field_1076))
        } else if (v.amount > 1) {
            sb.method_10852(class_2561.method_43470(" ×${v.amount}").method_27692(class_124.field_1080))
        }
        return sb
    }

    /** Grouped tooltip listing every reward. */
    fun drawGroupTooltip(
        ctx: class_332, tr: class_327, rewards: List<RewardVisual>,
        mouseX: Int, mouseY: Int, emptyText: String = "ยังไม่มีรางวัลกำหนดไว้"
    ) {
        if (rewards.isEmpty()) {
            ctx.method_51434(tr, listOf(class_2561.method_43470(emptyText).method_27692(class_124.field_1080)), mouseX, mouseY); return
        }
        // A single reward gets the full item tooltip instead of a one-line group summary.
        if (rewards.size == 1) { drawTooltip(ctx, tr, rewards[0], mouseX, mouseY); return }
        val lines = ArrayList<class_2561>()
        lines.add(class_2561.method_43470("รางวัล (${rewards.size})").method_27692(class_124.field_1054))
        for (r in rewards) lines.add(summaryLine(r))
        ctx.method_51434(tr, lines, mouseX, mouseY)
    }
}
