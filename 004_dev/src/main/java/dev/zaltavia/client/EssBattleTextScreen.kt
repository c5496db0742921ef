/*
 * Edits the battle timer's action bar text, urgent text, timeout chat message and warning marks,
 * with a live preview. Init builds four text fields from the config; each frame content copies the
 * three text fields back into the config, reparses the marks field only when its text changed,
 * then draws the preview from the config values.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * ปรับแต่งข้อความ — 4 ช่อง + ดูตัวอย่าง
 */
@Environment(EnvType.CLIENT)
class EssBattleTextScreen(parent: class_437?) : EssScreen("Battle Texts", parent) {
    override val ph = 274

    private val cfg get() = EssModel.config.battleTimer
    private lateinit var fBar: TField
    private lateinit var fUrgent: TField
    private lateinit var fTimeout: TField
    private lateinit var fMarks: TField
    /**
     * Last marks text that was parsed; null forces a parse on the next frame.
     */
    private var marksSrc: String? = null
    private var marks: List<Int> = emptyList()

    override fun method_25426() {
        super.method_25426()
        // Init can run again on the same screen, so the old fields are dropped before the new ones
        // are added.
        fields.clear()
        fBar = field(px + 14, py + 40, pw - 28, cfg.barFormat, "{time}")
        fUrgent = field(px + 14, py + 74, pw - 28, cfg.urgentFormat, "{time}")
        fTimeout = field(px + 14, py + 108, pw - 28, cfg.timeoutMessage, "ว่าง = ไม่พูด")
        fMarks = field(px + 150, py + 130, 216, cfg.warnAt.joinToString(", "), "30, 10", 64)
        marksSrc = null
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        cfg.barFormat = fBar.text
        cfg.urgentFormat = fUrgent.text
        cfg.timeoutMessage = fTimeout.text
        // Parsing only on change keeps warnAt from being replaced with a new list every frame.
        if (fMarks.text != marksSrc) {
            marksSrc = fMarks.text
            marks = parseMarks(fMarks.text)
            cfg.warnAt = marks.toMutableList()
        }

        hint(ctx, py + 28, "บรรทัดบน action bar — {time} = เวลาที่เหลือ")
        hint(ctx, py + 62, "ช่วงท้าย (ตาม Urgent at) — {time}")
        hint(ctx, py + 96, "ข้อความในแชทตอนหมดเวลา (เว้นว่าง = ไม่ต้องพูด)")
        label(ctx, py + 130, "Warn at")
        colorBar(ctx, py + 170, mouseX, mouseY)
        hint(ctx, py + 190, "ตัวอย่าง / preview")
        TUi.t(ctx, field_22793, clip(cfg.barFormat.replace("{time}",
            TimerUi.format(cfg.seconds)), pw - 28), px + 14, py + 202, 0xFFFFFF)
        // The urgent preview uses a fixed sample time rather than the configured seconds.
        TUi.t(ctx, field_22793, clip(cfg.urgentFormat.replace("{time}", "0:07"), pw - 28),
            px + 14, py + 213, 0xFFFFFF)
        val to = cfg.timeoutMessage
        TUi.t(ctx, field_22793, clip(if (to.isBlank()) "§8(ไม่มีข้อความ)" else to,
            pw - 28), px + 14, py + 224, 0xFFFFFF)
        val listed = if (marks.isEmpty()) "§8ไม่มีจุดเตือน"
        else "§7จุดเตือน: §f" + marks.joinToString(" · ") { TimerUi.format(it) }
        TUi.t(ctx, field_22793, clip(listed, pw - 28), px + 14, py + 238, 0xFFFFFF)
    }

    /**
     * Splits on comma, space, semicolon or tab, drops non-numbers and values outside 1..600,
     * removes duplicates and keeps the eight largest in descending order; for example "10, 30;30 x
     * 700" gives [30, 10].
     */
    private fun parseMarks(s: String): List<Int> =
        s.split(',', ' ', ';', '\t')
            .mapNotNull { it.trim().toIntOrNull() }
            .filter { it in 1..600 }
            .distinct()
            .sortedDescending()
            .take(8)
}
