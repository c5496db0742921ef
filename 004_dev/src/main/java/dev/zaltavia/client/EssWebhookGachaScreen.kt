/*
 * Edits the Gacha part of cfg().drops with an enable toggle, a max-chance stepper and a scrolling
 * list of EssModel.gachas in which each machine can be muted through d.gachaMutedIds. The list
 * draws through a RowList that rowList also returns, so EssScreen's scroll handling moves the same
 * rows. Each mute button appends a Hit to hits while its row draws. clipHits then receives the
 * index where this list's hits begin, together with the list's top and bottom.
 */
package dev.zaltavia.client

import dev.gardaren.client.TUi
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** Webhook sub-panel: Gacha — rate cutoff + the muted-machines list. */
@Environment(EnvType.CLIENT)
class EssWebhookGachaScreen(parent: class_437?) : EssScreen("Webhook · Gacha", parent) {
    override val ph = 250
    private var scroll = 0
    private val rowH = 20; private val visibleRows = 5
    // Scroll state lives in the shared [RowList].
    private val rl = RowList(rowH, visibleRows)
    private val d get() = cfg().drops
    private val listTop get() = py + 100
    /**
     * Five rows of 20 put the list bottom at py + 200, just above the closing hint at py + 208.
     */
    private val listBottom get() = listTop + visibleRows * rowH

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        var y = py + 28
        label(ctx, y, "Gacha"); toggle(ctx, y, d.gachaEnabled, mouseX, mouseY) { d.gachaEnabled = it }
        y += 22
        label(ctx, y, "Max chance")
        stepper(ctx, y, fmtPct(d.gachaMaxChance), mouseX, mouseY,
            { d.gachaMaxChance = stepChance(d.gachaMaxChance, -1) },
            { d.gachaMaxChance = stepChance(d.gachaMaxChance, +1) })
        hint(ctx, py + 76, "ประกาศเฉพาะรางวัลที่อัตราดรอป ≤ ค่านี้ · ปิดเป็นรายตู้ได้ข้างล่าง")

        drawMachines(ctx, mouseX, mouseY)
        hint(ctx, py + 208, "ตู้ที่ปิดจะไม่ประกาศเลย ถึงรางวัลจะหายากแค่ไหนก็ตาม")
    }

    /** The per-machine mute list, drawn through the shared scrolling row list. */
    private fun drawMachines(ctx: class_332, mouseX: Int, mouseY: Int) {
        val list = EssModel.gachas
        // With no machines, only the message is drawn, and the method returns before rl or hits
        // are touched.
        if (list.isEmpty()) {
            TUi.t(ctx, field_22793, "§8ยังไม่มีตู้กาชาในเซิร์ฟเวอร์", px + 14, listTop + 4, 0xFFFFFF)
            return
        }
        val listW = pw - 28 - 6
        val x = px + 14
        val fromIdx = hits.size
        rl.draw(ctx, list.size, x, listTop, listW, px + pw - 14 - 4, mouseX, mouseY) { i, ry, mx, my ->
            val g = list[i]
            GameUi.inset(ctx, x, ry, listW, 16)
            val muted = d.gachaMutedIds.contains(g.id)
            val btnW = 44
            TUi.t(ctx, field_22793, "§f${clip(g.name, listW - btnW - 14)}",
                x + 4, ry + (16 - field_22793.field_2000) / 2, 0xFFFFFF)
            TUi.gbtn(ctx, field_22793, x + listW - btnW - 2, ry, btnW, 16, mx, my,
                if (muted) 0xCC3A3A52.toInt() else 0xCC1F7A3D.toInt(), if (muted) "OFF" else "ON")
            // The click checks membership again instead of using muted, so it flips whatever state
            // the set holds when the click happens.
            hits.add(Hit(x + listW - btnW - 2, ry, btnW, 16) {
                if (g.id in d.gachaMutedIds) d.gachaMutedIds.remove(g.id) else d.gachaMutedIds.add(g.id)
            })
        }
        clipHits(fromIdx, listTop, listBottom)
    }

    /** Hands the row list to EssScreen's scroll handling. */
    override val rowList: RowList get() = rl

    /** Chance step: 0.1 below 1 % (and stepping down from 1 %), 0.5 below 10 %, 1 above. */
    private fun stepChance(cur: Double, dir: Int): Double {
        // For example, 1.0 goes down by 0.1 to 0.9 but up by 0.5 to 1.5, and 10.0 goes down by 1
        // to 9.0.
        val step = if (cur < 1.0 || (dir < 0 && cur <= 1.0)) 0.1 else if (cur < 10.0) 0.5 else 1.0
        // Rounding to one decimal stops repeated 0.1 steps from drifting, and 0.0 minus 0.1 rounds
        // to −0.1, which the clamp turns into 0.0.
        return (Math.round((cur + dir * step) * 10) / 10.0).coerceIn(0.0, 100.0)
    }
}
