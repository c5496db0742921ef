/*
 * Draws the admin panel: a player without op, or one whose admin data has not arrived, sees only a
 * notice, and an op sees a toggle row for datapack form changes. A click sends the inverted
 * current value through WkClientState.setConfig and shows a saved status. The switch itself is
 * read from WkClientState.admin on every frame, so it changes only when that state is updated.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** หน้า `Admin` — ใช้ได้เฉพาะ op; ปุ่มแต่ละปุ่มส่งค่าคอนฟิกไปที่ server */
@Environment(EnvType.CLIENT)
class WkAdminScreen(parent: class_437?) : WkBaseScreen("Admin", parent) {

    override fun panelWidth(): Int = 400
    override fun panelHeight(): Int = 200

    /** footer สูง 18 */
    override fun footerHeight(): Int = 18

    override fun drawBody(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val adm = WkClientState.admin
        if (adm == null || !adm.op) {
            context.method_25300(
                field_22793, "§c" + WkText.adminOpOnly,
                panelX + panelW / 2, contentTop + 20, 0xFFFFFF,
            )
            return
        }

        var y = contentTop + 4
        context.method_51433(
            field_22793, "§6" + WkText.adminFormSources,
            contentLeft, y, 0xFFFFFF, false,
        )
        y += 13

        // toggleRow returns its own height, so any row added after it starts below the help text.
        y += toggleRow(
            context, y, mouseX, mouseY,
            on = adm.showDatapackFormChanges,
            label = WkText.adminShowDatapackForms,
            help = WkText.adminShowDatapackFormsHelp,
        ) {
            // ส่งค่าที่สลับแล้วไปที่ server
            WkClientState.setConfig("showDatapackFormChanges", !adm.showDatapackFormChanges)
            // The status is set right after sending, without waiting for a reply.
            status = WkText.adminSaved
        }
    }

    /** สวิตช์ 1 ปุ่ม + คำอธิบายจางๆ ใต้ — คืนความสูงของแถวนี้ */
    private fun toggleRow(
        context: class_332,
        y: Int,
        mouseX: Int,
        mouseY: Int,
        on: Boolean,
        label: String,
        help: String,
        onClick: () -> Unit,
    ): Int {
        val stateTxt = if (on) WkText.adminOn else WkText.adminOff
        // Width is the state text plus 22 px, at least 56; the label is trimmed to fit the space
        // left of the button.
        val btnW = (WkUi.width(stateTxt) + 22).coerceAtLeast(56)
        button(
            context,
            contentRight - btnW, y, btnW, 16, mouseX, mouseY,
            if (on) 0xCC1EA64C.toInt() else 0xBB3A4056.toInt(),
            stateTxt,
        ) { onClick() }

        context.method_51433(
            field_22793,
            WkUi.trimW("§f$label", contentW - btnW - 8),
            contentLeft, y + 4, 0xFFFFFF, false,
        )

        var hy = y + 18
        val lines = field_22793.method_1728(class_2561.method_43470("§8$help"), contentW - 8)
        for (line in lines) {
            context.method_51430(field_22793, line, contentLeft, hy, 0x8A8A92, false)
            hy += 10
        }
        // Height is 18 for the switch line, 10 per wrapped help line, plus 6; e.g. two help lines
        // give 18 + 20 + 6 = 44.
        return hy + 6 - y
    }
}
