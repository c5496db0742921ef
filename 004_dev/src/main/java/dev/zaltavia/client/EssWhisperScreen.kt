/*
 * Edits EssModel.config.whisper. The controls are an on/off toggle, a format text field with
 * colour bar and preview, and the sound the receiver hears, with stepped volume and pitch. The
 * format field is built in method_25426, and its text is copied into the config at the start of
 * every content call, so the preview always shows the text as typed. Sound changes come back from
 * SoundPickScreen through a callback that stores only the id.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Whisper messages: format with preview, and the sound the receiver hears. */
@Environment(EnvType.CLIENT)
class EssWhisperScreen(parent: class_437?) : EssScreen("Whisper", parent) {
    override val ph = 226

    /**
     * This is a getter, so every access reads the current EssModel.config.whisper.
     */
    private val cfg get() = EssModel.config.whisper

    private lateinit var fFormat: TField

    override fun method_25426() {
        super.method_25426()
        // fields is emptied after super and before the format field is added.
        fields.clear()
        // The field is filled from the saved format; "{name} {message}" is its placeholder
        // argument.
        fFormat = field(px + 14, py + 64, pw - 28, cfg.format, "{name} {message}")
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // The format is written back on every frame, before the preview below reads it.
        cfg.format = fFormat.text

        label(ctx, py + 28, "Whisper"); toggle(ctx, py + 28, cfg.enabled, mouseX, mouseY) { cfg.enabled = it }
        hint(ctx, py + 52, "รูปแบบ / format — {name} = อีกฝ่าย · {message} = ข้อความ")
        colorBar(ctx, py + 96, mouseX, mouseY)
        // Unlike the mention screen, the preview gets a sample message as its second argument, so
        // the {message} part has text to show.
        preview(ctx, py + 114, cfg.format, "§fสวัสดีครับ")

        label(ctx, py + 132, "Sound")
        // The sound id is shown without its minecraft: prefix. For the default
        // minecraft:entity.experience_orb.pickup this is entity.experience_orb.pickup. A blank id
        // shows a fixed text.
        TUi.t(ctx, field_22793, "§f" + clip(cfg.sound.removePrefix("minecraft:").ifBlank { "(ปิดเสียง)" }, 104), px + 150, py + 136, 0xFFFFFF)
        button(ctx, px + 150 + 112, py + 132, 46, 16, "Pick", BTN_BLUE, mouseX, mouseY) {
            class_310.method_1551().method_1507(SoundPickScreen(this, cfg.sound, cfg.soundVolume, cfg.soundPitch) { cfg.sound = it })
        }
        // Test plays the configured sound at the current volume and pitch; it does not wait for a
        // pick.
        button(ctx, px + 150 + 162, py + 132, 46, 16, "Test", BTN_GREY, mouseX, mouseY) { playSound(cfg.sound, cfg.soundVolume, cfg.soundPitch) }
        label(ctx, py + 154, "Volume")
        // Volume moves by 0.1 between 0 and 1, and pitch by 0.1 between 0.5 and 2. The default
        // pitch of 1.2 shows as 1.2 and one + press makes it 1.3.
        stepper(ctx, py + 154, "%.1f".format(cfg.soundVolume), mouseX, mouseY,
            { cfg.soundVolume = stepFloat(cfg.soundVolume, -0.1f, 0f, 1f) },
            { cfg.soundVolume = stepFloat(cfg.soundVolume, 0.1f, 0f, 1f) })
        label(ctx, py + 176, "Pitch")
        stepper(ctx, py + 176, "%.1f".format(cfg.soundPitch), mouseX, mouseY,
            { cfg.soundPitch = stepFloat(cfg.soundPitch, -0.1f, 0.5f, 2f) },
            { cfg.soundPitch = stepFloat(cfg.soundPitch, 0.1f, 0.5f, 2f) })
    }
}
