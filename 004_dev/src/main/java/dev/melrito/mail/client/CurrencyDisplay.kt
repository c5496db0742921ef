package dev.melrito.mail.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/** Currency icons: a currency whose symbol is a font emoji (`:pokedollar:`) is drawn as that glyph. */
@Environment(EnvType.CLIENT)
object CurrencyDisplay {
    /** Draws the icon of currency [id] in a [size] square at x,y (emoji glyphs are 10 px high); false when it has no emoji symbol. */
    fun draw(ctx: class_332, id: String?, x: Int, y: Int, size: Int): Boolean {
        // Returns false when nothing was drawn, so the caller can draw something else.
        val sym = GameUi.currencySym(id)
        if (!GameUi.hasEmoji(sym)) return false
        // size / 10 makes the 10 px glyph fill the square: size 16 draws it at 1.6x.
        GameUi.centerText(ctx, class_310.method_1551().field_1772, sym, x, y, size, size, 0xFFFFFF, scale = size / 10f)
        return true
    }

    /** The currency's name from its id: "impactor:pokedollars" is "Pokedollars". */
    fun name(id: String?): String = (id ?: "").substringAfter(':').replaceFirstChar { it.uppercase() }.ifBlank { "Currency" }
}
