/*
 * Client-side admin form that collects a Pokemon name, a minimum perfect IV count, a buy price and
 * an alpha percentage for one category, then sends them to the server as a single
 * AdminAddPokemonPayload. Setup centres a fixed-size panel and lays out four text fields and two
 * buttons inside it. The render pass draws labels at matching offsets. Submit checks the fields
 * and stores any error in notice for rendering; on success it sends the payload and returns to the
 * parent screen, as the cancel button and Escape do without sending.
 */
package dev.lanvenix.client

import dev.lanvenix.network.AdminAddPokemonPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class AddPokemonScreen(
    private val categoryId: String,
    private val parent: class_437,
) : class_437(class_2561.method_43470("§aเพิ่มโปเกม่อน")) {

    companion object {
        const val PANEL_W = 260
        const val PANEL_H = 220
        const val PAD = 16
    }

    private var panelX = 0
    private var panelY = 0
    private lateinit var nameField: class_342
    private lateinit var ivField: class_342
    private lateinit var priceField: class_342
    private lateinit var alphaField: class_342
    private var notice = ""

    override fun method_25426() {
        super.method_25426()
        // Both field and label rows are placed relative to this origin, so each label sits 10
        // pixels above its field (label at panelY + 24, field at panelY + 34).
        panelX = (field_22789 - PANEL_W) / 2
        panelY = (field_22790 - PANEL_H) / 2

        val fieldX = panelX + PAD
        val fieldW = PANEL_W - PAD * 2

        // Pokemon name
        nameField = class_342(field_22793, fieldX, panelY + 34, fieldW, 16, class_2561.method_43470("name")).apply {
            method_1880(64)
            method_47404(class_2561.method_43470("§8เช่น greninja"))
        }
        method_37063(nameField)

        // Min Perfect IVs (0-6)
        ivField = class_342(field_22793, fieldX, panelY + 68, fieldW, 16, class_2561.method_43470("iv")).apply {
            // A one-character limit lets only a single digit be typed; submit still clamps the
            // value to 0..6.
            method_1880(1)
            method_1852("0")
            method_47404(class_2561.method_43470("§80-6"))
        }
        method_37063(ivField)

        // Price
        priceField = class_342(field_22793, fieldX, panelY + 102, fieldW, 16, class_2561.method_43470("price")).apply {
            method_1880(12)
            method_47404(class_2561.method_43470("§8ราคาซื้อ"))
        }
        method_37063(priceField)

        // Alpha %
        alphaField = class_342(field_22793, fieldX, panelY + 136, fieldW, 16, class_2561.method_43470("alpha")).apply {
            method_1880(3)
            method_1852("0")
            method_47404(class_2561.method_43470("§80-100"))
        }
        method_37063(alphaField)

        // With PANEL_H 220 the buttons start at panelY + 184. Each is 228 / 2 - 4 = 110 wide, and
        // the second starts at fieldX + 118, which leaves an 8-pixel gap.
        val btnY = panelY + PANEL_H - PAD - 20
        method_37063(
            class_4185.method_46430(class_2561.method_43470("§a✔ เพิ่ม")) { submit() }
                .method_46434(fieldX, btnY, fieldW / 2 - 4, 20).method_46431()
        )
        method_37063(
            class_4185.method_46430(class_2561.method_43470("§c✖ ยกเลิก")) { class_310.method_1551().method_1507(parent) }
                .method_46434(fieldX + fieldW / 2 + 4, btnY, fieldW / 2 - 4, 20).method_46431()
        )
    }

    private fun submit() {
        val name = nameField.method_1882().trim()
        if (name.isBlank()) { notice = "§cใส่ชื่อโปเกม่อนก่อน"; return }
        // Unparsable IV text quietly becomes 0 and "9" becomes 6, whereas a bad price stops
        // submission.
        val iv = ivField.method_1882().trim().toIntOrNull()?.coerceIn(0, 6) ?: 0
        // The price must parse and be positive; "abc" or "0" sets notice and returns without
        // sending anything.
        val price = priceField.method_1882().trim().toDoubleOrNull() ?: run { notice = "§cใส่ราคาซื้อให้ถูกต้อง"; return }
        if (price <= 0.0) { notice = "§cใส่ราคาซื้อให้ถูกต้อง"; return }
        // Same lenient handling as IV: "150" becomes 100 and blank becomes 0.
        val alpha = alphaField.method_1882().trim().toIntOrNull()?.coerceIn(0, 100) ?: 0
        ClientPlayNetworking.send(AdminAddPokemonPayload(categoryId, name, iv, price, alpha))
        // The screen closes right after sending, so notice only ever shows validation failures.
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25421() = false

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        GameUi.panel(context, panelX, panelY, PANEL_W, PANEL_H)
        GameUi.title(context, field_22793, "ADD POKEMON", panelX + PANEL_W / 2, panelY + 4)

        val lx = panelX + PAD
        context.method_25303(field_22793, "§7ชื่อโปเกม่อน:", lx, panelY + 24, 0xAAAAAA)
        context.method_25303(field_22793, "§7Min Perfect IV (0-6):", lx, panelY + 58, 0xAAAAAA)
        context.method_25303(field_22793, "§7ราคาซื้อ:", lx, panelY + 92, 0xAAAAAA)
        context.method_25303(field_22793, "§7Alpha % (0 = ปิด):", lx, panelY + 126, 0xAAAAAA)

        // Widgets are drawn after the panel and labels so they appear on top, and the notice is
        // drawn last.
        super.method_25394(context, mouseX, mouseY, delta)

        if (notice.isNotBlank()) {
            context.method_25300(field_22793, notice, panelX + PANEL_W / 2, panelY + 160, 0xFFFFFF)
        }
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the GLFW Escape key; pressing it returns to parent and consumes the key.
        if (keyCode == 256) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
