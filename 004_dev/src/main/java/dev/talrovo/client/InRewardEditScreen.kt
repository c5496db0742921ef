/*
 * Edits a working copy of one stage's reward list and passes it, with an optional member count, to
 * onSave. Each draw pass lays out the panel, the scrolling reward list, the add rows and the
 * action bar, and records clickable rectangles with their actions in hits. A left click then runs
 * only the last matching rectangle from the latest pass. Rewards are JSON objects whose kind is
 * ITEM, MONEY or PREMIUM. Nothing reaches the caller until commit passes validation.
 */
package dev.talrovo.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.ixvonor.ui.HItemPickerScreen
import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.melrito.client.SmoothScroll

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

import org.lwjgl.glfw.GLFW

/**
 * Reward list editor; items come from [HItemPickerScreen]. [count] is non-null
 * when a member-count threshold is edited together with the rewards.
 */
@Environment(EnvType.CLIENT)
class InRewardEditScreen(
    private val parent: class_437?,
    private val heading: String,
    initialRewards: JsonArray,
    private val count: Int?,
    private val onSave: (count: Int, rewards: JsonArray) -> Unit,
) : class_437(class_2561.method_43470("Invite Rewards")) {

    /**
     * Each entry is deep-copied, so adding or deleting here leaves the caller's array untouched
     * until commit builds a fresh JsonArray from this list.
     */
    private val rewards: MutableList<JsonObject> = initialRewards.map { it.asJsonObject.deepCopy() }.toMutableList()
    /**
     * Emptied and refilled on every draw, so a click can only hit what the latest frame drew.
     * Later entries take priority because clicks scan the list backwards.
     */
    private val hits = ArrayList<InHit>()
    private val fCount = HTextField(0, 0, 60, 16, "1", maxLen = 5, digitsOnly = true)
    private val fMoney = HTextField(0, 0, 70, 16, "จำนวนเงิน", maxLen = 9, digitsOnly = true)
    private val fDays = HTextField(0, 0, 44, 16, "วัน", maxLen = 4, digitsOnly = true)
    private val fTier = HTextField(0, 0, 90, 16, "tier (เว้นได้)", maxLen = 24)
    private var status = ""
    private val sm = SmoothScroll(12f)
    /**
     * The setter jumps straight to the value with no easing; reads return the current animated
     * offset.
     */
    private var scroll get() = sm.value; set(v) { sm.jump(v) }
    /**
     * contentH and viewH are written by drawList each frame. dragBar is set through the scrollbar
     * callback and cleared on mouse release.
     */
    private var contentH = 0; private var viewH = 0; private var dragBar: InBar? = null
    private var hover: InUi.Hover? = null
    private var seeded = false

    override fun method_25421() = false
    override fun method_25426() {
        // Only the first call copies count into the field, so later calls leave whatever the user
        // has typed.
        if (!seeded) { seeded = true; if (count != null) fCount.text = count.toString() }
    }

    /**
     * Falls back to the built-in symbol when the admin data or its currencySymbol entry is absent.
     */
    private fun symbol(): String = InState.admin?.get("currencySymbol")?.asString ?: ":pokedollar:"

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        // Hover is reset here and set again only if a list icon is under the pointer, so the
        // tooltip never outlives the frame.
        hits.clear(); hover = null
        val tr = field_22793
        // The panel is capped at 340x230 but keeps a 10 px margin. For example, a 300 px wide
        // window gives a 280 px panel, centred at x = 10.
        val panelW = minOf(340, field_22789 - 20)
        val panelH = minOf(230, field_22790 - 20)
        val x = (field_22789 - panelW) / 2
        val y = (field_22790 - panelH) / 2
        HUi.panel(ctx, x, y, panelW, panelH)

        val back = "§7‹ Back"
        ctx.method_25303(tr, back, x + 8, y + 7, 0xFFFFFF)
        hits.add(InHit(x + 6, y + 5, tr.method_1727(back) + 4, 12) { _, _ -> method_25419() })
        ctx.method_25300(tr, HUi.trimW(tr, "§6$heading", panelW - 120), x + panelW / 2, y + 7, 0xFFFFFF)

        val ix = x + 10
        val iw = panelW - 20
        val footY = y + panelH - 26
        var cy = y + 26

        // member-count row
        if (count != null) {
            ctx.method_25303(tr, "§7ครบกี่คน", ix, HUi.centerY(tr, cy, 16), 0xFFFFFF)
            fCount.x = ix + 70; fCount.y = cy; fCount.w = 60; fCount.render(ctx, tr)
            ctx.method_25303(tr, "§8คน (จำนวนคนที่เอาโค้ดไปใส่)", ix + 138, HUi.centerY(tr, cy, 16), 0xFFFFFF)
            cy += 22
        }

        // add rows pinned to the bottom, above the action bar
        val addY2 = footY - 22
        // The add rows sit at fixed offsets above the buttons (footY-42 and footY-22). The list
        // therefore gets whatever height remains between the heading and addY1-6.
        val addY1 = addY2 - 20
        drawAddRows(ctx, ix, addY1, addY2, iw, mouseX, mouseY)

        ctx.method_25303(tr, "§eรางวัลในขั้นนี้", ix, cy, 0xFFFFFF)
        drawList(ctx, ix, cy + 12, iw, addY1 - 6, mouseX, mouseY)

        // action bar
        var rx = x + panelW - 10
        // The action bar is laid out right to left: Cancel is flush with the right padding and
        // Save sits 4 px to its left. rx ends at Save's left edge.
        val backW = 64; rx -= backW
        HUi.button(ctx, tr, rx, footY, backW, 16, mouseX, mouseY, -1440599474, "Cancel")
        hits.add(InHit(rx, footY, backW, 16) { _, _ -> HUi.click(); method_25419() })
        val saveW = 100; rx -= saveW + 4
        HUi.button(ctx, tr, rx, footY, saveW, 16, mouseX, mouseY, -870406580, "Save")
        hits.add(InHit(rx, footY, saveW, 16) { _, _ -> HUi.click(); commit() })
        if (status.isNotEmpty()) {
            // The status text is trimmed to the gap between the inner left edge and the Save
            // button, less 6 px.
            val s = HUi.trimW(tr, status, rx - ix - 6)
            ctx.method_25303(tr, s, ix, HUi.centerY(tr, footY, 16), 0xFFFFFF)
        }

        // The base pass runs after the custom drawing, and the tooltip is drawn last so it sits
        // above everything.
        super.method_25394(ctx, mouseX, mouseY, delta)
        InUi.tooltip(ctx, tr, hover, mouseX, mouseY)
    }

    private fun drawList(ctx: class_332, x: Int, top: Int, w: Int, bottom: Int, mx: Int, my: Int) {
        val tr = field_22793
        val rowH = 20
        val bw = w - 8
        // Each row is 20 px. For example, 7 rewards give contentH 140, and with viewH 100 the
        // scroll limit passed to tick is 40.
        contentH = rewards.size * rowH
        viewH = (bottom - top).coerceAtLeast(0)
        sm.tick((contentH - viewH).coerceAtLeast(0))
        // With no rewards the method returns early, so there is no clipped region, no delete hits
        // and no scrollbar.
        if (rewards.isEmpty()) { ctx.method_25303(tr, "§8ยังไม่มีรางวัล — เพิ่มด้านล่าง", x + 4, top + 4, 0xFFFFFF); return }

        ctx.method_44379(x, top, x + w, bottom)
        // Rows start at top minus the scroll offset. Only rows overlapping top..bottom are drawn
        // or get a delete hit, yet ry advances for every row.
        var ry = top - scroll
        rewards.forEachIndexed { i, o ->
            if (ry + rowH >= top && ry <= bottom) {
                ctx.method_25294(x, ry, x + bw, ry + rowH - 1, if (i % 2 == 0) 0x33000000 else 0x22000000)
                val ty = HUi.centerY(tr, ry, rowH - 1)
                val del = x + bw - 18
                // This centres the 16 px button in the 19 px visible row: (19-16)/2 = 1 px from
                // the row top.
                val dyy = ry + (rowH - 1 - 16) / 2
                // the delete button only takes clicks when fully inside the list area
                val dDel = dyy >= top && dyy + 16 <= bottom
                when (InUi.kindOf(o)) {
                    "ITEM" -> {
                        // A missing itemSnbt becomes an empty string; if the resulting stack is
                        // empty, the row shows the error text instead of an icon.
                        val snbt = o.get("itemSnbt")?.asString ?: ""
                        val stack = InUi.icon(snbt)
                        val amt = o.get("count")?.asInt ?: 1
                        if (stack.method_7960()) ctx.method_25303(tr, "§cอ่านไอเทมนี้ไม่ได้", x + 4, ty, 0xFFFFFF)
                        else {
                            val iy = ry + (rowH - 1 - 16) / 2
                            ctx.method_51427(stack, x + 4, iy)
                            ctx.method_51432(tr, stack, x + 4, iy, if (amt > 1) amt.toString() else null)
                            // The hover test also requires the pointer inside top..bottom, so a
                            // partly scrolled-out icon only shows a tooltip over its visible part.
                            if (mx in (x + 4) until (x + 20) && my in iy until iy + 16 && my in top until bottom)
                                hover = InUi.Hover(stack, "")
                            // The name width leaves room for the count label and the gap before
                            // the delete button.
                            HUi.drawStyled(ctx, tr, stack.method_7964(), x + 24, ty, del - (x + 24) - 40)
                            val n = "§7x$amt"; ctx.method_25303(tr, n, del - tr.method_1727(n) - 6, ty, 0xFFFFFF)
                        }
                    }
                    "MONEY" -> ctx.method_25303(tr, HUi.trimW(tr, "§6${InUi.money(o.get("amount")?.asDouble ?: 0.0)}${symbol()} §7(เงิน)", del - x - 8), x + 4, ty, 0xFFFFFF)
                    else -> ctx.method_25303(tr, HUi.trimW(tr, "§d✦ ${InUi.chipTooltip(o, symbol()).removePrefix("§d")}", del - x - 8), x + 4, ty, 0xFFFFFF)
                }
                InUi.markBtn(ctx, tr, del, dyy, 16, mx, my, -859819970, "§f✖")
                // The index is captured at draw time. The range check stops a stale index from
                // throwing if the list has shrunk since that frame.
                if (dDel) hits.add(InHit(del, dyy, 16, 16) { _, _ ->
                    HUi.click(); if (i in rewards.indices) rewards.removeAt(i)
                    status = "§7ลบรางวัลแล้ว §8(ยังไม่บันทึก)"
                })
            }
            ry += rowH
        }
        ctx.method_44380()
        // The scrollbar may add its own hit rectangles. Its callbacks store the drag handle and
        // feed drag positions into the shared SmoothScroll.
        InUi.scrollbar(ctx, x + w - 3, top, bottom, contentH, scroll, hits,
            { dragBar = it }, { sm.drag(it) })
    }

    private fun drawAddRows(ctx: class_332, x: Int, y1: Int, y2: Int, w: Int, mx: Int, my: Int) {
        val tr = field_22793
        // item row
        var cx = x
        val pickW = 62
        HUi.button(ctx, tr, cx, y1, pickW, 16, mx, my, -298551080, "+ Item")
        // The picker gets this screen as its parent. A blank SNBT result adds nothing, and the
        // amount is clamped to 1..100000.
        hits.add(InHit(cx, y1, pickW, 16) { _, _ ->
            HUi.click()
            field_22787?.method_1507(HItemPickerScreen(this, "เลือกไอเทมรางวัล") { s ->
                if (s.snbt.isNotBlank()) {
                    rewards.add(JsonObject().apply {
                        addProperty("kind", "ITEM"); addProperty("itemSnbt", s.snbt)
                        addProperty("count", s.amount.coerceIn(1, 100_000))
                    })
                    status = "§aเพิ่มไอเทมแล้ว §8(ยังไม่บันทึก)"
                }
            })
        })
        cx += pickW + 6
        // Field positions are reassigned every frame before rendering, because click handling
        // reads these coordinates.
        fMoney.x = cx; fMoney.y = y1; fMoney.w = 74; fMoney.render(ctx, tr)
        cx += 78
        val mW = 74
        HUi.button(ctx, tr, cx, y1, mW, 16, mx, my, -298551080, "+ Money")
        hits.add(InHit(cx, y1, mW, 16) { _, _ ->
            HUi.click()
            val v = fMoney.text.trim().toDoubleOrNull()
            // Zero, negative or unparsable input leaves the list and the field unchanged and only
            // sets an error status. The field is cleared only after a successful add.
            if (v != null && !(v <= 0)) {
                rewards.add(JsonObject().apply { addProperty("kind", "MONEY"); addProperty("amount", v) })
                fMoney.text = ""; status = "§aเพิ่มเงินแล้ว §8(ยังไม่บันทึก)"
            } else status = "§cใส่จำนวนเงินก่อน"
        })
        // premium row
        cx = x
        val ph = "§dPremium"
        ctx.method_25303(tr, ph, cx, HUi.centerY(tr, y2, 16), 0xFFFFFF); cx += tr.method_1727(ph) + 6
        fDays.x = cx; fDays.y = y2; fDays.w = 44; fDays.render(ctx, tr); cx += 48
        ctx.method_25303(tr, "§7วัน", cx, HUi.centerY(tr, y2, 16), 0xFFFFFF); cx += tr.method_1727("§7วัน") + 6
        val addW = 84
        // The tier field stretches to 4 px before the Premium button but never drops below 40 px,
        // so on a narrow panel it can overlap that button.
        val tierW = (x + w - addW - 4 - cx).coerceAtLeast(40)
        fTier.x = cx; fTier.y = y2; fTier.w = tierW; fTier.render(ctx, tr)
        val addX = x + w - addW
        HUi.button(ctx, tr, addX, y2, addW, 16, mx, my, -864405306, "+ Premium")
        hits.add(InHit(addX, y2, addW, 16) { _, _ ->
            HUi.click()
            val d = fDays.text.trim().toIntOrNull() ?: 0
            // A missing or zero premiumMaxDays means no upper limit is enforced.
            val max = InState.admin?.get("premiumMaxDays")?.asInt ?: 0
            when {
                d <= 0 -> status = "§cใส่จำนวนวันก่อน"
                max > 0 && d > max -> status = "§cPremium ต่อครั้งได้ไม่เกิน $max วัน"
                else -> {
                    rewards.add(JsonObject().apply {
                        addProperty("kind", "PREMIUM"); addProperty("days", d)
                        // The tier is stored trimmed and may be empty.
                        addProperty("tier", fTier.text.trim())
                    })
                    fDays.text = ""; status = "§aเพิ่ม Premium แล้ว §8(ยังไม่บันทึก)"
                }
            }
        })
    }

    private fun commit() {
        // Without a count row, c is always 0; with one, unparsable text also becomes 0 and is
        // rejected just below.
        val c = if (count == null) 0 else fCount.text.trim().toIntOrNull() ?: 0
        if (count != null && c <= 0) { status = "§cใส่จำนวนคนก่อน"; return }
        // An empty reward list is refused only when a member count is being edited; otherwise an
        // empty array can be saved.
        if (count != null && rewards.isEmpty()) { status = "§cใส่รางวัลอย่างน้อย 1 ชิ้นก่อน"; return }
        val arr = JsonArray().also { a -> rewards.forEach { a.add(it) } }
        // onSave runs before the screen closes, so the callback sees the new data before the
        // parent screen comes back.
        onSave(c, arr); method_25419()
    }

    // ── input routing ───────────────────────────────────────────────────────
    private fun fields(): List<HTextField> = buildList { if (count != null) add(fCount); add(fMoney); add(fDays); add(fTier) }

    /**
     * On a left click every field gets the click first, for focus. The hits are then scanned
     * newest first, and only one action runs.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        fields().forEach { it.click(mouseX, mouseY) }
        for (i in hits.indices.reversed()) if (hits[i].inside(mouseX, mouseY)) { hits[i].action(mouseX, mouseY); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // While a scrollbar drag is active, every drag event maps mouseY onto the stored bar and
        // is consumed here.
        dragBar?.let { it.onScroll(InUi.scrollTo(mouseY, it.top, it.bottom, it.contentH)); return true }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        dragBar = null; return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mx: Double, my: Double, sx: Double, sy: Double): Boolean {
        // Wheel input is always consumed and only moves the reward list, wherever the pointer is.
        sm.wheel(sy); return true
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // The first field that accepts the character stops the loop; focus handling is left to
        // each field.
        for (f in fields()) if (f.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        for (f in fields()) if (f.keyPressed(keyCode)) return true
        // Escape closes the screen only if no field has consumed the key first.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Closing always switches to parent, including when it is null.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }

    private companion object { const val PAD = 10 }
}
