/*
 * Shows an admin panel for the ban list and turns each click into an AdminRequestPayload sent with
 * ClientPlayNetworking. The screen never edits the ban list itself; every frame it reads
 * ClientRankState.adminBanList again, so results show up only once new data arrives. method_25426
 * creates the species text field and then calls layout. Each render calls layout again, clears the
 * hits list and refills it while drawing, and a click is matched against the hits from the last
 * frame drawn. Body rows are placed by offsets measured from the top of the content, shifted up by
 * bar.firstRow.
 */
package dev.braralin.client.screens.admin

import dev.braralin.client.ClientBanListData
import dev.braralin.client.ClientRankState
import dev.braralin.client.screens.RankScreen
import dev.braralin.network.AdminRequestPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * Admin screen for managing the species/form ban-list overrides.
 *
 *  - Per-species ban chips (add / remove)
 *  - Per-form ban toggles (Mega / Tera / Dynamax / Z-Move)
 *  - Per-type / per-group party limit controls (− / + step between unlimited, 0 and 6)
 *
 * Header is fixed; the body scrolls with [GridScroller] and is clipped to
 * the panel's viewport.
 */
@Environment(EnvType.CLIENT)
class BanListAdminScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Ban List Admin")), RankScreen {

    /**
     * Fixed panel width; every horizontal position below, and the chip count per row, comes from
     * this value.
     */
    private val panelW = 340
    /**
     * panelX and panelY are recomputed by layout on every frame, so they follow changes to the
     * window size.
     */
    private var panelX = 0
    private var panelY = 0

    /** Header holds title + species-add row. */
    private val headH = 86
    /** Footer holds the ESC hint. */
    private val footH = 24
    /** Panel height is content height, clamped to window. Body scrolls
     *  inside the resulting "ph". */
    private val ph: Int get() = (headH + contentH() + footH).coerceAtMost((field_22790 - 12).coerceAtLeast(160))
    /**
     * It is lateinit because layout and rendering read it, and it only exists once method_25426
     * has run.
     */
    private lateinit var speciesInput: class_342
    /**
     * bodyTop and bodyBot mark the scrolling viewport in screen coordinates. hit() and the hover
     * test on the mouse's y use them to ignore anything outside that band.
     */
    private val bodyTop: Int get() = panelY + headH
    private val bodyBot: Int get() = panelY + ph - footH

    /**
     * This first scroller is a placeholder. layout replaces it once the real viewport height is
     * known.
     */
    private var bar = GridScroller(1, 1, 1, false, 20)
    /**
     * Rebuilt on every render. Each entry holds a screen-space rectangle and the request to send
     * when that rectangle is clicked.
     */
    private val hits = mutableListOf<Hit>()
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    private data class FormToggle(val id: String, val label: String)
    private val formToggles = listOf(
        FormToggle("mega", "Mega"), FormToggle("tera", "Tera"),
        FormToggle("dynamax", "Dynamax"), FormToggle("zmove", "Z-Move")
    )

    private data class TypeLimitRow(val tag: String, val label: String)
    private val typeRows = listOf(
        TypeLimitRow("legendary", "Legendary"), TypeLimitRow("sub_legendary", "Sub-Legendary"),
        TypeLimitRow("mythical", "Mythical"), TypeLimitRow("paradox", "Paradox"),
        TypeLimitRow("ultra_beast", "Ultra Beast")
    )

    // ── Per-section metrics, all content-derived. Chip count is computed
    //    from the live ban list so a bigger list automatically reserves
    //    more vertical space. ──────────────────────────────────────────
    private val chipW = 80
    private val chipStep = 84
    private val chipRowH = 16
    private val rowH = 18
    private val btnH = 24

    /**
     * Counts the chips that fit in one row, then rounds the row count up. With panelW 340,
     * (340−32−80)/84+1 = 3 per row, so 7 species need 3 rows. An empty list still reserves 1 row.
     */
    private fun chipRows(n: Int): Int {
        val perRow = ((panelW - 32 - chipW) / chipStep + 1).coerceAtLeast(1)
        return ((n + perRow - 1) / perRow).coerceAtLeast(1)
    }

    /**
     * The offsets from here down are measured from the top of the content. With one chip row:
     * speciesEnd 18, formStart 26, formBtnY 48, limitStart 84, typeRowY(i) 106+18i, groupHeadY
     * 202, groupRowY(i) 216+18i.
     */
    private fun speciesEnd() = maxOf(2 + chipRows(ClientRankState.adminBanList.bannedSpecies.size) * chipRowH, 18)   // bottom of chip area
    private val formStart get() = speciesEnd() + 8                // "Forms" label row top
    private val formBtnY get() = formStart + 22                   // four toggle buttons in one row
    private val limitStart get() = formBtnY + btnH + 12           // "Party Limits" label row top
    private fun typeRowY(i: Int) = limitStart + 22 + i * rowH     // five per-type rows
    private val groupHeadY get() = typeRowY(typeRows.size) + 6    // "Group limits" label
    private fun groupRowY(i: Int) = groupHeadY + 14 + i * rowH    // one row per group

    /** Total body height — drives GridScroller. */
    private fun contentH() = groupRowY(ClientBanListData.GROUP_MEMBERS.size) + 4

    /**
     * Creates the text field before layout runs, because layout positions it. The field is
     * recreated whenever this method is called again.
     */
    override fun method_25426() {
        super.method_25426()
        speciesInput = class_342(field_22793, 0, 0, 200, 16, class_2561.method_43470(""))
        speciesInput.method_1880(64)
        speciesInput.method_47404(class_2561.method_43470("เช่น: charizard"))
        method_37063(speciesInput)
        layout()
    }

    /**
     * Centers the panel. Because ph is capped at the window height minus 12, but never below 160,
     * a very short window can leave panelY negative.
     */
    private fun layout() {
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - ph) / 2
        speciesInput.method_46421(panelX + 16)
        speciesInput.method_46419(panelY + 64)
        // Rebuild the scroller whenever the body viewport height changes.
        val viewH = bodyBot - bodyTop
        // Only a change in height replaces the scroller. This keeps its state while the height
        // stays the same, for example across frames.
        if (bar.visibleRows != viewH) bar = GridScroller(1, viewH, 1, false, 20)
    }

    /**
     * layout runs first, so the geometry for this frame is current. Clearing hits at the start
     * means no stale rectangle from an earlier frame can be clicked.
     */
    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        layout()
        hits.clear()
        method_25420(ctx, mx, my, delta)
        GameUi.panel(ctx, panelX, panelY, panelW, ph)
        GameUi.title(ctx, field_22793, "BAN LIST ADMIN", panelX + panelW / 2, panelY + 6)

        // Read once per frame, so every section of this frame draws from the same snapshot.
        val ban = ClientRankState.adminBanList

        // ── Species ban section ────────────────────────────────────────
        ctx.method_25303(field_22793, "§cแบนโปเกม่อน:", panelX + 16, panelY + 30, 0xFF6666)
        ctx.method_25303(field_22793, "§7พิมพ์ชื่อสายพันธุ์ (lowercase)", panelX + 16, panelY + 44, 0x888888)
        ctx.method_25294(
            speciesInput.method_46426() - 2, speciesInput.method_46427() - 2,
            speciesInput.method_46426() + speciesInput.method_25368() + 2, speciesInput.method_46427() + speciesInput.method_25364() + 2,
            0x44_FFFFFF
        )
        // +Add button is anchored next to the input and stays put while the
        // body scrolls (it's a header control, not body content).
        val addX = panelX + 228; val addY = panelY + 62
        // The Add button is registered directly and not through hit(), because it sits above
        // bodyTop and hit() would drop it.
        val addHov = mx in addX..(addX + 100) && my in addY..(addY + 18)
        GameUi.legacyButton(ctx, field_22793, addX, addY, 100, 18, mx, my,
            if (addHov) 0xCC224466.toInt() else 0x88112244.toInt(), "+ Add")
        hits += Hit(addX, addY, 100, 18) {
            // The name is trimmed and lowercased before sending. A blank entry sends nothing and
            // leaves the field as it is. The field is cleared only after a send.
            val v = speciesInput.method_1882().trim().lowercase()
            if (v.isNotBlank()) {
                ClientPlayNetworking.send(AdminRequestPayload("ban_add_species", v))
                speciesInput.method_1852("")
            }
        }

        // ── Scrolled body ──────────────────────────────────────────────
        bar.update(contentH())
        // Adding a content offset to top gives its screen y. Scrolling raises firstRow, which
        // moves every body element up by the same amount.
        val top = bodyTop - bar.firstRow
        val inBody = my in bodyTop until bodyBot
        // When the mouse is outside the body band, myL is set to −1. Controls scrolled under the
        // header or footer then never show a hover state.
        val mxL = mx; val myL = if (inBody) my else -1

        // ── Clipped scroll-area body ───────────────────────────────────
        ctx.method_44379(panelX + 1, bodyTop, panelX + panelW - 1, bodyBot)

        // Species chips
        var sx = panelX + 16
        var sy = top + 2
        for (spName in ban.bannedSpecies) {
            // This wraps at the same width that chipRows assumes. Chips start at x offsets 16, 100
            // and 184; a fourth at 268 would end at 348, past 324, so it moves to the next row.
            if (sx + chipW > panelX + panelW - 16) { sx = panelX + 16; sy += chipRowH }
            // The remove hit box starts 62 px into the 80 px chip and covers the ✕ drawn at x+70.
            drawTagWithRemove(ctx, spName, sx, sy); hit(sx + 62, sy, 18, 14) {
                ClientPlayNetworking.send(AdminRequestPayload("ban_remove_species", spName))
            }
            sx += chipStep
        }

        // ── Form toggles ───────────────────────────────────────────────
        val formY = top + formStart
        ctx.method_25294(panelX + 16, formY, panelX + panelW - 16, formY + 1, 0xFF2C2C32.toInt())
        ctx.method_25303(field_22793, "§eแบนรูปแบบ (กดเพื่อ Toggle):", panelX + 16, formY + 6, 0xFFDD44)
        // The four buttons share the inner width minus three 8 px gaps: (340−32−24)/4 = 71 px
        // each.
        val btnW = (panelW - 32 - 8 * (formToggles.size - 1)) / formToggles.size
        val btnY = top + formBtnY
        formToggles.forEachIndexed { i, t ->
            val bx = panelX + 16 + i * (btnW + 8)
            // A form counts as on if any entry in bannedForms matches its id, ignoring case.
            val isOn = ban.bannedForms.any { it.equals(t.id, ignoreCase = true) }
            val hov = mxL in bx..(bx + btnW) && myL in btnY..(btnY + btnH)
            val bg = if (isOn) if (hov) 0xCCFF4444.toInt() else 0xCCCC2222.toInt()
                     else if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
            ctx.method_25294(bx, btnY, bx + btnW, btnY + btnH, bg)
            val borderC = if (isOn) 0xAAFF6666.toInt() else 0x44FFFFFF
            ctx.method_25294(bx, btnY, bx + btnW, btnY + 1, borderC.toInt())
            ctx.method_25294(bx, btnY, bx + 1, btnY + btnH, borderC.toInt())
            ctx.method_25294(bx, btnY + btnH - 1, bx + btnW, btnY + btnH, (borderC and 0x55FFFFFF.toInt()))
            ctx.method_25294(bx + btnW - 1, btnY, bx + btnW, btnY + btnH, (borderC and 0x55FFFFFF.toInt()))
            val statusText = if (isOn) "§c●Ban" else "§a○OK"
            ctx.method_25300(field_22793, "§f" + t.label, bx + btnW / 2, btnY + 4, 0xFFFFFF)
            ctx.method_25300(field_22793, statusText, bx + btnW / 2, btnY + 14, 0xFFFFFF)
            // isOn is captured at draw time, so a click sends the opposite of what the frame
            // showed. The state does not change locally until new data syncs.
            hit(bx, btnY, btnW, btnH) {
                ClientPlayNetworking.send(AdminRequestPayload(
                    if (isOn) "ban_remove_form" else "ban_add_form", t.id))
            }
        }

        // ── Party limits ───────────────────────────────────────────────
        val limitY = top + limitStart
        ctx.method_25294(panelX + 16, limitY, panelX + panelW - 16, limitY + 1, 0xFF2C2C32.toInt())
        ctx.method_25303(field_22793, "§bจำกัดจำนวนต่อทีม:", panelX + 16, limitY + 6, 0x66CCFF)
        ctx.method_25303(field_22793, "§7- = ไม่จำกัด / 0 = แบนทั้งหมด", panelX + 160, limitY + 6, 0x888888)

        // Type rows
        typeRows.forEachIndexed { i, row ->
            val lockedBy = ClientBanListData.GROUP_MEMBERS.entries
                .firstOrNull { (g, members) -> row.tag in members && g in ban.groups }
            // A type row is marked locked when some group that lists this tag already has a group
            // limit. Locked rows get no − or + buttons.
            limitRow(ctx, mxL, myL, top + typeRowY(i),
                label = "§f" + row.label, current = ban.typeLimits[row.tag],
                locked = if (lockedBy != null) "(ใช้กลุ่มรวม)" else null,
                action = "ban_set_type_limit", key = row.tag)
        }
        // Group rows
        ctx.method_25303(field_22793, "§eจำกัดรวมกลุ่ม:", panelX + 16, top + groupHeadY, 0xFFDD44)
        // A group row is locked when any of its member tags has its own type limit. So the two
        // kinds of limit lock each other in the display.
        ClientBanListData.GROUP_MEMBERS.entries.forEachIndexed { i, (g, members) ->
            val catActive = members.any { it in ban.typeLimits }
            val rowY = top + groupRowY(i)
            limitRow(ctx, mxL, myL, rowY,
                label = "§eรวม §f" + (ClientBanListData.GROUP_LABELS[g] ?: g),
                current = ban.groups[g], locked = if (catActive) "(ใช้รายหมวด)" else null,
                action = "ban_set_group_limit", key = g)
        }

        // This ends the clip region opened before the species chips. Everything drawn after it,
        // the scrollbar included, is not clipped to the body.
        ctx.method_44380()
        // ── Scrollbar drawn outside the scissor so it's always visible. ──
        bar.render(ctx, panelX + panelW - 10, bodyTop, bodyBot - bodyTop, mx, my)

        ctx.method_25300(field_22793, "§7[ESC] กลับ", panelX + panelW / 2, panelY + ph - 14, 0x888888)
        // super.method_25394 is called last, so the species text field is drawn over the panel.
        super.method_25394(ctx, mx, my, delta)
    }

    /**
     * Draws one limit row at screen y ry. With panelW 340, − is at panelX+250, the value is
     * centered at panelX+284, and + is at panelX+306.
     */
    private fun limitRow(
        ctx: class_332, mx: Int, my: Int, ry: Int,
        label: String, current: Int?, locked: String?,
        action: String, key: String
    ) {
        ctx.method_25294(panelX + 16, ry, panelX + panelW - 16, ry + rowH - 2, 0xFF1E1E22.toInt())
        val minusX = panelX + panelW - 90; val plusX = panelX + panelW - 34
        // Locked rows remove the § codes from the label, grey it out and trim it to fit before the
        // note. Returning early means no hit boxes are registered for the row.
        if (locked != null) {
            // Locked rows: short — fit warning at far-right, label on the
            // left trimmed to whatever fits in the gap.
            val note = "§8$locked"
            val noteX = panelX + panelW - 20 - field_22793.method_1727(note)
            val labelMaxW = noteX - 6 - (panelX + 22)
            ctx.method_25303(field_22793, trimW("§8" + label.replace(Regex("§."), ""), labelMaxW),
                panelX + 22, ry + 4, 0xFFFFFF)
            ctx.method_25303(field_22793, note, noteX, ry + 4, 0xFFFFFF); return
        }
        // Label on the LEFT — trimmed so a long Thai name like
        // "§eรวม §fSub-Legendary" can't run into the value column.
        val labelMaxW = minusX - 4 - (panelX + 22)
        ctx.method_25303(field_22793, trimW(label, labelMaxW),
            panelX + 22, ry + 4, 0xFFFFFF)
        // Value column sits between the − and + buttons.
        val valText = if (current == null) "§7-" else "§e$current"
        ctx.method_25300(field_22793, valText, panelX + panelW - 56, ry + 4, 0xFFFFFF)

        val minusHov = mx in minusX..(minusX + 14) && my in ry..(ry + rowH - 2)
        ctx.method_25294(minusX, ry + 1, minusX + 14, ry + rowH - 3,
            if (minusHov) 0xCC882222.toInt() else 0x88661111.toInt())
        ctx.method_25300(field_22793, "§f−", minusX + 7, ry + 4, 0xFFFFFF)
        val plusHov = mx in plusX..(plusX + 14) && my in ry..(ry + rowH - 2)
        ctx.method_25294(plusX, ry + 1, plusX + 14, ry + rowH - 3,
            if (plusHov) 0xCC228822.toInt() else 0x88116611.toInt())
        ctx.method_25300(field_22793, "§f+", plusX + 7, ry + 4, 0xFFFFFF)
        // A missing limit is treated as −1, meaning unlimited. The request value is sent as
        // "key:value", for example "legendary:-1".
        val cur = current ?: -1
        hit(minusX, ry, 14, rowH - 2) {
            // Values 0 and unlimited both step down to −1; for example 3 steps to 2.
            val newVal = if (cur <= 0) -1 else cur - 1
            ClientPlayNetworking.send(AdminRequestPayload(action, "$key:$newVal"))
        }
        hit(plusX, ry, 14, rowH - 2) {
            // Unlimited steps up to 0, and higher values are capped at 6, so 5 goes to 6 and 6
            // stays 6.
            val newVal = if (cur < 0) 0 else (cur + 1).coerceAtMost(6)
            ClientPlayNetworking.send(AdminRequestPayload(action, "$key:$newVal"))
        }
    }

    private fun hit(x: Int, y: Int, w: Int, h: Int, action: () -> Unit) {
        // A control is clickable only when its whole rectangle lies inside the body viewport. A
        // row cut off at the edge is drawn but cannot be clicked.
        if (y >= bodyTop && y + h <= bodyBot) hits += Hit(x, y, w, h, action)
    }

    private fun drawTagWithRemove(ctx: class_332, label: String, x: Int, y: Int) {
        ctx.method_25294(x, y, x + chipW, y + 14, 0xFF1E1E22.toInt())
        ctx.method_25294(x, y, x + chipW, y + 1, 0xFF2C2C32.toInt())
        val m = ctx.method_51448()
        m.method_22903()
        m.method_22904(x.toDouble(), y.toDouble(), 0.0)
        m.method_22905(0.75f, 0.75f, 1.0f)
        // The label is cut to 10 characters and drawn at (2,2) inside the chip after the calls on
        // m with the chip corner and the 0.75 factors.
        ctx.method_25303(field_22793, "§f" + label.take(10), 2, 2, 0xFFAA88)
        m.method_22909()
        // The ✕ is drawn after method_22909, using the panel's own coordinates.
        ctx.method_25300(field_22793, "§c✕", x + 70, y + 4, 0xFF4444)
    }

    /** Hard-trim [text] so its rendered width is ≤ [maxW]. */
    private fun trimW(text: String, maxW: Int): String {
        // A width of zero or less gives an empty string, whatever the text.
        if (maxW <= 0) return ""
        if (field_22793.method_1727(text) <= maxW) return text
        var t = text
        // Characters are removed one at a time until the text plus the ellipsis fits. If nothing
        // fits, the result is a lone "…", which can still be wider than maxW.
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
        // Only button 0 reaches the scroller and the hit list; every other button goes straight to
        // super.
        if (b != 0) return super.method_25402(mx, my, b)
        // The scroller is checked before any hit box, so a click on its area never triggers a
        // control under it.
        if (bar.clicked(mx, my)) return true
        // Hits are checked in the order they were drawn: Add, chips, forms, type rows, group rows.
        // Only the first match runs.
        hits.forEach { h ->
            if (mx >= h.x && mx < h.x + h.w && my >= h.y && my < h.y + h.h) {
                h.action(); return true
            }
        }
        return super.method_25402(mx, my, b)
    }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        // Drag, release and wheel events go to the scroller first. Only events it does not claim
        // reach super.
        if (bar.dragged(my)) return true
        return super.method_25403(mx, my, b, dx, dy)
    }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mx, my, b)
    }
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        if (bar.scrolled(v)) return true
        return super.method_25401(mx, my, h, v)
    }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 is GLFW's Escape key code. It closes the screen through method_25419 instead of the
        // default handling.
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    /**
     * Closing sets parent as the current screen; parent may be null.
     */
    override fun method_25419() { field_22787?.method_1507(parent) }
    override fun method_25421() = false
    /**
     * Rendering reads ClientRankState.adminBanList on every frame, so nothing local needs
     * refreshing beyond RankScreen's own onDataSync.
     */
    override fun onDataSync() { super<RankScreen>.onDataSync() }
}
