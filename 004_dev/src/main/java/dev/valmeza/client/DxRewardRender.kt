package dev.valmeza.client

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

/** Draws reward rows as item icons and currency labels, plus their tooltips. */
@Environment(EnvType.CLIENT)
object DxRewardRender {

    fun stackOf(r: DxRewardView): class_1799 {
        // The resolved stack is cached on the reward itself, so later frames and tooltips reuse it
        // instead of re-parsing SNBT or looking up the registry again.
        r.iconCache?.let { return it }
        return resolve(r).also { r.iconCache = it }
    }

    private fun resolve(r: DxRewardView): class_1799 {
        if (r.isPokemon) {
            val species = r.speciesList.firstOrNull() ?: return DxCobblemonClient.fallbackPokeBall()
            // Only a 100% shiny chance shows the shiny model; partial chances show the normal
            // icon.
            val stack = DxCobblemonClient.pokemonItem(species, r.shinyPercent >= 100.0)
            return if (stack.method_7960()) DxCobblemonClient.fallbackPokeBall() else stack
        }
        // Currency has no item icon; the empty stack tells callers to draw a text label instead.
        if (r.isCurrency) return class_1799.field_8037
        // Rewards with stored SNBT use that exact item; falls back to a plain item stack
        // if the SNBT can't be resolved.
        if (r.itemSnbt.isNotBlank()) {
            val held = DxCobblemonClient.resolveNbtStack(r.itemSnbt)
            if (!held.method_7960()) {
                // A stored stack keeps its SNBT data but takes the reward's count, with zero or
                // negative counts clamped to 1.
                held.method_7939(r.count.coerceAtLeast(1))
                return held
            }
        }
        // A malformed item id yields an empty stack rather than throwing.
        val id = class_2960.method_12829(r.itemId) ?: return class_1799.field_8037
        return class_1799(class_7923.field_41178.method_10223(id), r.count.coerceAtLeast(1)).also {
            // An unknown id resolves to an item that makes an empty stack, which is normalised to
            // the shared empty stack here.
            if (it.method_7960()) return class_1799.field_8037
        }
    }

    private fun currencyLabel(r: DxRewardView, currency: String): String =
        r.amountText.ifBlank { DxUi.num(r.amount) + (if (currency.isBlank()) "" else " $currency") }

    private fun entryWidth(tr: class_327, r: DxRewardView, iconSize: Int, currency: String): Int =
        if (r.isCurrency) tr.method_1727(currencyLabel(r, currency)) + 6 else iconSize + 4

    /**
     * Renders the row, truncating with a "+N" tag if it doesn't fit. Returns the hovered
     * reward (if the cursor is over one) so the caller can draw its tooltip after all others.
     */
    fun drawRow(
        ctx: class_332, tr: class_327, rewards: List<DxRewardView>,
        startX: Int, endX: Int, y: Int, iconSize: Int,
        mouseX: Int, mouseY: Int, currency: String,
    ): DxRewardView? {
        var hovered: DxRewardView? = null
        var ix = startX
        var shown = 0
        // Sized for the worst case where every reward is hidden, so the tag always fits once space
        // is reserved for it.
        val hiddenTagW = tr.method_1727("+${rewards.size}") + 4
        for (r in rewards) {
            val w = entryWidth(tr, r, iconSize, currency)
            // Reserve room for a trailing "+N" tag unless this is the last reward.
            val limit = if (shown < rewards.size - 1) endX - hiddenTagW else endX
            // Drawing stops at the first entry that doesn't fit, so later, narrower entries are
            // hidden too.
            if (ix + w > limit) break
            if (r.isCurrency) {
                val label = currencyLabel(r, currency)
                ctx.method_25303(tr, label, ix, DxUi.centerY(y, iconSize), 0xFFD700)
                // Currency hit-testing uses the padded width, while icons below use only the icon
                // size.
                if (mouseX in ix..(ix + w) && mouseY in y..(y + iconSize)) hovered = r
            } else {
                val stack = stackOf(r)
                if (!stack.method_7960()) {
                    // At 16 px the item draws directly; other sizes scale the matrix by
                    // iconSize/16, so 24 draws at 1.5×.
                    if (iconSize == 16) {
                        ctx.method_51427(stack, ix, y); ctx.method_51431(tr, stack, ix, y)
                    } else {
                        val m = ctx.method_51448()
                        m.method_22903(); m.method_22904(ix.toDouble(), y.toDouble(), 0.0)
                        m.method_22905(iconSize / 16f, iconSize / 16f, 1f)
                        // Drawn at the origin because the translation above already places it; the
                        // pop restores the matrix for later entries.
                        ctx.method_51427(stack, 0, 0); ctx.method_51431(tr, stack, 0, 0); m.method_22909()
                    }
                    if (mouseX in ix..(ix + iconSize) && mouseY in y..(y + iconSize)) hovered = r
                }
            }
            // An icon whose stack is empty still takes up its slot and counts as shown.
            ix += w; shown++
        }
        val hidden = rewards.size - shown
        // The tag starts right after the last drawn entry, inside the space reserved for it.
        if (hidden > 0) ctx.method_25303(tr, "§7+$hidden", ix, DxUi.centerY(y, iconSize), 0xFFFFFF)
        return hovered
    }

    /** Draws the tooltip lines of one reward at the cursor. */
    fun drawTooltip(ctx: class_332, tr: class_327, r: DxRewardView, mouseX: Int, mouseY: Int, currency: String) {
        ctx.method_51434(tr, lines(r, currency), mouseX, mouseY)
    }

    /**
     * The tooltip lines for a reward: for items it's the item's own tooltip (via [stackOf]) plus
     * an amount line. For Pokémon, extra lines for the species pool, count, level, perfect IVs,
     * shiny, hidden ability, alpha and no-breeding flags follow.
     */
    fun lines(r: DxRewardView, currency: String): List<class_2561> {
        val out = ArrayList<class_2561>()
        if (r.isCurrency) {
            out.add(class_2561.method_43470(currencyLabel(r, currency)).method_27692(class_124.field_1065)); return out
        }
        // Item body: the item's full tooltip; Pokémon-specific fields are added after it.
        val iStack = stackOf(r)
        if (!iStack.method_7960()) {
            val mc = class_310.method_1551()
            // Outside a world the default tooltip context is used, so tooltips still render on
            // menus.
            val ctxT = mc.field_1687?.let { class_1792.class_9635.method_59528(it) } ?: class_1792.class_9635.field_51353
            // The item's own tooltip comes first; its first line already names the item.
            out.addAll(iStack.method_7950(ctxT, mc.field_1724, class_1836.field_41070))
        }
        if (r.isPokemon) {
            if (r.speciesList.size > 1) {
                out.add(class_2561.method_43470("สุ่มจาก ${r.speciesList.size} ตัว").method_27692(class_124.field_1076))
            }
            if (r.count > 1) out.add(class_2561.method_43470("จำนวน ×${r.count}").method_27692(class_124.field_1080))
            out.add(class_2561.method_43470("Level ${r.level}").method_27692(class_124.field_1080))
            if (r.minPerfectIv > 0) {
                out.add(class_2561.method_43470("IV ≥ ${r.minPerfectIv}").method_27692(class_124.field_1075))
            }
            if (r.shinyPercent > 0) {
                val l = if (r.shinyPercent >= 100) "✨ Shiny" else "✨ Shiny ${DxUi.pct(r.shinyPercent)}"
                out.add(class_2561.method_43470(l).method_27692(class_124.field_1065))
            }
            if (r.hiddenAbilityPercent > 0) {
                val l = if (r.hiddenAbilityPercent >= 100) "Hidden Ability" else "Hidden Ability ${DxUi.pct(r.hiddenAbilityPercent)}"
                out.add(class_2561.method_43470(l).method_27692(class_124.field_1076))
            }
            if (r.alphaPercent > 0) {
                val l = if (r.alphaPercent >= 100) "α Alpha" else "α Alpha ${DxUi.pct(r.alphaPercent)}"
                out.add(class_2561.method_43470(l).method_27692(class_124.field_1076))
            }
            if (r.unbreed) out.add(class_2561.method_43470("✖ No Breeding").method_27692(class_124.field_1061))
        } else if (r.count > 1) {
            out.add(class_2561.method_43470("จำนวน ×${r.count}").method_27692(class_124.field_1080))
        }
        return out
    }

    /**
     * One-line label for the group tooltip: the name followed by IV/✨/HA/α/✖ badges and the
     * ×N count, so a grouped reward still shows its count and variants.
     */
    fun summaryLine(r: DxRewardView, currency: String): class_2561 {
        if (r.isCurrency) return class_2561.method_43470(currencyLabel(r, currency)).method_27692(class_124.field_1065)
        val stack = stackOf(r)
        val line = class_2561.method_43473()
        if (stack.method_7960()) {
            // Without a usable stack, the id's path after the colon serves as the name.
            line.method_10852(class_2561.method_43470(r.itemId.substringAfterLast(':')))
        } else if (r.isPokemon && r.speciesList.size > 1) {
            // Species pool — show a short label instead of every name.
            line.method_10852(class_2561.method_43470("สุ่ม ${r.speciesList.size} ตัว"))
        } else {
            line.method_10852(stack.method_7964())
        }
        if (r.isPokemon) {
            if (r.minPerfectIv > 0) line.method_10852(class_2561.method_43470(" IV≥${r.minPerfectIv}").method_27692(class_124.field_1075))
            if (r.shinyPercent > 0) line.method_10852(class_2561.method_43470(" ✨").method_27692(class_124.field_1065))
            if (r.hiddenAbilityPercent > 0) line.method_10852(class_2561.method_43470(" HA").method_27692(class_124.field_1076))
            if (r.alphaPercent > 0) line.method_10852(class_2561.method_43470(" α").method_27692(class_124.field_1076))
            if (r.unbreed) line.method_10852(class_2561.method_43470(" ✖").method_27692(class_124.field_1061))
            if (r.count > 1) line.method_10852(class_2561.method_43470(" ×${r.count}").method_27692(class_124.field_1080))
        } else if (r.count > 1) {
            line.method_10852(class_2561.method_43470(" ×${r.count}").method_27692(class_124.field_1080))
        }
        return line
    }

    /**
     * One tooltip listing all the given rewards at once with their amounts.
     * A single reward defers to its full tooltip. [emptyText] sets the no-reward message.
     */
    fun drawGroupTooltip(
        ctx: class_332, tr: class_327, rewards: List<DxRewardView>,
        mouseX: Int, mouseY: Int, currency: String,
        emptyText: String = "ยังไม่ได้ตั้งรางวัล",
    ) {
        if (rewards.isEmpty()) {
            ctx.method_51434(
                tr, listOf(class_2561.method_43470(emptyText).method_27692(class_124.field_1080)), mouseX, mouseY,
            )
            return
        }
        // One reward shows its full tooltip, not the one-line summary.
        if (rewards.size == 1) { drawTooltip(ctx, tr, rewards[0], mouseX, mouseY, currency); return }
        val lines = ArrayList<class_2561>()
        lines.add(class_2561.method_43470("รางวัล (${rewards.size})").method_27692(class_124.field_1054))
        for (r in rewards) lines.add(summaryLine(r, currency))
        ctx.method_51434(tr, lines, mouseX, mouseY)
    }
}
