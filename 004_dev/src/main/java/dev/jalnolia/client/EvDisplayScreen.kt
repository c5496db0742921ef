/*
 * A scrollable client settings screen that draws three config sections as sliders and toggles, two
 * text fields for sound ids, and a block of admin view toggles. Each frame, drawBody seeds the
 * fields from config, lays out rows by advancing y inside a clipped region, and then records the
 * measured height to size the scrollbar. Slider and config toggle changes are sent through
 * EvClientState.set with "cfg_set", while the admin toggles write EvClientState fields directly.
 * The sound fields are saved when either field commits, or on back() if their trimmed text differs
 * from config.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class EvDisplayScreen(parent: class_437?) : EvBaseScreen("Display", parent) {

    override fun panelWidth(): Int = 400
    private val rowH = 16
    private val gap = 6

    private val passField   = EvField(0, 0, 0, 0, "cobblemon:pc.on", 64)
    private val wrongField  = EvField(0, 0, 0, 0, "cobblemon:pc.off", 64)

    /**
     * Holds the last EvClientState.menuStamp copied into the fields, so seed() refills them only
     * when the stamp moves.
     */
    private var seeded = 0L
    private var scroll = 0
    /**
     * Content height found by the previous drawBody, with the scroll offset removed; it lets the
     * scroll range grow past the fullH() estimate.
     */
    private var measured  = 0

    init {
        passField.onCommit = { commitSounds() }
        wrongField.onCommit = { commitSounds() }
    }

    /**
     * Fixed height estimate: 10 + 12*16 + 5*6 + 81 = 313 px with the current rowH and gap. It sets
     * the scroll range before the first draw has measured anything.
     */
    private fun fullH() = 10 + 12*rowH + 5*gap + 81
    override fun contentHeight(): Int = fullH().coerceAtMost(availableContentH())

    // Refills the sound fields from config once per menu refresh, unless the user is editing them.
    private fun seed() {
        if (EvClientState.menuStamp == seeded) return
        // The stamp is not recorded here, so the refill is retried on a later frame once neither
        // field has focus.
        if (passField.focused || wrongField.focused) return
        seeded = EvClientState.menuStamp
        passField.text = str("passSound")
        wrongField.text = str("wrongWaySound")
    }
    /**
     * A missing key, or a value whose conversion throws, yields the fallback; num and flag follow
     * the same pattern with a caller-given default.
     */
    private fun str(k: String): String = try { EvClientState.cfg.get(k)?.asString ?: "" } catch (_: Exception) { "" }
    private fun num(k: String, d: Double): Double = try { EvClientState.cfg.get(k)?.asDouble ?: d } catch (_: Exception) { d }
    private fun flag(k: String, d: Boolean): Boolean = try { EvClientState.cfg.get(k)?.asBoolean ?: d } catch (_: Exception) { d }

    override fun drawBody(ctx: class_332, mx: Int, my: Int, delta: Float) {
        seed()
        val w = contentW - 8
        val top = contentTop; val bot = contentBottom
        val viewH = (bot - top).coerceAtLeast(rowH)
        val total = maxOf(fullH(), measured)
        // The scroll limit is content height minus view height, clamped at 0. For example, total
        // 313 and viewH 200 allow up to 113 px of scroll.
        scroll = smooth.tick((total - viewH).coerceAtLeast(0))
        // Opens a clip rectangle over the panel interior between top and bot; it is closed by
        // method_44380 after all rows are drawn.
        ctx.method_44379(panelX + 1, top, panelX + panelW - 1, bot)

        // Starting y is shifted up by scroll, so every row below moves with the scroll position.
        var y = top + 2 - scroll
        clipped(top, bot) {
        // ── การวาดห่วง ─────────────────────────────────────────────────────
        ctx.method_51433(field_22793, "§7การวาดห่วง", contentLeft, y, 13158604, false); y += 12
        // Zero or less is shown with a label instead of a number, and the value is sent as an Int;
        // the next two sliders store Ints as well.
        y += slider(ctx,"rd", contentLeft, y, w, mx, my, "ระยะวาดห่วง", num("renderDistance",0.0),  0.0,1024.0,8.0,{ if(it<=0)"ไม่จำกัด" else "${it.toInt()}" }){ EvClientState.set("cfg_set","renderDistance", it.toInt()) }
        y += slider(ctx,"ad", contentLeft, y, w, mx, my, "ระยะเล่นอนิเมชัน", num("animDistance",0.0), 0.0,1024.0,8.0,{ if(it<=0)"ไม่จำกัด" else "${it.toInt()}" }){ EvClientState.set("cfg_set","animDistance", it.toInt()) }
        y += slider(ctx,"mr", contentLeft, y, w, mx, my, "วาดพร้อมกันสูงสุด (วง)", num("maxRendered",64.0),  1.0,512.0,1.0){ EvClientState.set("cfg_set","maxRendered", it.toInt()) }
        y += gap
        // Splits the width into three buttons with two 4 px gaps. For example, w = 380 gives bw =
        // 124, with buttons at offsets 0, 128 and 256.
        val bw = (w - 8) / 3
        toggle(ctx, contentLeft,            y, bw, rowH, mx, my, flag("fullBright",true), "Full Bright"){ EvClientState.set("cfg_set","fullBright", it) }
        toggle(ctx, contentLeft + bw + 4,   y, bw, rowH, mx, my, flag("defeatFog",true),  "ทะลุหมอก"){ EvClientState.set("cfg_set","defeatFog", it) }
        toggle(ctx, contentLeft + (bw+4)*2, y, bw, rowH, mx, my, flag("hudArrow",true),   "ลูกศรนำทาง"){ EvClientState.set("cfg_set","hudArrow", it) }
        y += rowH + 2
        ctx.method_51433(field_22793, "§8ทะลุหมอก = ดันระยะหมอกออกตอนวาดห่วง (เชดเดอร์บางตัวอาจไม่ทำตาม)", contentLeft, y, 6974064, false); y += 11 + gap

        // ── เตือนผิดทาง ────────────────────────────────────────────────────
        ctx.method_51433(field_22793, "§7การเตือนผิดทาง", contentLeft, y, 13158604, false); y += 12
        y += slider(ctx,"wwb", contentLeft, y, w, mx, my, "ห่างจากจุดที่ใกล้สุดเกิน (บล็อค)", num("wrongWayBlocks",25.0), 0.0,200.0,1.0,{ if(it<=0)"ปิด" else "${it.toInt()}" }){ EvClientState.set("cfg_set","wrongWayBlocks", it) }
        y += slider(ctx,"wws", contentLeft, y, w, mx, my, "ติดกันนาน (วินาที)", num("wrongWaySec",2.5), 0.0,30.0,0.5,{ EvUi.num2(it) }){ EvClientState.set("cfg_set","wrongWaySec", it) }
        y += gap

        // ── หลุดกลางแข่ง ───────────────────────────────────────────────────
        ctx.method_51433(field_22793, "§7หลุดกลางแข่ง", contentLeft, y, 13158604, false); y += 12
        y += slider(ctx,"rg", contentLeft, y, w, mx, my, "เก็บสิทธิ์ไว้ให้ (วินาที)", num("relogGraceSec",90.0), 0.0,600.0,5.0,{ if(it<=0)"ตัดสิทธิ์ทันที" else "${it.toInt()} วิ" }){ EvClientState.set("cfg_set","relogGraceSec", it.toInt()) }
        y += 2
        ctx.method_51433(field_22793, "§8กลับเข้ามาทันในเวลานี้ = ห่วงที่เก็บไว้ยังเรือง เวลาเดินต่อไม่หยุด", contentLeft, y, 6974064, false); y += 11 + gap

        // ── เสียง ──────────────────────────────────────────────────────────
        ctx.method_51433(field_22793, "§7เสียง", contentLeft, y, 13158604, false); y += 12
        val lw = 96
        ctx.method_51433(field_22793, "ผ่านห่วง", contentLeft, EvUi.centerY(y, rowH), 13158604, false)
        passField.setBounds(contentLeft + lw, y, w - lw, rowH); passField.render(ctx); y += rowH + 4
        ctx.method_51433(field_22793, "ผิดทาง", contentLeft, EvUi.centerY(y, rowH), 13158604, false)
        wrongField.setBounds(contentLeft + lw, y, w - lw, rowH); wrongField.render(ctx); y += rowH + 2
        ctx.method_51433(field_22793, "§8ใส่ id เสียงเต็ม เช่น cobblemon:pc.on — เว้นว่าง = ไม่มีเสียง", contentLeft, y, 6974064, false); y += 11 + gap

        ctx.method_51433(field_22793, "§7เครื่องมือแอดมิน (เห็นคนเดียว ไม่บันทึก)", contentLeft, y, 13158604, false); y += 12
        val tw = (w - 8) / 3
        // Turning Show Gate on also turns off playerView. Turning playerView on later does not
        // clear showGate.
        toggle(ctx, contentLeft,            y, tw, rowH, mx, my, EvClientState.showGate, "Show Gate"){
            EvClientState.showGate = it
            if (it) EvClientState.playerView = false
            status = if (it) "§aโชว์กรอบประตูแล้ว" else "§7ปิดกรอบประตูแล้ว"
        }
        // Enabling edit mode clears any selected tool and playerView; disabling it cancels pending
        // edits through EvEditController.
        toggle(ctx, contentLeft + tw + 4,   y, tw, rowH, mx, my, EvClientState.editMode, "แก้ห่วงในโลก"){
            EvClientState.editMode = it
            if (it && EvClientState.tool.isNotBlank()) EvClientState.setTool("")
            if (it) EvClientState.playerView = false
            if (!it) EvEditController.cancelAll()
            status = if (it) "§aเปิดโหมดแก้ห่วงแล้ว — ปิดจอนี้แล้วเล็งไปที่ห่วง" else "§7ปิดโหมดแก้ห่วงแล้ว"
        }
        toggle(ctx, contentLeft + (tw+4)*2, y, tw, rowH, mx, my, EvClientState.debugHud, "Debug HUD"){
            EvClientState.debugHud = it
            status = if (it) "§aโชว์ตัวเลขของลูกศรนำทาง" else "§7ปิดตัวเลขแล้ว"
        }
        y += rowH + 4
        // Spans two button widths plus one gap. Turning it on leaves edit mode (cancelling its
        // edits) and clears the tool before playerView is set.
        toggle(ctx, contentLeft, y, tw*2+4, rowH, mx, my, EvClientState.playerView, "ดูอย่างผู้เล่น"){
            if (it) {
                if (EvClientState.editMode) { EvClientState.editMode = false; EvEditController.cancelAll() }
                if (EvClientState.tool.isNotBlank()) EvClientState.setTool("")
            }
            EvClientState.playerView = it
            status = if (it) "§aกำลังดูแบบผู้เล่น — ปิดจอนี้แล้วเดินดูสนาม" else "§7กลับมาเห็นแบบแอดมินแล้ว"
        }
        y += rowH + 2
        ctx.method_51433(field_22793, EvUi.trimW("§8ดูอย่างผู้เล่น = ซ่อนกรอบประตู ขอบสนาม สีที่ระบาย", w), contentLeft, y, 6974064, false); y += 10
        ctx.method_51433(field_22793, EvUi.trimW("§8และจุดที่ตั้งให้ผู้เล่นมองไม่เห็น", w), contentLeft, y, 6974064, false); y += 11
        ctx.method_51433(field_22793, "§8แก้ห่วงในโลก: คลิกขวาค้าง = ลาก · ล้อ = ขนาด · Shift/Ctrl/Alt + ล้อ = หมุน 3 แกน · ย่อง+คลิกขวา = ตั้งค่า", contentLeft, y, 6974064, false); y += 11
        }
        ctx.method_44380()
        // Undoes the scroll shift to get the true content height. For example, top 40, scroll 20
        // and final y 300 give 280.
        measured = y + scroll - top
        // The thumb is sized from the larger of the estimate and the measurement; dragging it is
        // passed to smooth.
        scrollbar(ctx, contentLeft + w + 2, top, viewH, maxOf(total, measured), viewH, scroll){ smooth.drag(it) }
    }

    /**
     * Every wheel event is taken by this screen and passed to the smooth scroller.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { smooth.wheel(v); return true }

    override fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        button(ctx, contentRight - 96, footerY, 96, 18, mx, my, -298551080, "Done"){ back() }
    }

    /**
     * The non-short-circuit `or` gives both fields every click, so the field that was not hit
     * still receives it.
     */
    override fun fieldsClicked(mx: Double, my: Double): Boolean =
        passField.mouseClicked(mx, my) or wrongField.mouseClicked(mx, my)

    /**
     * Once passField consumes a key, wrongField is not asked.
     */
    override fun keysHandled(keyCode: Int): Boolean =
        when {
            passField.keyPressed(keyCode)  -> true
            wrongField.keyPressed(keyCode) -> true
            else -> false
        }
    /**
     * Characters neither field accepts go to the base screen.
     */
    override fun method_25400(chr: Char, mods: Int): Boolean = when {
        passField.charTyped(chr)  -> true
        wrongField.charTyped(chr) -> true
        else -> super.method_25400(chr, mods)
    }

    /**
     * Writes both sound keys together, trimmed, even when only one field changed.
     */
    private fun commitSounds() {
        EvClientState.set("cfg_set","passSound", passField.text.trim())
        EvClientState.set("cfg_set","wrongWaySound", wrongField.text.trim())
        status = "§aบันทึกเสียงแล้ว"
    }

    override fun back() {
        // Saves only when a trimmed field differs from config, and does so before super.back()
        // leaves the screen, so unsaved edits are not lost.
        if (passField.text.trim() != str("passSound") || wrongField.text.trim() != str("wrongWaySound")) commitSounds()
        super.back()
    }
}
