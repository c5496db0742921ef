/*
 * Admin-only client screen for editing server settings: it draws a fixed list of rows (sliders, a
 * toggle, notes and three text fields), and every edit is sent through AzClientState.set with
 * "cfg_set", a setting key and the new value. Values shown are read from AzClientState.cfg on each
 * frame, while the three text fields are filled from it once, on the first init. rows() sets both
 * the draw order and the scroll height, so drawBody and contentHeight stay in step. Clicks, keys
 * and typed characters are passed to the three fields before the base screen handles them.
 */
package dev.pelvevia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Admin config: grace period, head badge display, mail flush threshold, Premium speed-up,
 * Pokémon rule, and the stored mail text (subject / body / sound).
 */
@Environment(EnvType.CLIENT)
class AzSettingsScreen(parent: class_437?) : AzBaseScreen("AFK Zone — Settings", parent) {

    private val subjectField = AzField(0, 0, 0, 0, "หัวข้อเมล", 80)
    private val bodyField = AzField(0, 0, 0, 0, "เนื้อเมล — ใช้ {zone} และ {count} ได้", 400)
    private val soundField = AzField(0, 0, 0, 0, "minecraft:entity.experience_orb.pickup", 96)
    /**
     * The init hook can run more than once, so this flag makes the fields load from cfg and get
     * their callbacks only on the first run, keeping text the admin has typed.
     */
    private var loaded = false
    private val lineH = 18

    override fun panelWidth() = 400

    override fun method_25426() {
        super.method_25426()
        if (!loaded) {
            loaded = true
            val c = AzClientState.cfg
            subjectField.text = c.mailSubject; bodyField.text = c.mailBody; soundField.text = c.rewardSound
            subjectField.onCommit = { commit("mailSubject", it) }
            bodyField.onCommit = { commit("mailBody", it) }
            soundField.onCommit = { commit("rewardSound", it) }
        }
    }

    /**
     * Shared commit path for the text fields: it sends the string unchanged under the given
     * setting key and shows a saved status.
     */
    private fun commit(field: String, value: String) {
        AzClientState.set("cfg_set", field, value); status = "§aบันทึกแล้ว"
    }

    // Row ids in draw order, each paired with its height in pixels.
    private fun rows(): List<Pair<String, Int>> {
        // Heights add up to 196 (five rows of 18, then 14, 22, three more of 18, and 16), which is
        // what contentHeight relies on.
        val out = ArrayList<Pair<String, Int>>()
        out.add("grace" to 18); out.add("badgeMax" to 18); out.add("badgeRange" to 18)
        out.add("flushAt" to 18); out.add("premium" to 18); out.add("premiumNote" to 14)
        out.add("pokemon" to 22)
        out.add("subject" to lineH); out.add("body" to lineH); out.add("sound" to lineH)
        out.add("hint" to 16)
        return out
    }

    /**
     * With the current rows this is 196 + 8 = 204 pixels.
     */
    override fun contentHeight(): Int = rows().sumOf { it.second } + 8

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Non-admins get only this message; the return skips every row, so no setting can be
        // changed from here.
        if (!AzClientState.isOp) {
            ctx.method_51433(field_22793, "§7จอนี้สำหรับแอดมินเท่านั้น", contentLeft, contentTop + 6, 0xA8B0C0, false)
            return
        }
        val c = AzClientState.cfg
        // y advances by each row's height at the end of the loop, so the order in rows() is the
        // on-screen order.
        var y = bodyTop + 4
        val w = contentW - 12
        for ((id, h) in rows()) {
            when (id) {
                "grace" -> slider(ctx, "grace", contentLeft, y, w, mouseX, mouseY,
                    "§7ผ่อนผันหลังออกจากโซน (วินาที)", c.graceSeconds.toDouble(), 0.0, 600.0, 5.0) { s -> AzClientState.set("cfg_set", "graceSeconds", s.toInt()) }
                "badgeMax" -> slider(ctx, "badgeMax", contentLeft, y, w, mouseX, mouseY,
                    "§7ป้ายเหนือหัว: แสดงกี่ระดับ", c.badgeMaxTiers.toDouble(), 1.0, 6.0, 1.0) { s -> AzClientState.set("cfg_set", "badgeMaxTiers", s.toInt()) }
                "badgeRange" -> slider(ctx, "badgeRange", contentLeft, y, w, mouseX, mouseY,
                    "§7ป้ายเหนือหัว: ระยะที่มองเห็น (บล็อค)", c.badgeRange.toDouble(), 8.0, 128.0, 4.0) { s -> AzClientState.set("cfg_set", "badgeRange", s.toInt()) }
                "flushAt" -> slider(ctx, "flushAt", contentLeft, y, w, mouseX, mouseY,
                    "§7ของค้างเกินกี่รายการจึงส่งเมลก่อน", c.pendingFlushAt.toDouble(), 4.0, 200.0, 1.0) { s -> AzClientState.set("cfg_set", "pendingFlushAt", s.toInt()) }
                "premium" -> slider(ctx, "premium", contentLeft, y, w, mouseX, mouseY,
                    "§7Premium: รอบสั้นลงกี่ %", c.premiumSpeedPercent.toDouble(), 0.0, 90.0, 5.0,
                    { n -> if (n <= 0.0) "ปิดอยู่" else "${AzUi.num(n)}%" }) { s -> AzClientState.set("cfg_set", "premiumSpeedPercent", s.toInt()) }
                "premiumNote" -> {
                    // The first matching case wins: a missing premium mod with a percent above
                    // zero shows the red warning, not the example.
                    val note = when {
                        !c.premiumAvailable && c.premiumSpeedPercent > 0 -> "§cไม่พบมอด sybelor — ตั้งไว้ก็ไม่มีผลกับใคร"
                        c.premiumSpeedPercent <= 0 -> "§8ปิดอยู่ — ทุกคนใช้เวลาเท่ากันตามที่ตั้งในแต่ละโซน"
                        else -> "§8เช่น รอบ 5:00 จะเหลือ ${AzUi.clock(300L * (100 - c.premiumSpeedPercent) / 100)} สำหรับคนมี Premium"
                    }
                    ctx.method_51433(field_22793, AzUi.trimW(note, w), contentLeft, y + 1, 0xA8B0C0, false)
                }
                "pokemon" -> {
                    // The label follows the current value, and a click sends the inverse of the
                    // current cfg value.
                    toggle(ctx, contentLeft, y, 210, 16, mouseX, mouseY, !c.allowPokemon,
                        if (c.allowPokemon) "ปล่อยโปเกม่อนในโซนได้" else "โซนนี้ปล่อยโปเกม่อนไม่ได้") {
                        AzClientState.set("cfg_set", "allowPokemon", !c.allowPokemon)
                    }
                    // Starts 6 pixels past the 210-wide toggle and is trimmed to the remaining
                    // width of w - 220.
                    ctx.method_51433(field_22793, AzUi.trimW("§8เก็บอัตโนมัติตอนเข้าโซน", w - 220), contentLeft + 216,
                        AzUi.centerY(y, 16), 0x808080, false)
                }
                "subject" -> { ctx.method_51433(field_22793, "§7หัวข้อเมล", contentLeft, y + 3, 0xA8B0C0, false); subjectField.setBounds(contentLeft + 90, y, w - 90, 14); subjectField.render(ctx) }
                "body" -> { ctx.method_51433(field_22793, "§7เนื้อเมล", contentLeft, y + 3, 0xA8B0C0, false); bodyField.setBounds(contentLeft + 90, y, w - 90, 14); bodyField.render(ctx) }
                "sound" -> {
                    ctx.method_51433(field_22793, "§7เสียงตอนได้รางวัล", contentLeft, y + 3, 0xA8B0C0, false)
                    // The field ends at w - 70, leaving room for Test at w - 66 to w - 36 and Def
                    // at w - 34 to w.
                    soundField.setBounds(contentLeft + 90, y, w - 160, 14); soundField.render(ctx)
                    button(ctx, contentLeft + w - 66, y, 30, 14, mouseX, mouseY, 0xAA22324E.toInt(), "Test") {
                        // Plays the text as typed, even if it has not been committed yet.
                        status = if (AzUi.playIdSafe(soundField.text)) "§aเล่นเสียงแล้ว" else "§cไม่มีเสียงนี้ในเกม — ตรวจ id อีกที"
                    }
                    button(ctx, contentLeft + w - 34, y, 34, 14, mouseX, mouseY, 0xBB3A4056.toInt(), "Def") {
                        // Sends the "*default*" marker as rewardSound instead of a sound id.
                        AzClientState.set("cfg_set", "rewardSound", "*default*"); status = "§aใช้เสียงมาตรฐานแล้ว"
                    }
                }
                "hint" -> ctx.method_51433(field_22793,
                    AzUi.trimW("§8กด Enter ในช่องพิมพ์เพื่อบันทึก · {zone} {count} ใช้ได้ในเนื้อเมล", w),
                    contentLeft, y + 4, 0x808080, false)
            }
            y += h
        }
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        button(ctx, contentRight - 80, footerY, 80, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        var hit = false
        // All three fields are called even after one reports a hit, unlike keysHandled, which
        // stops at the first field that handles the key.
        if (subjectField.mouseClicked(mouseX, mouseY)) hit = true
        if (bodyField.mouseClicked(mouseX, mouseY)) hit = true
        if (soundField.mouseClicked(mouseX, mouseY)) hit = true
        return hit
    }

    override fun keysHandled(keyCode: Int): Boolean =
        subjectField.keyPressed(keyCode) || bodyField.keyPressed(keyCode) || soundField.keyPressed(keyCode)

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (subjectField.charTyped(chr)) return true
        if (bodyField.charTyped(chr)) return true
        if (soundField.charTyped(chr)) return true
        // A character none of the fields takes falls through to the base screen.
        return super.method_25400(chr, modifiers)
    }
}
