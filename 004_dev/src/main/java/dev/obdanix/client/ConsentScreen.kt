/*
 * Asks the player whether to join a party combo started by ownerName, counting down to
 * ComboClientState.promptDeadlineMs and showing the join penalty from promptPenaltyPct when it is
 * above zero. Each draw recomputes the remaining seconds and closes without sending anything once
 * they reach zero. Join, Decline and Escape all go through answer(), which sends one
 * ComboRespondPayload, resets both prompt fields and closes. The answered flag lets only the first
 * of these paths act.
 */
package dev.obdanix.client

import dev.obdanix.ComboRespondPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Small modal: someone wants to start a party combo. Timing out = decline.
 */
@Environment(EnvType.CLIENT)
class ConsentScreen(private val ownerName: String) : class_437(class_2561.method_43470("Party Combo")) {

    private val hits = ArrayList<Ui.Hit>(2)
    private var answered = false
    /**
     * Read once at construction, so the panel size stays fixed even if the shared field changes.
     */
    private val penaltyPct = ComboClientState.promptPenaltyPct
    private val panelW = 300
    /**
     * The taller panel leaves room for the extra penalty line.
     */
    private val panelH = if (penaltyPct > 0) 150 else 132

    override fun method_25421() = false

    override fun method_25426() { Ui.open() }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(g, mouseX, mouseY, partialTick)
        hits.clear()
        // Integer division truncates, so 4999 ms left shows 4, and anything under 1000 ms gives 0,
        // which closes the screen.
        val secs = ((ComboClientState.promptDeadlineMs - System.currentTimeMillis()) / 1000).toInt()
        // Returning here skips drawing a screen that is already closing.
        if (secs <= 0 && !answered) { answered = true; method_25419(); return }

        val x = (field_22789 - panelW) / 2
        val y = (field_22790 - panelH) / 2
        Ui.panel(g, x, y, panelW, panelH)
        val tr = field_22793
        GameUi.title(g, tr, "PARTY COMBO", x + panelW / 2, y + 7)

        val lines = ArrayList<String>(5)
        lines += "§f$ownerName §7เปิด Party Combo"
        lines += "§7เข้าร่วม = ใช้ combo ก้อนเดียวกันทั้งปาร์ตี้"
        lines += "§7ไม่เข้าร่วม = ใช้ combo ของตัวเองต่อตามเดิม"
        if (penaltyPct > 0.0) lines += "§cเข้าตอนนี้ combo ของปาร์ตี้จะลดลง ${pctText(penaltyPct)}%"
        lines += "§cไม่ตอบใน $secs วินาที = ไม่เข้าร่วม"
        var ly = y + 30
        for (line in lines) {
            g.method_25303(tr, Ui.trimW(tr, line, panelW - 20), x + 10, ly, 0xFFFFFF)
            ly += tr.field_2000 + 4
        }

        val btnW = 128; val btnH = 20; val btnY = y + panelH - btnH - 12
        val aX = x + 12; val dX = x + panelW - btnW - 12
        val hAccept = mouseX in aX until (aX + btnW) && mouseY in btnY until (btnY + btnH)
        val hDecline = mouseX in dX until (dX + btnW) && mouseY in btnY until (btnY + btnH)
        Ui.button(g, tr, aX, btnY, btnW, btnH, "Join", 0xCC1EA64C.toInt(), hAccept)
        Ui.button(g, tr, dX, btnY, btnW, btnH, "Decline", 0xCCC0303E.toInt(), hDecline)
        hits += Ui.Hit(aX, btnY, btnW, btnH, "accept")
        hits += Ui.Hit(dX, btnY, btnW, btnH, "decline")
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // Any left-click on a hit answers, and the id decides between accept and decline.
        if (button == 0) for (h in hits) if (h.contains(mx, my)) { Ui.click(); answer(h.id == "accept"); return true }
        return super.method_25402(mx, my, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { answer(false); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun answer(accept: Boolean) {
        if (answered) return
        answered = true
        ClientPlayNetworking.send(ComboRespondPayload(accept))
        // Only an explicit answer resets the shared prompt fields; the timeout path leaves them
        // untouched.
        ComboClientState.promptDeadlineMs = 0
        ComboClientState.promptPenaltyPct = 0.0
        method_25419()
    }

    private fun pctText(v: Double): String = if (v == Math.floor(v)) v.toLong().toString() else v.toString()

    override fun method_25419() {
        Ui.close()
        // Closes to no screen rather than to a parent.
        class_310.method_1551().method_1507(null)
    }
}
