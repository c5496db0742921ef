/*
 * Draws and drives a client-side admin panel for backpack configuration. It asks the server for
 * state with a "sync" action and takes replies through onSync. The admin edits skins (tiers), slot
 * upgrades and settings locally, and all of them go back in one "save" payload. On every frame
 * method_25394 clears the hit list, and the active renderer registers each clickable rectangle
 * again with its action, so the mouse handler acts on what the last frame drew. The id and name
 * fields are shared by the skin and upgrade tabs: loadFields copies the selected draft into them
 * and stashFields writes them back, so every change of tab or selection, and every save, stashes
 * first. Backups, stats and log sub-pages replace the tabbed content until Back or ESC clears
 * page, and openPicker parks the drafts in BackpackAdminState.snapshot so the next method_25426
 * restores them instead of syncing again.
 */
package dev.bridenex.client

import com.google.gson.Gson
import com.google.gson.JsonParser
import dev.bridenex.network.BpAdminActionPayload
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class BackpackAdminScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Backpack Admin")) {

    /**
     * One Gson instance maps server JSON into AdminTier, AdminUpgrade and AdminSettings, and also
     * serializes the drafts and every outgoing action payload.
     */
    private val gson = Gson()
    /**
     * Editable drafts. A "state" reply or a restored snapshot replaces them whole, while the form,
     * swatch, stepper and model controls change them in place.
     */
    private var tiers = ArrayList<AdminTier>()
    private var upgrades = ArrayList<AdminUpgrade>()
    private var settings = AdminSettings()
    private var models: List<String> = emptyList()
    /**
     * Index into tiers of the draft shown in the form, where -1 means none. Every reader goes
     * through getOrNull, so an index out of range only hides the form.
     */
    private var selected = -1
    /**
     * Same as selected, but it indexes upgrades for the Upgrades tab.
     */
    private var selectedUp = -1
    /**
     * Ids of drafts created or renamed in this session. Only a draft with a blank id or an id in
     * this set gets an editable id field, and stashFields keeps the set in step when such an id
     * changes.
     */
    private var newIds = HashSet<String>()
    private var scroll = 0
    /**
     * Footer message line. It is replaced by "msg" replies, validation errors and the saving
     * notice.
     */
    private var status = ""
    /**
     * Slot ceiling from the server, 270 until a "state" reply carries one. It caps the upgrade and
     * start-slot steppers and is the last preset button on the Players tab.
     */
    private var cap = 270
    private var tab = 0 // 0 skins · 1 upgrades · 2 settings · 3 players · 4 shulker
    // Sub-view แทนหน้าหลักชั่วคราว — "" = หน้าหลัก, "backups" = ประวัติสำรอง, "stats" = สถิติ, "log" = บันทึก (กด Back กลับ)
    private var page = ""
    /**
     * Player whose backups are listed; sendSnap puts this name into every snapshot action.
     */
    private var backupsFor: String? = null
    private var backupEntries: List<BackupRow> = emptyList()
    /**
     * File name of the backup row that waits for a second Restore click; confirmMail does the same
     * for Mail. Setting one clears the other, so only one row asks "Sure?" at a time.
     */
    private var confirmRestore: String? = null
    private var confirmMail: String? = null
    private var statRows: List<StatRow> = emptyList()
    private var logLines: List<String> = emptyList()
    private var subScroll = 0

    /**
     * fieldRow overwrites x, y and w on every frame the form is drawn, so both fields follow the
     * panel when the window size changes.
     */
    private val idField = BpField(0, 0, 10, 15, "id (a-z, 0-9)", 24)
    private val nameField = BpField(0, 0, 10, 15, "ชื่อที่ผู้เล่นเห็น", 40)
    /**
     * Set by method_25394 after the content is drawn. The click, char and key handlers read the
     * value from the last frame to decide whether the fields take input.
     */
    private var fieldsShown = false
    /**
     * Clickable rectangles registered while drawing. The list is cleared at the start of each
     * frame and searched in insertion order by method_25402, so the first matching entry wins.
     */
    private val hits = ArrayList<Hit>()

    // ทุกรายการ scroll ได้ + แถบเลื่อน
    private val skinList = RowList(18, 6)
    private val upList = RowList(18, 6)
    // รายการของหน้าย่อย
    private val backupList = RowList(21, 7)
    private val statList = RowList(19, 8)
    private val logList = RowList(15, 10)

    /**
     * Rows parsed from a "backups" reply. file is the value sendSnap sends back and the key the
     * two-click confirmations compare against.
     */
    private data class BackupRow(val file: String, val time: String, val reason: String, val count: Int)
    /**
     * Rows parsed from a "stats" reply. A stuck value above zero is drawn in the warning colour;
     * zero or less shows as a dash.
     */
    private data class StatRow(val n: String, val slots: Int, val used: Int, val stuck: Int, val online: Boolean)

    /**
     * Colour choices for the swatch row. New drafts take one in turn by list size, so with ten
     * tiers already present the next added tier reuses the first colour.
     */
    private val swatches = intArrayOf(
        0xC9A227, 0x3478D8, 0x7A38C6, 0x1EA64C, 0xC0303E,
        0xE07B39, 0x18B8B0, 0xD8DDE6, 0x8B5A2B, 0x2E3A57
    )

    override fun method_25421() = false

    /**
     * Picks the RowList that gets scrollbar clicks, drags, releases and wheel input: a sub-page's
     * list first, then the Skins or Upgrades list, and null on tabs without a list. Any non-empty
     * page other than backups or stats falls to the log list.
     */
    private fun activeList(): RowList? = when {
        page == "backups" -> backupList
        page == "stats" -> statList
        page.isNotEmpty() -> logList
        tab == 0 -> skinList
        tab == 1 -> upList
        else -> null
    }

    private fun resetSubLists() { backupList.reset(); statList.reset(); logList.reset() }

    /** clip hit รายการที่อยู่ระหว่าง index [from..end] ให้ไม่หลุดกรอบวิว */
    private fun clipHits(from: Int, top: Int, bottom: Int) {
        // Walks backwards so removeAt never shifts an index still to be visited. Each hit from
        // index from onward is cut to the band top..bottom. With top 100 and bottom 208, a hit at
        // y 95, h 17 becomes y 100, h 12; a hit at y 210 gets nb 208 <= ny 210 and is dropped.
        var i = hits.size - 1
        while (i >= from) {
            val h = hits[i]
            val ny = maxOf(h.y, top)
            val nb = minOf(h.y + h.h, bottom)
            if (nb <= ny) hits.removeAt(i)
            else if (ny != h.y || nb != h.y + h.h) hits[i] = Hit(h.x, ny, h.w, nb - ny, h.action)
            i--
        }
    }

    /**
     * Geometry is recomputed on every read from the current screen size, centring a 440 by 248
     * panel. With field_22789 at 480, px is 20, leftX 30, divX 225, rightX 233 and rightW 217.
     */
    private val px: Int get() = (field_22789 - PANEL_W) / 2
    private val py: Int get() = (field_22790 - PANEL_H) / 2
    private val leftX: Int get() = px + PAD
    private val divX: Int get() = leftX + LEFT_W + 5
    private val rightX: Int get() = divX + 8
    private val rightW: Int get() = px + PANEL_W - PAD - rightX
    private val tabY: Int get() = py + HEADER_H + 4
    /**
     * tabY is py + 26, so contentY lands at py + 50 and contentBottom at py + 218.
     */
    private val contentY: Int get() = tabY + TAB_H + 6
    // กันไม่ให้เนื้อหาทับแถบ Save
    private val contentBottom: Int get() = py + PANEL_H - 30

    /**
     * If openPicker left a snapshot, the drafts, selections and tab come back from it and the
     * snapshot is cleared at once, so a later call asks the server again. Without a snapshot, a
     * "sync" action with an empty object asks for a fresh "state" reply.
     */
    override fun method_25426() {
        // อ่าน state ที่ทิ้งไว้ก่อน openPicker (ไม่งั้น tiers/หน้า/ฟอร์มหาย) — ไม่มีก็ขอ sync ใหม่ตามปกติ
        val s = BackpackAdminState.snapshot
        if (s != null) {
            tiers = s.tiers; upgrades = s.upgrades; settings = s.settings; models = s.models
            newIds = s.newIds; selected = s.selectedTier; selectedUp = s.selectedUpgrade; tab = s.tab
            BackpackAdminState.snapshot = null
            // Brings the id and name fields in line with the restored tab and selection.
            loadFields()
        } else ClientPlayNetworking.send(BpAdminActionPayload("sync", "{}"))
    }

    /**
     * Entry point for server replies, keyed by kind. The sub-page kinds switch page only after
     * their whole payload has parsed, and a failed parse there is dropped silently. A bad "state"
     * reply, by contrast, is reported in status.
     */
    fun onSync(kind: String, json: String) {
        when (kind) {
            "msg" -> status = json
            "backups" -> {
                try {
                    val o = JsonParser.parseString(json).asJsonObject
                    val player = o["player"].asString
                    // Any missing or mistyped key throws. The catch then leaves the page and its player
                    // unchanged, so a bad payload never half-opens the backups view.
                    backupEntries = o["entries"].asJsonArray.map { e ->
                        val eo = e.asJsonObject
                        BackupRow(eo["file"].asString, eo["time"].asString, eo["reason"].asString, eo["count"].asInt)
                    }
                    // Opening the page also resets the list scroll and drops any pending Mail or
                    // Restore confirmation left from an earlier list.
                    backupsFor = player; page = "backups"; subScroll = 0; resetSubLists(); confirmRestore = null; confirmMail = null
                } catch (e: Exception) {}
            }
            "stats" -> {
                try {
                    val o = JsonParser.parseString(json).asJsonObject
                    statRows = o["rows"].asJsonArray.map { e ->
                        val eo = e.asJsonObject
                        StatRow(eo["n"].asString, eo["slots"].asInt, eo["used"].asInt, eo["stuck"].asInt, eo["online"].asBoolean)
                    }
                    page = "stats"; subScroll = 0; resetSubLists()
                } catch (e: Exception) {}
            }
            "log" -> {
                try {
                    val o = JsonParser.parseString(json).asJsonObject
                    logLines = o["lines"].asJsonArray.map { it.asString }
                    page = "log"; subScroll = 0; resetSubLists()
                } catch (e: Exception) {}
            }
            "party" -> field_22787?.method_1507(BackpackPartyScreen(this, json))
            "state" -> try {
                val o = JsonParser.parseString(json).asJsonObject
                // A "state" reply replaces every draft. A missing tiers array throws into the
                // catch, while upgrades, settings, models, cap and players fall back to empty
                // values, new AdminSettings or 270.
                tiers = ArrayList(o["tiers"].asJsonArray.map { gson.fromJson(it, AdminTier::class.java) })
                upgrades = ArrayList(o["upgrades"]?.asJsonArray?.map { gson.fromJson(it, AdminUpgrade::class.java) }
                    ?: emptyList())
                settings = gson.fromJson(o["settings"], AdminSettings::class.java) ?: AdminSettings()
                models = o["models"]?.asJsonArray?.map { it.asString } ?: emptyList()
                cap = o["cap"]?.asInt ?: 270
                // รายชื่อ+สถานะออนไลน์ส่งพ่วงมา
                BackpackAdminState.players =
                    o["players"]?.asJsonArray?.map { p ->
                        val po = p.asJsonObject
                        BackpackAdminState.BpPlayer(po["n"].asString, po["o"].asBoolean)
                    } ?: emptyList()
                // Keeps the selections inside the new lists. With selected 4 and a reply of three
                // tiers it becomes 2; an empty list leaves -1 and the form hidden.
                if (selected >= tiers.size) selected = tiers.size - 1
                if (selected < 0 && tiers.isNotEmpty()) selected = 0
                if (selectedUp >= upgrades.size) selectedUp = upgrades.size - 1
                if (selectedUp < 0 && upgrades.isNotEmpty()) selectedUp = 0
                // Refreshes the form, so typing that was never stashed is overwritten by the
                // server copy.
                loadFields()
            } catch (e: Exception) { status = "§cข้อมูลผิดรูปแบบ: ${e.message}" }
        }
    }

    /** เติมฟอร์มตามร่างที่เลือกในแท็บปัจจุบัน — id แก้ได้เฉพาะร่างที่ยังไม่ตั้ง id หรือสร้างใหม่ในรอบนี้ */
    private fun loadFields() {
        // Every tab other than 1 takes the tier branch, so the fields hold a tier whenever
        // Upgrades is not open.
        if (tab == 1) {
            val u = upgrades.getOrNull(selectedUp)
            idField.text = u?.id ?: ""
            nameField.text = u?.name ?: ""
            idField.editable = u != null && (u.id.isBlank() || u.id in newIds)
        } else {
            val t = tiers.getOrNull(selected)
            idField.text = t?.id ?: ""
            nameField.text = t?.name ?: ""
            idField.editable = t != null && (t.id.isBlank() || t.id in newIds)
        }
        // Keeps focus off the id field whenever the selection moves to a draft whose id is locked.
        if (!idField.editable) idField.focused = false
    }

    /** ทำความสะอาด id: เหลือแค่ a-z 0-9 และ _ */
    private fun cleanId(raw: String) = raw.trim().lowercase().replace(Regex("[^a-z0-9_]"), "")

    /** เขียนค่าฟอร์มกลับลงร่างที่เลือกของแท็บ — เรียกตอนเปลี่ยนแท็บ/เลือกร่าง/ก่อน Save */
    private fun stashFields() {
        // Writes into the object held in the list, so the list labels and save see the change
        // directly.
        if (tab == 1) {
            val u = upgrades.getOrNull(selectedUp) ?: return
            // The id is rewritten only while the draft is new. The old id leaves newIds as the
            // cleaned one enters, so a renamed new draft stays editable.
            if (u.id.isBlank() || u.id in newIds) {
                cleanId(idField.text).takeIf { it.isNotBlank() }?.let {
                    newIds.remove(u.id); u.id = it; newIds.add(it)
                }
            }
            // A blank name field leaves the stored name unchanged.
            if (nameField.text.isNotBlank()) u.name = nameField.text
        } else {
            val t = tiers.getOrNull(selected) ?: return
            if (t.id.isBlank() || t.id in newIds) {
                cleanId(idField.text).takeIf { it.isNotBlank() }?.let {
                    newIds.remove(t.id); t.id = it; newIds.add(it)
                }
            }
            if (nameField.text.isNotBlank()) t.name = nameField.text
        }
    }

    /**
     * Stashes the form and parks the drafts, selections and tab in BackpackAdminState.snapshot
     * before handing a picker screen, built with this screen, to method_1507. method_25426 later
     * restores from that snapshot.
     */
    private fun openPicker() {
        stashFields()
        BackpackAdminState.snapshot = BackpackAdminState.AdminSnapshot(
            tiers, upgrades, settings, models, newIds, selected, selectedUp, tab
        )
        field_22787?.method_1507(BackpackPlayerPickerScreen(this))
    }

    // ── วาดทั้งหน้าเองด้วย BpUi ──
    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta) // พื้นหลัง
        // hits must be emptied before any drawing, because each drawing helper below appends the
        // rectangles that method_25402 tests until the next frame.
        hits.clear()
        val x = px; val y = py

        // The panel accent depends on settings.readOnly, which the kill switch flips at once, so
        // the locked state shows without a save.
        BpUi.panel(ctx, x, y, PANEL_W, PANEL_H, if (settings.readOnly) 0x3AE0A64C else 0x3A9A5BE0, HEADER_H)
        BpUi.text(ctx, "§7‹ ESC", x + 8, y + 7, BpUi.DIM, 60)
        hits.add(Hit(x + 4, y + 2, 54, 16) { method_25419() })
        BpUi.textCenter(ctx, "§6ตั้งค่ากระเป๋า", x + 80, y + 7, BpUi.TEXT, 280)
        if (settings.readOnly) BpUi.textRight(ctx, "§cLOCKED", x, y + 7, BpUi.RED, PANEL_W - 10)

        // Tabs are hidden on sub-pages; backHeader draws a title and Back button in that band
        // instead.
        if (page.isEmpty()) drawTabs(ctx, mouseX, mouseY)
        // ทุก sub-view clip เนื้อหาไว้ในกรอบ → ขอบ scroll + zebra ไม่ลามเหนือแถบ 30px ของ Save
        ctx.method_44379(
            x + 2, y + HEADER_H + 2,
            x + PANEL_W - 2, contentBottom + 2
        )
        // The finally always makes the method_44380 call that pairs with method_44379, even when a
        // renderer throws, so the divider, status line and Save button below are drawn outside the
        // content clip.
        try {
            if (page == "backups") renderBackups(ctx, mouseX, mouseY)
            else if (page == "stats") renderStats(ctx, mouseX, mouseY)
            else if (page == "log") renderLog(ctx, mouseX, mouseY)
            else if (tab == 0) renderSkins(ctx, mouseX, mouseY)
            else if (tab == 1) renderUpgrades(ctx, mouseX, mouseY)
            else if (tab == 2) renderSettings(ctx, mouseX, mouseY)
            else if (tab == 4) renderShulker(ctx, mouseX, mouseY)
            else renderPlayers(ctx, mouseX, mouseY)
            // ฟิลด์ id/ชื่อโผล่เฉพาะหน้าหลักแท็บที่มีฟอร์ม + มีร่างที่เลือก
            fieldsShown = page.isEmpty() && (
                (tab == 0 && tiers.getOrNull(selected) != null) ||
                (tab == 1 && upgrades.getOrNull(selectedUp) != null)
            )
            // fieldsShown is settled after the renderer has run, because fieldRow, called from the
            // renderers, positions the fields first. When the fields are hidden, both lose focus
            // so stray keys are not typed into a field that is not visible.
            if (fieldsShown) { idField.render(ctx); nameField.render(ctx) }
            else { idField.focused = false; nameField.focused = false }
        } finally { ctx.method_44380() }
        BpUi.hDivider(ctx, x + 6, contentBottom + 4, PANEL_W - 12)
        // The status text gets the width left of the Save button: 440 - 110 - 30 = 300 px.
        val saveW = 110
        BpUi.text(ctx, status, x + 8, y + PANEL_H - 15, BpUi.TEXT, PANEL_W - saveW - 30)
        // Save is offered only on the main page and not on the Players tab, whose buttons send
        // their actions directly.
        if (page.isEmpty() && tab != 3)
            btn(ctx, mouseX, mouseY, x + PANEL_W - PAD - saveW, y + PANEL_H - 24, saveW, 16, "Save", BpUi.B_GREEN) { save() }
        super.method_25394(ctx, mouseX, mouseY, delta) // widget ของ vanilla
    }

    private fun save() {
        // Stashes first so text still in the fields is part of the payload. Any draft with a blank
        // id blocks the whole save, and nothing is sent.
        stashFields()
        if (tiers.any { it.id.isBlank() } || upgrades.any { it.id.isBlank() }) {
            status = "§cตั้ง id ให้รายการใหม่ก่อน (a-z, 0-9)"; return
        }
        // The payload bundles every tier, every upgrade and the settings, readOnly included, as
        // one JSON object. status then shows a pending notice until something else, such as a
        // "msg" reply, replaces it.
        val o = com.google.gson.JsonObject()
        o.add("tiers", gson.toJsonTree(tiers))
        o.add("upgrades", gson.toJsonTree(upgrades))
        o.add("settings", gson.toJsonTree(settings))
        ClientPlayNetworking.send(BpAdminActionPayload("save", gson.toJson(o)))
        status = "§7กำลังบันทึก..."
    }

    // ── แท็บ ──
    private fun drawTabs(ctx: class_332, mouseX: Int, mouseY: Int) {
        val labels = listOf("Skins", "Upgrades", "Settings", "Players", "Shulker")
        // Tab width splits the inner width minus 4 px gaps: (440 - 20 - 16) / 5 = 80 px, so tab i
        // starts at leftX + 84 * i, and i is the tab code.
        val w = (PANEL_W - PAD * 2 - 4 * (labels.size - 1)) / labels.size
        labels.forEachIndexed { i, label ->
            val bx = leftX + i * (w + 4)
            val cur = tab == i
            BpUi.button(ctx, mouseX, mouseY, bx, tabY, w, TAB_H, label, if (cur) BpUi.B_AZURE else BpUi.B_NAVY)
            if (cur) ctx.method_25294(bx + 2, tabY + TAB_H - 1, bx + w - 2, tabY + TAB_H, BpUi.GOLD)
            // Switching stashes the form into the old tab's draft before tab changes, then reloads
            // it for the new tab. Doing it the other way round would write the old text into the
            // other list's draft.
            hits.add(Hit(bx, tabY, w, TAB_H) {
                BpUi.click(); stashFields()
                tab = i; scroll = 0; skinList.reset(); upList.reset(); loadFields()
            })
        }
    }

    // ── แท็บ Skins: รายชื่อสกิน + ฟอร์มแก้ ──
    private fun renderSkins(ctx: class_332, mouseX: Int, mouseY: Int) {
        val y = contentY
        BpUi.sectionTitle(ctx, "หน้าตากระเป๋า (สกิน)", leftX, y, LEFT_W)
        BpUi.text(ctx, "§7ทุกใบเปิดช่องเดียวกัน ต่างกันแค่หน้าตา", leftX, y + 12, BpUi.DIM, LEFT_W - 6)

        val listY = y + 26
        // Remembers where this list's hits begin, so clipHits trims only the row hits and not the
        // header or tab hits added earlier.
        val hitFrom = hits.size
        skinList.draw(ctx, tiers.size, leftX, listY, LEFT_W - 6, leftX + LEFT_W - 4, mouseX, mouseY) { idx, ry, mx, my ->
            val t = tiers[idx]
            val hov = BpUi.hovering(mx, my, leftX, ry, LEFT_W - 6, ROW_H - 1)
            BpUi.rowBg(ctx, leftX, ry, LEFT_W - 6, ROW_H - 1, idx == selected, hov, idx)
            // ORs a full alpha byte onto the stored colour, so a 24-bit value such as those in
            // swatches draws opaque.
            ctx.method_25294(leftX + 5, ry + 4, leftX + 14, ry + 13, 0xFF000000.toInt() or t.color) // ป้ายสี
            // A draft without an id is flagged as new; otherwise the name shows, or the id when
            // the name is blank.
            val label = if (t.id.isBlank()) "§7(ใหม่ — ตั้ง id)" else t.name.ifBlank { t.id }
            BpUi.text(ctx, label, leftX + 18, ry + 5, BpUi.TEXT, LEFT_W - 44)
            // กากบาทลบ
            BpUi.text(ctx, "§c✖", leftX + LEFT_W - 20, ry + 5, BpUi.RED, 12)
            // The select hit ends at LEFT_W - 24 and the delete hit starts at LEFT_W - 22, so the
            // two never overlap. Deleting removes the id from newIds and pulls selected back
            // inside the list; deleting the only tier leaves -1.
            hits.add(Hit(leftX + LEFT_W - 22, ry, 16, ROW_H - 1) {
                BpUi.click(); newIds.remove(t.id); tiers.removeAt(idx)
                if (selected >= tiers.size) selected = tiers.size - 1
                loadFields()
            })
            // Selecting stashes the current form into the old draft before the index moves.
            hits.add(Hit(leftX, ry, LEFT_W - 24, ROW_H - 1) { BpUi.click(); stashFields(); selected = idx; loadFields() })
        }
        // A row scrolled partly out of view keeps only its visible strip as a click target.
        clipHits(hitFrom, listY, listY + skinList.viewH)

        // The Add button sits below six 18 px rows, at listY + 108 + 6, wherever the list is
        // scrolled.
        val addY = listY + ROW_H * LIST_ROWS + 6
        btn(ctx, mouseX, mouseY, leftX, addY, 130, 16, "+ Add skin", BpUi.B_AZURE) {
            stashFields()
            // A new draft starts with a blank id, so it counts as new, and is selected at once so
            // the form opens on it.
            tiers.add(AdminTier("", "New Bag", swatches[tiers.size % swatches.size]))
            selected = tiers.size - 1; loadFields()
        }

        // ฟอร์มแก้ — id แก้ได้เฉพาะร่างที่ยังไม่ตั้งหรือสร้างใหม่
        BpUi.vDivider(ctx, divX, y - 4, contentBottom - y + 4)
        val t = tiers.getOrNull(selected)
        if (t == null) {
            BpUi.text(ctx, "§7เลือกสกินทางซ้าย หรือกด + เพิ่มใบใหม่", rightX, y + 16, BpUi.DIM, rightW)
            return
        }
        BpUi.sectionTitle(ctx, "แก้ไขสกิน", rightX, y, rightW, BpUi.AZURE)
        fieldRow(ctx, "id", rightX, y + 16, idField)
        fieldRow(ctx, "ชื่อ", rightX, y + 38, nameField)
        colorRow(ctx, rightX, y + 60, t.color) { t.color = it }
        modelRow(ctx, mouseX, mouseY, rightX, y + 80, t.model) { t.model = it }
        btn(ctx, mouseX, mouseY, rightX, y + 104, 130, 16, "Give to me", BpUi.B_GREEN) {
            // Stashes first so an id just typed counts. If the id is still blank, only the status
            // line changes.
            stashFields()
            if (t.id.isBlank()) status = "§cตั้ง id แล้วกด Save ก่อนแจก"
            else ClientPlayNetworking.send(BpAdminActionPayload("give",
                gson.toJson(com.google.gson.JsonObject().apply { addProperty("tier", t.id) })))
        }
    }

    // ── แท็บ Upgrades: รายการอัพเกรดช่อง + ฟอร์มแก้ + ปุ่มแจก ──
    private fun renderUpgrades(ctx: class_332, mouseX: Int, mouseY: Int) {
        val y = contentY
        BpUi.sectionTitle(ctx, "ไอเทมอัพเกรดช่อง", leftX, y, LEFT_W)
        BpUi.text(ctx, "§7กำหนดได้ทีละชิ้นว่าเพิ่มกี่ช่อง — เพดาน §f$cap§7 ช่อง", leftX, y + 12, BpUi.DIM, LEFT_W - 6)

        val listY = y + 26
        val hitFrom = hits.size
        // Same row layout as the skin list, with the label narrowed to LEFT_W - 80 to make room
        // for the +slots figure.
        upList.draw(ctx, upgrades.size, leftX, listY, LEFT_W - 6, leftX + LEFT_W - 4, mouseX, mouseY) { idx, ry, mx, my ->
            val u = upgrades[idx]
            val hov = BpUi.hovering(mx, my, leftX, ry, LEFT_W - 6, ROW_H - 1)
            BpUi.rowBg(ctx, leftX, ry, LEFT_W - 6, ROW_H - 1, idx == selectedUp, hov, idx)
            ctx.method_25294(leftX + 5, ry + 4, leftX + 14, ry + 13, 0xFF000000.toInt() or u.color)
            val label = if (u.id.isBlank()) "§7(ใหม่ — ตั้ง id)" else u.name.ifBlank { u.id }
            BpUi.text(ctx, label, leftX + 18, ry + 5, BpUi.TEXT, LEFT_W - 80)
            BpUi.text(ctx, "§a+${u.add}", leftX + LEFT_W - 58, ry + 5, BpUi.GREEN, 34)
            BpUi.text(ctx, "§c✖", leftX + LEFT_W - 20, ry + 5, BpUi.RED, 12)
            hits.add(Hit(leftX + LEFT_W - 22, ry, 16, ROW_H - 1) {
                BpUi.click(); newIds.remove(u.id); upgrades.removeAt(idx)
                if (selectedUp >= upgrades.size) selectedUp = upgrades.size - 1
                loadFields()
            })
            hits.add(Hit(leftX, ry, LEFT_W - 24, ROW_H - 1) { BpUi.click(); stashFields(); selectedUp = idx; loadFields() })
        }
        clipHits(hitFrom, listY, listY + upList.viewH)

        val addY = listY + ROW_H * LIST_ROWS + 6
        btn(ctx, mouseX, mouseY, leftX, addY, 130, 16, "+ Add upgrade", BpUi.B_AZURE) {
            stashFields()
            // A new upgrade starts at 9 added slots.
            upgrades.add(AdminUpgrade("", "New Upgrade", 9, swatches[upgrades.size % swatches.size]))
            selectedUp = upgrades.size - 1; loadFields()
        }

        // ฟอร์มแก้อัพเกรด
        BpUi.vDivider(ctx, divX, y - 4, contentBottom - y + 4)
        val u = upgrades.getOrNull(selectedUp)
        if (u == null) {
            BpUi.text(ctx, "§7เลือกไอเทมทางซ้าย หรือกด + เพิ่มชิ้นใหม่", rightX, y + 16, BpUi.DIM, rightW)
            return
        }
        BpUi.sectionTitle(ctx, "แก้ไขไอเทมอัพเกรด", rightX, y, rightW, BpUi.AZURE)
        fieldRow(ctx, "id", rightX, y + 16, idField)
        fieldRow(ctx, "ชื่อ", rightX, y + 38, nameField)
        // Keeps the per-item slot count between 1 and cap; with cap 270 and add already 270, +
        // does nothing.
        stepper(ctx, mouseX, mouseY, rightX, y + 60, "เพิ่ม", "${u.add} ช่อง", rightW,
            { u.add = (u.add - 1).coerceAtLeast(1) }, { u.add = (u.add + 1).coerceAtMost(cap) })
        colorRow(ctx, rightX, y + 80, u.color) { u.color = it }
        modelRow(ctx, mouseX, mouseY, rightX, y + 100, u.model) { u.model = it }
        // ปุ่มแจก — ให้ผู้เล่นที่เลือกไว้ ถ้ายังไม่เลือกแจกให้ตัวเอง
        val sel = BackpackAdminState.selectedName
        btn(ctx, mouseX, mouseY, rightX, y + 124, 150, 16, if (sel == null) "Give to me" else "Give to $sel", BpUi.B_GREEN) {
            stashFields()
            if (u.id.isBlank()) status = "§cตั้ง id แล้วกด Save ก่อนแจก"
            else ClientPlayNetworking.send(BpAdminActionPayload("giveUpgrade",
                gson.toJson(com.google.gson.JsonObject().apply {
                    // The target is the picked player, else the name read through field_22787,
                    // else an empty string. Each click sends an amount of 1.
                    addProperty("upgrade", u.id); addProperty("player", sel ?: field_22787?.field_1724?.method_5477()?.string ?: "")
                    addProperty("amount", 1)
                })))
        }
    }

    /** แถวฟอร์มแก้: label + ช่องกรอก */
    private fun fieldRow(ctx: class_332, label: String, x: Int, y: Int, f: BpField) {
        // Places the field 30 px right of its label and stretches it to the right column's edge.
        // This is where the shared fields get their coordinates, so they follow whichever form
        // drew them last.
        val lw = 30
        BpUi.text(ctx, "§7$label", x, BpUi.centerY(y, f.h), BpUi.DIM, lw - 4)
        f.x = x + lw; f.y = y; f.w = rightW - lw
    }

    // ── แถวเลือกสี / โมเดล ──
    private fun colorRow(ctx: class_332, x: Int, y: Int, cur: Int, set: (Int) -> Unit) {
        // Ten 11 px swatches at a 13 px pitch. The one equal to cur gets a light frame and the
        // others a dark one, and a click calls set directly on the draft.
        BpUi.text(ctx, "§7สี", x, BpUi.centerY(y, 11), BpUi.DIM, 26)
        swatches.forEachIndexed { i, c ->
            val sx = x + 30 + i * 13
            ctx.method_25294(sx - 1, y - 1, sx + 12, y + 12, if (cur == c) 0xEEFFFFFF.toInt() else 0x55000000)
            ctx.method_25294(sx, y, sx + 11, y + 11, 0xFF000000.toInt() or c)
            hits.add(Hit(sx, y, 11, 11) { BpUi.click(); set(c) })
        }
    }

    private fun modelRow(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, cur: String, set: (String) -> Unit) {
        BpUi.text(ctx, "§7โมเดล", x, BpUi.centerY(y, 15), BpUi.DIM, 40)
        val bx = x + 44
        btn(ctx, mx, my, bx, y, rightW - 44, 15, cur.ifBlank { "(no model)" }, BpUi.B_NAVY) {
            // Cycles through "" followed by the server's models. With models [a, b] and cur b,
            // index 2 wraps to 0 and the model becomes blank. A cur not in the list counts as
            // index 0, so the next click picks the first model.
            val all = listOf("") + models
            val i = all.indexOf(cur).coerceAtLeast(0)
            set(all[(i + 1) % all.size])
        }
    }

    // ── แท็บ Settings ──
    private fun renderSettings(ctx: class_332, mouseX: Int, mouseY: Int) {
        val y = contentY
        val rowW = LEFT_W
        BpUi.sectionTitle(ctx, "ค่าระบบ", leftX, y, LEFT_W)
        // Steppers keep each setting in range: start slots 0..cap, pages 1..5, backup interval
        // 30..3600 s in 30 s steps, and kept backups 1..20. These edits change only the local
        // draft until Save.
        stepper(ctx, mouseX, mouseY, leftX, y + 18, "ช่องเริ่มต้น", "${settings.startSlots}", rowW,
            { settings.startSlots = (settings.startSlots - 1).coerceAtLeast(0) },
            { settings.startSlots = (settings.startSlots + 1).coerceAtMost(cap) })
        stepper(ctx, mouseX, mouseY, leftX, y + 40, "จำนวนหน้าสูงสุด", "${settings.maxPages}", rowW,
            { settings.maxPages = (settings.maxPages - 1).coerceAtLeast(1) },
            { settings.maxPages = (settings.maxPages + 1).coerceAtMost(5) })
        BpUi.text(ctx, "§81 หน้า = 54 ช่อง, สูงสุด 5 หน้า", leftX, y + 60, BpUi.FAINT, LEFT_W - 6)
        toggle(ctx, mouseX, mouseY, leftX, y + 76, "Auto Pickup", settings.autoStoreDefault) { settings.autoStoreDefault = it }
        toggle(ctx, mouseX, mouseY, leftX, y + 96, "R เรียง hotbar ด้วย", settings.sortHotbar) { settings.sortHotbar = it }
        toggle(ctx, mouseX, mouseY, leftX, y + 116, "ย้ายกระเป๋าเก่าอัตโนมัติ", settings.migration) { settings.migration = it }

        BpUi.vDivider(ctx, divX, y - 4, contentBottom - y + 4)
        BpUi.sectionTitle(ctx, "ข้อมูลสำรอง", rightX, y, rightW, BpUi.AZURE)
        stepper(ctx, mouseX, mouseY, rightX, y + 18, "ทุก", "${settings.backupIntervalSec}s", rightW,
            { settings.backupIntervalSec = (settings.backupIntervalSec - 30).coerceAtLeast(30) },
            { settings.backupIntervalSec = (settings.backupIntervalSec + 30).coerceAtMost(3600) })
        stepper(ctx, mouseX, mouseY, rightX, y + 40, "เก็บไว้", "${settings.maxBackups} ชุด", rightW,
            { settings.maxBackups = (settings.maxBackups - 1).coerceAtLeast(1) },
            { settings.maxBackups = (settings.maxBackups + 1).coerceAtMost(20) })

        // Kill switch — ล็อกทุกกระเป๋าทันที ส่งไปเซิร์ฟเวอร์เลยไม่ต้องรอ Save
        BpUi.hDivider(ctx, rightX, y + 62, rightW)
        BpUi.sectionTitle(ctx, "ล็อกฉุกเฉิน", rightX, y + 72, rightW, BpUi.RED)
        BpUi.text(ctx, "§7ล็อกแล้วกระเป๋าทุกใบอ่านได้อย่างเดียว", rightX, y + 86, BpUi.DIM, rightW)
        BpUi.text(ctx, "§8ใช้ตอนสงสัยว่ามีบั๊ก หรือของหาย", rightX, y + 98, BpUi.FAINT, rightW)
        btn(ctx, mouseX, mouseY, rightX, y + 112, 150, 16,
            if (settings.readOnly) "Unlock all" else "Lock all backpacks",
            if (settings.readOnly) BpUi.B_RED else BpUi.B_NAVY) {
            // Unlike the other settings, the kill switch is sent at once with the new readOnly
            // value. The local flag flips first, so a later Save sends the same value.
            settings.readOnly = !settings.readOnly
            ClientPlayNetworking.send(BpAdminActionPayload("killswitch",
                gson.toJson(com.google.gson.JsonObject().apply { addProperty("on", settings.readOnly) })))
        }
    }

    // ── แท็บ Shulker: เปิด/ปิด Shulker box ในกระเป๋า + โควตาที่พกติดตัว ──
    private fun renderShulker(ctx: class_332, mouseX: Int, mouseY: Int) {
        val y = contentY
        BpUi.sectionTitle(ctx, "Shulker box ในกระเป๋า", leftX, y, LEFT_W)
        toggle(ctx, mouseX, mouseY, leftX, y + 16, "Allowed In Bag", settings.allowShulkerInBag) {
            settings.allowShulkerInBag = it
        }
        BpUi.text(ctx, if (settings.allowShulkerInBag)
            "§7ใส่ได้ตามปกติ" else "§7ใส่ไม่ได้ และเตือนในแชท",
            leftX, y + 36, if (settings.allowShulkerInBag) BpUi.DIM else BpUi.GOLD, LEFT_W - 6)
        BpUi.hDivider(ctx, leftX, y + 50, LEFT_W - 6)
        BpUi.sectionTitle(ctx, "จำนวนที่พกติดตัวได้", leftX, y + 58, LEFT_W, BpUi.AZURE)
        // A limit of 0 or less reads as unlimited; the stepper keeps it in 0..37.
        val limit = settings.shulkerInvLimit
        stepper(ctx, mouseX, mouseY, leftX, y + 76, "พกได้สูงสุด",
            if (limit <= 0) "ไม่จำกัด" else "$limit ใบ", LEFT_W,
            { settings.shulkerInvLimit = (settings.shulkerInvLimit - 1).coerceAtLeast(0) },
            { settings.shulkerInvLimit = (settings.shulkerInvLimit + 1).coerceAtMost(37) })
        BpUi.text(ctx, "§80 = ปิดการจำกัด", leftX, y + 94, BpUi.FAINT, LEFT_W - 6)
        toggle(ctx, mouseX, mouseY, leftX, y + 108, "Apply To OP", settings.shulkerLimitOpToo) {
            settings.shulkerLimitOpToo = it
        }
        BpUi.text(ctx, "§8ปิดไว้ = แอดมินไม่โดนจำกัด (เทสเองไม่เห็นผล)",
            leftX, y + 128, BpUi.FAINT, LEFT_W - 6)

        // ขวา: คำอธิบายกฎโควตา
        BpUi.vDivider(ctx, divX, y - 4, contentBottom - y + 4)
        BpUi.sectionTitle(ctx, "กฎนี้ทำงานยังไง", rightX, y, rightW)
        val lines = listOf(
            "§7นับจาก §f36 ช่องในตัว §7+ §fช่องมือซ้าย",
            "§7ทุกสี รวมของมอดที่เป็น Shulker box",
            "",
            "§7เต็มโควตาแล้ว:",
            "§8• เก็บของที่พื้นขึ้นไม่ได้ ของยังอยู่ที่เดิม",
            "§8• คลิก/ชิฟต์คลิกจากหีบเข้าตัวไม่ได้",
            "§8• สลับที่ในตัวเองยังทำได้ตามปกติ",
            "",
            "§7คนที่พกเกินอยู่ก่อนแล้ว:",
            "§8• ของไม่ถูกยึด ไม่ถูกดีดออกจากตัว",
            "§8• เพดานของเขา = จำนวนตอนล็อกอิน",
            "§8• ตายแล้วเก็บของตัวเองคืนได้ครบ",
            "§8• เอาไปเก็บที่อื่นแล้วอาจใส่กลับไม่ได้",
            "",
            "§7Creative ไม่โดนจำกัดเสมอ",
        )
        var ly = y + 16
        for (line in lines) {
            if (ly + field_22793.field_2000 > contentBottom) break
            if (line.isNotEmpty()) BpUi.text(ctx, line, rightX, ly, BpUi.DIM, rightW)
            ly += if (line.isEmpty()) 5 else 11
        }
    }

    // ── แท็บ Players ──
    private fun renderPlayers(ctx: class_332, mouseX: Int, mouseY: Int) {
        val y = contentY
        BpUi.sectionTitle(ctx, "ส่องข้อมูลผู้เล่น", leftX, y, LEFT_W)
        BpUi.text(ctx, "§7ทุกครั้งที่เปิดดู ระบบสำรองข้อมูลให้ก่อนเสมอ", leftX, y + 12, BpUi.DIM, LEFT_W - 6)
        // Player-specific buttons are greyed out until BackpackAdminState.selectedName is set, and
        // btn adds no hit for them while they are disabled.
        val sel = BackpackAdminState.selectedName
        val has = sel != null
        btn(ctx, mouseX, mouseY, leftX, y + 26, LEFT_W - 6, 16, sel ?: "▼ Select player", BpUi.B_NAVY) { openPicker() }
        val bw = 90 // 2 ปุ่ม/แถว
        listOf("Invsee" to "invsee", "Ender" to "endersee", "Backpack" to "bpsee",
            "PC" to "pcsee", "Party" to "partyOpen", "Backups" to "backups")
            .forEachIndexed { i, (label, action) ->
                val base = when (action) { "partyOpen" -> BpUi.B_GREEN; "backups" -> BpUi.B_VIOLET; else -> BpUi.B_AZURE }
                // Six actions, two per row: index i goes to column i % 2 and row i / 2, so Backups
                // (i = 5) lands in column 1 at y + 88. Each one sends its action name with the
                // player.
                btn(ctx, mouseX, mouseY, leftX + (i % 2) * (bw + 4), y + 48 + (i / 2) * 20, bw, 16, label,
                    if (has) base else BpUi.B_OFF, has) { ifSel(action) }
            }
        btn(ctx, mouseX, mouseY, leftX, y + 108, LEFT_W - 6, 16, "Snapshot now", if (has) BpUi.B_NAVY else BpUi.B_OFF, has) { ifSel("snapNow") }

        BpUi.vDivider(ctx, divX, y - 4, contentBottom - y + 4)
        BpUi.sectionTitle(ctx, "ช่องกระเป๋าของผู้เล่น", rightX, y, rightW)
        if (sel == null) {
            BpUi.text(ctx, "§7เลือกผู้เล่นก่อน", rightX, y + 16, BpUi.DIM, rightW)
        } else {
            BpUi.text(ctx, "§7ตั้งจำนวนช่องให้ §f$sel", rightX, y + 16, BpUi.DIM, rightW)
            // With rightW 217, each preset is (217 - 8) / 3 = 69 px wide. The five presets fill
            // one row of three and one of two, and the last preset is cap.
            val pw = (rightW - 8) / 3
            listOf(9, 27, 54, 108, cap).forEachIndexed { i, n ->
                btn(ctx, mouseX, mouseY, rightX + (i % 3) * (pw + 4), y + 30 + (i / 3) * 20, pw, 16, "$n", BpUi.B_NAVY) {
                    // Sets the selected player's slot count straight away, without Save.
                    ClientPlayNetworking.send(BpAdminActionPayload("setslots",
                        gson.toJson(com.google.gson.JsonObject().apply { addProperty("player", sel); addProperty("count", n) })))
                }
            }
        }
        // รายงาน
        BpUi.hDivider(ctx, rightX, y + 74, rightW)
        BpUi.sectionTitle(ctx, "รายงาน", rightX, y + 84, rightW, BpUi.AZURE)
        val rw = (rightW - 4) / 2
        // Stats and Audit log need no player. Their replies come back through onSync and open a
        // sub-page.
        btn(ctx, mouseX, mouseY, rightX, y + 98, rw, 16, "Stats", BpUi.B_NAVY) {
            ClientPlayNetworking.send(BpAdminActionPayload("stats", "{}"))
        }
        btn(ctx, mouseX, mouseY, rightX + rw + 4, y + 98, rw, 16, "Audit log", BpUi.B_NAVY) {
            ClientPlayNetworking.send(BpAdminActionPayload("log", "{}"))
        }
    }

    /** ปุ่มที่ต้องมีเป้าหมาย — ยังไม่เลือกผู้เล่น = บอกทันที ไม่ส่งคำสั่งเปล่าไปให้ server */
    private fun ifSel(action: String) {
        val n = BackpackAdminState.selectedName
        if (n == null) { status = "§eเลือกผู้เล่นจากรายการก่อน"; return }
        ClientPlayNetworking.send(BpAdminActionPayload(action,
            gson.toJson(com.google.gson.JsonObject().apply { addProperty("player", n) })))
    }

    /** หัว sub-view มาตรฐาน: ชื่อหน้า + ปุ่ม Back กลับแท็บเดิม */
    private fun backHeader(ctx: class_332, mouseX: Int, mouseY: Int, title: String) {
        // The title leaves 90 px on the right for the 62 px Back button. Back performs the same
        // reset as ESC on a sub-page: it clears page and both confirmations and resets the
        // sub-lists.
        BpUi.sectionTitle(ctx, title, leftX, py + HEADER_H + 8, PANEL_W - PAD * 2 - 90)
        btn(ctx, mouseX, mouseY, px + PANEL_W - PAD - 62, py + HEADER_H + 4, 62, 16, "‹ Back", BpUi.B_NAVY) {
            page = ""; confirmRestore = null; confirmMail = null; subScroll = 0; resetSubLists()
        }
    }

    // ── หน้าย่อย: ประวัติสำรองของผู้เล่น (Open/Take/Mail/Restore) ──
    private fun renderBackups(ctx: class_332, mouseX: Int, mouseY: Int) {
        backHeader(ctx, mouseX, mouseY, "ข้อมูลสำรอง — ${backupsFor ?: "-"}")
        val legendY = py + HEADER_H + 22
        // คำอธิบายทุกปุ่ม
        BpUi.text(ctx, "§7Open §8= เปิดดู/หยิบ    §7Take §8= รับเป็นกล่อง", leftX, legendY, BpUi.DIM, PANEL_W - PAD * 2 - 4)
        BpUi.text(ctx, "§7Mail §8= ส่งคืนทางเมล    §7Restore §8= ทับของปัจจุบัน", leftX, legendY + 10, BpUi.DIM, PANEL_W - PAD * 2 - 4)
        // An empty list shows a note and registers no row hits, which leaves only Back clickable
        // in the content area.
        if (backupEntries.isEmpty()) {
            BpUi.text(ctx, "§7ยังไม่มีข้อมูลสำรอง", leftX, legendY + 26, BpUi.DIM, PANEL_W - PAD * 2 - 4)
            return
        }
        val listY = legendY + 24
        val bw = 52
        // Four 52 px buttons with 4 px gaps take 220 px and end 14 px from the panel edge, so b1
        // is px + 206 and the row text is cut at b1 - 6.
        val b1 = px + PANEL_W - PAD - 4 - (bw * 4 + 12)
        val hitFrom = hits.size
        backupList.draw(ctx, backupEntries.size, px + 6, listY, PANEL_W - 16, px + PANEL_W - 9, mouseX, mouseY) { idx, ry, mx, my ->
            val e = backupEntries[idx]
            BpUi.rowBg(ctx, px + 6, ry, PANEL_W - 16, 19, false, false, idx)
            BpUi.text(ctx, "§f${e.time}  §7${reasonLabel(e.reason)}  §e${e.count} ช่อง", px + 12, ry + 6, BpUi.TEXT, b1 - (px + 12) - 6)
            btn(ctx, mx, my, b1, ry + 2, bw, 15, "Open", BpUi.B_NAVY) { sendSnap("snapOpen", e.file) }
            btn(ctx, mx, my, b1 + bw + 4, ry + 2, bw, 15, "Take", BpUi.B_VIOLET) { sendSnap("snapTake", e.file) }
            // Mail — ยืนยันสองคลิก
            val mailing = confirmMail == e.file
            // The first click only marks the file and shows a prompt; a second click on the same
            // row sends it and clears the mark. Arming Mail cancels an armed Restore, and clicking
            // another row moves the mark there.
            btn(ctx, mx, my, b1 + (bw + 4) * 2, ry + 2, bw, 15, if (mailing) "Sure?" else "Mail", if (mailing) BpUi.B_AMBER else BpUi.B_TEAL) {
                if (mailing) { sendSnap("snapMail", e.file); confirmMail = null }
                else { confirmMail = e.file; confirmRestore = null; status = "§eกด Mail อีกครั้งเพื่อยืนยันการส่งคืน" }
            }
            // Restore follows the same two-click rule, and arming it cancels an armed Mail.
            val confirming = confirmRestore == e.file
            btn(ctx, mx, my, b1 + (bw + 4) * 3, ry + 2, bw, 15, if (confirming) "Sure?" else "Restore", if (confirming) BpUi.B_AMBER else BpUi.B_RED) {
                if (confirming) { sendSnap("snapRestore", e.file); confirmRestore = null }
                else { confirmRestore = e.file; confirmMail = null; status = "§eกด Restore อีกครั้งเพื่อยืนยัน (ทับของปัจจุบัน)" }
            }
        }
        clipHits(hitFrom, listY, listY + backupList.viewH)
    }

    /**
     * Maps known backup reason codes to Thai labels; an unknown code is shown as received.
     */
    private fun reasonLabel(r: String) = when (r) {
        "logout" -> "ออกเกม"; "manual" -> "เก็บเอง"; "auto" -> "อัตโนมัติ"; "adminview" -> "ก่อนดู"; "prerestore" -> "ก่อนกู้"; else -> r
    }

    /**
     * Every snapshot action carries the viewed player and the backup file name.
     */
    private fun sendSnap(action: String, file: String) {
        ClientPlayNetworking.send(BpAdminActionPayload(action,
            gson.toJson(com.google.gson.JsonObject().apply {
                addProperty("player", backupsFor); addProperty("file", file)
            })))
    }

    // ── หน้าย่อย: สถิติกระเป๋า ──
    private fun renderStats(ctx: class_332, mouseX: Int, mouseY: Int) {
        backHeader(ctx, mouseX, mouseY, "สถิติกระเป๋า (${statRows.size} คน)")
        // Columns are placed right to left, 56 px apart: cStuck at px + 388, cUsed at px + 332,
        // cSlots at px + 276, which leaves the name 256 px.
        val cStuck = px + PANEL_W - PAD - 42
        val cUsed = cStuck - 56
        val cSlots = cUsed - 56
        val nameW = cSlots - (px + 14) - 6
        val headY = py + HEADER_H + 24
        BpUi.text(ctx, "§7ผู้เล่น", px + 14, headY, BpUi.DIM, nameW)
        BpUi.text(ctx, "§7ช่อง", cSlots, headY, BpUi.DIM, 50)
        BpUi.text(ctx, "§7ใช้ไป", cUsed, headY, BpUi.DIM, 50)
        BpUi.text(ctx, "§7ค้าง", cStuck, headY, BpUi.DIM, 40)
        val listY = headY + 12
        statList.draw(ctx, statRows.size, px + 6, listY, PANEL_W - 16, px + PANEL_W - 9, mouseX, mouseY) { idx, ry, _, _ ->
            val r = statRows[idx]
            BpUi.rowBg(ctx, px + 6, ry, PANEL_W - 16, 17, false, false, idx)
            BpUi.text(ctx, (if (r.online) "§a●" else "§8○") + " §f${r.n}", px + 14, ry + 5, BpUi.TEXT, nameW)
            BpUi.text(ctx, "${r.slots}", cSlots, ry + 5, BpUi.GOLD, 50)
            BpUi.text(ctx, "${r.used}", cUsed, ry + 5, BpUi.TEXT, 50)
            BpUi.text(ctx, if (r.stuck > 0) "${r.stuck}" else "-", cStuck, ry + 5, if (r.stuck > 0) BpUi.WARN else BpUi.FAINT, 40)
        }
    }

    // ── หน้าย่อย: audit log ──
    private fun renderLog(ctx: class_332, mouseX: Int, mouseY: Int) {
        backHeader(ctx, mouseX, mouseY, "บันทึกการทำงาน (ล่าสุดอยู่บน)")
        val listY = py + HEADER_H + 24
        // Lines are drawn in the order received; this list only scrolls and adds no row hits.
        logList.draw(ctx, logLines.size, px + 6, listY, PANEL_W - 16, px + PANEL_W - 9, mouseX, mouseY) { idx, ry, _, _ ->
            BpUi.text(ctx, "§7${logLines[idx]}", px + 10, ry + 3, BpUi.DIM, PANEL_W - 30)
        }
    }

    // ── คอมโพเนนต์ ──
    /** ปุ่มมาตรฐาน — วาดแล้วลง hit-list ถ้ากดได้ */
    private fun btn(
        ctx: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int,
        label: String, base: Int, enabled: Boolean = true, action: () -> Unit,
    ) {
        // A disabled button is drawn but adds no hit, so a click on it falls through to later hits
        // or to super.
        BpUi.button(ctx, mx, my, x, y, w, h, label, base, enabled)
        if (enabled) hits.add(Hit(x, y, w, h) { BpUi.click(); action() })
    }

    /** แถว toggle: label ชิดซ้าย สวิตช์ ON/OFF ชิดขวา */
    private fun toggle(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, label: String, value: Boolean, set: (Boolean) -> Unit) {
        // The switch sits at x + LEFT_W - 48. A click calls set with the opposite of the value
        // shown this frame.
        val bw = 42; val bh = 14
        val bx = x + LEFT_W - bw - 6
        BpUi.text(ctx, "§7$label", x, BpUi.centerY(y, bh), BpUi.DIM, bx - x - 6)
        btn(ctx, mx, my, bx, y, bw, bh, if (value) "ON" else "OFF", if (value) BpUi.B_GREEN else BpUi.B_NAVY) { set(!value) }
    }

    /** แถว stepper: label ชิดซ้าย, "-" [ค่า] "+" ชิดขวา */
    private fun stepper(
        ctx: class_332, mx: Int, my: Int, x: Int, y: Int, label: String, value: String, zoneW: Int,
        dec: () -> Unit, inc: () -> Unit,
    ) {
        // Lays out right to left. With x 233 and zoneW 217, plusX is 430, a 20 px value sits at
        // 404 and minus at 384, and the label gets 384 - 233 - 6 = 145 px. The value width is
        // clamped to 14..70, so the buttons stop moving for very short or long values.
        val bh = 14
        val plusX = x + zoneW - 6 - bh
        val valW = field_22793.method_1727(value).coerceIn(14, 70)
        val valX = plusX - 6 - valW
        val minusX = valX - 6 - bh
        val ty = BpUi.centerY(y, bh)
        BpUi.text(ctx, "§7$label", x, ty, BpUi.DIM, (minusX - x - 6).coerceAtLeast(0))
        btn(ctx, mx, my, minusX, y, bh, bh, "-", BpUi.B_NAVY) { dec() }
        BpUi.textCenter(ctx, value, valX, ty, BpUi.TEXT, valW)
        btn(ctx, mx, my, plusX, y, bh, bh, "+", BpUi.B_NAVY) { inc() }
    }

    /**
     * Only left clicks are handled here: the active list's scrollbar goes first, then the text
     * fields, then the hits from the last frame. Other buttons go straight to super.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val lst = activeList()
            if (lst != null && lst.clicked(mouseX, mouseY)) return true // แถบเลื่อนกินคลิกก่อน
            if (fieldsShown) {
                val onId = idField.click(mouseX, mouseY)
                val onName = nameField.click(mouseX, mouseY)
                // A click on the id field clears focus on the name field, so only one field takes
                // keys.
                if (onId || onName) { if (onId) nameField.focused = false; return true }
            }
            // A click anywhere else unfocuses both fields before the hit search, so pressing a
            // button also ends editing.
            idField.focused = false; nameField.focused = false
            // Hit bounds are half-open: x + w and y + h fall outside the hit.
            for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
                h.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // ส่งอักขระเข้าช่องกรอกก่อน
        if (fieldsShown && (idField.charTyped(chr) || nameField.charTyped(chr))) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // ช่องกรอกที่โฟกัสอยู่กินคีย์ก่อน
        if (fieldsShown && (idField.keyPressed(keyCode) || nameField.keyPressed(keyCode))) return true
        // ESC with a field focused only unfocuses it. Otherwise it leaves a sub-page the same way
        // Back does, and only on the main page does it close the screen through method_25419.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (!idField.focused && !nameField.focused) {
                // ESC: อยู่หน้าย่อยก็กลับหน้าหลัก ไม่งั้นปิดจอ
                if (page.isNotEmpty()) { page = ""; confirmRestore = null; confirmMail = null; subScroll = 0; resetSubLists() }
                else method_25419()
            } else { idField.focused = false; nameField.focused = false }
            return true
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter ในช่องกรอก = ยืนยันค่าลงข้อมูลแล้วปิดโฟกัส
            if (idField.focused || nameField.focused) {
                // Stashing then reloading shows the stored form. Typing "My Bag" into a new
                // draft's id shows "mybag" after Enter, and a blank name reverts to the stored
                // one.
                stashFields()
                idField.focused = false; nameField.focused = false
                loadFields() // เติมฟอร์มกลับจากข้อมูลจริง
                return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * On sub-pages the wheel always scrolls the page list. On Skins and Upgrades it scrolls only
     * left of the divider, so a wheel over the form column goes to super.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (page.isNotEmpty()) {
            activeList()?.scrolled(verticalAmount)
            return true // หน้าย่อยทุกหน้าเป็นรายการยาว — กินให้หมด
        }
        if ((tab == 0 || tab == 1) && mouseX < divX) {
            activeList()?.scrolled(verticalAmount)
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    /**
     * Drag and release events go to the active list first, and end here when the list reports that
     * it handled them.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        val lst = activeList()
        if (lst?.dragged(mouseY) == true) return true
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val lst = activeList()
        if (lst?.released() == true) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Closing this way drops any parked snapshot, so the next opening syncs fresh drafts, then
     * passes parent, which may be null, to method_1507.
     */
    override fun method_25419() {
        BackpackAdminState.snapshot = null // ออกทางปิดจอ = ตั้งใจทิ้ง
        field_22787?.method_1507(parent)
    }

    /**
     * Immutable rectangle plus action. clipHits replaces a hit with a trimmed copy instead of
     * editing it.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    /**
     * Panel layout in pixels. ROW_H and LIST_ROWS also size the row hits and place the Add
     * buttons.
     */
    private companion object {
        const val PANEL_W = 440
        const val PANEL_H = 248
        const val PAD = 10
        const val HEADER_H = 22
        const val TAB_H = 18
        const val LEFT_W = 190
        const val ROW_H = 18     // ความสูงแถวรายการ
        const val LIST_ROWS = 6  // แถวที่เห็นพอดี คอลัมไหนยาวกว่าเลื่อนเอา
        const val BACKUP_ROWS = 7 // แถวสำรอง
        const val STAT_ROWS = 8   // แถวสถิติ
        const val LOG_ROWS = 10   // แถว log
    }
}
