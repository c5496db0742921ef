package dev.lorvovia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * The scan answer on the HUD: a panel under the crosshair with the target's name, level, gender,
 * type, catch chance and Pokédex state. Nothing is drawn without a shown answer or with the HUD
 * hidden; the panel's background follows [ScanClientState.hudOpacity].
 */
@Environment(EnvType.CLIENT)
object ScanHud {
    private const val PAD = 5
    private const val LINE = 10

    fun render(ctx: class_332) {
        val info = ScanClientState.info ?: return
        if (!info.show) return
        val mc = class_310.method_1551()
        // The hidden-HUD option hides the panel too.
        if (mc.field_1690.field_1842) return
        val tr = mc.field_1772

        // The translation wins when the client has one; else the server's name.
        val translated = if (info.nameKey.isEmpty()) "" else class_2561.method_43471(info.nameKey).string
        // A key the client cannot translate comes back as the key itself, so that also falls back
        // to the server's name.
        val name = if (translated.isEmpty() || translated == info.nameKey) info.nameFallback else translated
        val gender = when (info.gender.lowercase()) {
            "male", "m" -> " §b♂"
            "female", "f" -> " §d♀"
            else -> ""
        }
        val chance = when {
            // A negative chance means unknown; an exact chance shows green, an estimate yellow
            // with "~".
            info.catchChance < 0f -> "§7?"
            info.exact -> "§a" + percent(info.catchChance)
            else -> "§e~" + percent(info.catchChance)
        }
        val dex = when (info.dexState) {
            2 -> "§aCaught"
            1 -> "§7Seen"
            else -> "§6New"
        }
        val lines = listOf(
            (if (info.alpha) "§cAlpha §f" else "§f") + name + " §7Lv." + info.level + gender,
            info.typeText,
            "§7Catch " + chance + " §8(rate " + info.baseCatchRate + ")",
            dex,
        )
        // One colour per line; the type line takes the type colour without its alpha byte.
        val colors = listOf(0xFFFFFF, info.typeColor and 0xFFFFFF, 0xFFFFFF, 0xFFFFFF)

        val w = lines.maxOf { tr.method_1727(it) } + PAD * 2
        // The last line's trailing gap is dropped: 4 lines give 4 × 10 + 10 − 1 = 49 px.
        val h = lines.size * LINE + PAD * 2 - 1
        // Centred across, 12 px below the screen centre.
        val x = mc.method_22683().method_4486() / 2 - w / 2
        val y = mc.method_22683().method_4502() / 2 + 12
        // Opacity scales the 0xCC base alpha, kept within one byte; e.g. 0.5 gives 102.
        val alpha = (0xCC * ScanClientState.hudOpacity).toInt().coerceIn(0, 255)
        ctx.method_25294(x, y, x + w, y + h, (alpha shl 24) or 0x101014)
        // A 1 px top strip in the type colour at the same alpha.
        ctx.method_25294(x, y, x + w, y + 1, (alpha shl 24) or (info.typeColor and 0xFFFFFF))
        lines.forEachIndexed { i, line ->
            ctx.method_51433(tr, line, x + PAD, y + PAD + i * LINE, colors[i], true)
        }
    }

    /** A 0..1 chance as a percent with one decimal, e.g. 0.3521 -> "35.2%". */
    private fun percent(chance: Float): String = "%.1f%%".format(chance * 100f)
}
