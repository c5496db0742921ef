/*
 * Edits the timer's warn-alert settings directly in EssModel.config.timer, with no separate save
 * step. Init builds the marks and message fields from the config. Each time content runs, it
 * copies the message text back, re-parses the marks only when their text changes, and draws the
 * toggles, sound controls and a preview of the parsed marks. Button and stepper callbacks write
 * straight into the config.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Timer warn-alert settings (warn marks, alert display, sound and message). */
@Environment(EnvType.CLIENT)
class EssTimerAlertScreen(parent: class_437?) : EssScreen("Alerts", parent) {
    override val ph = 270

    private lateinit var fMarks: TField   // warn marks in seconds, e.g. 300, 60, 30, 10
    private lateinit var fMsg: TField
    /**
     * Text the marks were last parsed from. A null value means the next content pass must parse.
     */
    private var marksSrc: String? = null
    private var marks: List<Int> = listOf()

    /**
     * This is a getter, so each use reads EssModel.config.timer afresh instead of holding one
     * object.
     */
    private val cfg get() = EssModel.config.timer

    override fun method_25426() {
        super.method_25426()
        fields.clear()
        val rx = px + 150
        fMarks = field(rx, py + 50, 216, cfg.warnAt.joinToString(", "), "300, 60, 30, 10", 64)
        fMsg = field(px + 14, py + 174, pw - 28, cfg.warnMessage, "{name} {time}")
        // Resetting to null forces content to re-parse the freshly built field, even when its text
        // matches the previous parse.
        marksSrc = null
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        val c = cfg
        c.warnMessage = fMsg.text
        // re-parse the marks only when the field text changed
        if (fMarks.text != marksSrc) {
            marksSrc = fMarks.text
            marks = parseMarks(fMarks.text)
            // The config stores the cleaned parse, not the raw text, so rejected entries never
            // reach it.
            cfg.warnAt = marks.toMutableList()
        }

        // ── warn alerts on/off ──
        label(ctx, py + 28, "Warn alerts"); toggle(ctx, py + 28, c.warnEnabled, mouseX, mouseY) { cfg.warnEnabled = it }

        // ── warn at marks ──
        label(ctx, py + 50, "Warn at")

        // ── alert display ──
        label(ctx, py + 72, "Show title"); toggle(ctx, py + 72, c.warnTitle, mouseX, mouseY) { cfg.warnTitle = it }
        label(ctx, py + 94, "Sound")
        TUi.t(ctx, field_22793, "§f" + clip(c.warnSound.removePrefix("minecraft:"), 104), px + 150, py + 98, 0xFFFFFF)
        // Pick opens SoundPickScreen with this screen as its parent and the current sound, volume
        // and pitch. Its callback stores only the chosen sound id.
        button(ctx, px + 150 + 112, py + 94, 46, 16, "Pick", 0xCC2E6DAA.toInt(), mouseX, mouseY) { class_310.method_1551().method_1507(SoundPickScreen(this, cfg.warnSound, cfg.warnSoundVolume, cfg.warnSoundPitch) { cfg.warnSound = it }) }
        button(ctx, px + 150 + 162, py + 94, 46, 16, "Test", 0xCC3A3A52.toInt(), mouseX, mouseY) { playSound(cfg.warnSound, cfg.warnSoundVolume, cfg.warnSoundPitch) }
        label(ctx, py + 116, "Volume")
        // Passes a step of 0.1 and bounds of 0 and 1 to stepFloat. Pitch below uses bounds of 0.5
        // and 2.
        stepper(ctx, py + 116, "%.1f".format(c.warnSoundVolume), mouseX, mouseY, { cfg.warnSoundVolume = stepFloat(cfg.warnSoundVolume, -0.1f, 0f, 1f) }, { cfg.warnSoundVolume = stepFloat(cfg.warnSoundVolume, 0.1f, 0f, 1f) })
        label(ctx, py + 138, "Pitch")
        stepper(ctx, py + 138, "%.1f".format(c.warnSoundPitch), mouseX, mouseY, { cfg.warnSoundPitch = stepFloat(cfg.warnSoundPitch, -0.1f, 0.5f, 2f) }, { cfg.warnSoundPitch = stepFloat(cfg.warnSoundPitch, 0.1f, 0.5f, 2f) })

        // ── message template ──
        hint(ctx, py + 162, "ข้อความเตือน — {name} = หัวข้อ · {time} = เวลาที่เหลือ")

        // ── preview of resolved warn times ──
        colorBar(ctx, py + 204, mouseX, mouseY)
        // An empty list shows a placeholder. Otherwise each mark goes through TimerUi.format, and
        // the results are joined with dots.
        val listed = if (marks.isEmpty()) "§8ไม่มีจุดเตือน" else "§7จุดเตือน: §f" + marks.joinToString(" · ") { TimerUi.format(it) }
        hint(ctx, py + 222, "วินาทีที่เหลือแล้วเตือน คั่นด้วย , · จุดที่มากกว่าเวลาที่ตั้งจะถูกข้ามให้เอง")
        TUi.t(ctx, field_22793, clip(listed, pw - 28), px + 14, py + 234, 0xFFFFFF)
    }

    /**
     * Splits on commas, spaces, semicolons or tabs, drops non-integers, keeps values from 1 to
     * 86400, removes duplicates, sorts largest first and keeps at most 12. For example, "30, 300
     * x;30 0" gives [300, 30].
     */
    private fun parseMarks(s: String): List<Int> =
        s.split(',', ' ', ';', '\t').mapNotNull { it.trim().toIntOrNull() }
            .filter { it in 1..86_400 }.distinct().sortedDescending().take(12)
}
