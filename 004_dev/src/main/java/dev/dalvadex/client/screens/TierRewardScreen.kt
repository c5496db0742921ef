/*
 * Shows one daily-pool tier's rewards and sends admin actions that add, remove or clear them. Each
 * call to method_25394 re-reads the tier from ClientCheckinStateHolder.state and redraws
 * everything. While drawing, it rebuilds clickRects, pairing each rectangle with its action, and
 * method_25402 later hit-tests that list. Every action turns a map into JSON and sends it as an
 * AdminActionPayload. The list is only redrawn from whatever state is current on later frames.
 */
package dev.dalvadex.client.screens

import com.google.gson.Gson

import dev.dalvadex.client.ClientCheckinStateHolder
import dev.dalvadex.config.CheckinConfig
import dev.dalvadex.config.DailyTier
import dev.dalvadex.network.AdminActionPayload
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/** Manage the rewards inside one daily-pool tier (scrollable list + add a reward). */
@Environment(EnvType.CLIENT)
class TierRewardScreen(private val parent: class_437, private val tierId: String) : class_437(class_2561.method_43470("Tier Rewards")) {

    /**
     * One Gson instance is used both to read the admin config and to encode outgoing action maps.
     */
    private val gson = Gson()
    private val panelW = 312
    private val panelH = 230
    private var px = 0
    private var py = 0

    /**
     * kindIdx indexes this list, and reward() relies on the same order: 0 is held, 1 is money, 2
     * is pokemon, and anything else is command.
     */
    private val kinds = listOf("HELD ITEM", "MONEY", "POKEMON", "COMMAND")
    private var kindIdx = 0
    private var alpha = false
    private val window = 5
    private var bar = GridScroller(1, window, 20)
    private lateinit var valueF: class_342
    /**
     * Each entry is [x, y, w, h] plus an action. The list is cleared and refilled on every draw,
     * so only what was last drawn can be clicked, and earlier entries win on overlap.
     */
    private val clickRects = ArrayList<Pair<IntArray, () -> Unit>>()

    /**
     * Parses adminConfigJson again on every call. It returns null on a parse error, on missing
     * daily or tiers, or when no tier id equals tierId.
     */
    private fun tier(): DailyTier? {
        return try {
            val cfg = gson.fromJson(ClientCheckinStateHolder.state.adminConfigJson, CheckinConfig::class.java)
            cfg?.daily?.tiers?.firstOrNull { it.id == tierId }
        } catch (e: Exception) { null }
    }

    private fun send(action: String, map: Map<String, Any>) {
        ClientPlayNetworking.send(AdminActionPayload(action, gson.toJson(map)))
    }

    override fun method_25426() {
        // Offsets are half the leftover space, so a field_22789 of 400 gives px = (400 - 312) / 2
        // = 44.
        px = (this.field_22789 - panelW) / 2; py = (this.field_22790 - panelH) / 2
        valueF = class_342(this.field_22793, px + 140, py + 156, 152, 14, class_2561.method_43470("")).also { it.method_1880(96); method_37063(it) }
    }

    private var error = ""

    /**
     * Returns null only for the held kind when encodeHeldItem gives null, and error is set then.
     * Every other kind always produces a map.
     */
    private fun reward(): Map<String, Any>? {
        error = ""
        return when (kindIdx) {
            0 -> RewardRender.encodeHeldItem()?.let {
                // Optional amount override; defaults to what's held.
                val n = valueF.method_1882().toIntOrNull() ?: (it["heldCount"] as Int)
                it + mapOf("kind" to "held", "amount" to n, "id" to tierId)
            } ?: run { error = "\u00a7c\u0e15\u0e49\u0e2d\u0e07\u0e16\u0e37\u0e2d\u0e44\u0e2d\u0e40\u0e17\u0e21\u0e44\u0e27\u0e49\u0e43\u0e19\u0e21\u0e37\u0e2d\u0e01\u0e48\u0e2d\u0e19"; null }
            // A non-numeric value box, for example "" or "1k", falls back to 1000.
            1 -> mapOf("kind" to "money", "amount" to (valueF.method_1882().toLongOrNull() ?: 1000L), "id" to tierId)
            // Properties are trimmed, and alpha takes the toggle's current state, even if it was
            // set earlier under this kind.
            2 -> mapOf("kind" to "pokemon", "properties" to valueF.method_1882().trim(), "alpha" to alpha, "id" to tierId)
            else -> mapOf("kind" to "command", "command" to valueF.method_1882().trim(), "name" to "Reward", "id" to tierId)
        }
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        this.method_25420(context, mouseX, mouseY, delta)
        Ui.panel(context, px, py, panelW, panelH)
        val f = this.field_22793
        clickRects.clear()
        val t = tier()
        val tierName = t?.name ?: "?"
        context.method_27535(f, Ui.colorize("§6Tier: §f" + tierName), px + 14, py + 9, 0xFFFFFF)
        // Back button x is px + 312 - 14 - 50 = px + 248.
        val bx = px + panelW - 14 - 50
        Ui.button(context, f, bx, py + 7, 50, 14, "§7Back", mouseX, mouseY)
        clickRects.add(intArrayOf(bx, py + 7, 50, 14) to { field_22787?.method_1507(parent) })

        // Even on this early exit, super.method_25394 still runs.
        if (t == null) {
            context.method_27534(f, Ui.colorize("§cTier no longer exists"), px + panelW / 2, py + 100, 0xFFFFFF)
            super.method_25394(context, mouseX, mouseY, delta); return
        }

        // A blank permission is shown as "all".
        val perm = t.permission.ifBlank { "all" }
        context.method_27535(f, Ui.colorize("§7Permission: §f$perm  §7Priority: §f${t.priority}  §8• ${t.rewards.size} rewards"), px + 14, py + 27, 0xFFFFFF)
        Ui.sep(context, px + 12, py + 40, px + panelW - 12)

        // ---- Reward list ----
        val rewards = t.rewards
        if (rewards.isEmpty()) context.method_27534(f, Ui.colorize("§7(no rewards yet — add one below)"), px + panelW / 2, py + 70, 0xFFFFFF)
        // The scroller is recreated with the same arguments only if its visibleRows has drifted
        // from window.
        if (bar.visibleRows != window) bar = GridScroller(1, window, 20)
        bar.update(rewards.size)
        // With window 5, the list spans py+46 to py+146.
        val listTop = py + 46; val listBottom = listTop + window * 20
        // Rows are drawn inside this rectangle until the method_44380 call after the loop, so the
        // two calls must stay paired.
        context.method_44379(px + 14, listTop, px + 14 + 280, listBottom)
        // 0..window covers six rows, one more than window, so a row scrolled partly into view can
        // fill the bottom. The loop stops at the end of the list.
        for (row in 0..window) {
            val idx = bar.firstRow + row
            val r = rewards.getOrNull(idx) ?: break
            // Shifting by subPx lets rows start partway above listTop.
            val ry = listTop + row * 20 - bar.subPx
            // Only rows lying wholly inside the list get hover highlighting and a working remove
            // button. Partial rows pass -1 as mouseX to their button.
            val full = ry >= listTop && ry + 18 <= listBottom
            val lx = px + 14; val lw = 272
            val hover = full && mouseX.toFloat() in lx.toFloat()..(lx + lw).toFloat() && mouseY.toFloat() in ry.toFloat()..(ry + 18).toFloat()
            context.method_25294(lx, ry, lx + lw, ry + 18, if (hover) 0xDD2C66C4.toInt() else 0x66182038)
            RewardRender.drawConfig(context, r, lx + 2, ry + 1)
            context.method_27535(f, Ui.colorize("§f" + Ui.trimEllipsis(f, RewardRender.configName(r), 212)), lx + 24, ry + 5, 0xFFFFFF)
            val dx = lx + lw - 18
            Ui.button(context, f, dx, ry, 18, 18, "§c✖", if (full) mouseX else -1, mouseY, 0xCCC0303E.toInt())
            // The index is captured when the row is drawn and sent with the tier id.
            if (full) clickRects.add(intArrayOf(dx, ry, 18, 18) to { send("daily_tier_remove", mapOf("id" to tierId, "index" to idx)) })
        }
        context.method_44380()
        bar.render(context, px + 14 + 276, listTop, window * 20, mouseX, mouseY)
        Ui.sep(context, px + 12, py + 150, px + panelW - 12)

        // ---- Add reward ----
        context.method_27535(f, Ui.colorize("§eType:"), px + 14, py + 159, 0xFFFFFF)
        val kx = px + 44
        Ui.button(context, f, kx, py + 156, 90, 14, "§f" + kinds[kindIdx], mouseX, mouseY)
        // Cycling wraps around, so from COMMAND (3) you get (3+1) % 4 = 0. It also clears any
        // stale error.
        clickRects.add(intArrayOf(kx, py + 156, 90, 14) to { kindIdx = (kindIdx + 1) % kinds.size; error = "" })
        // A pending error takes priority over the kind hint.
        val hint = when {
            error.isNotEmpty() -> error
            kindIdx == 0 -> "§7Hold the item in hand. Value box = amount (blank = 1)."
            kindIdx == 1 -> "§7Value box = amount of money."
            kindIdx == 2 -> "§7Value box = e.g. pikachu level=10"
            else -> "§7Value box = command (use %player%)."
        }
        context.method_27535(f, Ui.colorize(hint), px + 14, py + 174, 0xFFFFFF)
        // The alpha toggle only appears for POKEMON, but its value persists across kind changes.
        if (kindIdx == 2) {
            val ax = px + 200
            Ui.button(context, f, ax, py + 171, 52, 14, if (alpha) "§dAlpha ✔" else "§7Alpha ✘", mouseX, mouseY, if (alpha) 0xCC7A38C6.toInt() else 0xAA22324E.toInt())
            clickRects.add(intArrayOf(ax, py + 171, 52, 14) to { alpha = !alpha })
        }
        Ui.button(context, f, px + 14, py + 196, 160, 16, "§a+ Add reward to tier", mouseX, mouseY, 0xCC1EA64C.toInt())
        // Nothing is sent when reward() returns null. Its error then shows in the hint line.
        clickRects.add(intArrayOf(px + 14, py + 196, 160, 16) to { reward()?.let { send("daily_tier_add", it) } })
        Ui.button(context, f, px + 178, py + 196, 114, 16, "§cClear all rewards", mouseX, mouseY)
        // Sends the clear action first, then resets the scroller.
        clickRects.add(intArrayOf(px + 178, py + 196, 114, 16) to { send("daily_tier_clear", mapOf("id" to tierId)).also { bar.reset() } })

        super.method_25394(context, mouseX, mouseY, delta)
    }

    /**
     * Scrolling is always consumed, whatever the pointer position.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, amount: Double): Boolean { bar.scrolled(amount); return true }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(mouseY)) return true; return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true; return super.method_25406(mouseX, mouseY, button)
    }
    /**
     * Only button 0 is handled. The scroller gets first chance, then the rectangles in draw order,
     * and the first hit runs its action and returns true out of the method.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (bar.clicked(mouseX, mouseY)) return true
            clickRects.forEach { (b, act) -> if (mouseClickedHit(mouseX, mouseY, b)) { act(); return true } }
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    /**
     * Edges count as inside, so a 50-wide button at x=10 accepts 10 through 60. Any hit plays the
     * click sound before the action runs.
     */
    private fun mouseClickedHit(mx: Double, my: Double, b: IntArray) =
        (mx >= b[0] && mx <= b[0] + b[2] && my >= b[1] && my <= b[1] + b[3]).also { if (it) CheckinSounds.click() }
    override fun method_25421() = false
    /**
     * Plays the close sound, then passes parent to method_1507 instead of calling super.
     */
    override fun method_25419() { CheckinSounds.closeMenu(); field_22787?.method_1507(parent) }
}
