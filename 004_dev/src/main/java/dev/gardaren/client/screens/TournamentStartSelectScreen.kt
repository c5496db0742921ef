/*
 * Shows the team sent for a match as one row of tiles, lets the player toggle exactly `leads` of
 * them as starters, and sends their list indices back once. Setup reads the pending start-select
 * JSON from TournamentClientState and sizes the tiles. Drawing and click handling both compute
 * tile and button positions from px/py, startX and cw/ch, so changes to the layout must be made in
 * both places. The `starters` set and the `confirmed` flag are shared by the two: after
 * confirming, clicks go to the superclass and the button shows the waiting label.
 */
package dev.gardaren.client.screens

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import dev.braralin.client.ClientCobblemonBridge
import dev.braralin.client.ClientPokemonData
import dev.gardaren.client.GardaRenClient
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Starter picker, filled from the start-select data in `TournamentClientState`.
 * Player clicks pokemon to mark their starters (must equal `leads`), then
 * confirm — the chosen indices are sent back as the `starters` payload.
 */
@Environment(EnvType.CLIENT)
class TournamentStartSelectScreen : class_437(class_2561.method_43470("Select Starters")) {

    private val pw = 420
    private val ph = 196
    /**
     * Recomputed on each access from the current screen size, so the panel stays centred after a
     * resize; e.g. a width of 854 gives px = (854 - 420) / 2 = 217.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    private var matchId: String = ""
    private var leads = 2
    private var pokemon: List<ClientPokemonData> = emptyList()
    /**
     * Holds indices into `pokemon`; the linked set keeps click order, so the payload lists
     * starters in the order they were picked.
     */
    private val starters = linkedSetOf<Int>()
    /**
     * Set once the payload is sent and never cleared in this class.
     */
    private var confirmed = false

    // Pokemon tile layout — auto-scales to fit all team members on one row.
    private val pad = 8
    private var cw = 62            // tile width
    private var ch = 90            // tile height
    private var iconScale = 2.5f

    private val startY get() = py + 32
    /**
     * Row width without the trailing gap; e.g. 6 tiles of 58 px give 6 * 66 - 8 = 388, which
     * startX centres at px + 16.
     */
    private val totalW get() = pokemon.size * (cw + pad) - pad
    private val startX get() = px + (pw - totalW) / 2

    override fun method_25426() {
        // Without pending data the method returns early, leaving leads at 2 and the team empty, so
        // there is no tile to click.
        val json = TournamentClientState.startSelectJson ?: return
        matchId = json.get("matchId")?.asString ?: ""
        // A missing `matchId` or `leads` falls back to an empty string or 2, and a missing
        // `pokemon` array becomes an empty list.
        leads = json.get("leads")?.asInt ?: 2
        val arr = TournamentClientState.gson.fromJson<List<ClientPokemonData>>(
            json.get("pokemon"),
            object : TypeToken<List<ClientPokemonData>>() {}.type,
        ) ?: emptyList()
        pokemon = arr

        // Auto-scale tiles so the full team fits the panel.
        val n = pokemon.size.coerceAtLeast(1)
        // E.g. 6 tiles give 396 / 6 - 8 = 58 wide, 86 tall, and icon scale 46 / 16 = 2.875 clamped
        // to 2.6; 8 tiles give 41, raised to 44, with scale 2.0. The height cap of 130 is never
        // reached because the width tops out at 66.
        cw = ((pw - 24) / n - pad).coerceIn(44, 66)
        ch = (cw + 28).coerceAtMost(ph - 66)
        iconScale = ((cw - 12) / 16f).coerceIn(1.5f, 2.6f)
    }

    // Doesn't pause the game while open.
    override fun method_25421(): Boolean = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        TUi.panel(ctx, px, py, pw, ph)

        TUi.c(
            ctx, field_22793,
            "§bเลือกตัวเริ่ม §f$leads§7 ตัว",
            px + pw / 2, py + 11, 0xFFFFFF,
        )
        TUi.c(
            ctx, field_22793,
            "§8คลิกเลือกโปเกม่อนที่จะออกก่อน",
            px + pw / 2, py + 21, 0xFFFFFF,
        )

        // Pokemon tiles — full team, always one row.
        pokemon.forEachIndexed { i, p ->
            val x = startX + i * (cw + pad)
            val sel = i in starters
            // Both edges count as inside, and the 8-px gap keeps neighbouring tiles apart; the
            // click handler uses the same test. Selected wins over hovered for the fill colour.
            val hov = mouseX in x..(x + cw) && mouseY in startY..(startY + ch)
            GameUi.soft(ctx, x, startY, x + cw, startY + ch,
                if (sel) 0xFF33302A.toInt() else if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            GameUi.frame(ctx, x, startY, cw, ch,
                if (sel || hov) 0xFFF2C94C.toInt() else 0xFF303036.toInt())

            // An empty stack skips only the icon; the name strip is still drawn.
            val st = ClientCobblemonBridge.resolveNbtStack(p.iconNbt)
            if (!st.method_7960()) {
                val iconPx = (16 * iconScale).toInt()
                val md = ctx.method_51448()
                md.method_22903()
                // Push and pop keep the scale local to this icon: the 16-px item is centred
                // horizontally 12 px below the tile top, then enlarged; e.g. scale 2.6 gives
                // iconPx 41.
                md.method_46416((x + (cw - iconPx) / 2).toFloat(), (startY + 12).toFloat(), 0f)
                md.method_22905(iconScale, iconScale, 1f)
                ctx.method_51427(st, 0, 0)  // big icon
                md.method_22909()
            }

            // Name strip at bottom of tile.
            ctx.method_25294(x, startY + ch - 12, x + cw, startY + ch, 0x99000000.toInt())
            TUi.c(ctx, field_22793, "${if (sel) "§a" else "§f"}${trim(p.displayName, cw - 8)}",
                x + cw / 2, startY + ch - 10, 0xFFFFFF)

        }

        // Confirm is active only when the count matches exactly; otherwise the label shows
        // progress.
        val canConfirm = starters.size == leads
        val label = when {
            confirmed -> "§eSent — waiting opponent"
            canConfirm -> "§aConfirm"
            else -> "§7Select ${starters.size}/$leads"
        }
        val by = py + ph - 24
        TUi.btn(ctx, field_22793, px + pw / 2 - 80, by, 160, 18, mouseX, mouseY,
            if (canConfirm && !confirmed) 0xBB11AA33.toInt() else 0x88444450.toInt(),
            0xFF55FF77.toInt(), label)

        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    /**
     * Truncate `s` to fit within `maxW` pixels (with "…" if cut).
     */
    private fun trim(s: String, maxW: Int): String {
        if (maxW <= 0) return s
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        // Drops one character at a time while measuring with the ellipsis attached; if nothing
        // fits, the result is the ellipsis alone.
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only left clicks made before confirming are handled here.
        if (button != 0 || confirmed) return super.method_25402(mouseX, mouseY, button)

        // Tile clicks.
        pokemon.forEachIndexed { i, _ ->
            val x = startX + i * (cw + pad)
            if (mouseX in x.toDouble()..(x + cw).toDouble() && mouseY in startY.toDouble()..(startY + ch).toDouble()) {
                // Clicking an unselected tile when `leads` are already picked changes nothing but
                // still consumes the click.
                if (i in starters) starters.remove(i)
                else if (starters.size < leads) starters.add(i)
                return true
            }
        }

        // Confirm button.
        val by = py + ph - 24
        val bx = px + pw / 2 - 80
        if (mouseX in bx.toDouble()..(bx + 160).toDouble() && mouseY in by.toDouble()..(by + 18).toDouble()) {
            // A click before the count matches is swallowed without sending; once `confirmed` is
            // set, the early return above keeps the payload from being sent again.
            if (starters.size == leads) {
                TournamentSounds.click()
                confirmed = true
                // E.g. picking tile 2 and then tile 0 sends {"matchId":"m1","starters":[2,0]}.
                val o = JsonObject().apply {
                    addProperty("matchId", matchId)
                    val arr = JsonArray()
                    starters.forEach { arr.add(it) }
                    add("starters", arr)
                }
                GardaRenClient.send("starters", o.toString())
            }
            // Stay open after confirming.
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // ESC disabled — must pick.
        if (keyCode == 256) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // Closing is disabled; the screen is only replaced by another one.
    override fun method_25419() {}
}
