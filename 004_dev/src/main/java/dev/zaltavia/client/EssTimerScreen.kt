/*
 * Edits the timer's name, duration and end command, and copies each field into
 * EssModel.config.timer on every content draw. content parses the duration once per draw and hands
 * that value to the verdict text, the preview line, the quick-add row and the Start button.
 * method_25393 counts pollIn down and requests "timer:state" when it reaches zero. send and start
 * set pollIn to 4 so the live band refreshes soon after an action. status, statusGood and
 * statusUntil hold a five-second message drawn above Start.
 */
package dev.zaltavia.client

import dev.zaltavia.client.net.EssPackets
import dev.gardaren.client.TField
import dev.gardaren.client.TUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Timer home. No Save button: field values are copied into the timer config
 * as they are edited. Start is the only external action, and it stores the
 * same values before sending them.
 */
@Environment(EnvType.CLIENT)
class EssTimerScreen(parent: class_437?) : EssScreen("Timer", parent) {

    override val ph: Int = 268

    /**
     * The config is looked up again on each call instead of being cached, so every read and write
     * goes to the current EssModel.config.timer.
     */
    private fun cfg(): MTimer = EssModel.config.timer

    private lateinit var fName: TField
    private lateinit var fDur: TField
    private lateinit var fCmd: TField

    private var status = ""
    private var statusGood = true
    private var statusUntil = 0L

    /**
     * Decremented once per method_25393 call; 40 sets the normal polling gap, and 4 is used right
     * after an action.
     */
    private var pollIn = 0

    override fun method_25426() {
        super.method_25426()
        // Drops fields left from an earlier setup before the three below are created.
        fields.clear()
        fName = field(px + 150, py + 28, 216, cfg().lastName, "หัวข้อ เช่น เปิดร้านค้า", 64)
        fDur = field(px + 150, py + 50, 96, TimerUi.format(cfg().lastSeconds), "5:00", 16)
        fCmd = field(px + 150, py + 90, 216, cfg().lastCommand, "ว่าง = ไม่รันอะไร", 190)
        // Zero makes the next method_25393 call poll at once, because --pollIn gives -1.
        pollIn = 0
    }

    override fun method_25393() {
        super.method_25393()
        // Without a connection the countdown is skipped entirely, so it resumes from where it
        // stopped once connected.
        if (class_310.method_1551().method_1562() == null) return
        // Poll the live timer state while this screen is open.
        if (--pollIn <= 0) {
            pollIn = 40
            EssPackets.action("timer:state")
        }
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        val secs = TimerUi.parse(fDur.text)
        // Every keystroke lands in the config.
        cfg().lastName = fName.text
        cfg().lastCommand = fCmd.text
        // Only a positive parse overwrites the stored duration, so a blank or invalid entry keeps
        // the last good value.
        if (secs > 0) cfg().lastSeconds = secs

        label(ctx, py + 28, "Name")
        label(ctx, py + 50, "Duration")
        // A bad value says so instead of vanishing.
        val shown = when {
            fDur.text.isBlank() -> "§8พิมพ์ 90 / 90s / 1:30:00"
            secs <= 0           -> "§cเวลาต้องมากกว่า 0"
            else                -> "§7= §f${TimerUi.format(secs)}"
        }
        // 150 + 104 puts the text 8 px to the right of the 96-wide duration field, which ends at
        // 246.
        TUi.t(ctx, field_22793, clip(shown, 112), px + 150 + 104, py + 54, 0xFFFFFF)

        quickRow(ctx, py + 72, secs, mouseX, mouseY)
        label(ctx, py + 90, "Command")
        hint(ctx, py + 108, "รันตอนหมดเวลา · {name} = หัวข้อ · หลายคำสั่งคั่นด้วย ;; · เว้นว่างได้")

        // Mini preview, so style changes are visible before a timer exists.
        val shownName = if (fName.text.isBlank()) "หัวข้อ" else fName.text
        val line = TimerUi.legacy(cfg().barFormat)
            .replace("{name}", TimerUi.legacy(shownName))
            .replace("{time}", TimerUi.format(if (secs > 0) secs else (12 * 60 + 34)))
        TUi.t(ctx, field_22793, clip(line, pw - 28), px + 14, py + 122, 0xFFFFFF)
        // The sample fill is 0.6 for drain and 0.4 otherwise, so toggling direction changes the
        // preview visibly.
        fakeBar(ctx, px + 14, py + 134, pw - 28, 7, if (cfg().drain) 0.6f else 0.4f)

        val bw = 113
        button(ctx, px + 14, py + 148, bw, 18, "Bar Style", -869372502, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssTimerStyleScreen(this))
        }
        button(ctx, px + 14 + bw + 6, py + 148, bw, 18, "Alerts", -869372502, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssTimerAlertScreen(this))
        }
        button(ctx, px + 14 + 2 * (bw + 6), py + 148, bw, 18, "Finish", -869372502, mouseX, mouseY) {
            class_310.method_1551().method_1507(EssTimerFinishScreen(this))
        }

        // Live state, polled from the server.
        runningBand(ctx, mouseX, mouseY)

        // The message disappears once the clock passes statusUntil, even though status keeps its
        // text.
        if (status.isNotEmpty() && System.currentTimeMillis() < statusUntil)
            TUi.t(
                ctx, field_22793, (if (statusGood) "§a" else "§c") + clip(status, pw - 28),
                px + 14, py + 210, 0xFFFFFF
            )

        // Start receives the seconds parsed in this draw, so it matches the verdict shown above.
        button(ctx, px + 14, py + 222, pw - 28, 20, "Start", -870352323, mouseX, mouseY) { start(secs) }
    }

    /**
     * Each button adds its step to the current parse and clamps the result to 0..86400. For
     * example, 90 plus +5m gives 390. Buttons sit 50 px apart, which puts Clear at offset 14 +
     * 6*50 = 314.
     */
    private fun quickRow(ctx: class_332, y: Int, current: Int, mouseX: Int, mouseY: Int) {
        val adds = listOf("+10s" to 10, "+1m" to 60, "+5m" to 300, "+10m" to 600, "+30m" to 1800, "+1h" to 3600)
        val w = 46
        val gap = 4
        adds.forEachIndexed { i, (lbl, d) ->
            button(ctx, px + 14 + i * (w + gap), y, w, 14, lbl, -868599214, mouseX, mouseY) {
                fDur.text = TimerUi.format((current + d).coerceIn(0, 86400))
            }
        }
        button(ctx, px + 14 + adds.size * (w + gap), y, w, 14, "Clear", -868599214, mouseX, mouseY) {
            fDur.text = ""
        }
    }

    /**
     * When no timer is active, the band shows two hints and returns. Otherwise it shows the name,
     * the remaining time and a paused tag, plus four buttons that each send an action string
     * through send.
     */
    private fun runningBand(ctx: class_332, mouseX: Int, mouseY: Int) {
        val bandY = py + 174
        if (!EssTimerLive.active) {
            hint(ctx, bandY + 2, "ยังไม่มี Timer ที่กำลังนับ — ใส่หัวข้อกับเวลาแล้วกด Start")
            hint(ctx, bandY + 14, "Start จะบันทึกค่าทั้งหมดให้ด้วย ไม่ต้องกด Save ก่อน")
            return
        }
        val left = EssTimerLive.remaining()
        val tag = if (EssTimerLive.paused) " §e(หยุดชั่วคราว)" else ""
        TUi.t(
            ctx, field_22793, clip("§7กำลังนับ §f${EssTimerLive.name} §7» §f${TimerUi.format(left)}$tag", pw - 28),
            px + 14, bandY, 0xFFFFFF
        )
        var x = px + 14
        button(ctx, x, bandY + 12, 56, 18, "Stop", -862310352, mouseX, mouseY) {
            send("timer:stop", "สั่งหยุดแล้ว")
        }
        x += 62
        val pauseLbl = if (EssTimerLive.paused) "Resume" else "Pause"
        button(ctx, x, bandY + 12, 68, 18, pauseLbl, -868599214, mouseX, mouseY) {
            send("timer:pause", "ส่งคำสั่งแล้ว")
        }
        x += 74
        button(ctx, x, bandY + 12, 46, 18, "+1m", -869372502, mouseX, mouseY) {
            send("timer:add:60", "+1 Min")
        }
        x += 52
        button(ctx, x, bandY + 12, 46, 18, "-1m", -869372502, mouseX, mouseY) {
            send("timer:add:-60", "-1 Min")
        }
    }

    /**
     * Every message lasts 5000 ms from the moment it is set.
     */
    private fun say(t: String, good: Boolean) {
        status = t; statusGood = good; statusUntil = System.currentTimeMillis() + 5000
    }

    /**
     * Polling again within four ticks lets the band show the server's response without waiting the
     * usual 40.
     */
    private fun send(act: String, ok: String) {
        EssPackets.action(act); say(ok, true); pollIn = 4
    }

    /**
     * The name must be non-empty after trimming, and the seconds must be positive. Each failure
     * only sets a red message.
     */
    private fun start(secs: Int) {
        val name = fName.text.trim()
        if (name.isEmpty()) { say("ใส่หัวข้อก่อน", false); return }
        if (secs <= 0) { say("ใส่เวลาให้ถูกต้อง เช่น 90 หรือ 1:30:00", false); return }
        // These writes happen before EssModel.toJson so that the JSON sent carries the trimmed
        // values.
        cfg().lastName = name
        cfg().lastSeconds = secs
        cfg().lastCommand = fCmd.text.trim()
        // The whole config travels with the start command.
        EssPackets.startTimer(EssModel.toJson(), name, secs, cfg().lastCommand)
        say("เริ่มนับ ${TimerUi.format(secs)} แล้ว", true)
        pollIn = 4
    }

    /**
     * Draws a 1 px dark border, then a background, then a fill whose width is w times fill clamped
     * to 0..1. A zero width draws no fill.
     */
    private fun fakeBar(ctx: class_332, x: Int, y: Int, w: Int, h: Int, fill: Float) {
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0x66000000)
        ctx.method_25294(x, y, x + w, y + h, 0xCC0C0C1A.toInt())
        val fw = (w * fill.coerceIn(0f, 1f)).toInt()
        if (fw > 0) ctx.method_25294(x, y, x + fw, y + h, TimerUi.argb(cfg().barColor))
    }
}
