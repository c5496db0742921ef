/*
 * Shows one player's data from StClientState.history in a centered panel where an admin can set
 * today's and this week's time in minutes, clear the channel binding and scroll the daily history.
 * Each render rebuilds the hits list of click areas, and their actions capture that frame's data.
 * method_25402 runs the first matching area, checking from the last one added. Edits go out
 * through StNet as admin_unbind and admin_set_seconds. onSync reloads the fields from the current
 * data, and closing clears the shared history.
 */
package dev.zalmevex.client

import com.google.gson.JsonArray

import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothBar

import kotlin.math.min

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/** แก้เวลา + จัดการ binding + ดูประวัติรายวัน */
@Environment(EnvType.CLIENT)
class StPlayerDetailScreen(private val parent: class_437?) :
    class_437(class_2561.method_43470("Streamer Player")) {

    /**
     * Rebuilt on every render, and method_25402 checks it from the end, so later-added areas win.
     */
    private val hits = ArrayList<StHit>()
    private val fDay = HTextField(0, 0, 60, 15, "0", 6, digitsOnly = true)
    private val fWeek = HTextField(0, 0, 60, 15, "0", 6, digitsOnly = true)
    /**
     * Toggled by the checkbox and sent only with Apply; it is not reset afterwards.
     */
    private var resetClaims = false
    private var scroll = 0
    private val sbar = SmoothBar(12f)
    private var contentH = 0
    private var viewH = 0
    private var status = ""
    /**
     * Makes method_25426 fill the fields only once, so later calls keep typed edits; if data was
     * null at that point, the fields stay at 0 until onSync.
     */
    private var loaded = false

    override fun method_25421(): Boolean = false

    private fun data() = StClientState.history

    override fun method_25426() {
        if (loaded) return
        loaded = true
        val d = data() ?: return
        // Seconds are shown as whole minutes by integer division, so 3599 becomes 59, and Apply
        // later sends 3540.
        fDay.text = ((d.get("daySeconds")?.asInt ?: 0) / 60).toString()
        fWeek.text = ((d.get("weekSeconds")?.asInt ?: 0) / 60).toString()
    }

    /**
     * Unlike method_25426, this overwrites the fields on every call and discards any unapplied
     * edits.
     */
    fun onSync() {
        val d = data() ?: return
        fDay.text = ((d.get("daySeconds")?.asInt ?: 0) / 60).toString()
        fWeek.text = ((d.get("weekSeconds")?.asInt ?: 0) / 60).toString()
    }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        method_25420(ctx, mx, my, delta)
        hits.clear()
        // The panel is at most 380 by 240 and keeps a 10 pixel margin on small screens: a width of
        // 300 gives a panel 280 wide, centered at x 10.
        val PANEL_W = min(380, field_22789 - 20)
        val PANEL_H = min(240, field_22790 - 20)
        val ox = (field_22789 - PANEL_W) / 2
        val oy = (field_22790 - PANEL_H) / 2
        GameUi.panel(ctx, ox, oy, PANEL_W, PANEL_H)

        ctx.method_25303(field_22793, "§7‹ Back", ox + 8, oy + 7, 0xFFFFFF)
        hits.add(StHit(ox + 6, oy + 5, 44, 12) { method_25419() })

        val d = data()
        val name = d?.get("name")?.asString ?: "?"
        ctx.method_25300(field_22793, "§6$name", ox + PANEL_W / 2, oy + 7, 0xFFFFFF)

        // Without data only Back is clickable, because no other hit area is added.
        if (d == null) {
            ctx.method_25303(field_22793, "§8กำลังโหลด...", ox + 12, oy + 30, 0xFFFFFF)
            super.method_25394(ctx, mx, my, delta); return
        }

        val pad = 10
        val cx = ox + pad
        val cw = PANEL_W - pad * 2
        var y = oy + 26

        // ── ข้อมูลช่อง + ปุ่ม Clear binding ──
        val bound = d.get("bound")?.asBoolean ?: false
        val channel = d.get("channel")?.asString ?: ""
        val platform = d.get("platform")?.asString ?: ""
        val bindLabel = if (bound) "§7ช่อง: §f$channel §7($platform)" else "§8ยังไม่ได้ผูกช่อง"
        // Trimmed to leave 110 pixels for the 100-wide Clear binding button placed at cw - 104.
        ctx.method_25303(field_22793, HUi.trimW(field_22793, bindLabel, cw - 110), cx, y, 0xFFFFFF)
        if (bound) {
            val bx = cx + cw - 104
            HUi.button(ctx, field_22793, bx, y - 4, 100, 15, mx, my, 0xCCC0303E.toInt(), "Clear binding")
            hits.add(StHit(bx, y - 4, 100, 15) {
                HUi.click(); StNet.send("admin_unbind") { it.addProperty("uuid", d.get("uuid").asString) }
            })
        }
        y += 13
        val totalSec = d.get("totalSeconds")?.asLong ?: 0L
        // Integer division truncates, so 7199 seconds shows as 1 hour.
        val hours = totalSec / 3600
        ctx.method_25303(
            field_22793, "§7รวมตลอดกาล §f$hours ชม.§7  ·  กำลังนับอยู่: ${if (d.get("tracking")?.asBoolean == true) "§aใช่" else "§8ไม่"}",
            cx, y, 0xFFFFFF
        )
        y += 16

        // ── Edit Time ──
        ctx.method_25303(field_22793, "§eแก้เวลาสะสม §7(นาที)", cx, y, 0xFFFFFF)
        y += 13
        ctx.method_25303(field_22793, "§7วันนี้", cx, y + 4, 0xFFFFFF)
        fDay.x = cx + 52; fDay.y = y
        fDay.render(ctx, field_22793)
        ctx.method_25303(field_22793, "§7สัปดาห์", cx + 124, y + 4, 0xFFFFFF)
        fWeek.x = cx + 184; fWeek.y = y
        fWeek.render(ctx, field_22793)
        y += 20

        // ช่องติ๊ก: ส่ง resetClaims ไปพร้อมกับ Apply
        ctx.method_25294(cx, y + 2, cx + 11, y + 13, if (resetClaims) 0x8800FF66.toInt() else 0x66000000)
        ctx.method_25303(field_22793, if (resetClaims) "§a✔" else "§8", cx + 2, y + 4, 0xFFFFFF)
        ctx.method_25303(field_22793, "§7ล้างชั้นที่รับแล้ว", cx + 15, y + 4, 0xFFFFFF)
        hits.add(StHit(cx, y + 2, 11, 11) { HUi.click(); resetClaims = !resetClaims })
        val ax = cx + cw - 64
        HUi.button(ctx, field_22793, ax, y, 64, 15, mx, my, 0xCC1EA64C.toInt(), "Apply")
        hits.add(StHit(ax, y, 64, 15) {
            HUi.click()
            // toIntOrNull rejects empty text, so a blank field shows the error status and nothing
            // is sent.
            val day = fDay.text.toIntOrNull(); val week = fWeek.text.toIntOrNull()
            if (day != null && week != null) {
                StNet.send("admin_set_seconds") {
                    it.addProperty("uuid", d.get("uuid").asString)
                    it.addProperty("daySeconds", day * 60)
                    it.addProperty("weekSeconds", week * 60)
                    it.addProperty("resetClaims", resetClaims)
                }
                // Set right after StNet.send returns, without any reply from the server being
                // involved.
                status = "§aส่งแล้ว"
            } else status = "§cใส่ตัวเลขให้ถูกต้อง"
        })
        y += 22

        // ── ประวัติย้อนหลัง (ใหม่สุดก่อน) ──
        ctx.method_25303(field_22793, "§eประวัติย้อนหลัง §7(ใหม่สุดก่อน)", cx, y, 0xFFFFFF)
        y += 12
        val listTop = y
        // Leaves 22 pixels for the footer plus a 4 pixel gap above it.
        val listH = (oy + PANEL_H - 22) - listTop - 4
        ctx.method_25294(cx, listTop, cx + cw, listTop + listH, 0x22000000)
        val hist: JsonArray? = d.getAsJsonArray("history")
        val rowH = 13
        // Every row is 13 pixels, so sbar.tick compares the full content height with the visible
        // height, and its result becomes the offset the rows are shifted up by.
        contentH = (hist?.size() ?: 0) * rowH
        scroll = sbar.tick(contentH, listH)
        ctx.method_44379(cx, listTop, cx + cw, listTop + listH)
        var ry = listTop - scroll
        if (hist != null && hist.size() > 0) {
            hist.forEachIndexed { idx, el ->
                val o = el.asJsonObject
                val ryy = ry
                // Only rows that overlap the visible band are drawn, but ry still advances for
                // each row. With listTop 100 and scroll 20, row 0 sits at 80 and is skipped, while
                // row 1 at 93 is drawn.
                if (ryy + rowH >= listTop && ryy <= listTop + listH) {
                    if (idx % 2 == 0) ctx.method_25294(cx, ryy, cx + cw, ryy + rowH - 1, 0x22000000)
                    val day = o.get("day").asString
                    val secs = o.get("seconds").asInt
                    val platf = o.get("platform").asString
                    val chan = o.get("channel").asString
                    val peak = o.get("peakViewers").asInt
                    val left = "§f$day §7$platf §8$chan"
                    val right = "§e${secs / 60} น. §7· คนดูสูงสุด §f$peak"
                    // The right text is measured first, so the left text is trimmed to the
                    // remaining width minus 12 pixels of padding.
                    val rw = field_22793.method_1727(right)
                    ctx.method_25303(
                        field_22793, HUi.trimW(field_22793, left, cw - rw - 12),
                        cx + 4, HUi.centerY(field_22793, ryy, rowH - 1), 0xFFFFFF
                    )
                    ctx.method_25303(field_22793, right, cx + cw - rw - 4, HUi.centerY(field_22793, ryy, rowH - 1), 0xFFFFFF)
                }
                ry += rowH
            }
        } else ctx.method_25303(field_22793, "§8ยังไม่มีประวัติ", cx + 4, listTop + 4, 0xFFFFFF)
        ctx.method_44380()
        viewH = listH
        sbar.render(ctx, cx + cw + 2, listTop, listH, mx, my)

        // Footer
        if (status.isNotEmpty()) {
            // Trimmed so it stops short of the Done button on the right.
            ctx.method_25303(field_22793, HUi.trimW(field_22793, status, cw - 90), cx, oy + PANEL_H - 18, 0xFFFFFF)
        }
        val dx = ox + PANEL_W - pad - 70
        HUi.button(ctx, field_22793, dx, oy + PANEL_H - 22, 70, 16, mx, my, 0xEE3478D8.toInt(), "Done")
        hits.add(StHit(dx, oy + PANEL_H - 22, 70, 16) { HUi.click(); method_25419() })

        super.method_25394(ctx, mx, my, delta)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button == 0) {
            // The scrollbar gets the first chance at the click; both fields then see it before any
            // hit area runs.
            if (sbar.clicked(mx, my)) return true
            fDay.click(mx, my); fWeek.click(mx, my)
            for (h in hits.asReversed())
                if (h.inside(mx, my)) { h.action(); return true }
        }
        return super.method_25402(mx, my, button)
    }

    /**
     * Always consumes the wheel, even when the pointer is outside the list.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        sbar.wheel(v); return true
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (sbar.dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (sbar.released()) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // Offered to fDay first; fWeek gets the char only if fDay does not consume it.
        if (fDay.charTyped(chr) || fWeek.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (fDay.keyPressed(keyCode) || fWeek.keyPressed(keyCode)) return true
        // Key code 256 closes the screen through method_25419, so the history is cleared as well.
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Clearing the shared data makes the screen show the loading text until
        // StClientState.history is set again.
        StClientState.history = null
        field_22787?.method_1507(parent)
    }
}
