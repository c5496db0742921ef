/*
 * A screen that shows the party on a DcPartyGrid and lets the player assign one entry to a nest
 * slot, identified by nestIndex and slot. init computes a scale and a centred panel origin. Render
 * and click handling both divide the mouse position by that scale, so the grid, the Back button
 * and the hit-tests share one coordinate space. Clicking an unbreedable entry does not pick it; it
 * shows a timed notice instead. Clicking any other entry hands its uuid to a DaycareScreen parent
 * or sends it to the server, then returns to parent.
 */
package dev.melriria.client

import dev.melriria.network.SetParentPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Parent picker: choose one of your party Pokémon on the [DcPartyGrid]. Selecting an eligible Pokémon
 * sends [SetParentPayload] (or hands it to a [DaycareScreen] parent); an Unbreedable one is rejected with
 * a player message.
 */
@Environment(EnvType.CLIENT)
class PokemonSelectorScreen(private val nestIndex: Int, private val slot: Int, private val parent: class_437) :
    class_437(class_2561.method_43470("Select Pokémon")) {

    /**
     * Panel size and padding are in scaled pixels, not screen pixels.
     */
    companion object { private const val PAD = 14; private const val W = 260; private const val H = 250 }

    /**
     * Set in init, and used by both rendering and clicks to convert real mouse coordinates.
     */
    private var sc: Float = 1f
    private var panelX = 0
    private var panelY = 0
    /**
     * Rewritten on every frame from DcPartyGrid.draw, and read afterwards for the tooltip. It is
     * -1 when nothing is hovered.
     */
    private var hovered = -1
    /**
     * Epoch milliseconds until which the unbreedable notice is shown. A value of 0 means it is
     * hidden.
     */
    private var noticeUntil = 0L

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        // scale the whole panel down so it fits the screen; drawing and clicks share this scaled space
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        // Centres the panel within the scaled screen. For example, a width of 400 at scale 1 gives
        // (400 - 260) / 2 = 70.
        panelX = ((field_22789 / sc).toInt() - W) / 2
        panelY = ((field_22790 / sc).toInt() - H) / 2
    }

    /**
     * Centres the 212 px grid inside the 260 px panel, which is a 24 px inset.
     */
    private val gridLeft get() = panelX + (W - DcPartyGrid.W) / 2
    private val gridTop get() = panelY + PAD + 30
    /**
     * Holds x, y, width and height for a 90×18 button centred at the bottom, at y = panelY + 218.
     */
    private val backRect get() = intArrayOf(panelX + W / 2 - 45, panelY + H - PAD - 18, 90, 18)
    /**
     * Read live, so the grid reflects the latest ClientDaycareState list on every frame and every
     * click.
     */
    private val list get() = ClientDaycareState.pokemonList

    override fun method_25394(context: class_332, realMouseX: Int, realMouseY: Int, delta: Float) {
        method_25420(context, realMouseX, realMouseY, delta)
        context.method_51448().method_22903()
        context.method_51448().method_22905(sc, sc, 1f)
        // Converts the mouse into the scaled space so hover tests match the scaled drawing.
        val mouseX = (realMouseX / sc).toInt()
        val mouseY = (realMouseY / sc).toInt()
        GameUi.panel(context, panelX, panelY, W, H)
        GameUi.title(context, field_22793, "NEST ${nestIndex + 1} · SLOT ${slot + 1}", panelX + W / 2, panelY + PAD)
        hovered = DcPartyGrid.draw(context, gridLeft, gridTop, list, mouseX, mouseY, /* drawSprites = */ true)

        val b = backRect
        // The notice sits 12 px above the Back button and disappears once the 3 s window set in
        // the click handler passes.
        if (System.currentTimeMillis() < noticeUntil) {
            val t = field_22793.method_27523("\u0e42\u0e1b\u0e40\u0e01\u0e21\u0e48\u0e2d\u0e19\u0e15\u0e31\u0e27\u0e19\u0e35\u0e49\u0e16\u0e39\u0e01 Unbreed \u0e1c\u0e2a\u0e21\u0e1e\u0e31\u0e19\u0e18\u0e38\u0e4c\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49", W - PAD * 2)
            GameUi.centerText(context, field_22793, t, panelX, b[1] - 12, W, 7, 0xD04A42)
        }
        GameUi.button(context, field_22793, b[0], b[1], b[2], b[3], "Back", GameUi.Style.SECONDARY, mouseX, mouseY)
        // The pose is popped before the tooltip, so the tooltip uses real mouse coordinates at
        // normal size.
        context.method_51448().method_22909()
        // unscaled tooltip
        list.getOrNull(hovered)?.let { pkm ->
            val lines = DcPartyGrid.tooltip(pkm, withHeld = true)
            // Unbreedable entries get one extra line appended after the shared tooltip lines.
            if (pkm.unbreedable) lines.add(class_2561.method_43470("\u00a7c\u0e42\u0e1b\u0e40\u0e01\u0e21\u0e48\u0e2d\u0e19\u0e15\u0e31\u0e27\u0e19\u0e35\u0e49\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e1c\u0e2a\u0e21\u0e1e\u0e31\u0e19\u0e18\u0e38\u0e4c\u0e44\u0e14\u0e49"))
            context.method_51434(field_22793, lines, realMouseX, realMouseY)
        }
    }

    override fun method_25402(realMouseX: Double, realMouseY: Double, button: Int): Boolean {
        // convert the click into the scaled coordinate space
        val mx = realMouseX / sc
        val my = realMouseY / sc
        val b = backRect
        // Back is tested before the grid. Only the left button is handled here, and other buttons
        // fall through to the default handler.
        if (button == 0 && mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) {
            DaycareSounds.click(); class_310.method_1551().method_1507(parent); return true
        }
        val idx = DcPartyGrid.hit(gridLeft, gridTop, mx, my)
        if (button == 0 && idx >= 0) {
            // A click on an empty cell is consumed and does nothing.
            val pkm = list.getOrNull(idx) ?: return true
            // Rejects the pick, plays the error sound and shows the notice for 3000 ms. The screen
            // stays open.
            if (pkm.unbreedable) { DaycareSounds.error(); noticeUntil = System.currentTimeMillis() + 3000; return true }
            DaycareSounds.click()
            // When opened from a DaycareScreen, hand the pick back to it; otherwise send it directly.
            val pp = parent
            if (pp is DaycareScreen) pp.onParentPicked(nestIndex, slot, pkm.uuid)
            else ClientPlayNetworking.send(SetParentPayload(nestIndex, slot, pkm.uuid))
            // After either route, control returns to parent.
            class_310.method_1551().method_1507(parent)
            return true
        }
        return super.method_25402(realMouseX, realMouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape goes back to parent instead of the default close handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { DaycareSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
