/*
 * Edits the battle timer's warning and timeout sounds, each as a sound id, volume and pitch, by
 * writing straight into EssModel.config.battleTimer from widget callbacks while content draws.
 * Both groups share soundRow, where Pick opens SoundPickScreen and hands the chosen id back
 * through a callback, and Test plays the current settings.
 */
package dev.zaltavia.client

import dev.gardaren.client.TUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * ตั้งค่าเสียงเตือนและเสียงตอนหมดเวลาของตัวนับเวลาในการต่อสู้ (เสียง, volume, pitch)
 */
@Environment(EnvType.CLIENT)
class EssBattleSoundScreen(parent: class_437?) : EssScreen("Battle Sounds", parent) {
    override val ph = 240

    /**
     * A getter rather than a stored value, so every read fetches the battleTimer object
     * EssModel.config holds at that moment and edits land on it.
     */
    private val cfg get() = EssModel.config.battleTimer

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        hint(ctx, py + 28, "เสียงเตือนตามจุดที่ตั้งไว้ (Warn at)")
        soundRow(ctx, py + 42, cfg.warnSound, cfg.warnSoundVolume, cfg.warnSoundPitch, mouseX, mouseY) {
            cfg.warnSound = it
        }
        label(ctx, py + 64, "Volume")
        // The two lambdas lower and raise volume by 0.1, passing bounds 0 and 1 to stepFloat; the
        // pitch steppers pass bounds 0.5 and 2 instead.
        stepper(ctx, py + 64, fmt(cfg.warnSoundVolume), mouseX, mouseY,
            { cfg.warnSoundVolume = stepFloat(cfg.warnSoundVolume, -0.1f, 0f, 1f) },
            { cfg.warnSoundVolume = stepFloat(cfg.warnSoundVolume, 0.1f, 0f, 1f) })
        label(ctx, py + 86, "Pitch")
        stepper(ctx, py + 86, fmt(cfg.warnSoundPitch), mouseX, mouseY,
            { cfg.warnSoundPitch = stepFloat(cfg.warnSoundPitch, -0.1f, 0.5f, 2f) },
            { cfg.warnSoundPitch = stepFloat(cfg.warnSoundPitch, 0.1f, 0.5f, 2f) })

        hint(ctx, py + 110, "เสียงตอนหมดเวลาแล้วระบบสุ่มให้")
        soundRow(ctx, py + 124, cfg.timeoutSound, cfg.timeoutSoundVolume, cfg.timeoutSoundPitch, mouseX, mouseY) {
            cfg.timeoutSound = it
        }
        label(ctx, py + 146, "Volume")
        stepper(ctx, py + 146, fmt(cfg.timeoutSoundVolume), mouseX, mouseY,
            { cfg.timeoutSoundVolume = stepFloat(cfg.timeoutSoundVolume, -0.1f, 0f, 1f) },
            { cfg.timeoutSoundVolume = stepFloat(cfg.timeoutSoundVolume, 0.1f, 0f, 1f) })
        label(ctx, py + 168, "Pitch")
        stepper(ctx, py + 168, fmt(cfg.timeoutSoundPitch), mouseX, mouseY,
            { cfg.timeoutSoundPitch = stepFloat(cfg.timeoutSoundPitch, -0.1f, 0.5f, 2f) },
            { cfg.timeoutSoundPitch = stepFloat(cfg.timeoutSoundPitch, 0.1f, 0.5f, 2f) })

        hint(ctx, py + 192, "Pick = ค้นหาเสียงในเกม · Test = ฟังที่เครื่องนี้")
        hint(ctx, py + 203, "ดังแค่คนที่กำลังเลือกสกิล ไม่ดังทั้งสนาม")
    }

    /**
     * volume and pitch are the values read when the row is drawn, so Pick and Test use this
     * frame's settings; onPick is the only way a picked id reaches the config.
     */
    private fun soundRow(ctx: class_332, y: Int, id: String, volume: Float, pitch: Float,
                         mouseX: Int, mouseY: Int, onPick: (String) -> Unit) {
        label(ctx, y, "Sound")
        // Drops the default namespace, so "minecraft:block.note_block.bell" shows as
        // "block.note_block.bell"; a blank id means no sound and shows a placeholder instead.
        val shown = id.removePrefix("minecraft:").ifBlank { "(ปิดเสียง)" }
        TUi.t(ctx, field_22793, "§f" + clip(shown, 104), px + 150, y + 4, 0xFFFFFF)
        button(ctx, px + 150 + 112, y, 46, 16, "Pick", 0xCC2E6DAAu.toInt(), mouseX, mouseY) {
            // Opens the picker with this screen as parent, seeded with the current id, volume and
            // pitch.
            class_310.method_1551().method_1507(SoundPickScreen(this, id, volume, pitch, onPick))
        }
        button(ctx, px + 150 + 162, y, 46, 16, "Test", 0xCC3A3A52u.toInt(), mouseX, mouseY) {
            playSound(id, volume, pitch)
        }
    }

    private fun fmt(v: Float) = "%.1f".format(v)
}
