/*
 * Draws the player's own team: a team header in gradient text, then one card per player listing
 * that player's Pokémon with an icon, a details line and a moves line, all inside a scrollable
 * body. The data comes from the JSON object in EvTbClient.team, and a loading message shows until
 * it has a "players" array. Each frame stores the drawn height in measured, and the next frame
 * uses it to cap scrolling, so the scroll limit follows content changes one frame late. Wheel
 * input and scrollbar drags go to smooth, and its tick returns the current offset.
 */
package dev.jalnolia.client

import dev.valmeza.client.DxCobblemonClient
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** หน้าจอทีมของฉัน — สมาชิกในทีม + โปเกมอนของแต่ละคน */
@Environment(EnvType.CLIENT)
class EvTbTeamScreen(parent: class_437?) : EvBaseScreen("My Team", parent) {

    private var scroll = 0
    /**
     * Full content height from the previous frame's draw. It starts at 0, so nothing can scroll
     * before the first draw.
     */
    private var measured = 0

    override fun panelWidth() = 440
    /**
     * The body is 330 pixels tall unless the available content height is smaller.
     */
    override fun contentHeight() = 330.coerceAtMost(availableContentH())

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val t = EvTbClient.team
        val players = t?.getAsJsonArray("players")
        if (players == null) {
            GameUi.centerText(ctx, field_22793, "กำลังโหลด…", contentLeft, contentTop, contentW,
                contentBottom - contentTop, 0x8A8A92); return
        }
        val w = contentW - 8
        val top = contentTop; val bottom = contentBottom
        val viewH = (bottom - top).coerceAtLeast(20)
        // For example, measured 500 and viewH 300 give maxScroll 200, and content shorter than the
        // view gives 0.
        val maxScroll = (measured - viewH).coerceAtLeast(0)
        scroll = smooth.tick(maxScroll)
        // Everything up to method_44380 is drawn within this rectangle, so cards scrolled past the
        // edges stay inside the panel.
        ctx.method_44379(panelX + 1, top, panelX + panelW - 1, bottom)

        // y starts shifted up by scroll, so rows above the view are drawn outside the clip.
        var y = top + 2 - scroll
        // A missing "team" falls back to 0, and an index outside NAMES shows "?".
        val team = t["team"]?.asInt ?: 0
        ctx.method_51439(field_22793, EvTbClient.gradient(team, "ทีม ${EvTbClient.NAMES.getOrElse(team){"?"}}"),
            contentLeft, y, EvUi.TEXT, false); y += 14

        for (p in players) {
            val po = p.asJsonObject
            val out = po["out"]?.asBoolean == true
            val mons = po.getAsJsonArray("mons")?.size() ?: 0
            // Card height is 16 for the name row, 22 per Pokémon and 4 for padding, so 3 Pokémon
            // give 86.
            val cardH = 16 + mons * 22 + 4
            GameUi.inset(ctx, contentLeft, y, w, cardH)
            ctx.method_25294(contentLeft + 1, y + 1, contentLeft + 3, y + cardH - 1,
                if (out) 0xFF303036.toInt() else EvTbClient.teamColor(team) or 0xFF000000.toInt())
            val name = po["name"]?.asString
            ctx.method_51433(field_22793, (if (out) "§8" else "§f") + name + (if (out) " (ตกรอบ)" else ""),
                contentLeft + 8, y + 5, EvUi.TEXT, false)
            var yy = y + 16
            po.getAsJsonArray("mons")?.forEach { m ->
                val mo = m.asJsonObject
                // Drops any namespace prefix, so "cobblemon:pikachu" becomes "pikachu". A missing
                // species becomes an empty string.
                val species = mo["species"]?.asString?.substringAfter(':') ?: ""
                val stack = DxCobblemonClient.pokemonItem(species)
                // The icon is drawn only when the looked-up stack is not empty.
                if (!stack.method_7960()) ctx.method_51427(stack, contentLeft + 8, yy + 1)
                // ท่าทั้งหมดแสดงในบรรทัดเดียวเสมอ (ไม่ซ่อน) — ตัดท้ายถ้าเกินความกว้าง
                var moves = mo.getAsJsonArray("moves")?.joinToString(", ") { it.asJsonObject["name"]?.asString ?: "" } ?: ""
                // Both text lines start 28 pixels in and are cut to w - 36 by trimW, so they end
                // before the card's right edge. A blank held-item name shows "-".
                ctx.method_51433(field_22793, EvUi.trimW("§f${mo["name"]?.asString} §7Lv.${mo["level"]?.asInt} " +
                    "§8· §7${mo["nature"]?.asString} §8· §7${mo["ability"]?.asString} §8· §7ถือ §f${mo["itemName"]?.asString?.ifBlank { "-" }}",
                    w - 36), contentLeft + 28, yy + 1, EvUi.TEXT, false)
                ctx.method_51433(field_22793, EvUi.trimW("§8${moves}", w - 36), contentLeft + 28, yy + 11, EvUi.TEXT, false)
                yy += 22
            }
            // The next card starts 4 pixels below this one.
            y += cardH + 4
        }
        ctx.method_44380()
        // Adding scroll back gives the full content height, independent of the offset. For
        // example, top 50, scroll 100 and a final y of 400 give 450.
        measured = y + scroll - top
        scrollbar(ctx, contentLeft + w + 3, top, viewH, measured, viewH, scroll) { c -> smooth.drag(c) }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // The wheel is always consumed, whatever the pointer position.
        smooth.wheel(vAmount); return true
    }
}
