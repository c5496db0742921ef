/*
 * Provides an in-game editor over a mutable tree of EGroup folders and EButton links, and sends
 * the edited tree to the server as JSON on save. On each frame, method_25394 clears the hit list,
 * draws the panel, toolbar and card grid, and records a Hit rectangle with an action for every
 * clickable element. method_25402 then runs the first Hit that contains the click, so the order in
 * which things are drawn decides which target wins. The path stack tracks which folder is open,
 * and the current level is its groups and buttons merged and sorted by sortOrder. Reordering swaps
 * sortOrder values, and normalizeTree renumbers every level when the screen opens and again before
 * sending.
 */
package dev.melrito.client

import dev.melrito.network.MenuSavePayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

/**
 * In-game GUI menu editor. Card click = enter folder,
 * ✎ (top-right of card) = edit, ✗ = delete, ◀/▶ = reorder, + Group / + Button to add. Drill into
 * folders; reorder works within the current level. Save sends the whole tree as JSON to the server.
 */
@Environment(EnvType.CLIENT)
class MenuEditScreen(private val roots: MutableList<EGroup>) :
    class_437(class_2561.method_43470("Menu Editor")), UiAutoScale {

    private val grid = GridScroller(4, 2, 82)

    /**
     * Asks UiAutoScale for the panel size plus a 16-pixel margin, so the panel is 400 by 276 with
     * the current constants.
     */
    override fun uiNeedW() = pw + 16
    override fun uiNeedH() = ph + 16

    // folder stack (navigation)
    private val path = ArrayList<EGroup>()

    /**
     * scroll is reset alongside grid.reset() on every level change.
     */
    private var scroll = 0
    /**
     * Rebuilt from scratch on every frame, so clicks always act on the targets drawn in the most
     * recent frame.
     */
    private val hits = ArrayList<Hit>()

    private val pw = 384
    private val ph = 260
    private val cardSize = 74
    private val pad = 8
    private val perRow = 4
    /**
     * These are getters, so the panel is re-centred on every access within the current field_22789
     * by field_22790 area, for example (640 - 384) / 2 = 128.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    /**
     * At the root (empty path) the level is the roots list itself; inside a folder it is the open
     * group's subGroups.
     */
    private fun groups(): MutableList<EGroup> = if (path.isEmpty()) roots else path.last().subGroups
    /**
     * The root level has no buttons, so a fresh empty list is returned there; anything added to it
     * is discarded, which is why + Button is only offered inside a folder.
     */
    private fun buttons(): MutableList<EButton> = if (path.isEmpty()) mutableListOf() else path.last().buttons

    // --- unified, explicitly ordered level (groups + links interleaved) ---
    @Environment(EnvType.CLIENT)
    private sealed class Card {
        @Environment(EnvType.CLIENT)
        class G(val g: EGroup) : Card()
        @Environment(EnvType.CLIENT)
        class B(val b: EButton) : Card()
    }

    /**
     * Groups come before buttons in the concatenation, and sortedBy is stable, so a group and a
     * button with equal sortOrder list the group first.
     */
    private fun cards(): List<Card> =
        (groups().map { Card.G(it) } + buttons().map { Card.B(it) })
            .sortedBy { sortOf(it) }

    private fun sortOf(c: Card) = when (c) {
        is Card.G -> c.g.sortOrder
        is Card.B -> c.b.sortOrder
    }
    private fun setSort(c: Card, v: Int) {
        when (c) {
            is Card.G -> c.g.sortOrder = v
            is Card.B -> c.b.sortOrder = v
        }
    }
    /**
     * Compares by reference identity, so two distinct entries with equal fields are still treated
     * as different cards.
     */
    private fun sameCard(a: Card, b: Card): Boolean = when {
        a is Card.G && b is Card.G -> a.g === b.g
        a is Card.B && b is Card.B -> a.b === b.b
        else -> false
    }

    /** Next free sort order at this level (one past the highest used by groups and links). */
    private fun nextSort(): Int {
        val all = (groups().map { it.sortOrder } + buttons().map { it.sortOrder })
        // Returns 0 for an empty level, and for sortOrders 0 and 3 it returns 4.
        return (all.maxOrNull() ?: -1) + 1
    }

    override fun method_25421() = false

    /** Bring each level's groups+links into one 0..n sequential order (no duplicates), recursively. */
    private fun normalizeTree(gs: List<EGroup>, bs: List<EButton>) {
        // Each level is flattened into nullable pairs so that groups and buttons share one
        // ordering. For example, groups at 5 and 2 plus a button at 2 sort to group(2), button(2),
        // group(5) and are renumbered 0, 1, 2.
        val ordered = (gs.map<EGroup, Pair<EGroup?, EButton?>> { it to null } +
            bs.map<EButton, Pair<EGroup?, EButton?>> { null to it })
            .sortedBy { it.first?.sortOrder ?: it.second!!.sortOrder }
        ordered.forEachIndexed { i, (g, b) ->
            if (g != null) g.sortOrder = i else b!!.sortOrder = i
        }
        // Recurses into every group, so nested levels are renumbered the same way.
        gs.forEach { normalizeTree(it.subGroups, it.buttons) }
    }

    init {
        // Roots are paired with an empty button list because the root level holds only groups,
        // which matches buttons().
        normalizeTree(roots, mutableListOf())
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        drawPanel(ctx)

        // The breadcrumb shows each open group's label, falling back to its id when the label is
        // blank, joined with separators.
        val crumb = if (path.isEmpty()) "§7ราก"
        else path.joinToString(" §8/ §7") { "§7" + it.label.ifBlank { it.id } }
        val head = "§eMENU EDITOR §8· $crumb"
        // The header is trimmed to fit the panel width less 16 pixels, and the trimmed text's
        // width is used to centre it horizontally.
        ctx.method_51433(field_22793, trim(head, pw - 16),
            px + (pw - field_22793.method_1727(trim(head, pw - 16))) / 2, py + 7, 0xFFFFFF, false)

        // top toolbar
        var bx = px + 8
        // topBtn returns the x position for the next button, so toolbar buttons line up left to
        // right with 4-pixel gaps.
        bx = topBtn(ctx, bx, py + 22, (if (path.isEmpty()) "§7Esc" else "§f← Back"), mouseX, mouseY) {
            // At the root this closes the screen; otherwise it pops one folder and resets the
            // grid's scroll position for the parent level.
            if (path.isEmpty()) method_25419() else { path.removeAt(path.size - 1); scroll = 0; grid.reset() }
        }
        bx = topBtn(ctx, bx, py + 22, "§a+ Group", mouseX, mouseY) {
            val g = EGroup().apply {
                // The id uses the last five digits of the millisecond clock, a value from 0 to
                // 99999.
                id = "group_" + (System.currentTimeMillis() % 100000)
                label = "New Group"; type = "group"; sortOrder = nextSort()
            }
            groups().add(g)
            // The new card is added to the level before its editor opens, so cancelling the editor
            // still leaves the card in the tree.
            openCard(GroupRef(g))
        }
        if (path.isNotEmpty()) {
            bx = topBtn(ctx, bx, py + 22, "§a+ Button", mouseX, mouseY) {
                val b = EButton().apply {
                    id = "btn_" + (System.currentTimeMillis() % 100000)
                    label = "New Button"; sortOrder = nextSort()
                }
                buttons().add(b)
                openCard(ButtonRef(b))
            }
            // Opens the editor for the folder currently being viewed, not for a card.
            bx = topBtn(ctx, bx, py + 22, "§e✎ Group", mouseX, mouseY) { openCard(GroupRef(path.last())) }
        }
        // Save is pinned to the right edge at a fixed width of 58 instead of flowing with the
        // other buttons.
        topBtnAt(ctx, px + pw - 66, py + 22, 58, "§aSave", mouseX, mouseY) { save() }

        drawGrid(ctx, mouseX, mouseY)
        // Called last, so anything the superclass draws appears on top of the panel and grid.
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun drawGrid(ctx: class_332, mouseX: Int, mouseY: Int) {
        val all = cards()
        val y0 = py + 44
        val viewRows = 2
        // With cardSize 74 and pad 8 this is 2 * 82 - 8 = 156 pixels; the grid width is 4 * 82 - 8
        // = 320, which centres it 32 pixels inside the panel.
        val showH = viewRows * (cardSize + pad) - pad
        val gridW = perRow * (cardSize + pad) - pad
        val gx = px + (pw - gridW) / 2          // grid content left x (no scroller column)
        grid.update(all.size)
        // When the pointer is outside the grid area, -1 coordinates are passed so that cards
        // outside the viewport show no hover.
        val hit = mouseX >= gx && mouseX < gx + gridW && mouseY >= y0 && mouseY < y0 + showH
        val mx = if (hit) mouseX else -1
        val my = if (hit) mouseY else -1

        val hStart = hits.size
        ctx.method_44379(gx - 1, y0, gx + gridW + 1, y0 + showH)
        // One extra row is drawn so a partially scrolled row (offset by grid.subPx) fills the
        // bottom of the clipped area.
        for (vr in 0 until viewRows + 1) {
            for (col in 0 until perRow) {
                val idx = (grid.firstRow + vr) * perRow + col
                if (idx >= all.size) break
                drawCard(ctx, all[idx],
                    gx + col * (cardSize + pad), y0 + vr * (cardSize + pad) - grid.subPx, mx, my)
            }
        }
        ctx.method_44380()
        // Hits from cards cut off by the clip are trimmed to the visible band. For example, a card
        // starting 20 pixels above y0 keeps only its lower 54 pixels as a hit area, and one
        // entirely outside is removed.
        for (i in hits.size - 1 downTo hStart) {                // clip card hit areas to the visible grid
            val h = hits[i]
            val t = maxOf(h.y, y0); val b = minOf(h.y + h.h, y0 + showH)
            if (b <= t) hits.removeAt(i) else if (t != h.y || b != h.y + h.h)
                hits[i] = Hit(h.x, t, h.w, b - t, h.action)
        }
        grid.render(ctx, gx + gridW + 4, y0, showH, mouseX, mouseY)
    }

    private fun drawCard(ctx: class_332, card: Card, x: Int, y: Int, mouseX: Int, mouseY: Int) {
        // Only groups that pass isFolder get the arrow badge and drill in on a click; other groups
        // behave like editable leaves.
        val isGroup = card is Card.G && isFolder(card.g)
        val label = when (card) {
            is Card.G -> card.g.label.ifBlank { card.g.id }
            is Card.B -> card.b.label.ifBlank { card.b.id }
        }
        val icon = when (card) {
            is Card.G -> card.g.icon
            is Card.B -> card.b.icon
        }
        val iconCmd = when (card) {
            is Card.G -> card.g.iconCustomModelData
            is Card.B -> card.b.iconCustomModelData
        }
        val imageUrl = when (card) {
            is Card.G -> card.g.imageUrl
            is Card.B -> card.b.imageUrl
        }
        val image = when (card) {
            is Card.G -> card.g.image
            is Card.B -> card.b.image
        }
        val hov = mouseX >= x && mouseX < x + cardSize && mouseY >= y && mouseY < y + cardSize

        GameUi.inset(ctx, x, y, cardSize, cardSize, hov)
        // The header strip is the font's field_2000 plus 5, and the image body fills the rest of
        // the card less 6 pixels.
        val headH = field_22793.field_2000 + 5
        val bodyH = cardSize - headH - 6
        // A live face is tried only for groups of type "skin" when SkinAvatar.useLiveFace accepts
        // their image settings. If drawLocalFace returns false, the normal card image is drawn
        // instead.
        val isSkin = card is Card.G && card.g.type.equals("skin", ignoreCase = true) &&
            SkinAvatar.useLiveFace(image, imageUrl, icon)
        val drawn = if (isSkin) SkinAvatar.drawLocalFace(ctx, x, y + 4, cardSize, bodyH) else false
        if (!drawn) {
            MenuCardImage.draw(ctx, image, imageUrl, resolveItem(icon, iconCmd), x, y + 4, cardSize, bodyH)
        }
        GameUi.cardLabel(ctx, field_22793, label, x, y, cardSize, headH, hov)
        if (isGroup) GameUi.arrowBadge(ctx, x + 14, y + cardSize - headH - 15)

        // tiny controls: ✎ and ✗ top-right, ◀ ▶ side corners
        ctrl(ctx, x + cardSize - 13, y + 2, "§f✎", 0xAA2E6DAA.toInt(), mouseX, mouseY) {
            when (card) {
                is Card.G -> openCard(GroupRef(card.g))
                is Card.B -> openCard(ButtonRef(card.b))
            }
        }
        // Deleting only detaches the card from its list; the resulting gap in sortOrder is closed
        // by normalizeTree on save.
        ctrl(ctx, x + cardSize - 13, y + 14, "§c✗", 0xAAAA2E2E.toInt(), mouseX, mouseY) {
            when (card) {
                is Card.G -> groups().remove(card.g)
                is Card.B -> buttons().remove(card.b)
            }
        }
        ctrl(ctx, x + 2, y + cardSize / 2 - 6, "§f◀", 0x88333355.toInt(), mouseX, mouseY) { move(card, -1) }
        ctrl(ctx, x + cardSize - 13, y + cardSize / 2 - 6, "§f▶", 0x88333355.toInt(), mouseX, mouseY) { move(card, 1) }

        // main click (card area above the label; the controls were added first, so they take precedence)
        hits.add(Hit(x, y, cardSize, cardSize - headH) {
            when (card) {
                is Card.G -> if (isGroup) {
                    path.add(card.g); scroll = 0; grid.reset()
                } else openCard(GroupRef(card.g))
                is Card.B -> openCard(ButtonRef(card.b))
            }
        })
    }

    /** A group acts as a folder when its type is "group" and it has no commands or has children. */
    private fun isFolder(g: EGroup): Boolean =
        g.type.equals("group", ignoreCase = true) && (g.commands.isEmpty() || g.buttons.isNotEmpty() || g.subGroups.isNotEmpty())

    /** Card-level swap — works for groups, links and mixed siblings alike. */
    private fun move(card: Card, dir: Int) {
        val all = cards()
        val i = all.indexOfFirst { sameCard(it, card) }
        val j = i + dir
        // Moving the first card left or the last card right does nothing, and so does a card no
        // longer found at this level.
        if (i < 0 || j < 0 || j >= all.size) return
        val a = all[i]; val b = all[j]
        val sa = sortOf(a); val sb = sortOf(b)
        // Only the two sortOrder values are swapped, which relies on each level having distinct
        // orders, as set by normalizeTree and nextSort.
        setSort(a, sb); setSort(b, sa)
    }

    private fun openCard(ref: CardRef) {
        // This screen is passed to the card editor along with the card reference.
        class_310.method_1551().method_1507(MenuCardEditScreen(this, ref))
    }

    private fun save() {
        // Cleaning runs before renumbering so that removed cards leave no gaps in the numbers that
        // are sent.
        cleanTree(roots)                                        // drop cards with a blank id before sending
        normalizeTree(roots, mutableListOf())                    // renumber 0..n, no duplicate sortOrders
        ClientPlayNetworking.send(MenuSavePayload(EditorModel.toJson(roots)))
        // The chat feedback is skipped when the client has no field_1724 object.
        class_310.method_1551().field_1724
            ?.method_7353(class_2561.method_43470("§6[Menu] §aส่งบันทึกแล้ว"), true)
        MenuSounds.click()
    }

    // ---------------- primitives ----------------

    @Environment(EnvType.CLIENT)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    private fun topBtn(ctx: class_332, x: Int, y: Int, label: String, mx: Int, my: Int, act: () -> Unit): Int {
        /**
         * The width is measured on the label with § codes stripped and passed through
         * GameUi.upperKeepEmoji, plus 14 pixels of padding.
         */
        val w = field_22793.method_1727(GameUi.upperKeepEmoji(label.replace(Regex("§."), ""))) + 14
        topBtnAt(ctx, x, y, w, label, mx, my, act)
        return x + w + 4
    }

    private fun topBtnAt(ctx: class_332, x: Int, y: Int, w: Int, label: String, mx: Int, my: Int, act: () -> Unit) {
        val h = 15
        val hov = mx >= x && mx < x + w && my >= y && my < y + h
        // A label starting with the "§a" colour code is drawn in the SUCCESS style; every other
        // label uses SECONDARY.
        val style = if (label.startsWith("§a")) GameUi.Style.SUCCESS else GameUi.Style.SECONDARY
        GameUi.button(ctx, field_22793, x, y, w, h, label.replace(Regex("§."), ""), style,
            if (hov) mx else -1, if (hov) my else -1)
        hits.add(Hit(x, y, w, h, act))
    }

    private fun ctrl(ctx: class_332, x: Int, y: Int, glyph: String, color: Int, mx: Int, my: Int, act: () -> Unit) {
        val s = 11
        val hov = mx >= x && mx < x + s && my >= y && my < y + s
        // Each control is an 11-pixel square with its own hit entry. Because these entries are
        // added before the card's main hit, they win on a click.
        ctx.method_25294(x, y, x + s, y + s, if (hov) -0xCACAC5 else -0x11E5E5E3)
        GameUi.frame(ctx, x, y, s, s, if (hov) -0xD36B4 else -0xCFCFCA)
        GameUi.centerText(ctx, field_22793, glyph, x, y, s, s, 0xFFFFFF)
        hits.add(Hit(x, y, s, s, act))
    }

    private fun trim(s: String, maxW: Int): String {
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        // Characters are dropped from the end until the text plus an ellipsis fits; if nothing
        // fits, only "…" is returned.
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    /**
     * Every failure path gives the same fallback stack: an unparsable id, an empty resolved stack,
     * or an exception. A custom model data component is attached only when cmd is positive.
     */
    private fun resolveItem(itemId: String, cmd: Int): class_1799 = try {
        val id = class_2960.method_12829(itemId) ?: return class_1799(class_1802.field_8407)
        val st = class_1799(class_7923.field_41178.method_10223(id))
        if (cmd > 0) st.method_57379(class_9334.field_49637, class_9280(cmd))
        if (st.method_7960()) class_1799(class_1802.field_8407) else st
    } catch (e: Exception) { class_1799(class_1802.field_8407) }

    private fun darker(c: Int, f: Float = 0.66f): Int {
        val a = (c ushr 24) and 0xFF
        val r = (((c ushr 16) and 0xFF) * f).toInt()
        val g = (((c ushr 8) and 0xFF) * f).toInt()
        val b = ((c and 0xFF) * f).toInt()
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    private fun brighter(c: Int): Int {
        val a = (c ushr 24) and 0xFF
        val r = (((c ushr 16) and 0xFF) + 40).coerceAtMost(255)
        val g = (((c ushr 8) and 0xFF) + 40).coerceAtMost(255)
        val b = ((c and 0xFF) + 40).coerceAtMost(255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    private fun drawPanel(ctx: class_332) {
        GameUi.panel(ctx, px, py, pw, ph)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The grid scroller gets the first chance at a left click; after that, hits are checked in
        // the order they were added.
        if (button == 0 && grid.clicked(mouseX, mouseY)) return true
        if (button == 0) {
            for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
                h.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hScroll: Double, vScroll: Double): Boolean {
        // Scrolling is always consumed, wherever the pointer is.
        grid.scrolled(vScroll)
        return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean =
        grid.dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dx, dy)

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        grid.released() || super.method_25406(mouseX, mouseY, button)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 is Escape in GLFW. It mirrors the toolbar's Esc/Back button, popping one
        // folder or closing at the root.
        if (keyCode == 256) {
            if (path.isEmpty()) method_25419() else { path.removeAt(path.size - 1); scroll = 0; grid.reset() }
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Closing always opens QuickMenuScreen instead of returning to a previous screen.
     */
    override fun method_25419() { class_310.method_1551().method_1507(QuickMenuScreen()) }

    private fun cleanTree(list: MutableList<EGroup>) {
        // Blank-id groups are removed together with their whole subtree. In each surviving group,
        // blank-id buttons are removed and its subGroups are cleaned recursively.
        list.removeAll { it.id.isBlank() }
        for (g in list) {
            g.buttons.removeAll { it.id.isBlank() }
            cleanTree(g.subGroups)
        }
    }
}
