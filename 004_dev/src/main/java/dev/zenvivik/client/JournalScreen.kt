/*
 * Shows the journal from CraftClientState.hub newest-first as a clipped, smoothly scrolling list
 * in which each entry takes two lines: its text, then a timestamp and who made it. Each frame, any
 * status text waiting in CraftClientState is moved into the screen's own status and cleared there.
 * The footer sends journal_clear or undo actions through CraftClientState.action. Clearing needs
 * two clicks: the first arms a countdown that the per-tick hook runs down, and only a second click
 * before it ends sends the action.
 */
package dev.zenvivik.client

import dev.melrito.client.SmoothScroll
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class JournalScreen(private val parentScreen: class_437?) : CraftBaseScreen("Journal", parentScreen) {
    /**
     * The scroll property has no backing field; reads come from sm.value and writes go through
     * sm.jump, so sm alone holds the offset.
     */
    private val sm = SmoothScroll(20f)
    private var scroll: Int
        get() = sm.value
        set(v) {
            sm.jump(v)
        }
    private val rowH = 20
    private val stamp = SimpleDateFormat("dd/MM HH:mm", Locale.US)
    /**
     * Ticks left in which a second Clear click confirms; 0 means disarmed.
     */
    private var clearArmed = 0

    override fun panelWidth() = 360

    override fun contentHeight() = 150

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The shared status is cleared once copied, so it is applied only once and later local
        // messages are not overwritten every frame.
        if (CraftClientState.status.isNotEmpty()) {
            status = CraftClientState.status
            CraftClientState.status = ""
        }
        // Newest entries first
        val entries = CraftClientState.hub?.journal?.asReversed() ?: emptyList()
        val listTop = contentTop
        val listBottom = contentBottom
        val viewH = listBottom - listTop
        CraftUi.drawWell(context, contentLeft, listTop, contentRight - contentLeft, viewH)
        if (entries.isEmpty()) {
            context.method_51433(
                field_22793,
                "§7ยังไม่มีประวัติการแก้ไข",
                contentLeft + 6,
                listTop + 6,
                0xA8B0C0,
                false,
            )
        }
        val contentH = entries.size * rowH
        // With 12 entries contentH is 240; in a 150-pixel view the scroll limit is 90, and shorter
        // lists clamp to 0.
        sm.tick((contentH - viewH).coerceAtLeast(0))
        context.method_44379(contentLeft, listTop, contentRight, listBottom)
        entries.forEachIndexed { index, entry ->
            val y = listTop + index * rowH - scroll
            // Rows wholly outside the view are skipped; partly visible ones are drawn and clipped.
            if (y + rowH < listTop || y > listBottom) return@forEachIndexed
            context.method_25294(contentLeft, y, contentRight, y + rowH, if (index % 2 == 0) 0x33000000 else 0x22000000)
            context.method_51433(
                field_22793,
                CraftUi.trimW(entry.text, contentRight - contentLeft - 12),
                contentLeft + 6,
                y + 2,
                0xFFFFFF,
                false,
            )
            // If formatting fails, the stamp is left empty instead of aborting the frame.
            val stampText = runCatching { stamp.format(Date(entry.time)) }.getOrDefault("")
            context.method_51433(
                field_22793,
                CraftUi.trimW("§7$stampText  ${entry.who}", contentRight - contentLeft - 12),
                contentLeft + 6,
                y + 11,
                0xA8B0C0,
                false,
            )
        }
        context.method_44380()
        scrollbar(context, contentRight - 4, listTop, viewH, contentH, viewH, scroll) { sm.drag(it) }
    }

    override fun method_25393() {
        // Once this reaches 0 the label reverts, and the next click arms the clear again instead
        // of confirming.
        if (clearArmed > 0) clearArmed--
    }

    override fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        val entries = CraftClientState.hub?.journal ?: emptyList()
        button(context, contentLeft, footerY, 110, 18, mouseX, mouseY, 0xCCC0303E.toInt(), if (clearArmed > 0) "Confirm clear" else "Clear log", entries.isNotEmpty()) {
            // First click arms the clear, a second click within the window confirms it
            if (clearArmed > 0) {
                // Disarming before sending means another click starts the two-step sequence over.
                clearArmed = 0
                CraftClientState.action {
                    addProperty("action", "journal_clear")
                }
                status = "§7ล้างประวัติแล้ว"
            } else {
                // Sets the confirmation window to 60 ticks.
                clearArmed = 60
                status = "§eกดอีกครั้งเพื่อยืนยัน - ประวัติและ Undo จะหายทั้งหมด"
            }
        }
        // Undo sends at once without confirmation and, like Clear, is enabled only while the
        // journal has entries.
        button(context, contentRight - 96, footerY, 96, 18, mouseX, mouseY, 0xCC7A38C6.toInt(), "Undo last", entries.isNotEmpty()) {
            CraftClientState.action {
                addProperty("action", "undo")
            }
            status = "§7ส่งคำสั่งย้อนกลับแล้ว"
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // Wheel input is always consumed here and not passed to the base screen.
        sm.wheel(vertical)
        return true
    }
}
