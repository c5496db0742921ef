/*
 * Shows the three assignable ranks for one target member and sends the chosen rank to the server
 * on a single click, with no confirmation step. Init picks a scale and centres the panel. Render
 * lays out the rows top to bottom, marks the target's current rank, and rebuilds the row
 * rectangles that the click handler then searches in scaled coordinates. Sending closes every
 * screen, while Escape returns to the parent.
 */
package dev.melrito.openpac.client

import dev.melrito.client.GameUi
import dev.melrito.openpac.PartyActionPayload
import dev.melrito.openpac.PartyMemberInfo
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Choose a rank (Admin / Moderator / Member) for a specific member. */
@Environment(EnvType.CLIENT)
class PartyRankSelectScreen(private val parent: class_437, private val target: PartyMemberInfo) :
    class_437(class_2561.method_43470("Set Rank — ${target.name}")) {

    // label, rank key, description
    private val ranks = listOf(
        Triple("Admin", "ADMIN", "จัดการสมาชิกและเชิญได้"),
        Triple("Moderator", "MODERATOR", "เชิญผู้เล่นเข้าปาร์ตี้ได้"),
        Triple("Member", "MEMBER", "สมาชิกทั่วไป")
    )

    private companion object {
        const val W = 260; const val PAD = 14
        const val ROW_H = 30; const val GAP = 6
    }

    private var sc = 1f; private var px = 0; private var py = 0
    /**
     * Height for three rows is 14 + 22 + 14 + 3 × 36 - 6 + 14 = 166, with the trailing gap
     * dropped.
     */
    private val h = PAD + 22 + 14 + ranks.size * (ROW_H + GAP) - GAP + PAD
    /**
     * Filled during render, so clicks only hit rows from the most recent frame, and the list is
     * empty before the first render.
     */
    private val rows = ArrayList<Pair<IntArray, String>>()

    override fun method_25426() {
        // Same fitting as the member picker: the panel plus a 4-unit margin must fit the window,
        // and px and py centre it in scaled units.
        super.method_25426(); sc = GameUi.fitScale(field_22789, field_22790, W + 8, h + 8)
        px = ((field_22789 / sc).toInt() - W) / 2; py = ((field_22790 / sc).toInt() - h) / 2
    }

    override fun method_25421() = false

    override fun method_25394(ctx: class_332, rx: Int, ry: Int, tickDelta: Float) {
        method_25420(ctx, rx, ry, tickDelta); ctx.method_51448().method_22903(); ctx.method_51448().method_22905(sc, sc, 1f)
        val mx = (rx / sc).toInt(); val my = (ry / sc).toInt()
        GameUi.panel(ctx, px, py, W, h)
        ctx.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, "SET RANK", px + W / 2, py + PAD)
        // The target name is trimmed to the panel's inner width, 260 - 28 = 232, and then centred
        // under the title.
        val sub = field_22793.method_27523(target.name, W - PAD * 2)
        ctx.method_51433(field_22793, sub, px + (W - field_22793.method_1727(sub)) / 2, py + PAD + 22, 0xFFFFFF, false)
        // The first row starts 50 units below the panel top, under the title and name lines, and
        // each later row is 36 units lower.
        rows.clear(); var ry2 = py + PAD + 22 + 14
        for ((label, key, desc) in ranks) {
            val x = px + PAD; val w = W - PAD * 2
            val hv = mx in x until x + w && my in ry2 until ry2 + ROW_H
            GameUi.inset(ctx, x, ry2, w, ROW_H, hv)
            ctx.method_25294(x, ry2, x + 3, ry2 + ROW_H, PartyUi.rankBar(key))
            ctx.method_51433(field_22793, label.uppercase(), x + 10, ry2 + 6, PartyUi.rankText(key), false)
            ctx.method_51433(field_22793, field_22793.method_27523(desc, w - 20), x + 10, ry2 + 17, 0x8A8A92, false)
            // The check uses the target's rank as it was when this screen was opened, and only the
            // matching row gets the right-aligned tag.
            if (target.rank == key) {
                val tc = "ตอนนี้"
                ctx.method_51433(field_22793, tc, x + w - 8 - field_22793.method_1727(tc), ry2 + 6, 0xFFF2C94C.toInt(), false)
            }
            // Rows keep the rank key, and that key is what the click sends.
            rows.add(intArrayOf(x, ry2, x + w, ry2 + ROW_H) to key)
            ry2 += ROW_H + GAP
        }
        ctx.method_51448().method_22909()
    }

    override fun method_25402(rx: Double, ry: Double, b: Int): Boolean {
        if (b == 0) {
            val x = rx / sc; val y = ry / sc
            // The mouse position is divided by the fit scale so it can be compared with the
            // rectangles recorded in render.
            val hit = rows.firstOrNull { val r = it.first; x >= r[0] && x < r[2] && y >= r[1] && y < r[3] }?.second
            if (hit != null) {
                PacSounds.click()
                // Payload carries the chosen rank key and the target's name.
                ClientPlayNetworking.send(PartyActionPayload("rank", hit, target.name))
                // Setting no screen closes the whole chain, including the member picker, instead
                // of returning to it.
                class_310.method_1551().method_1507(null); return true
            }
        }
        return super.method_25402(rx, ry, b)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape returns to the member picker without sending anything.
        if (keyCode == 256) { PacSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
