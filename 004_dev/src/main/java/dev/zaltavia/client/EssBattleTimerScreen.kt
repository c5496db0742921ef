/*
 * Builds the battle timer settings page from rows of label plus control. Each click lambda writes
 * straight into EssModel.config.battleTimer, so a change applies as soon as it is clicked. The
 * turn-time buttons go through addSeconds, which keeps urgentSeconds no higher than seconds. The
 * urgent stepper also passes cfg.seconds as its upper bound, so the two values cannot cross from
 * either side. The Texts and Sounds buttons open sub-screens with this screen as parent.
 * warningLine picks the last hint from the current toggle states.
 */
package dev.zaltavia.client

import dev.gardaren.client.TUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Battle Timer — toggle + time + which battle types + warning threshold. */
@Environment(EnvType.CLIENT)
class EssBattleTimerScreen(parent: class_437?) : EssScreen("Battle Timer", parent) {

    override val ph = 290
    /**
     * A getter rather than a stored value, so every access reads whatever battleTimer object the
     * model holds at that moment.
     */
    private val cfg: MBattleTimer get() = EssModel.config.battleTimer

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Rows start 28 below the panel top and step 22, so the eighth row (Urgent at) lands at
        // py+182, clear of the sub-page buttons at py+208.
        var y = py + 28
        label(ctx, y, "Enabled"); toggle(ctx, y, cfg.enabled, mouseX, mouseY) { cfg.enabled = it }; y += 22
        label(ctx, y, "Time / turn"); timeRow(ctx, y, mouseX, mouseY); y += 22
        label(ctx, y, "PvP battles"); toggle(ctx, y, cfg.pvp, mouseX, mouseY) { cfg.pvp = it }; y += 22
        label(ctx, y, "Wild battles"); toggle(ctx, y, cfg.wild, mouseX, mouseY) { cfg.wild = it }; y += 22
        label(ctx, y, "NPC trainers"); toggle(ctx, y, cfg.npc, mouseX, mouseY) { cfg.npc = it }; y += 22
        label(ctx, y, "World boss"); toggle(ctx, y, cfg.boss, mouseX, mouseY) { cfg.boss = it }; y += 22
        label(ctx, y, "Action bar"); toggle(ctx, y, cfg.actionBar, mouseX, mouseY) { cfg.actionBar = it }; y += 22
        label(ctx, y, "Urgent at")
        // A value of 0 or below is shown as OFF; the bounds handed to stepInt are 0 and the
        // current turn time.
        stepper(ctx, y, if (cfg.urgentSeconds <= 0) "OFF" else "${cfg.urgentSeconds}s", mouseX, mouseY,
            { cfg.urgentSeconds = stepInt(cfg.urgentSeconds, -1, 0, cfg.seconds) },
            { cfg.urgentSeconds = stepInt(cfg.urgentSeconds, 1, 0, cfg.seconds) }
        )

        // Texts + Sounds sub-pages, side by side below the settings rows.
        val half = (pw - 28 - 6) / 2
        // half is (pw − 34) / 2, so two buttons and a 6px gap fill the panel between its 14px side
        // margins.
        button(ctx, px + 14, py + 208, half, 18, "Texts", -869372502, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssBattleTextScreen(this))
        }
        button(ctx, px + 14 + half + 6, py + 208, half, 18, "Sounds", -869372502, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssBattleSoundScreen(this))
        }

        // Guide / warnings (Thai).
        hint(ctx, py + 234, "ไม่เลือกทัน = ระบบสุ่มสกิลให้เอง")
        hint(ctx, py + 245, "ตัวล้มแล้วต้องเปลี่ยนตัว ก็สุ่มให้ด้วย")
        hint(ctx, py + 256, warningLine())
    }

    /**
     * Lays out, left to right: −30 at x, −5 at x+20, a 72px value box from x+40 to x+112, +5 at
     * x+116 and +30 at x+136.
     */
    private fun timeRow(ctx: class_332, y: Int, mouseX: Int, mouseY: Int) {
        val x = px + 150
        button(ctx, x, y, 18, 16, "«", -868599214, mouseX, mouseY) { addSeconds(-30) }
        button(ctx, x + 20, y, 18, 16, "-", -868599214, mouseX, mouseY) { addSeconds(-5) }
        // Seconds value backdrop.
        ctx.method_25294(x + 40, y, x + 40 + 72, y + 16, -15724525)
        // A one-pixel strip above the value box, reaching one pixel past it on each side.
        ctx.method_25294(x + 39, y - 1, x + 41 + 72, y, -13619146)
        // x+76 is the midpoint of the 72-wide box.
        TUi.c(ctx, field_22793, "§f" + TimerUi.format(cfg.seconds), x + 40 + 36, y + 4, 16777215)
        button(ctx, x + 116, y, 18, 16, "+", -868599214, mouseX, mouseY) { addSeconds(5) }
        button(ctx, x + 136, y, 18, 16, "»", -868599214, mouseX, mouseY) { addSeconds(30) }
    }

    /**
     * stepInt gets 10 and 600 as the bounds for the turn time. urgentSeconds is then pulled down
     * to match, so if the turn time ends at 20 while urgent is 25, urgent becomes 20.
     */
    private fun addSeconds(delta: Int) {
        cfg.seconds = stepInt(cfg.seconds, delta, 10, 600)
        if (cfg.urgentSeconds > cfg.seconds) cfg.urgentSeconds = cfg.seconds
    }

    /**
     * The red line appears only when the timer is enabled and all four battle-type toggles are
     * off. The action bar toggle plays no part in this check.
     */
    private fun warningLine(): String {
        val off = !cfg.pvp && !cfg.wild && !cfg.npc && !cfg.boss
        return if (cfg.enabled && off) "§cเปิดอยู่แต่ยังไม่เลือกชนิดแบทเทิล"
        else "§8ปิดชนิดไหน = ชนิดนั้นรอไม่จำกัดเหมือนเดิม"
    }
}
