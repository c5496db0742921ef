/*
 * Watches for the local player's skin texture to change after arm records the current one. While
 * inside the window, each tick call reports success or the timeout text once through
 * ChangeSkinState.status. It also reopens ChangeSkinScreen whenever keepOpen is set, no screen is
 * open and a player exists. cancel ends the window immediately.
 */
package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_742

/**
 * ให้หน้าเปลี่ยนสกินค้างอยู่ (เปิดซ้ำเองเมื่อไม่มี screen เปิดอยู่)
 * ตรวจเปลี่ยนสกินของตัวเองเทียบค่าเดิม → แจ้งผลแล้วให้ผู้เล่นปิดเอง
 */
@Environment(EnvType.CLIENT)
object SkinChangeWatcher {
    /**
     * The window outlasts the 8 s timeout, so the screen keeps being reopened for about 2 s after
     * the timeout message.
     */
    private const val WINDOW_MS = 10_000L
    private const val TIMEOUT_MS = 8_000L   // หมดเวลาแล้วไม่เปลี่ยน = ไม่พบผู้เล่นนี้/หมดเวลา
    private var activeUntil = 0L
    private var since = 0L
    private var before: class_2960? = null
    private var settled = false

    /** เริ่มรอ; ถ้า TIMEOUT_MS แล้วยังไม่เปลี่ยนจะขึ้น timeoutText */
    fun arm(timeoutText: String = "§cไม่พบผู้เล่นนี้ หรือหมดเวลา") {
        this.timeoutText = timeoutText
        before = currentSkin()
        since = System.currentTimeMillis()
        activeUntil = since + WINDOW_MS
        settled = false
        ChangeSkinState.keepOpen = true
        ChangeSkinState.status = "§eกำลังเปลี่ยนสกิน..."
    }

    private var timeoutText = ""

    fun cancel() { activeUntil = 0L }

    fun tick(client: class_310) {
        // Once the window has passed, tick does nothing at all, including reopening the screen.
        if (System.currentTimeMillis() > activeUntil) return

        if (!settled) {
            val cur = currentSkin()
            // A null current skin never counts as a change, but a non-null skin differing from a
            // null before does.
            if (cur != null && cur != before) {
                settled = true
                ChangeSkinState.status = "§aเปลี่ยนสกินเรียบร้อย"
            } else if (System.currentTimeMillis() - since > TIMEOUT_MS) {
                // หมดเวลาแล้วสกินไม่เปลี่ยน → แจ้งผล
                settled = true
                ChangeSkinState.status = timeoutText
            }
        }
        // ถ้ายัง keepOpen และไม่มี screen เปิดอยู่ → เปิดหน้าเปลี่ยนสกินอีกครั้ง
        if (ChangeSkinState.keepOpen && client.field_1755 == null && client.field_1724 != null) {
            // keepOpen is set by arm and never cleared in this file.
            client.method_1507(ChangeSkinScreen(null))
        }
    }

    private fun currentSkin(): class_2960? {
        val p = class_310.method_1551().field_1724 as? class_742 ?: return null
        // Read failures become null, which tick treats as no change yet.
        return try { p.method_52814().comp_1626() } catch (t: Throwable) { null }
    }
}
