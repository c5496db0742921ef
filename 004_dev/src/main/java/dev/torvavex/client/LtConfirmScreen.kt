/*
 * Builds a confirmation panel listing each side slot in LtClientState whose offered entry is
 * risky, tagged shiny or 6IV, together with the fee, and offers CONFIRM and CANCEL. lines() is
 * rebuilt on every contentHeight and drawBody call, so the panel height and the drawn rows always
 * come from the same current state. CONFIRM sends a "roll" message with an empty JSON body, then
 * calls back.returned() and switches to back. CANCEL and onBack take the same return path without
 * sending anything.
 */
package dev.torvavex.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * Final confirmation before a risky Legend Trade roll. Lists the risky offered Pokémon and
 * the fee; CONFIRM sends the roll and returns to the previous screen.
 */
@Environment(EnvType.CLIENT)
class LtConfirmScreen(private val back: LtScreen) : LtBaseScreen("CONFIRM SACRIFICE?", back) {

    override fun panelWidth() = 300

    /**
     * The first and last entries are always added, so the list holds two lines plus one per risky
     * slot; with only the left slot risky it has three lines.
     */
    private fun lines(): List<String> {
        val out = mutableListOf<String>()
        out.add("\u00a77\u0e42\u0e1b\u0e40\u0e01\u0e21\u0e48\u0e2d\u0e19\u0e17\u0e35\u0e48\u0e43\u0e2a\u0e48\u0e44\u0e27\u0e49\u0e08\u0e30\u00a7c\u0e2b\u0e32\u0e22\u0e16\u0e32\u0e27\u0e23\u00a77\u0e17\u0e31\u0e19\u0e17\u0e35\u0e17\u0e35\u0e48\u0e40\u0e23\u0e34\u0e48\u0e21\u0e2a\u0e38\u0e48\u0e21")
        listOf("ช่องซ้าย" to LtClientState.uiLeft, "ช่องขวา" to LtClientState.uiRight)
            .forEach { (label, s) ->
                if (s != null && s.risky) {
                    // When a risky entry is neither shiny nor has perfectIvs of 6 or more, tags is
                    // empty and the row shows empty parentheses.
                    val tags = buildList {
                        if (s.shiny) add("\u00a7bShiny")
                        if (s.perfectIvs >= 6) add("\u00a766IV")
                    }.joinToString(" \u00a78\u00b7 ")
                    out.add("\u00a77$label: \u00a7f${s.display} \u00a78($tags\u00a78)")
                }
            }
        out.add("\u00a77\u0e04\u0e48\u0e32\u0e43\u0e0a\u0e49\u0e08\u0e48\u0e32\u0e22 \u00a7e${LtClientState.money(LtClientState.price)}")
        return out
    }

    /**
     * This must match drawBody's start offset of 10 and its per-line step; for example, three
     * lines with field_2000 = 9 give 10 + 3 * 14 + 6 = 58.
     */
    override fun contentHeight(): Int = 10 + lines().size * (field_22793.field_2000 + 5) + 6

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        var y = contentTop + 10
        lines().forEach { line ->
            // Emoji lines pass unwrapped via hasEmoji(); plain lines get the trim() guard.
            val t = if (GameUi.hasEmoji(line)) line else trim(line, panelW - 24)
            GameUi.centerText(ctx, field_22793, t, panelX, y - 1, panelW, 11, 0xFFFFFF)
            y += field_22793.field_2000 + 5
        }
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val bw = 104; val gap = 10
        val totalW = bw * 2 + gap
        // This centres both buttons as one block: totalW = 104 * 2 + 10 = 218, so in the 300-wide
        // panel x = panelX + 41.
        val x = panelX + (panelW - totalW) / 2
        btn(ctx, x, footerY, bw, 20, mouseX, mouseY, 0xCCC0303E.toInt(), "CONFIRM") {
            // The roll request goes out before this screen hands control back, so leaving always
            // follows the send.
            LtClientState.send("roll", "{}")
            back.returned(); field_22787?.method_1507(back)
        }
        btn(ctx, x + bw + gap, footerY, bw, 20, mouseX, mouseY, 0xAA22324E.toInt(), "CANCEL") {
            onBack()
        }
    }

    override fun onBack() { back.returned(); field_22787?.method_1507(back) }
}
