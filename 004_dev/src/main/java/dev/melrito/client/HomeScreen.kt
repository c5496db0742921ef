/*
 * Draws a scaled panel that lists home names from FtbClientState on the left and shows either
 * details or an icon grid for the selected home on the right, with an overlay box for naming a new
 * home. Every draw pass clears `hits` and registers each clickable rectangle with its action as it
 * draws, so method_25402 only matches what the last frame drew. Mouse coordinates are divided by
 * `sc` so that input and layout use the same unscaled units. The fields `selected`, `mode`,
 * `deleteArmed` and `showingSetHome` decide what is drawn, and ESC clears them one layer at a
 * time. Teleport, delete and set-home send a MenuButtonClickPayload whose text is a prefix
 * followed by the home name.
 */
package dev.melrito.client

import dev.gardaren.client.TField
import dev.melrito.network.MenuButtonClickPayload
import dev.melrito.network.RequestHomesPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_4587
import net.minecraft.class_7923
import kotlin.math.max
import kotlin.math.min

/**
 * Themed full-screen home manager: a scrolling home list on the left, and a details /
 * icon-picker panel on the right.
 */
@Environment(EnvType.CLIENT)
class HomeScreen(private val parent: class_437) : class_437(class_2561.method_43470("My Homes")) {

    /**
     * VIEW draws the detail buttons and ICON draws the picker grid; any change of selection resets
     * this to VIEW.
     */
    private enum class Mode { VIEW, ICON }

    /**
     * `sc` keeps its value of 1 until method_25426 runs; px and py are the panel's top-left corner
     * in scaled units.
     */
    private var sc = 1f
    private var px = 0
    private var py = 0

    private companion object {
        const val PW = 380
        const val PH = 250
        const val LW = 140          // left list width
        const val ROW_H = 18
        const val BOX_W = 220       // inline set-home box
        const val BOX_H = 90
        const val CELL = 24         // icon-picker cell size
        const val COLS = 6          // icon-picker columns
    }

    /**
     * (170 - 8) / 18 gives 9 full rows, which is what `visibleRows` evaluates to.
     */
    private val listH = 170          // sub-panel visible list height (scrolled below this)
    private val top get() = py + 36
    private val visibleRows get() = (listH - 8) / ROW_H

    /**
     * With LW = 140, rx is px + 164 and rw is 380 - 176 = 204; rh is 250 - 54 = 196, so the right
     * well ends 18 units above the panel bottom.
     */
    private val rx get() = px + 12 + LW + 12
    private val rw get() = PW - 12 - LW - 12 - 12
    // Fixed right sub-panel height.
    private val rh = PH - 36 - 18

    /**
     * This is null only while the home list is empty, because method_25394 re-checks it against
     * the list on every frame.
     */
    private var selected: String? = null
    private var mode = Mode.VIEW
    /**
     * Two-step delete: the first click arms it and the second click sends. It is cleared by a
     * selection change, by Change Icon, by ESC, or by a left click that hits nothing.
     */
    private var deleteArmed = false

    /**
     * drawList calls update and render on this scroller, and the mouse handlers call clicked,
     * scrolled, dragged and released on it.
     */
    private val bar by lazy { GridScroller(1, visibleRows, ROW_H) }

    /**
     * The list is read on every call instead of being cached, so each frame shows what
     * FtbClientState holds at draw time.
     */
    private fun homes(): List<String> = FtbClientState.homes

    // Inline set-home panel.
    private var showingSetHome = false
    /**
     * drawSetHomeBox overwrites x, y and w on every frame, so the position given here never takes
     * effect.
     */
    private val nameField = TField(0, 0, 196, 16, "§8ชื่อบ้าน...", 32)

    /**
     * r holds x1, y1, x2, y2 in scaled units; the test in method_25402 includes the left and top
     * edges and excludes the right and bottom edges.
     */
    private class Hit(val r: IntArray, val action: () -> Unit)
    private val hits = ArrayList<Hit>()

    /**
     * The panel is centred in scaled space: a width of 854 with sc = 2 gives 427, so px = (427 -
     * 380) / 2 = 23.
     */
    override fun method_25426() {
        super.method_25426()
        ClientPlayNetworking.send(RequestHomesPayload())
        sc = GameUi.fitScale(field_22789, field_22790, PW + 8, PH + 8)
        px = ((field_22789 / sc).toInt() - PW) / 2
        py = ((field_22790 / sc).toInt() - PH) / 2
    }

    override fun method_25394(context: class_332, realX: Int, realY: Int, delta: Float) {
        method_25420(context, realX, realY, delta)

        val ld = homes()
        // If the selected name has disappeared from the list, or nothing is selected yet, the
        // first home is chosen, or null if the list is empty, and the per-home state is reset.
        if (ld.none { it == selected }) {
            selected = ld.firstOrNull(); mode = Mode.VIEW; deleteArmed = false
        }

        val ctx = context
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(sc, sc, 1f)
        val mx: Int
        val my: Int
        if (showingSetHome) {
            // With -1 no widget's hover test matches, so nothing is highlighted beneath the
            // overlay.
            mx = -1; my = -1   // park off-screen so nothing behind glows through the dim
        } else {
            mx = (realX / sc).toInt(); my = (realY / sc).toInt()
        }
        // Clearing before any widget is drawn means that stale rectangles from a previous layout
        // can never fire.
        hits.clear()

        // outer panel
        GameUi.panel(ctx, px, py, PW, PH)
        ctx.method_51433(field_22793, "‹ ESC", px + 12, py + 10, 0x8A8A92, false)
        GameUi.title(ctx, field_22793, "MY HOMES", px + PW / 2, py + 10)
        val count = ld.size.toString()
        ctx.method_51433(field_22793, count, px + PW - 12 - field_22793.method_1727(count), py + 10, 0xFFF2C94C.toInt(), false)
        GameUi.divider(ctx, px + 12, px + PW - 12, py + 28)

        // sub-panel: left home list
        drawList(ctx, ld, mx, my)

        // set-home button below the list
        addButton(ctx, px + 12, top + listH + 8, LW, 18, "+ Set Home", GameUi.Style.PRIMARY, mx, my) {
            showingSetHome = true
            nameField.text = ""
            nameField.focused = true
        }

        // sub-panel: right details / icon picker — a dark recessed well
        GameUi.inset(ctx, rx, top, rw, rh)
        // The picker needs a home to assign to; with no selection the detail view shows its hint
        // instead.
        if (mode == Mode.ICON && selected != null) drawIconPicker(ctx, mx, my)
        else drawDetail(ctx, mx, my)

        // Set-home box renders INSIDE the scale (same space as mx/my) so it's positioned
        // and clickable like every widget, then the transform is closed.
        if (showingSetHome) drawSetHomeBox(ctx, (realX / sc).toInt(), (realY / sc).toInt())

        // This pop matches the push made before scaling.
        ctx.method_51448().method_22909()
    }

    /** Registers a button by drawing its themed chrome and storing its scaled hit rect. */
    private fun addButton(ctx: class_332, x: Int, y: Int, w: Int, h: Int, label: String,
                          style: GameUi.Style, mx: Int, my: Int, action: () -> Unit) {
        // GameUi.button returns the rectangle it drew, and that rectangle becomes the click area
        // for `action`.
        val r = GameUi.button(ctx, field_22793, x, y, w, h, label, style, mx, my)
        hits.add(Hit(r, action))
    }

    private fun drawList(ctx: class_332, lst: List<String>, mx: Int, my: Int) {
        val lx = px + 12
        GameUi.well(ctx, lx, top, LW, listH)

        // An empty list returns before the scroller is updated, so no rows and no row hits are
        // registered.
        if (lst.isEmpty()) {
            val t = field_22793.method_27523("ยังไม่มีบ้าน", LW - 8)
            ctx.method_51433(field_22793, t, lx + (LW - field_22793.method_1727(t)) / 2, top + listH / 2 - 4, 0x8A8A92, false)
            return
        }

        bar.update(lst.size)
        // Rows are 132 wide, or 126 when the scroller is active so they stay clear of its track.
        val rowW = LW - 8 - (if (bar.active) 6 else 0)

        // clip rows to the list viewport
        val clipTop = top + 4
        val clipBot = top + 4 + visibleRows * ROW_H
        GameUi.scissor(ctx, sc, lx + 1, clipTop, lx + LW - 1, clipBot)
        // The loop covers visibleRows + 1 rows (0..9 makes 10) because a sub-pixel offset can
        // leave part-rows showing at both the top and the bottom; the scissor hides the overflow.
        for (row in 0..visibleRows) {
            val i = row + bar.firstRow
            if (i >= lst.size) break
            val name = lst[i]
            val x = lx + 4
            // subPx shifts every row up by the scroll remainder, which gives smooth scrolling
            // between whole rows.
            val y = top + 4 + row * ROW_H - bar.subPx
            // The hover test and the hit test are limited to the part of the row inside the
            // viewport, so a row clipped at the edge can't be clicked outside the list.
            val vy1 = max(y, clipTop)
            val vy2 = min(y + ROW_H, clipBot)
            val hov = mx >= x && mx < x + rowW && my >= vy1 && my < vy2
            val sel = name == selected
            if (sel) ctx.method_25294(x, y, x + rowW, y + ROW_H - 1, 0xFF27272C.toInt())
            else if (hov) ctx.method_25294(x, y, x + rowW, y + ROW_H - 1, 0xFF1E1E22.toInt())
            if (sel) ctx.method_25294(x, y, x + 2, y + ROW_H - 1, 0xFFF2C94C.toInt())
            // home icon from the chosen material
            val hstack = HomeIcons.stack(name)
            ctx.method_51427(hstack, x + 4, y + 1)
            ctx.method_51433(field_22793, field_22793.method_27523(name, rowW - 30), x + 24, y + 5,
                if (sel) 0xFFF2C94C.toInt() else if (hov) 0xFFFFFF else 0xC8C8CC, false)
            // A row that is fully clipped gets vy2 <= vy1 and registers no hit.
            if (vy2 > vy1) hits.add(Hit(intArrayOf(x, vy1, x + rowW, vy2)) {
                // Clicking the home that is already selected changes nothing, so an armed delete
                // stays armed.
                if (selected != name) { selected = name; mode = Mode.VIEW; deleteArmed = false }
            })
        }
        ctx.method_44380()
        bar.render(ctx, lx + LW - 8, top + 4, visibleRows * ROW_H, mx, my)
    }

    private fun drawDetail(ctx: class_332, mx: Int, my: Int) {
        val name = selected
        val cx = rx + rw / 2
        if (name == null) {
            val t = field_22793.method_27523("กด + SET HOME เพื่อสร้างบ้านแรก", rw - 16)
            ctx.method_51433(field_22793, t, cx - field_22793.method_1727(t) / 2, top + rh / 2 - 4, 0x8A8A92, false)
            return
        }
        // the home's chosen icon, large and centred
        val m: class_4587 = ctx.method_51448()
        m.method_22903()
        // The x offset of 24 is half of a 16-unit icon drawn at 3x, which centres the icon on cx.
        m.method_46416((cx - 12 * 2).toFloat(), (top + 22).toFloat(), 0f)
        m.method_22905(3f, 3f, 1f)
        ctx.method_51427(HomeIcons.stack(name), 0, 0)
        m.method_22909()
        val title = field_22793.method_27523(name, rw - 20)
        ctx.method_51433(field_22793, title, cx - field_22793.method_1727(title) / 2, top + 80, 0xFFFFFF, true)

        val bx = rx + 12
        val bw = rw - 24
        addButton(ctx, bx, top + 104, bw, 18, "Teleport", GameUi.Style.PRIMARY, mx, my) {
            // The screen is closed before the teleport request is sent.
            class_310.method_1551().method_1507(null)
            ClientPlayNetworking.send(MenuButtonClickPayload("__home__$name"))
        }
        addButton(ctx, bx, top + 126, bw, 18, "Change Icon", GameUi.Style.SECONDARY, mx, my) {
            mode = Mode.ICON; deleteArmed = false
        }
        // The label switches to Confirm Delete while armed; the second click drops the local icon
        // choice, closes the screen and sends the delete request.
        addButton(ctx, bx, top + 148, bw, 18, if (deleteArmed) "Confirm Delete" else "Delete", GameUi.Style.DANGER, mx, my) {
            if (!deleteArmed) deleteArmed = true
            else {
                HomeIcons.forget(name)
                class_310.method_1551().method_1507(null)
                ClientPlayNetworking.send(MenuButtonClickPayload("__delhome__$name"))
            }
        }
        // This warning is shown only while a delete is armed.
        if (deleteArmed) ctx.method_51433(field_22793, field_22793.method_27523("กดอีกครั้งเพื่อลบ", bw),
            cx - field_22793.method_1727(field_22793.method_27523("กดอีกครั้งเพื่อลบ", bw)) / 2, top + 172, 0xD04A42, false)
    }

    private fun drawIconPicker(ctx: class_332, mx: Int, my: Int) {
        // method_25394 only calls this with a selection, so this early return skips the Back
        // button as well.
        val name = selected ?: return
        GameUi.header(ctx, field_22793, "Choose icon", rx + 10, top + 8)
        // grid centred horizontally in the right panel
        val gridW = CELL * COLS
        // gridW is 144, so gx = rx + (204 - 144) / 2 = rx + 30.
        val gx = rx + (rw - gridW) / 2
        val gy = top + 22
        // the current choice for this home: its custom one, else the vanilla red bed
        val current = HomeIcons.iconId(name) ?: "minecraft:red_bed"
        HomeIcons.PALETTE.forEachIndexed { i, id ->
            // skip any entry unknown to this client so an unregistered id can't throw
            val ident = class_2960.method_12829(id) ?: return@forEachIndexed
            if (!class_7923.field_41178.method_10250(ident)) return@forEachIndexed
            // Position comes from the palette index, so skipped entries leave gaps; for example i
            // = 7 lands at column 1, row 1, that is gx + 24, gy + 24.
            val x = gx + (i % COLS) * CELL
            val y = gy + (i / COLS) * CELL
            val hov = mx >= x && mx < x + CELL - 2 && my >= y && my < y + CELL - 2
            GameUi.soft(ctx, x, y, x + CELL - 2, y + CELL - 2, if (hov) 0xFF27272C.toInt() else 0xFF141417.toInt())
            GameUi.frame(ctx, x, y, CELL - 2, CELL - 2,
                if (id == current) 0xFFF2C94C.toInt() else if (hov) 0xFF3A3A40.toInt() else 0xFF303036.toInt())
            ctx.method_51427(class_1799(class_7923.field_41178.method_10223(ident)), x + 3, y + 3)
            hits.add(Hit(intArrayOf(x, y, x + CELL - 2, y + CELL - 2)) {
                // Picking an icon saves it for this home and returns to the detail view at once.
                HomeIcons.set(name, id); mode = Mode.VIEW
            })
        }
        addButton(ctx, rx + 12, top + rh - 26, rw - 24, 18, "Back", GameUi.Style.SECONDARY, mx, my) {
            mode = Mode.VIEW
        }
    }

    // ---- Inline set-home box (overlays this screen; ESC returns to the list) ----

    private fun drawSetHomeBox(ctx: class_332, mx: Int, my: Int) {
        // Draw on a raised matrix layer so the dim overlay covers the list and buttons behind.
        ctx.method_51448().method_22903()
        // Raising z by 300 makes the dim fill and the box draw over everything drawn earlier in
        // this frame.
        ctx.method_51448().method_46416(0f, 0f, 300f)
        ctx.method_25294(px, py, px + PW, py + PH, 0xAA000000.toInt())

        val bx = px + (PW - BOX_W) / 2
        val by = py + (PH - BOX_H) / 2
        GameUi.panel(ctx, bx, by, BOX_W, BOX_H)
        GameUi.header(ctx, field_22793, "Home name", bx + 12, by + 12)
        nameField.x = bx + 12; nameField.y = by + 26; nameField.w = BOX_W - 24
        nameField.render(ctx, field_22793)
        GameUi.frame(ctx, nameField.x - 1, nameField.y - 1, nameField.w + 2, nameField.h + 2, 0xFFF2C94C.toInt())

        // Two buttons with an 8-unit gap share 220 - 24 = 196 units, so each is (196 - 8) / 2 = 94
        // wide.
        val bw = (BOX_W - 24 - 8) / 2
        val bY = by + BOX_H - 30
        // This second clear drops every hit registered behind the box, so only Confirm and Cancel
        // stay clickable while it is open.
        hits.clear()
        addButton(ctx, bx + 12, bY, bw, 18, "Confirm", GameUi.Style.PRIMARY, mx, my) { confirmSetHome() }
        addButton(ctx, bx + 12 + bw + 8, bY, bw, 18, "Cancel", GameUi.Style.SECONDARY, mx, my) { showingSetHome = false }
        ctx.method_51448().method_22909()
    }

    private fun confirmSetHome() {
        // A blank or whitespace-only name is ignored and the box stays open.
        val name = nameField.text.trim()
        if (name.isBlank()) return
        class_310.method_1551().method_1507(null)
        ClientPlayNetworking.send(MenuButtonClickPayload("__sethome__$name"))
        showingSetHome = false
    }

    // ---- Input ----

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        // Only the left button goes through the hit list; any other button goes straight to the
        // superclass.
        if (button != 0) return super.method_25402(realX, realY, button)
        val mx = realX / sc; val my = realY / sc
        // while the set-home box is open, a click can focus/unfocus the field
        if (showingSetHome) nameField.click(mx, my)
        else if (bar.clicked(mx, my)) return true
        // The last matching rectangle wins, so widgets registered later take priority where
        // rectangles overlap.
        val h = hits.lastOrNull { mx >= it.r[0] && mx < it.r[2] && my >= it.r[1] && my < it.r[3] }
        if (h != null) { MenuSounds.click(); h.action(); return true }
        // A click on empty space disarms a pending delete.
        if (!showingSetHome && deleteArmed) deleteArmed = false
        // While the box is open, every left click is consumed even if it misses, which keeps the
        // box modal.
        return showingSetHome || super.method_25402(realX, realY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        if (!showingSetHome && bar.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The scroller receives a scaled y, matching the units it was rendered in.
        if (bar.dragged(mouseY / sc)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (showingSetHome && nameField.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // ESC backs out one layer per press: first the set-home box, then the icon picker, then an
        // armed delete, and only then returns to `parent`.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            when {
                showingSetHome -> showingSetHome = false
                mode == Mode.ICON -> mode = Mode.VIEW
                deleteArmed -> deleteArmed = false
                else -> { MenuSounds.closeMenu(); class_310.method_1551().method_1507(parent) }
            }
            return true
        }
        if (showingSetHome) {
            when (keyCode) {
                // Enter and keypad Enter both run confirmSetHome, which does nothing if the name
                // is blank.
                org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER, org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER -> { confirmSetHome(); return true }
            }
            if (nameField.keyPressed(keyCode)) return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25421(): Boolean = false

}
