/*
 * A modal screen for entering one number, bounded by min and max. It draws a centred panel with a
 * text field and OK and Cancel buttons. OK or Enter parses the text, clamps it, passes it to
 * onCommit and returns to parent. Cancel or Escape returns to parent without calling onCommit.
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

@Environment(EnvType.CLIENT)
class NumberInputScreen(
    private val parent: class_437?,
    private val label: String,
    private val initial: String,
    private val min: Float,
    private val max: Float,
    private val onCommit: (Float) -> Unit,
) : class_437(class_2561.method_43470("Number Input")) {
    private val pw = 240; private val ph = 96
    /**
     * These are getters, so the panel is recentred from the current screen size on every access,
     * including after a resize.
     */
    private val px get() = (field_22789 - pw) / 2; private val py get() = (field_22790 - ph) / 2
    /**
     * Stays null until the init override builds the field.
     */
    private var field: class_342? = null

    override fun method_25426() {
        super.method_25426()
        // Creating the field in init and registering it there means it is rebuilt whenever the
        // screen is initialised. The field starts with the initial text.
        field = class_342(field_22793, px + 20, py + 40, pw - 40, 16, class_2561.method_43470(""))
            .also { it.method_1880(12); it.method_1852(initial); method_37063(it); method_48265(it) }
    }

    override fun method_25421() = false

    private fun commit() {
        // Trimming and turning ',' into '.' lets "2,5" parse as 2.5.
        val v = field?.method_1882()?.trim()?.replace(',', '.')?.toFloatOrNull()
        // Text that does not parse skips onCommit, but the screen still returns to parent. A value
        // of 15 with max 10 is committed as 10.
        if (v != null) onCommit(v.coerceIn(min, max))
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        ImageUi.panel(context, px, py, pw, ph)
        GameUi.title(context, field_22793, label.uppercase(), px + pw / 2, py + 3)
        context.method_25300(field_22793, "§7ช่วง ${fmt(min)} ถึง ${fmt(max)}", px + pw / 2, py + 25, 0xFFFFFF)
        ImageUi.btn(context, field_22793, px + 20, py + ph - 28, 90, 18, "§aOK", 0x99225522.toInt(), 0xCC44AA44.toInt(), mouseX, mouseY)
        ImageUi.btn(context, field_22793, px + pw - 110, py + ph - 28, 90, 18, "§7Cancel", 0x99333344.toInt(), 0xCC555577.toInt(), mouseX, mouseY)
        // The super call comes last, so widgets registered in init draw over the panel.
        super.method_25394(context, mouseX, mouseY, delta)
    }

    /**
     * Whole values print without decimals, so 5.0 shows as "5" and 0.25 as "0.25".
     */
    private fun fmt(v: Float) = if (v == v.toInt().toFloat()) "${v.toInt()}" else "%.2f".format(v)

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = mouseX.toInt(); val my = mouseY.toInt()
            // These hit boxes repeat the button rectangles from the render method, so any change
            // to the layout must be made in both places.
            if (ImageUi.hit(px + 20, py + ph - 28, 90, 18, mx, my)) { commit(); return true }
            if (ImageUi.hit(px + pw - 110, py + ph - 28, 90, 18, mx, my)) { class_310.method_1551().method_1507(parent); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { commit(); return true }
            GLFW.GLFW_KEY_ESCAPE -> { class_310.method_1551().method_1507(parent); return true }
        }
        // Other keys fall through to super, so typing still reaches the text field.
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
