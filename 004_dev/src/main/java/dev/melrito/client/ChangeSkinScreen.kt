/*
 * Shows a skin-change screen: the left column holds a rotatable model and Set, Reset Skin and
 * Close buttons, and the right column holds a name field and a scrollable list of other online
 * players. All layout is computed in virtual units divided by sc, so rendering scales the matrix
 * by sc and every input handler divides the mouse position by sc before hit-testing. Actions go to
 * the server as MenuButtonClickPayload strings with a "__skin__" prefix, then SkinChangeWatcher is
 * armed; closing cancels it. ChangeSkinState carries the last name, status text and keepOpen flag
 * outside this screen. Button rectangles are captured while rendering and read by later clicks.
 */
package dev.melrito.client

import dev.gardaren.client.TField
import dev.melrito.network.MenuButtonClickPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_640
import org.lwjgl.glfw.GLFW
import kotlin.math.max
import kotlin.math.min

/**
 * จอเปลี่ยนสกิน
 * Layout: ซ้าย = 3D model + ปุ่ม, ขวา = ช่องชื่อ + รายชื่อคนออนไลน์ (คลิกเลือก)
 */
@Environment(EnvType.CLIENT)
class ChangeSkinScreen(private val parent: class_437?) :
    class_437(class_2561.method_43470("Change Skin")) {

    /**
     * Scale factor chosen in method_25426; it stays 1 until then.
     */
    private var sc = 1f
    /**
     * Screen size in virtual units, e.g. a width of 960 at sc 2 gives vw 480.
     */
    private val vw get() = (field_22789 / sc).toInt()
    private val vh get() = (field_22790 / sc).toInt()
    private val model = SkinModelView()

    /**
     * Centers the PW by PH panel; with vw 480, px = (480 - 380) / 2 = 50.
     */
    private val px get() = (vw - PW) / 2
    private val py get() = (vh - PH) / 2

    private val lx get() = px + 12

    /**
     * The left column spans px+12 to px+132, so the right column starts 12 px after it and rw =
     * 380 - 120 - 36 = 224 leaves a 12 px right margin.
     */
    private val rx get() = px + LW + 24
    private val rw get() = PW - LW - 36
    private val ry get() = py + 36

    /**
     * Content inside the right column is inset 8 px on each side, giving iw = 208.
     */
    private val ix get() = rx + 8
    private val iw get() = rw - 16

    // rect ต่อเฟรม (ซ้าย)
    private var setRect = intArrayOf(0, 0, 0, 0)
    /**
     * Each rect is left, top, right, bottom as read by hit; the zero-width start fails hit's r[2]
     * > r[0] check until a render fills it.
     */
    private var resetRect = intArrayOf(0, 0, 0, 0)
    private var closeRect = intArrayOf(0, 0, 0, 0)

    /**
     * Created in method_25426, so the input handlers that touch it depend on that having run.
     */
    private lateinit var nameField: TField

    /**
     * The list starts below the "Online players" header at ry+61; listH = 6 * 18 = 108 px.
     */
    private val listTop get() = ry + 74
    private val listH get() = VISIBLE_ROWS * ROW_H
    /**
     * The scrollbar sits 4 px inside the content's right edge, which is why rows shrink by 8 px
     * while it is active.
     */
    private val barX get() = ix + iw - 4

    /**
     * Used with matches, so the whole trimmed name must be 1 to 16 letters, digits or underscores.
     */
    private val nameRegex = Regex("[A-Za-z0-9_]{1,16}")
    /**
     * firstRow and subPx from this scroller are read by both rendering and clicking, so a click
     * maps to the row drawn under the cursor.
     */
    private val bar = GridScroller(1, VISIBLE_ROWS, ROW_H)

    private companion object {
        const val PW = 380
        const val PH = 250
        const val LW = 120
        const val ROW_H = 18
        const val VISIBLE_ROWS = 6
    }

    /**
     * Fits the panel plus a 4 px margin per side into the window and hands that scale to the
     * model. The field is rebuilt from ChangeSkinState.lastName on every call, so text typed but
     * not yet sent with Set is not carried over.
     */
    override fun method_25426() {
        super.method_25426()
        sc = GameUi.fitScale(field_22789, field_22790, PW + 8, PH + 8)
        model.scale = sc
        ChangeSkinState.keepOpen = true
        nameField = TField(
            ix, ry + 20, iw, 16,
            "§7ชื่อผู้เล่น (Minecraft)...", 16
        )
        nameField.text = ChangeSkinState.lastName
        nameField.focused = true
    }

    override fun method_25421() = false

    /**
     * Returns an empty list without a connection, and leaves out the local player's UUID and blank
     * names. Results are sorted case-insensitively and rebuilt on every render and click, so a
     * clicked index is resolved against the current list.
     */
    private fun online(): List<class_640> {
        val conn = class_310.method_1551().method_1562() ?: return emptyList()
        val me = class_310.method_1551().field_1724?.method_5667()
        return conn.method_2880()
            .filter { it.method_2966().id != me && it.method_2966().name.isNotBlank() }
            .sortedBy { it.method_2966().name.lowercase() }
    }

    /**
     * An invalid name only sets a red status and plays no sound. A valid one is remembered, sent
     * and watched for with the watcher's default message.
     */
    private fun applySet(raw: String) {
        val name = raw.trim()
        if (!nameRegex.matches(name)) {
            ChangeSkinState.status = "§cชื่อไม่ถูกต้อง (A-Z, 0-9, _ ไม่เกิน 16 ตัว)"
            return
        }
        MenuSounds.click()
        ChangeSkinState.lastName = name
        ClientPlayNetworking.send(MenuButtonClickPayload("__skin__set__$name"))
        SkinChangeWatcher.arm()
    }

    /** กดที่คน = COPY สกินของคนนั้น (ถ้าสกินเดียวกับของเราอยู่แล้วก็ไม่ส่ง) */
    private fun applyCopy(e: class_640) {
        MenuSounds.click()
        val mine = SkinAvatar.localSkin().first
        if (mine != null) {
            // If reading the other player's skin throws, theirs is null, never equals mine, and
            // the copy request is sent.
            val theirs = runCatching { e.method_52810().comp_1626() }.getOrNull()
            if (theirs == mine) {
                ChangeSkinState.status = "§7ใช้สกินนี้อยู่แล้ว"
                return
            }
        }
        // The target player is identified by UUID, not by name.
        ClientPlayNetworking.send(MenuButtonClickPayload("__skin__copy__${e.method_2966().id}"))
        SkinChangeWatcher.arm("§cคัดลอกสกินไม่สำเร็จ หรือหมดเวลา")
    }

    private fun applyReset() {
        MenuSounds.click()
        ClientPlayNetworking.send(MenuButtonClickPayload("__skin__reset__"))
        SkinChangeWatcher.arm()
    }

    /**
     * The background is drawn unscaled, then renderScaled runs between push and pop with the
     * matrix scaled by sc and the mouse converted to the same units.
     */
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22905(sc, sc, 1f)
        renderScaled(ctx, (mouseX / sc).toInt(), (mouseY / sc).toInt())
        ctx.method_51448().method_22909()
    }

    private fun renderScaled(ctx: class_332, mouseX: Int, mouseY: Int) {
        val tr = field_22793
        val ui = GameUi
        ui.panel(ctx, px, py, PW, PH)
        ui.title(ctx, tr, "CHANGE SKIN", px + PW / 2, py + 10)
        ctx.method_51433(tr, "‹ ESC", px + 12, py + 10, 0x8A8A92, false)
        ui.divider(ctx, px + 12, px + PW - 12, py + 28)

        // ===== ซ้าย: 3D model + ปุ่ม =====
        model.render(ctx, tr, lx, ry, LW, 110, mouseX, mouseY)
        // Falls back to an empty label when there is no local player.
        val me = class_310.method_1551().field_1724?.method_7334()?.name ?: ""
        ctx.method_25300(tr, trim(me, LW), lx + LW / 2, ry + 116, 0xFFFFFF)
        val hint = trim("ลากเพื่อหมุน", LW)
        ctx.method_51433(tr, hint, lx + (LW - tr.method_1727(hint)) / 2, ry + 127, 0x8A8A92, false)

        // Each button call both draws the button and returns the rect that method_25402 tests.
        setRect = ui.button(ctx, tr, lx, ry + 142, LW, 18, "Set", GameUi.Style.PRIMARY, mouseX, mouseY)
        resetRect = ui.button(ctx, tr, lx, ry + 164, LW, 18, "Reset Skin", GameUi.Style.SECONDARY, mouseX, mouseY)
        closeRect = ui.button(ctx, tr, lx, ry + 186, LW, 18, "Close", GameUi.Style.SECONDARY, mouseX, mouseY)

        // ===== ขวา: ชื่อ + รายชื่อ =====
        ui.inset(ctx, rx, ry, rw, 204)
        ui.header(ctx, tr, "Player name", ix, ry + 8)
        nameField.render(ctx, tr)
        if (nameField.focused) {
            ui.frame(
                ctx, nameField.x - 1, nameField.y - 1,
                nameField.w + 2, nameField.h + 2, 0xFFF2C94C.toInt()
            )
        }
        ctx.method_51433(
            tr, trim("พิมพ์ชื่อ แล้วกด SET", iw),
            ix, ry + 41, 0x8A8A92, false
        )
        ui.divider(ctx, ix, ix + iw, ry + 55)

        val list = online()
        ui.header(ctx, tr, "Online players", ix, ry + 61)
        val cnt = list.size.toString()
        ctx.method_51433(tr, cnt, ix + iw - tr.method_1727(cnt), ry + 61, 0xFFF2C94C.toInt(), false)

        // Updated with the current count before active, firstRow and subPx are read below.
        bar.update(list.size)
        val rowW = if (bar.active) iw - 8 else iw

        if (list.isEmpty()) {
            val t = trim("ไม่มีผู้เล่นคนอื่นออนไลน์", iw)
            ctx.method_51433(
                tr, t, ix + (iw - tr.method_1727(t)) / 2, listTop + listH / 2 - 4, 0x8A8A92, false
            )
        }
        ui.scissor(ctx, sc, ix, listTop, ix + iw, listTop + listH)
        // One extra row is drawn because a partial scroll exposes part of a seventh row; with
        // subPx 9 row 6 starts at listTop+99, and the scissor clips the rest.
        for (i in 0 until VISIBLE_ROWS + 1) {
            val idx = i + bar.firstRow
            if (idx >= list.size) break
            val e = list[idx]
            val y = listTop + i * ROW_H - bar.subPx
            // Row bounds are clamped to the list area so the clipped part of a row cannot show
            // hover.
            val hov = mouseX in ix until ix + rowW &&
                mouseY >= max(y, listTop) && mouseY < min(y + ROW_H, listTop + listH)
            // Stripe color follows the absolute index, so stripes stay with their rows while
            // scrolling.
            ctx.method_25294(
                ix, y, ix + rowW, y + ROW_H - 1,
                if (hov) 0xFF27272C.toInt() else if (idx % 2 == 0) 0xFF141417.toInt() else 0xFF1E1E22.toInt()
            )
            if (hov) ctx.method_25294(ix, y, ix + 2, y + ROW_H - 1, 0xFFF2C94C.toInt())
            val face = SkinCache.getFaceTexture(e.method_2966().id, e.method_2966().name)
            if (face != null) SkinAvatar.drawFace(ctx, face, ix + 4, y + 1, 16)
            val arrow = "›"
            val aw = tr.method_1727(arrow)
            // The name's width budget leaves room for the face at the left and the arrow plus
            // padding at the right.
            ctx.method_51433(tr, trim(e.method_2966().name, rowW - 28 - aw - 6), ix + 25, y + 5, if (hov) 0xFFF2C94C.toInt() else 0xFFFFFF, false)
            ctx.method_51433(tr, arrow, ix + rowW - aw - 5, y + 5, if (hov) 0xFFF2C94C.toInt() else 0x8A8A92, false)
        }
        ctx.method_44380()
        bar.render(ctx, barX, listTop, listH, mouseX, mouseY)

        // hint + status ใต้สุด
        val status = if (ChangeSkinState.status.isBlank()) "§8คลิกชื่อ = ใช้สกินที่เขาใส่อยู่" else ChangeSkinState.status
        ctx.method_25303(tr, trim(status, iw), ix, ry + 188, 0xFFFFFF)
    }

    /**
     * Returns s unchanged if it fits; otherwise characters are dropped from the end until s plus
     * "…" fits, down to a lone "…" if nothing fits.
     */
    private fun trim(s: String, maxW: Int): String {
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    /**
     * With the left button, the name field sees the click first without consuming it, so focus
     * updates even when a button is hit. The buttons come next, then model and scrollbar drags,
     * and finally the list.
     */
    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        val mouseX = realX / sc
        val mouseY = realY / sc
        if (button == 0) {
            // ปุ่มซ้าย
            nameField.click(mouseX, mouseY)
            if (hit(setRect, mouseX, mouseY)) {
                applySet(nameField.text); return true
            }
            if (hit(resetRect, mouseX, mouseY)) {
                applyReset(); return true
            }
            if (hit(closeRect, mouseX, mouseY)) {
                MenuSounds.click(); method_25419(); return true
            }
            // หมุนโมเดล (ดัก drag)
            if (model.mouseClicked(mouseX, mouseY)) return true
            // ลาก scrollbar รายชื่อ (ดัก drag)
            if (bar.clicked(mouseX, mouseY)) return true
            // รายชื่อ — คลิก = COPY
            val list = online()
            val rowW = if (bar.active) iw - 8 else iw
            if (mouseX >= ix && mouseX < ix + rowW && mouseY >= listTop && mouseY < listTop + listH) {
                // The scroll offset is added back before dividing, e.g. 40 px below listTop with
                // subPx 5 gives 45 / 18 = 2, so idx = firstRow + 2.
                val vis = ((mouseY - listTop + bar.subPx) / ROW_H).toInt()
                val idx = vis + bar.firstRow
                if (idx in list.indices) {
                    applyCopy(list[idx])
                    return true
                }
            }
        }
        return super.method_25402(realX, realY, button)
    }

    /**
     * Half-open bounds; the r[2] > r[0] check rejects a rect that has not yet been rendered.
     */
    private fun hit(r: IntArray, mx: Double, my: Double) =
        mx >= r[0] && mx < r[2] && my >= r[1] && my < r[3] && r[2] > r[0]

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // The scrollbar drag is checked before the model rotation; deltas are divided by sc into
        // virtual units.
        if (bar.dragged(mouseY / sc)) return true
        if (model.mouseDragged(dx / sc, dy / sc)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Release goes to the scrollbar first, then the model, ending whichever drag is
            // active.
            if (bar.released()) return true
            if (model.mouseReleased()) return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        if (bar.scrolled(v)) return true
        return super.method_25401(mouseX, mouseY, h, v)
    }

    override fun method_25400(c: Char, modifiers: Int): Boolean {
        if (nameField.charTyped(c)) return true
        return super.method_25400(c, modifiers)
    }

    /**
     * Escape always closes and Enter always submits the field, whatever the field's focus; other
     * keys go to the field before the default handling.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean = when (keyCode) {
        GLFW.GLFW_KEY_ESCAPE -> {
            method_25419(); true
        }
        GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { applySet(nameField.text); true }
        else -> if (nameField.keyPressed(keyCode)) true else super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Clears keepOpen and cancels any pending watch before returning to parent.
     */
    override fun method_25419() {
        ChangeSkinState.keepOpen = false
        SkinChangeWatcher.cancel()
        class_310.method_1551().method_1507(parent)
    }
}
