/*
 * Client-side drawing helpers for NPC screens. They cover colour arithmetic on packed ARGB ints,
 * button, card and section drawing that hands off to GameUi, an inclusive rectangle hit test, and
 * capture of the local player's position into an NpcPos. The colour helpers are pure functions.
 * npcBtn turns a raw hover colour into one of GameUi's named styles by comparing its channels.
 */
package dev.dalvomex.client

import dev.dalvomex.config.NpcPos
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/** NPC UI widget + helper set — thin shims onto {@link GameUi} */
@Environment(EnvType.CLIENT)
internal fun npcPanel(c: class_332, px: Int, py: Int, pw: Int, ph: Int) = GameUi.panel(c, px, py, pw, ph)

@Environment(EnvType.CLIENT)
internal fun npcDarker(argb: Int, f: Float = 0.66f): Int {
    // Scales red, green and blue by f and keeps alpha unchanged. The clamp guards against large or
    // negative f. Example: 0xFF804020 with f=0.5 gives 0xFF402010.
    val a=(argb ushr 24) and 0xFF
    val r=(((argb ushr 16)and 0xFF)*f).toInt().coerceIn(0,255)
    val g=(((argb ushr 8 )and 0xFF)*f).toInt().coerceIn(0,255)
    val b=(((argb       )and 0xFF)*f).toInt().coerceIn(0,255)
    return (a shl 24)or(r shl 16)or(g shl 8)or b
}
@Environment(EnvType.CLIENT)
internal fun npcSolid(argb: Int): Int = (0xFF shl 24) or (argb and 0xFFFFFF)
@Environment(EnvType.CLIENT)
internal fun npcLighter(argb: Int, f: Float = 1.35f): Int {
    // Works like npcDarker, but with f above 1 the clamp does real work: a channel of 200 times
    // 1.35 is 270, which is cut to 255.
    val a=(argb ushr 24) and 0xFF
    val r=(((argb ushr 16)and 0xFF)*f).toInt().coerceIn(0,255)
    val g=(((argb ushr 8 )and 0xFF)*f).toInt().coerceIn(0,255)
    val b=(((argb       )and 0xFF)*f).toInt().coerceIn(0,255)
    return (a shl 24)or(r shl 16)or(g shl 8)or b
}

@Environment(EnvType.CLIENT)
internal fun npcBtn(c: class_332, x: Int, y: Int, w: Int, h: Int, label: String,
                    bg: Int, bgH: Int, mx: Int, my: Int) {
    val tr = class_310.method_1551().field_1772
    // Only bgH decides the style. Masking with 0xFF makes the sign from shr harmless. Example:
    // 0xCC22AA44 gives r=34, g=170, b=68, so hi=170 and g beats r+30 and b+20, which picks
    // SUCCESS.
    val r = (bgH shr 16) and 0xFF
    val g = (bgH shr 8) and 0xFF
    val b = bgH and 0xFF
    val hi = maxOf(r, g, b)
    val style = when { // เดาเฉดสีเดิม → แปะสไตล์ให้ตรงความหมาย (success=เขียว, danger=แดง, primary=ฟ้า/น้ำเงิน, secondary=เทา)
        // Order matters: dark colours fall to SECONDARY before any hue test runs, and anything no
        // rule matches also ends as SECONDARY.
        hi < 80 -> GameUi.Style.SECONDARY
        g == hi && g > r + 30 && g > b + 20 -> GameUi.Style.SUCCESS
        r == hi && r > g + 50 && r > b + 50 -> GameUi.Style.DANGER
        b == hi && b > r + 40 -> GameUi.Style.PRIMARY
        else -> GameUi.Style.SECONDARY
    }
    // Strips each section sign and the one character after it, since the style now supplies the
    // colour.
    GameUi.button(c, tr, x, y, w, h, label.replace(Regex("§."), ""), style, mx, my)
}
@Environment(EnvType.CLIENT)
internal fun npcBtnMain(c: class_332, x: Int, y: Int, w: Int, h: Int, label: String, ready: Boolean, mx: Int, my: Int) {
    // Only the ready state draws a real styled button. Otherwise a fixed muted box and grey
    // upper-cased text are drawn, and the mouse position is not used.
    if (ready) {
        val tr = class_310.method_1551().field_1772
        GameUi.button(c, tr, x, y, w, h, label.replace(Regex("§."), ""), GameUi.Style.SUCCESS, mx, my)
        return
    }
    val st = GameUi
    st.soft(c, x, y, x + w, y + h, 0xFF222226.toInt(), 1.10f, 0.88f)
    st.frame(c, x, y, w, h, 0xFF303036.toInt())
    val tr = class_310.method_1551().field_1772
    st.centerText(c, tr, st.upperKeepEmoji(label.replace(Regex("§."), "")), x, y, w, h - 1, 0x6A6A70)
}

@Environment(EnvType.CLIENT)
internal fun npcCard(c: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean, accent: Int) {
    GameUi.inset(c, x, y, w, h, hovered)
    // The accent stripe is 2 px wide and sits inside the inset's 1 px edge, from x+1 to x+3.
    c.method_25294(x + 1, y + 1, x + 3, y + h - 1, accent)
}

@Environment(EnvType.CLIENT)
internal fun npcSection(c: class_332, x: Int, y: Int, title: String, accent: Int) {
    // The marker bar and the title both use the same fixed colour; accent is not read.
    c.method_25294(x, y, x + 2, y + 9, 0xFFF2C94C.toInt())
    c.method_51433(class_310.method_1551().field_1772, title.replace(Regex("§."), ""), x + 6, y + 1, 0xFFF2C94C.toInt(), false)
}

@Environment(EnvType.CLIENT)
internal fun hit(mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int) = mx in x..(x + w) && my in y..(y + h)

@Environment(EnvType.CLIENT)
internal fun capturePos(): NpcPos? {
    // Returns null until both a player and a world are loaded. The world is kept as a string so
    // NpcPos holds plain data.
    val p = class_310.method_1551().field_1724 ?: return null
    val world = class_310.method_1551().field_1687?.method_27983()?.method_29177()?.toString() ?: return null
    return NpcPos().also { it.world = world; it.x = p.method_23317(); it.y = p.method_23318(); it.z = p.method_23321(); it.yaw = p.method_36454(); it.pitch = p.method_36455() }
}
