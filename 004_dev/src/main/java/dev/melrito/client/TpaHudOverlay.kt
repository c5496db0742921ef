package dev.melrito.client

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * Vanilla-style "toast" cards stacked bottom-right while a /tpa (or /tpahere)
 * request is pending. Purely informational: clicking a card opens the
 * [TpaPopup] (hold Accept / Deny), where requests are answered.
 *
 * At most [MAX_CARDS] cards show (the most recent); anything beyond folds into
 * a "+N" line. Each card slides in from the right edge.
 */
@Environment(EnvType.CLIENT)
object TpaHudOverlay {
    private const val CARD_W = 150
    private const val CARD_H = 22
    private const val GAP = 3
    private const val MARGIN = 8
    private const val MAX_CARDS = 3
    private const val FACE = 14

    private const val BAR_W = 40
    private const val SLIDE_MS = 220L

    /** Click bounds updated each frame; {x0, y0, x1, y1}. */
    private var bounds = intArrayOf(0, 0, 0, 0)

    fun register() {
        HudRenderCallback.EVENT.register { drawContext, _ -> render(drawContext) }
    }

    private fun render(ctx: class_332) {
        val client = class_310.method_1551()
        // Clearing bounds when nothing is pending stops a click from landing on the stack of a
        // previous frame.
        if (!FtbClientState.hasPendingTpa()) { bounds = intArrayOf(0, 0, 0, 0); return }
        val tr = client.field_1772
        val now = System.currentTimeMillis()
        val all = FtbClientState.pendingTpa.toList()
        // The list's tail holds the most recent requests, so takeLast keeps the newest MAX_CARDS;
        // with 5 pending, 3 show and extra is 2.
        val shown = all.takeLast(MAX_CARDS)
        val extra = all.size - shown.size
        val sw = client.method_22683().method_4486()
        val sh = client.method_22683().method_4502()

        // Layout bottom-up: reserve the hint line (+ optional "+N") above the stack.
        val hint = "[G] เปิดเพื่อตอบรับ"
        val extraLine = if (extra > 0) "+$extra คำขอ" else null
        val hintH = 10 + (if (extraLine != null) 10 else 0)
        // The last card has no gap below it, so one GAP is subtracted: 3 cards give 3 * 25 - 3 =
        // 72 px.
        val stackH = shown.size * (CARD_H + GAP) - GAP
        val x0 = sw - CARD_W - MARGIN
        var y = sh - MARGIN - hintH - stackH
        // The rectangle runs down to the hint lines as well, so clicks on "+N" or the hint also
        // open the popup.
        bounds = intArrayOf(x0, y, x0 + CARD_W, sh - MARGIN)   // clickable area = the stack

        for (req in shown) {
            val age = now - req.receivedAt
            // Offset falls linearly from CARD_W + 8 to 0 over SLIDE_MS; at age 110 ms it is (1 -
            // 0.5) * 158 = 79 px.
            val slide = if (age < SLIDE_MS) ((1f - age / SLIDE_MS.toFloat()) * (CARD_W + 8)).toInt() else 0
            val x = x0 + slide

            // Card body, frame, accent rail.
            ctx.method_25294(x, y, x + CARD_W, y + CARD_H, 0xF2161618.toInt())
            GameUi.frame(ctx, x, y, CARD_W, CARD_H, 0xFF3A3A40.toInt())
            ctx.method_25294(x, y, x + 2, y + CARD_H, 0xFFF2C94C.toInt())

            // Face.
            val uuid = runCatching { UUID.fromString(req.uuid) }.getOrNull()
            val face = uuid?.let { SkinCache.getFaceTexture(it, req.name) }
            val fy = y + (CARD_H - FACE) / 2
            if (face != null) SkinAvatar.drawFace(ctx, face, x + 6, fy, FACE)
            else ctx.method_25294(x + 6, fy, x + 6 + FACE, fy + FACE, 0xFF2A2A2F.toInt())

            // Timer bar (depletes) + seconds, right side, beside the name.
            val remaining = (req.timeoutSeconds - ((now - req.receivedAt) / 1000).toInt()).coerceAtLeast(0)
            // Bar fraction comes from milliseconds for a smooth drain, while the label uses whole
            // seconds; a zero timeout gives an empty bar.
            val frac = if (req.timeoutSeconds > 0)
                (req.timeoutSeconds * 1000L - age).coerceAtLeast(0L) / (req.timeoutSeconds * 1000f) else 0f
            val secs = "${remaining}s"
            val secsX = x + CARD_W - 6 - tr.method_1727(secs)
            val barX = secsX - 4 - BAR_W
            val barY = y + CARD_H / 2 - 1
            val urgent = remaining <= 10
            ctx.method_25294(barX, barY, barX + BAR_W, barY + 3, 0xFF232328.toInt())
            ctx.method_25294(barX, barY, barX + (BAR_W * frac).toInt(), barY + 3, if (urgent) 0xFFD04A42.toInt() else 0xFFF2C94C.toInt())
            ctx.method_51433(tr, secs, secsX, y + (CARD_H - 8) / 2, if (urgent) 0xD04A42 else 0x8A8A92, false)

            // Name, clipped to the remaining width.
            val nameX = x + 6 + FACE + 5
            // The name gets whatever width is left between the face and the timer bar, with 5 px
            // spacing.
            val nameW = barX - 5 - nameX
            ctx.method_51433(tr, tr.method_27523(req.name, nameW), nameX, y + (CARD_H - 8) / 2, 0xFFFFFF, true)

            y += CARD_H + GAP
        }

        // Two pixels of spacing, on top of the trailing GAP left by the loop, before the text
        // lines.
        y += 2
        if (extraLine != null) {
            ctx.method_25303(tr, extraLine, x0 + CARD_W - tr.method_1727(extraLine), y, 0xFFF2C94C.toInt()); y += 10
        }
        ctx.method_25303(tr, hint, x0 + CARD_W - tr.method_1727(hint), y, 0x8A8A92)
    }

    /** Hit-test the card stack; clicking any card opens the TPA popup. */
    fun handleClick(mouseX: Int, mouseY: Int): Boolean {
        if (!FtbClientState.hasPendingTpa()) return false
        val b = bounds
        // A zero-width rectangle means nothing was laid out yet, so it is rejected before the
        // range test.
        if (b[2] > b[0] && mouseX in b[0] until b[2] && mouseY in b[1] until b[3]) {
            val client = class_310.method_1551()
            client.method_1507(TpaPopup(client.field_1755))
            return true
        }
        return false
    }
}
