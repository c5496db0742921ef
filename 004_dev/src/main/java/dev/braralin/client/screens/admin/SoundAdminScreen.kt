/*
 * Draws a centred admin panel that shows the current match sound from ClientRankState and four
 * buttons that act on it. Each render rebuilds the list of button rectangles with their actions. A
 * left click then runs the first rectangle that contains the pointer, so clicks act on the layout
 * of the last drawn frame. Pick, Default and Off send a set_match_sound request, while Test only
 * plays the sound locally. ESC returns to the parent screen.
 */
package dev.braralin.client.screens.admin

import dev.ixvonor.ui.SoundPreview
import dev.zaltavia.client.SoundPickScreen
import dev.braralin.client.ClientRankState
import dev.braralin.client.RankSounds
import dev.braralin.client.screens.RankScreen
import dev.braralin.client.screens.RankUi
import dev.braralin.network.AdminRequestPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Admin page for the match-found sound.
 *
 * Every button commits at once: **Pick** (opens the sound picker), **Test**
 * (local preview: your ears only), **Default** / **Off** (instant sets).
 * Each confirms with a status line; network is one packet per action.
 */
@Environment(EnvType.CLIENT)
class SoundAdminScreen(private val parent: class_437?) :
    class_437(class_2561.method_43470("Sound")), RankScreen {

    /**
     * Panel size in pixels; method_25426 derives panelX and panelY from it, and every element is
     * placed relative to those.
     */
    private val panelW = 360; private val panelH = 210
    private var panelX = 0; private var panelY = 0
    /**
     * Click rectangles that button registers during render, each paired with the action to run
     * when it is clicked.
     */
    private val hits = ArrayList<Hit>()
    /**
     * Last feedback message; it stays until another button replaces it and is drawn only when not
     * blank.
     */
    private var status = ""

    /** Wire value that asks the server for the default sound. */
    private val useDefault = "*default*"

    override fun method_25426() {
        super.method_25426()
        // Centres the panel, e.g. a width of 854 gives panelX = (854 - 360) / 2 = 247.
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        // Sends an open_admin request with an empty argument each time the screen is initialised.
        ClientPlayNetworking.send(AdminRequestPayload("open_admin", ""))
    }

    override fun onDataSync() {}

    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        /**
         * Cleared before any button call; otherwise rectangles from earlier frames would pile up,
         * carrying actions that captured an older cur.
         */
        hits.clear()
        RankUi.panel(context, panelX, panelY, panelW, panelH)
        GameUi.title(context, field_22793, "SOUND", panelX + panelW / 2, panelY + 10 - 4)

        /**
         * Read fresh every frame; a blank value means off, and the button actions below capture
         * this frame's value.
         */
        val cur = ClientRankState.adminMatchSound
        val x = panelX + 16
        val w = panelW - 32

        // ── Current value ───────────────────────────────────────────────
        context.method_27535(field_22793, class_2561.method_43470("§7เจอคู่แล้ว / Match found"),
            x, panelY + 34, 0xAAAAAA)
        val boxY = panelY + 46
        context.method_25294(x, boxY, x + w, boxY + 18, 0xFF101013.toInt())
        context.method_25294(x, boxY - 1, x + w, boxY, 0xFF303036.toInt())
        /**
         * A blank value shows the off label; otherwise SoundPreview.short gives the display form,
         * trimmed to the box width minus 8 px of padding.
         */
        val shown = if (cur.isBlank()) "§8ปิดอยู่ / off" else "§f" + SoundPreview.short(cur)
        context.method_27535(field_22793, class_2561.method_43470(trim(shown, w - 8)),
            x + 4, boxY + (18 - field_22793.field_2000) / 2, 0xFFFFFF)

        // ── Controls: Pick · Test · Default · Off ───────────────────────
        val by = boxY + 24
        val bh = 18
        /**
         * Four equal buttons with 4 px gaps: w = 360 - 32 = 328 gives bw = (328 - 12) / 4 = 79, so
         * buttons start at x, x+83, x+166 and x+249, and the last ends at x+328.
         */
        val bw = (w - 12) / 4
        button(context, mouseX, mouseY, x, by, bw, bh, "Pick", 0xCC2E6DAA.toInt()) {
            // Opens the picker with this screen as its parent; the chosen id is sent unchanged,
            // and the status line is left as it was.
            class_310.method_1551().method_1507(
                SoundPickScreen(this, cur, 1.0f, 1.0f) { chosen ->
                    ClientPlayNetworking.send(AdminRequestPayload("set_match_sound", chosen))
                }
            )
        }
        button(context, mouseX, mouseY, x + bw + 4, by, bw, bh, "Test", 0xCC3A3A52.toInt()) {
            // Checks three cases in order: nothing set, an id this client's SoundPreview does not
            // know, then plays the sound; nothing is sent to the server.
            status = if (cur.isBlank()) "§7ยังไม่ได้ตั้งเสียง / no sound set"
            else if (!SoundPreview.known(cur)) "§eไคลเอนต์นี้ไม่รู้จักเสียงนี้ / unknown sound id"
            else { SoundPreview.play(cur); "§aเล่นเสียงแล้ว (ได้ยินเฉพาะคุณ)" }
        }
        button(context, mouseX, mouseY, x + (bw + 4) * 2, by, bw, bh, "Default", 0xCC1F7A3D.toInt()) {
            // Sends the useDefault wire value; the status text is set right away, without waiting
            // for any reply.
            ClientPlayNetworking.send(AdminRequestPayload("set_match_sound", useDefault))
            status = "§aตั้งเป็นเสียงแนะนำแล้ว"
        }
        /**
         * Drawn in the neutral colour when already off and in red otherwise; an empty string is
         * the wire value for off.
         */
        button(context, mouseX, mouseY, x + (bw + 4) * 3, by, bw, bh, "Off",
            if (cur.isBlank()) 0xCC3A3A52.toInt() else 0xCC9A3030.toInt()) {
            ClientPlayNetworking.send(AdminRequestPayload("set_match_sound", ""))
            status = "§7ปิดเสียงแจ้งเตือนแล้ว"
        }

        // ── Guide ───────────────────────────────────────────────────────
        var y = by + bh + 10
        /**
         * One-pixel divider; the guide starts 8 px below it, at 11 px per line.
         */
        context.method_25294(x, y, x + w, y + 1, 0xFF2C2C32.toInt()); y += 8
        val guide = arrayOf(
            "§7ดังตอนระบบจับคู่ได้ — §fทั้งสองฝ่าย",
            "§8พร้อมกับจอ Match Found ที่เริ่มนับเวลา Ready",
            "§8คนที่ยืนใกล้ ๆ ไม่ได้ยิน · Test = ฟังเฉพาะคุณ",
            "§8ทุกปุ่มบันทึกทันที ไม่ต้องกด Save",
            "§8Default = เสียงมาตรฐานของระบบ (ชุดเดียวกับ Duel)",
        )
        for (gline in guide)
        { context.method_27535(field_22793, class_2561.method_43470(trim(gline, w)), x, y, 0x888888); y += 11 }

        if (status.isNotBlank()) {
            context.method_27535(field_22793, class_2561.method_43470(trim(status, w)),
                x, panelY + panelH - 28, 0xFFFFFF)
        }
        context.method_25300(field_22793, "§7[ESC] กลับ", panelX + panelW / 2, panelY + panelH - 14, 0x888888)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun button(ctx: class_332, mouseX: Int, mouseY: Int, x: Int, y: Int, w: Int, h: Int,
                       label: String, base: Int, action: () -> Unit) {
        RankUi.button(ctx, x, y, w, h, mouseX, mouseY, base, label)
        // Registered in draw order, so if rectangles overlapped, the earlier-drawn button would
        // take the click.
        hits.add(Hit(x, y, w, h, action))
    }

    private fun trim(s: String, maxW: Int): String {
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        // Drops one character at a time until the text plus the ellipsis fits; if even the
        // ellipsis alone is too wide, the result is just the ellipsis.
        while (t.isNotEmpty() && field_22793.method_1727(t + "…") > maxW) t = t.dropLast(1)
        return t + "…"
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled; edges are half-open, so a point at x + w belongs to no button,
        // and the click sound plays before the action.
        if (button == 0) for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
            RankSounds.click(); h.action(); return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // ESC is consumed here and routed through method_25419, so it always goes back to parent.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25421() = false
}
