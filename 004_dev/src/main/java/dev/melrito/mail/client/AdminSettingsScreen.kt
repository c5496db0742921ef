/*
 * Edits the mail system's admin texts and retention days in a centered panel, then sends them to
 * the server. The fields are built once from the client's cached admin data and positioned in
 * init. They are drawn in render and receive clicks, keys and typed characters through one shared
 * HFields group. The Save button's hover flag is set while rendering and read on the next click,
 * so a save needs a click over the button as last drawn. Save and Escape both return to the parent
 * screen, but only Save sends anything.
 */
package dev.melrito.mail.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.mail.AdminData
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class AdminSettingsScreen(private val parent: net.minecraft.class_437) :
    class_437(class_2561.method_43470("Mail Settings")) {

    private val fields = HFields()
    /**
     * Read once when the screen is built; if it is null every text field starts empty and the day
     * fields start at 7 and 30.
     */
    private val admin: AdminData? = MailClientState.admin

    private val webSubjectField = createField(64, admin?.webSubject ?: "")
    private val webBodyField = createField(256, admin?.webBody ?: "")
    private val subjectField = createField(64, admin?.overflowSubject ?: "")
    private val bodyField = createField(256, admin?.overflowBody ?: "")
    private val newMailField = createField(128, admin?.newMailMessage ?: "")
    private val claimHeaderField = createField(128, admin?.claimAllHeader ?: "")
    private val claimItemField = createField(128, admin?.claimItemLine ?: "")
    private val claimCurrencyField = createField(128, admin?.claimCurrencyLine ?: "")
    /**
     * Digit-only fields capped at four characters; the initial text is the stored number or the
     * default, so a null admin gives "7" here.
     */
    private val playerDaysField = createField(4, (admin?.playerMailDays ?: 7).toString(), digits = true)
    private val auditDaysField = createField(4, (admin?.auditRetentionDays ?: 30).toString(), digits = true)

    private var px = 0
    private var py = 0

    /**
     * Every field joins the same HFields group so render, click and key dispatch reach it;
     * position and width stay zero until init places it.
     */
    private fun createField(max: Int, init: String, digits: Boolean = false) =
        fields.add(HTextField(0, 0, 0, 14, maxLen = max, digitsOnly = digits).also { it.setValue(init) })

    override fun method_25426() {
        super.method_25426()
        // Recomputed on each init from the current screen size, so the panel stays centered; for
        // the 404-wide panel on a 1000-wide screen px is 298.
        px = (field_22789 - W) / 2
        py = (field_22790 - H) / 2
        val fw = W - PAD * 2
        // Each row is ROW pixels tall, with the label at y and its field 10 below. After eight
        // rows y is py+242, where both day fields share one line and their labels are drawn at
        // y+3.
        var y = py + PAD + 12
        place(webSubjectField, px + PAD, y + 10, fw); y += ROW
        place(webBodyField, px + PAD, y + 10, fw); y += ROW
        place(subjectField, px + PAD, y + 10, fw); y += ROW
        place(bodyField, px + PAD, y + 10, fw); y += ROW
        place(newMailField, px + PAD, y + 10, fw); y += ROW
        place(claimHeaderField, px + PAD, y + 10, fw); y += ROW
        place(claimItemField, px + PAD, y + 10, fw); y += ROW
        place(claimCurrencyField, px + PAD, y + 10, fw); y += ROW
        place(playerDaysField, px + PAD + 70, y, 44)
        place(auditDaysField, px + PAD + 180 + 80, y, 44)
    }

    private fun place(f: HTextField, x: Int, y: Int, w: Int) { f.x = x; f.y = y; f.w = w }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        this.method_25420(context, mouseX, mouseY, delta)
        MailUi.drawPanel(context, px, py, W, H, 0x3AC040FF, 0xC040FF)

        context.method_51433(this.field_22793, "\u2039 ESC", px + PAD, py + PAD - 4, 0x8A8A92, false)
        MailUi.title(context, "Mail Settings", px + W / 2, py + PAD - 4)

        var y = py + PAD + 12
        label(context, "§fWeb Subject", y); y += ROW
        label(context, "§fWeb Body §7({item})", y); y += ROW
        label(context, "§fAuto Subject §7({source})", y); y += ROW
        label(context, "§fAuto Body §7({source})", y); y += ROW
        label(context, "§fNew Mail Msg §7({count})", y); y += ROW
        label(context, "§fClaim All Header §7({count})", y); y += ROW
        label(context, "§fClaim Item Line §7({name} {amount} {mails})", y); y += ROW
        label(context, "§fClaim Money Line §7({amount} {mails})", y); y += ROW
        context.method_25303(this.field_22793, "§fMail Days", px + PAD, y + 3, 0xFFFFFF)
        context.method_25303(this.field_22793, "§fAudit Days", px + PAD + 180, y + 3, 0xFFFFFF)

        fields.render(context, this.field_22793)

        val saveHov = MailUi.button(context, px + W - PAD - 90, py + H - PAD - 18, 90, 18, mouseX, mouseY, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§fSave")
        if (saveHov) hovSave = true else hovSave = false

        super.method_25394(context, mouseX, mouseY, delta)
    }

    private var hovSave = false

    private fun label(context: class_332, text: String, y: Int): Int =
        context.method_25303(this.field_22793, text, px + PAD, y, 0xFFFFFF)

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Fields take the click first, so a click inside a field never also counts as pressing
        // Save.
        if (button == 0 && fields.click(mouseX, mouseY)) return true
        if (button == 0 && hovSave) {
            MailSounds.click()
            // Day fields that don't parse, such as an empty one, are sent as 7 and 30; the texts
            // are sent as typed.
            MailAdminNet.sendConfig(
                playerDaysField.text.toIntOrNull() ?: 7, auditDaysField.text.toIntOrNull() ?: 30,
                subjectField.text, bodyField.text, webSubjectField.text, webBodyField.text,
                newMailField.text, claimHeaderField.text, claimItemField.text, claimCurrencyField.text,
            )
            class_310.method_1551().method_1507(parent)
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Checked before the fields see the key, so Escape always closes and drops unsaved edits.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            MailSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true
        }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (fields.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    override fun method_25421() = false

    companion object {
        const val W = 404
        const val H = 304
        const val PAD = 14
        const val ROW = 27
    }
}
