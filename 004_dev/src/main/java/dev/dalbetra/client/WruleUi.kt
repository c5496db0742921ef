package dev.dalbetra.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414

/**
 * Shared drawing helpers, button faces and UI sounds, built on [GameUi].
 */
@Environment(EnvType.CLIENT)
object WruleUi {
    /**
     * The base colours carry partial alpha in their top byte, while the HI variants are opaque;
     * styleOf matches on exact equality, so only these base values map to a semantic face.
     */
    const val GREEN = -1156470221;   const val GREEN_HI = -11141257   // confirm / success
    const val RED = -1144254191;     const val RED_HI = -39322        // danger
    const val AMBER = -1146062320;   const val AMBER_HI = -12186      // primary
    const val BLUE = -1155633232;    const val BLUE_HI = -10043137    // primary
    const val SLATE = -1153810346;   const val SLATE_HI = -7364408    // neutral

    /** Scales the RGB channels by [f] (clamped to 0..255), keeping alpha. */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        // Unsigned shifts keep alpha from sign-extending, since these ARGB ints are negative.
        val a = (argb ushr 24) and 0xFF
        // An f above 1 would overflow a channel, hence the clamp; for example 0xC8 times 1.5 gives
        // 300, which is clamped to 255.
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** Draws a [GameUi] panel; the accentTop/Bottom tints are ignored. */
    fun drawPanel(context: class_332, x: Int, y: Int, w: Int, h: Int, @Suppress("UNUSED_PARAMETER") accentTop: Int = 0, @Suppress("UNUSED_PARAMETER") accentBottom: Int = 0) {
        GameUi.panel(context, x, y, w, h)
    }

    /** Nearest button face for a raw colour constant. */
    fun styleOf(base: Int): GameUi.Style = when (base) {
        GREEN -> GameUi.Style.SUCCESS   // green face → confirm
        RED -> GameUi.Style.DANGER      // red face → danger
        AMBER, BLUE -> GameUi.Style.PRIMARY  // amber/blue → primary button
        else -> GameUi.Style.SECONDARY
    }

    /** Flat button (see [GameUi.button]). The `base` colour picks the semantic
     *  (green=confirm, red=danger, amber/blue=primary, else secondary). `bright`
     *  is not used. Returns whether the button is hovered. */
    fun button(context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
               base: Int, bright: Int, label: String,
               enabled: Boolean = true): Boolean {
        // The hover test is half-open, so x + w and y + h fall outside; a disabled button never
        // reports hover.
        val hov = enabled && mouseX in x until (x + w) && mouseY in y until (y + h)
        val tr = class_310.method_1551().field_1772
        // Formatting codes are stripped before drawing, so a label like "§aOK" renders as "OK" in
        // the face style.
        val plain = label.replace(Regex("§."), "")
        if (!enabled) {
            // dark disabled face with the label dimmed and centred.
            GameUi.soft(context, x, y, x + w, y + h, 0xFF222226.toInt(), 1.10f, 0.88f)
            GameUi.frame(context, x, y, w, h, 0xFF303036.toInt())
            GameUi.centerText(context, tr, GameUi.upperKeepEmoji(plain), x, y, w, h - 1, 0x6A6A70)
        } else {
            // Passing -1 for both coordinates when not hovered keeps GameUi.button from drawing a
            // hover state on its own.
            GameUi.button(context, tr, x, y, w, h, plain, styleOf(base), if (hov) mouseX else -1, if (hov) mouseY else -1)
        }
        return hov
    }

    private fun play(event: class_3414, pitch: Float, volume: Float) {
        // Sound failures are swallowed so a missing or unregistered sound event never breaks a UI
        // action.
        try { class_310.method_1551().method_1483().method_4873(class_1109.method_4757(event, pitch, volume)) } catch (_: Exception) {}
    }
    fun click() = play(CLICK, 0.80f, 0.60f)
    fun openMenu() = play(OPEN, 2.0f, 0.60f)
    fun closeMenu() = play(CLOSE, 1.80f, 0.60f)

    /**
     * These events come from the "cobblemon" namespace; the sounds play only if that namespace
     * registers them.
     */
    private val CLICK: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "item.pokedex.click"))
    private val OPEN: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.on"))
    private val CLOSE: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.off"))
}
