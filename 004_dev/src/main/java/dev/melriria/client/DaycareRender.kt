package dev.melriria.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332

/** Drawing helpers of the daycare screens: item icons from SNBT, nest/egg textures, IV lines. */
@Environment(EnvType.CLIENT)
object DaycareRender {
    val TEX_NEST: class_2960 = class_2960.method_60655("melriria", "textures/gui/nest.png")
    val TEX_EGG: class_2960 = class_2960.method_60655("melriria", "textures/gui/egg.png")
    val TEX_EGG_SHINY: class_2960 = class_2960.method_60655("melriria", "textures/gui/egg_shiny.png")

    /** The item stack of [snbt] with the world's registries; null when blank, unreadable or no world. */
    fun decodeStack(snbt: String): class_1799? {
        if (snbt.isBlank()) return null
        return try {
            // Decoding needs the world's registries, so nothing decodes while no world is loaded.
            val regs = class_310.method_1551().field_1687?.method_30349() ?: return null
            // Unreadable SNBT throws and is caught below, giving null.
            val opt = class_1799.method_57360(regs, class_2522.method_10718(snbt))
            // An empty stack counts as no item.
            if (opt.isPresent && !opt.get().method_7960()) opt.get() else null
        } catch (_: Exception) { null }
    }

    /** Draws [stack] [size] px wide with its top-left at x,y. */
    fun drawScaledItem(ctx: class_332, stack: class_1799, x: Int, y: Int, size: Int) {
        // Items draw 16 px wide, so the scale is size / 16; e.g. 32 gives 2.0.
        val s = size / 16.0f
        // The push/pop pair keeps the scaling out of later draws.
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(x.toDouble(), y.toDouble(), 0.0)
        ctx.method_51448().method_22905(s, s, 1f)
        ctx.method_51427(stack, 0, 0)
        ctx.method_51448().method_22909()
    }

    /**
     * Stretches the whole 16×16 texture to a size × size square.
     */
    fun drawTex(ctx: class_332, tex: class_2960, x: Int, y: Int, size: Int) =
        ctx.method_25293(tex, x, y, size, size, 0f, 0f, 16, 16, 16, 16)

    /** The six IVs as two coloured lines: HP/Atk/Def, then SpA/SpD/Spe (missing values show 0). */
    fun ivLines(ivs: List<Int>): Pair<class_2561, class_2561> {
        // Stats 0–2, then 3–5; each entry is a #RRGGBB colour, the stat name and its value, for
        // GameUi.colorize.
        fun line(from: Int) = GameUi.colorize((from until from + 3).joinToString("  ") {
            "#%06X%s %d".format(GameUi.STAT_COLORS[it], GameUi.STAT_NAMES[it], ivs.getOrElse(it) { 0 })
        })
        return line(0) to line(3)
    }
}
