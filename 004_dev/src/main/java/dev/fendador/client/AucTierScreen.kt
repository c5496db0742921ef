/*
 * Edits one auction rank held in a JsonObject, writing changes straight into that object. The name
 * and node fields are filled from the object once, on the first draw. Sliders and the buyout
 * toggle write their values as soon as they change. Text edits are written back only when the
 * screen is left through back or method_25419. Every write calls onChange. Drawing lays widgets
 * out from top to bottom by advancing y.
 */
package dev.fendador.client

import com.google.gson.JsonObject
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** แผงแก้ไขยศ — ชื่อ/node/ข้อจำกัด */
@Environment(EnvType.CLIENT)
class AucTierScreen(parent: class_437?, private val tier: JsonObject, private val onChange: () -> Unit) :
    AucBaseScreen("Auction · Rank", parent) {

    override fun panelWidth(): Int = 420

    override fun contentHeight(): Int = 215

    private val nameField = AucField(maxLength = 32, placeholder = "ชื่อยศ")
    private val nodeField = AucField(maxLength = 96, placeholder = "permission node (เว้นว่าง = ทุกคน)")
    /**
     * Makes seed run only once, so text the user has typed is not reset from the object on every
     * frame.
     */
    private var loaded = false

    private fun seed() {
        if (loaded) return
        loaded = true
        nameField.text = str("name", "")
        nodeField.text = str("node", "")
    }

    /**
     * A missing key makes get return null, and reading its value then throws. runCatching catches
     * that, so a missing key or a value of the wrong type yields the default d.
     */
    private fun str(k: String, d: String) = runCatching { tier.get(k).asString }.getOrDefault(d)
    private fun dbl(k: String, d: Double) = runCatching { tier.get(k).asDouble }.getOrDefault(d)
    private fun bool(k: String, d: Boolean) = runCatching { tier.get(k).asBoolean }.getOrDefault(d)

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        seed()
        val x = contentLeft
        val w = contentW
        var y = bodyTop

        context.method_51433(field_22793, "§7ชื่อยศ (โชว์ในจอลงประมูล)", x, y, 0xC8C8CC, false)
        y += 12
        nameField.setBounds(x, y, w, 18); nameField.render(context); y += 26

        context.method_51433(field_22793, "§7Permission node §8(เว้นว่าง = ทุกคน · พิมพ์ op = ระดับ OP)", x, y, 0xC8C8CC, false)
        y += 12
        nodeField.setBounds(x, y, w, 18); nodeField.render(context); y += 28

        // The value slider returns, plus a 2-pixel gap, advances y. The callback stores the value
        // truncated to an Int, so 37.9 is saved as 37.
        y += slider(context, "prio", x, y, w, mouseX, mouseY, "ลำดับความสำคัญ",
            dbl("priority", 0.0), 0.0, 100.0, 1.0) {
            tier.addProperty("priority", it.toInt()); onChange()
        } + 2
        y += slider(context, "lots", x, y, w, mouseX, mouseY, "ลงประมูลพร้อมกันได้",
            dbl("lots", 2.0), 0.0, 50.0, 1.0) {
            tier.addProperty("lots", it.toInt()); onChange()
        } + 2
        y += slider(context, "hours", x, y, w, mouseX, mouseY, "ตั้งเวลาได้สูงสุด (ชม.)",
            dbl("maxDurationHours", 24.0), 1.0, 168.0, 1.0) {
            tier.addProperty("maxDurationHours", it.toInt()); onChange()
        } + 2
        // ค่าธรรมเนียมเก็บเป็นทศนิยม ไม่ปัดเป็นจำนวนเต็ม
        y += slider(context, "fee", x, y, w, mouseX, mouseY, "ค่าธรรมเนียมลงประกาศ (%)",
            dbl("listingFeePercent", 1.0), 0.0, 50.0, 0.1) {
            tier.addProperty("listingFeePercent", it); onChange()
        } + 2

        y += 10
        // Read fresh on each frame, defaulting to true when absent. A click stores the negation of
        // the value read on that frame, so each click flips it.
        val buy = bool("canBuyout", true)
        button(context, x, y, w, 18, mouseX, mouseY, if (buy) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(),
            (if (buy) "§aเปิด" else "§7ปิด") + " §f· ตั้งราคาปิดทันทีได้") {
            tier.addProperty("canBuyout", !buy); onChange()
        }

        y += 30
        listOf(
            "§8ยศที่ลำดับสูงกว่าและผู้เล่นมี node นั้น จะชนะเสมอ",
            "§8ค่าธรรมเนียมจริง = มากกว่าระหว่าง % นี้ กับค่าขั้นต่ำในหน้าหลัก · 0% = ลงฟรี",
            "§8ภาษีเมื่อขายได้เป็นอัตรากลางของเซิร์ฟ ตั้งที่หน้าหลัก ไม่แยกตามยศ",
        ).forEach {
            context.method_51433(field_22793, AucUi.trimW(it, w), x, y, 0x8A8A92, false)
            y += 11
        }
    }

    private fun commitText() {
        // A blank name falls back to the default label. The node is stored trimmed and may be
        // empty.
        tier.addProperty("name", nameField.text.trim().ifBlank { "ยศ" })
        tier.addProperty("node", nodeField.text.trim())
        onChange()
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double): Boolean {
        // Clicking one field unfocuses the other, so typed input reaches only one field.
        if (nameField.mouseClicked(mouseX, mouseY)) { nodeField.focused = false; return true }
        if (nodeField.mouseClicked(mouseX, mouseY)) { nameField.focused = false; return true }
        return false
    }

    /**
     * The name field gets the key first. The node field sees the key only if the name field did
     * not handle it.
     */
    override fun keysHandled(keyCode: Int): Boolean = nameField.keyPressed(keyCode) || nodeField.keyPressed(keyCode)

    override fun charsHandled(chr: Char): Boolean = nameField.charTyped(chr) || nodeField.charTyped(chr)

    /**
     * The text is committed before the base class runs, so edits reach tier and onChange before
     * the screen changes.
     */
    override fun back() { commitText(); super.back() }

    /**
     * The same commit as back, on this second exit path.
     */
    override fun method_25419() { commitText(); super.method_25419() }
}
