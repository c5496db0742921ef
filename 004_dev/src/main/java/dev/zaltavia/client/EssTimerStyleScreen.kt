/*
 * Edits the bar's colour, style, direction, urgency settings and text format, writing each choice
 * straight into EssModel.config.timer. Click handlers do the writing for the controls, and the
 * format field is copied on every content draw. Below the controls, a preview uses a fixed sample
 * name and time over a fake bar, filled to 0.6 for drain and 0.4 for fill.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Bar Style sub-page: design the bar itself (colour, style, direction,
 * urgency and text).
 */
@Environment(EnvType.CLIENT)
class EssTimerStyleScreen(parent: class_437?) : EssScreen("Bar Style", parent) {

    override val ph: Int = 258

    private fun cfg(): MTimer = EssModel.config.timer

    private lateinit var fFormat: TField

    override fun method_25426() {
        super.method_25426()
        // Drops fields from an earlier setup so the format field is the only one created here.
        fields.clear()
        fFormat = field(px + 14, py + 150, pw - 28, cfg().barFormat,
            "§e◆ §f{name} §7» §f{time}")
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        cfg().barFormat = fFormat.text

        label(ctx, py + 28, "Bar color")
        // Swatches are 28 px wide and start 31 px apart. The selected one gets a white outline,
        // and a hovered one gets a fainter outline. Each draw registers a Hit that sets barColor
        // to that swatch's name.
        TimerUi.COLORS.forEachIndexed { i, (name, argb) ->
            val cx = px + 150 + i * 31
            ctx.method_25294(cx, py + 28, cx + 28, py + 44, argb)
            // The name match ignores case, so a differently cased stored colour still marks its
            // swatch.
            if (cfg().barColor.equals(name, ignoreCase = true)) {
                ctx.method_49601(cx - 1, py + 27, 30, 18, 0xFFFFFFFF.toInt())
            } else if (mouseX in cx..(cx + 28) && mouseY in (py + 28)..(py + 44)) {
                ctx.method_49601(cx - 1, py + 27, 30, 18, 0x88FFFFFF.toInt())
            }
            hits.add(Hit(cx, py + 28, 28, 16) { cfg().barColor = name })
        }

        label(ctx, py + 50, "Bar style")
        TimerUi.STYLES.forEachIndexed { i, (id, lbl) ->
            val cx = px + 150 + i * 43
            // Style ids are also compared ignoring case to choose the highlighted button colour.
            val on = cfg().barStyle.equals(id, ignoreCase = true)
            button(ctx, cx, py + 50, 40, 16, lbl, if (on) -869372502 else -868599214, mouseX, mouseY) {
                cfg().barStyle = id
            }
        }

        label(ctx, py + 72, "Direction")
        button(
            ctx, px + 150, py + 72, 96, 16, if (cfg().drain) "DRAIN" else "FILL",
            -868599214, mouseX, mouseY
        ) { cfg().drain = !cfg().drain }

        label(ctx, py + 94, "Urgent color")
        toggle(ctx, py + 94, cfg().urgent, mouseX, mouseY) { cfg().urgent = it }

        label(ctx, py + 116, "Urgent at")
        // The two callbacks step urgentSeconds down or up by one, with stepInt given 0 and 600 as
        // bounds.
        stepper(
            ctx, py + 116, "${cfg().urgentSeconds}s", mouseX, mouseY,
            { cfg().urgentSeconds = stepInt(cfg().urgentSeconds, -1, 0, 600) },
            { cfg().urgentSeconds = stepInt(cfg().urgentSeconds, 1, 0, 600) }
        )

        hint(ctx, py + 138, "ข้อความบนแถบ — {name} = หัวข้อ · {time} = เวลาที่เหลือ")
        colorBar(ctx, py + 180, mouseX, mouseY)
        hint(ctx, py + 200, "ตัวอย่าง / preview — DRAIN = แถบพร่องลง · FILL = แถบไล่ขึ้น")

        // The preview uses fixed sample text instead of live fields, so only the format and the
        // style settings change it.
        val line = TimerUi.legacy(cfg().barFormat)
            .replace("{name}", "เปิดร้านค้า")
            .replace("{time}", "12:34")
        TUi.t(ctx, field_22793, clip(line, pw - 28), px + 14, py + 212, 0xFFFFFF)
        val x = px + 14
        val w = pw - 28
        ctx.method_25294(x - 1, py + 223, x + w + 1, py + 232, 0x66000000)
        ctx.method_25294(x, py + 224, x + w, py + 231, 0xCC0C0C1A.toInt())
        // Same sample fill as the Timer page: 0.6 when drain is on, 0.4 otherwise.
        val fw = (w * (if (cfg().drain) 0.6f else 0.4f)).toInt()
        if (fw > 0) ctx.method_25294(x, py + 224, x + fw, py + 231, TimerUi.argb(cfg().barColor))
    }
}
