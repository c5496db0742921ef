/*
 * Draws battle-pass rewards as icons inside grid cells and builds their hover tooltips, choosing
 * what to show from the view's type string: ITEM, MONEY, POKEMON, or COMMAND for tooltips only.
 * Item and Pokemon icons come from SNBT text turned into item stacks by decode, which keeps each
 * successful result in a shared cache keyed by the SNBT string. draw stacks the icon, an optional
 * count badge and a name strip, and reports false when it cannot draw, so the caller can fall back
 * to plain text. All drawing helpers wrap their translate and scale in a push/pop of the draw
 * context's matrix stack, so no transform leaks into the caller.
 */
package dev.dralavex.client.screens

import dev.dralavex.network.ClientRewardView
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Renders a reward as a scaled-up icon — the item icon or the POKEMON icon
 * (both decoded from NBT), or the MONEY icon — with a dim name strip at the
 * bottom, plus the tooltip lines. Decoded stacks are cached.
 */
@Environment(EnvType.CLIENT)
object RewardRender {

    private val POKEDOLLAR =
        class_2960.method_60655("dralavex", "textures/gui/pokedollar.png")
    /**
     * Entries are never removed, and only non-empty stacks that decoded successfully are stored,
     * so a failing string is parsed again on every call.
     */
    private val cache = HashMap<String, class_1799>()

    /**
     * Returns null for blank input, when no client world is loaded, when parsing throws, or when
     * the result is empty. The registry lookup comes from the current world, which is why decoding
     * must wait until a world exists.
     */
    private fun decode(nbt: String): class_1799? {
        if (nbt.isBlank()) return null
        cache[nbt]?.let { return it }
        return try {
            val world = class_310.method_1551().field_1687 ?: return null
            val lookup = world.method_30349()
            val opt = class_1799.method_57360(
                lookup,
                class_2522.method_10718(nbt)
            )
            // A present but empty stack counts as a failure, so "nothing to draw" and "could not
            // parse" look the same to callers.
            val s = if (opt.isPresent && !opt.get().method_7960()) opt.get() else null
            if (s != null) cache[nbt] = s
            s
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Draws the reward icon in a `w`×`h` cell whose top-left is (x, y). Keeps
     * the icon within the top of the cell and reserves a dim name strip at the
     * bottom. Returns false if the reward could not be drawn.
     */
    fun draw(c: class_332, view: ClientRewardView, x: Int, y: Int, w: Int, h: Int): Boolean {
        val tr = class_310.method_1551().field_1772
        val cx = x + w / 2
        val iconTop = y + 1
        var name: String? = null
        when (view.type) {
            "ITEM" -> {
                // The count is set on the cached stack itself, so every draw overwrites it with
                // this view's amount; an amount of 0 or less shows as 1.
                val s = decode(view.itemNbt) ?: return false
                s.method_7939(view.amount.coerceAtLeast(1))
                drawScaledIcon(c, s, null, cx, iconTop, 1.3f)
                if (s.method_7947() > 1) drawCount(c, tr, s.method_7947(), cx, iconTop, 1.3f)
                name = s.method_7964().string
            }
            "MONEY" -> {
                // The money icon sits one pixel lower at a slightly smaller scale than item icons.
                drawScaledIcon(c, null, POKEDOLLAR, cx, iconTop + 1, 1.25f)
                name = formatMoney(view.moneyAmount)
            }
            "POKEMON" -> {
                val s = decode(view.pokemonIconNbt) ?: return false
                drawScaledIcon(c, s, null, cx, iconTop, 1.4f)
                name = view.display.ifBlank { view.species.replaceFirstChar { it.uppercase() } }
            }
            else -> return false
        }
        name?.let {
            // The strip fills the bottom 8 pixels of the cell; the text is drawn one pixel below
            // its top.
            c.method_25294(x, y + h - 8, x + w, y + h, 0xAA000000.toInt())
            // The width limit is in unscaled text pixels, so it is divided by the 0.75 draw scale:
            // a 41-pixel cell gives (39 / 0.75) = 52, which fills 39 screen pixels once scaled
            // down.
            smallCentered(c, tr, "§f" + Ui.trimEllipsis(tr, it, ((w - 2) / 0.75f).toInt()), cx, y + h - 7, 0.75f)
        }
        return true
    }

    /**
     * The icon is centred on centerX by its scaled width: at scale 1.3 the size is 20.8, so the
     * left edge is centerX − 10.4 and the stack is drawn at (0, 0) in the scaled frame. A non-null
     * item takes precedence over the texture.
     */
    private fun drawScaledIcon(c: class_332, item: class_1799?, tex: class_2960?, centerX: Int, top: Int, scale: Float) {
        val size = 16f * scale
        val matrices = c.method_51448()
        matrices.method_22903()
        matrices.method_22904((centerX - size / 2).toDouble(), top.toDouble(), 0.0)
        matrices.method_22905(scale, scale, 1f)
        if (item != null) c.method_51427(item, 0, 0)
        else if (tex != null) c.method_25290(tex, 0, 0, 0f, 0f, 16, 16, 16, 16)
        matrices.method_22909()
    }

    private fun drawCount(c: class_332, tr: class_327, count: Int, centerX: Int, top: Int, iconScale: Float) {
        val size = 16f * iconScale
        val txt = count.toString()
        // The count text is drawn at 0.85 scale, so its width is measured unscaled and multiplied
        // by the same factor to right-align it.
        val cs = 0.85f
        val w = tr.method_1727(txt) * cs
        val matrices = c.method_51448()
        matrices.method_22903()
        // bottom-right anchored to the scaled icon's bottom-right corner
        matrices.method_22904((centerX + size / 2 - w).toDouble(), (top + size - 7).toDouble(), 250.0)
        matrices.method_22905(cs, cs, 1f)
        c.method_51433(tr, txt, 0, 0, 0xFFFFFF, true)
        matrices.method_22909()
    }

    private fun smallCentered(c: class_332, tr: class_327, text: String, cx: Int, y: Int, scale: Float) {
        val txt = Ui.colorize(text)
        // Width is measured on the colorized text, so formatting codes are not counted toward
        // centring.
        val w = tr.method_27525(txt) * scale
        val matrices = c.method_51448()
        matrices.method_22903()
        matrices.method_22904((cx - w / 2).toDouble(), y.toDouble(), 250.0)
        matrices.method_22905(scale, scale, 1f)
        c.method_27535(tr, txt, 0, 0, 0xFFFFFF)
        matrices.method_22909()
    }

    /**
     * Tooltip lines for a reward — name and amount for ITEMs, and custom
     * lines for POKEMON / COMMAND / MONEY.
     */
    fun tooltip(view: ClientRewardView): List<class_2561> = when (view.type) {
        "ITEM" -> {
            val s = decode(view.itemNbt)
            listOf(
                s?.method_7964() ?: Ui.colorize(view.display.ifBlank { "Item" }),
                Ui.colorize("§7Amount: §f${view.amount}")
            )
        }
        "MONEY" -> listOf(
            Ui.colorize("§e${formatMoney(view.moneyAmount)} §f${GameUi.currencySym(view.currency)}")
        )
        "POKEMON" -> {
            val nm = view.display.ifBlank { view.species.replaceFirstChar { it.uppercase() } }
            listOf(
                Ui.colorize("§f$nm §7Lv.${view.level}"),
                Ui.colorize("§7Shiny = ${if (view.shiny) "§a✔" else "§7✘"}   §7IV = §f${view.minIv}")
            )
        }
        "COMMAND" -> listOf(Ui.colorize("§f" + view.display.ifBlank { "Reward" }))
        else -> emptyList()
    }

    /**
     * The pattern inserts the default locale's grouping separators, e.g. 1234567 → "1,234,567".
     */
    private fun formatMoney(v: Long): String = "%,d".format(v)
}
