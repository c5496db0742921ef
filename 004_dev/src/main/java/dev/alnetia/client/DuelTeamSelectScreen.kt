/*
 * Shows the duel team preview: the player's team and the opponent's team side by side, read from
 * DuelState.select on every frame. Clicks on the player's own cards add or remove indices in
 * picked. The Ready button sends those indices to the duel state as "sel_team", and sentForStep
 * stops a second send until onStateChanged sees a step of 1 or lower. Rendering closes the screen
 * once the selection state is gone, and ESC is swallowed unless stuck() reports the selection as
 * stuck.
 */
package dev.alnetia.client

import dev.bridenex.client.BpUi
import dev.braralin.client.ClientCobblemonBridge
import dev.braralin.client.ClientPokemonData
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import org.lwjgl.glfw.GLFW

/**
 * Team preview. Both teams side by side; you tick the Pokémon to send and the Ready button
 * submits the selection.
 *
 * The screen never closes on its own request; ESC only leaves the selection once it is stuck
 * (time is up).
 */
@Environment(EnvType.CLIENT)
class DuelTeamSelectScreen : DuelScreenBase("Select Team", null) {

    override val heading = "\u00a76Select Team"

    override val panelW = 460
    override val panelH = 256

    /**
     * There are three paddings across the panel: left, middle and right. With pad = 10, the width
     * is (460 - 30) / 2 = 215.
     */
    private val colW get() = (panelW - pad * 3) / 2

    /**
     * Holds indices into s.my. A linked set keeps them in insertion order, so the indices are sent
     * in the order they were clicked.
     */
    private val picked = linkedSetOf<Int>()
    private var sentForStep = false

    private val sel get() = DuelState.select

    override fun onStateChanged() {
        val s = sel ?: return
        // A step of 1 or lower counts as a fresh selection round, so Ready can be sent again.
        if (s.step <= 1) sentForStep = false
        // When the whole team must go, every index is pre-selected. The size check stops this from
        // clearing and refilling the set on every change. For example, need 6 with a team of 3
        // gives {0, 1, 2}.
        if (s.my.isNotEmpty() && s.need >= s.my.size && picked.size != s.my.size) {
            picked.clear(); for (i in 0 until s.my.size) picked.add(i)
        }
        // Drops indices that no longer fit if the team list got shorter.
        picked.removeIf { it !in 0 until s.my.size }
    }

    // ---------------------------------------------------------------- hooks / chrome

    override fun drawHeaderRight(ctx: class_332) {
        val left = DuelState.selectSecondsLeft()
        val txt = "§7เหลือ §f${left}s"
        // The badge width is the text width plus 10, and the badge is right-aligned 8 px inside
        // the panel edge.
        val w = field_22793.method_1727(txt) + 10
        val x = px + panelW - 8 - w
        ctx.method_25294(x, py + 3, x + w, py + 15, 0x66000000)
        // The timer turns red at 15 seconds or less.
        BpUi.textCenter(ctx, txt, x, BpUi.centerY(py + 3, 12), if (left <= 15) BpUi.RED else BpUi.GOLD, w)
    }

    // ---------------------------------------------------------------- content

    override fun drawContent(ctx: class_332, mx: Int, my: Int) {
        val s = sel ?: return
        // Caps the requirement at the team size, so need 6 with a team of 4 becomes 4.
        val need = minOf(s.need, s.my.size)
        val autoAll = s.my.isNotEmpty() && need >= s.my.size
        val c0 = px + pad
        val c1 = px + pad * 2 + colW
        BpUi.sectionTitle(ctx, "Your Team", c0, contentTop, colW)
        BpUi.sectionTitle(ctx, "§c${s.oppName}", c1, contentTop, colW, BpUi.RED)
        BpUi.text(
            ctx,
            if (autoAll) "§7ลงครบทุกตัว — กด Ready ได้เลย"
            else "§7เลือก §f$need§7 ตัว §8(ชี้เพื่อดูรายละเอียด)",
            c0, contentTop + 12, BpUi.DIM, colW * 2
        )

        val listTop = contentTop + 26
        val listBottom = contentBottom - 22
        // Using at least 1 slot avoids dividing by zero when both teams are empty.
        val slots = maxOf(s.my.size, s.opp.size, 1)
        // Row height is clamped to 20..26. For example, 180 px split over 6 slots gives 30, which
        // becomes 26.
        val rowH = ((listBottom - listTop) / slots).coerceIn(20, 26)
        val cardH = rowH - 3

        // my team — static when the whole team has to go, toggle otherwise
        s.my.forEachIndexed { i, pk ->
            val ry = listTop + i * rowH
            // Rows that would cross listBottom are not drawn, so they get no hit area or tooltip.
            if (ry + cardH > listBottom) return@forEachIndexed
            val chosen = i in picked
            val hov = BpUi.hovering(mx, my, c0, ry, colW, cardH)
            card(ctx, c0, ry, colW, cardH, hov, chosen, if (chosen) BpUi.GREEN else BpUi.AZURE)
            drawMon(ctx, pk, c0, ry, colW, cardH, own = true)
            // The click area is only added when the player has a choice. The handler uses the
            // chosen value from draw time, and it adds an index only while fewer than need are
            // picked, so clicks never exceed need.
            if (!autoAll) hits.add(DuelScreenBase.Hit(c0, ry, colW, cardH) {
                BpUi.click()
                if (chosen) picked.remove(i)
                else if (picked.size < need) picked.add(i)
            })
            tip(c0, ry, colW, cardH, monTip(pk))
        }
        // opponent (display only)
        s.opp.forEachIndexed { i, pk ->
            val ry = listTop + i * rowH
            if (ry + cardH > listBottom) return@forEachIndexed
            card(ctx, c1, ry, colW, cardH, hovered = false, selected = false, accent = BpUi.RED)
            drawMon(ctx, pk, c1, ry, colW, cardH, own = false)
        }

        // Ready button
        val ready = picked.size == need && need > 0
        val by = contentBottom - 19
        val byH = 18
        val label = when {
            sentForStep -> "Waiting for opponent"
            ready -> "Ready"
            else -> "Select ${picked.size}/$need"
        }
        btn(ctx, mx, my, px + (panelW - 180) / 2, by, 180, byH, label,
            if (ready && !sentForStep) BpUi.B_GREEN else BpUi.B_OFF, ready && !sentForStep) {
            sentForStep = true
            DuelState.send("sel_team", *picked.map { it.toString() }.toTypedArray())
        }
        if (s.oppReady) BpUi.textRight(ctx, "§aคู่ต่อสู้พร้อมแล้ว", px + pad, BpUi.centerY(by, byH), BpUi.GREEN, panelW - pad * 2)
    }

    /** Compact card: real icon · name + level (· held item when it's our own team). */
    private fun drawMon(ctx: class_332, pk: ClientPokemonData, x: Int, y: Int, w: Int, h: Int, own: Boolean) {
        val icon = ClientCobblemonBridge.resolveNbtStack(pk.iconNbt)
        if (!icon.method_7960()) ctx.method_51427(icon, x + 3, y + (h - 16) / 2)
        // The held-item well takes the right 21 px of own cards. Opponent cards give that space to
        // the name.
        val heldX = x + w - 21
        var nameW = heldX - (x + 24) - 6
        if (own) {
            val held = ClientCobblemonBridge.resolveNbtStack(pk.heldIconNbt)
            val hy = y + (h - 18) / 2
            BpUi.well(ctx, heldX, hy, 18, 18)
            if (!held.method_7960()) ctx.method_51427(held, heldX + 1, hy + 1)
        } else nameW = x + w - (x + 24) - 6

        val ty = BpUi.centerY(y, h, 2)
        BpUi.text(ctx, "§f${pk.displayName}", x + 24, ty, BpUi.TEXT, nameW)
        // The level line sits one font line below the name.
        BpUi.text(ctx, "§8Lv ${pk.level}", x + 24, ty + BpUi.tr().field_2000, BpUi.FAINT, nameW)
    }

    /** Full details for the hover tooltip. */
    private fun monTip(pk: ClientPokemonData): List<String> = buildList {
        add("§f${pk.displayName} §7Lv §f${pk.level}" + if (pk.shiny) " §e✦" else "")
        if (pk.ability.isNotBlank()) add("§7Ability: §f${pk.ability}")
        if (pk.nature.isNotBlank()) add("§7Nature: §f${pk.nature}")
        add("§7Held: §f${pk.heldItemName.ifBlank { "-" }}")
        if (pk.ivs.isNotEmpty()) add("§7IV  ${GameUi.ivLine(pk.ivs)}")
        if (pk.evs.isNotEmpty()) add("§7EV  ${GameUi.ivLine(pk.evs)}")
        if (pk.moves.isNotEmpty()) add("§7Moves: §f${pk.moves.joinToString(", ")}")
    }

    // ---------------------------------------------------------------- ESC / auto close

    override fun method_25404(key: Int, a: Int, b: Int): Boolean {
        // ESC is always consumed here. It only leaves the selection when the state is stuck.
        if (key == GLFW.GLFW_KEY_ESCAPE) { if (stuck()) leaveSelect(); return true }
        return super.method_25404(key, a, b)
    }

    // Closing is driven by the duel state, never by a direct close request.
    override fun method_25419() {}

    override fun method_25394(ctx: class_332, mx: Int, my: Int, pt: Float) {
        // If the selection state has gone, the screen is cleared before anything is drawn.
        if (DuelState.select == null) { field_22787?.method_1507(null); return }
        if (autoClose()) return
        status = (
            when {
                // The status line stays empty while the selection is not stuck.
                !stuck() -> ""
                else -> "§eหมดเวลาแล้ว — กด ESC เพื่อออกจากหน้านี้ / time is up, press ESC"
            }
        )
        super.method_25394(ctx, mx, my, pt)
    }
}
