/*
 * Shows a fixed 300 by 150 popup with two buttons that record a music choice through
 * MusicController. method_25426 gets a scale from GameUi.fitScale and centres the panel in scaled
 * units. Drawing and clicks both divide raw pointer positions by that scale, so hit tests line up
 * with the drawn buttons. A left click inside a button sets its choice and then calls
 * method_25419; Escape calls method_25419 without setting any choice. method_25426 must run before
 * drawing or clicks, since sc, px and py start at 1, 0 and 0.
 */
package dev.norrolia.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class MusicPopupScreen : class_437(class_2561.method_43470("Music")) {

    private val pw = 300
    private val ph = 150
    /**
     * Scale applied to the whole popup; pointer coordinates are divided by it to map back to
     * layout units.
     */
    private var sc = 1f
    private var px = 0; private var py = 0

    private val btnW = 130
    private val btnH = 22
    /**
     * A getter, so it follows py after method_25426 recentres the popup.
     */
    private val btnY get() = py + 76

    /**
     * Each button sits 6 units from the centre: with pw 300 and btnW 130, musicBtnX is px+14 and
     * streamBtnX is px+156, each 14 from an edge.
     */
    private val musicBtnX get() = px + pw / 2 - btnW - 6
    private val streamBtnX get() = px + pw / 2 + 6

    override fun method_25426() {
        // The extra 8 units leave a margin around the panel.
        sc = GameUi.fitScale(field_22789, field_22790, pw + 8, ph + 8)
        // Screen size divided by sc gives scaled units; width 800 at sc 2 gives 400, so px is
        // (400-300)/2 = 50.
        px = ((field_22789 / sc).toInt() - pw) / 2
        py = ((field_22790 / sc).toInt() - ph) / 2
    }

    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(ctx, realX, realY, delta)

        val m = ctx.method_51448()
        // This call and method_22909 at the end enclose the method_22905 scaling.
        m.method_22903()
        m.method_22905(sc, sc, 1f)
        val mx = (realX / sc).toInt()
        val my = (realY / sc).toInt()
        val tr = field_22793

        GameUi.panel(ctx, px, py, pw, ph)

        GameUi.title(ctx, tr, "♪ SERVER MUSIC", px + pw / 2, py + 10)

        GameUi.centerText(ctx, tr, "ต้องการเปิดเพลงของเซิร์ฟเวอร์หรือไม่?",
            px, py + 32, pw, 11, 16777215)
        GameUi.centerText(ctx, tr, "Streamer Mode = ปิดเพลง กันปัญหาลิขสิทธิ์ตอนสตรีม",
            px, py + 46, pw, 11, 9079442)

        GameUi.button(ctx, tr, musicBtnX, btnY, btnW, btnH, "♪ Music ON",
            GameUi.Style.PRIMARY, mx, my)
        GameUi.button(ctx, tr, streamBtnX, btnY, btnW, btnH, "✦ Streamer Mode",
            GameUi.Style.SECONDARY, mx, my)

        GameUi.divider(ctx, px + 12, px + pw - 12, py + ph - 26)
        GameUi.centerText(ctx, tr,
            "ยังไม่กด = เงียบไว้ก่อน (เปลี่ยนได้จากปุ่ม Music ใน G menu)",
            px, py + ph - 22, pw, 11, 9079442)

        m.method_22909()
    }

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        // Only button 0 can pick a choice; other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(realX, realY, button)
        val mx = realX / sc; val my = realY / sc
        // Ranges are half-open, so a click exactly at btnY+btnH or a button's right edge misses
        // it.
        if (my >= btnY && my < btnY + btnH) {
            if (mx >= musicBtnX && mx < musicBtnX + btnW) {
                MusicController.setChoice(MusicController.Choice.MUSIC_ON)
                method_25419(); return true
            }
            if (mx >= streamBtnX && mx < streamBtnX + btnW) {
                MusicController.setChoice(MusicController.Choice.STREAMER)
                method_25419(); return true
            }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape does not call setChoice, so no choice is recorded.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() { class_310.method_1551().method_1507(null) }
    override fun method_25421(): Boolean = false
}
