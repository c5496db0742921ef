/*
 * Turns reward data, either the ClientRewardView sent by the server or a configured Reward, into
 * icons, names, tooltips and slot counts. Items are decoded from SNBT through one shared cache,
 * and configured rewards can fall back to an item id. A reward with no stack is drawn as a
 * one-character label. encodeHeldItem works the other way, turning the held stack into reward
 * fields.
 */
package dev.dalvadex.client.screens

import dev.dalvadex.config.Reward
import dev.dalvadex.network.ClientRewardView
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_7923

/**
 * Draws rewards (the item icon from its SNBT, or a label for money and commands), names them,
 * builds their tooltips and counts the bag slots an item reward needs.
 */
@Environment(EnvType.CLIENT)
object RewardRender {
    /**
     * Keyed by SNBT; it holds only successful non-empty decodes and is never emptied.
     */
    private val cache = HashMap<String, class_1799>()

    /** Item stack from SNBT against the world's registries; null when there is no world or it fails. */
    private fun decode(nbt: String): class_1799? {
        if (nbt.isBlank()) return null
        cache[nbt]?.let { return it }
        return try {
            val world = class_310.method_1551().field_1687 ?: return null
            // An empty result or an exception gives null and is not cached, so it is tried again
            // on each call.
            class_1799.method_57360(world.method_30349(), class_2522.method_10718(nbt))
                .filter { !it.method_7960() }.orElse(null)?.also { cache[nbt] = it }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The SNBT wins; a blank or undecodable SNBT falls back to the registry item for itemId with
     * r.amount, and an id that throws gives null.
     */
    private fun stackOf(r: Reward): class_1799? = decode(r.itemNbt) ?: r.itemId.takeIf { it.isNotBlank() }?.let {
        runCatching { class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(it)), r.amount) }.getOrNull()
    }

    fun drawSmall(ctx: class_332, v: ClientRewardView, x: Int, y: Int, dim: Boolean = false) = drawSized(ctx, v, x, y, 16, dim)

    /** Draws the reward in a size×size square; dim greys it (not yet earned). */
    fun drawSized(ctx: class_332, v: ClientRewardView, x: Int, y: Int, size: Int, dim: Boolean = false) {
        if (!v.hasReward) return
        val stack = decode(v.itemNbt)
        // Only ITEM rewards show a count; other types that decode to a stack show just the icon.
        if (stack != null) drawStack(ctx, stack, x, y, size, if (v.type == "ITEM") v.amount else 1)
        else drawLabel(ctx, if (v.type == "MONEY") "$" else if (v.type == "COMMAND") "/" else "?", x, y, size)
        // A translucent black square drawn over the icon greys it.
        if (dim) ctx.method_25294(x, y, x + size, y + size, 0x88000000.toInt())
    }

    private fun drawStack(ctx: class_332, stack: class_1799, x: Int, y: Int, size: Int, count: Int) {
        val m = ctx.method_51448()
        // Scales the 16-px item drawing to the square, so size 32 gives a factor of 2; the push
        // and pop keep the scale from reaching later draws.
        m.method_22903(); m.method_22904(x.toDouble(), y.toDouble(), 0.0); m.method_22905(size / 16f, size / 16f, 1f)
        ctx.method_51427(stack, 0, 0)
        m.method_22909()
        if (count > 1) {
            val tr = class_310.method_1551().field_1772
            // The count is right-aligned against the square's right edge, 8 px above its bottom.
            ctx.method_51433(tr, count.toString(), x + size - tr.method_1727(count.toString()), y + size - 8, 0xFFFFFF, true)
        }
    }

    private fun drawLabel(ctx: class_332, s: String, x: Int, y: Int, size: Int) {
        val tr = class_310.method_1551().field_1772
        // Centred in the square: with size 16 and a label 6 px wide, the text starts at x + 5, y +
        // 4.
        ctx.method_51433(tr, s, x + (size - tr.method_1727(s)) / 2, y + (size - 8) / 2, 0xF2C94C, true)
    }

    fun nameOf(v: ClientRewardView): String = v.display.ifBlank {
        when (v.type) {
            "MONEY" -> "%,d %s".format(v.moneyAmount, v.currency).trim()
            else -> decode(v.itemNbt)?.method_7964()?.string?.let { if (v.type == "ITEM" && v.amount > 1) "$it x${v.amount}" else it } ?: v.type
        }
    }

    fun tooltip(v: ClientRewardView): List<class_2561> =
        if (v.type == "ITEM") listOf(Ui.colorize("§f" + nameOf(v)), Ui.colorize("§7Amount: §f${v.amount}"))
        else listOf(Ui.colorize("§f" + nameOf(v)))

    /** Bag slots an item reward fills (amount over the stack size); other rewards need none. */
    fun itemRewardSlots(v: ClientRewardView): Int {
        if (!v.hasReward || v.type != "ITEM") return 0
        val max = decode(v.itemNbt)?.method_7914()?.coerceAtLeast(1) ?: 64
        // Ceiling division: 130 of an item that stacks to 64 needs (130 + 63) / 64 = 3 slots. An
        // amount of 0 still counts as 1, and an item that does not decode is assumed to stack to
        // 64.
        return (v.amount.coerceAtLeast(1) + max - 1) / max
    }

    /** The main-hand stack as reward fields (itemNbt, itemId, displayName, heldCount); null when empty. */
    fun encodeHeldItem(): Map<String, Any>? {
        val mc = class_310.method_1551()
        // No player, no world or an empty hand gives null.
        val stack = mc.field_1724?.method_6047() ?: return null
        val world = mc.field_1687 ?: return null
        if (stack.method_7960()) return null
        return mapOf(
            "itemNbt" to stack.method_57358(world.method_30349()).toString(),
            "itemId" to class_7923.field_41178.method_10221(stack.method_7909()).toString(),
            "displayName" to stack.method_7964().string,
            "heldCount" to stack.method_7947()
        )
    }

    /** Icon of a configured reward (admin lists). */
    fun drawConfig(ctx: class_332, r: Reward, x: Int, y: Int) {
        // Only ITEM and POKEMON rewards look for a stack, and POKEMON is drawn with a count of 1.
        val stack = if (r.type == "ITEM" || r.type == "POKEMON") stackOf(r) else null
        if (stack != null) drawStack(ctx, stack, x, y, 16, if (r.type == "ITEM") r.amount else 1)
        else drawLabel(ctx, if (r.type == "MONEY") "$" else if (r.type == "COMMAND") "/" else "?", x, y, 16)
    }

    /**
     * displayName wins when it is set; otherwise the text depends on the type, and any type other
     * than ITEM, POKEMON or MONEY shows the command.
     */
    fun configName(r: Reward): String = r.displayName.ifBlank {
        when (r.type) {
            "ITEM" -> (stackOf(r)?.method_7964()?.string ?: r.itemId) + " x${r.amount}"
            "POKEMON" -> r.pokemonProperties + if (r.pokemonAlpha) " (alpha)" else ""
            "MONEY" -> "%,d %s".format(r.moneyAmount, r.currencyKey).trim()
            else -> r.command
        }
    }
}
