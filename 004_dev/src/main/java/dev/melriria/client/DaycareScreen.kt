/*
 * Draws and drives a client-side daycare menu from the shared ClientDaycareState: a scrollable
 * nest list, the selected nest's two parent slots with an egg indicator and details, a live
 * progress bar, and a scrollable egg storage strip. Every frame the render method scales the
 * content, draws each section in a fixed order and records a single hover target while drawing.
 * Click, drag, scroll and key handlers read that hover target and the open modal, then either
 * switch the selected nest, open another screen, open a confirm modal or send a network payload.
 * While a modal is set, it alone is drawn and takes all input, and payloads for claim, delete,
 * hatch and parent change go out only on its Confirm button.
 */
package dev.melriria.client

import dev.melriria.network.ClaimEggPayload
import dev.melriria.network.CloseDaycarePayload
import dev.melriria.network.DeleteStoredEggPayload
import dev.melriria.network.EggPacket
import dev.melriria.network.HatchEggPayload
import dev.melriria.network.NestPacket
import dev.melriria.network.RemoveParentPayload
import dev.melriria.network.RequestPokemonListPayload
import dev.melriria.network.SetParentPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Daycare menu: nest column, parent slots with an egg compatibility indicator, live breeding
 * progress, the egg storage strip (claim/hatch/delete confirm modals) and an owner-only Admin button.
 *
 * Everything is drawn in a scaled content space; mouse coordinates are divided by the same scale.
 */
@Environment(EnvType.CLIENT)
class DaycareScreen : class_437(class_2561.method_43470("Daycare")) {

    /**
     * sc is the content scale; panelX and panelY are the panel origin in scaled units, and all
     * three are recomputed in method_25426.
     */
    private var sc = 1f; private var panelX = 0; private var panelY = 0

    /** Called when a Pokémon is picked for a parent slot; asks for confirmation if the nest is mid-cycle. */
    fun onParentPicked(nestIndex: Int, slot: Int, uuid: String) {
        // getOrNull covers a nest index that no longer exists; then there is no running cycle to
        // protect and the payload is sent at once.
        val nest = state.nests.getOrNull(nestIndex)
        // A running nest defers the change: the ConfirmChange modal holds the arguments and
        // handleModalClick sends the same SetParentPayload only on Confirm.
        if (nest != null && nest.isRunning) modal = Modal.ConfirmChange(nestIndex, slot, uuid)
        else ClientPlayNetworking.send(SetParentPayload(nestIndex, slot, uuid))
    }

    /**
     * Layout sizes in scaled content units; the section heights add up to H, e.g. footer top = H -
     * PAD - FOOT_H = 312 - 12 - 18 = 282 below panelY.
     */
    companion object {
        const val W = 500; const val PAD = 12; const val TITLE_H = 22
        const val NEST_W = 112; const val NEST_H = 40; const val NEST_GAP = 4; const val NEST_VIS = 4
        const val GUTTER = 8
        const val BODY_H = 190; const val PARENT = 64; const val EGG_MID = 28
        const val PROG_H = 12
        const val CELL = 22
        const val STRIP_LABEL = 12; const val STRIP_H = 26
        const val FOOT_H = 18; const val H = 312
    }

    /**
     * Read on every frame and every click rather than copied, so the screen always shows the state
     * object's current nests, eggs and balance.
     */
    private val state = ClientDaycareState
    /**
     * The nest scroller moves by one card plus its gap per row (44 units), with NEST_VIS rows in
     * view.
     */
    private val nestBar = GridScroller(1, NEST_VIS, NEST_H + NEST_GAP)
    private val eggBar = GridScroller(1, 21, CELL, true)
    /**
     * Index into state.nests; it is reset in method_25426, and every read goes through getOrNull
     * because the list can change while the screen is open.
     */
    private var selectedNest = 0

    /**
     * Cleared at the start of each render and set by whichever section the mouse is over, so
     * clicks and tooltips act on what the last frame drew.
     */
    private var hovered: HoverTarget? = null
    /**
     * When non-null, rendering shows only the modal and clicks, scrolling and Escape all go to it.
     */
    private var modal: Modal? = null
    private val modalW = 300; private val modalH = 120

    /**
     * One hover target per frame; a later section overwrites an earlier one, though the drawn
     * regions do not overlap.
     */
    sealed class HoverTarget {
        data class Tab(val index: Int) : HoverTarget()
        data class Parent(val slot: Int) : HoverTarget()
        object Egg : HoverTarget()
        data class Stored(val index: Int) : HoverTarget()
        object Admin : HoverTarget()
    }

    /**
     * Each variant carries just what its Confirm action sends: an egg id, or the nest, slot and
     * Pokémon uuid for a parent change.
     */
    sealed class Modal {
        data class ConfirmClaim(val eggId: String) : Modal()
        data class ConfirmHatch(val eggId: String) : Modal()
        data class ConfirmDelete(val eggId: String) : Modal()
        data class ConfirmChange(val nestIndex: Int, val slot: Int, val uuid: String) : Modal()
    }

    /** Tracks the system GUI scale + centres the panel. */
    override fun method_25426() {
        // The centring below divides by sc, so a 960-wide window at sc = 1.5 gives 640 scaled
        // units and panelX = (640 - 500) / 2 = 70.
        super.method_25426()
        sc = GameUi.fitScale(this.field_22789, this.field_22790, W + 8, H + 8)
        panelX = ((this.field_22789 / sc).toInt() - W) / 2
        panelY = ((this.field_22790 / sc).toInt() - H) / 2
        // Falls back to the first nest if the list shrank while the screen was away, e.g. when
        // returning from a child screen.
        if (selectedNest >= state.nests.size) selectedNest = 0
    }

    // --- content-coordinate layout (all relative to panel origin) ---
    private fun bodyTop() = panelY + PAD + TITLE_H
    private fun nestX() = panelX + PAD
    private fun mainX() = panelX + PAD + NEST_W + GUTTER
    /**
     * 500 - 24 - 112 - 8 = 356 units; parent A centres at a quarter (89), the egg at the middle
     * and parent B at three quarters (267).
     */
    private fun mainW() = W - PAD * 2 - NEST_W - GUTTER                  // split PARENT_A | EGG_MID | PARENT_B
    private fun paX() = mainX() + mainW() / 4 - PARENT / 2
    private fun pbX() = mainX() + mainW() * 3 / 4 - PARENT / 2
    private fun parentY() = bodyTop() + 8
    private fun eggX() = mainX() + (mainW() - EGG_MID) / 2
    /**
     * The bar sits 8 units above the bottom of the body, i.e. 170 units below bodyTop.
     */
    private fun progY() = bodyTop() + BODY_H - 8 - PROG_H
    /**
     * Strip starts 210 units below bodyTop: the 190 body, an 8 gap and the 12-unit "Eggs" label.
     */
    private fun stripTop() = bodyTop() + BODY_H + 8 + STRIP_LABEL
    private fun stripX() = panelX + PAD
    private fun stripW() = W - PAD * 2
    /**
     * With H = 312 this is panelY + 282; the feedback line and the Admin button share this row.
     */
    private fun footY() = panelY + H - PAD - FOOT_H

    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        // The background is drawn before the scale is pushed, so it fills the real screen.
        method_25420(context, realX, realY, delta)
        context.method_51448().method_22903()
        context.method_51448().method_22905(sc, sc, 1f)
        // Mouse positions are converted into the same scaled space that every hit test below uses.
        val mouseX = (realX / sc).toInt(); val mouseY = (realY / sc).toInt()
        // Reset so a hover from the previous frame cannot survive when the mouse leaves every
        // target.
        hovered = null

        GameUi.panel(context, panelX, panelY, W, H)

        // While a modal is open only the modal is drawn, and tooltips are skipped.
        val open = modal
        // The modal is read once into a local so the branch and the tooltip check at the end agree
        // even if input changes it mid-frame.
        if (open == null) {
            drawHeader(context)
            drawNests(context, mouseX, mouseY)

            // main editing area
            GameUi.inset(context, mainX(), bodyTop(), mainW(), BODY_H)
            // No nest at the selected index shows the placeholder text instead of slots.
            val nest = state.nests.getOrNull(selectedNest)
            if (nest != null) {
                drawParent(context, mouseX, mouseY, nest, 0, paX(), parentY())
                drawParent(context, mouseX, mouseY, nest, 1, pbX(), parentY())
                drawEggIndicator(context, mouseX, mouseY, nest)
                drawInfo(context, nest, 0, mainX() + 8)
                // Side B info starts just right of the centre line.
                drawInfo(context, nest, 1, mainX() + mainW() / 2 + 8)
                drawProgress(context, nest)
            } else {
                GameUi.centerText(context, field_22793, "ยังไม่มีรัง", mainX(), bodyTop(), mainW(), BODY_H, 0x8A8A92)
            }

            drawStorage(context, mouseX, mouseY)
            drawFooter(context, mouseX, mouseY)
            drawFeedback(context)
        } else {
            drawModal(context, open, mouseX, mouseY)
        }

        // Tooltips are drawn after the pop so they use real coordinates and are not scaled with
        // the panel.
        context.method_51448().method_22909()
        if (open == null) drawTooltips(context, realX, realY)
    }

    // ---------- header ----------

    private fun drawHeader(context: class_332) {
        context.method_51433(field_22793, "\u2039 ESC", panelX + PAD, panelY + PAD, 0x8A8A92, false)
        GameUi.title(context, field_22793, "DAYCARE", panelX + W / 2, panelY + PAD)
        val bal = formatMoney(state.balance)
        // The balance is right-aligned by subtracting its measured text width from the panel's
        // right edge.
        context.method_51433(field_22793, bal, panelX + W - PAD - field_22793.method_1727(bal), panelY + PAD, 0xFFF2C94C.toInt(), false)
    }

    // ---------- NEST column ----------

    private fun nestStatus(nest: NestPacket?): Pair<String, Int> = when {
        // The checks run in order, so a complete nest reads as ready even if it is still flagged
        // running, and incompatibility is shown only when both parents are present.
        nest == null -> "—" to 0x8A8A92
        nest.complete -> "ไข่พร้อมแล้ว" to 0xF2C94C
        // The percent comes from liveProgress, so it moves each frame between server updates.
        nest.isRunning -> "กำลังผสม ${(liveProgress(nest) * 100).toInt()}%" to 0x5FD068
        nest.hasBothParents && !nest.compatible -> "เข้ากันไม่ได้" to 0xD04A42
        nest.parentASpecies.isBlank() && nest.parentBSpecies.isBlank() -> "ว่าง" to 0x8A8A92
        else -> "รอคู่" to 0xC8C8CC
    }

    private fun drawNests(context: class_332, mouseX: Int, mouseY: Int) {
        val top = bodyTop()
        GameUi.well(context, nestX(), top, NEST_W, BODY_H)
        val n = state.nests.size
        nestBar.update(n)
        // Card width is the column minus 6, minus another 6 when the scrollbar is active to keep
        // the thumb clear.
        val cw = NEST_W - PAD / 2 - if (nestBar.active) 6 else 0
        // Cards are clipped to the well interior (inside its 1px bevel).
        val ct = top + 1; val cb = top + BODY_H - 1
        // Scissor coordinates are passed with sc so the clip matches the scaled drawing.
        GameUi.scissor(context, sc, nestX() + 1, ct, nestX() + NEST_W - 1, cb)
        // 0..NEST_VIS is inclusive, so five cards are drawn; the fifth fills the gap when the list
        // is scrolled part-way and is cut off by the scissor.
        for (r in 0..NEST_VIS) {
            val i = r + nestBar.firstRow
            if (i >= n) break
            val nest = state.nests[i]
            val x = nestX() + 3
            // subPx shifts all cards up by the partial-row scroll offset.
            val y = top + 3 + r * (NEST_H + NEST_GAP) - nestBar.subPx
            val sel = i == selectedNest
            // The card's vertical hit range is clipped to the well interior, so a card half
            // scrolled out only reacts where it is visible.
            val hov = mouseX in x until (x + cw) && mouseY in maxOf(y, ct) until minOf(y + NEST_H, cb)
            if (hov) hovered = HoverTarget.Tab(i)
            GameUi.inset(context, x, y, cw, NEST_H, hov || sel)
            // The selected card gets a 2-unit gold stripe on its left edge besides the highlighted
            // inset.
            if (sel) context.method_25294(x, y, x + 2, y + NEST_H, 0xFFF2C94C.toInt())

            DaycareRender.drawTex(context, DaycareRender.TEX_NEST, x + 6, y + 8, 24)

            context.method_51433(field_22793, "NEST ${i + 1}", x + 36, y + 9, if (sel) 0xFFF2C94C.toInt() else 0xFFFFFF, false)
            val (st, sc2) = nestStatus(nest)
            // Status text is trimmed to the card width minus the 40 units used by the icon and
            // left margin.
            context.method_51433(field_22793, field_22793.method_27523(st, cw - 40), x + 36, y + 21, sc2, false)
        }
        // Ends the scissor before the scrollbar, which sits outside the card clip at the well's
        // right edge.
        context.method_44380()
        nestBar.render(context, nestX() + NEST_W - 6, top + 3, BODY_H - 6, mouseX, mouseY)
    }

    // ---------- PARENTS ----------

    private fun drawParent(context: class_332, mouseX: Int, mouseY: Int, nest: NestPacket, slot: Int, x: Int, y: Int) {
        // Hit test uses the same 64 by 64 square that is drawn, in scaled units.
        val hov = mouseX in x until (x + PARENT) && mouseY in y until (y + PARENT)
        if (hov) hovered = HoverTarget.Parent(slot)
        val species = if (slot == 0) nest.parentASpecies else nest.parentBSpecies
        val icon = if (slot == 0) nest.parentAIcon else nest.parentBIcon
        GameUi.well(context, x, y, PARENT, PARENT)
        if (hov) GameUi.frame(context, x, y, PARENT, PARENT, 0xFFF2C94C.toInt())
        // A blank species means an empty slot; it shows a "+ SELECT" prompt that turns gold on
        // hover.
        if (species.isBlank()) {
            GameUi.centerText(context, field_22793, "+", x, y + PARENT / 2 - 12, PARENT, 9, if (hov) 0xFFF2C94C.toInt() else 0x8A8A92)
            GameUi.centerText(context, field_22793, "SELECT", x, y + PARENT / 2 + 2, PARENT, 9, if (hov) 0xFFF2C94C.toInt() else 0x8A8A92)
        } else {
            val stack = DaycareRender.decodeStack(icon)
            // If the icon cannot be decoded into an item stack, the capitalised species name is
            // drawn in its place.
            if (stack != null) DaycareRender.drawScaledItem(context, stack, x + 12, y + 12, 40)
            else GameUi.centerText(context, field_22793, cap(species), x, y, PARENT, PARENT, 0xFFFFFF)
        }
    }

    // ---------- EGG ----------

    private fun drawEggIndicator(context: class_332, mouseX: Int, mouseY: Int, nest: NestPacket) {
        // The egg is centred vertically against the 64-unit parent slots: (64 - 28) / 2 = 18 units
        // down.
        val x = eggX(); val y = parentY() + (PARENT - EGG_MID) / 2
        // With fewer than two parents nothing is drawn and no Egg hover is set, so the egg tooltip
        // cannot appear.
        if (!nest.hasBothParents) return
        val hov = mouseX in x until (x + EGG_MID) && mouseY in y until (y + EGG_MID)
        if (hov) hovered = HoverTarget.Egg
        GameUi.well(context, x, y, EGG_MID, EGG_MID)

        DaycareRender.drawTex(context, DaycareRender.TEX_EGG, x + 6, y + 6, 16)

        if (!nest.compatible) {
            // A semi-transparent red fill over the interior plus a cross marks an incompatible
            // pair, and such a pair gets no hover frame.
            context.method_25294(x + 1, y + 1, x + EGG_MID - 1, y + EGG_MID - 1, 0x88B83A34.toInt())
            GameUi.centerText(context, field_22793, "✖", x, y, EGG_MID, EGG_MID, 0xFFFFFF)
        } else if (hov) GameUi.frame(context, x, y, EGG_MID, EGG_MID, 0xFFF2C94C.toInt())
    }

    // ---------- INFO (under each side) ----------

    private fun drawInfo(context: class_332, nest: NestPacket, slot: Int, x: Int) {
        val species = if (slot == 0) nest.parentASpecies else nest.parentBSpecies
        if (species.isBlank()) return
        // Each side gets half the 356-unit main width minus 16, i.e. 162 units per text line.
        val maxW = mainW() / 2 - 16
        val gender = if (slot == 0) nest.parentAGender else nest.parentBGender
        val nature = if (slot == 0) nest.parentANature else nest.parentBNature
        val ability = if (slot == 0) nest.parentAAbility else nest.parentBAbility
        val held = if (slot == 0) nest.parentAHeldItem else nest.parentBHeldItem
        val eggGroups = if (slot == 0) nest.parentAEggGroups else nest.parentBEggGroups
        val ivs = if (slot == 0) nest.parentAIvs else nest.parentBIvs
        val lines = listOf(
            "§f${cap(species)} ${genderSym(gender)}",
            "§7Nature §f${cap(nature)}",
            "§7Ability §f${cap(ability)}",
            "§7Held ${if (held.isBlank()) "§8-" else "§f$held"}",
            "§7EggGroup ${if (eggGroups.isBlank()) "§8-" else "§f$eggGroups"}"
        )
        // Text starts 6 units below the parent square; each line advances 10 units, so the two IV
        // lines follow the five detail lines.
        var y = parentY() + PARENT + 6
        for (line in lines) { context.method_51433(field_22793, field_22793.method_27523(line, maxW), x, y, 0xFFFFFF, false); y += 10 }
        // IVs on two lines, each trimmed to the column width.
        val (iv1, iv2) = DaycareRender.ivLines(ivs)
        for (t in listOf(iv1, iv2)) {
            context.method_51430(field_22793, class_2477.method_10517().method_30934(field_22793.method_1714(t, maxW)), x, y, 0xFFFFFF, false)
            y += 10
        }
    }

    // ---------- PROGRESS ----------

    private fun drawProgress(context: class_332, nest: NestPacket) {
        val x = mainX() + 8; val y = progY(); val w = mainW() - 16
        context.method_25294(x, y, x + w, y + PROG_H, 0xFF101013.toInt())
        val pct = liveProgress(nest)
        // The bar is 356 - 16 = 340 units wide, so pct = 0.5 fills 170 units.
        val fillW = (w * pct).toInt()
        if (fillW > 0) {
            // A full bar turns gold; otherwise it is green, drawn as a gradient from a lighter to
            // a darker shade.
            val c = if (pct >= 1f) 0xFFF2C94C.toInt() else 0xFF4CBF5A.toInt()
            context.method_25296(x, y, x + fillW, y + PROG_H, GameUi.shade(c, 1.1f), GameUi.shade(c, 0.85f))
        }
        GameUi.frame(context, x, y, w, PROG_H, 0xFF303036.toInt())
        // A nest that is not running shows a dash even when liveProgress reports it complete.
        val label = when { !nest.isRunning -> "—"; pct >= 1f -> "100% (พร้อม)"; else -> "${(pct*100).toInt()}%  ${remaining(nest)}" }
        GameUi.centerText(context, field_22793, label, x, y, w, PROG_H, 0xFFFFFF, true)
    }

    // ---------- EGG STORAGE ----------

    private fun drawStorage(context: class_332, mouseX: Int, mouseY: Int) {
        val labelY = bodyTop() + BODY_H + 8
        GameUi.header(context, field_22793, "Eggs", stripX(), labelY)
        val cnt = "${state.eggs.size}/${state.maxEggStorage}"
        // The count is placed after the width of "EGGS" plus 6 units.
        context.method_51433(field_22793, cnt, stripX() + field_22793.method_1727("EGGS") + 6, labelY, 0x8A8A92, false)

        val top = stripTop()
        GameUi.well(context, stripX(), top, stripW(), STRIP_H)
        // The scroller is sized by storage capacity, not by egg count, so empty slots are drawn
        // too.
        eggBar.update(state.maxEggStorage)
        val clipL = stripX() + 1; val clipR = stripX() + stripW() - 1
        GameUi.scissor(context, sc, clipL, top + 1, clipR, top + STRIP_H - 1)
        // The inclusive range draws one more cell than visibleRows so a cell partly scrolled into
        // view is still drawn.
        for (c in 0..eggBar.visibleRows) {
            val i = c + eggBar.firstRow
            if (i >= state.maxEggStorage) break
            // Cells step by 22 units and shift left by subPx; each cell is 20 units square.
            val sx = stripX() + 2 + c * CELL - eggBar.subPx; val sy = top + 2
            val egg = state.eggs.getOrNull(i)
            // hover only where the slot is actually visible (partially-off-edge cells included)
            val vx1 = maxOf(sx, clipL); val vx2 = minOf(sx + CELL - 2, clipR)
            val hov = mouseX in vx1 until vx2 && mouseY in sy until sy + CELL - 2
            // Empty slots never become hover targets, so clicks on them fall through.
            if (hov && egg != null) hovered = HoverTarget.Stored(i)
            GameUi.soft(context, sx, sy, sx + CELL - 2, sy + CELL - 2, if (hov && egg != null) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            GameUi.frame(context, sx, sy, CELL - 2, CELL - 2, if (hov && egg != null) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
            if (egg != null) {
                val inner = CELL - 2
                // hatch progress fill is shown only for claimed eggs
                if (egg.claimed) {
                    // The fill grows from the bottom: with inner = 20, progress 0.5 gives (20 - 2)
                    // * 0.5 = 9 units.
                    val fillH = (inner - 2) * egg.hatchProgress
                    context.method_25294(sx + 1, sy + inner - 1 - fillH.toInt(), sx + inner - 1, sy + inner - 1, if (egg.readyToHatch) 0xCC4CBF5A.toInt() else 0x774CBF5A)
                }
                DaycareRender.drawTex(context, if (egg.isShiny) DaycareRender.TEX_EGG_SHINY else DaycareRender.TEX_EGG, sx + 2, sy + 2, 16)
                // The ready dot and the unclaimed dot share the top-right corner; when both hold,
                // the unclaimed gold dot is drawn last and covers the green one.
                if (egg.readyToHatch) context.method_25294(sx + inner - 4, sy + 1, sx + inner - 1, sy + 4, 0xFF4CBF5A.toInt())
                if (!egg.claimed) context.method_25294(sx + inner - 4, sy + 1, sx + inner - 1, sy + 4, 0xFFF2C94C.toInt()) // un-claimed = attention dot
            }
        }
        context.method_44380()
        // The scrollbar is drawn below the strip, outside the clip, at top + 28.
        eggBar.render(context, stripX(), top + STRIP_H + 2, stripW(), mouseX, mouseY)
    }

    // ---------- FOOTER ----------

    private fun drawFooter(context: class_332, mouseX: Int, mouseY: Int) {
        // Non-owners get no button and no Admin hover target.
        if (!state.isOwner) return
        val bw = 72; val bx = panelX + W - PAD - bw; val by = footY()
        if (mouseX in bx until (bx + bw) && mouseY in by until (by + FOOT_H)) hovered = HoverTarget.Admin
        GameUi.button(context, field_22793, bx, by, bw, FOOT_H, "Admin", GameUi.Style.SECONDARY, mouseX, mouseY)
    }

    private fun drawFeedback(context: class_332) {
        // Messages show only until the state's expiry time; nothing here clears them.
        if (System.currentTimeMillis() >= state.feedbackUntilMs) return
        // 386 units keeps the text (starting 12 units in) clear of the Admin button, which starts
        // at 500 - 12 - 72 = 416.
        val text = field_22793.method_27523(state.feedbackMsg, 386)
        context.method_51433(field_22793, text, panelX + PAD, footY() + 5, if (state.feedbackOk) 0x5FD068 else 0xD04A42, false)
    }

    // ---------- TOOLTIPS ----------

    private fun drawTooltips(context: class_332, realX: Int, realY: Int) {
        // Nothing hovered means no tooltip this frame.
        val h = hovered ?: return
        val lines = mutableListOf<class_2561>()
        when (h) {
            is HoverTarget.Tab -> return
            is HoverTarget.Parent -> {
                // If the selected nest is gone there is nothing to describe, so no tooltip is
                // drawn.
                val nest = state.nests.getOrNull(selectedNest) ?: return
                val species = if (h.slot == 0) nest.parentASpecies else nest.parentBSpecies
                if (species.isBlank()) {
                    lines.add(class_2561.method_43470("§7ช่องว่าง")); lines.add(class_2561.method_43470("§8[คลิกซ้าย] เลือกโปเกม่อน"))
                } else {
                    lines.add(class_2561.method_43470("§8[คลิกซ้าย] เปลี่ยน  §8[คลิกขวา] เอาออกจากเนส"))
                }
            }
            is HoverTarget.Egg -> {
                val nest = state.nests.getOrNull(selectedNest) ?: return
                // The percent and time left are added only while a cycle is running.
                if (nest.compatible) { lines.add(class_2561.method_43470("§aผสมพันธุ์กันได้")); if (nest.isRunning) lines.add(class_2561.method_43470("§7กำลังผสม: §f${(liveProgress(nest)*100).toInt()}%  §7(เหลือ ${remaining(nest)})")) }
                else {
                    lines.add(class_2561.method_43470("§cผสมพันธุ์กันไม่ได้"))
                    lines.add(class_2561.method_43470("§7เช็คเพศ / กลุ่มไข่ / Unbreed"))
                }
            }
            is HoverTarget.Stored -> {
                // The index came from the last drawn frame; getOrNull guards against the egg list
                // shrinking since then.
                val egg = state.eggs.getOrNull(h.index) ?: return
                lines.add(class_2561.method_43470("§f${cap(egg.speciesId)}"))
                lines.add(class_2561.method_43470("§7Nature: §f${cap(egg.nature)}"))
                if (egg.isShiny) lines.add(class_2561.method_43470("§6✦ SHINY"))
                // Actions open confirm modals; the tooltip carries the details plus click hints.
                lines.add(class_2561.method_43470(""))
                // The hint lines mirror the click handling: left-click claims an unclaimed egg or
                // hatches a ready one, right-click always offers delete.
                if (!egg.claimed) { lines.add(class_2561.method_43470("§7ยังไม่ได้เคลม")); lines.add(class_2561.method_43470("§8[คลิกซ้าย] เคลม (§e◎${formatMoney(state.claimCost)}§8)  §8[คลิกขวา] ลบ (§e◎${formatMoney(state.deleteCost)}§8)")) }
                else if (egg.readyToHatch) { lines.add(class_2561.method_43470("§aพร้อมฟักแล้ว!")); lines.add(class_2561.method_43470("§8[คลิกซ้าย] ฟัก  §8[คลิกขวา] ลบ (§e◎${formatMoney(state.deleteCost)}§8)")) }
                else {
                    lines.add(class_2561.method_43470("§7กำลังฟัก: §a${(egg.hatchProgress*100).toInt()}%"))
                    lines.add(class_2561.method_43470("§7เหลือเวลา: §f${incubationLeft(egg)}"))
                    lines.add(class_2561.method_43470("§8[คลิกขวา] ลบ (§e◎${formatMoney(state.deleteCost)}§8)"))
                }
            }
            is HoverTarget.Admin -> lines.add(class_2561.method_43470("§6Admin Settings"))
        }
        // Tooltip lines are positioned with the real, unscaled mouse coordinates.
        if (lines.isNotEmpty()) context.method_51434(field_22793, lines, realX, realY)
    }

    // ---------- MODAL ----------

    private fun modalX() = panelX + (W - modalW) / 2
    private fun modalY() = panelY + (H - modalH) / 2
    /**
     * Two buttons with an 8-unit gap between them: (300 - 24 - 8) / 2 = 134 units each.
     */
    private fun modalBtnW() = (modalW - PAD * 2 - 8) / 2

    private fun drawModal(context: class_332, modal: Modal, mouseX: Int, mouseY: Int) {
        val mx = modalX(); val my = modalY()
        GameUi.panel(context, mx, my, modalW, modalH)

        // Each modal kind maps to a title and a body whose lines are split on the newline
        // character.
        val (title, body) = when (modal) {
            is Modal.ConfirmClaim -> "CLAIM EGG?" to "§7ค่าเคลม §e◎${formatMoney(state.claimCost)}\n§7ไข่จะเริ่มฟักทันที"
            is Modal.ConfirmHatch -> "HATCH EGG?" to "§7โปเกม่อนจะเข้าปาร์ตี้\n§7(เต็มแล้วจะลง PC)"
            is Modal.ConfirmDelete -> "DELETE EGG?" to "§7ค่าลบ §e◎${formatMoney(state.deleteCost)}\n§7ไข่ฟองนี้จะหายถาวร"
            is Modal.ConfirmChange -> {
                val nest = state.nests.getOrNull(modal.nestIndex)
                // If the nest vanished, the modal still opens its confirm step and shows 0%.
                val pct = if (nest != null) (liveProgress(nest) * 100).toInt() else 0
                "CHANGE POKEMON?" to "§7กำลังผสมพันธุ์อยู่ §f${pct}%\n§cเปลี่ยนแล้วจะเริ่มผสมใหม่ทันที"
            }
        }
        GameUi.title(context, field_22793, title, mx + modalW / 2, my + PAD)
        body.split("\n").forEachIndexed { i, line ->
            val w = field_22793.method_1727(line)
            // Each body line is centred on its own, starting 40 units below the modal top, 12
            // units apart.
            context.method_51433(field_22793, line, mx + (modalW - w) / 2, my + 12 + 28 + i * 12, 0xFFFFFF, false)
        }

        val by = my + modalH - PAD - FOOT_H; val bw = modalBtnW()
        // Delete and change use the danger style because they discard an egg or restart a cycle.
        val danger = modal is Modal.ConfirmDelete || modal is Modal.ConfirmChange
        GameUi.button(context, field_22793, mx + PAD,            by, bw, FOOT_H, "Confirm", if (danger) GameUi.Style.DANGER else GameUi.Style.SUCCESS, mouseX, mouseY)
        GameUi.button(context, field_22793, mx + modalW - PAD - bw, by, bw, FOOT_H, "Cancel", GameUi.Style.SECONDARY, mouseX, mouseY)
    }

    /**
     * Returns true whenever a modal is open, so no click reaches the panel beneath it.
     */
    private fun handleModalClick(mouseX: Double, mouseY: Double): Boolean {
        val modal = modal ?: return false
        val mx = modalX(); val my = modalY()
        val by = my + modalH - PAD - FOOT_H; val bw = modalBtnW()
        val confirmX = mx + PAD; val cancelX = mx + modalW - PAD - bw
        // Clicks outside the button row are swallowed and leave the modal open.
        if (mouseY < by || mouseY >= by + FOOT_H) return true
        if (mouseX >= cancelX && mouseX < cancelX + bw) {
            DaycareSounds.click(); this.modal = null; return true
        }
        if (mouseX >= confirmX && mouseX < confirmX + bw) {
            // Claim and delete are checked against the cached balance first; if it is too low
            // nothing is sent, an error sound plays and the modal still closes.
            val denied = when (modal) {
                is Modal.ConfirmClaim  -> if (state.balance < state.claimCost)  true else { ClientPlayNetworking.send(ClaimEggPayload(modal.eggId));        false }
                is Modal.ConfirmDelete -> if (state.balance < state.deleteCost) true else { ClientPlayNetworking.send(DeleteStoredEggPayload(modal.eggId)); false }
                is Modal.ConfirmHatch  -> { ClientPlayNetworking.send(HatchEggPayload(modal.eggId));   false }
                is Modal.ConfirmChange -> { ClientPlayNetworking.send(SetParentPayload(modal.nestIndex, modal.slot, modal.uuid)); false }
            }
            // Every Confirm closes the modal, whether or not anything was sent.
            if (denied) DaycareSounds.error() else DaycareSounds.click(); this.modal = null; return true
        }
        return true
    }

    // ---------- INPUT ----------

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        // Converted to scaled space before any hit test; real coordinates are kept for the super
        // call.
        val mouseX = realX / sc; val mouseY = realY / sc
        // An open modal takes the click even when it hits neither button.
        modal?.let { return handleModalClick(mouseX, mouseY) }
        // Scrollbars react to the left button only and are checked before hover targets so a thumb
        // press does not also select a card.
        if (button == 0) { if (nestBar.clicked(mouseX, mouseY)) return true; if (eggBar.clicked(mouseX, mouseY)) return true }
        // Uses the hover target from the last rendered frame rather than a fresh hit test.
        when (val h = hovered) {
            is HoverTarget.Tab -> { DaycareSounds.click(); selectedNest = h.index; return true }
            is HoverTarget.Parent -> {
                // The selector screen gets this screen so it can come back to it, and the list
                // request is sent after the screen is set.
                if (button == 0) { DaycareSounds.click(); class_310.method_1551().method_1507(PokemonSelectorScreen(selectedNest, h.slot, this)); ClientPlayNetworking.send(RequestPokemonListPayload(selectedNest, h.slot)); return true }
                // Right-click removes the parent without a confirm, even mid-cycle.
                if (button == 1) { DaycareSounds.click(); ClientPlayNetworking.send(RemoveParentPayload(selectedNest, h.slot)); return true }
            }
            is HoverTarget.Stored -> {
                val egg = state.eggs.getOrNull(h.index) ?: return true
                // A claimed egg that is not ready sets no modal, but the click sound still plays.
                if (button == 0) { DaycareSounds.click(); modal = if (!egg.claimed) Modal.ConfirmClaim(egg.id) else if (egg.readyToHatch) Modal.ConfirmHatch(egg.id) else null; return true }
                if (button == 1) { DaycareSounds.click(); modal = Modal.ConfirmDelete(egg.id); return true }
            }
            // Ownership is checked again at click time besides gating the button's drawing.
            HoverTarget.Admin -> if (button == 0 && state.isOwner) { class_310.method_1551().method_1507(AdminScreen(this)); return true }
            HoverTarget.Egg, null -> {}
        }
        return super.method_25402(realX, realY, button)
    }

    /** Drag the scrollbar thumbs. */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The nest scroller follows vertical mouse movement and the egg strip follows horizontal
        // movement, both in scaled units.
        if (nestBar.dragged(mouseY / sc)) return true
        if (eggBar.dragged(mouseX / sc)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The non-short-circuit or makes sure both scrollers are released even when the first
        // reports a release.
        if (nestBar.released() or eggBar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape first closes an open modal; only with no modal does it close the whole screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { if (modal != null) { DaycareSounds.click(); modal = null; return true }; method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25401(realX: Double, realY: Double, h: Double, v: Double): Boolean {
        // Wheel input is swallowed while a modal is open.
        if (modal != null) return true
        // The wheel over the storage band scrolls the eggs; anywhere else scrolls the nest column.
        val my = realY / sc
        // The egg band runs from the "Eggs" label to 8 units below the strip, covering its
        // scrollbar: panelY + 232 up to panelY + 278.
        return if (my >= stripTop() - STRIP_LABEL && my < stripTop() + STRIP_H + 8) { eggBar.scrolled(v); true }
        else { nestBar.scrolled(v); true }
    }

    /**
     * Closing always plays the sound and sends CloseDaycarePayload before the base close runs.
     */
    override fun method_25419() { DaycareSounds.closeMenu(); ClientPlayNetworking.send(CloseDaycarePayload()); super.method_25419() }

    override fun method_25421() = false

    // ---------- helpers ----------

    private fun liveProgress(nest: NestPacket): Float {
        // A running cycle is estimated locally from its start time, e.g. 15 000 ms into a 60 000
        // ms cycle gives 0.25; clamping keeps clock skew from going below 0 or above 1.
        if (nest.isRunning && nest.cycleDurationMs > 0) {
            val elapsed = System.currentTimeMillis() - nest.cycleStartMs
            return (elapsed.toFloat() / nest.cycleDurationMs).coerceIn(0f, 1f)
        }
        // Without a running cycle of positive length, progress is all-or-nothing based on the
        // complete flag.
        return if (nest.complete) 1f else 0f
    }
    /**
     * Milliseconds left are cut to whole seconds and never go below zero: 60 000 - 15 000 = 45 000
     * ms gives "45s".
     */
    private fun remaining(nest: NestPacket): String { val left = (((nest.cycleDurationMs - (System.currentTimeMillis() - nest.cycleStartMs)) / 1000)).coerceAtLeast(0); return formatDuration(left) }
    /** Time left to hatch a stored egg: the remaining fraction of the hatch duration. */
    private fun incubationLeft(egg: EggPacket): String { val leftSec = (state.hatchDurSec * (1f - egg.hatchProgress)).toLong().coerceAtLeast(0); return formatDuration(leftSec) }
    /**
     * Case-insensitive, so "male" and "MALE" both map to the blue symbol; any other value shows a
     * grey dash.
     */
    private fun genderSym(g: String) = when (g.uppercase()) { "MALE" -> "§b♂"; "FEMALE" -> "§d♀"; else -> "§7-" }
    /**
     * Only the first character is upper-cased, so "pikachu" becomes "Pikachu" and the rest is left
     * as given.
     */
    private fun cap(s: String): String = if (s.isEmpty()) "" else s[0].toString().uppercase() + s.substring(1)
    /**
     * Whole amounts print without decimals: 1500.0 gives "1,500" and 1500.5 gives "1,500.50", with
     * separators from the default locale.
     */
    private fun formatMoney(d: Double): String = if (d == d.toLong().toDouble()) "%,d".format(d.toLong()) else "%,.2f".format(d)
    /**
     * Shows at most two units, so 3725 seconds reads "1h 2m" (seconds dropped) and 125 reads "2m
     * 5s".
     */
    private fun formatDuration(sec: Long): String { val hh = sec/3600; val mm = (sec%3600)/60; val ss = sec%60; return if (hh>0) "${hh}h ${mm}m" else if (mm>0) "${mm}m ${ss}s" else "${ss}s" }
}
