/*
 * Screen for editing the manual-repair settings: an on/off toggle, a cooldown changed with step
 * buttons, and three reply messages. Init builds three text fields from the current config.
 * Content then runs on each frame. It first copies the fields' text back into the config and then
 * draws the toggle, cooldown buttons, labels and hints, so edits reach the config while the screen
 * is drawn. Every cooldown button goes through addCd, which keeps the value in range.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * ปรับ **การซ่อมด้วยมือ**: เปิด/ปิด ระยะเวลาคูลดาวน์ (กดปุ่ม ±) และข้อความ 3 ชนิดของมัน
 */
@Environment(EnvType.CLIENT)
class EssRepairForceScreen(parent: class_437?) : EssScreen("Force Repair", parent) {
    override val ph = 220

    /**
     * Read through EssModel.config on every access, so edits go to whatever repair config object
     * is current at that moment.
     */
    private val cfg: MRepair
        get() = EssModel.config.repair

    private lateinit var fDone: TField
    private lateinit var fWait: TField
    private lateinit var fEmpty: TField

    override fun method_25426() {
        super.method_25426()

        // The list is emptied before the three fields are made, so each init call starts from an
        // empty list. The fields' y offsets of 72, 94 and 116 match the labels drawn in content.
        fields.clear()
        fDone = field(px + 150, py + 72, 216, cfg.forceMsgDone, "{item} {cooldown}", 200)
        fWait = field(px + 150, py + 94, 216, cfg.forceMsgWait, "{time}", 200)
        fEmpty = field(px + 150, py + 116, 216, cfg.forceMsgEmpty, "ว่าง = ไม่พูด", 200)
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // This runs on each content call before anything is drawn, so the config follows what is
        // typed without a separate save step.
        cfg.forceMsgDone = fDone.text
        cfg.forceMsgWait = fWait.text
        cfg.forceMsgEmpty = fEmpty.text

        label(ctx, py + 28, "Enabled")
        toggle(ctx, py + 28, cfg.forceEnabled, mouseX, mouseY) { cfg.forceEnabled = it }

        // ── ระยะเวลาคูลดาวน์ ──
        label(ctx, py + 50, "Cooldown")
        val x = px + 150
        button(ctx, x, py + 50, 18, 16, "«", 0xCC3A3A52.toInt(), mouseX, mouseY) {
            addCd(-86400)
        }
        button(ctx, x + 20, py + 50, 18, 16, "-", 0xCC3A3A52.toInt(), mouseX, mouseY) {
            addCd(-3600)
        }
        // The value box is 72 wide and starts at x + 40. Its text is centred at x + 40 + 36 and
        // clipped to 68 so it stays inside the box.
        ctx.method_25294(x + 40, py + 50, x + 40 + 72, py + 50 + 16, 0xFF101013.toInt())
        ctx.method_25294(x + 39, py + 49, x + 40 + 73, py + 50, 0xFF303036.toInt())
        TUi.c(ctx, field_22793, "§f" + clip(RepairUi.duration(cfg.forceCooldownSeconds), 68), x + 40 + 36, py + 54, 0xFFFFFF)
        button(ctx, x + 116, py + 50, 18, 16, "+", 0xCC3A3A52.toInt(), mouseX, mouseY) {
            addCd(3600)
        }
        button(ctx, x + 136, py + 50, 18, 16, "»", 0xCC3A3A52.toInt(), mouseX, mouseY) {
            addCd(86400)
        }

        // ── ข้อความทั้ง 3 ──
        label(ctx, py + 72, "Repaired")
        label(ctx, py + 94, "Still waiting")
        label(ctx, py + 116, "Empty hand")

        colorBar(ctx, py + 140, mouseX, mouseY)
        hint(ctx, py + 160, "{item} ชื่อของ · {cooldown} เวลารอ · {time} เวลาที่เหลือ")
        hint(ctx, py + 171, "ของที่ซ่อมไม่ได้/ยังไม่สึก = ไม่เสียสิทธิ์")
        hint(ctx, py + 182, if (cfg.forceCooldownSeconds <= 0) "§eคูลดาวน์ 0 = ซ่อมรัวได้ไม่จำกัด"
            else "§8ยศที่มี Tier จะรอสั้นกว่านี้ตามที่ตั้งไว้")
    }

    /** เลื่อนคูลดาวน์ทีละ delta วินาที โดยจำกัดไว้ที่ 0 ถึง 30 วัน */
    private fun addCd(delta: Int) {
        // For example, 3600 plus « (-86400) gives -82800, which is raised to 0. A value of 2592000
        // plus + stays at 2592000.
        cfg.forceCooldownSeconds = (cfg.forceCooldownSeconds + delta).coerceIn(0, 2592000)
    }
}
