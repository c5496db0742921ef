/*
 * Draws a scaled Pasture hub from ClientPastureState: a usage header, a scrollable list of the
 * player's Pastures, and the job toggles of the selected one. Selecting a row sends
 * OpenWorkerJobsPayload, and the reply reaches the screen through showJobs. Each frame rebuilds
 * the hits list of clickable rectangles, and the mouse handler tests it newest first. Buttons only
 * send payloads and never change local state, so what is shown changes only when new data arrives.
 * The delete-confirm and rename modals are open while pendingDeleteKey or renamingKey is set, and
 * they block input to the panel beneath.
 */
package dev.fennoza.client

import dev.ixvonor.ui.HTextField
import dev.fennoza.network.BreakPasturePayload
import dev.fennoza.network.GlowPasturePayload
import dev.fennoza.network.OpenPastureMenuPayload
import dev.fennoza.network.OpenWorkerJobsPayload
import dev.fennoza.network.PastureEntryPacket
import dev.fennoza.network.RenamePasturePayload
import dev.fennoza.network.WorkerJobTogglePayload
import dev.fennoza.network.WorkerJobsPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_8710

/**
 * Pasture hub: a header card with usage, the player's Pasture list on the left,
 * the selected Pasture's Job toggles on the right, and an Admin shortcut.
 * The job list reuses the existing [WorkerJobsPayload] sync.
 */
@Environment(EnvType.CLIENT)
class PastureScreen : class_437(class_2561.method_43470("Pasture")) {

    /**
     * Scale applied to the whole panel; px and py are the panel origin in scaled units, so every
     * layout coordinate and every mouse position is divided by this value.
     */
    private var sc = 1f
    private var px = 0; private var py = 0
    private var selectedKey: String? = null
    /**
     * Key most recently sent in OpenWorkerJobsPayload, so select can skip a second request for the
     * same Pasture.
     */
    private var requestedKey: String? = null
    private var jobs: WorkerJobsPayload? = null
    private var pendingDeleteKey: String? = null
    private var renamingKey: String? = null
    private val renameField = HTextField(0, 0, 200, 16, "ชื่อ Pasture", 32)
    private var listBar = GridScroller(1, 4, ROW)
    private var jobBar = GridScroller(1, 6, JROW)
    /**
     * Body geometry works out to bodyTop = py + 58 and bodyBottom = py + 240 (H 252 minus PAD 12),
     * a body of 182 units.
     */
    private val bodyTop get() = py + 58
    private val bodyBottom get() = py + H - PAD
    /**
     * Worked example: ((240 - 24) - 58 - 4) = 154, rounded down to a whole number of 30-unit rows,
     * gives 150, so five list rows are visible.
     */
    private val listH get() = ((bodyBottom - 24) - bodyTop - 4) / ROW * ROW   // minus the button row

    /**
     * A clickable rectangle recorded while drawing, with the action to run; it lives only until
     * the next frame clears the list.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = mutableListOf<Hit>()

    private companion object {
        const val W = 440
        const val H = 252
        const val PAD = 12
        const val LW = 206                                  // left column: your lands
        const val ROW = 30
        const val JROW = 26
    }

    fun refresh() {}

    /** A [WorkerJobsPayload] arrived — keep it only if still viewing that Pasture. */
    fun showJobs(p: WorkerJobsPayload) { if (p.key == selectedKey) jobs = p }

    /**
     * Fits the W+8 by H+8 panel to the window and centres it in scaled space; if sc were 2 on a
     * 1000-wide window, px = (500 - 440) / 2 = 30.
     */
    override fun method_25426() {
        super.method_25426()
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        px = ((field_22789 / sc).toInt() - W) / 2
        py = ((field_22790 / sc).toInt() - H) / 2
        // The scroller is built with 4 visible rows but listH fits 5, so it is replaced here; it
        // is rebuilt only when that count differs.
        if (listBar.visibleRows != listH / ROW) listBar = GridScroller(1, (listH / ROW).coerceAtLeast(1), ROW)
    }

    /**
     * Returns early when the key is already selected and requested. Otherwise it drops jobs
     * belonging to another Pasture, so stale toggles are not shown, resets the job scroll and
     * requests the new list.
     */
    private fun select(key: String) {
        if (selectedKey == key && requestedKey == key) return
        selectedKey = key
        if (jobs?.key != key) jobs = null
        jobBar.reset()
        requestedKey = key
        ClientPlayNetworking.send(OpenWorkerJobsPayload(key))
    }

    /**
     * A disabled button is drawn greyed and never adds a Hit, so its action cannot run. The
     * actions in drawList rely on this, because their sel!! is only reached when sel was non-null
     * at draw time.
     */
    private fun btn(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int,
        style: GameUi.Style, label: String, enabled: Boolean = true, action: () -> Unit,
    ) {
        if (enabled) {
            GameUi.button(ctx, field_22793, x, y, w, h, label, style, mx, my)
            hits += Hit(x, y, w, h, action)
        } else {
            GameUi.soft(ctx, x, y, x + w, y + h, 0xFF222226.toInt(), 1.1f, 0.88f)
            GameUi.frame(ctx, x, y, w, h, 0xFF303036.toInt())
            GameUi.centerText(ctx, field_22793, label.uppercase(), x, y, w, h - 1, 0x6A6A70)
        }
    }

    /**
     * Mouse coordinates are scaled down to match the scaled matrix. While a modal is open the
     * panel gets -1 so nothing under it shows hover.
     */
    override fun method_25394(ctx: class_332, realX: Int, realY: Int, delta: Float) {
        hits.clear()
        method_25420(ctx, realX, realY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(sc, sc, 1f)
        val overlay = pendingDeleteKey != null || renamingKey != null
        val mouseX = if (overlay) -1 else (realX / sc).toInt()
        val mouseY = if (overlay) -1 else (realY / sc).toInt()

        GameUi.panel(ctx, px, py, W, H)

        // ── header card ──
        ctx.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD, 0x8A8A92, false)
        // A 36 by 12 hit area around the ESC label closes the screen, just as the Escape key does.
        hits += Hit(px + PAD - 2, py + PAD - 2, 36, 12) { PastureSounds.closeMenu(); class_310.method_1551().method_1507(null) }
        GameUi.title(ctx, field_22793, "PASTURE", px + W / 2, py + PAD)

        val s = ClientPastureState
        if (s.isAdmin) btn(ctx, px + W - PAD - 60, py + PAD - 3, 60, 14, mouseX, mouseY, GameUi.Style.SECONDARY, "Admin") {
            ClientPlayNetworking.send(OpenPastureMenuPayload(true))
        }

        // A limit of 9999 or more is shown as unlimited for both the limit and the remaining
        // count; remaining never goes below 0.
        val limitLabel = if (s.limit >= 9999) "∞" else "${s.limit}"
        val remaining = if (s.limit >= 9999) "∞" else "${(s.limit - s.current).coerceAtLeast(0)}"
        GameUi.centerText(ctx, field_22793,
            "§7ใช้ไป §f${s.current}§7/§f$limitLabel §8· §7เหลือ §6$remaining",
            px, py + 29, W, 10, 0xFFFFFF)

        // Usage bar.
        val barX = px + PAD; val barY = py + 42; val barW = W - PAD * 2
        ctx.method_25294(barX, barY, barX + barW, barY + 6, 0xFF101013.toInt())
        GameUi.frame(ctx, barX, barY, barW, 6, 0xFF303036.toInt())
        // A limit of zero or less gives an empty bar. Otherwise, with current 3 and limit 4, frac
        // = 0.75 and fw = (416 - 2) * 0.75 = 310 after truncation; a full bar turns red.
        val frac = if (s.limit <= 0) 0f else (s.current.toFloat() / s.limit).coerceIn(0f, 1f)
        val fw = ((barW - 2) * frac).toInt()
        if (fw > 0) GameUi.soft(ctx, barX + 1, barY + 1, barX + 1 + fw, barY + 5,
            if (frac >= 1f) 0xFFD04A42.toInt() else 0xFFF2C94C.toInt(), top = 1.08f, bottom = 0.88f)

        drawList(ctx, mouseX, mouseY)
        drawJobs(ctx, mouseX, mouseY)

        // Modal overlays on top.
        if (overlay) hits.clear()
        if (pendingDeleteKey != null) drawConfirm(ctx, (realX / sc).toInt(), (realY / sc).toInt())
        else if (renamingKey != null) drawRename(ctx, (realX / sc).toInt(), (realY / sc).toInt())

        // The feedback line sits just above the panel and shows only until feedbackUntilMs passes.
        if (s.feedbackMessage.isNotEmpty() && System.currentTimeMillis() < s.feedbackUntilMs) {
            val c = if (s.feedbackSuccess) "§a" else "§c"
            GameUi.centerText(ctx, field_22793, "$c${s.feedbackMessage}", px, py - 14, W, 11, 0xFFFFFF, shadow = true)
        }
        ctx.method_51448().method_22909()
    }

    // ── left column: the player's Pastures ────────
    private fun drawList(ctx: class_332, mx: Int, my: Int) {
        val entries = ClientPastureState.entries
        val lx = px + PAD
        GameUi.well(ctx, lx, bodyTop, LW, listH + 4)
        if (entries.isEmpty()) {
            GameUi.centerText(ctx, field_22793, "ยังไม่มี Pasture", lx, bodyTop, LW, listH + 4, 0x8A8A92)
            // With no entries, the selection and jobs are cleared so the right column shows its
            // placeholder.
            selectedKey = null; jobs = null
        } else {
            // Selects the first entry automatically when nothing is selected or the selected
            // Pasture is gone from the list; this also sends the jobs request.
            if (selectedKey == null || entries.none { it.key == selectedKey }) select(entries.first().key)
            val inRegion = mx >= lx && mx < lx + LW && my >= bodyTop + 2 && my < bodyTop + 2 + listH
            listBar.update(entries.size)
            GameUi.scissor(ctx, sc, lx + 1, bodyTop + 2, lx + LW - 1, bodyTop + 2 + listH)
            // The inclusive range draws one extra row, so a row scrolled partly into view by subPx
            // still appears; the scissor clips whatever lies outside the list.
            for (i in 0..(listH / ROW)) {
                val idx = listBar.firstRow + i
                if (idx >= entries.size) break
                val e = entries[idx]
                val x = lx + 2; val y = bodyTop + 2 + i * ROW - listBar.subPx; val w = LW - 10
                val selected = e.key == selectedKey
                val hovered = inRegion && mx >= x && mx < x + w && my >= y && my < y + ROW - 2
                GameUi.soft(ctx, x, y, x + w, y + ROW - 2,
                    if (selected) 0xFF33302A.toInt() else if (hovered) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
                GameUi.frame(ctx, x, y, w, ROW - 2, if (selected || hovered) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
                // Green dot marks Pastures in the player's current world.
                val dot = if (e.sameWorld) "§a✦" else "§8✦"
                // An unnamed Pasture is labelled by its 1-based list position.
                val label = if (e.name.isBlank()) "Pasture #${idx + 1}" else e.name
                ctx.method_51433(field_22793, "$dot §f${field_22793.method_27523(label, w - 22)}", x + 5, y + 5, 0xFFFFFF, false)
                ctx.method_51433(field_22793,
                    "§7${field_22793.method_27523("[${e.x}, ${e.y}, ${e.z}] ${e.dim}", w - 10)}",
                    x + 5, y + 16, 0xFFFFFF, false)
                // A Hit is added only for the hovered row, and hover already requires the mouse
                // inside the clipped list region, so rows scrolled out of view cannot be clicked.
                if (hovered) hits += Hit(x, y, w, ROW - 2) { select(e.key) }
            }
            ctx.method_44380()
            listBar.render(ctx, lx + LW - 6, bodyTop + 2, listH, mx, my)
        }

        val sel = entries.firstOrNull { it.key == selectedKey }
        val by = bodyBottom - 18
        // The three buttons share the 206-unit column: bw = 198 / 3 = 66, placed at offsets 0, 70
        // and 140; Destroy takes the remaining 66.
        val bw = (LW - 8) / 3
        btn(ctx, lx, by, bw, 18, mx, my, GameUi.Style.SECONDARY, "Rename", enabled = sel != null) {
            renamingKey = sel!!.key
            renameField.setValue(sel.name, true)
            renameField.focused = true
        }
        // Find is enabled for Pastures in the current world, or for any Pasture when the player is
        // admin; the local highlight is added only in the same world.
        btn(ctx, lx + bw + 4, by, bw, 18, mx, my, GameUi.Style.SECONDARY, "Find",
            enabled = sel != null && (sel.sameWorld || ClientPastureState.isAdmin)) {
            ClientPlayNetworking.send(GlowPasturePayload(sel!!.key))
            if (sel.sameWorld) PastureHighlight.add(sel.x, sel.y, sel.z)   // also highlight it client-side
        }
        btn(ctx, lx + (bw + 4) * 2, by, LW - (bw + 4) * 2, 18, mx, my, GameUi.Style.DANGER, "Destroy", enabled = sel != null) {
            pendingDeleteKey = sel!!.key
        }
    }

    // ── right column: the selected Pasture's Job toggles ──────────────────────────
    private fun drawJobs(ctx: class_332, mx: Int, my: Int) {
        // The right column starts 8 units after the list column: rx = px + 226 and rw = 202.
        val rx = px + PAD + LW + 8
        val rw = px + W - PAD - rx
        val top = bodyTop
        val h = bodyBottom - top
        GameUi.inset(ctx, rx, top, rw, h)
        val j = jobs
        val name = ClientPastureState.entries.firstOrNull { it.key == selectedKey }?.name?.takeIf { it.isNotBlank() }
        GameUi.header(ctx, field_22793, "Jobs", rx + 6, top + 6)
        if (name != null) ctx.method_51433(field_22793, "§7${field_22793.method_27523(name, rw - 50)}", rx + 36, top + 6, 0xFFFFFF, false)
        GameUi.divider(ctx, rx + 6, rx + rw - 6, top + 18)

        val lt = top + 22
        // Here h = 182, so (182 - 38) = 144 rounds down to 130, five 26-unit rows.
        val lh = (h - 22 - 16) / JROW * JROW   // never overlap the copy line below
        if (j == null) {
            GameUi.centerText(ctx, field_22793,
                if (selectedKey == null) "เลือก Pasture ทางซ้าย" else "กำลังโหลด…",
                rx, lt, rw, lh, 0x8A8A92)
        } else {
            // Like the list scroller, this one starts with 6 rows and is rebuilt to fit the real
            // row count on first draw.
            if (jobBar.visibleRows != lh / JROW) jobBar = GridScroller(1, (lh / JROW).coerceAtLeast(1), JROW)
            jobBar.update(j.jobs.size)
            if (j.jobs.isEmpty()) GameUi.centerText(ctx, field_22793, "ไม่มีงานให้ตั้ง", rx, lt, rw, lh, 0x8A8A92)
            val inRegion = mx >= rx && mx < rx + rw && my >= lt && my < lt + lh
            GameUi.scissor(ctx, sc, rx + 1, lt, rx + rw - 1, lt + lh)
            for (i in 0..(lh / JROW)) {
                val idx = jobBar.firstRow + i
                if (idx >= j.jobs.size) break
                val (id, enabled) = j.jobs[idx]
                val ry = lt + i * JROW - jobBar.subPx
                val x = rx + 6; val w = rw - 18
                ctx.method_25294(x, ry, x + w, ry + JROW - 2, if (idx % 2 == 0) 0xFF1A1A1E.toInt() else 0xFF18181B.toInt())
                ctx.method_51433(field_22793, "§f${field_22793.method_27523(id, w - 52)}", x + 4, ry + 3, 0xFFFFFF, false)
                val desc = WorkerJobsScreen.DESC[id] ?: ""
                ctx.method_51433(field_22793, "§7${field_22793.method_27523(desc, w - 52)}", x + 4, ry + 13, 0xFFFFFF, false)
                val bx = x + w - 42
                // Only rows lying wholly inside the clipped area get hover and a Hit, so a toggle
                // cut off by scrolling cannot be pressed.
                val whole = ry >= lt && ry + JROW - 2 <= lt + lh
                GameUi.button(ctx, field_22793, bx, ry + 4, 38, 16, if (enabled) "ON" else "OFF",
                    if (enabled) GameUi.Style.SUCCESS else GameUi.Style.SECONDARY,
                    if (inRegion && whole) mx else -1, if (inRegion && whole) my else -1)
                if (inRegion && whole) hits += Hit(bx, ry + 4, 38, 16) {
                    // Sends the inverse of the displayed state under the payload's own key; the
                    // label changes only when a new WorkerJobsPayload is accepted.
                    ClientPlayNetworking.send(WorkerJobTogglePayload(j.key, id, !enabled))
                }
            }
            ctx.method_44380()
            jobBar.render(ctx, rx + rw - 8, lt, lh, mx, my)
        }
        GameUi.centerText(ctx, field_22793, "เปิด/ปิดงานของ Pasture นี้ • มีผลทันที", rx, top + h - 14, rw, 11, 0x8A8A92)
    }

    // ── modals ────────────────────────────────────────────────────────────────────
    private fun modal(ctx: class_332, bw: Int, bh: Int): IntArray {
        // Dims the whole panel, then centres a box of the given size; returns its top-left corner.
        ctx.method_25294(px, py, px + W, py + H, 0xB0000000.toInt())
        val bx = px + (W - bw) / 2; val by = py + (H - bh) / 2
        GameUi.panel(ctx, bx, by, bw, bh)
        return intArrayOf(bx, by)
    }

    private fun drawConfirm(ctx: class_332, mx: Int, my: Int) {
        val (bx, by) = modal(ctx, 260, 96)
        GameUi.title(ctx, field_22793, "DESTROY PASTURE?", bx + 130, by + 10)
        GameUi.centerText(ctx, field_22793, "โปเกม่อนจะถูกส่งกลับ PC และคืนไอเทมให้", bx, by + 32, 260, 11, 0xC8C8CC)
        btn(ctx, bx + 20, by + 64, 104, 18, mx, my, GameUi.Style.DANGER, "Confirm") {
            // Reads the key when Confirm is pressed, then closes the modal whether or not anything
            // was sent.
            pendingDeleteKey?.let { ClientPlayNetworking.send(BreakPasturePayload(it)) }
            pendingDeleteKey = null
        }
        btn(ctx, bx + 136, by + 64, 104, 18, mx, my, GameUi.Style.SECONDARY, "Cancel") { pendingDeleteKey = null }
    }

    private fun drawRename(ctx: class_332, mx: Int, my: Int) {
        val (bx, by) = modal(ctx, 260, 104)
        GameUi.title(ctx, field_22793, "RENAME PASTURE", bx + 130, by + 10)
        GameUi.centerText(ctx, field_22793, "เว้นว่าง = ล้างชื่อ", bx, by + 28, 260, 11, 0x8A8A92)
        // The field is repositioned every frame so it follows the modal box.
        renameField.x = bx + 20; renameField.y = by + 44; renameField.w = 220
        renameField.render(ctx, field_22793)
        btn(ctx, bx + 20, by + 72, 104, 18, mx, my, GameUi.Style.PRIMARY, "Save") { saveRename() }
        btn(ctx, bx + 136, by + 72, 104, 18, mx, my, GameUi.Style.SECONDARY, "Cancel") { renamingKey = null }
    }

    private fun saveRename() {
        // The field text is sent unchanged, even when empty.
        renamingKey?.let { ClientPlayNetworking.send(RenamePasturePayload(it, renameField.text)) }
        renamingKey = null
    }

    // ── input ─────────────────────────────────────────────────────────────────────
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = realX / sc; val my = realY / sc
            if (renamingKey != null && renameField.click(mx, my)) return true
            if (pendingDeleteKey == null && renamingKey == null) {
                if (listBar.clicked(mx, my) || jobBar.clicked(mx, my)) return true
            }
            for (h in hits.asReversed()) {
                if (mx >= h.x && mx < h.x + h.w && my >= h.y && my < h.y + h.h) {
                    PastureSounds.click(); h.action(); return true
                }
            }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25403(realX: Double, realY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // The job scroller is asked only when the list scroller did not take the drag.
        if (listBar.dragged(realY / sc) || jobBar.dragged(realY / sc)) return true
        return super.method_25403(realX, realY, button, dragX, dragY)
    }

    override fun method_25406(realX: Double, realY: Double, button: Int): Boolean {
        // Release both scrollers, even if the first one was dragging.
        val a = listBar.released()
        val b = jobBar.released()
        if (a || b) return true
        return super.method_25406(realX, realY, button)
    }

    override fun method_25401(realX: Double, realY: Double, hAmount: Double, vAmount: Double): Boolean {
        // With a modal open, scrolling is passed to the base handler instead of the lists.
        if (pendingDeleteKey != null || renamingKey != null) return super.method_25401(realX, realY, hAmount, vAmount)
        // Scrolling is routed by column, split at px + 222, midway in the gap between the list
        // (ending at px + 218) and the jobs (starting at px + 226).
        if (realX / sc < px + PAD + LW + 4) listBar.scrolled(vAmount) else jobBar.scrolled(vAmount)
        return true
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (renamingKey != null && renameField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    /**
     * In this method sc is the third parameter, which is passed to the base handler, not the scale
     * field.
     */
    override fun method_25404(keyCode: Int, sc: Int, mods: Int): Boolean {
        if (keyCode == 256) { // ESC
            // Escape closes the innermost layer first: the delete confirm, then the rename modal,
            // and only then the screen.
            when {
                pendingDeleteKey != null -> pendingDeleteKey = null
                renamingKey != null -> renamingKey = null
                else -> { PastureSounds.closeMenu(); class_310.method_1551().method_1507(null) }
            }
            return true
        }
        // While renaming, Enter saves; other keys go to the field, and only unhandled ones reach
        // the base handler.
        if (renamingKey != null) when (keyCode) {
            257, 335 -> { saveRename(); return true }            // ENTER / KP_ENTER
            else -> if (renameField.keyPressed(keyCode)) return true
        }
        return super.method_25404(keyCode, sc, mods)
    }

    override fun method_25421(): Boolean = false
}
