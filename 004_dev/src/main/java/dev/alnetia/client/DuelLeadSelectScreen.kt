/*
 * Runs the duel step where the player picks opening Pokémon. Each frame it reads DuelState.select
 * and draws one card for each team member that resolves from s.sel into s.my. Clicking a card adds
 * or removes it in the local leads set. The button sends the picks once exactly s.leads are
 * chosen. From step 3 onward input is locked. ESC leaves the screen only when stuck() reports a
 * stall, and the screen closes itself once the select state is gone.
 */
package dev.alnetia.client

import dev.bridenex.client.BpUi
import dev.braralin.client.ClientCobblemonBridge
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * หน้า "เลือก Lead":
 *  • เลือกตัวเปิดตาม leads ของ format (Single / Double) จากทีมที่แสดง
 *  • ยืนยัน → "Waiting for opponent" → "Starting…" เมื่ออีกฝ่ายพร้อม
 *  • ค้าง (หมดเวลา): กด ESC เพื่อออกจากหน้านี้
 */
@Environment(EnvType.CLIENT)
class DuelLeadSelectScreen : DuelScreenBase("Select Starters", null) {
    override val heading = "§6Select Starters"
    override val panelW = 440
    override val panelH = 170

    /**
     * Card positions the player has picked. LinkedHashSet keeps click order, and that order is
     * what sel_leads sends.
     */
    private val leads = LinkedHashSet<Int>()
    private val sel: DuelSelectView? get() = DuelState.select

    override fun onStateChanged() {
        val s = sel ?: return
        // Drops picks that fall outside s.sel after a state update. For example, if s.sel shrinks
        // from 6 entries to 4, picks 4 and 5 are removed so the count check stays valid.
        leads.removeIf { it !in s.sel.indices }
    }

    override fun drawHeaderRight(ctx: class_332) {
        val left = DuelState.selectSecondsLeft()
        val txt = "§7เหลือ §f${left}s"
        // The timer box is the text width plus 10 px, right-aligned 8 px inside the panel edge.
        val w = field_22793.method_1727(txt) + 10
        val x = px + panelW - 8 - w
        ctx.method_25294(x, py + 3, x + w, py + 15, 0x66000000)
        BpUi.textCenter(ctx, txt, x, BpUi.centerY(py + 3, 12), if (left <= 15) BpUi.RED else BpUi.GOLD, w)
    }

    override fun drawContent(ctx: class_332, mouseX: Int, mouseY: Int) {
        val s = sel ?: return
        // At step 3 or later the picks are treated as sent. Cards stop registering hits and the
        // button is disabled.
        val confirmed = s.step >= 3
        val team = s.sel.mapNotNull { s.my.getOrNull(it) }

        BpUi.text(ctx, "§7เลือกตัวเปิด §f${s.leads}§7 ตัว ${if (s.double) "§8(Double — ออก 2 ตัวพร้อมกัน)" else "§8(Single)"}",
            px + pad, contentTop, BpUi.DIM, panelW - pad * 2)

        // Forced to at least 1 so the width division below never divides by zero when the team is
        // empty.
        val cn = team.size.coerceAtLeast(1)
        val gp = 8
        // With six cards, five 8 px gaps are subtracted before dividing. The result is clamped to
        // 48..74 px.
        val cw = ((panelW - pad * 2 - gp * (cn - 1)) / cn).coerceIn(48, 74)
        val lh = field_22793.field_2000
        val iconS = 32

        // แถบการ์ด: เว้นที่ด้านล่างไว้ให้ปุ่มยืนยัน
        val bandTop = contentTop + 16
        val bandBot = contentBottom - 26
        val bandH = bandBot - bandTop
        // The height fits the LEAD line, the icon, and the name and level lines with padding,
        // capped to the band height.
        val ch = (lh + 4 + iconS + 4 + lh * 2 + 4).coerceAtMost(bandH)
        val cy = bandTop + (bandH - ch) / 2

        val total = cn * cw + (cn - 1) * gp
        val sx = px + (panelW - total) / 2
        team.forEachIndexed { i, pk ->
            val cx = sx + i * (cw + gp)
            val chosen = i in leads
            val hov = BpUi.hovering(mouseX, mouseY, cx, cy, cw, ch)
            card(ctx, cx, cy, cw, ch, hov, chosen, if (chosen) BpUi.GREEN else BpUi.AZURE)
            // icon ขยาย 2 เท่า ใต้ป้าย LEAD แล้วตามด้วย name/level (= lh*2)
            val icon = ClientCobblemonBridge.resolveNbtStack(pk.iconNbt)
            if (!icon.method_7960()) {
                val m = ctx.method_51448(); m.method_22903()
                // The translate is applied before the scale, so the 16 px item icon draws at 32 px
                // (iconS) with its corner at the translated point.
                m.method_46416((cx + (cw - iconS) / 2).toFloat(), (cy + lh + 4).toFloat(), 0f)
                m.method_22905(2f, 2f, 1f)
                ctx.method_51427(icon, 0, 0); m.method_22909()
            }
            val nameY = cy + ch - 4 - lh * 2
            BpUi.textCenter(ctx, (if (chosen) "§a" else "§f") + pk.displayName, cx + 2, nameY, BpUi.TEXT, cw - 4)
            BpUi.textCenter(ctx, "§8Lv ${pk.level}", cx + 2, nameY + lh, BpUi.FAINT, cw - 4)
            if (chosen) BpUi.textCenter(ctx, "§aLEAD", cx + 2, cy + 2, BpUi.GREEN, cw - 4)
            if (!confirmed) hits.add(Hit(cx, cy, cw, ch) {
                BpUi.click()
                // Clicking a chosen card unpicks it. New picks are ignored once s.leads are held.
                if (chosen) leads.remove(i) else if (leads.size < s.leads) leads.add(i)
            })
            // hover card: ข้อมูลเต็ม (ability/nature/held/moves)
            tip(cx, cy, cw, ch, buildList {
                add("§f${pk.displayName} §7Lv §f${pk.level}")
                if (pk.ability.isNotBlank()) add("§7Ability: §f${pk.ability}")
                if (pk.nature.isNotBlank()) add("§7Nature: §f${pk.nature}")
                add("§7Held: §f${pk.heldItemName.ifBlank { "-" }}")
                if (pk.moves.isNotEmpty()) add("§7Moves: §f${pk.moves.joinToString(", ")}")
            })
        }

        // The button is enabled only when the pick count exactly equals s.leads.
        val ok = leads.size == s.leads
        val by = contentBottom - 19
        val lbl = when {
            confirmed -> if (s.oppReady) "Starting…" else "Waiting for opponent"
            ok -> "Confirm"
            else -> "Select ${leads.size}/${s.leads}"
        }
        btn(ctx, mouseX, mouseY, px + (panelW - 180) / 2, by, 180, 18, lbl,
            if (ok && !confirmed) BpUi.B_GREEN else BpUi.B_OFF, ok && !confirmed) {
            DuelState.send("sel_leads", *leads.map { it.toString() }.toTypedArray())
        }
    }

    // ESC: ค้าง → ออกจากหน้าเลือก · ปกติ → กลืน ESC
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode != org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) return super.method_25404(keyCode, scanCode, modifiers)
        // When not stuck, ESC is still consumed so that it does nothing.
        if (stuck()) leaveSelect()   // ค้าง: ESC = ออก
        return true                  // ปกติ: กลืน ESC
    }

    /**
     * Left empty so the default close path cannot dismiss this screen.
     */
    override fun method_25419() {} // ห้าม ESC ปิดหน้านี้เอง

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Once the select state is cleared, the screen closes itself and skips drawing.
        if (DuelState.select == null) { field_22787?.method_1507(null); return }
        if (autoClose()) return
        status = if (stuck()) "§eหมดเวลาแล้ว — กด ESC เพื่อออกจากหน้านี้ / time is up, press ESC" else ""
        super.method_25394(ctx, mouseX, mouseY, delta)
    }
}
