package dev.melrito.playerwarp.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * Shared UI helpers and colors for the warp screens.
 */
@Environment(EnvType.CLIENT)
object WarpUi {
    const val PUBLIC = 0xFF5FD36E.toInt()
    const val PARTY = 0xFF5AA2F0.toInt()

    /** Darken an ARGB color (keeps alpha). */
    fun darker(argb: Int, f: Float = 0.66f): Int {
        // Alpha is read with ushr so opaque colors (negative Ints) don't sign-extend.
        val a = (argb ushr 24) and 0xFF
        // Each channel is scaled on its own; with f = 0.66, a red of 0x5F (95) becomes 62.
        val r = (((argb ushr 16) and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = (((argb ushr 8) and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** PARTY color for PARTY, PUBLIC color for anything else. */
    fun typeColor(type: String): Int = if (type == "PARTY") PARTY else PUBLIC

    /** Number formatter: whole amounts as integers, fractional amounts with 2 dp. */
    fun fmt(v: Double): String = if (v == v.toLong().toDouble()) v.toLong().toString() else "%.2f".format(v)

    /** Delegates to the shared [GameUi.panel]; the accent colors are ignored. */
    fun drawPanel(
        context: class_332, x: Int, y: Int, w: Int, h: Int, accentTop: Int = 0, accentBottom: Int = 0
    ) = GameUi.panel(context, x, y, w, h)
}
