/*
 * Draws and handles a one-page editor for a single boss entry in ClientBoss.config.bosses, looked
 * up by index on every frame and every click. method_25426 lays out each control as an [x, y,
 * width, height] array relative to the centred panel. method_25394 draws those arrays from the
 * boss's current fields, and method_25402 hit-tests the same arrays to change fields in place,
 * open sub-screens or send BossActionPayload and BossHistoryRequestPayload packets. The size
 * slider spans three handlers: a press on the track starts dragging, each drag updates size, and
 * releasing the left button stops it. Back and method_25419 both call ClientBoss.sendSave() before
 * switching to the parent screen.
 */
package dev.solrovio.client.screens

import dev.solrovio.client.ClientBoss
import dev.solrovio.config.Boss
import dev.solrovio.network.BossActionPayload
import dev.solrovio.network.BossHistoryRequestPayload
import dev.melrito.client.UiAutoScale
import java.util.Locale
import kotlin.math.roundToInt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * bossIdx is an index into ClientBoss.config.bosses, not an id. Every edit here writes straight
 * into the Boss object found at that index.
 */
@Environment(EnvType.CLIENT)
class BossEditScreen(
    private val parent: class_437,
    private val bossIdx: Int
) : class_437(class_2561.method_43470("Boss Edit")), UiAutoScale {

    // Compact layout so everything fits at auto-scaled GUI (340x354 + pad)
    private val panelW = 340
    /**
     * The height must cover the lowest control: Back sits at py + 328 and is 18 high, which ends 8
     * px above the bottom edge.
     */
    private val panelH = 354

    /**
     * px and py are the panel's top-left corner. They stay 0 until method_25426 centres the panel,
     * so drawing or hit-testing before that uses wrong positions.
     */
    private var px = 0; private var py = 0
    /**
     * Each b* array holds a control rectangle as [x, y, width, height], the same order Ui.hit and
     * Ui.button receive. Arrays start as zeros and are filled or replaced in method_25426.
     */
    private var bSpecies = IntArray(4)
    private var bForm = IntArray(4)
    private var bHp = IntArray(4)
    private var bHpPer = IntArray(4)
    private var bIv = IntArray(4)
    private var bEv = IntArray(4)
    private var bGlow = IntArray(4)
    private var bLvMinus = IntArray(4); private var bLvPlus = IntArray(4)
    private var bDelayMinus = IntArray(4); private var bDelayPlus = IntArray(4)
    private var bDurMinus = IntArray(4); private var bDurValue = IntArray(4); private var bDurPlus = IntArray(4)
    private var bSpawn = IntArray(4); private var bTimes = IntArray(4); private var bForce = IntArray(4)
    private var bBack = IntArray(4)
    private var bRewards = IntArray(4)
    private var bCombat = IntArray(4)
    private var bHistory = IntArray(4)
    private var bForceKill = IntArray(4)
    private var bBalance = IntArray(4)

    /**
     * trackX and trackY are set in method_25426. Together with trackW they describe the slider
     * that maps boss size from minV to maxV.
     */
    private var trackX = 0
    private val trackW = 120
    private var trackY = 0
    private val minV = 1.0
    private val maxV = 5.0
    /**
     * This is set only by a left press on the track and cleared only by a left release, so a drag
     * that starts elsewhere never moves the slider.
     */
    private var dragging = false

    /**
     * Reports the panel size plus 8 px of margin on each side, so the auto-scaling can fit the
     * whole panel.
     */
    override fun uiNeedW() = panelW + 16
    override fun uiNeedH() = panelH + 16

    /**
     * This returns null when the index is out of range, for example when the list has shrunk. Both
     * render and click handle that case.
     */
    private fun boss() = ClientBoss.config.bosses.getOrNull(bossIdx)

    override fun method_25426() {
        // Centres the panel. For example, a width of 480 gives px = 70.
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        val row = 20
        var y = py + 30
        // full and halfRow capture the outer y and advance it by one row each time. Rows from py +
        // 30 fall at 30, 50, 70, 90 and 110.
        fun full(store: IntArray) { store[0] = px + 16; store[1] = y; store[2] = panelW - 32; store[3] = 16; y += row }
        fun halfRow(a: IntArray, b: IntArray) {
            // With a 340 px panel, each half is (308 / 2) - 3 = 151 wide. The right half starts at
            // px + 173, leaving a 6 px gap.
            val hw = (panelW - 32) / 2 - 3
            a[0] = px + 16; a[1] = y; a[2] = hw; a[3] = 16
            b[0] = px + 16 + hw + 6; b[1] = y; b[2] = hw; b[3] = 16
            y += row
        }
        full(bSpecies); full(bForm); halfRow(bHp, bHpPer); halfRow(bIv, bEv); full(bGlow)
        // leave room for the colour swatch
        bGlow[2] = panelW - 32 - 22

        // Size slider row
        trackY = py + 134
        // The track runs from px + 130 to px + 250 and from py + 134 to py + 148. It lies between
        // the glow row and the level row, so its hit test overlaps no button.
        trackX = px + 130
        // party level + fight start delay
        run {
            // This local y shadows the outer one, so the outer y, left at py + 130, is not changed
            // by these three rows at py + 156, 176 and 196.
            var y = py + 156
            bLvMinus = intArrayOf(px + 200, y, 18, 16)
            bLvPlus = intArrayOf(px + 270, y, 18, 16)
            y += row
            bDelayMinus = intArrayOf(px + 200, y, 18, 16)
            bDelayPlus = intArrayOf(px + 270, y, 18, 16)
            y += row
            // fight time: [-] value [+]  (value 0 = auto 30m)
            bDurMinus = intArrayOf(px + 200, y, 18, 16)
            bDurPlus = intArrayOf(px + 270, y, 18, 16)
            // The value box fills the space between the two buttons, 2 px from each. Its x is px +
            // 200 + 18 + 2 = px + 220, and its width is (px + 270) - (px + 218) - 4 = 48.
            bDurValue = intArrayOf(bDurMinus[0] + bDurMinus[2] + 2, y, bDurPlus[0] - (bDurMinus[0] + bDurMinus[2]) - 4, 16)
        }
        run {
            // Unlike the block above, this assigns the outer y, so the following full and halfRow
            // calls continue from py + 218.
            y = py + 218
            full(bSpawn); full(bTimes)
            // The width is (308 - 12) / 3 = 98, rounded down. Combat takes the rest, 308 - 208 =
            // 100, so the row still reaches the right inset.
            val thirdW = (panelW - 32 - 12) / 3
            bForce = intArrayOf(px + 16, y, thirdW, 16)
            bRewards = intArrayOf(px + 16 + thirdW + 6, y, thirdW, 16)
            bCombat = intArrayOf(px + 16 + (thirdW + 6) * 2, y, panelW - 32 - (thirdW + 6) * 2, 16)
            y += row
            full(bBalance)
            halfRow(bHistory, bForceKill)
            // Back is placed from the panel bottom, not from y, so it stays at py + 328 whatever
            // the rows above add up to.
            bBack = intArrayOf(px + 16, py + panelH - 26, 70, 18)
        }
    }

    private fun track(): IntArray = intArrayOf(trackX, trackY, trackW, 14)

    /**
     * This maps size linearly onto the track. For example, v = 3.0 gives (2 / 4) * 120 = 60, so
     * the thumb is at trackX + 60.
     */
    private fun thumbX(v: Double): Int = trackX + ((v - minV) / (maxV - minV) * trackW).toInt()

    private fun valueFromX(mx: Double): Double {
        val ratio = ((mx - trackX) / trackW).coerceIn(0.0, 1.0)
        // The result is clamped to 1.0 to 5.0 and rounded to one decimal. For example, mx = trackX
        // + 50 gives a ratio of 0.4167, then 2.667, then 26.67, which rounds to 27, giving 2.7.
        return ((ratio * (maxV - minV) + minV) * 10).roundToInt() / 10.0
    }

    /**
     * Whole values always show a trailing ".0", so 2.0 prints as "2.0" and 2.5 goes through
     * toString.
     */
    private fun fmt(v: Double): String = if (v == v.toLong().toDouble()) "${v.toLong()}.0" else v.toString()

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(c, mouseX, mouseY, delta)
        Ui.panel(c, px, py, panelW, panelH)
        // A boss that has disappeared closes the screen through method_25419, which saves and
        // returns to the parent. The panel drawn above is then the only output for that frame.
        val b = boss() ?: run { method_25419(); return }
        Ui.title(c, field_22793, Ui.colorize("§f" + Ui.trimEllipsis(field_22793, b.name, 200)), px + panelW / 2, py + 12, 0xFFFFFF)

        Ui.button(c, field_22793, bSpecies, "§7Species: §f" + (if (b.species.isBlank()) "—" else b.species), mouseX, mouseY)
        Ui.button(c, field_22793, bForm, "§7Form: §f" + ClientBoss.formLabel(b.species, b.form), mouseX, mouseY)
        Ui.button(c, field_22793, bHp, "§7HP Base: §f${b.hp}", mouseX, mouseY)
        Ui.button(c, field_22793, bHpPer, "§7+Per player: §f${b.hpPerPlayer}", mouseX, mouseY)
        Ui.button(c, field_22793, bIv, "IV31: " + (if (b.maxIv) "§aON" else "§cOFF"), mouseX, mouseY, if (b.maxIv) 0xCC1F4D1F.toInt() else 0xFF27272C.toInt())
        Ui.button(c, field_22793, bEv, "EV252: " + (if (b.maxEv) "§aON" else "§cOFF"), mouseX, mouseY, if (b.maxEv) 0xCC1F4D1F.toInt() else 0xFF27272C.toInt())
        Ui.button(c, field_22793, bGlow, "§7Glow color: §f" + b.glowColor, mouseX, mouseY)
        val col = parseColor(b.glowColor)
        // The swatch sits to the right of the shortened glow button, from x + w + 2 to x + w + 20.
        // The colour gets full alpha ORed in, because parseColor returns only RGB.
        c.method_25294(bGlow[0] + bGlow[2] + 2, bGlow[1], bGlow[0] + bGlow[2] + 20, bGlow[1] + 16, 0xFF000000.toInt() or col)
        Ui.border(c, bGlow[0] + bGlow[2] + 2, bGlow[1], 18, 16, 0xFF303036.toInt())

        // boss size (1.0–5.0), slider only
        val v = b.size.coerceIn(minV, maxV)
        c.method_27535(field_22793, Ui.colorize("§7Boss size:"), px + 16, trackY + 3, 0xAAAAAA)
        val lineY = trackY + 7
        c.method_25294(trackX, lineY - 1, trackX + trackW, lineY + 1, 0xFF303036.toInt())
        val tx = thumbX(v)
        c.method_25294(trackX, lineY - 1, tx, lineY + 1, 0xFF55AAFF.toInt())
        c.method_25294(tx - 2, trackY, tx + 3, trackY + 14, 0xFFFFFFFF.toInt())
        c.method_27535(field_22793, Ui.colorize("§b${fmt(v)}x"), trackX + trackW + 8, trackY + 3, 0xFFFFFF)

        // Min party level / fight start delay
        var ey = py + 159
        c.method_27535(field_22793, Ui.colorize("§7Min party level:"), px + 16, ey, 0xAAAAAA)
        Ui.button(c, field_22793, bLvMinus, "§c−", mouseX, mouseY)
        c.method_27534(field_22793, Ui.colorize("§f" + b.minPartyLevel), px + 244, ey + 1, 0xFFFFFF)
        Ui.button(c, field_22793, bLvPlus, "§a+", mouseX, mouseY)
        ey += 20
        c.method_27535(field_22793, Ui.colorize("§7Fight delay (s):"), px + 16, ey, 0xAAAAAA)
        Ui.button(c, field_22793, bDelayMinus, "§c−", mouseX, mouseY)
        c.method_27534(field_22793, Ui.colorize("§f" + b.fightDelaySeconds), px + 244, ey + 1, 0xFFFFFF)
        Ui.button(c, field_22793, bDelayPlus, "§a+", mouseX, mouseY)
        ey += 20
        // Fight time in minutes; 0 means Auto (30 min).
        // The label is shrunk to the space left of the -/+ buttons,
        // so it can never run underneath them.
        val durHint = "§7Fight time (min): §8(0 = Auto 30)"
        // The hint is trimmed to the space before the minus button, which is 200 - 6 - 16 = 178
        // px.
        c.method_27535(field_22793, Ui.colorize(Ui.trimEllipsis(field_22793, durHint, bDurMinus[0] - 6 - (px + 16))), px + 16, ey, 0xAAAAAA)
        Ui.button(c, field_22793, bDurMinus, "§c−", mouseX, mouseY)
        // Integer division means anything under 60 seconds, including 0, shows as Auto. For
        // example, 5400 shows as 90.
        val durMin = b.fightDurationSeconds / 60
        Ui.button(c, field_22793, bDurValue, if (durMin <= 0) "§eAuto" else "§f$durMin", mouseX, mouseY)
        Ui.button(c, field_22793, bDurPlus, "§a+", mouseX, mouseY)

        // Buttons drawn at their fixed slots
        Ui.button(c, field_22793, bSpawn, (if (b.hasSpawn) "§aSpawn set §8(${b.x},${b.y},${b.z})" + " — click to move here" else "§eSet spawn (at my position)"), mouseX, mouseY, 0xCC6A5A1A.toInt())
        val isMember = b.poolParentId.isNotBlank()  // pool members share the parent's schedule
        if (isMember) Ui.button(c, field_22793, bTimes, "§7Time/Days: §8from Pool", mouseX, mouseY, enabled = false)
        else Ui.button(c, field_22793, bTimes, "§7Spawn Times §f(${b.spawnTimes.size})", mouseX, mouseY)
        Ui.button(c, field_22793, bForce, "§e⚡ Force Spawn", mouseX, mouseY, 0xCC6A5A1A.toInt())
        Ui.button(c, field_22793, bRewards, "§7Rewards §f(${b.rewards.size})", mouseX, mouseY)
        Ui.button(c, field_22793, bCombat, "§7⚔ Combat §8(${b.moves.size}m)", mouseX, mouseY)
        // Balance button: state plus the boss's limits, trimmed to the button width.
        val guarded = b.dmgCapPercent > 0 || b.blockStatDrops || b.maxPlayerBoost < 6
        val bal = if (guarded)
            "§f⚖ Balance §aON §8· cap ${capText(b)} · boost +${b.maxPlayerBoost}${if (b.blockStatDrops) " · no stat drops" else ""}"
        else "§f⚖ Balance §cOFF §8· no damage cap"
        Ui.button(
            c, field_22793, bBalance, Ui.trimEllipsis(field_22793, bal, bBalance[2] - 8),
            mouseX, mouseY, if (guarded) 0xCC1F4D1F.toInt() else 0xCC5A1A1A.toInt()
        )
        Ui.button(c, field_22793, bHistory, "§dHistory (7d)", mouseX, mouseY)
        Ui.button(c, field_22793, bForceKill, "§4☠ Force Kill", mouseX, mouseY, 0xCC5A1A1A.toInt())
        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, delta)
    }

    /**
     * The Balance button's %-slot text. Trailing zeros (and a bare dot) are
     * trimmed to keep the label short.
     */
    private fun capText(b: Boss): String {
        if (b.dmgCapPercent <= 0) return "off"
        // Locale.ROOT keeps the decimal separator a dot, which the trimEnd('.') depends on. For
        // example, 12.50 becomes "12.50", then "12.5", giving "12.5%", and 25.0 becomes "25.",
        // then "25".
        val trimmed = String.format(Locale.ROOT, "%.2f", b.dmgCapPercent)
            .trimEnd('0').trimEnd('.')
        return "${trimmed.ifEmpty { "0" }}%"
    }

    /**
     * Only exactly six hex digits after an optional "#" are used, for example "#00FF00" becomes
     * 0x00FF00. Any other length, or a parse failure, falls back to 0xFF5555.
     */
    private fun parseColor(s: String): Int = try {
        val h = s.removePrefix("#")
        if (h.length == 6) h.toInt(16)
        else 0xFF5555
    } catch (e: Exception) { 0xFF5555 }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button edits. Other buttons, and a missing boss, go straight to the
        // superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val b = boss() ?: return super.method_25402(mouseX, mouseY, button)
        // The track is checked first. A press both sets the value at that x and starts a drag.
        if (Ui.hit(track(), mouseX, mouseY)) { b.size = valueFromX(mouseX); dragging = true; return true }

        if (Ui.hit(bSpecies, mouseX, mouseY)) {
            // Choosing a new species clears form, moves and ability, since these were chosen for
            // the old species.
            field_22787?.method_1507(SpeciesPickScreen(this) { sp -> b.species = sp; b.form = ""; b.moves.clear(); b.ability = "" })
            return true
        }
        if (Ui.hit(bForm, mouseX, mouseY)) {
            // Without a species there are no forms to pick, so the click is consumed and nothing
            // opens.
            if (b.species.isBlank()) return true
            // Picking a form also resets the chosen ability.
            field_22787?.method_1507(FormPickScreen(this, b.species) { fc -> b.form = fc; b.ability = "" })
            return true
        }
        if (Ui.hit(bHp, mouseX, mouseY)) {
            // Input that is not a whole number is ignored. Otherwise base HP is kept at 1 or more,
            // while the per-player value below may be 0.
            field_22787?.method_1507(TextInputScreen(this, "HP Base", b.hp.toString(), 12) { v ->
                v.toLongOrNull()?.let { b.hp = it.coerceAtLeast(1) }
            })
            return true
        }
        if (Ui.hit(bHpPer, mouseX, mouseY)) {
            field_22787?.method_1507(TextInputScreen(this, "HP per extra player", b.hpPerPlayer.toString(), 12) { v ->
                v.toLongOrNull()?.let { b.hpPerPlayer = it.coerceAtLeast(0) }
            })
            return true
        }
        if (Ui.hit(bIv, mouseX, mouseY)) { b.maxIv = !b.maxIv; return true }
        if (Ui.hit(bEv, mouseX, mouseY)) { b.maxEv = !b.maxEv; return true }
        if (Ui.hit(bGlow, mouseX, mouseY)) {
            field_22787?.method_1507(TextInputScreen(this, "Glow color #RRGGBB", b.glowColor, 7) { v ->
                b.glowColor = normalizeColor(v)
            })
            return true
        }
        // Level moves in steps of 1 within 1 to 100. Delay moves in 30 s steps within 0 to 3600.
        // Duration moves in 300 s, or 5 minute, steps within 0 to 21600.
        if (Ui.hit(bLvMinus, mouseX, mouseY)) { b.minPartyLevel = (b.minPartyLevel - 1).coerceIn(1, 100); return true }
        if (Ui.hit(bLvPlus, mouseX, mouseY)) { b.minPartyLevel = (b.minPartyLevel + 1).coerceIn(1, 100); return true }
        if (Ui.hit(bDelayMinus, mouseX, mouseY)) { b.fightDelaySeconds = (b.fightDelaySeconds - 30).coerceIn(0, 3600); return true }
        if (Ui.hit(bDelayPlus, mouseX, mouseY)) { b.fightDelaySeconds = (b.fightDelaySeconds + 30).coerceIn(0, 3600); return true }
        if (Ui.hit(bDurMinus, mouseX, mouseY)) { b.fightDurationSeconds = (b.fightDurationSeconds - 300).coerceIn(0, 21_600); return true }
        if (Ui.hit(bDurPlus, mouseX, mouseY)) { b.fightDurationSeconds = (b.fightDurationSeconds + 300).coerceIn(0, 21_600); return true }
        if (Ui.hit(bDurValue, mouseX, mouseY)) {
            // Seconds internally, minutes for the input (so it shows "90" not "5400").
            val cur = if (b.fightDurationSeconds > 0) (b.fightDurationSeconds / 60).toString() else "0"
            field_22787?.method_1507(TextInputScreen(this, "Fight time in minutes (0 = Auto 30)", cur, 4) { v ->
                v.trim().toIntOrNull()?.let { b.fightDurationSeconds = (it * 60).coerceIn(0, 21_600) }
            })
            return true
        }

        // The edited boss goes through ClientBoss.sendSave() before the setspawn action is sent
        // for b.id.
        if (Ui.hit(bSpawn, mouseX, mouseY)) { ClientBoss.sendSave(); ClientPlayNetworking.send(BossActionPayload("setspawn", b.id, "")); return true }
        // Pool members skip this check, so a click on their disabled Spawn Times button reaches no
        // other rectangle and ends at the superclass.
        if (b.poolParentId.isBlank() && Ui.hit(bTimes, mouseX, mouseY)) { field_22787?.method_1507(SpawnTimesScreen(this, bossIdx)); return true }
        // Force spawn also saves first, then passes null to method_1507 instead of returning to
        // parent.
        if (Ui.hit(bForce, mouseX, mouseY)) { ClientBoss.sendSave(); ClientPlayNetworking.send(BossActionPayload("forcespawn", b.id, "")); field_22787?.method_1507(null); return true }
        if (Ui.hit(bRewards, mouseX, mouseY)) { field_22787?.method_1507(RewardsScreen(this, bossIdx)); return true }
        if (Ui.hit(bCombat, mouseX, mouseY)) { if (b.species.isBlank()) return true; field_22787?.method_1507(CombatScreen(this, bossIdx)); return true }
        if (Ui.hit(bBalance, mouseX, mouseY)) { field_22787?.method_1507(BalanceScreen(this, bossIdx)); return true }
        if (Ui.hit(bHistory, mouseX, mouseY)) { ClientPlayNetworking.send(BossHistoryRequestPayload(b.id, b.name)); return true }
        // Unlike setspawn and forcespawn, History and Force Kill send their packet without calling
        // sendSave.
        if (Ui.hit(bForceKill, mouseX, mouseY)) { ClientPlayNetworking.send(BossActionPayload("forcekill", b.id, "")); return true }
        if (Ui.hit(bBack, mouseX, mouseY)) { ClientBoss.sendSave(); field_22787?.method_1507(parent); return true }

        return super.method_25402(mouseX, mouseY, button)
    }

    private fun normalizeColor(s: String): String {
        val h = s.trim().removePrefix("#").take(6)
        // The input is trimmed, loses a leading "#" and is cut to six characters. For example, "
        // #a1b2c3 " becomes "#A1B2C3", while "abc" or "#zz0000" becomes "#FF5555".
        return if (h.length == 6 && h.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) "#" + h.uppercase()
        else "#FF5555"
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // During a drag the button argument is not checked. Only the dragging flag, set by a left
        // press on the track, decides whether size follows the mouse x.
        if (dragging) { boss()?.size = valueFromX(mouseX); return true }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) dragging = false
        return super.method_25406(mouseX, mouseY, button)
    }

    // Escape saves and returns to the parent screen.
    override fun method_25419() {
        // The save comes before the switch to parent. This path also runs when render finds the
        // boss missing.
        ClientBoss.sendSave()
        field_22787?.method_1507(parent)
    }
    override fun method_25421(): Boolean = false
}
