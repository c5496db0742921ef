/*
 * Edits the mention settings in EssModel.config.mention. These are an on/off toggle, a title text
 * with a colour bar and preview, and a sound with stepped volume and pitch. The title field is
 * built in method_25426, and its text is copied into the config at the start of every content
 * call, so the config follows typing frame by frame. The toggle, Pick, Test and stepper callbacks
 * write their values straight into the config.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Mentions: the named player gets a title and a sound. */
@Environment(EnvType.CLIENT)
class EssMentionScreen(parent: class_437?) : EssScreen("Mention", parent) {
    override val ph = 226

    /**
     * This is a getter, so each read goes to whatever EssModel.config currently holds rather than
     * to a copy taken when the screen was made.
     */
    private val cfg get() = EssModel.config.mention

    private lateinit var fTitle: TField

    override fun method_25426() {
        super.method_25426()
        // fields is emptied right after super, so the list holds only what this method adds next.
        fields.clear()
        // The field starts from the saved title, with "{name}" passed as its placeholder argument.
        fTitle = field(px + 14, py + 64, pw - 28, cfg.title, "{name}")
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // This copy runs every frame, so the config already holds the typed title when a later
        // frame draws the preview below.
        cfg.title = fTitle.text

        label(ctx, py + 28, "Mention"); toggle(ctx, py + 28, cfg.enabled, mouseX, mouseY) { cfg.enabled = it }
        hint(ctx, py + 52, "Title — {name} = คนที่เรียกชื่อ")
        colorBar(ctx, py + 96, mouseX, mouseY)
        preview(ctx, py + 114, cfg.title, "")

        label(ctx, py + 132, "Sound")
        // The text is the sound id without its minecraft: prefix, passed through clip with 104.
        // For example, minecraft:block.note_block.bell shows as block.note_block.bell. A blank id
        // shows a fixed text instead.
        TUi.t(ctx, field_22793, "§f" + clip(cfg.sound.removePrefix("minecraft:").ifBlank { "(ปิดเสียง)" }, 104), px + 150, py + 136, 0xFFFFFF)
        button(ctx, px + 150 + 112, py + 132, 46, 16, "Pick", BTN_BLUE, mouseX, mouseY) {
            // The picker gets this screen as its parent plus the current sound, volume and pitch.
            // Its callback stores only the chosen sound id.
            class_310.method_1551().method_1507(SoundPickScreen(this, cfg.sound, cfg.soundVolume, cfg.soundPitch) { cfg.sound = it })
        }
        button(ctx, px + 150 + 162, py + 132, 46, 16, "Test", BTN_GREY, mouseX, mouseY) { playSound(cfg.sound, cfg.soundVolume, cfg.soundPitch) }
        label(ctx, py + 154, "Volume")
        // stepFloat gets a step of -0.1 or 0.1 with bounds 0 and 1. The label uses %.1f, so the
        // default 0.8 reads 0.8 and one press of + reads 0.9.
        stepper(ctx, py + 154, "%.1f".format(cfg.soundVolume), mouseX, mouseY,
            { cfg.soundVolume = stepFloat(cfg.soundVolume, -0.1f, 0f, 1f) },
            { cfg.soundVolume = stepFloat(cfg.soundVolume, 0.1f, 0f, 1f) })
        label(ctx, py + 176, "Pitch")
        // Pitch uses the same step with bounds 0.5 and 2.
        stepper(ctx, py + 176, "%.1f".format(cfg.soundPitch), mouseX, mouseY,
            { cfg.soundPitch = stepFloat(cfg.soundPitch, -0.1f, 0.5f, 2f) },
            { cfg.soundPitch = stepFloat(cfg.soundPitch, 0.1f, 0.5f, 2f) })
    }
}
