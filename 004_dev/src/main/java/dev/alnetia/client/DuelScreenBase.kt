package dev.alnetia.client

import dev.bridenex.client.BpField
import dev.bridenex.client.BpUi
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
abstract class DuelScreenBase(title: String, private val parent: class_437?) : class_437(class_2561.method_43470(title)) {

    @Environment(EnvType.CLIENT)
    protected class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    /** Hover tooltip region with its lines. */
    @Environment(EnvType.CLIENT)
    protected class Tip(val x: Int, val y: Int, val w: Int, val h: Int, val lines: List<String>)

    protected val hits = ArrayList<Hit>()
    protected val tips = ArrayList<Tip>()
    protected var status = ""
    private var lastRevision = -1

    protected open val panelW = 440
    protected open val panelH = 250

    protected val pad = 10
    protected var sc = 1f
        private set
    protected val headerH = 22

    /**
     * Panel origin centres the panel in the scaled screen. Example: width 960 at scale 2 gives 480
     * units, so px is (480 - 440) / 2 = 20.
     */
    protected val px: Int get() = ((field_22789 / sc).toInt() - panelW) / 2
    protected val py: Int get() = ((field_22790 / sc).toInt() - panelH) / 2

    /** Scissor region in unscaled coords (accounts for the fitted scale). */
    protected fun clip(g: class_332, x1: Int, y1: Int, x2: Int, y2: Int) = GameUi.scissor(g, sc, x1, y1, x2, y2)
    protected val contentTop: Int get() = py + headerH + 6
    /**
     * The bottom 28 units hold the divider and the status line drawn after the clipped content.
     */
    protected val contentBottom: Int get() = py + panelH - 28

    override fun method_25421() = false

    /** Subclasses paint title via heading(); content area begins below header. */
    protected abstract val heading: String

    /** Draw the screen body. mx/my already in unscaled space. */
    protected abstract fun drawContent(g: class_332, mx: Int, my: Int)

    /** Called when the duel state revision changes. */
    protected open fun onStateChanged() {}

    override fun method_25394(g: class_332, realX: Int, realY: Int, delta: Float) {
        // Subclasses see onStateChanged once per revision change, before anything is drawn, so
        // drawContent reads already refreshed state.
        if (lastRevision != DuelState.revision) {
            lastRevision = DuelState.revision
            onStateChanged()
        }
        method_25420(g, realX, realY, delta)
        // Fit the whole panel into whatever Gui scale the screen has — the panel
        // is scaled rather than forced to a size, so nothing overflows.
        sc = GameUi.fitScale(field_22789, field_22790, panelW + 8, panelH + 8)
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(sc, sc, 1f)
        // Mouse coords are divided by the same scale so hit and tip rects, recorded in panel
        // units, compare directly.
        val mx = (realX / sc).toInt(); val my = (realY / sc).toInt()
        // Hit and tip rects are rebuilt every frame, so only what was drawn this frame is
        // clickable.
        hits.clear()
        tips.clear()

        BpUi.panel(g, px, py, panelW, panelH, 0x3A9A5BE0, headerH)
        BpUi.text(g, "§7‹ ESC", px + 8, BpUi.centerY(py, headerH), BpUi.DIM, 48)
        hits.add(Hit(px + 4, py + 2, 54, 16) { method_25419() })
        BpUi.textCenter(g, heading, px + 70, BpUi.centerY(py, headerH), BpUi.TEXT, panelW - 140)
        drawHeaderRight(g)

        // Clip content so it cannot bleed over the panel frame.
        // clip() takes unscaled coords; we're inside the pose scale here.
        clip(g, px + 2, py + headerH + 2, px + panelW - 2, contentBottom + 2)
        // The scissor is always disabled, even if drawContent throws, so later drawing is never
        // clipped.
        try { drawContent(g, mx, my) } finally { g.method_44380() }

        BpUi.hDivider(g, px + 6, contentBottom + 4, panelW - 12)
        BpUi.text(g, status, px + 8, BpUi.centerY(contentBottom + 6, py + panelH - contentBottom - 6), BpUi.TEXT, panelW - 20)

        // The pose is popped before the tooltip so the tooltip is drawn at real mouse coords and
        // unscaled size.
        pose.method_22909()

        // Tooltip drawn last, in real coords, so it floats over everything.
        val hovered = tips.lastOrNull { BpUi.hovering(mx, my, it.x, it.y, it.w, it.h) }
        if (hovered != null && hovered.lines.isNotEmpty()) {
            g.method_51434(
                field_22793,
                hovered.lines.map { GameUi.colorize(it) },
                realX, realY,
            )
        }
    }

    protected fun tip(x: Int, y: Int, w: Int, h: Int, lines: List<String>) {
        // Empty tips are dropped so they never shadow an earlier tip in the same area.
        if (lines.isNotEmpty()) tips.add(Tip(x, y, w, h, lines))
    }

    protected open fun drawHeaderRight(g: class_332) {
        val text = DuelState.cash(DuelState.balance)
        val tw = field_22793.method_1727(text) + 10
        val bx = px + panelW - 8 - tw
        g.method_25294(bx, py + 3, bx + tw, py + 15, 0x66000000)
        g.method_25294(bx, py + 3, bx + tw, py + 4, 0x33ffffff)
        BpUi.textCenter(g, text, bx, BpUi.centerY(py + 3, 12), BpUi.GOLD, tw)
    }

    // ---- shared button + layout helpers ----

    protected fun btn(
        g: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int,
        label: String, base: Int, enabled: Boolean = true, action: () -> Unit,
    ) {
        BpUi.button(g, mx, my, x, y, w, h, label, base, enabled)
        // Disabled buttons are drawn but register no hit, so clicks fall through to anything
        // below.
        if (enabled) hits.add(Hit(x, y, w, h) { BpUi.click(); action() })
    }

    protected fun card(
        g: class_332, x: Int, y: Int, w: Int, h: Int,
        hovered: Boolean, selected: Boolean, accent: Int? = null,
    ) {
        GameUi.inset(g, x, y, w, h, hovered || selected)
        if (accent != null) g.method_25294(x, y, x + 2, y + h, accent)
    }

    /** How many fixed-height rows fit in [h], at least one. */
    protected fun visibleRows(h: Int, rowH: Int) = ((h / rowH)).coerceAtLeast(1)

    /**
     * Auto-close detection: the phase clock has run past 0 yet the select screen
     * is still open. After OVERTIME_MS we close locally so a stuck screen never
     * traps the player.
     */
    private var overtimeSince = 0L

    /**
     * Stuck means a selection is still open while its countdown has reached zero or less.
     */
    protected fun stuck() = DuelState.select != null && DuelState.selectSecondsLeft() <= 0L

    protected fun autoClose(): Boolean {
        // Leaving the stuck state resets the timer, so overtime must run continuously to trigger.
        if (!stuck()) { overtimeSince = 0L; return false }
        val now = System.currentTimeMillis()
        // The first stuck frame only starts the timer; closing happens OVERTIME_MS later.
        if (overtimeSince == 0L) { overtimeSince = now; return false }
        if (now - overtimeSince < OVERTIME_MS) return false
        // Overtime already spent with nothing happening — give the slot back.
        leaveSelect()
        return true
    }

    /**
     * Close a stuck select screen and tell the server to free the slot.
     */
    protected fun leaveSelect() {
        DuelState.send("close")
        field_22787?.method_1507(null)
    }

    protected fun clampScroll(scroll: Int, total: Int, visible: Int) =
        scroll.coerceIn(0, (total - visible).coerceAtLeast(0))

    // ---- input routing (text fields) ----

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        val mx = realX / sc; val my = realY / sc
        if (button == 0) {
            // Text fields get the first chance at a left click, then subclass grabs, then generic
            // hits.
            if (fieldClick(mx, my)) return true
            // Subclass grabs take priority over the generic hit-rects.
            if (clickedExtra(mx, my)) return true
            // Hits are checked in the order they were added and the first match consumes the
            // click.
            for (h in hits) if (mx >= h.x && mx < h.x + h.w && my >= h.y && my < h.y + h.h) {
                h.action(); return true
            }
        }
        return super.method_25402(realX, realY, button)
    }

    /** Hook for transient grabs handled before generic hits. @return true if consumed. */
    protected open fun clickedExtra(mx: Double, my: Double): Boolean = false

    protected open fun fields(): List<BpField> = emptyList()

    private fun fieldClick(mx: Double, my: Double): Boolean {
        val list = fields(); if (list.isEmpty()) return false
        var hit = false
        // Every field gets the click, not just the first hit, so each updates its own state.
        for (f in list) if (f.click(mx, my)) hit = true
        if (hit) {
            for (f in list) if (!f.inside(mx, my)) f.focused = false
            return true
        }
        // A click outside all fields removes focus from every field.
        for (f in list) f.focused = false
        return false
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        for (f in fields()) if (f.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        for (f in fields()) if (f.keyPressed(keyCode)) return true
        // Escape goes through method_25419 so the close message rule below still applies.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Only the final close (back to the world) releases the slot; returning
        // to a parent duel screen does not send close.
        if (parent !is DuelScreenBase) DuelState.send("close")
        field_22787?.method_1507(parent)
    }

    private companion object {
        /** How long we tolerate a stuck screen before forcing it shut. */
        const val OVERTIME_MS = 8000L
    }
}
