/*
 * Draws a centred matchmaking panel that switches on ClientRankState.matchFound between two views:
 * a searching view with a Cancel Search button, and a found view with both heads, ready states, a
 * countdown hint and a Ready toggle. method_25426 places the panel. Each render frame then draws
 * the panel, title, centre content and bottom button in that order, and the button step records
 * which button the mouse is over. The click handler reads those hover flags, so a click acts on
 * the layout from the last frame drawn. Cancel and Ready send CancelQueuePayload or
 * MatchReadyPayload and then update ClientRankState locally.
 */
package dev.braralin.client.screens

import dev.braralin.client.ClientRankState
import dev.braralin.client.HeadIcon
import dev.braralin.client.RankSounds
import dev.braralin.network.CancelQueuePayload
import dev.braralin.network.MatchReadyPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import java.util.UUID

/**
 * Matchmaking screen.
 * - Shows your head and the opponent's head (shows "???" while searching)
 * - Shows a VS label between them
 * - Ready system: once a match is found, both sides must press Ready before the countdown ends
 */
@Environment(EnvType.CLIENT)
class MatchmakingScreen : class_437(class_2561.method_43470("Matchmaking")), RankScreen {

    /**
     * Top-left corner of the panel, set in method_25426; it stays 0 until that runs.
     */
    private var panelX = 0
    private var panelY = 0
    
    private val panelW = 360
    private val panelH = 200

    /**
     * Hover flags written by drawBottomButton every frame and read by method_25402; at most one of
     * them is true, matching the current match state.
     */
    private var hovCancel = false
    private var hovReady  = false
    /**
     * dots cycles through 0..3, and lastDotTick holds the millisecond time of its last step;
     * together they drive the animated status text.
     */
    private var dots = 0
    private var lastDotTick = 0L

    override fun method_25426() {
        super.method_25426()
        // Centres the panel; for example, a screen 854 wide gives panelX = (854 - 360) / 2 = 247.
        // A screen narrower than the panel gives a negative offset.
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
    }

    fun onMatchFound() {}

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Background first, then the custom parts, with the superclass render last.
        method_25420(ctx, mouseX, mouseY, delta)
        
        drawPanel(ctx)
        drawTitle(ctx)
        drawCenterContent(ctx, mouseX, mouseY)
        drawBottomButton(ctx, mouseX, mouseY)
        
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    // ── Helper darker ─────────────────────────────────────────────────────────

    private fun darker(argb: Int, f: Float = 0.66f): Int {
        // Scales each colour channel by f and keeps alpha unchanged; for example, 0xCC44AA44
        // becomes 0xCC2C702C (0x44 * 0.66 = 44, 0xAA * 0.66 = 112). The result is used as the
        // gradient's second colour.
        val a = argb ushr 24 and 0xFF
        val r = ((argb ushr 16 and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = ((argb ushr  8 and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb         and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    // ── Drawing ───────────────────────────────────────────────────────────────

    private fun drawPanel(ctx: class_332) {
        RankUi.panel(ctx, panelX, panelY, panelW, panelH)
    }

    private fun drawTitle(ctx: class_332) {
        val titleH = 22
        val titleW = 180
        // Centres the 180-wide title box, so it starts 90 px into the panel.
        val tx = panelX + (panelW - titleW)/2
        val ty = panelY + 8
        
        // Title box: background plus light top/left and dim bottom/right edges
        ctx.method_25294(tx, ty, tx + titleW, ty + titleH, 0x66222244)
        ctx.method_25294(tx, ty, tx + titleW, ty + 1, 0x66FFFFFF)
        ctx.method_25294(tx, ty + titleH - 1, tx + titleW, ty + titleH, 0x33FFFFFF)
        ctx.method_25294(tx, ty, tx + 1, ty + titleH, 0x66FFFFFF)
        ctx.method_25294(tx + titleW - 1, ty, tx + titleW, ty + titleH, 0x33FFFFFF)
        
        ctx.method_25300(field_22793, "§bRanked Battle", panelX + panelW/2, ty + 7, 0xFFFFFF)

        // Status text
        val now = System.currentTimeMillis()
        // Advances the dot count at most once per 400 ms whatever the frame rate, so the status
        // shows 1 to 4 periods.
        if (now - lastDotTick > 400) { 
            dots = (dots + 1) % 4 
            lastDotTick = now 
        }
        val status = if (ClientRankState.matchFound) "§aMatch Found!"
                     else "§7Matchmaking" + ".".repeat(dots + 1)
        
        ctx.method_25300(field_22793, status, panelX + panelW/2, ty + titleH + 6, 0xAAAAAA)
    }

    private fun drawCenterContent(ctx: class_332, mouseX: Int, mouseY: Int) {
        val mc = class_310.method_1551()
        val myUuid = mc.field_1724?.method_5667()
        val myName = mc.field_1724?.method_5477()?.string ?: "?"

        // An opponent UUID that fails to parse becomes null, which falls through to the
        // question-mark placeholder instead of a head.
        val opponentUuid = if (ClientRankState.matchFound) {
            try { UUID.fromString(ClientRankState.opponentUuid) } catch (e: Exception) { null }
        } else null
        val opponentName = if (ClientRankState.matchFound) ClientRankState.opponentName else "???"

        val headSize = 56
        val headY = panelY + 60
        
        val leftX = panelX + 28
        // Mirrors the left head 28 px in from the right edge, so rightX = panelX + 276 for the 360
        // px panel.
        val rightX = panelX + panelW - 28 - headSize

        // Draw myself skin
        ctx.method_25294(leftX-1, headY-1, leftX+headSize+1, headY+headSize+1, 0x88FFFFFF.toInt())
        ctx.method_25294(leftX, headY, leftX+headSize, headY+headSize, 0xFF222244.toInt())
        myUuid?.let { HeadIcon.draw(ctx, it, myName, leftX, headY, headSize) }
        ctx.method_25300(field_22793, "§f$myName", leftX+headSize/2, headY+headSize+4, 0xFFFFFF)

        // VS Label
        val vsX = panelX + panelW/2
        val vsY = headY + headSize/2 - 5
        ctx.method_25300(field_22793, "§cVS", vsX, vsY, 0xFF4444)

        // Draw opponet skin
        ctx.method_25294(rightX-1, headY-1, rightX+headSize+1, headY+headSize+1, 0x88FFFFFF.toInt())
        ctx.method_25294(rightX, headY, rightX+headSize, headY+headSize, 0xFF222244.toInt())
        if (opponentUuid != null) {
            HeadIcon.draw(ctx, opponentUuid, opponentName, rightX, headY, headSize, true)
        } else {
            // Pushes the matrix, moves the origin to the head's centre minus 9 px, and doubles the
            // scale so the placeholder drawn at 0,0 appears large; the pop restores the transform
            // for later draws.
            val m = ctx.method_51448()
            m.method_22903()
            m.method_22904(rightX + headSize / 2.0, headY + headSize / 2.0 - 9.0, 0.0)
            m.method_22905(2f, 2f, 1f)
            ctx.method_25300(field_22793, "§7?", 0, 0, 0x888888)
            m.method_22909()
        }
        ctx.method_25300(field_22793, "§f$opponentName", rightX+headSize/2, headY+headSize+4, 0xFFFFFF)

        // Ready readiness checks
        if (ClientRankState.matchFound) {
            val readyY = headY + headSize + 16
            val myReadyTxt = if (ClientRankState.myReady) "§aReady!" else "§7รอ..."
            val opReadyTxt = if (ClientRankState.opponentReady) "§aReady!" else "§7รอ..."
            ctx.method_25300(field_22793, myReadyTxt, leftX+headSize/2, readyY, 0xAAAAAA)
            ctx.method_25300(field_22793, opReadyTxt, rightX+headSize/2, readyY, 0xAAAAAA)

            // Time left hint strings
            val left = ClientRankState.readySecondsLeft()
            // Shows the seconds in red for the final stretch (left <= 10) and in yellow before
            // that.
            val timeColour = if (left <= 10) "§c" else "§e"
            // The hint line depends on whether the local player has already pressed Ready.
            val line = if (ClientRankState.myReady)
                "§7รอคู่ต่อสู้กด Ready §8· $timeColour${left}s"
            else
                "§7กด §aReady §7ภายใน $timeColour${left}s §8· §7ไม่กด = §cแพ้ทันที"
            
            ctx.method_25300(field_22793, line, panelX + panelW/2, readyY + 16, 0xAAAAAA)
        }
    }

    private fun drawBottomButton(ctx: class_332, mouseX: Int, mouseY: Int) {
        val btnW = 160
        val btnH = 24
        val bx = panelX + (panelW - btnW)/2
        // Places the button 10 px above the panel bottom: panelY + 200 - 24 - 10 = panelY + 166.
        val by = panelY + panelH - btnH - 10

        if (ClientRankState.matchFound) {
            // Inclusive ranges, so the hit area is btnW + 1 by btnH + 1 px. The other flag is
            // cleared so a hover from the previous state cannot trigger its action.
            hovReady = mouseX in bx..(bx + btnW) && mouseY in by..(by + btnH)
            hovCancel = false
            
            // Once the player is ready, the button keeps the same colour whether hovered or not.
            val bg = if (ClientRankState.myReady) 0xCC887722.toInt() else if (hovReady) 0xCC44AA44.toInt() else 0xCC336633.toInt()
            ctx.method_25296(bx, by, bx + btnW, by + btnH, bg, darker(bg))
            drawBorder(ctx, bx, by, btnW, btnH, hovReady)
            
            val label = if (ClientRankState.myReady) "§e✓ Ready" else "§a✦ Ready"
            ctx.method_25300(field_22793, label, bx + btnW / 2, by + 8, 0xFFFFFF)
        } else {
            hovCancel = mouseX in bx..(bx + btnW) && mouseY in by..(by + btnH)
            hovReady = false
            
            val bg = if (hovCancel) 0xCC882222.toInt() else 0xCC661111.toInt()
            ctx.method_25296(bx, by, bx + btnW, by + btnH, bg, darker(bg))
            drawBorder(ctx, bx, by, btnW, btnH, hovCancel)
            
            ctx.method_25300(field_22793, "§cCancel Search", bx + btnW / 2, by + 8, 0xFFFFFF)
        }
    }

    private fun drawHeadBox(ctx: class_332, tex: class_2960?, x: Int, y: Int, size: Int) {
        ctx.method_25294(x-1, y-1, x+size+1, y+size+1, 0x88FFFFFF.toInt())
        if (tex != null) {
            ctx.method_25294(x, y, x+size, y+size, 0xFF222244.toInt())
            ctx.method_25293(tex, x, y, size, size, 8f, 8f, 8, 8, 64, 64)
        } else {
            ctx.method_25294(x, y, x+size, y+size, 0xFF222244.toInt())
            val m = ctx.method_51448()
            m.method_22903()
            m.method_22904((x + size/2 - 4).toDouble(), (y + size/2 - 4).toDouble(), 0.0)
            m.method_22905(2f, 2f, 1f)
            ctx.method_25300(field_22793, "§7?", 0, 0, 0x888888)
            m.method_22909()
        }
    }

    private fun drawBorder(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean) {
        // Frame colour depends only on the hover flag.
        GameUi.frame(ctx, x, y, w, h, if (hovered) -865972 else -13619146)
    }

    // ── Input ────────────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        // The click sound plays for exactly the two cases handled below, before their action runs.
        if ((!ClientRankState.matchFound && hovCancel) || (ClientRankState.matchFound && hovReady)) 
            RankSounds.click()

        if (!ClientRankState.matchFound && hovCancel) {
            ClientPlayNetworking.send(CancelQueuePayload())
            // Clears the local queue flag straight away rather than waiting for a reply, then
            // closes the screen by setting a null screen.
            ClientRankState.inQueue = false
            field_22787?.method_1507(null)
            return true
        }

        if (ClientRankState.matchFound && hovReady) {
            // Toggles rather than sets, so a second click cancels the ready state; the local flag
            // is updated after sending, without a server reply.
            val newReady = !ClientRankState.myReady
            ClientPlayNetworking.send(MatchReadyPayload(newReady))
            ClientRankState.myReady = newReady
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 closes the screen without sending CancelQueuePayload or changing inQueue,
        // unlike the Cancel Search button.
        if (keyCode == 256) {
            field_22787?.method_1507(null)
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421() = false
}
