/*
 * Turns a bounty reward view into board UI output: a money range, an item or Pokémon icon, a
 * one-line summary and tooltip lines. Reward items arrive as NBT strings, and decode parses them
 * against the client world's registries, memoizing each non-empty result under its exact string.
 * draw lays the pieces out left to right by advancing a running x cursor, then returns the stack
 * under the mouse so the caller can show its tooltip. With no world loaded, icon calls draw
 * nothing and names fall back to itemDisplay.
 */
package dev.nordebex.client.screens

import dev.nordebex.network.ClientBountyRewardView
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_7923

/**
 * Renders reward money, items and icons for the board UI. Decoded stacks are cached
 * by NBT string so parsing runs once per distinct reward, not every frame.
 */
@Environment(EnvType.CLIENT)
object RewardIcon {
    private val POKEDOLLAR = class_2960.method_60655("nordebex", "textures/gui/pokedollar.png")
    /**
     * Nothing here ever clears or removes entries, so the map grows by one entry per distinct NBT
     * string that decodes.
     */
    private val cache = HashMap<String, class_1799>()

    private fun decode(nbt: String): class_1799? {
        if (nbt.isBlank()) return null
        cache[nbt]?.let { return it }
        // Parse errors are caught and return null without caching, so a bad string is parsed again
        // on each call.
        val st = try {
            // With no world loaded this returns null uncached, so the same string can decode once
            // a world is present.
            val mc = class_310.method_1551(); val reg = mc.field_1687?.method_30349() ?: return null
            // Empty stacks are turned into null, so callers treat them as a missing icon and fall
            // back to text.
            class_1799.method_57360(reg, class_2522.method_10718(nbt)).orElse(null)
                ?.takeIf { !it.method_7960() }
        } catch (e: Exception) { return null }
        if (st != null) cache[nbt] = st
        return st
    }

    private fun formatMoney(v: Long) = String.format("%,d", v)
    /**
     * The range counts as present if either bound is positive.
     */
    private fun hasMoney(view: ClientBountyRewardView) = view.moneyMax > 0 || view.moneyMin > 0
    private fun moneyText(view: ClientBountyRewardView): String {
        val lo = view.moneyMin; val hi = view.moneyMax
        // For example, min 100 and max 2500 give "+100-2,500", while min 100 with max 100 (or
        // lower) gives just "+100".
        return if (hi <= lo) "+${formatMoney(lo)}" else "+${formatMoney(lo)}-${formatMoney(hi)}"
    }

    /**
     * The scale is applied after the translate, so the icon grows from its top-left corner at (x,
     * y); the push and pop keep the transform from affecting later draws.
     */
    fun drawIcon(c: class_332, nbt: String, x: Int, y: Int, scale: Float = 1f) {
        val st = decode(nbt) ?: return
        val m = c.method_51448()
        m.method_22903()
        m.method_22904(x.toDouble(), y.toDouble(), 0.0)
        m.method_22905(scale, scale, 1f)
        c.method_51427(st, 0, 0)
        m.method_22909()
    }
    fun drawItemId(c: class_332, itemId: String, x: Int, y: Int) {
        val item = class_2960.method_12829(itemId)?.let { class_7923.field_41178.method_10223(it) } ?: return
        if (item == class_1802.field_8162) return
        c.method_51427(class_1799(item), x, y)
    }

    fun drawTexturePath(c: class_332, path: String, x: Int, y: Int, size: Int) {
        val parts = path.split(":", limit = 2)
        // "a:b:c" splits into namespace "a" and path "b:c"; a path with no colon goes under
        // "minecraft".
        val id = if (parts.size == 2) class_2960.method_60655(parts[0], parts[1]) else class_2960.method_60655("minecraft", path)
        c.method_25290(id, x, y, 0f, 0f, size, size, size, size)
    }

    /** Display name for the item reward. */
    fun itemName(view: ClientBountyRewardView): String =
        if (view.itemType == "ITEM") decode(view.itemNbt)?.method_7964()?.string ?: view.itemDisplay
        else view.itemDisplay

    /** Single-line text summary with formatting codes. */
    fun summary(view: ClientBountyRewardView): String {
        val parts = mutableListOf<String>()
        if (hasMoney(view)) parts += "§e${moneyText(view)}"
        // The count prefix appears only above 1, so an amount of 3 gives "+3x Name".
        if (view.hasItem) parts += "§b+${if (view.itemAmount > 1) "${view.itemAmount}x " else ""}${itemName(view)}"
        return parts.joinToString(" §7").ifEmpty { "§8(none)" }
    }

    fun draw(c: class_332, view: ClientBountyRewardView, x: Int, y: Int, maxW: Int, mouseX: Int, mouseY: Int): class_1799? {
        // cx is the shared cursor; txt draws at cx and then moves it forward by the text's pixel
        // width.
        val tr = class_310.method_1551().field_1772; var cx = x; var hovered: class_1799? = null
        fun txt(s: String, color: Int = 0xFFFFFF) { val r = Ui.colorize(s); c.method_27535(tr, r, cx, y, color); cx += tr.method_27525(r) }
        txt("§6Reward : ")
        // The 9-pixel coin sits one pixel right of the text, and the cursor then skips 17 pixels.
        if (hasMoney(view)) { txt("§e${moneyText(view)}"); cx += 1; c.method_25290(POKEDOLLAR, cx, y - 1, 0f, 0f, 9, 9, 9, 9); cx += 17 }
        if (view.hasItem) {
            val stack = when (view.itemType) {
                "ITEM" -> decode(view.itemNbt)
                "POKEMON" -> decode(view.pokemonIconNbt)
                else -> null
            }
            // An amount of 0 shows as "+1" here, whereas summary leaves the count off.
            txt("§f+${view.itemAmount.coerceAtLeast(1)} ")
            // Without a stack, itemDisplay is cut to the width left in maxW, but never below 10
            // pixels.
            if (stack != null) {
                // Raised 4 pixels to centre the 16-pixel icon on the text line.
                val iy = y - 4
                c.method_51427(stack, cx, iy)
                // Both range ends are inclusive, so the hit area is 17 by 17 pixels.
                if (mouseX in cx..(cx + 16) && mouseY in iy..(iy + 16)) hovered = stack
                cx += 18
            } else txt("§b" + Ui.trimEllipsis(tr, view.itemDisplay, (x + maxW - cx).coerceAtLeast(10)))
        }
        if (!hasMoney(view) && !view.hasItem) txt("§8ยังไม่กำหนด")
        return hovered
    }

    /** Tooltip lines for hovering a reward icon. */
    fun tooltip(view: ClientBountyRewardView): List<class_2561> {
        val out = mutableListOf<class_2561>()
        if (view.hasItem) when (view.itemType) {
            "ITEM" -> {
                // Uses the decoded stack's name, else itemDisplay, else "Item" when that is blank.
                decode(view.itemNbt)?.let { out.add(it.method_7964()) }
                    ?: out.add(Ui.colorize(view.itemDisplay.ifBlank { "Item" }))
                if (view.itemAmount > 1) out.add(Ui.colorize("§7จำนวน: §f${view.itemAmount}"))
            }
            else -> out.add(Ui.colorize("§f${view.itemDisplay}"))
        }
        // The currency symbol comes from GameUi using the view's currency.
        if (hasMoney(view)) out.add(Ui.colorize("§e${moneyText(view)} §f${GameUi.currencySym(view.currency)}"))
        return out
    }
}
