/*
 * Draws a row of choice cards from the JSON object that EvTbClient.card() returns, and turns a
 * click on a card into a "tb_card" message carrying that option's id. On each draw, the render
 * method reads slot, step, of, left, locked and options from that object. It lays the cards out
 * centred, eases each card's hover value and hands it to drawCard, which picks the Pokémon, nature
 * or item layout by step. The click handler repeats the same layout arithmetic to find the card
 * under the mouse, so the two must change together. When card() returns null, the screen switches
 * back to parent.
 */
package dev.jalnolia.client

import com.google.gson.JsonObject

import dev.valmeza.client.DxCobblemonClient
import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/** Card picker for the team builder: for each slot, one card each for the Pokémon,
 *  the nature and the held item. Esc just closes the screen. */
@Environment(EnvType.CLIENT)
class EvTbCardScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Cards")) {

    /**
     * One eased hover value per card position, running from 0 to 1; drawCard scales the card by it
     * and highlights the panel once it passes 0.5.
     */
    private val grow = FloatArray(3)
    /**
     * Card index hovered on the previous draw, or -1 for none, so the hover click sounds only when
     * the mouse enters a card, not when it leaves.
     */
    private var hoveredLast = -1
    /**
     * Last slot:step pair shown. It starts empty, so the first draw also plays the page sound, on
     * top of the one played on open.
     */
    private var shownKey = ""

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        // Page-turn sound when the screen opens.
        EvUi.playId("minecraft:item.book.page_turn", 1f, 1f)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(ctx, mouseX, mouseY, delta)
        // With no pending card there is nothing to pick, so control goes back to parent before
        // anything is drawn.
        val j = EvTbClient.card() ?: run { field_22787?.method_1507(parent); return }

        val slot = j.get("slot")?.asInt
        val key = "$slot:${j.get("step")?.asString}"
        if (key != shownKey) {
            shownKey = key
            EvUi.playId("minecraft:item.book.page_turn", 1.1f, 0.9f)
        }

        val step = j.get("step")?.asString ?: ""
        // slot is zero-based, so slot 0 shows as 1, and as 1/3 when of is absent.
        val n = (j.get("slot")?.asInt ?: 0) + 1
        val of = j.get("of")?.asInt ?: 3
        val left = j.get("left")?.asLong ?: 0L

        val title = when (step) {
            "MON" -> "PICK A POKÉMON"
            "NATURE" -> "PICK A NATURE"
            else -> "PICK A HELD ITEM"
        }

        GameUi.title(ctx, field_22793, title, field_22789 / 2, field_22790 / 2 - 100)
        drawCentre(ctx, "§7ตัวที่ §f$n§7/§f$of §8· §7เหลือ §e${EvUi.short(left)}" +
            (if (j.get("locked")?.asBoolean == true) " §8· §dล็อก Mega/Z ให้แล้ว" else ""), field_22790 / 2 - 80)

        val options = j.getAsJsonArray("options") ?: return
        val cardW = 110
        val cardH = 140
        val gap = 16
        // With three options: 3*110 + 2*16 = 362. On a 480-wide screen x0 is 59, and the cards
        // start at 59, 185 and 311.
        val total = options.size() * cardW + (options.size() - 1) * gap
        val x0 = (field_22789 - total) / 2
        val y0 = field_22790 / 2 - cardH / 2 + 6

        var hit = -1
        for (i in 0 until options.size()) {
            val x = x0 + i * (cardW + gap)
            // The cards never overlap, so at most one index matches. The bounds exclude the right
            // and bottom edges.
            if (mouseX in x until x + cardW && mouseY in y0 until y0 + cardH) hit = i
        }
        if (hit != hoveredLast && hit >= 0) EvUi.click()
        hoveredLast = hit

        for (i in 0 until options.size()) {
            // Moves a quarter of the way toward 1 or 0 on each draw: 0, 0.25, 0.44, 0.58, so the
            // highlight switches on at the third draw after the mouse enters.
            grow[i] += ((if (i == hit) 1f else 0f) - grow[i]) * 0.25f
            val opt = options[i].asJsonObject
            drawCard(ctx, opt, step, x0 + i * (cardW + gap), y0, cardW, cardH, grow[i])
        }

        drawCentre(ctx, "§8คลิกการ์ดเพื่อเลือก · ESC = ปิดไว้ก่อน (หมดเวลาจะสุ่มให้)", y0 + cardH + 16)
    }

    private fun drawCentre(ctx: class_332, s: String, y: Int): Int =
        ctx.method_51433(field_22793, s, (field_22789 - field_22793.method_1727(s)) / 2, y, 0xffffff, false)

    /** One card: a coloured band on top, the option itself underneath. [g] is the
     *  hover growth. */
    private fun drawCard(ctx: class_332, o: JsonObject, step: String, x: Int, y: Int, w: Int, h: Int, g: Float) {
        // Pushed here and popped at the end of drawCard, so the scale and offsets never leak into
        // the next card; everything below draws in card-local coordinates from 0,0.
        val m = ctx.method_51448()
        m.method_22903()
        // Pivot on the card's own centre so growth doesn't push it one corner around.
        val s = 1f + 0.08f * g
        m.method_46416((x + w / 2).toFloat(), (y + h / 2).toFloat(), 0f)
        m.method_22905(s, s, 1f)
        m.method_46416(-(w / 2).toFloat(), -(h / 2).toFloat(), 0f)

        // Plain panel, highlighted while hovered.
        GameUi.inset(ctx, 0, 0, w, h, g > 0.5f)
        // A stripe under the top edge: the first type's colour for Pokémon cards,
        // a fixed colour for the other steps.
        val accent = if (step == "MON")
            // Only the first type colours the stripe. A card without types falls through to
            // typeColor's grey.
            typeColor(o.getAsJsonArray("types")?.firstOrNull()?.asString ?: "")
        else 0xfff2c94c.toInt()
        GameUi.soft(ctx, 1, 1, w - 1, 6, accent, 1.1f, 0.85f)

        val name = o.get("name")?.asString ?: "?"
        when (step) {
            "MON" -> {
                icon(ctx, DxCobblemonClient.pokemonItem(o.get("species")?.asString ?: ""), w / 2 - 24, 14, 48)
                centre(ctx, "§f$name", w, 70)
                centre(ctx, "§7${o.getAsJsonArray("types")?.joinToString(" / ") { it.asString.replaceFirstChar { c -> c.uppercase() } } ?: ""}", w, 82)
                // Up to three evolution targets.
                val evos = o.getAsJsonArray("evos")
                // An absent or empty evos array leaves the lower part of the card blank.
                if (evos != null && evos.size() > 0) {
                    centre(ctx, "§8พัฒนาได้เป็น", w, 100)
                    evos.take(3).forEachIndexed { i, e -> centre(ctx, "§b${e.asString}", w, 111 + i * 10) }
                }
            }
            "NATURE" -> {
                centre(ctx, "§f$name", w, 40)
                val up = o.get("up")?.asString ?: ""
                val down = o.get("down")?.asString ?: ""
                // A blank up, or an up equal to down, counts as neutral and gets the single line
                // instead of the two arrows.
                if (up.isNotBlank() && up != down) {
                    centre(ctx, "§a▲ ${stat(up)}", w, 64)
                    centre(ctx, "§c▼ ${stat(down)}", w, 78)
                } else {
                    centre(ctx, "§7ไม่เพิ่มไม่ลด", w, 70)
                }
            }
            else -> {
                // An id that fails to parse or look up falls back to the empty stack, which icon
                // skips, so only the name shows.
                val stack = try {
                    val id = o.get("id")?.asString ?: ""
                    class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(id)))
                } catch (_: Exception) { class_1799.field_8037 }
                icon(ctx, stack, w / 2 - 24, 22, 48)
                wrap(ctx, "§f$name", w, 84)
            }
        }
        m.method_22909()
    }

    /**
     * Lowercases the type and drops any prefix up to ':', so "cobblemon:Fire" maps to 0xee6730.
     * The OR adds full alpha, and unknown types get grey.
     */
    private fun typeColor(type: String): Int = 0xff000000.toInt() or when (type.lowercase().substringAfter(':')) {
        "fire" -> 0xee6730; "water" -> 0x6390f0; "grass" -> 0x7ac74c; "electric" -> 0xf7d02c
        "ice" -> 0x96d9d6; "fighting" -> 0xc22e28; "poison" -> 0xa33ea1; "ground" -> 0xe2bf65
        "flying" -> 0xa98ff3; "psychic" -> 0xf95587; "bug" -> 0xa6b91a; "rock" -> 0xb6a136
        "ghost" -> 0x735797; "dragon" -> 0x6f35fc; "dark" -> 0x705746; "steel" -> 0xb7b7ce
        "fairy" -> 0xd685ad; "normal" -> 0xa8a77a; else -> 0x8a8a92
    }

    /**
     * Keys outside these five are shown unchanged.
     */
    private fun stat(id: String) = when (id) {
        "atk" -> "Attack"; "def" -> "Defense"; "spa" -> "Sp. Atk"
        "spd" -> "Sp. Def"; "spe" -> "Speed"; else -> id
    }

    private fun centre(ctx: class_332, s: String, w: Int, y: Int) {
        // Trimmed to 6 px under the card width so the text stays clear of the edges. The x
        // position is card-local.
        val line = EvUi.trimW(s, w - 6)
        ctx.method_51433(field_22793, line, (w - field_22793.method_1727(line)) / 2, y, 0xffffff, false)
    }

    /** Up to three wrapped lines, centred on the card. */
    private fun wrap(ctx: class_332, s: String, w: Int, y: Int) {
        // Wrapped at 10 px under the card width, 10 px per line; lines past the third are dropped.
        val lines = field_22793.method_1728(class_2561.method_43470(s), w - 10)
        lines.take(3).forEachIndexed { i, l ->
            ctx.method_51430(field_22793, l, (w - field_22793.method_30880(l)) / 2, y + i * 10, 0xffffff, false)
        }
    }

    private fun icon(ctx: class_332, stack: class_1799, x: Int, y: Int, size: Int) {
        // An empty stack draws nothing, and no matrix push happens.
        if (stack.method_7960()) return
        val m = ctx.method_51448(); m.method_22903()
        // Items draw at 16 px, so size/16 scales them; a size of 48 gives three times.
        m.method_46416(x.toFloat(), y.toFloat(), 0f); m.method_22905(size / 16f, size / 16f, 1f)
        ctx.method_51427(stack, 0, 0); m.method_22909()
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val j = EvTbClient.card() ?: return super.method_25402(mouseX, mouseY, button)
        // Consumes the click even when the card has no options.
        val options = j.getAsJsonArray("options") ?: return true
        // These constants and formulas must match the ones in method_25394, or clicks will map to
        // a different card than the one drawn.
        val cardW = 110; val cardH = 140; val gap = 16
        val total = options.size() * cardW + (options.size() - 1) * gap
        val x0 = (field_22789 - total) / 2
        val y0 = field_22790 / 2 - cardH / 2 + 6
        for (i in 0 until options.size()) {
            val x = x0 + i * (cardW + gap)
            if (mouseX >= x && mouseX < x + cardW && mouseY >= y0 && mouseY < y0 + cardH) {
                EvUi.playId("minecraft:entity.player.levelup", 1.6f, 0.6f)
                val id = options[i].asJsonObject.get("id")?.asString ?: ""
                // A missing id sends an empty value.
                EvClientState.simple("tb_card", "value" to id)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Leaves without sending any choice to EvClientState.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }
}
