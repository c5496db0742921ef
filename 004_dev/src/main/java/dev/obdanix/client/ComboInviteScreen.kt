/*
 * Lets the player choose which party invitees get a combo request, shown as a scrollable checkbox
 * list with a select-all button and a send button. Each draw pass rebuilds hits, a list of
 * clickable rectangles with string ids, and the mouse-press handler walks that list to toggle,
 * select all, send or close, so a click acts on what was drawn last. Invitees are read fresh from
 * ComboClientState.partyState on every call, while the selected set of uuids persists across
 * frames. Sending posts one ComboInvitePayload and returns to the parent screen.
 */
package dev.obdanix.client

import dev.obdanix.ComboInvitePayload
import dev.obdanix.ComboInvitee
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
 * Multi-select list of party members to invite to a party combo. Tick party members and
 * send them all one combo request.
 */
@Environment(EnvType.CLIENT)
class ComboInviteScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Invite to Party Combo")) {

    /**
     * Uuids the player has ticked; it can keep uuids no longer in entries(), so the count and the
     * sent list always intersect it with the current entries.
     */
    private val selected = HashSet<String>()
    /**
     * Click targets rebuilt on every draw, with ids close, all, send or pick: followed by a uuid.
     */
    private val hits = ArrayList<Ui.Hit>(16)
    private val bar = GridScroller(1, 6, 18)
    /**
     * Set once a payload has gone out, so the send button is disabled and send() ignores repeats.
     */
    private var sent = false
    /**
     * Limits the default selection and Ui.open to the first layout pass, while panel placement is
     * recomputed on every pass.
     */
    private var seeded = false

    private val panelW = 300
    private val headerH = 26
    private val noteH = 14
    private val footerH = 30
    private val rowH = 18
    private val maxVisible = 6
    private val panelH: Int

    private var panelX = 0
    private var panelY = 0
    private var contentY = 0
    private val contentH get() = rowH * maxVisible

    /**
     * With these constants the height is 26 + 14 + 18 * 6 + 30 = 178 pixels.
     */
    init { panelH = headerH + noteH + rowH * maxVisible + footerH }

    /**
     * A null party state yields an empty list, which shows the empty message and disables both
     * footer buttons.
     */
    private fun entries(): List<ComboInvitee> = ComboClientState.partyState?.invitees ?: emptyList()

    override fun method_25421() = false

    override fun method_25426() {
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        // Rows start below both the header and the note line.
        contentY = panelY + headerH + noteH
        if (!seeded) {
            seeded = true
            // default to everyone ticked
            entries().forEach { selected.add(it.uuid) }
            Ui.open()
        }
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(g, mouseX, mouseY, partialTick)
        hits.clear()
        Ui.panel(g, panelX, panelY, panelW, panelH)
        val tr = field_22793
        val back = "§7‹ ESC"
        g.method_25303(tr, back, panelX + 10, panelY + 8, 0xAAAAAA)
        hits += Ui.Hit(panelX + 10, panelY + 6, tr.method_1727(back) + 2, tr.field_2000 + 3, "close")
        GameUi.title(g, tr, "PARTY COMBO INVITE", panelX + panelW / 2, panelY + 8)
        val party = ComboClientState.partyState
        val penalty = party?.penaltyPct ?: 0.0
        // The penalty note only appears when the party reports a positive penalty; otherwise a
        // general note is shown.
        val note = if (penalty > 0) "§8คนที่เข้าทีหลัง ทำให้ combo ปาร์ตี้ลดลง ${pctText(penalty)}% ต่อคน"
            else "§8คนที่ปฏิเสธหรือไม่ตอบตอนแรก ชวนเข้ามาใหม่ได้ที่นี่"
        g.method_25303(tr, Ui.trimW(tr, note, panelW - 20), panelX + 10, panelY + headerH, 0x888888)

        val list = entries()
        bar.update(list.size)
        if (list.isEmpty()) {
            GameUi.centerText(g, tr, "§7ไม่มีใครให้ชวนแล้ว", panelX, contentY, panelW, contentH, 0xAAAAAA, true)
        } else {
            // Clips rows to the content area so rows that are partly scrolled are cut at its
            // edges.
            g.method_44379(panelX, contentY, panelX + panelW, contentY + contentH)
            // The inclusive range draws maxVisible + 1 rows so a row partly scrolled in at the
            // bottom still shows; with firstRow 2 and 10 entries it draws indices 2 to 8.
            for (i in 0..maxVisible) {
                val idx = i + bar.firstRow
                if (idx >= list.size) break
                // Each row is shifted up by subPx, the scroller's offset within the first row.
                drawRow(g, list[idx].uuid, list[idx].name, list[idx].declined, contentY + i * rowH - bar.subPx, mouseX, mouseY)
            }
            g.method_44380()
            bar.render(g, panelX + panelW - 7, contentY, contentH, mouseX, mouseY)
        }

        val footY = panelY + panelH - footerH + 6
        val allSelected = list.isNotEmpty() && list.all { selected.contains(it.uuid) }
        val allW = 88
        val allX = panelX + 10
        val hovAll = mouseX in allX until (allX + allW) && mouseY in footY until (footY + 18)
        Ui.button(g, tr, allX, footY, allW, 18, if (allSelected) "เอาออกทั้งหมด" else "เลือกทั้งหมด", 0xAA22324E.toInt(), hovAll, list.isNotEmpty())
        // The select-all target exists only when there is something to select.
        if (list.isNotEmpty()) hits += Ui.Hit(allX, footY, allW, 18, "all")

        // Counts only ticked uuids that are still listed, so stale selections never inflate the
        // send label.
        val count = list.count { selected.contains(it.uuid) }
        val sendW = 118
        val sendX = panelX + panelW - 10 - sendW
        val hovSend = mouseX in sendX until (sendX + sendW) && mouseY in footY until (footY + 18)
        val canSend = count > 0 && !sent
        Ui.button(g, tr, sendX, footY, sendW, 18, "ส่งคำชวน ($count)", 0xCC1EA64C.toInt(), hovSend && canSend, canSend)
        if (canSend) hits += Ui.Hit(sendX, footY, sendW, 18, "send")
    }

    private fun drawRow(g: class_332, uuid: String, name: String, declined: Boolean, y: Int, mx: Int, my: Int) {
        val tr = field_22793
        val ticked = uuid in selected
        // Hover also requires the cursor inside the content area, so rows clipped away never
        // highlight.
        val rowHit = mx in (panelX + 10) until (panelX + panelW - 10) && my in y until (y + rowH) && my in contentY until (contentY + contentH)
        if (rowHit) g.method_25294(panelX + 8, y, panelX + panelW - 10, y + rowH - 1, 0xFF27272C.toInt())

        val boxX = panelX + 12
        val boxY = y + (rowH - 12) / 2
        g.method_25294(boxX, boxY, boxX + 12, boxY + 12, 0xFF101013.toInt())
        GameUi.frame(g, boxX, boxY, 12, 12, if (ticked) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        if (ticked) g.method_25294(boxX + 3, boxY + 3, boxX + 9, boxY + 9, 0xFFF2C94C.toInt())

        val tag = if (declined) "§8ปฏิเสธ / ไม่ตอบ" else ""
        val tagW = if (tag.isEmpty()) 0 else tr.method_1727(tag) + 6
        val nameX = boxX + 18
        // Width left for the name between the checkbox and the right-aligned declined tag, which
        // is zero-width when absent.
        val budget = panelX + panelW - 12 - tagW - nameX
        g.method_25303(tr, Ui.trimW(tr, "§f" + name, budget), nameX, y + (rowH - tr.field_2000) / 2, 0xFFFFFF)
        if (tag.isNotEmpty()) {
            g.method_25303(tr, tag, panelX + panelW - 12 - tr.method_1727(tag), y + (rowH - tr.field_2000) / 2, 0x888888)
        }
        // The hit is registered even for rows clipped away; the press handler discards pick hits
        // outside the content area.
        hits += Ui.Hit(panelX + 8, y, panelW - 16, rowH, "pick:$uuid")
    }

    override fun method_25401(mx: Double, my: Double, hAmt: Double, vAmt: Double): Boolean {
        bar.scrolled(vAmt)
        return true
    }

    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Drag and release go to the scroller first so a thumb drag stays with it.
        if (bar.dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mx, my, button)
        // A scroller click takes priority over any hit beneath it.
        if (bar.clicked(mx, my)) return true
        for (h in hits) {
            if (!h.contains(mx, my)) continue
            if (h.id.startsWith("pick:") && (my < contentY || my >= contentY + contentH)) continue // row scrolled out of the visible area
            when {
                h.id == "close" -> { Ui.click(); method_25419(); return true }
                h.id == "all" -> {
                    Ui.click()
                    val list = entries()
                    // If every current entry is ticked this clears the whole set, stale uuids
                    // included; otherwise it ticks every entry.
                    if (list.all { selected.contains(it.uuid) }) selected.clear()
                    else list.forEach { selected.add(it.uuid) }
                    return true
                }
                h.id == "send" -> { Ui.click(); send(); return true }
                h.id.startsWith("pick:") -> {
                    Ui.click()
                    val uuid = h.id.removePrefix("pick:")
                    // remove returns false when the uuid was not ticked, so one call toggles
                    // either way.
                    if (!selected.remove(uuid)) selected.add(uuid)
                    return true
                }
            }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25404(key: Int, scan: Int, mods: Int): Boolean {
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(key, scan, mods)
    }

    private fun send() {
        if (sent) return
        // Keeps the order of entries() and drops stale selections; with selected a, c, x and
        // entries a, b, c it sends a and c.
        val uuids = entries().map { it.uuid }.filter { it in selected }
        if (uuids.isEmpty()) return
        sent = true
        ClientPlayNetworking.send(ComboInvitePayload(uuids))
        method_25419()
    }

    /**
     * Whole numbers print without decimals, so 5.0 shows as 5 while 2.5 stays 2.5.
     */
    private fun pctText(v: Double): String = if (v == Math.floor(v)) v.toLong().toString() else v.toString()

    override fun method_25419() {
        Ui.close()
        // Goes back to the screen that opened this one, which may be null.
        class_310.method_1551().method_1507(parent)
    }
}
