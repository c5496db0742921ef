package dev.melrito.mail.client

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.melrito.client.RowList
import dev.melrito.mail.AdminData
import dev.melrito.mail.MailPlayerInfo
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Searchable recipient picker over the player list in [AdminData].
 *  - [onPick] != null: single-select; clicking a player hands it to [onPick].
 *  - [onPick] == null (default): multi-select with checkboxes; `Done` commits the picks into [ComposeDraft].
 */
@Environment(EnvType.CLIENT)
class RecipientScreen(
    private val parent: class_437,
    private val heading: String = "§dSelect Recipient",
    private val allowAll: Boolean = true,
    private val onPick: ((uuid: String, name: String) -> Unit)? = null,
) : class_437(class_2561.method_43470("Recipient")) {

    private val fields = HFields()
    private val search = fields.add(HTextField(0, 0, 0, 16, "search player...", maxLen = 32).also { it.focused = true }) { q ->
        query = q
        // Resetting on every edit keeps the scroll offset within the new, possibly shorter,
        // filtered list.
        rowList?.reset()
    }

    private var px = 0
    private var py = 0
    private var query = ""

    /** Shared scrolling list; rebuilt whenever the visible row count changes. */
    private var rowList: RowList? = null
    private var listTop = 0
    private var rows = 1

    private var hovAll = false
    private var hovOnline = false
    private var hovDone = false
    private var hovClear = false
    /** Row index under the cursor this frame (`-1` = none), set while drawing and read by the
     *  click handler. */
    private var hoveredRow = -1

    /** Multi-select accumulator (uuid → name), seeded from [ComposeDraft.selected] and kept in
     *  insertion order. */
    private val picked = LinkedHashMap<String, String>(ComposeDraft.selected)

    private val multi get() = onPick == null

    private val all: List<MailPlayerInfo>
        get() = MailClientState.admin?.players ?: emptyList()

    private val filtered: List<MailPlayerInfo>
        get() = if (query.isBlank()) all else all.filter { it.name.contains(query, true) }

    override fun method_25426() {
        super.method_25426()
        px = (field_22789 - W) / 2
        py = (field_22790 - H) / 2
        search.x = px + PAD; search.y = py + PAD + 16; search.w = W - PAD * 2
        // Example: with allowAll the list starts 12 + 16 + 22 + 18 = 68 px below the panel top;
        // without it, 50 px.
        listTop = py + PAD + 16 + 22 + (if (allowAll) 18 else 0)
        // Multi-select reserves 22 px at the bottom for the Selected counter and Clear/Done
        // buttons.
        val bottom = py + H - PAD - (if (multi) 22 else 0)
        // Example in multi-select with allowAll: (232 - 12 - 22 - 68) / 16 = 8 rows; at least one
        // row is always kept.
        rows = ((bottom - listTop) / RH).coerceAtLeast(1)
    }

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        super.method_25420(g, mx, my, pt)
        MailUi.drawPanel(g, px, py, W, H, 0x3AC040FF, 0xC040FF)
        g.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD - 4, 0x8A8A92, false)
        MailUi.title(g, heading, px + W / 2, py + PAD - 4)

        fields.render(g, field_22793)

        // ALL PLAYERS / ONLINE shortcuts; single-select only shows ALL PLAYERS.
        hovAll = false; hovOnline = false
        if (allowAll) {
            val by = py + PAD + 16 + 20
            if (multi) {
                val bw = 106
                val online = all.count { it.online }
                hovAll = MailUi.button(g, px + PAD, by, bw, 16, mx, my, 0xBB9020CC.toInt(), 0xFFDD66FF.toInt(), "§fALL PLAYERS")
                hovOnline = MailUi.button(g, px + PAD + bw + 4, by, bw, 16, mx, my, 0xBB11AA33.toInt(), 0xFF55FF77.toInt(), "§fONLINE ($online)")
            } else {
                hovAll = MailUi.button(g, px + PAD, by, W - PAD * 2, 16, mx, my, 0xBB9020CC.toInt(), 0xFFDD66FF.toInt(), "§fALL PLAYERS")
            }
        }

        // Scrollable player list drawn through the shared RowList; the callback draws one row
        // and records the hovered one.
        hoveredRow = -1
        val f = filtered
        val sBarX = px + W - PAD + 3 // scrollbar x, just right of the list
        rowList().draw(g, f.size, px + PAD, listTop, W - PAD * 2, sBarX, mx, my) { idx, ry, hx, hy ->
            val pl = f[idx]
            // Hover stops one pixel short of the next row so the gap line belongs to neither row.
            val hov = hx >= px + PAD && hx < px + W - PAD && hy >= ry && hy < ry + RH - 1
            if (hov) hoveredRow = idx
            val sel = multi && picked.containsKey(pl.uuid)
            if (hov || sel) {
                g.method_25294(px + PAD, ry, px + W - PAD, ry + RH - 1, 0xFF27272C.toInt())
                g.method_25294(px + PAD, ry, px + PAD + 2, ry + RH - 1, 0xFFF2C94C.toInt())
            }
            var nx = px + PAD + 5
            if (multi) {
                // checkbox
                g.method_25294(nx, ry + 3, nx + 9, ry + 3 + 9, 0xFF45454C.toInt())
                g.method_25294(nx + 1, ry + 4, nx + 8, ry + 4 + 7, if (sel) 0xFFF2C94C.toInt() else 0xFF1A1A1C.toInt())
                nx += 13
            }
            val dot = if (pl.online) "§a● " else "§7○ "
            g.method_51433(field_22793, dot + (if (hov || sel) "§e" else "§f") + pl.name, nx, ry + 4, 0xFFFFFF, false)
        }

        hovDone = false; hovClear = false
        if (multi) {
            val by = py + H - PAD - 16
            // The counter turns red and shows "(max)" once the cap is reached, since further row
            // clicks do nothing.
            val full = picked.size >= MAX_SELECTED
            val f = field_22793
            g.method_51433(f, (if (full) "§c" else "§7") + "Selected: §f" + picked.size + (if (full) " §c(max)" else ""), px + PAD, by + 4, 0xFFFFFF, false)
            hovClear = MailUi.button(g, px + W - PAD - 50 - 60, by, 50, 16, mx, my, 0xBB333333.toInt(), 0xFF888888.toInt(), "§fClear")
            hovDone = MailUi.button(g, px + W - PAD - 56, by, 56, 16, mx, my, 0xBB2060CC.toInt(), 0xFF66AAFF.toInt(), "§fDone")
        }
        super.method_25394(g, mx, my, pt)
    }

    // Returns the shared RowList, rebuilding it when the visible row count changed.
    private fun rowList(): RowList {
        // Reuses the cached list only while its visible row count matches the current rows; after
        // a resize changes rows, a fresh RowList replaces it and scroll position starts over.
        rowList?.takeIf { it.visibleRows == rows }?.let { return it }
        val rl = RowList(RH, rows)
        rowList = rl
        return rl
    }
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        if (rowList().scrolled(v)) return true
        return super.method_25401(mx, my, h, v)
    }
    /** Drag scrolling is offered to the RowList first. */
    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (rowList().dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }
    /** Ends a scrollbar drag held by the RowList. */
    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (rowList().released()) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            // The RowList gets the click first so scrollbar presses are not treated as row picks
            // or field focus changes.
            if (rowList().clicked(mx, my)) return true
            if (fields.click(mx, my)) return true
            // Click sound for ALL / ONLINE / Clear / Done / row clicks.
            val f = filtered
            // hoveredRow comes from the last drawn frame, so a click acts on the row under the
            // cursor when that frame was drawn; the indices check guards against the filtered list
            // having shrunk since.
            val rowIdx = hoveredRow
            if (hovAll || hovOnline || hovDone || hovClear || (rowIdx in f.indices)) MailSounds.click()
            if (hovAll) { pickWhole("*", "ALL"); return true }
            if (hovOnline) { pickWhole("*online", "ONLINE"); return true }
            if (hovClear) { picked.clear(); return true }
            if (hovDone) { commitSelection(); return true }
            if (rowIdx in f.indices) {
                val pl = f[rowIdx]
                if (!multi) { onPick?.invoke(pl.uuid, pl.name); return true }
                // A second click on a picked player removes it; a new pick is silently ignored
                // once MAX_SELECTED entries are held, so the map never grows past 200.
                if (picked.remove(pl.uuid) == null) {
                    if (picked.size < MAX_SELECTED) picked[pl.uuid] = pl.name
                }
                return true // stay open to keep picking; Done/Esc returns
            }
        }
        return super.method_25402(mx, my, button)
    }

    private fun pickWhole(uuid: String, name: String) {
        // ALL/ONLINE acts like a single pick (no multi accumulation).
        onPick?.invoke(uuid, name) ?: run {
            ComposeDraft.selected.clear()
            ComposeDraft.recipientUuid = uuid
            ComposeDraft.recipientName = name
            back()
        }
    }

    private fun commitSelection() {
        // Sync the shared accumulator, then set the recipient fields from it.
        ComposeDraft.selected.clear()
        ComposeDraft.selected.putAll(picked)
        // With two or more picks the uuid field holds a comma-joined list in insertion order, e.g.
        // three picks give "a,b,c" and the name "3 players".
        when (picked.size) {
            // An empty commit blanks both recipient fields, so Done with nothing picked clears any
            // earlier recipient.
            0 -> { ComposeDraft.recipientUuid = ""; ComposeDraft.recipientName = "" }  // cleared
            1 -> { val e = picked.entries.first(); ComposeDraft.recipientUuid = e.key; ComposeDraft.recipientName = e.value }
            else -> { ComposeDraft.recipientUuid = picked.keys.joinToString(","); ComposeDraft.recipientName = "${picked.size} players" }
        }
        back()
    }

    private fun back() { class_310.method_1551().method_1507(parent) }

    override fun method_25404(keyCode: Int, scan: Int, mods: Int): Boolean {
        // Escape goes back without committing, so multi-select picks not confirmed with Done are
        // discarded.
        if (keyCode == 256) { MailSounds.closeMenu(); back(); return true }
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode, scan, mods)
    }

    override fun method_25400(c: Char, mods: Int): Boolean = fields.charTyped(c) || super.method_25400(c, mods)
    /**
     * Returning false keeps the game running behind this screen.
     */
    override fun method_25421(): Boolean = false

    companion object {
        const val W = 240
        const val H = 232
        const val PAD = 12
        const val RH = 16
        const val MAX_SELECTED = 200  // cap on multi-select picks
    }
}
