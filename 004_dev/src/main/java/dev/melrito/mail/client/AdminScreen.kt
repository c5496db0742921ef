package dev.melrito.mail.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.RowList
import dev.melrito.mail.AdminMailView
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Mail admin panel: the system-mail audit ledger.
 *
 * Laid out like the other mail panels: a nav bar (Settings, Compose, History,
 * sender Filter), a search box, and a scrollable list of audit rows, each with
 * an Edit and a Delete button. Rows come from the local admin cache
 * ([MailClientState.admin]); nothing is fetched here.
 */
@Environment(EnvType.CLIENT)
class AdminScreen(private val parent: class_437) :
    class_437(class_2561.method_43470("Mail Admin")) {

    private val senderFilters = listOf("ALL", "OP", "WEB", "SYSTEM")
    private var filterIdx = 0
    private val fields = HFields()
    /**
     * The search box is created once and kept across init calls; method_25426 only moves and
     * resizes it, so typed text survives a resize.
     */
    private val search: HTextField = fields.add(HTextField(0, 0, 0, 16, "search player / subject", 64)) { q ->
        query = q
        // A new query changes the filtered list, so the list is reset to avoid keeping a scroll
        // offset past its end.
        rowList?.reset()
    }
    /**
     * Declared after the search field, but only read from its callback and items(), so it is set
     * before first use.
     */
    private var query = ""

    private var px = 0
    private var py = 0

    private var scroll = 0
    private var listTop = 0
    private var visibleRows = 0

    private var hovCompose = false
    private var hovSettings = false
    private var hovFilter = false
    private var hovHistory = false
    private var hoveredDelete = -1
    private var hoveredEdit = -1

    private var rowList: RowList? = null

    /** Top-right nav buttons: slot 0 sits at the panel's right padding, each
     * further slot steps one button (plus gap) to the left. */
    private fun barX(slot: Int): Int {
        return px + PANEL_W - PAD - BTN_W - slot * (BTN_W + BTN_GAP)
    }
    companion object {
        const val PANEL_W = 440; const val PANEL_H = 240
        const val PAD = 12
        const val ROW_H = 24             // two-line row (subject + details line)
        const val BTN_W = 72; const val BTN_GAP = 4
    }

    private fun items(): List<AdminMailView> {
        val f = senderFilters[filterIdx]
        return (MailClientState.admin?.audit ?: emptyList()).filter {
            (f == "ALL" || it.sender == f) &&
                (query.isBlank() || it.recipientName.contains(query, true) || it.subject.contains(query, true))
        }
    }

    // Lays out the panel and repositions the existing search box.
    override fun method_25426() {
        super.method_25426()
        px = (this.field_22789 - PANEL_W) / 2
        py = (this.field_22790 - PANEL_H) / 2
        // The list starts below the 16 px nav and search row at py + PAD + 16, with a little extra
        // gap.
        listTop = py + PAD + 18 + 20
        // The row count is kept at 1 or more so the row list always has a valid page size, even on
        // very short screens. With PANEL_H 240 the area is 240 - 12 - 50 = 178 px, which at 24 px
        // per row is 7 rows.
        visibleRows = (((py + PANEL_H - PAD) - listTop) / ROW_H).coerceAtLeast(1)
        // The search box fills from the left padding to 4 px short of the leftmost nav slot (slot
        // 3), but never narrower than 60 px. With width 440 and a 12 px pad, barX(3) = px + 440 -
        // 12 - 72 - 228 = px + 128, giving 128 - 4 - 12 = 112 px.
        val searchW = (barX(3) - 4 - (px + PAD)).coerceAtLeast(60)
        search.x = px + PAD; search.y = py + PAD + 16; search.w = searchW
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        MailUi.drawPanel(context, px, py, PANEL_W, PANEL_H, 0x3AC040FF, 0xC040FF)

        // Header: title on the centered line with a loaded/total count on the right,
        // and a nav bar (Settings, Compose, History, Filter by sender).
        // Esc close hint on the title line's left (title pinned center).
        context.method_51433(this.field_22793, "‹ ESC", px + PAD, py + PAD - 4, 0x8A8A92, false)
        val openCount = MailClientState.admin?.audit?.size ?: 0
        val total = MailClientState.admin?.auditTotal ?: 0
        MailUi.title(context, "Mail Admin", px + PANEL_W / 2, py + PAD - 4)
        // The count is shown only when the cache holds fewer entries than the server reports in
        // total.
        if (total > openCount) {
            val rc = "$openCount/$total"
            context.method_51433(this.field_22793, rc, px + PANEL_W - PAD - this.field_22793.method_1727(rc), py + PAD - 4, 0x8A8A92, false)
        }
        // Right-side nav bar (slot 0..3 each 72 wide, 4 gap, slot 0 ending at the panel's right padding).
        val y = py + PAD + 16
        hovSettings = MailUi.button(context, barX(0), y, BTN_W, 16, mouseX, mouseY,
            -1155505972, -10048769, "§fSettings")
        hovCompose = MailUi.button(context, barX(1), y, BTN_W, 16, mouseX, mouseY,
            -1156470221, -11141257, "§fCompose")
        hovHistory = MailUi.button(context, barX(2), y, BTN_W, 16, mouseX, mouseY,
            -1148182324, -2267393, "§fHistory")
        hovFilter = MailUi.button(context, barX(3), y, BTN_W, 16, mouseX, mouseY,
            -1155505972, -10048769, "§f" + senderFilters[filterIdx])

        fields.render(context, this.field_22793)

        // With no admin cache yet, only the header and search box are drawn; row hover flags stay
        // as they were.
        if (MailClientState.admin == null) {
            context.method_25300(this.field_22793, "§7Loading...", px + PANEL_W / 2, py + PANEL_H / 2, 0xAAAAAA)
            super.method_25394(context, mouseX, mouseY, delta)
            return
        }

        // Reset before the rows redraw so a row that is no longer drawn (filtered, scrolled off,
        // deleted) can't keep a stale Edit or Delete target.
        hoveredDelete = -1
        hoveredEdit = -1
        val list = items()
        if (list.isEmpty()) {
            context.method_25300(this.field_22793, "§7No records", px + PANEL_W / 2, py + PANEL_H / 2, 0xAAAAAA)
        }
        // Scrollable, scrollbar-draggable audit list (two-line rows), one row per
        // audit entry, each with Edit and Delete actions.
        rows().draw(context, list.size, px + PAD, listTop, PANEL_W - 2 * PAD, px + PANEL_W - PAD + 3, mouseX, mouseY) { idx, y, mx, my ->
            drawRow(context, list[idx], idx, y, mx, my)
        }

        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun rows(): RowList {
        val cur = rowList
        // Rebuild the row list only when the visible row count changes (e.g. after a resize), so
        // scroll and drag state survive normal redraws.
        if (cur != null && cur.visibleRows == visibleRows) return cur
        return RowList(ROW_H, visibleRows).also { rowList = it }
    }

    /** One audit list row: subject on top, date / sender / recipient / claims on
     * the muted second line, then an Edit and a Delete button. */
    private fun drawRow(context: class_332, a: AdminMailView, idx: Int, y: Int, mouseX: Int, mouseY: Int) {
        val w = PANEL_W - 2 * PAD
        MailUi.row(context, px + PAD, y, w, ROW_H - 2, false)
        val toSender = when (a.sender) {
            "OP" -> "§d"; "WEB" -> "§b"; else -> "§7"
        }
        val actionW = 44
        // 170 px is reserved on the right of the subject for the two 44 px action buttons and
        // their gaps.
        context.method_25303(this.field_22793, "§f" + trim(a.subject, w - 170), px + PAD + 4, y + 2, 0xFFFFFF)
        context.method_25303(this.field_22793, "§7${a.dateText}  ${toSender}[${a.sender}] §7→ §f${a.recipientName} §7(claimed ${a.claimedCount})", px + PAD + 4, y + 2 + this.field_22793.field_2000, 0x999999)
        val delX = px + PAD + w - actionW - 2
        val editX = delX - actionW - 4
        if (MailUi.button(context, editX, y + 3, actionW, 15, mouseX, mouseY,
                -1155505972, -10048769, "§fEdit")
        ) hoveredEdit = idx
        if (MailUi.button(context, delX, y + 3, actionW, 15, mouseX, mouseY,
                -1144254191, -39322, "§fDelete")
        ) hoveredDelete = idx
    }

    /** Truncate [t] so it fits [maxW] pixels, ending with an ellipsis. */
    private fun trim(t: String, maxW: Int): String {
        if (this.field_22793.method_1727(t) <= maxW) return t
        var s = t
        // Characters are dropped one at a time until text plus ellipsis fits. If not even the
        // ellipsis fits, the result is the bare "…".
        while (s.isNotEmpty() && this.field_22793.method_1727(s + "…") > maxW) s = s.dropLast(1)
        return s + "…"
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        if (rows().scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }

    // Drag the right-edge thumb to scroll; release stops the drag.
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (rows().dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (rows().released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Returning false keeps Esc from closing the screen through the default path, so method_25404
     * can play the close sound and return to parent instead.
     */
    override fun method_25421(): Boolean = false

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Scrollbar-thumb press takes precedence.
            if (rows().clicked(mouseX, mouseY)) return true
            // Search box click (caret placement).
            if (fields.click(mouseX, mouseY)) return true
            // Nav controls and row actions (Edit / Delete) get a click sound.
            if (hovFilter || hovCompose || hovSettings || hovHistory || hoveredEdit in items().indices || hoveredDelete in items().indices) MailSounds.click()
            val mc = class_310.method_1551()
            // The filter cycles ALL → OP → WEB → SYSTEM and then wraps around.
            if (hovFilter) { filterIdx = (filterIdx + 1) % senderFilters.size; return true }
            // History first asks for a recipient, clears the cached history, and then opens that
            // player's history with this screen as its parent.
            if (hovHistory) { mc.method_1507(RecipientScreen(this, "§dSelect Player", allowAll = false) { uuid, name -> MailClientState.clearHistory(); mc.method_1507(MailHistoryScreen(this, uuid, name)) }); return true }
            if (hovCompose) { ComposeDraft.reset(); mc.method_1507(ComposeScreen(this)); return true }
            if (hovSettings) { mc.method_1507(AdminSettingsScreen(this)); return true }
            // Edit an announcement or Delete one.
            if (hoveredEdit in items().indices) {
                val a = items()[hoveredEdit]; mc.method_1507(EditAnnounceScreen(this, a.id, a.subject, a.body)); return true
            }
            if (hoveredDelete in items().indices) {
                // Nothing is removed locally here; the row stays until the admin cache is updated.
                MailAdminNet.sendDelete(items()[hoveredDelete].id)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the Esc key code. It returns to the parent screen rather than closing all
        // screens.
        if (keyCode == 256) { MailSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (fields.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }
}
