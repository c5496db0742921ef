/*
 * Edits the timer's finish settings in EssModel.config.timer: the chat message, title, subtitle,
 * sound, and how long the bar lingers. Init builds three text fields from the config. Each time
 * content runs, it copies their text back into the config before drawing, so the preview at the
 * bottom follows the current message text. Button and stepper callbacks write straight into the
 * config.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Timer finish settings (finish message / title / sound). */
@Environment(EnvType.CLIENT)
class EssTimerFinishScreen(parent: class_437?) : EssScreen("Finish", parent) {
    override val ph = 292

    private lateinit var fMsg: TField
    private lateinit var fTitle: TField
    private lateinit var fSub: TField

    private val cfg get() = EssModel.config.timer

    override fun method_25426() {
        super.method_25426()
        // Clearing first leaves only the three fields created below in the list.
        fields.clear()
        fMsg = field(px + 14, py + 38, pw - 28, cfg.endMessage, "{name}")
        val rx = px + 150
        fTitle = field(rx, py + 84, 216, cfg.endTitle, "{name}", 96)
        fSub = field(rx, py + 106, 216, cfg.endSubtitle, "", 96)
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        val c = cfg
        c.endMessage = fMsg.text
        c.endTitle = fTitle.text
        c.endSubtitle = fSub.text

        // ── finish message / title ──
        hint(ctx, py + 28, "ข้อความในแชทตอนหมดเวลา — {name} = หัวข้อ · เว้นว่าง = ไม่ส่งข้อความ")

        label(ctx, py + 62, "Show title"); toggle(ctx, py + 62, c.endTitleEnabled, mouseX, mouseY) { cfg.endTitleEnabled = it }
        label(ctx, py + 84, "Title")
        label(ctx, py + 106, "Subtitle")

        // ── finish sound ──
        label(ctx, py + 128, "Sound")
        // Shows the sound id without its minecraft: prefix, clipped to a width of 104.
        TUi.t(ctx, field_22793, "§f" + clip(c.endSound.removePrefix("minecraft:"), 104), px + 150, py + 132, 0xFFFFFF)
        // Pick hands the current sound, volume and pitch to SoundPickScreen. Only the chosen sound
        // id comes back through the callback.
        button(ctx, px + 150 + 112, py + 128, 46, 16, "Pick", 0xCC2E6DAA.toInt(), mouseX, mouseY) { class_310.method_1551().method_1507(SoundPickScreen(this, cfg.endSound, cfg.endSoundVolume, cfg.endSoundPitch) { cfg.endSound = it }) }
        button(ctx, px + 150 + 162, py + 128, 46, 16, "Test", 0xCC3A3A52.toInt(), mouseX, mouseY) { playSound(cfg.endSound, cfg.endSoundVolume, cfg.endSoundPitch) }
        label(ctx, py + 150, "Volume")
        // Passes a step of 0.1 and bounds of 0 and 1 to stepFloat. The pitch stepper below uses
        // bounds of 0.5 and 2.
        stepper(ctx, py + 150, "%.1f".format(c.endSoundVolume), mouseX, mouseY, { cfg.endSoundVolume = stepFloat(cfg.endSoundVolume, -0.1f, 0f, 1f) }, { cfg.endSoundVolume = stepFloat(cfg.endSoundVolume, 0.1f, 0f, 1f) })
        label(ctx, py + 172, "Pitch")
        stepper(ctx, py + 172, "%.1f".format(c.endSoundPitch), mouseX, mouseY, { cfg.endSoundPitch = stepFloat(cfg.endSoundPitch, -0.1f, 0.5f, 2f) }, { cfg.endSoundPitch = stepFloat(cfg.endSoundPitch, 0.1f, 0.5f, 2f) })

        // ── linger ──
        label(ctx, py + 194, "Keep bar")
        // Whole seconds, stepped by 1, with bounds of 0 and 60 passed to stepInt.
        stepper(ctx, py + 194, "${c.lingerSeconds}s", mouseX, mouseY, { cfg.lingerSeconds = stepInt(cfg.lingerSeconds, -1, 0, 60) }, { cfg.lingerSeconds = stepInt(cfg.lingerSeconds, 1, 0, 60) })

        colorBar(ctx, py + 226, mouseX, mouseY)
        hint(ctx, py + 244, "Keep bar = แถบค้างให้เห็นอีกกี่วินาทีหลังหมดเวลา · ตัวอย่างข้อความ:")
        // The message goes through TimerUi.legacy before the sample name is substituted, so the
        // sample text itself is not converted.
        val preview = TimerUi.legacy(c.endMessage).replace("{name}", "เปิดร้านค้า")
        TUi.t(ctx, field_22793, clip(preview, pw - 28), px + 14, py + 256, 0xFFFFFF)
    }
}
