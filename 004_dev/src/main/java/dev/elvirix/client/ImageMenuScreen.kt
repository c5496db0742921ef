/*
 * Draws a centred 460×282 panel with two lists read live from ImageClientState.manifest (library
 * images and world placements) and turns left clicks into actions. Each tab has its own
 * GridScroller, chosen through sbNow, so scrolling, dragging and scrollbar clicks act on the
 * visible list, and each list keeps its position across tab switches. Render and click code repeat
 * the same geometry (listY, 32-px row pitch, button offsets), so a change to one must be mirrored
 * in the other. Library buttons set ImageClientState.placing and close the menu. Placement buttons
 * open settings, send a teleport payload, or delete after a second click.
 */
package dev.elvirix.client

import dev.elvirix.network.ImageRescanPayload
import dev.elvirix.network.ImageTeleportPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * เมนูหลัก 2 แท็บด้วยรูปแบบเดียวกับ QuickMenuScreen (thumbnail + ปุ่ม + scroll):
 *  - แท็บ "รูปในเซิฟ" (Library): ไฟล์ทั้งหมดใน config/elvirix/images
 *      → ติดผนัง / Holo / Face (หยิบรูป → เข้าโหมดเล็ง)
 *  - แท็บ "วางในโลก": ทุก placement → ตั้งค่า / วาร์ป / ลบ
 * ปุ่มล่าง: Rescan, +Holo Text, Edit Mode toggle, ESC กลับ
 */
@Environment(EnvType.CLIENT)
class ImageMenuScreen : class_437(class_2561.method_43470("Image Menu")) {

    private var tab = 0 // 0 = Library, 1 = Placements
    private val sbLib = GridScroller(1, 6, 32)
    private val sbPlace = GridScroller(1, 6, 32)
    private fun sbNow() = if (tab == 0) sbLib else sbPlace
    // แถวต้องอยู่ในช่วงที่ render จริงทั้งแถว (กันคลิกปุ่มของแถวที่ถูกตัดขอบ)
    private fun whole(ry: Int): Boolean =
        ry >= listY && ry + rowH <= listY + maxVisible * (rowH + 2)
    /**
     * Holds the id whose Delete was clicked once. It is cleared on a tab switch or after the
     * delete, and another row's Delete simply replaces it.
     */
    private var confirmDeleteId: String? = null // คลิกซ้ำเพื่อยืนยันลบ placement

    private val pw = 460
    private val ph = 282
    private val rowH = 30
    private val maxVisible = 6

    /**
     * Recomputed on every access so the panel follows window resizes; a 960-px-wide screen gives
     * px = 250.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private val listY get() = py + 46

    /**
     * Getters, not cached copies: each frame and each click reads whatever manifest
     * ImageClientState holds at that moment.
     */
    private val images get() = ImageClientState.manifest.images
    private val placements get() = ImageClientState.manifest.placements

    init {
        // ขอดาวน์โหลด thumbnail ของทุกรูปใน Library
        for (img in images) {
            // Only images already in the manifest when the screen is constructed are requested
            // here; images added by a rescan while the menu stays open are not.
            ImageDownloader.request(img.hash)
        }
    }

    override fun method_25394(
        context: class_332, mouseX: Int, mouseY: Int, delta: Float
    ) {
        super.method_25420(context, mouseX, mouseY, delta)
        // Locals shadow the getters so px and py are computed once for the whole frame.
        val px = px; val py = py
        ImageUi.panel(context, px, py, pw, ph)
        // ESC hint
        context.method_51433(field_22793, "‹ ESC", px + 10, py + 7, 0x8A8A92, false)
        GameUi.title(context, field_22793, "IMAGE MENU", px + pw / 2, py + 3)

        // แท็บ
        val t1 = "Library (${images.size})"
        val t2 = "Placements (${placements.size})"
        // The active tab gets the §b colour code and an amber fill; the inactive one gets a
        // translucent dark fill.
        ImageUi.btn(context, field_22793, tabX(0), py + 24, tabW, 16,
            if (tab == 0) "§b$t1" else t1,
            if (tab == 0) 0xFFE0A030.toInt() else 0x88151830.toInt(),
            0xCC335599.toInt(), mouseX, mouseY)
        ImageUi.btn(context, field_22793, tabX(1), py + 24, tabW, 16,
            if (tab == 1) "§b$t2" else t2,
            if (tab == 1) 0xFFE0A030.toInt() else 0x88151830.toInt(),
            0xCC335599.toInt(), mouseX, mouseY)

        if (tab == 0) renderLibrary(context, mouseX, mouseY)
        else renderPlacements(context, mouseX, mouseY)

        // คำอธิบายของแท็บ
        val hint = if (tab == 0)
            "§8วางไฟล์ png / jpg / gif ใน config/elvirix/images แล้วกด Rescan — รูปใหญ่ระบบย่อให้เอง"
        else
            "§8โหมดแก้ไข: คลิกขวาค้างที่รูป = ลาก • Scroll = ขนาด • Shift+Scroll = หมุน • ย่อตัว+คลิกขวา = ตั้งค่า"
        // The hint sits at py+246, just above the bottom button row at py+256.
        context.method_25300(field_22793, hint, px + pw / 2, py + ph - 36, 0xFFFFFF)

        // ปุ่มล่าง
        ImageUi.btn(context, field_22793, px + 10, botY, 110, 18, "⟳ Rescan",
            0x99553311.toInt(), 0xCCAA6622.toInt(), mouseX, mouseY)
        ImageUi.btn(context, field_22793, px + 126, botY, 104, 18, "✎ + Holo Text",
            0x99441155.toInt(), 0xCC7722AA.toInt(), mouseX, mouseY)
        val editLabel = if (ImageClientState.editMode) "Edit Mode: ON" else "Edit Mode: OFF"
        val editBg = if (ImageClientState.editMode) 0x99225522.toInt() else 0x99333344.toInt()
        ImageUi.btn(context, field_22793, px + pw - 140, botY, 130, 18, editLabel,
            editBg, 0xCC44AA44.toInt(), mouseX, mouseY)

        // Called last so the screen's registered drawables paint over the custom panel.
        super.method_25394(context, mouseX, mouseY, delta)
    }

    private val tabW = 150
    /**
     * Centres the tab pair on px+230: tabX(0) = px+76 and tabX(1) = px+234, leaving an 8-px gap
     * after the first 150-px tab.
     */
    private fun tabX(i: Int) = px + pw / 2 - tabW - 4 + i * (tabW + 8)
    /**
     * Gives py+256; the 18-px buttons end 8 px above the panel's bottom edge.
     */
    private val botY get() = py + ph - 26

    private fun renderLibrary(context: class_332, mouseX: Int, mouseY: Int) {
        val list = images
        // The empty case returns before sbLib.update, so the scroller keeps its last row count.
        if (list.isEmpty()) {
            context.method_25300(field_22793,
                "§7ยังไม่มีรูปในเซิฟ — วางไฟล์ในโฟลเดอร์แล้วกด Rescan",
                px + pw / 2, listY + 40, 0xFFFFFF)
            return
        }
        // ตัดขอบรายการด้วย scissor
        sbLib.update(list.size)
        // The clip covers six 30-px rows plus their 2-px gaps, 192 px in all.
        context.method_44379(px + 8, listY, px + pw - 8, listY + maxVisible * (rowH + 2))
        // 0..maxVisible runs seven times, so a partly scrolled list can show a clipped seventh
        // row; getOrNull ends the loop at the end of the list.
        for (i in 0..maxVisible) {
            val img = list.getOrNull(i + sbLib.firstRow) ?: break
            // Every row is shifted up by subPx pixels, which is how partial-row scrolling shows.
            val ry = listY + i * (rowH + 2) - sbLib.subPx
            val hov = ImageUi.hit(px + 10, ry, pw - 20, rowH, mouseX, mouseY)
            val bg = if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
            context.method_25296(px + 10, ry, px + pw - 10, ry + rowH,
                bg, ImageUi.darker(bg))
            context.method_25294(px + 10, ry, px + pw - 10, ry + 1, 0xFF2C2C32.toInt())

            // thumbnail
            ImageUi.thumbnail(context, field_22793, img.hash, px + 13, ry + 2, 40, rowH - 4)
            // Names longer than 24 characters become 23 characters plus an ellipsis, so at most 24
            // glyphs show.
            val name = if (img.name.length > 24) img.name.take(23) + "…" else img.name
            context.method_25303(field_22793, "§f$name", px + 60, ry + 5, 0xFFFFFF)
            val gif = if (img.animated) " §d• GIF" else ""
            context.method_25303(field_22793,
                "§7${img.width}×${img.height} • ${ImageUi.fmtSize(img.size)}$gif",
                px + 60, ry + 17, 0xFFFFFF)

            // ปุ่มฝั่งขวา
            ImageUi.btn(context, field_22793, px + pw - 168, ry + 6, 52, 16,
                "Wall", 0x99113355.toInt(), 0xCC2244AA.toInt(), mouseX, mouseY)
            // These boxes (Wall at pw-168, Holo at pw-112, Face at pw-68) are tested again by raw
            // coordinates in method_25402; nothing links the two copies.
            ImageUi.btn(context, field_22793, px + pw - 112, ry + 6, 40, 16,
                "§fHolo", 0x99331155.toInt(), 0xCC5522AA.toInt(), mouseX, mouseY)
            ImageUi.btn(context, field_22793, px + pw - 68, ry + 6, 54, 16,
                "Face", 0x99114433.toInt(), 0xCC22AA66.toInt(), mouseX, mouseY)
        }
        // The clip is closed before the scrollbar is drawn, because the bar sits at px+pw-8,
        // exactly where the clip region ends.
        context.method_44380()
        sbLib.render(context, px + pw - 8, listY, maxVisible * (rowH + 2) - 2, mouseX, mouseY)
    }

    private fun renderPlacements(context: class_332, mouseX: Int, mouseY: Int) {
        val list = placements
        if (list.isEmpty()) {
            context.method_25300(field_22793,
                "§7ยังไม่ได้วางรูปในโลก — เลือกจากแท็บ 'รูปในเซิฟ'",
                px + pw / 2, listY + 40, 0xFFFFFF)
            return
        }
        sbPlace.update(list.size)
        context.method_44379(px + 8, listY, px + pw - 8, listY + maxVisible * (rowH + 2))
        for (i in 0..maxVisible) {
            val p = list.getOrNull(i + sbPlace.firstRow) ?: break
            val ry = listY + i * (rowH + 2) - sbPlace.subPx
            val hov = ImageUi.hit(px + 10, ry, pw - 20, rowH, mouseX, mouseY)
            val bg = if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
            context.method_25296(px + 10, ry, px + pw - 10, ry + rowH,
                bg, ImageUi.darker(bg))
            context.method_25294(px + 10, ry, px + pw - 10, ry + 1, 0xFF2C2C32.toInt())

            // A blank text means an image placement, so its thumbnail comes from
            // ImageRenderMath.currentHash. Otherwise it is a text placement and gets a drawn "Aa"
            // box instead.
            if (p.text.isBlank()) {
                ImageUi.thumbnail(context, field_22793, ImageRenderMath.currentHash(p),
                    px + 13, ry + 2, 40, rowH - 4)
            } else {
                // thumbnail ของ text placement = กล่องทึบ + "Aa" ตัวอย่าง
                context.method_25294(px + 13, ry + 2, px + 53, ry + rowH - 2, 0xFF141417.toInt())
                // Centres the sample vertically; with a 9-px font height it lands at ry+10.
                context.method_25300(field_22793, "§d✎Aa", px + 33,
                    ry + (rowH - field_22793.field_2000) / 2, 0xFFFFFF)
            }

            val name = ImageUi.displayName(p)
            val lock = if (p.locked) " §c🔒" else ""
            // The slideshow badge appears only with two or more entries.
            val slide = if (p.slideshow.size > 1) " §d🎞${p.slideshow.size}" else ""
            context.method_25303(field_22793,
                "§f$name §b(${ImageUi.modeName(p.mode)})$lock$slide",
                px + 60, ry + 5, 0xFFFFFF)
            // Drops the namespace, so "minecraft:overworld" shows as "overworld"; an id with no
            // colon is shown whole.
            val dim = p.dimension.substringAfter(':')
            // toInt truncates toward zero, so -0.7 shows as 0; scale 1.5 prints as x1.50.
            context.method_25303(field_22793,
                "§7$dim • ${p.x.toInt()}, ${p.y.toInt()}, ${p.z.toInt()} • x${"%.2f".format(p.scale)}",
                px + 60, ry + 17, 0xFFFFFF)

            ImageUi.btn(context, field_22793, px + pw - 168, ry + 6, 52, 16,
                "Settings", 0x99113355.toInt(), 0xCC2244AA.toInt(), mouseX, mouseY)
            ImageUi.btn(context, field_22793, px + pw - 112, ry + 6, 44, 16,
                "Go To", 0x99114433.toInt(), 0xCC22AA66.toInt(), mouseX, mouseY)
            // The label shows "Confirm!" only on the row whose id is pending, matching the
            // two-click rule in method_25402.
            val delLabel = if (confirmDeleteId == p.id) "Confirm!" else "Delete"
            ImageUi.btn(context, field_22793, px + pw - 64, ry + 6, 50, 16,
                delLabel, 0x99551111.toInt(), 0xCCAA2222.toInt(), mouseX, mouseY)
        }
        context.method_44380()
        sbPlace.render(context, px + pw - 8, listY, maxVisible * (rowH + 2) - 2, mouseX, mouseY)
    }

    /**
     * Only the vertical amount is used, and the event is always reported as handled.
     */
    override fun method_25401(
        mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double
    ): Boolean { sbNow().scrolled(verticalAmount); return true }

    /**
     * The active scroller gets the drag first; default handling runs only when it returns false.
     */
    override fun method_25403( // mouseDragged
        mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double
    ): Boolean = sbNow().dragged(mouseY) || super.method_25403(mouseX, mouseY, button, dragX, dragY)

    override fun method_25406( // mouseReleased
        mouseX: Double, mouseY: Double, button: Int
    ): Boolean = sbNow().released() || super.method_25406(mouseX, mouseY, button)

    override fun method_25402(
        mouseX: Double, mouseY: Double, button: Int
    ): Boolean {
        // Only the left button triggers menu actions; every other button goes straight to the
        // default handler.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        val client = class_310.method_1551()

        // คลิกที่ scrollbar ไม่ให้ไหลไปโดนแถวข้างใต้
        if (sbNow().clicked(mouseX, mouseY)) return true

        // แท็บ
        if (ImageUi.hit(tabX(0), py + 24, tabW, 16, mx, my)) {
            // Switching tabs clears the pending delete so a "Confirm!" cannot carry over to a
            // later visit.
            tab = 0; confirmDeleteId = null; return true
        }
        if (ImageUi.hit(tabX(1), py + 24, tabW, 16, mx, my)) {
            tab = 1; confirmDeleteId = null; return true
        }
        // ปุ่มล่าง
        if (ImageUi.hit(px + 10, botY, 110, 18, mx, my)) {
            // Only the request is sent; the lists change when ImageClientState.manifest is
            // replaced.
            ClientPlayNetworking.send(ImageRescanPayload()); return true
        }
        if (ImageUi.hit(px + 126, botY, 104, 18, mx, my)) {
            client.method_1507(TextCreateScreen(this, null))
            return true
        }
        if (ImageUi.hit(px + pw - 140, botY, 130, 18, mx, my)) {
            ImageClientState.editMode = !ImageClientState.editMode
            // Turning edit mode off also calls ImageEditController.cancelAll.
            if (!ImageClientState.editMode) ImageEditController.cancelAll()
            return true
        }

        if (tab == 0) {
            // เลือกรูปจาก Library แล้วเข้าโหมดวาง
            val list = images
            for (i in 0..maxVisible) {
                val img = list.getOrNull(i + sbLib.firstRow) ?: break
                val ry = listY + i * (rowH + 2) - sbLib.subPx
                // Rows cut by the clip edge are skipped so a hidden button cannot be clicked.
                if (!whole(ry)) continue
                // The Face button maps to "billboard" mode. A miss on all three buttons continues
                // to the next row.
                val mode = when {
                    ImageUi.hit(px + pw - 168, ry + 6, 52, 16, mx, my) -> "wall"
                    ImageUi.hit(px + pw - 112, ry + 6, 40, 16, mx, my) -> "holo"
                    ImageUi.hit(px + pw - 68, ry + 6, 54, 16, mx, my) -> "billboard"
                    else -> null
                } ?: continue
                // เข้าโหมดเล็งแล้วปิดเมนู
                ImageClientState.placing = PlacingState(img, mode)
                // placing is set before the menu closes, so aiming mode is active once the game
                // view returns.
                client.method_1507(null)
                return true
            }
        } else {
            val list = placements
            for (i in 0..maxVisible) {
                val p = list.getOrNull(i + sbPlace.firstRow) ?: break
                val ry = listY + i * (rowH + 2) - sbPlace.subPx
                if (!whole(ry)) continue
                when {
                    ImageUi.hit(px + pw - 168, ry + 6, 52, 16, mx, my) -> {
                        client.method_1507(PlacementSettingsScreen(p.id, this)); return true
                    }
                    ImageUi.hit(px + pw - 112, ry + 6, 44, 16, mx, my) -> {
                        // The teleport request goes to the server, then the menu closes straight
                        // away.
                        ClientPlayNetworking.send(ImageTeleportPayload(p.id))
                        client.method_1507(null); return true
                    }
                    ImageUi.hit(px + pw - 64, ry + 6, 50, 16, mx, my) -> {
                        // The first click arms the delete for this id; a second click on the same
                        // row calls ImageEditController.delete and disarms it.
                        if (confirmDeleteId == p.id) {
                            ImageEditController.delete(p.id)
                            confirmDeleteId = null
                        } else confirmDeleteId = p.id
                        return true
                    }
                }
            }
        }
        // Clicks that hit no control fall through to the default screen handling.
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Returning false keeps the game running while the menu is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is the GLFW Escape key code; setting a null screen returns straight to the game.
        if (keyCode == 256) { class_310.method_1551().method_1507(null); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
