/*
 * Draws a fixed-size join/spectate card on the right edge, vertically centred, and reads every
 * value from TournamentClientState.prepJson again on each render. Each render clears the hits list
 * and refills it while drawing the two buttons, so the click handler only tests rectangles from
 * the latest frame. The id read during render is wrapped in a small JSON payload, which the Join
 * and Spectate actions send through GardaRenClient.send under the action names "join" and
 * "spectate".
 */
package dev.gardaren.client.screens

import com.google.gson.JsonObject

import dev.gardaren.client.GardaRenClient
import dev.gardaren.client.TColor
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Join / Spectate card shown before the tournament's matches start.
 * A simple card on the right side of the screen.
 *
 * State comes from the prep JSON (secondsUntilMatches, hold, opponent, arena, format).
 * Buttons send join / spectate requests via GardaRenClient.send().
 * Close returns to the game.
 */
@Environment(EnvType.CLIENT)
class TournamentPrepScreen : class_437(class_2561.method_43470("Prep")) {

    private val w = 210
    private val h = 190
    /**
     * The card keeps a 16-pixel margin from the right edge, so on a 427-wide screen it starts at
     * 427 - 210 - 16 = 201. Both x and y are getters, so the card follows screen resizes.
     */
    private val x get() = field_22789 - w - 16
    private val y get() = (field_22790 - h) / 2

    /**
     * Refreshed on every render. It is empty when there is no prep JSON or the JSON has no id, and
     * the buttons then send an empty id.
     */
    private var id: String = ""

    /**
     * Clickable rectangles and their actions, added by btn during render and cleared at the start
     * of the next render so a stale layout is never hit.
     */
    private val hits = mutableListOf<Hit>()
    private class Hit(val bx: Int, val by: Int, val bw: Int, val bh: Int, val act: () -> Unit)

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()

        val o = TournamentClientState.prepJson
        // Each field falls back to a default when the prep JSON or the key is missing, so the card
        // still renders before any server data has arrived.
        id  = o?.get("id")?.asString ?: ""
        val name = o?.get("name")?.asString ?: "Tournament"
        val secs = o?.get("secondsUntilMatches")?.asLong ?: 0L
        val opp  = o?.get("opponent")?.asString ?: ""
        // -1 means no arena, and it hides the arena line below.
        val arena = o?.get("arena")?.asInt ?: -1
        val btp  = o?.get("battleType")?.asString ?: ""
        val tm   = o?.get("teamMode")?.asString ?: ""
        // When both values are absent this is a single space, so the format line shows an empty
        // value.
        val fmt  = "$btp $tm"

        // Card
        TUi.panel(ctx, x, y, w, h)

        // Title
        val title: class_2561 = TColor.toText(TColor.clipRaw(name, w - 16, field_22793))
        TUi.cT(ctx, field_22793, title, x + w / 2, y + 8, 0xFFFFFF)
        TUi.c(ctx, field_22793, "§7Preparation · เตรียมตัว", x + w / 2, y + 20, 0xAAAAAA)

        // Countdown / start time
        val hold = o?.get("hold")?.asBoolean ?: false
        // Splits the total into minutes and seconds, so 125 becomes 2:05 once padded. A negative
        // total shows 0:00, because both parts clamp to zero (-125 gives -2 and -5).
        val mm = (secs / 60).coerceAtLeast(0L)
        val ss = (secs % 60).coerceAtLeast(0L)
        val timeLabel = if (hold) "§7สถานะ" else "§7เริ่มแข่งในอีก"
        TUi.c(ctx, field_22793, timeLabel, x + w / 2, y + 40, 0xAAAAAA)
        // While hold is true, a waiting message replaces the countdown and secs is not shown.
        val tstr = if (hold) "รอแอดมินเริ่ม" else "$mm:" + ss.toString().padStart(2, '0')
        TUi.c(ctx, field_22793, tstr, x + w / 2, y + 52, 0xFFD700)

        // Info lines
        var iy = y + 78
        // Info lines stack downward from iy in 12-pixel steps, so a skipped line leaves no gap.
        if (opp.isNotBlank()) {
            TUi.t(ctx, field_22793, "§7คู่: §f" + opp, x + 12, iy, 0xFFFFFF)
            iy += 12
        }
        if (arena >= 0) {
            TUi.t(ctx, field_22793, "§7สนาม: §fArena $arena", x + 12, iy, 0xFFFFFF)
            iy += 12
        }
        TUi.t(ctx, field_22793, "§7รูปแบบ: §f$fmt", x + 12, iy, 0xFFFFFF)

        // Buttons
        val idObj = JsonObject().apply { addProperty("id", id) }
        // Serialized once per frame and captured by both button lambdas, so a click sends the id
        // as it was read in the last render.
        val j = idObj.toString()
        btn(ctx, mouseX, mouseY, x + 12, y + h - 44, w - 24, 16, "§fJoin",
            0xBB11AA33.toInt(), 0xFF55FF77.toInt()) { GardaRenClient.send("join", j) }
        btn(ctx, mouseX, mouseY, x + 12, y + h - 24, w - 24, 16, "§fSpectate",
            0xBB3478D8.toInt(), 0xFF7FB2FF.toInt()) { GardaRenClient.send("spectate", j) }

        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun btn(ctx: class_332, mx: Int, my: Int, bx: Int, by: Int, bw: Int, bh: Int,
                    label: String, base: Int, bright: Int, act: () -> Unit) {
        TUi.btn(ctx, field_22793, bx, by, bw, bh, mx, my, base, bright, label)
        hits.add(Hit(bx, by, bw, bh, act))
    }

    override fun method_25421(): Boolean = false

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled. The first rectangle that contains the point plays the
        // click sound, runs its action and consumes the event. The bounds are half-open, so the
        // pixel at bx + bw falls outside.
        if (button == 0) for (hit in hits) {
            if (mouseX >= hit.bx && mouseX < hit.bx + hit.bw
                && mouseY >= hit.by && mouseY < hit.by + hit.bh
            ) {
                TournamentSounds.click(); hit.act(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25419() { class_310.method_1551().method_1507(null) }
}
