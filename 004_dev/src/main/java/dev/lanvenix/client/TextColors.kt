/*
 * Turns raw strings holding #RRGGBB colors and §-codes into styled text, formats percentages, and
 * builds item stacks for shop entries. colorize gathers plain characters in a buffer and flushes
 * them as one styled segment before each style change. Each segment therefore keeps the style that
 * was in force while its text was gathered. resolveShopStack first tries to parse the given stack
 * NBT against the current world's registries, then falls back to building a plain item from its
 * id.
 */
package dev.lanvenix.client

import java.util.Locale
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_5250
import net.minecraft.class_5251
import net.minecraft.class_5455
import net.minecraft.class_7225
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

private fun isHex(c: Char) = c in '0'..'9' || c in 'a'..'f' || c in 'A'..'F'

fun colorize(raw: String): class_5250 {
    val result: class_5250 = class_2561.method_43473()
    var style: class_2583 = class_2583.field_24360
    val sb = StringBuilder()

    // Appends buffered text as one sibling carrying the current style; runs before each style
    // change and once at the end.
    fun flush() {
        if (sb.isNotEmpty()) {
            result.method_10852(class_2561.method_43470(sb.toString()).method_10862(style))
            sb.setLength(0)
        }
    }

    var i = 0
    while (i < raw.length) {
        val ch = raw[i]
        when {
            // Hex color: #RRGGBB
            ch == '#' && i + 6 < raw.length && (1..6).all { isHex(raw[i + it]) } -> {
                // A '#' needs six hex digits after it; "#FF00" or "#GG0000" falls through and
                // stays literal text.
                flush()
                val hex = raw.substring(i + 1, i + 7)
                // The color is layered onto the existing style, so earlier formatting is kept.
                style = style.method_27703(class_5251.method_27717(hex.toInt(16)))
                i += 7
            }
            // Section-code formatting: §x, where x is a known formatting code
            ch == '§' && i + 1 < raw.length -> {
                // Lowercasing makes §A and §a match the same code; an unknown code leaves the § in
                // the text.
                val fmt = class_124.method_544(raw[i + 1].lowercaseChar())
                if (fmt != null) {
                    flush()
                    // Only this code replaces the style with the empty one; every other code is
                    // added on top.
                    style = if (fmt == class_124.field_1070) class_2583.field_24360
                        else style.method_27706(fmt)
                    i += 2
                } else {
                    sb.append(ch); i++
                }
            }
            else -> { sb.append(ch); i++ }
        }
    }
    flush()
    return result
}

// percent formatting without trailing zeros
fun pctText(pct: Double): String =
    if (pct % 1.0 == 0.0) pct.toLong().toString()
    else String.format(Locale.ROOT, "%.2f", pct).trimEnd('0').trimEnd('.')

fun resolveShopStack(itemId: String, cmd: Int, stackNbt: String): class_1799 {
    if (stackNbt.isNotBlank()) {
        try {
            // When this chain yields null, NBT parsing is skipped.
            val rm: class_5455? = class_310.method_1551().field_1687?.method_30349()
            if (rm != null) {
                val opt = class_1799.method_57360(rm as class_7225.class_7874, class_2522.method_10718(stackNbt))
                // Parse exceptions and empty parsed stacks both fall through to the id path.
                if (opt.isPresent && !opt.get().method_7960()) return opt.get()
            }
        } catch (_: Exception) {}
    }
    // An id that does not parse gives a stack of the field_8077 item.
    val id = class_2960.method_12829(itemId) ?: return class_1799(class_1802.field_8077)
    return class_1799(class_7923.field_41178.method_10223(id)).also {
        // Only a cmd above zero is attached; 0 or a negative value leaves the stack plain.
        if (cmd > 0) it.method_57379(class_9334.field_49637, class_9280(cmd))
    }
}
