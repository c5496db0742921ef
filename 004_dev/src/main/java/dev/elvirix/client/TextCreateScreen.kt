/*
 * Edits holo text in four single-line fields of up to 120 characters each, prefilled from the
 * existing placement when placementId names one. OK joins the fields with newlines after dropping
 * blank fields at the end. If that text is not blank, it either replaces the placement's text and
 * syncs it, or, when placementId is null, asks ImageEditController to create a new text. Blank
 * text, Cancel and Esc all return to parent without sending anything.
 */
package dev.elvirix.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Writes a holo text, one field a line (§ or & colour codes): a new one ([placementId] null) is put
 * two blocks in front of the player, facing them; an existing one gets its text replaced.
 */
@Environment(EnvType.CLIENT)
class TextCreateScreen(
    private val parent: class_437?,
    private val placementId: String?,
) : class_437(class_2561.method_43470("Holo Text")) {
    private val pw = 300; private val ph = 150
    /**
     * Getters, so the panel and buttons follow the current screen size on every use.
     */
    private val px get() = (field_22789 - pw) / 2; private val py get() = (field_22790 - ph) / 2
    private val lines = ArrayList<class_342>()

    /**
     * Looked up fresh in the manifest each call; null when placementId is null or no placement has
     * that id now.
     */
    private fun placement() = placementId?.let { id -> ImageClientState.manifest.placements.firstOrNull { it.id == id } }

    /**
     * The fields are cleared and rebuilt from the placement's current text each time this runs.
     */
    override fun method_25426() {
        super.method_25426()
        // Only the first four lines get a field, and commit writes back only what the fields hold.
        val old = placement()?.text?.split('\n') ?: emptyList()
        lines.clear()
        for (i in 0 until 4) {
            val f = class_342(field_22793, px + 20, py + 24 + i * 20, pw - 40, 16, class_2561.method_43470(""))
            f.method_1880(120); f.method_1852(old.getOrElse(i) { "" })
            method_37063(f); lines += f
        }
        // Starts with the first line focused, so typing goes there at once.
        method_48265(lines[0])
    }

    override fun method_25421() = false

    private fun commit() {
        // Only trailing blank fields are dropped: fields "a", "", "b", "" give "a\n\nb".
        val text = lines.map { it.method_1882() }.dropLastWhile { it.isBlank() }.joinToString("\n")
        val mc = class_310.method_1551()
        if (text.isNotBlank()) {
            val p = placement()
            // When placementId is set but no placement matches any more, nothing is sent and the
            // screen just closes.
            if (p != null) { p.text = text; ImageEditController.applyAndSync(p) }
            else if (placementId == null) ImageEditController.newText(text)
        }
        mc.method_1507(parent)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        ImageUi.panel(context, px, py, pw, ph)
        GameUi.title(context, field_22793, if (placementId == null) "NEW HOLO TEXT" else "EDIT HOLO TEXT", px + pw / 2, py + 3)
        ImageUi.btn(context, field_22793, px + 20, py + ph - 26, 90, 18, "§aOK", 0x99225522.toInt(), 0xCC44AA44.toInt(), mouseX, mouseY)
        ImageUi.btn(context, field_22793, px + pw - 110, py + ph - 26, 90, 18, "§7Cancel", 0x99333344.toInt(), 0xCC555577.toInt(), mouseX, mouseY)
        // The base screen draws the text fields after the panel, so they sit on top of it.
        super.method_25394(context, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = mouseX.toInt(); val my = mouseY.toInt()
            // These hit rectangles repeat the ones the OK and Cancel buttons are drawn with, and
            // must change with them.
            if (ImageUi.hit(px + 20, py + ph - 26, 90, 18, mx, my)) { commit(); return true }
            if (ImageUi.hit(px + pw - 110, py + ph - 26, 90, 18, mx, my)) { class_310.method_1551().method_1507(parent); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
