/*
 * Builds an in-game editor for a scan configuration held as a Gson JsonObject. The constructor
 * parses the incoming JSON; each frame then rebuilds a list of fixed-height Blocks from that
 * object, sizes the panel to their total height and draws only the blocks inside the scrolling
 * viewport. Drawing also records Hit rectangles, and mouse presses are resolved against the hits
 * from the last frame, so input depends on a render having run first. Toggles, sliders and tag
 * edits change cfg in place and set dirty. Save sends a copy without the two underscore-prefixed
 * diagnostic keys through ClientPlayNetworking, and applyServerConfig can replace cfg afterwards.
 */
package dev.lorvovia.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.lorvovia.network.ScanAdminPayload
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothScroll

import kotlin.math.roundToInt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Client editor for the boss-scan config: parses the config snapshot, lets it be
 * edited in a rounded `HUi` panel with a scrollable body and a status line, and
 * sends the edited JSON object back to the server.
 */
@Environment(EnvType.CLIENT)
internal class ScanAdminScreen(
    private val parent: class_437?,
    json: String,
) : class_437(class_2561.method_43470("Scan Admin")) {

    /**
     * Clickable rectangle in screen pixels, recorded while drawing; id selects the action in the
     * press handler, and arg carries the config field or tag it acts on.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val id: String, val arg: String = "")

    /**
     * Working copy of the config; invalid or non-object JSON yields an empty object, so each
     * getter below falls back to its default.
     */
    private var cfg: JsonObject = parse(json)
    private var scroll = 0
    /**
     * Footer message, set by tag and save actions and cleared by toggles and slider moves; when
     * non-empty it takes precedence over the unsaved-changes notice.
     */
    private var status = ""
    private var dirty = false
    private val tagField = HTextField(0, 0, 120, 15, "bossworld_boss", 48)
    /**
     * Cleared and refilled every frame; later entries are drawn over earlier ones, which is why
     * the press handler searches from the end.
     */
    private val hits = ArrayList<Hit>()
    /**
     * Holds a slider's field name, or the literal "scroll", while the left button is held after
     * pressing one of them; null otherwise.
     */
    private var dragging: String? = null
    /**
     * Track geometry of the slider being dragged, read by setSlider; the width starts at 1 and
     * drawn tracks are at least 20 wide, so the division there always has a positive denominator.
     */
    private var dragTrackX = 0
    private var dragTrackW = 1
    /**
     * Keyed by config field, holding min, max and step; filled while building blocks, so a slider
     * can only be set after it has been built at least once.
     */
    private val sliderRanges = HashMap<String, IntArray>()
    /**
     * Scrollbar geometry from the last drawn frame, read back by setScrollFromMouse when the thumb
     * is dragged.
     */
    private var scrollTrackY = 0
    private var scrollTrackH = 1
    private var scrollThumbH = 12
    private var scrollRange = 1

    override fun method_25421(): Boolean = false

    /**
     * Replaces the edited config with a fresh snapshot from the server and
     * clears the unsaved-changes flag.
     */
    fun applyServerConfig(json: String) {
        // Scroll position, status text and the tag field's contents are kept; only the data and
        // the dirty flag change.
        cfg = parse(json)
        dirty = false
    }

    /**
     * Per-frame render: measures, lays out and draws everything, and in doing so repopulates hits
     * and sliderRanges for the input handlers.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        // Width is the window width minus a 10 px margin per side, capped at 400; for example, a
        // 300 px window gives 280.
        panelW = ((field_22789 - 20).coerceAtMost(400))
        // Build the blocks once, measure them, then size the panel to the
        // content (still clamped to the window).
        val blocks = buildBlocks(ctx, mouseX, mouseY)
        var contentTotal = 0
        for (block in blocks) contentTotal += block.h
        // Height is header plus content plus footer, capped at the window height minus 20; 26 +
        // 300 + 40 = 366 in a 340 px window gives a 320 px panel with a scrolling body.
        panelH = (HEADER_H + contentTotal + FOOTER_H).coerceAtMost(field_22790 - 20)
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        contentTop = panelY + HEADER_H
        // Footer buttons sit 10 px below the footer's top edge, and the content viewport ends 6 px
        // above them.
        footerY = panelY + panelH - FOOTER_H + 10
        contentBottom = footerY - 6
        HUi.panel(ctx, panelX, panelY, panelW, panelH)

        ctx.method_25303(field_22793, "§7‹ ESC", panelX + 8, panelY + 7, 0xFFFFFF)
        hits += Hit(panelX + 4, panelY + 3, 44, 16, "back")
        GameUi.title(ctx, field_22793, "SCAN ADMIN", panelX + panelW / 2, panelY + 6)

        val right = contentRight()
        val viewH = (contentBottom - contentTop).coerceAtLeast(20)
        // Advance the smoothed scroll, bounded by the scrollable range.
        val scrollable = contentTotal > viewH
        // The smoother receives the largest allowed offset each frame: 366 px of content in a 200
        // px viewport gives 166, and 0 when everything fits.
        scroll = smooth.tick((contentTotal - viewH).coerceAtLeast(0))
        // Clips drawing to the content rectangle so partly visible blocks are cut at the header
        // and footer; the matching pop follows the block loop.
        ctx.method_44379(panelX + 1, contentTop, panelX + panelW - 1, contentBottom)
        var y = contentTop - scroll
        for (block in blocks) {
            // Blocks entirely outside the viewport are skipped but still advance y, so they record
            // no hit rectangles this frame.
            if (y + block.h < contentTop || y > contentBottom) { y += block.h; continue }
            block.draw(y)
            y += block.h
        }
        ctx.method_44380()
        // Without overflow no scrollbar is drawn and no "scroll" hit exists, so the thumb cannot
        // be dragged.
        if (scrollable) scrollbar(ctx, right + 5, contentTop, viewH, contentTotal)
        drawFooter(ctx, mouseX, mouseY)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    /**
     * Returns closures that capture the current mouse position and draw at whatever y they are
     * given; the tag rows are fixed at build time from the current bossTags array.
     */
    private fun buildBlocks(ctx: class_332, mouseX: Int, mouseY: Int): List<Block> {
        val blocks = ArrayList<Block>()

        // Read-only facts about the running system (diagnostic, not editable).
        blocks += Block(16) { y ->
            val calc = cfg.get("_calculator")?.asString ?: "?"
            // Missing diagnostic keys display as "?" and 0.
            val vd = cfg.get("_viewDistanceChunks")?.asInt ?: 0
            ctx.method_25303(field_22793, HUi.trimW(field_22793, "§8calculator: §7$calc §8· view distance: §7$vd ชังก์", width()), contentLeft(), y + 3, 0xFFFFFF)
        }

        blocks += toggleBlock(ctx, mouseX, mouseY, "enabled", "Enabled")
        blocks += toggleBlock(ctx, mouseX, mouseY, "hideOwned", "ซ่อนตัวที่มีเจ้าของ")
        blocks += toggleBlock(ctx, mouseX, mouseY, "hideBoss", "Hide World Boss")
        blocks += toggleBlock(ctx, mouseX, mouseY, "hideInBattle", "ซ่อนตอนอยู่ในแบทเทิล")

        // A value of 0 is shown with its own label instead of a block count.
        blocks += sliderBlock(ctx, mouseX, mouseY, "maxRangeBlocks", "ระยะสูงสุด", 0, 256) { v ->
            if (v == 0) "ตามที่มองเห็น" else "$v บล็อก"
        }
        blocks += sliderBlock(ctx, mouseX, mouseY, "minProbeIntervalMs", "ถี่สุดต่อคำขอ", 50, 2000, step = 10) { v -> "$v ms" }
        blocks += sliderBlock(ctx, mouseX, mouseY, "hudOpacity", "ความทึบของภาพแผง", 20, 100) { v -> "$v%" }

        // --- Boss tags -------------------------------------------------
        blocks += Block(18) { y ->
            ctx.method_25303(field_22793, "§7Boss tags §8(แท็กที่ถือว่าเป็นบอส)", contentLeft(), y + 6, 0xFFFFFF)
        }
        val tags = tagList()
        for ((i, tag) in tags.withIndex()) {
            blocks += Block(18) { y ->
                ctx.method_25294(contentLeft(), y, contentRight(), y + 16, if (i % 2 == 0) 0x33000000 else 0x22000000)
                val t = HUi.trimW(field_22793, "§f$tag", width() - 30)
                ctx.method_25303(field_22793, t, contentLeft() + 6, HUi.centerY(field_22793, y, 16), 0xFFFFFF)
                // Only click-target rows that are inside the visible viewport;
                // a row scrolled under the footer must not steal clicks.
                val delX = contentRight() - 18
                val hot = mouseX in delX until delX + 16 && mouseY in y until (y + 16) &&
                    mouseY in contentTop until contentBottom
                ctx.method_25300(field_22793, if (hot) "§c✖" else "§7✖", delX + 8, HUi.centerY(field_22793, y, 16), 0xFFFFFF)
                // The delete hit carries the tag text itself, which removeTag uses to find the
                // entry.
                clippedHit(delX, y, 16, 16, "tag_del", tag)
            }
        }
        // Add-tag row.
        blocks += Block(24) { y ->
            tagField.x = contentLeft(); tagField.y = y + 3; tagField.w = (width() - 62).coerceAtLeast(40)
            tagField.render(ctx, field_22793)
            clippedHit(tagField.x, tagField.y, tagField.w, tagField.h, "tag_focus")
            val addW = 54
            drawButton(ctx, contentRight() - addW, y + 3, addW, 15, mouseX, mouseY, 0xCC1EA64C.toInt(), "Add", "tag_add")
        }
        return blocks
    }

    // --- Blocks --------------------------------------------------------------

    private fun width(): Int = contentRight() - contentLeft()

    /**
     * A missing field reads as false; the button records a "toggle" hit whose argument is the
     * field name.
     */
    private fun toggleBlock(ctx: class_332, mouseX: Int, mouseY: Int, field: String, label: String): Block =
        Block(20) { y ->
            val on = cfg.get(field)?.asBoolean ?: false
            val btnW = 74
            val maxLabel = width() - btnW - 10
            val text = HUi.trimW(field_22793, "§f$label", maxLabel)
            ctx.method_25303(field_22793, text, contentLeft(), HUi.centerY(field_22793, y, 17), 0xFFFFFF)
            drawButton(ctx, contentRight() - btnW, y + 1, btnW, 15, mouseX, mouseY,
                if (on) 0xCC1EA64C.toInt() else 0xAA22324E.toInt(), if (on) "ON" else "OFF", "toggle", field)
        }

    private fun sliderBlock(
        ctx: class_332, mouseX: Int, mouseY: Int, field: String, label: String,
        min: Int, max: Int, step: Int = 1,
        format: (Int) -> String,
    ): Block {
        // Registers the range before drawing so setSlider can look it up by field name; the step
        // lives only here, and the drawn knob position uses the plain fraction.
        sliderRanges[field] = intArrayOf(min, max, step)
        return sliderBlockDraw(ctx, mouseX, mouseY, field, label, min, max, format)
    }

    private fun sliderBlockDraw(
        ctx: class_332, mouseX: Int, mouseY: Int, field: String, label: String,
        min: Int, max: Int, format: (Int) -> String,
    ): Block = Block(22) { y ->
            val value = (cfg.get(field)?.asInt ?: min).coerceIn(min, max)
            val valueText = format(value)
            // Right-side value text gets a fixed width; the TRACK fills whatever
            // is left in the middle so it can never overlap either label.
            val valueW = 82
            val labelW = 96
            val labelText = HUi.trimW(field_22793, "§f$label", labelW)
            ctx.method_25303(field_22793, labelText, contentLeft(), HUi.centerY(field_22793, y, 18), 0xFFFFFF)
            val trackX = contentLeft() + labelW + 6
            // With a 400 px panel the content spans 372 px, so the track starts 102 px in and is
            // 372 - 82 - 6 - 102 = 182 px wide.
            val trackW = (contentRight() - valueW - 6 - trackX).coerceAtLeast(20)
            val trackY = y + 8
            ctx.method_25294(trackX, trackY, trackX + trackW, trackY + 4, 0xFF232328.toInt())
            // Knob position as a fraction: hudOpacity 60 within 20..100 gives 0.5, so the fill
            // covers 91 of 182 px and the knob sits at its end.
            val frac = (value - min).toFloat() / (max - min).toFloat()
            val fillW = (trackW * frac).toInt()
            if (fillW > 0) GameUi.soft(ctx, trackX, trackY, trackX + fillW, trackY + 4, 0xFFF2C94C.toInt(), 1.08f, 0.88f)
            val tx = trackX + fillW
            ctx.method_25294(tx - 2, trackY - 2, tx + 2, trackY + 6, 0xFFFFD968.toInt())
            ctx.method_25303(field_22793, HUi.trimW(field_22793, "§e$valueText", valueW), contentRight() - valueW, HUi.centerY(field_22793, y, 18), 0xFFFFFF)
            // Drag only works inside the visible viewport.
            clippedHit(trackX, y, trackW, 18, "slider", field)
            // Remember this row's track for off-slider drags.
            if (dragging == field) { dragTrackX = trackX; dragTrackW = trackW }
        }

    // --- Fixed footer (save / back — never scrolls away) ---------------------

    private fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        // Save takes at most a third of the panel width, up to 110 px, anchored 8 px from the
        // right edge.
        val saveW = 110.coerceAtMost(panelW / 3)
        val saveX = panelX + panelW - saveW - 8
        drawButton(ctx, saveX, footerY, saveW, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "Save", "save")
        // Back gets whatever space remains left of Save, up to 96 px, and is drawn only if that
        // leaves at least 40.
        val backW = 96.coerceAtMost(saveX - 6 - (panelX + 8))
        if (backW >= 40) {
            drawButton(ctx, saveX - backW - 6, footerY, backW, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Back", "back")
        }
        // Status line in the footer so feedback is always visible without scrolling.
        val msg = when {
            status.isNotEmpty() -> status
            dirty -> "§eยังไม่ได้บันทึก"
            else -> ""
        }
        if (msg.isNotEmpty()) {
            // The status text is trimmed to the space left of the footer buttons, and never to a
            // negative width.
            val maxW = (saveX - (if (backW >= 40) backW + 6 else 0)) - 8 - (panelX + 8)
            ctx.method_25303(field_22793, HUi.trimW(field_22793, msg, maxW.coerceAtLeast(0)), panelX + 8, footerY + 5, 0xFFFFFF)
        }
    }

    private fun drawButton(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, base: Int, label: String, id: String, arg: String = "") {
        HUi.button(ctx, field_22793, x, y, w, h, mouseX, mouseY, base, label)
        hits += Hit(x, y, w, h, id, arg)
    }

    // --- Input ---------------------------------------------------------------

    // Layout (recomputed each frame). The panel is a fixed frame; only the
    // content between [contentTop]..[contentBottom] scrolls, so Save/back and
    // the scrollbar can never overlap content.
    private var panelX = 0
    private var panelY = 0
    private var panelW = 0
    private var panelH = 0
    private var contentTop = 0
    private var contentBottom = 0
    private var footerY = 0
    private val smooth = SmoothScroll(16.0f)

    private fun contentLeft(): Int = panelX + 10
    // 8 px on the right are reserved for the scrollbar.
    private fun contentRight(): Int = panelX + panelW - 10 - 8

    /** Record a hit clipped to the visible content viewport, so a row scrolled
     *  out of view can't be clicked through the (opaque) footer or header. */
    private fun clippedHit(x: Int, y: Int, w: Int, h: Int, id: String, arg: String = "") {
        // A 16 px row starting 5 px above contentTop yields an 11 px hit beginning at contentTop;
        // a row lying fully outside the viewport yields none.
        val cy1 = y.coerceAtLeast(contentTop)
        val cy2 = (y + h).coerceAtMost(contentBottom)
        if (cy2 > cy1) hits += Hit(x, cy1, w, cy2 - cy1, id, arg)
    }

    private fun scrollbar(ctx: class_332, x: Int, y: Int, viewH: Int, contentH: Int) {
        // Thumb height is proportional to the visible share, at least 12: a 200 px view over 400
        // px of content gives a 100 px thumb and 100 px of travel, so at scroll 100 of 200 the
        // thumb top is 50 px down.
        val thumb = (viewH * viewH / contentH).coerceAtLeast(12)
        val travel = (viewH - thumb).coerceAtLeast(1)
        val max = (contentH - viewH).coerceAtLeast(1)
        val thumbY = y + travel * scroll.coerceIn(0, max) / max
        GameUi.scrollbar(ctx, x, y, viewH, thumbY, thumb, dragging == "scroll")
        scrollTrackY = y; scrollTrackH = viewH; scrollThumbH = thumb; scrollRange = max
        // The hit area starts 2 px left of the bar and is 7 px wide, covering the full track
        // height.
        hits += Hit(x - 2, y, 7, viewH, "scroll")
    }

    private fun setScrollFromMouse(mouseY: Double) {
        val travel = (scrollTrackH - scrollThumbH).coerceAtLeast(1)
        // Centres the thumb on the cursor: the cursor offset minus half the thumb, clamped to the
        // travel, is scaled to the scroll range and passed to the smoother as a drag target.
        val rel = (mouseY - scrollTrackY - scrollThumbH / 2.0).coerceIn(0.0, travel.toDouble())
        smooth.drag((rel / travel * scrollRange).toInt())
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // The text field receives every left press before hit testing, whatever else was clicked.
        tagField.click(mouseX, mouseY)
        // Searches from the end so the most recently recorded rectangle wins where hits overlap; a
        // press that hits nothing falls through to the superclass.
        val hit = hits.lastOrNull { mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h }
            ?: return super.method_25402(mouseX, mouseY, button)
        when (hit.id) {
            "back" -> { HUi.click(); back() }
            "save" -> { HUi.click(); save() }
            "toggle" -> { HUi.click(); cfg.addProperty(hit.arg, !(cfg.get(hit.arg)?.asBoolean ?: false)); dirty = true; status = "" }
            "slider" -> { dragging = hit.arg; dragTrackX = hit.x; dragTrackW = hit.w; setSlider(hit.arg, mouseX); HUi.click() }
            "scroll" -> { dragging = "scroll"; setScrollFromMouse(mouseY) }
            "tag_focus" -> Unit
            "tag_add" -> { HUi.click(); addTag() }
            "tag_del" -> { HUi.click(); removeTag(hit.arg) }
        }
        return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        val id = dragging
        if (id != null) {
            if (id == "scroll") setScrollFromMouse(mouseY) else setSlider(id, mouseX)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any button release ends a slider or scrollbar drag.
        dragging = null
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // Wheel input is always consumed and goes only to the smoother; the clamp is applied on
        // the next render.
        smooth.wheel(scrollY)
        return true
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean = tagField.charTyped(chr) || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // In GLFW, key 256 is Escape, which leaves without saving; 257 is Enter, which adds the
        // typed tag while the field has focus.
        if (keyCode == 256) { back(); return true }
        if (tagField.focused && keyCode == 257) { addTag(); return true }
        if (tagField.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // --- Logic ---------------------------------------------------------------

    private fun setSlider(field: String, mouseX: Double) {
        // Fields with no registered range are ignored.
        val nums = sliderRanges[field] ?: return
        val (min, max, step0) = nums
        val step = step0.coerceAtLeast(1)
        // Map the mouse to a value for THIS row's own track (recorded at press
        // time), so dragging works even when the cursor leaves the slider's Y.
        val frac = ((mouseX - dragTrackX) / dragTrackW).coerceIn(0.0, 1.0)
        // For minProbeIntervalMs (50..2000, step 10), a fraction of 0.3 gives raw 50 + 585 = 635,
        // which snaps down to 50 + 58 * 10 = 630.
        val raw = min + (frac * (max - min)).roundToInt()
        // Snap down to a multiple of the step so the value lands on a clean number.
        val snapped = min + ((raw - min) / step) * step
        cfg.addProperty(field, snapped.coerceIn(min, max))
        dirty = true
        status = ""
    }

    private fun tagList(): List<String> =
        cfg.getAsJsonArray("bossTags")?.mapNotNull { runCatching { it.asString }.getOrNull() } ?: emptyList()

    private fun writeTags(tags: List<String>) {
        // Replaces the whole array and marks the config dirty; callers set their own status.
        cfg.add("bossTags", JsonArray().also { arr -> tags.forEach { arr.add(it) } })
        dirty = true
    }

    private fun addTag() {
        val name = tagField.text.trim()
        // Empty input and duplicates only set a status message and leave the tag list unchanged.
        if (name.isEmpty()) { status = "§cพิมพ์ชื่อแท็กก่อน"; return }
        val tags = tagList()
        if (tags.contains(name)) { status = "§eมีแท็กนี้อยู่แล้ว"; return }
        writeTags(tags + name)
        tagField.text = ""
        status = "§aเพิ่มแท็ก $name แล้ว §7— กด Save"
    }

    private fun removeTag(tag: String) {
        // List subtraction removes only the first matching entry, so a duplicated tag needs one
        // delete per copy.
        writeTags(tagList() - tag)
        status = "§eลบแท็ก $tag แล้ว §7— กด Save"
    }

    private fun save() {
        // Works on a deep copy so stripping the diagnostic keys does not blank the read-only line
        // still shown in this screen.
        val out = cfg.deepCopy().apply {
            remove("_calculator"); remove("_viewDistanceChunks")
        }
        // A failed send is caught and reported in the status, and dirty stays set so the unsaved
        // notice returns once the status is cleared.
        val ok = runCatching { ClientPlayNetworking.send(ScanAdminPayload(true, out.toString())) }.isSuccess
        status = if (ok) "§aส่งค่าไปที่เซิร์ฟแล้ว" else "§cส่งไม่สำเร็จ"
        if (ok) dirty = false
    }

    /**
     * Switches back to the parent screen; edits that were not sent are not passed on.
     */
    private fun back() { field_22787?.method_1507(parent) }

    private fun parse(json: String): JsonObject =
        runCatching { JsonParser.parseString(json).asJsonObject }.getOrDefault(JsonObject())

    /**
     * A row of fixed pixel height whose draw closure takes the row's top y on screen.
     */
    private class Block(val h: Int, val draw: (Int) -> Unit)

    private companion object {
        // Fixed heights of the title area and of the non-scrolling footer, added to the content
        // height when sizing the panel.
        const val HEADER_H = 26
        const val FOOTER_H = 40
    }
}
