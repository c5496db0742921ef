/*
 * Shows a centered settings panel for one image or text placement, looked up by id in
 * ImageClientState.manifest on every draw and click, so edits made elsewhere show up at once.
 * method_25394 draws the rows, and method_25402 hit-tests the very same rectangles, so any change
 * to a position or size must be made in both places. Each edit changes the placement object in
 * place and then calls ImageEditController.applyAndSync. Typed values go through NumberInputScreen
 * with a callback that looks the placement up again by id. Escape, Close and Delete return to the
 * parent screen, while Copy and Go To close all screens.
 */
package dev.elvirix.client

import dev.elvirix.config.ImagePlacement
import dev.elvirix.network.ImageTeleportPayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Per-placement settings popup: mode toggle, scale/opacity/rotation steppers,
 * render and lock toggles, copy, Go-To and Delete.
 *
 * Row inputs: the wide value box on each stepper row opens a numeric
 * [NumberInputScreen] (type a precise value). Hold Shift while
 * clicking -/+ for a fine step (1° rotation instead of 15°).
 */
@Environment(EnvType.CLIENT)
internal class PlacementSettingsScreen(
    private val placementId: String,
    private val parent: class_437?,
) : class_437(class_2561.method_43470("Image Settings")) {
    /**
     * Two-step delete: the first click on the delete button only sets this flag, which swaps the
     * button's label to a confirm prompt, and the next click on it deletes.
     */
    private var confirmDelete = false
    private val pw = 400
    /**
     * Text placements get 22 extra pixels for row 8 (edit text and background toggle), and the
     * hint line and bottom buttons, placed relative to ph, move down with it.
     */
    private val ph: Int get() = if (placement()?.text?.isNotBlank() == true) 282 else 260
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private val rowH = 22

    /**
     * Rows are 22 pixels apart, starting 30 pixels below the panel top; for example, row 5 sits at
     * py + 140.
     */
    private fun rowY(i: Int) = py + 30 + i * rowH

    /**
     * Linear search by id; it returns null once the placement is no longer in the manifest, for
     * example after a delete.
     */
    private fun placement(): ImagePlacement? =
        ImageClientState.manifest.placements.firstOrNull { it.id == placementId }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val p = placement()
        // If the placement is gone, drawing stops and the parent screen comes back instead of a
        // stale panel.
        if (p == null) { class_310.method_1551().method_1507(parent); return }
        method_25420(ctx, mouseX, mouseY, delta)
        ImageUi.panel(ctx, px, py, pw, ph)
        ctx.method_51433(field_22793, "‹ ESC", px + 10, py + 7, 0x8A8A92, false)
        val full = ImageUi.displayName(p)
        // Keeps the title name to at most 20 characters: a 25-character name becomes its first 19
        // characters plus an ellipsis.
        val name = if (full.length > 20) full.take(19) + "…" else full
        GameUi.title(ctx, field_22793, "SETTINGS — ${name.uppercase()}", px + pw / 2, py + 3)

        // The size row shows the scale factor in its label and the width and height from
        // ImageRenderMath.sizeOf in the value box.
        val (iw, ih) = ImageRenderMath.sizeOf(p)
        stepperRow(ctx, 0, "ขนาด (x${"%.2f".format(p.scale)})", "§7${"%.2f".format(iw)}×${"%.2f".format(ih)} บล็อก", mouseX, mouseY)
        stepperRow(ctx, 1, "ความทึบ", "§f${(p.opacity * 100).toInt()}%", mouseX, mouseY)
        stepperRow(ctx, 2, "หมุนภาพ (roll)", "§f${p.roll.toInt()}°", mouseX, mouseY)
        stepperRow(ctx, 3, "หันทิศ (yaw)", "§f${p.yaw.toInt()}°", mouseX, mouseY)
        stepperRow(ctx, 4, "ก้ม-เงย (pitch)", "§f${p.pitch.toInt()}°", mouseX, mouseY)

        // mode buttons
        val my = rowY(5)
        ctx.method_25303(field_22793, "§fโหมด", px + 14, my + 4, 0xFFFFFF)
        // With pw 400, the three mode buttons span px+222..276, px+278..328 and px+330..384; the
        // widths chosen in modeBtn (54, 50, 54) match the hit boxes in method_25402.
        modeBtn(ctx, p, "wall", px + pw - 178, my, mouseX, mouseY)
        modeBtn(ctx, p, "holo", px + pw - 122, my, mouseX, mouseY)
        modeBtn(ctx, p, "billboard", px + pw - 70, my, mouseX, mouseY)

        // render toggles
        val tbR = rowY(6)
        ImageUi.btn(
            ctx, field_22793, px + 14, tbR, 120, 16,
            (if (p.fullbright) "§aสว่างเอง: เปิด" else "§7สว่างเอง: ปิด"),
            if (p.fullbright) 0x99225522.toInt() else 0x99333344.toInt(),
            0xCC44AA44.toInt(), mouseX, mouseY,
        )
        ImageUi.btn(
            ctx, field_22793, px + 140, tbR, 130, 16,
            (if (p.doubleSided) "§aเห็นสองด้าน: เปิด" else "§7เห็นสองด้าน: ปิด"),
            if (p.doubleSided) 0x99225522.toInt() else 0x99333344.toInt(),
            0xCC44AA44.toInt(), mouseX, mouseY,
        )

        // lock toggle + copy
        val lkR = rowY(7)
        ImageUi.btn(
            ctx, field_22793, px + 14, lkR, 100, 16,
            (if (p.locked) "§c🔒 ล็อก: เปิด" else "§7🔓 ล็อก: ปิด"),
            if (p.locked) 0x99552222.toInt() else 0x99333344.toInt(),
            0xCCAA4444.toInt(), mouseX, mouseY,
        )
        ImageUi.btn(ctx, field_22793, px + 120, lkR, 100, 16, "⧉ Copy",
            0x99113355.toInt(), 0xCC2244AA.toInt(), mouseX, mouseY,
        )
        // แกลเลอรี/สไลด์โชว์ chooser (เฉพาะรูป — ข้อความไม่ใช้)
        if (p.text.isBlank()) {
            // The slide count shows only when the slideshow holds more than one entry; zero or one
            // entry gets the plain label.
            val slLabel = if (p.slideshow.size > 1) "§d🎞 สไลด์ (${p.slideshow.size})" else "§7🎞 สไลด์โชว์"
            ImageUi.btn(
                ctx, field_22793, px + 226, lkR, 120, 16, slLabel,
                if (p.slideshow.size > 1) 0x99441155.toInt() else 0x99333344.toInt(),
                0xCC7722AA.toInt(), mouseX, mouseY,
            )
        }
        // text-only extras: edit the saved text + "พื้นหลัง" (background panel) toggle.
        if (p.text.isNotBlank()) {
            // Row 8 is drawn only for text placements, which is why ph grows for them.
            val my = rowY(8)
            ImageUi.btn(ctx, field_22793, px + 14, my, 110, 16, "✎ Edit Text",
                0x99441155.toInt(), 0xCC7722AA.toInt(), mouseX, mouseY)
            ImageUi.btn(ctx, field_22793, px + 130, my, 110, 16,
                (if (p.textBg) "§aพื้นหลัง: เปิด" else "§7พื้นหลัง: ปิด"),
                if (p.textBg) 0x99225522.toInt() else 0x99333344.toInt(),
                0xCC44AA44.toInt(), mouseX, mouseY)
        }

        ctx.method_25300(field_22793, "§8Shift ค้าง = ปรับละเอียด • คลิกที่ตัวเลข = พิมพ์เอง", px + pw / 2, py + ph - 44, 0xFFFFFF)

        ImageUi.btn(ctx, field_22793, px + 14, botY, 70, 18, "Go To", 0x99114433.toInt(), 0xCC22AA66.toInt(), mouseX, mouseY)
        // The label follows confirmDelete, so after the first click it asks for a second one.
        val delLabel = if (confirmDelete) "§cคลิกอีกครั้งเพื่อลบ!" else "§cลบรูปนี้"
        ImageUi.btn(ctx, field_22793, px + 94, botY, 130, 18, delLabel, 0x99551111.toInt(), 0xCCAA2222.toInt(), mouseX, mouseY)
        ImageUi.btn(ctx, field_22793, px + pw - 84, botY, 70, 18, "Close", 0x99333344.toInt(), 0xCC555577.toInt(), mouseX, mouseY)
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    /**
     * The bottom buttons sit 26 pixels above the panel's lower edge, so they move down when ph
     * grows for text placements.
     */
    private val botY get() = py + ph - 26

    /** Stepper row with a wide clickable value box (click = type a number). */
    private fun stepperRow(ctx: class_332, i: Int, label: String, value: String, mx: Int, my: Int) {
        val ry = rowY(i)
        ctx.method_25303(field_22793, "§f$label", px + 14, ry + 4, 0xFFFFFF)
        val bx = px + 176                 // wide value box → opens typing
        // With pw 400 the value box is 140 wide (px+176..316), leaving room for the minus button
        // at px+322..352 and the plus button at px+356..386.
        val bw = pw - 176 - 84
        val hov = ImageUi.hit(bx, ry, bw, 16, mx, my)
        ctx.method_25294(bx, ry, bx + bw, ry + 16, 0xFF101013.toInt())
        GameUi.frame(ctx, bx, ry, bw, 16, if (hov) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        ctx.method_25300(field_22793, value, bx + bw / 2, ry + 4, 0xFFFFFF)
        // -/+ nudge buttons on the right
        ImageUi.btn(ctx, field_22793, px + pw - 78, ry, 30, 16, "§f−", 0x99333344.toInt(), 0xCC555577.toInt(), mx, my)
        ImageUi.btn(ctx, field_22793, px + pw - 44, ry, 30, 16, "§f+", 0x99333344.toInt(), 0xCC555577.toInt(), mx, my)
    }

    /**
     * Here my is the row's y and my2 is the mouse y; a mode counts as active only when p.mode
     * equals the string exactly.
     */
    private fun modeBtn(ctx: class_332, p: ImagePlacement, mode: String, x: Int, my: Int, mx: Int, my2: Int) {
        val active = p.mode == mode
        val w = when (mode) { "holo" -> 50; else -> 54 }
        ImageUi.btn(
            ctx, field_22793, x, my, w, 16,
            ((if (active) "§b" else "§7") + ImageUi.modeName(mode)),
            if (active) 0xFFE0A030.toInt() else 0x88151830.toInt(),
            0xCC335599.toInt(), mx, my2,
        )
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // A click while the placement is missing is consumed rather than passed on.
        val p = placement() ?: return true
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        val fine = class_437.method_25442()        // Shift = fine step

        // -/+ nudge buttons (5 rows) + value-box click (row 0..4 share y layout)
        for (i in 0..4) {
            val ry = rowY(i)
            // Uses the same geometry as stepperRow, so a click in row i's value box opens typing
            // for that row.
            if (ImageUi.hit(px + 176, ry, pw - 176 - 84, 16, mx, my)) {   // value box → type
                openNumberInput(i, p); return true
            }
            val minus = ImageUi.hit(px + pw - 78, ry, 30, 16, mx, my)
            val plus = ImageUi.hit(px + pw - 44, ry, 30, 16, mx, my)
            if (minus || plus) {
                val dir = if (plus) 1f else -1f
                when (i) {
                    // Scale moves 0.1 per click (0.01 with Shift) and is clamped to 0.1..100; 0.15
                    // minus 0.1 gives 0.05, which clamps up to 0.1.
                    0 -> p.scale = (p.scale + dir * (if (fine) 0.01f else 0.1f)).coerceIn(0.1f, 100f)
                    // Opacity steps by 0.05 whether or not Shift is held, and stays between 0.05
                    // and 1.
                    1 -> p.opacity = (p.opacity + dir * 0.05f).coerceIn(0.05f, 1.0f)
                    // Roll and yaw wrap instead of clamping: 0 minus 15 gives -15, which wrap
                    // turns into 345.
                    2 -> p.roll = wrap(p.roll + dir * (if (fine) 1f else 15f))
                    3 -> p.yaw = wrap(p.yaw + dir * (if (fine) 1f else 15f))
                    // Pitch clamps to -90..90 rather than wrapping, stepping 5 degrees, or 1 with
                    // Shift.
                    4 -> p.pitch = (p.pitch + dir * (if (fine) 1f else 5f)).coerceIn(-90f, 90f)
                }
                // Each nudge is applied and synced right away; the change lives in the shared
                // placement object, not in this screen.
                ImageEditController.applyAndSync(p); return true
            }
        }
        // mode buttons
        val my5 = rowY(5)
        // The first matching rectangle wins; a click in the 2-pixel gaps between buttons matches
        // none and falls through to the later checks.
        val newMode = when {
            ImageUi.hit(px + pw - 178, my5, 54, 16, mx, my) -> "wall"
            ImageUi.hit(px + pw - 122, my5, 50, 16, mx, my) -> "holo"
            ImageUi.hit(px + pw - 70, my5, 54, 16, mx, my) -> "billboard"
            else -> null
        }
        // Clicking the mode that is already active still reassigns it and syncs.
        if (newMode != null) { p.mode = newMode; ImageEditController.applyAndSync(p); return true }
        // fullbright / doubleSided toggles (own row)
        val tbR = rowY(6)
        if (ImageUi.hit(px + 14, tbR, 120, 16, mx, my)) {
            p.fullbright = !p.fullbright; ImageEditController.applyAndSync(p); return true
        }
        if (ImageUi.hit(px + 140, tbR, 130, 16, mx, my)) {
            p.doubleSided = !p.doubleSided; ImageEditController.applyAndSync(p); return true
        }
        // lock toggle + clone
        val lkR = rowY(7)
        if (ImageUi.hit(px + 14, lkR, 100, 16, mx, my)) {
            p.locked = !p.locked; ImageEditController.applyAndSync(p); return true
        }
        if (ImageUi.hit(px + 120, lkR, 100, 16, mx, my)) {
            // Copy duplicates by id and then closes all screens through method_1507(null) instead
            // of returning to the parent.
            ImageEditController.duplicate(p.id); class_310.method_1551().method_1507(null); return true
        }
        // แกลเลอรี/สไลด์โชว์ (เฉพาะรูป)
        if (p.text.isBlank() && ImageUi.hit(px + 226, lkR, 120, 16, mx, my)) {
            // The slideshow screen gets this screen as its parent.
            class_310.method_1551().method_1507(SlideshowScreen(p.id, this)); return true
        }
        // text-only extras
        if (p.text.isNotBlank()) {
            val my8 = rowY(8)
            if (ImageUi.hit(px + 14, my8, 110, 16, mx, my)) {
                class_310.method_1551().method_1507(TextCreateScreen(this, p.id)); return true
            }
            if (ImageUi.hit(px + 130, my8, 110, 16, mx, my)) {
                p.textBg = !p.textBg; ImageEditController.applyAndSync(p); return true
            }
        }
        // bottom row
        if (ImageUi.hit(px + 14, botY, 70, 18, mx, my)) {
            // Go To only sends the placement id in an ImageTeleportPayload; any movement is up to
            // whoever receives that payload. The screen then closes entirely.
            ClientPlayNetworking.send(ImageTeleportPayload(p.id)); class_310.method_1551().method_1507(null); return true
        }
        if (ImageUi.hit(px + 94, botY, 130, 18, mx, my)) {
            // The second click deletes and goes to the parent, since this placement no longer
            // exists and method_25394 would send the player there anyway.
            if (confirmDelete) { ImageEditController.delete(p.id); class_310.method_1551().method_1507(parent) }
            else confirmDelete = true
            return true
        }
        if (ImageUi.hit(px + pw - 84, botY, 70, 18, mx, my)) {
            class_310.method_1551().method_1507(parent); return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 is GLFW's Escape; it returns to the parent screen instead of closing every
        // screen.
        if (keyCode == 256) { class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // ---- helpers ----
    private fun openNumberInput(row: Int, p: ImagePlacement) {
        val mc = class_310.method_1551()
        val id = p.id
        val screen = when (row) {
            // Scale is typed directly within 0.1..100, prefilled with two decimals.
            0 -> NumberInputScreen(this, "ขนาด", "%.2f".format(p.scale), 0.1f, 100f,
                applyNumber(id) { pp, v -> pp.scale = v })
            // Opacity is typed as a percent from 5 to 100 and divided by 100 when applied, so
            // typing 40 stores 0.4.
            1 -> NumberInputScreen(this, "ความทึบ (%)", (p.opacity * 100).toInt().toString(), 5f, 100f,
                applyNumber(id) { pp, v -> pp.opacity = v / 100f })
            // Roll and yaw accept 0..360 and pass through wrap, so typing 360 stores 0.
            2 -> NumberInputScreen(this, "หมุนภาพ (องศา)", p.roll.toInt().toString(), 0f, 360f,
                applyNumber(id) { pp, v -> pp.roll = wrap(v) })
            3 -> NumberInputScreen(this, "หันทิศ (องศา)", p.yaw.toInt().toString(), 0f, 360f,
                applyNumber(id) { pp, v -> pp.yaw = wrap(v) })
            else -> NumberInputScreen(this, "ก้ม-เงย (องศา)", p.pitch.toInt().toString(), -90f, 90f,
                applyNumber(id) { pp, v -> pp.pitch = v })
        }
        // The callbacks built by applyNumber look the placement up again when invoked, so a value
        // typed for a placement deleted in the meantime changes nothing.
        mc.method_1507(screen)
    }

    /**
     * Kotlin's % keeps the sign of the dividend, hence adding 360 before a second modulo: -30
     * gives (-30 + 360) % 360 = 330, and 725 gives (5 + 360) % 360 = 5.
     */
    private fun wrap(deg: Float): Float = (deg % 360f + 360f) % 360f

    // The game keeps running while the settings screen is open.
    override fun method_25421(): Boolean = false

    // Re-resolve the live placement by id at apply time.
    private fun applyNumber(id: String, block: (ImagePlacement, Float) -> Unit): (Float) -> Unit = { v ->
        val pp = ImageClientState.manifest.placements.firstOrNull { it.id == id }
        if (pp != null) { block(pp, v); ImageEditController.applyAndSync(pp) }
    }
}
