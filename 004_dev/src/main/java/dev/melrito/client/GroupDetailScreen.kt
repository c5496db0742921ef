/*
 * Shows one menu group's subgroups and buttons as cards in a scrollable three-column grid, inside
 * a centered panel scaled by one factor. method_25426 computes the layout fields (sc,
 * panelX/Y/W/H), and every draw and input method reads them. Drawing happens in scaled space, so
 * mouse positions are divided by sc before hit tests. drawItems records hoveredIndex on each
 * frame. method_25402 uses that value to choose what a left click does: open a dedicated screen,
 * open a nested GroupDetailScreen with a longer breadcrumb, or close the screen and send a payload
 * to the server.
 */
package dev.melrito.client

import dev.melrito.config.GroupType
import dev.melrito.config.MenuButton
import dev.melrito.config.MenuGroup
import dev.melrito.network.MenuButtonClickPayload
import dev.melrito.network.RequestOpenGtsPayload
import dev.melrito.openpac.client.OpenPacCardRenderer
import dev.melrito.openpac.client.PartyClaimScreen
import dev.melrito.playerwarp.client.PlayerWarpScreen
import dev.melrito.playerwarp.client.WarpCardRenderer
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
 * parent is restored on key 256 and passed as the parent of every child screen. breadcrumb holds
 * the labels of the ancestor groups only; drawTitle and the child breadcrumb append this group's
 * own label.
 */
@Environment(EnvType.CLIENT)
class GroupDetailScreen(
    private val group: MenuGroup,
    private val parent: class_437,
    private val breadcrumb: List<String> = emptyList(),
) : class_437(class_2561.method_43470(group.label.ifBlank { group.id })) {

    // Built once at construction. sortedBy is stable, so items with equal sortOrder keep subgroups
    // before buttons, each in list order.
    private val items: List<MenuItem> = (group.subGroups.map { MenuItem.GroupItem(it) } +
                     group.buttons.map   { MenuItem.ButtonItem(it) }).sortedBy { it.sortOrder }

    // The literal 80 used below for row height and clip height matches ITEM_SIZE + ITEM_PAD (72 +
    // 8).
    private val grid = GridScroller(cols = 3, visibleRows = 3, pitch = 80)
    private val perRow get() = grid.cols
    // -1 means no card is hovered. drawItems resets it on each frame, and method_25402 reads it,
    // so clicks rely on the last rendered frame.
    private var hoveredIndex = -1

    // These panel coordinates are in scaled space, before multiplying by sc.
    private var sc   = 1f
    private var panelX = 0; private var panelY = 0
    private var panelW = 0; private var panelH = 0

    @Environment(EnvType.CLIENT)
    companion object {
        const val ITEM_SIZE  = 72
        const val ITEM_PAD   = 8
        const val PANEL_PAD_X = 20
        const val PANEL_PAD_Y = 20
        const val TITLE_H    = 30

        /** A group acts as a folder iff it is a plain GROUP container (no bound command, or
         *  has children). A GROUP with a bound command and no children is a direct action —
         *  clicking it runs the command instead of opening a child screen. */
        fun isFolder(g: MenuGroup): Boolean =
            g.type == GroupType.GROUP &&
                (g.commands.isEmpty() || g.buttons.isNotEmpty() || g.subGroups.isNotEmpty())
    }

    @Environment(EnvType.CLIENT)
    sealed class MenuItem {
        abstract val sortOrder: Int
        @Environment(EnvType.CLIENT)
        data class GroupItem(val group: MenuGroup)   : MenuItem() { override val sortOrder get() = group.sortOrder }
        @Environment(EnvType.CLIENT)
        data class ButtonItem(val button: MenuButton) : MenuItem() { override val sortOrder get() = button.sortOrder }
    }

    // The grid starts 12 px below the title separator; with panelY 100, gridTop is 162.
    private val gridTop   get() = panelY + PANEL_PAD_Y + TITLE_H + 8 + 4
    // With 3 columns this is 3*72 + 2*8 = 232 px.
    private val gridW     get() = perRow * ITEM_SIZE + (perRow - 1) * ITEM_PAD

    override fun method_25426() {
        super.method_25426()
        // Clamped to 1..3, so an empty group still reserves one row, and more than 9 items scroll
        // inside 3 rows; 4 items give 2 rows.
        val rows = grid.totalRows(items.size).coerceIn(1, grid.visibleRows)
        panelW = PANEL_PAD_X + gridW + PANEL_PAD_X
        // With 2 rows, panelH = 20 + 30 + 160 + 8 + 20 = 238, and panelW = 20 + 232 + 20 = 272.
        panelH = PANEL_PAD_Y + TITLE_H + rows * 80 + 8 + PANEL_PAD_Y
        sc = GameUi.fitScale(field_22789, field_22790, panelW + 8, panelH + 8)
        // Centering divides the screen size by sc because the pose is scaled by sc before drawing.
        panelX = ((field_22789 / sc).toInt() - panelW) / 2
        panelY = ((field_22790 / sc).toInt() - panelH) / 2
    }

    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        // The background is drawn before the scale push, so it covers the unscaled screen.
        method_25420(context, realX, realY, delta)
        context.method_51448().method_22903()
        context.method_51448().method_22905(sc, sc, 1f)
        renderScaled(context, (realX / sc).toInt(), (realY / sc).toInt())
        context.method_51448().method_22909()
        // The tooltip is drawn after the pop, at the real mouse position and unscaled.
        if (hoveredIndex in items.indices) {
            // Buttons use their configured tooltip and folders show their child count. Non-folder
            // groups yield "", which the blank check skips.
            val tooltip = when (val item = items[hoveredIndex]) {
                is MenuItem.ButtonItem -> item.button.tooltip
                is MenuItem.GroupItem  -> if (isFolder(item.group)) "${item.group.buttons.size + item.group.subGroups.size} items" else ""
            }
            if (tooltip.isNotBlank())
                context.method_51438(field_22793, class_2561.method_43470(tooltip), realX, realY)
        }
    }

    private fun renderScaled(context: class_332, mouseX: Int, mouseY: Int) {
        drawPanel(context)
        drawTitle(context)
        drawItems(context, mouseX, mouseY)
        // The scrollbar sits 12 px inside the right edge. Its height, visibleRows*80 - 8 = 232,
        // matches the clip bottom in drawItems.
        grid.render(context, panelX + panelW - 10 - 2, gridTop, grid.visibleRows * 80 - 8, mouseX, mouseY)
    }

    // Scales the RGB channels by f, keeping alpha.
    private fun darker(argb: Int, f: Float = 0.66f): Int {
        // Example with f 0.66: 0xFFC86432 gives r 200→132, g 100→66, b 50→33, and alpha stays
        // 0xFF.
        val a = argb ushr 24 and 0xFF
        val r = ((argb ushr 16 and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = ((argb ushr 8 and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((argb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    private fun drawPanel(context: class_332) {
        GameUi.panel(context, panelX, panelY, panelW, panelH)
        // The separator sits at the bottom of the title band; gridTop is 12 px below it.
        val sepY = panelY + PANEL_PAD_Y + TITLE_H
        GameUi.divider(context, panelX + PANEL_PAD_X, panelX + panelW - PANEL_PAD_X, sepY)
    }

    private fun drawTitle(context: class_332) {
        val crumbs = breadcrumb + (group.label.ifBlank { group.id })
        val fullPath = crumbs.joinToString(" > ")
        val titleY = panelY + PANEL_PAD_Y + (TITLE_H / 2 - field_22793.field_2000)
        context.method_51433(field_22793, "‹ ESC", panelX + PANEL_PAD_X + 2, titleY + 2, 0x8A8A92, false)
        // Past this width the path collapses to "...> " plus the current label. With panelW 272,
        // maxW is 192.
        val maxW = panelW - PANEL_PAD_X * 2 - 40
        val display = if (field_22793.method_1727(fullPath) > maxW) "...> ${group.label.ifBlank { group.id }}" else fullPath
        GameUi.title(context, field_22793, display, panelX + panelW / 2, titleY + 2)
    }

    private fun drawItems(context: class_332, mouseX: Int, mouseY: Int) {
        hoveredIndex = -1
        // Must run before firstRow and subPx are read, so the scroll state reflects the current
        // item count.
        grid.update(items.size)
        val startRow  = grid.firstRow
        // One extra row is drawn so that a row partly scrolled in at the bottom still shows.
        // totalRows caps the range.
        val endRow    = minOf(startRow + grid.visibleRows + 1, grid.totalRows(items.size))
        // This centers a short single row. With 1 item the shift is (3-1)*80/2 = 80, which centers
        // the 72-px card in the 232-px grid.
        val extraLeft = maxOf(perRow - items.size, 0) * (ITEM_SIZE + ITEM_PAD) / 2
        val startX    = panelX + PANEL_PAD_X + extraLeft
        val startY    = gridTop
        // Clip cell draws to the grid row area so slots/icons can't bleed into the grid's header
        // or the scrollbar gutter.
        val clipTop = gridTop
        val clipBot = gridTop + grid.visibleRows * 80 - 8
        GameUi.scissor(context, sc, panelX + 1, clipTop, panelX + panelW - 1, clipBot)
        for (row in startRow until endRow) for (col in 0 until perRow) {
            val idx = row * perRow + col
            // break leaves only the column loop; this happens only on the partial last row.
            if (idx >= items.size) break
            val ix = startX + col * (ITEM_SIZE + ITEM_PAD)
            // subPx shifts all rows up by the partial-row scroll offset.
            val iy = startY + (row - startRow) * 80 - grid.subPx
            // The vertical hit range is limited to the clip area, so the hidden part of a clipped
            // card cannot be hovered or clicked.
            val hovered = mouseX in ix until ix + ITEM_SIZE && mouseY in maxOf(iy, clipTop) until minOf(iy + ITEM_SIZE, clipBot)
            if (hovered) hoveredIndex = idx
            when (val item = items[idx]) {
                is MenuItem.GroupItem  -> drawGroupCard(context, item.group, ix, iy, hovered)
                // The player warp and party buttons draw as group cards and open their screens.
                is MenuItem.ButtonItem -> when (item.button.id) {
                    "playerwarp" -> WarpCardRenderer.drawAsGroupCard(context, item.button, ix, iy, hovered)
                    "openpac" -> OpenPacCardRenderer.drawAsGroupCard(context, item.button, ix, iy, hovered)
                    else -> drawButtonCard(context, item.button, ix, iy, hovered)
                }
            }
        }
        context.method_44380()
    }

    // ── Card helpers ──────────────────────────────────────────────────────────

    private fun drawGroupCard(context: class_332, g: MenuGroup, x: Int, y: Int, hovered: Boolean) {
        GameUi.inset(context, x, y, ITEM_SIZE, ITEM_SIZE, hovered)
        val folder = isFolder(g)
        // Taller footer band for folders.
        val labelH = field_22793.field_2000 + if (folder) 6 else 5
        val imageAreaH = ITEM_SIZE - labelH
        // SKIN groups may show the local player's face. If useLiveFace is false or drawLocalFace
        // returns false, the card falls back to MenuCardImage.
        val liveFace = g.type == GroupType.SKIN && SkinAvatar.useLiveFace(g.image, g.imageUrl, g.icon)
        if (!(liveFace && SkinAvatar.drawLocalFace(context, x, y + 2, ITEM_SIZE, imageAreaH - 2))) {
            MenuCardImage.draw(context, g.image, g.imageUrl,
                resolveItem(g.icon, g.iconCustomModelData), x, y + 2, ITEM_SIZE, imageAreaH - 2)
        }
        if (folder) {
            // Corner arrow chip + a count pill of folder contents.
            GameUi.arrowBadge(context, x + ITEM_SIZE - 3, y + 3)
            val count = (g.buttons.size + g.subGroups.size).toString()
            // The count pill's x grows with the text width. For example, text 11 px wide puts it
            // at x + 19.
            GameUi.badge(context, field_22793, count, x + 3 + field_22793.method_1727(count) - 1 + 6, y + 3)
        }
        GameUi.cardLabel(context, field_22793, g.label.ifBlank { g.id }, x, y, ITEM_SIZE, labelH, hovered)
    }

    private fun drawButtonCard(context: class_332, btn: MenuButton, x: Int, y: Int, hovered: Boolean) {
        GameUi.inset(context, x, y, ITEM_SIZE, ITEM_SIZE, hovered)
        val labelH    = field_22793.field_2000 + 5
        val imageAreaH = ITEM_SIZE - labelH
        MenuCardImage.draw(context, btn.image, btn.imageUrl,
            resolveItem(btn.icon, btn.iconCustomModelData), x, y + 2, ITEM_SIZE, imageAreaH - 2)
        GameUi.cardLabel(context, field_22793, btn.label, x, y, ITEM_SIZE, labelH, hovered)
    }

    private fun drawLoadingDots(context: class_332, x: Int, y: Int, imageAreaH: Int) {
        // (ms/300) % 4 gives 0..3, so 1 to 4 dots cycle, changing every 300 ms.
        val dots = ((System.currentTimeMillis() / 300) % 4).toInt()
        context.method_25300(field_22793, ".".repeat(dots + 1),
            x + ITEM_SIZE / 2, y + imageAreaH / 2 - field_22793.field_2000 / 2, 0x888888)
    }

    // An unparseable id or any thrown exception yields a stack of class_1802.field_8407. The
    // component is attached only when cmd is above 0.
    private fun resolveItem(itemId: String, cmd: Int): class_1799 = try {
        val id = class_2960.method_12829(itemId) ?: return class_1799(class_1802.field_8407)
        class_1799(class_7923.field_41178.method_10223(id)).also {
            if (cmd > 0) it.method_57379(class_9334.field_49637, class_9280(cmd))
        }
    } catch (e: Exception) { class_1799(class_1802.field_8407) }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        // The grid gets the scroll first; only unconsumed scrolls reach the superclass.
        if (grid.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Only the y position is passed, converted to scaled space, since dragging moves the
        // scrollbar vertically.
        if (grid.dragged(mouseY / sc)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The release goes to the grid first so that a scrollbar drag ends before any other
        // handling.
        if (grid.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Scrollbar clicks are checked before cards, so a click on the scrollbar never activates a
        // card.
        if (button == 0 && grid.clicked(mouseX / sc, mouseY / sc)) return true
        if (button == 0 && hoveredIndex in items.indices) {
            MenuSounds.click()
            when (val item = items[hoveredIndex]) {
                is MenuItem.GroupItem  -> {
                    // Appends this group's label, so the child title shows the full path.
                    val newBreadcrumb = breadcrumb + (group.label.ifBlank { group.id })
                    when (item.group.type) {
                        GroupType.HOMES    -> class_310.method_1551().method_1507(HomeScreen(this))
                        GroupType.TELEPORT -> class_310.method_1551().method_1507(TeleportScreen(this))
                        GroupType.PAY      -> class_310.method_1551().method_1507(PayScreen(this))
                        GroupType.GTS      -> ClientPlayNetworking.send(RequestOpenGtsPayload())
                        GroupType.SKIN     -> class_310.method_1551().method_1507(ChangeSkinScreen(this))
                        GroupType.GROUP    ->
                            if (item.group.commands.isNotEmpty() && item.group.buttons.isEmpty() && item.group.subGroups.isEmpty()) {
                                class_310.method_1551().method_1507(null)
                                ClientPlayNetworking.send(MenuButtonClickPayload(item.group.id))
                            } else {
                                class_310.method_1551().method_1507(GroupDetailScreen(item.group, this, newBreadcrumb))
                            }
                    }
                }
                is MenuItem.ButtonItem -> when (item.button.id) {
                    "playerwarp" -> class_310.method_1551().method_1507(PlayerWarpScreen(this))
                    "openpac" -> class_310.method_1551().method_1507(PartyClaimScreen(this))
                    else -> { class_310.method_1551().method_1507(null); ClientPlayNetworking.send(MenuButtonClickPayload(item.button.id)) }
                }
            }
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key 256 returns to parent rather than closing every menu, and plays the close sound
        // first.
        if (keyCode == 256) { MenuSounds.closeMenu(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false
}
