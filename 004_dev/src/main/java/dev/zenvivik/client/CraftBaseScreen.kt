package dev.zenvivik.client

import dev.lorleza.client.WkHit as Hit
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** Chrome comun de todas las pantallas: panel centrado, titulo, boton atras y footer de estado. */
@Environment(EnvType.CLIENT)
abstract class CraftBaseScreen(
    private val heading: String,
    private val parent: class_437?,
) : class_437(class_2561.method_43470(heading)) {

    // Altura fija del header (titulo + "Back") — el area de contenido scrolleable parte aqui.
    companion object {
        @JvmField val HEADER_H = 26
        // Altura del footer reservado (status + botones), debajo del area scrolleable.
        @JvmField val FOOTER_H = 40
    }

    protected open fun panelWidth() = 380
    /** Altura deseada del cuerpo (se recorta a la pantalla). */
    protected open fun contentHeight() = 160
    protected fun panelHeight(): Int = HEADER_H + contentHeight() + FOOTER_H

    /** Origen Y del area de contenido scrolleable (justo bajo el header). */
    protected val contentTop: Int get() = panelY + HEADER_H
    /** Bottom of the scrollable area — above the reserved footer. */
    protected val contentBottom: Int get() = panelY + panelH - FOOTER_H
    /** Borde izquierdo del area de contenido (con padding horizontal). */
    protected val contentLeft: Int get() = panelX + 8
    /** Borde derecho del area de contenido (con padding horizontal). */
    protected val contentRight: Int get() = panelX + panelW - 8
    /** Y de la fila de botones del footer. */
    protected val footerY: Int get() = panelY + panelH - 36
    /** Ancho util (dentro de padding horizontal) del area de contenido. */
    protected val contentW: Int get() = panelW - 16

    protected var panelX = 0
    protected var panelY = 0
    protected var panelW = 0
    protected var panelH = 0
    protected val hits = ArrayList<Hit>()
    protected var status: String = ""

    // ---- scroll del cuerpo -----------------------------------------------------
    private var barX = 0
    private var barY = 0
    private var barH = 0
    private var barContentH = 0
    private var barViewH = 0
    private var barThumbY = 0
    private var barThumbH = 0
    private var barApply: ((Int) -> Unit)? = null
    /** Offset within the thumb where the drag started; < 0 = not dragging. */
    private var barGrab = -1

    // No pausa el juego mientras la pantalla esta abierta.
    override fun method_25421(): Boolean = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(ctx, mouseX, mouseY, delta)

        // The panel keeps a 10 px margin on each side; on a small window the size is clamped and
        // the body height shrinks.
        panelW = panelWidth().coerceAtMost(field_22789 - 20)
        panelH = panelHeight().coerceAtMost(field_22790 - 20)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2

        // Hits are rebuilt every frame, so a click only reaches regions drawn in the last render.
        hits.clear()
        // Se rellena durante drawBody si el contenido excede el viewport.
        barApply = null

        CraftUi.drawPanel(ctx, panelX, panelY, panelW, panelH)

        // Barra de titulo con "Back" y titulo centrado.
        val backLabel = if (parent == null) "‹ ESC" else "‹ Back"
        ctx.method_51433(field_22793, backLabel, panelX + 8, panelY + 7, 0x8A8A92, false)
        hits += Hit(panelX + 4, panelY + 3, CraftUi.width(backLabel) + 8, 14) { back() }
        GameUi.title(
            ctx, field_22793,
            CraftUi.trimW(heading.replace(Regex("§."), ""), panelW - 140),
            panelX + panelW / 2, panelY + 7,
        )

        // Clip del area de contenido (evita que el cuerpo invada el header/footer),
        // luego pide al subclase que dibuje y registre sus hits.
        ctx.method_44379(panelX + 1, contentTop - 2, panelX + panelW - 1, panelY + panelH - FOOTER_H + 2)
        // The subclass draws inside the scissor, so anything past the header or footer is clipped
        // visually but its hits still need rowHit to be clipped.
        drawBody(ctx, mouseX, mouseY, delta)
        ctx.method_44380()

        drawFooter(ctx, mouseX, mouseY)

        if (status.isNotEmpty()) {
            // Status text is trimmed to leave 120 px for footer buttons on the right.
            ctx.method_51433(field_22793, CraftUi.trimW(status, panelW - 120), panelX + 8, panelY + panelH - 14, 0xFFFFFF, false)
        }

        // Overlays — se dibujan y registran sus hits al final,
        // para que tapen todo lo anterior y reciban el click primero (orden de reversa).
        drawOverlay(ctx, mouseX, mouseY)
    }

    /** Hook para overlays/popups por encima del panel. Default: nada. */
    protected open fun drawOverlay(ctx: class_332, mouseX: Int, mouseY: Int) {}

    protected abstract fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float)

    /** Hook para subclases: contenido del footer. Default: nada. */
    protected open fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {}

    // ---- helpers de layout -----------------------------------------------------

    /**
     * Draw a row of selectable chips that flows into rows and ALWAYS stays inside
     * [maxRight]. [options] are (value, label) pairs. Returns the total height
     * used (rows × chip height + gaps) so callers can stack panels below it.
     */
    protected fun chipRow(
        ctx: class_332, x: Int, y: Int, maxRight: Int, mouseX: Int, mouseY: Int,
        options: List<Pair<String, String>>, selected: String,
        enabled: (String) -> Boolean = { true },
        onPick: (String) -> Unit,
    ): Int {
        var cx = x
        var cy = y
        val h = 14
        for ((id, label) in options) {
            val w = CraftUi.width(label) + 14
            // A chip wraps only when it is not first in its row, so a single chip wider than
            // maxRight is still drawn, overflowing.
            if (cx + w > maxRight && cx > x) { cx = x; cy += h + 4 }
            button(ctx, cx, cy, w, h, mouseX, mouseY,
                if (selected == id) 0xEE3478D8.toInt() else 0xAA22324E.toInt(),
                label, enabled(id)) { onPick(id) }
            cx += w + 4
        }
        // Returns rows times 14 plus 4 px gaps; two rows give 14 + 4 + 14 = 32.
        return (cy - y) + h
    }

    /** Height [chipRow] will consume for [options] within [available] width (for stacking). */
    protected fun chipRowHeight(available: Int, options: List<Pair<String, String>>): Int {
        var cx = 0; var rows = 1
        for ((_, label) in options) {
            val w = CraftUi.width(label) + 14
            // Must wrap with the same rule and widths as chipRow, or stacked layouts drift from
            // what is drawn.
            if (cx + w > available && cx > 0) { cx = 0; rows++ }
            cx += w + 4
        }
        // Same count as chipRow; three rows give 3 × 14 + 2 × 4 = 50.
        return rows * 14 + (rows - 1) * 4
    }

    /** Visible content height with the panel at its maximum on-screen size (screen
     * height minus margin, header and footer). */
    protected fun availableContentH(): Int = (field_22790 - 20) - HEADER_H - FOOTER_H

    protected fun button(
        ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int,
        base: Int, label: String, enabled: Boolean = true, action: () -> Unit,
    ): Boolean {
        // Enabled buttons go through GameUi.button with a style derived from `base`;
        // disabled ones are drawn as neutral grey.
        val hovered = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
        val flat = label.replace(Regex("§."), "") // strip any inline color codes
        if (enabled) {
            GameUi.button(ctx, field_22793, x, y, w, h, flat, CraftUi.styleOf(base),
                mx = if (hovered) mouseX else -1, my = if (hovered) mouseY else -1)
        } else {
            // Disabled = neutral grey.
            GameUi.soft(ctx, x, y, x + w, y + h, 0xFF222226.toInt(), 1.10f, 0.88f)
            GameUi.frame(ctx, x, y, w, h, 0xFF303036.toInt())
            GameUi.centerText(ctx, field_22793, CraftUi.trimW(flat.uppercase(), w - 4),
                x, y, w, h - 1, 0x6A6A70)
        }
        // Disabled buttons register no hit, so clicks fall through to whatever lies below.
        if (enabled) hits += Hit(x, y, w, h) { CraftUi.click(); action() }
        return hovered
    }

    /**
     * Paint (and let the user drag) a scrollbar for a region [y, y+h] at [x]
     * when [contentHeight] overflows [viewHeight] at offset [scroll]. [apply] receives
     * the new offset while dragging. Cheap no-op when nothing scrolls.
     */
    protected fun scrollbar(
        ctx: class_332, x: Int, y: Int, h: Int,
        contentHeight: Int, viewHeight: Int, scroll: Int,
        apply: (Int) -> Unit,
    ) {
        // A null result means nothing overflows; the bar state from the previous frame is left
        // untouched and barApply stays null for this frame.
        val thumb = CraftUi.drawScrollbar(ctx, x, y, h, contentHeight, viewHeight, scroll, active = barGrab >= 0)
            ?: return
        barX = x; barY = y; barH = h
        barContentH = contentHeight; barViewH = viewHeight
        barThumbY = thumb[1]; barThumbH = thumb[3]
        barApply = apply
    }

    /**
     * The hit zone spreads 3 px left and 6 px right of the bar so it is easier to grab.
     */
    private fun overScrollbar(mx: Double, my: Double): Boolean =
        barApply != null && mx >= barX - 3 && mx < barX + 6 && my >= barY && my < barY + barH

    private fun applyScrollbar(my: Double) {
        val apply = barApply ?: return
        // Clamped to at least 1 so a thumb as tall as the bar cannot divide by zero.
        val trackH = (barH - barThumbH).coerceAtLeast(1)
        val maxScroll = (barContentH - barViewH).coerceAtLeast(0)
        // The grab offset is subtracted so the thumb keeps its position under the cursor; e.g.
        // trackH 80, maxScroll 200, rel 40 gives offset 100.
        val rel = (my - barY - barGrab).coerceIn(0.0, trackH.toDouble())
        apply((rel * maxScroll / trackH).toInt())
    }

    /**
     * Register a clickable hit-region whose label is painted manually. Plays the
     * click sound before running [action].
     */
    protected fun hit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        hits += Hit(x, y, w, h) { CraftUi.click(); action() }
    }

    /**
     * Register a clickable row. The hit rect is CLIPPED to [[clipTop], [clipBottom]) — the
     * content's safe band (use [contentTop]/[contentBottom]) — so a row that scrolled
     * under the header/footer can't steal a click. Rows entirely outside the band are skipped.
     */
    protected fun rowHit(x: Int, y: Int, w: Int, h: Int, clipTop: Int, clipBottom: Int, action: () -> Unit) {
        val top = y.coerceAtLeast(clipTop)
        // Clipping only the rectangle keeps a partly visible row clickable on its visible part
        // alone.
        val bot = (y + h).coerceAtMost(clipBottom)
        // A row entirely outside the band leaves bot at or above top and registers nothing.
        if (bot <= top) return
        hits += Hit(x, top, w, bot - top) { CraftUi.click(); action() }
    }

    // ---- mouse: clicks + scrollbar drag ----------------------------------------

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            // The scrollbar is tested before any hit, so a row under the bar cannot take the
            // press.
            if (overScrollbar(mx, my)) {
                // A press on the thumb keeps the offset where it was grabbed; a press elsewhere on
                // the track centers the thumb on the cursor.
                barGrab = if (my >= barThumbY && my < barThumbY + barThumbH) (my - barThumbY).toInt() else barThumbH / 2
                applyScrollbar(my)
                return true
            }
            // Hits are checked newest first, so overlays registered last take the click before the
            // body beneath them.
            for (h in hits.asReversed()) if (h.contains(mx, my)) { h.action(); return true }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        // While dragging, every move sets the offset from the cursor even outside the bar.
        if (button == 0 && barGrab >= 0) { applyScrollbar(my); return true }
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        val wasDragging = barGrab >= 0
        // Cleared on any button release so a drag cannot stay stuck.
        barGrab = -1
        // Only a left release that ends a drag is consumed here.
        if (wasDragging && button == 0) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25404(key: Int, scan: Int, modifiers: Int): Boolean {
        // 256 = GLFW escape key
        if (key == 256) { back(); return true }
        return super.method_25404(key, scan, modifiers)
    }

    /**
     * Back with no parent closes the menu and the screen; with a parent it returns to it.
     */
    protected open fun back() {
        if (parent == null) {
            // Landing page: cierra el menu antes de salir.
            CraftUi.closeMenu()
            field_22787?.method_1507(null)
        } else {
            CraftUi.click()
            field_22787?.method_1507(parent)
        }
    }
}
