/*
 * Edits the chat section of EssModel.config through one format text field and a column of rows
 * drawn each frame. method_25426 empties fields and creates the format field seeded from
 * cfg.format. content then copies that field's text back into cfg.format before drawing anything,
 * and each row's callback writes its value straight into cfg. The name-color button steps through
 * three modes, and a preview line is built from the current format plus a tint chosen from
 * nameColor.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class EssChatScreen(parent: class_437?) : EssScreen("Chat", parent) {

    private val panelHeight = 278
    override val ph: Int get() = panelHeight

    /**
     * A getter rather than a stored value, so each use reads EssModel.config.chat again and
     * follows a config that a later load has replaced.
     */
    private val cfg get() = EssModel.config.chat

    private lateinit var fFormat: TField

    override fun method_25426() {
        super.method_25426()
        fields.clear()
        fFormat = field(px + 14, py + 130, pw - 28, cfg.format, "{prefix} {name} §7» {message}")
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Copying the text on every frame keeps the config in step with typing without a commit
        // step, so the preview drawn below always uses the current text.
        cfg.format = fFormat.text
        var y = py + 28
        label(ctx, y, "Format chat"); toggle(ctx, y, cfg.enabled, mouseX, mouseY) { cfg.enabled = it }
        y += 22
        label(ctx, y, "Name color")
        button(ctx, px + 150, y, 62, 16, nameModeLabel(), nameModeColor(), mouseX, mouseY) {
            cfg.nameColor = nextNameMode()
        }
        y += 22
        label(ctx, y, "Message color");  colorRow(ctx, y, cfg.messageColor, mouseX, mouseY) { cfg.messageColor = it }
        y += 22
        label(ctx, y, "Relay to mods"); toggle(ctx, y, cfg.notifyOtherMods, mouseX, mouseY) { cfg.notifyOtherMods = it }

        hint(ctx, py + 118,
            "รูปแบบ / format — {prefix} {name} {message} · ใช้ %luckperms:prefix% ได้")
        colorBar(ctx, py + 164, mouseX, mouseY)
        hint(ctx, py + 182, "ตัวอย่าง / preview")
        preview(ctx, py + 194, previewFormat(), "${cfg.messageColor}สวัสดีครับ")
        hint(ctx, py + 214,
            "Name color: MAIN = สีหลักของ prefix (ค่าตั้งต้น) · PREFIX = โค้ดสีท้าย prefix · OFF = ขาว")
        hint(ctx, py + 225,
            "เขียนสีนำหน้า {name} ในช่อง format เอง = สีนั้นชนะเสมอ")
        hint(ctx, py + 236,
            "Relay = ส่งต่อให้มอดที่ฟังแชท (Discord) ปิดถ้าข้อความไป Discord ซ้ำ")
    }

    /**
     * Modes are matched after trim and lowercase. " Off ", "none" and an empty value all show OFF,
     * and any unrecognised value such as "&b" shows FIXED.
     */
    private fun nameModeLabel(): String = when (cfg.nameColor.trim().lowercase()) {
        "", "off", "none" -> "OFF"
        "prefix" -> "PREFIX"
        "prefix-main" -> "MAIN"
        else -> "FIXED"
    }

    private fun nameModeColor(): Int = when (cfg.nameColor.trim().lowercase()) {
        "", "off", "none" -> -868599214
        else -> -870352323
    }

    /**
     * The cycle is MAIN → PREFIX → OFF → MAIN. OFF and any fixed color both lead to prefix-main,
     * so one click discards a fixed color.
     */
    private fun nextNameMode(): String = when (cfg.nameColor.trim().lowercase()) {
        "prefix-main" -> "prefix"
        "prefix" -> "off"
        else -> "prefix-main"
    }

    private fun previewFormat(): String {
        // A fixed color is accepted only as a two-character § code after & is swapped. For
        // example, "&b" becomes "§b" and is used, while "red" gives an empty tint.
        val nameTint = when (cfg.nameColor.trim().lowercase()) {
            "", "off", "none" -> "§f"
            "prefix", "prefix-main" -> ""
            else -> cfg.nameColor.trim().replace('&', '§').let { if (it.length == 2 && it[0] == '§') it else "" }
        }
        // With nameColor "off" and format "%luckperms:prefix% {name}", the result is "{prefix}
        // §f{name}". Every occurrence of {name} gets the tint.
        return cfg.format
            .replace("%luckperms:prefix%", "{prefix}")
            .replace("{name}", "$nameTint{name}")
    }
}
