/*
 * Builds an editor for one gacha entry, chosen by its index in ClientGacha.config, and changes
 * that entry's fields in place. Init lays out every clickable area as an [x, y, width, height]
 * array relative to a centred panel. Render and the click handler both read those same arrays, so
 * the drawn buttons and the hit areas always match. A click on a slider track sets the dragging
 * field, drag events then keep updating that slider, and releasing the left button clears it. Only
 * the height-offset and key buttons call ClientGacha.sendSave; the other controls just change the
 * local config object.
 */
package dev.garbevan.client.screens

import dev.garbevan.client.ClientGacha
import dev.garbevan.config.Gacha
import dev.garbevan.network.GachaActionPayload
import dev.melrito.client.GameUi
import kotlin.math.roundToInt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_437
import net.minecraft.class_332

/**
 * Per-gacha settings: key-item set/get buttons, auto-animation toggle, an
 * extra command field, cooldown and height-offset −/+ rows, and item/pokemon
 * size sliders.
 */
@Environment(EnvType.CLIENT)
class GachaSettingsScreen(private val parent: class_437, private val gachaIdx: Int) :
    class_437(class_2561.method_43470("Gacha Settings")) {

    /**
     * Looks the entry up again on each call and gets null if the index is out of range, so a
     * shorter gacha list makes render close the screen.
     */
    private fun gacha(): Gacha? = ClientGacha.config.gachas.getOrNull(gachaIdx)

    private val panelW = 340
    private val panelH = 348
    /**
     * Top-left corner of the panel, set in init; stays zero until init runs.
     */
    private var px = 0
    private var py = 0

    /**
     * Both sliders share this range, and values are clamped to it when drawn and when read from
     * the mouse.
     */
    private val minV = 0.1
    private val maxV = 5.0
    private var trackX = 0
    private val trackW = 150

    /**
     * Each button is stored as [x, y, width, height]. They are placeholders until init fills them
     * in, and the arrays are passed straight to Ui.button and Ui.hit.
     */
    private var bSetKey = IntArray(4)
    private var bGetKey = IntArray(4)
    private var bAuto = IntArray(4)
    private var bCmd = IntArray(4)
    private var bBack = IntArray(4)
    // cooldown (0.5 per click) and height-offset (0.1 per click) −/+ buttons
    private var bCdMinus = IntArray(4)
    private var bCdPlus = IntArray(4)
    private var bRhMinus = IntArray(4)
    private var bRhPlus = IntArray(4)
    private var bNhMinus = IntArray(4)
    private var bNhPlus = IntArray(4)

    private var itemTrackY = 0
    private var pokeTrackY = 0
    /**
     * Set by a click on a track, read by the drag handler, and reset to 0 when the left button is
     * released.
     */
    private var dragging = 0 // 1 item, 2 pokemon

    /**
     * Centres the panel and recomputes every area from px/py, so a resize moves them all together.
     * For example, bw = (340 - 32 - 6) / 2 = 151, so Set Key spans px+16..px+167 and Get Key spans
     * px+173..px+324.
     */
    override fun method_25426() {
        px = (field_22789 - panelW) / 2
        py = (field_22790 - panelH) / 2
        trackX = px + 130
        val gap = 6
        val bw = (panelW - 32 - gap) / 2
        bSetKey = intArrayOf(px + 16, py + 40, bw, 18)
        bGetKey = intArrayOf(px + 16 + bw + gap, py + 40, bw, 18)
        bAuto = intArrayOf(px + 16, py + 64, panelW - 32, 18)

        bCmd = intArrayOf(px + 16, py + 100, panelW - 32, 18)

        // one row per value: label, then −, value (centred at 195), then +
        bCdMinus = intArrayOf(px + 150, py + 148, 20, 16)
        bCdPlus  = intArrayOf(px + 220, py + 148, 20, 16)
        bRhMinus = intArrayOf(px + 150, py + 170, 20, 16)
        bRhPlus  = intArrayOf(px + 220, py + 170, 20, 16)
        bNhMinus = intArrayOf(px + 150, py + 192, 20, 16)
        bNhPlus  = intArrayOf(px + 220, py + 192, 20, 16)

        // Both tracks are 14 px tall and start at trackX; only their rows differ.
        itemTrackY = py + 224
        pokeTrackY = py + 260
        // Sits 26 px above the bottom edge, at py+322.
        bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
    }

    private fun itemTrack() = intArrayOf(trackX, itemTrackY, trackW, 14)
    private fun pokeTrack() = intArrayOf(trackX, pokeTrackY, trackW, 14)

    /**
     * Maps a value to a pixel. For example, 2.55 gives (2.45 / 4.9) * 150 = 75, so the thumb is at
     * trackX+75; toInt truncates toward zero.
     */
    private fun thumbX(v: Double): Int = trackX + (((v - minV) / (maxV - minV)) * trackW).toInt()

    /**
     * Does the reverse of thumbX, clamps to the track, and rounds to a tenth. For example, mx =
     * trackX+100 gives f ≈ 0.667, raw ≈ 3.367, which is stored as 3.4.
     */
    private fun valueFromX(mx: Double): Double {
        val f = ((mx - trackX) / trackW).coerceIn(0.0, 1.0)
        val raw = minV + f * (maxV - minV)
        return (raw * 10).roundToInt() / 10.0
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25420(ctx, mouseX, mouseY, delta)
        Ui.panel(ctx, px, py, panelW, panelH)

        // The panel background is drawn before this check, and the screen then closes at once when
        // the entry is gone.
        val g = gacha() ?: run { method_25419(); return }

        val name = Ui.trimEllipsis(field_22793, g.name, 150).uppercase()
        GameUi.title(ctx, field_22793, "SETTINGS — $name", px + panelW / 2, py + 8)

        // Key status depends only on whether keyItemNbt is blank.
        val keyState = if (g.keyItemNbt.isNotBlank()) "§a\u0e15\u0e31\u0e49\u0e07\u0e41\u0e25\u0e49\u0e27" else "§c\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e15\u0e31\u0e49\u0e07"
        ctx.method_27535(field_22793, Ui.colorize("§7Key item ($keyState) §8— \u0e16\u0e37\u0e2d\u0e44\u0e2d\u0e40\u0e17\u0e21\u0e43\u0e19\u0e21\u0e37\u0e2d\u0e41\u0e25\u0e49\u0e27\u0e01\u0e14 Set:"), px + 16, py + 30, 0xAAAAAA)
        Ui.button(ctx, field_22793, bSetKey, "§eSet Key (Hand)", mouseX, mouseY, 0xCC6A5A1A.toInt())
        Ui.button(ctx, field_22793, bGetKey, "§aGet Key", mouseX, mouseY, 0xCC1F4D1F.toInt())
        val autoLbl = "Auto Animation: " + if (g.autoAnimation) "§aON" else "§cOFF"
        // The button colour follows the same flag as its label.
        Ui.button(ctx, field_22793, bAuto, autoLbl, mouseX, mouseY, if (g.autoAnimation) 0xCC1F4D1F.toInt() else 0xFF27272C.toInt())

        // A blank command shows a placeholder; otherwise the text is cut to 280 px (panelW - 60).
        val cmdShown = if (g.animationCommand.isBlank()) "§8(\u0e44\u0e21\u0e48\u0e21\u0e35)" else "§f" + Ui.trimEllipsis(field_22793, g.animationCommand, panelW - 60)
        ctx.method_27535(field_22793, Ui.colorize("§7Extra Command §8(\u0e15\u0e2d\u0e19\u0e2a\u0e38\u0e48\u0e21) {player} {gacha} {x} {y} {z}:"), px + 16, py + 90, 0xAAAAAA)
        Ui.button(ctx, field_22793, bCmd, cmdShown, mouseX, mouseY)
        ctx.method_27535(field_22793, Ui.colorize("§8\u0e2d\u0e19\u0e34\u0e40\u0e21\u0e0a\u0e31\u0e48\u0e19: \u0e2d\u0e48\u0e32\u0e19\u0e04\u0e27\u0e32\u0e21\u0e22\u0e32\u0e27\u0e2d\u0e31\u0e15\u0e42\u0e19\u0e21\u0e31\u0e15\u0e34 (\u0e43\u0e2b\u0e49\u0e23\u0e32\u0e07\u0e27\u0e31\u0e25\u0e15\u0e2d\u0e19\u0e08\u0e1a) \u00b7 Auto = armourers play interact"), px + 16, py + 129, 0x888888)

        // cooldown and height offsets: −/+ rows
        ctx.method_27535(field_22793, Ui.colorize("§7Cooldown (\u0e27\u0e34\u0e19\u0e32\u0e17\u0e35 \u0e2b\u0e25\u0e31\u0e07\u0e2d\u0e19\u0e34\u0e40\u0e21\u0e0a\u0e31\u0e48\u0e19\u0e08\u0e1a):"), px + 16, py + 151, 0xAAAAAA)
        Ui.button(ctx, field_22793, bCdMinus, "§c−", mouseX, mouseY)
        // The value is centred at px+195, midway between the − button (px+150..170) and the +
        // button (px+220..240).
        ctx.method_27534(field_22793, Ui.colorize("§f" + fmt(g.cooldownSeconds)), px + 195, py + 152, 0xFFFFFF)
        Ui.button(ctx, field_22793, bCdPlus, "§a+", mouseX, mouseY)
        ctx.method_27535(field_22793, Ui.colorize("§7Reward Height (\u0e1a\u0e25\u0e47\u0e2d\u0e04):"), px + 16, py + 173, 0xAAAAAA)
        Ui.button(ctx, field_22793, bRhMinus, "§c−", mouseX, mouseY)
        ctx.method_27534(field_22793, Ui.colorize("§f" + fmt(g.rewardYOffset)), px + 195, py + 174, 0xFFFFFF)
        Ui.button(ctx, field_22793, bRhPlus, "§a+", mouseX, mouseY)
        ctx.method_27535(field_22793, Ui.colorize("§7Name Height (\u0e1a\u0e25\u0e47\u0e2d\u0e04):"), px + 16, py + 195, 0xAAAAAA)
        Ui.button(ctx, field_22793, bNhMinus, "§c−", mouseX, mouseY)
        ctx.method_27534(field_22793, Ui.colorize("§f" + fmt(g.nameYOffset)), px + 195, py + 196, 0xFFFFFF)
        Ui.button(ctx, field_22793, bNhPlus, "§a+", mouseX, mouseY)

        slider(ctx, "§7Item Size", g.itemScale, itemTrack(), mouseX, mouseY)
        slider(ctx, "§7Pokemon Size", g.pokemonScale, pokeTrack(), mouseX, mouseY)

        Ui.button(ctx, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        // Super render runs last, so any child widgets are drawn on top of the custom panel.
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    /**
     * Draws the label, then the full faint track, then the filled part up to the thumb, then a 5
     * px thumb with a border, and finally the value text to the right.
     */
    private fun slider(ctx: class_332, label: String, value: Double, tr: IntArray, mouseX: Int, mouseY: Int) {
        ctx.method_27535(field_22793, Ui.colorize(label), px + 16, tr[1] + 3, 0xFFFFFF)
        val lineY = tr[1] + tr[3] / 2
        ctx.method_25294(trackX, lineY - 1, trackX + trackW, lineY + 1, 0x33FFFFFF)
        // Clamping here affects only drawing; an out-of-range stored value is left as it is.
        val v = value.coerceIn(minV, maxV)
        val tx = thumbX(v)
        ctx.method_25294(trackX, lineY - 1, tx, lineY + 1, 0xFFF2C94C.toInt())
        ctx.method_25294(tx - 2, tr[1], tx + 3, tr[1] + tr[3], 0xFFF2C94C.toInt())
        Ui.border(ctx, tx - 2, tr[1], 5, tr[3], 0xFFC99A2E.toInt())
        ctx.method_27535(field_22793, Ui.colorize("§f" + fmt(v) + "x"), trackX + trackW + 8, tr[1] + 3, 0xFFFFFF)
    }

    /**
     * Whole numbers are built as the long value plus ".0", so 3.0 shows "3.0". Other values use
     * the default Double text, so 0.5 shows "0.5".
     */
    private fun fmt(v: Double): String = if (v == v.toLong().toDouble()) "${v.toLong()}.0" else "$v"

    /** Step a height offset by d (±2.0 cap, rounded to tenth). */
    private fun step(v: Double, d: Double): Double =
        (Math.round((v + d) * 10.0) / 10.0).coerceIn(-2.0, 2.0)

    /**
     * Only the left button is handled. The first area hit wins and consumes the click, and
     * anything else falls through to super.
     */
    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        if (b == 0) {
            val g = gacha() ?: return super.method_25402(mx, my, b)
            when {
                // Steps by 0.5 within 0..120, so pressing − at 0.0 leaves it at 0.0. No save is
                // sent here.
                Ui.hit(bCdMinus, mx, my) -> { g.cooldownSeconds = (g.cooldownSeconds - 0.5).coerceIn(0.0, 120.0); return true }
                Ui.hit(bCdPlus, mx, my) -> { g.cooldownSeconds = (g.cooldownSeconds + 0.5).coerceIn(0.0, 120.0); return true }
                // step rounds to a tenth and then caps at ±2, so 2.0 + 0.1 stays 2.0. Each change
                // is saved at once.
                Ui.hit(bRhMinus, mx, my) -> { g.rewardYOffset = step(g.rewardYOffset, -0.1); ClientGacha.sendSave(); return true }
                Ui.hit(bRhPlus, mx, my) -> { g.rewardYOffset = step(g.rewardYOffset, 0.1); ClientGacha.sendSave(); return true }
                Ui.hit(bNhMinus, mx, my) -> { g.nameYOffset = step(g.nameYOffset, -0.1); ClientGacha.sendSave(); return true }
                Ui.hit(bNhPlus, mx, my) -> { g.nameYOffset = step(g.nameYOffset, 0.1); ClientGacha.sendSave(); return true }
                // A click jumps the value to the cursor and also starts a drag, so further mouse
                // movement keeps adjusting the same slider.
                Ui.hit(itemTrack(), mx, my) -> { g.itemScale = valueFromX(mx); dragging = 1; return true }
                Ui.hit(pokeTrack(), mx, my) -> { g.pokemonScale = valueFromX(mx); dragging = 2; return true }
                Ui.hit(bAuto, mx, my) -> { g.autoAnimation = !g.autoAnimation; return true }
                // Set key uses the item held in hand.
                Ui.hit(bSetKey, mx, my) -> { ClientGacha.sendSave(); ClientPlayNetworking.send(GachaActionPayload("setkey", g.id, "")); return true }
                // The config is saved before the action payload is sent, so both calls go out in
                // that order for the entry's id.
                Ui.hit(bGetKey, mx, my) -> { ClientGacha.sendSave(); ClientPlayNetworking.send(GachaActionPayload("getkey", g.id, "")); return true }
                Ui.hit(bCmd, mx, my) -> {
                    // The callback writes into the captured entry g, so the new text appears when
                    // TextInputScreen returns here as its parent.
                    field_22787?.method_1507(
                        TextInputScreen(
                            this,
                            "Extra Command",
                            g.animationCommand,
                            256
                        ) { g.animationCommand = it }
                    )
                    return true
                }
                // Switches back to the screen passed in at construction.
                Ui.hit(bBack, mx, my) -> { field_22787?.method_1507(parent); return true }
            }
        }
        return super.method_25402(mx, my, b)
    }

    /**
     * Any button's drag updates the slider chosen at click time; it returns false without calling
     * super if the entry is gone.
     */
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        val g = gacha() ?: return false
        when (dragging) {
            1 -> { g.itemScale = valueFromX(mx); return true }
            2 -> { g.pokemonScale = valueFromX(mx); return true }
        }
        return super.method_25403(mx, my, b, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        // Releasing any other button leaves an active drag running.
        if (b == 0) dragging = 0
        return super.method_25406(mx, my, b)
    }

    override fun method_25421() = false
}
