package dev.midarex.client.screens

import dev.midarex.config.RarityTier

import net.minecraft.class_332

/** Colour code by tier id. */
internal fun tierColor(id: String): String = when (id) {
    "legendary" -> "§c"; "sublegendary" -> "§6"; "paradox" -> "§d";
    "rare" -> "§a"; "mythical" -> "§e"; "ultrarare" -> "§b";
    "ultrabeast" -> "§5"; else -> "§7"
}

/** Tier id → display name, falling back to the id itself. */
internal fun tierDisplay(id: String): String = RarityTier.byId(id)?.display ?: id

/** 3px scrollbar track; the thumb is drawn only when the content overflows. */
private fun scrollbar(c: class_332, x: Int, y: Int, h: Int, total: Int, visible: Int, offset: Int) {
    c.method_25294(x, y, x + 3, y + h, 0x33FFFFFF)
    if (total <= visible) return
    // Thumb size is proportional but never under 10px, e.g. h = 100, visible = 20, total = 400
    // gives 5, raised to 10.
    val thumbH = (h * visible / total).coerceAtLeast(10)
    val maxOff = total - visible
    // Offset 0 puts the thumb at the top and offset maxOff at the bottom; the zero check guards
    // the division.
    val thumbY = y + if (maxOff <= 0) 0 else (h - thumbH) * offset / maxOff
    c.method_25294(x, thumbY, x + 3, thumbY + thumbH, 0xAAFFFFFF.toInt())
}

/** A toggle's state as coloured ON / OFF. */
internal fun on(b: Boolean): String = if (b) "§aON" else "§cOFF"
