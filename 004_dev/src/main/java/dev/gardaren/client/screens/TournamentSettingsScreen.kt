/*
 * Edits tournament-wide settings in four tabs and sends them to the server. The first run of
 * method_25426 seeds its text fields from the "globals" object of TournamentClientState.adminJson;
 * later runs carry the typed text over into freshly placed fields. On each frame, method_25394
 * draws the current tab and rebuilds `hits`, a list of click rectangles paired with actions. Mouse
 * clicks test `hits` in order, while typed characters and keys go only to the visible tab's
 * fields. Announcement flags and texts live in two maps keyed by id, with `editField` holding only
 * `selKey`'s text. `save` flushes the fields into those maps and sends one JSON object, but the
 * arena and point buttons send their messages at once.
 */
package dev.gardaren.client.screens

import com.google.gson.JsonObject

import dev.ixvonor.ui.SoundPreview
import dev.zaltavia.client.SoundPickScreen
import dev.gardaren.client.GardaRenClient
import dev.gardaren.client.TColor
import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothBar

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class TournamentSettingsScreen : class_437(class_2561.method_43470("Tournament Settings")) {
    /**
     * Fixed panel size; the panel is centred by `px`/`py`.
     */
    private val pw = 440
    private val ph = 292
    /**
     * Recomputed on every read, so drawing follows changes to field_22789. With field_22789 =
     * 1000, px = (1000 - 440) / 2 = 280. The TFields keep the position they were built with until
     * method_25426 runs again.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    private var tab = 0 // 0 ANN • 1 ARENAS • 2 SOUNDS • 3 SCHEDULE
    private var arenaScroll = 0
    private var annScroll = 0
    /**
     * Scroll state for the announcement list and the arena list. Their `tick` results are copied
     * into `annScroll`/`arenaScroll` every frame.
     */
    private val annBar = SmoothBar(20f)
    private val arenaBar = SmoothBar(20f)

    /**
     * Ordered id-to-label pairs that set both the row order and the saved keys. There are 13
     * entries, so the list is 13 * 22 = 286 pixels tall.
     */
    private val ANNOUNCE = listOf(
        "checkin" to "เปิดเช็คอิน", "prep" to "เริ่มนับถอยหลัง (Prep)", "start" to "เริ่มแข่ง",
        "matchReady" to "ถึงคิว (การ์ด)", "matchWave" to "ประกาศเริ่มรอบ (รวมทุกคู่)",
        "matchResult" to "ผลแต่ละคู่", "walkover" to "ชนะบาย (Walkover)",
        "noShowWarn" to "ไม่มาทั้งคู่ (เตือน)", "doubleNoShow" to "ไม่มาทั้งคู่ (ตกรอบ)",
        "champion" to "ประกาศแชมป์", "noChampion" to "จบแบบไม่มีแชมป์",
        "podium" to "ประกาศที่ 1-3", "cancelled" to "ยกเลิกทัวร์",
    )
    /**
     * Both maps also hold "registerOpen" and "registerReminder", which the Schedule tab edits. A
     * missing flag reads as true and a missing text as empty.
     */
    private val annEnabled = HashMap<String, Boolean>()
    private val annText = HashMap<String, String>()
    /**
     * Id whose text is currently loaded into `editField`; its text is written back to `annText`
     * before `selKey` changes or anything is saved.
     */
    private var selKey = "checkin"

    /**
     * False only until method_25426 first finishes. It decides whether fields are seeded from the
     * JSON or from the previous fields.
     */
    private var loaded = false
    private lateinit var editField: TField
    private lateinit var winF: TField
    private lateinit var loseF: TField
    private lateinit var turnF: TField
    private lateinit var startF: TField
    private lateinit var soundFields: List<TField>
    private lateinit var openIntervalF: TField
    private lateinit var remindIntervalF: TField
    private lateinit var openTextF: TField
    private lateinit var remindTextF: TField

    /**
     * Null when adminJson is null or has no "globals". Every caller uses safe calls and falls back
     * to defaults.
     */
    private fun globals() = TournamentClientState.adminJson?.getAsJsonObject("globals")

    override fun method_25426() {
        super.method_25426()
        val g = globals()
        val ann = g?.getAsJsonObject("announcements")
        if (!loaded) {
            // Loads the 13 announcement ids plus the two schedule ids, so one pair of maps serves
            // two tabs. A row with no "enabled" starts as true.
            for (k in ANNOUNCE.map { it.first } + listOf("registerOpen", "registerReminder")) {
                val row = ann?.getAsJsonObject(k)
                annEnabled[k] = row?.get("enabled")?.asBoolean ?: true
                annText[k] = row?.get("text")?.asString ?: ""
            }
        } else {
            // On later runs, the text in the old fields is saved before those fields are replaced
            // below; otherwise unsaved edits would be lost.
            annText[selKey] = editField.text
            annText["registerOpen"] = openTextF.text
            annText["registerReminder"] = remindTextF.text
        }
        editField = TField(px + 14, py + ph - 52, pw - 28, 15, "§7ว่าง = ใช้ข้อความค่าเริ่มต้น", 200).apply { text = annText[selKey] ?: "" }

        val s = g?.getAsJsonObject("sounds")
        // `prev` is only called once `loaded` is true. On the first run the value comes from the
        // "sounds" object, or is empty.
        fun sTxt(key: String, prev: () -> String) =
            if (loaded) prev() else (s?.get(key)?.asString ?: "")
        // 440 - 150 - 96 = 194, so the Pick button lands at px+328 and the Test button at px+376,
        // ending at px+420 inside the panel.
        val fw = pw - 150 - 96 // picker + test buttons inside panel
        // Read before the four fields are reassigned below. On the first run, the lateinit fields
        // are never touched.
        val prevTxt = if (loaded) listOf(winF.text, loseF.text, turnF.text, startF.text) else listOf("", "", "", "")
        winF = TField(px + 130, py + 54, fw, 15, "§7เช่น minecraft:entity.player.levelup", 96).apply { text = sTxt("win") { prevTxt[0] } }
        loseF = TField(px + 130, py + 84, fw, 15, "§7เช่น minecraft:entity.villager.no", 96).apply { text = sTxt("lose") { prevTxt[1] } }
        turnF = TField(px + 130, py + 114, fw, 15, "§7เช่น minecraft:ui.toast.challenge_complete", 96).apply { text = sTxt("yourTurn") { prevTxt[2] } }
        startF = TField(px + 130, py + 144, fw, 15, "§7เช่น minecraft:block.note_block.pling", 96).apply { text = sTxt("start") { prevTxt[3] } }
        soundFields = listOf(winF, loseF, turnF, startF)

        val prevOpenIv = if (loaded) openIntervalF.text else ""
        val prevRemindIv = if (loaded) remindIntervalF.text else ""
        // The interval defaults to 30 when the JSON has no value; on later runs the old field's
        // text is kept.
        openIntervalF = TField(px + 78, py + 66, 40, 15, "30", 3).apply {
            text = if (loaded) prevOpenIv else (g?.get("registerOpenInterval")?.asInt ?: 30).toString()
        }
        // Same pattern as the open interval, with 60 as the default.
        remindIntervalF = TField(px + 78, py + 150, 40, 15, "60", 3).apply {
            text = if (loaded) prevRemindIv else (g?.get("registerReminderInterval")?.asInt ?: 60).toString()
        }
        openTextF = TField(px + 14, py + 88, pw - 28, 15, "§7ว่าง = ใช้ข้อความค่าเริ่มต้น", 200).apply { text = annText["registerOpen"] ?: "" }
        remindTextF = TField(px + 14, py + 172, pw - 28, 15, "§7ว่าง = ใช้ข้อความค่าเริ่มต้น", 200).apply { text = annText["registerReminder"] ?: "" }

        loaded = true
    }

    override fun method_25421() = false

    /**
     * Draws in layers: background, panel and title, tabs, the current tab's body, then Save/Back
     * on top. Because `hits` is cleared first, click areas always match the last frame drawn.
     */
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(g, mouseX, mouseY, partialTick)
        hits.clear()
        TUi.panel(g, px, py, pw, ph)
        GameUi.title(g, field_22793, "TOURNAMENT SETTINGS", px + pw / 2, py + 4)
        tabBtn(g, mouseX, mouseY, px + 12, py + 24, 70, "Announce", 0)
        tabBtn(g, mouseX, mouseY, px + 86, py + 24, 62, "Arenas", 1)
        tabBtn(g, mouseX, mouseY, px + 152, py + 24, 62, "Sounds", 2)
        tabBtn(g, mouseX, mouseY, px + 218, py + 24, 78, "Schedule", 3)
        g.method_25294(px + 12, py + 41, px + pw - 12, py + 42, -13882318)

        when (tab) {
            0 -> announceTab(g, mouseX, mouseY)
            1 -> arenaTab(g, mouseX, mouseY)
            2 -> soundTab(g, mouseX, mouseY)
            3 -> scheduleTab(g, mouseX, mouseY)
        }

        button(g, mouseX, mouseY, px + pw - 148, py + ph - 22, 74, 16, "§aSave", -1156470221, -11141257) { save() }
        button(g, mouseX, mouseY, px + pw - 70, py + ph - 22, 58, 16, "§fBack", -1154189096, -8408321) {
            class_310.method_1551().method_1507(TournamentEditScreen())
        }
        super.method_25394(g, mouseX, mouseY, partialTick)
    }

    private fun announceTab(g: class_332, mouseX: Int, mouseY: Int) {
        val top = py + 48
        val bottom = py + ph - 70
        // The content height is rows * 22 against a view of ph - 70 - 48 = 174 pixels; the value
        // returned is the current scroll offset.
        annScroll = annBar.tick(ANNOUNCE.size * 22, bottom - top)

        // Remembers where this list's hits begin, so `keepWhole` can filter only the rows and
        // leave the tab buttons alone.
        val rowsFrom = hits.size
        g.method_44379(px + 6, top, px + pw - 6, bottom)
        var y = top - annScroll
        for ((k, label) in ANNOUNCE) {
            // Draws any row that touches the view with a 2-pixel margin, so rows cut off at the
            // edge still appear.
            if (y + 20 > top - 2 && y < bottom + 2) {
                val on = annEnabled[k] ?: true
                val sel = k == selKey
                g.method_25294(px + 12, y, px + pw - 12, y + 20, if (sel) -13422550 else -14803422)
                TUi.t(g, field_22793, "§f$label", px + 18, y + 6, 0xFFFFFF)
                val txt = annText[k]
                // A blank text shows a default marker. Otherwise colour codes are stripped and the
                // text is shortened to fit 140 pixels.
                val preview = if (txt.isNullOrBlank()) "§8(ค่าเริ่มต้น)" else "§8" + trim(TColor.strip(txt), 140)
                TUi.t(g, field_22793, preview, px + 150, y + 6, 0xFFFFFF)
                button(g, mouseX, mouseY, px + pw - 66, y + 2, 42, 16,
                    if (on) "§aON" else "§7OFF",
                    if (on) -1154581190 else -1152035489, -7816312) { annEnabled[k] = !on }
                // The row hit spans px+12 to px+368 and does not overlap the ON/OFF button, which
                // starts at px+374.
                hits.add(Hit(px + 12, y, pw - 84, 20) { selectKey(k) })
            }
            y += 22
        }
        g.method_44380()
        // Drops the hits of rows not fully inside top..bottom, so a half-hidden row cannot be
        // clicked.
        keepWhole(rowsFrom, top, bottom)
        annBar.render(g, px + pw - 11, top, bottom - top, mouseX, mouseY)
        TUi.t(g, field_22793, "§7แก้: §f${labelOf(selKey)} §8· ว่าง=ค่าเริ่มต้น", px + 14, py + ph - 64, 0xAAAAAA)
        editField.render(g, field_22793)
    }

    private fun keepWhole(from: Int, top: Int, bottom: Int) {
        // Hits before index `from` are always kept. For example, a row hit with y = top - 10 fails
        // `h.y >= top` and is removed.
        val kept = hits.filterIndexed { i, h -> i < from || (h.y >= top && h.y + h.h <= bottom) }
        hits.clear(); hits.addAll(kept)
    }

    /**
     * The current text is stored under the old key before switching; the field is then refilled
     * and focused for the new key.
     */
    private fun selectKey(k: String) {
        annText[selKey] = editField.text
        selKey = k
        editField.text = annText[k] ?: ""
        editField.focused = true
    }

    /**
     * Falls back to the raw key when it is not in ANNOUNCE.
     */
    private fun labelOf(k: String) = ANNOUNCE.firstOrNull { it.first == k }?.second ?: k

    private fun arenaTab(g: class_332, mouseX: Int, mouseY: Int) {
        button(g, mouseX, mouseY, px + pw - 108, py + 46, 96, 16, "§f+ New Arena", -1156470221, -11141257) {
            // The screen adds no row itself. A new row appears only once the arenas array in
            // globals contains it.
            GardaRenClient.send("adminAddArena", """{"id":""}""")
        }
        TUi.t(g, field_22793, "§7ยืนตรงจุด แล้วกด Set (สนามใช้ร่วมทุกทัวร์)", px + 14, py + 50, 0xAAAAAA)
        // Read from adminJson on every frame, so arena and point states refresh as soon as that
        // object changes.
        val g2 = globals()
        val arenas = g2?.getAsJsonArray("arenas")
        val top = py + 66
        val bottom = py + ph - 52
        // Rows are 24 pixels apart. The view is (ph - 52) - 66 = 174 pixels tall.
        arenaScroll = arenaBar.tick((arenas?.size() ?: 0) * 24, bottom - top)

        val rowsFrom = hits.size
        g.method_44379(px + 6, top, px + pw - 6, bottom)
        var y = top - arenaScroll
        arenas?.forEach { el ->
            val a = el.asJsonObject
            val id = a.get("id").asInt
            val p1 = a.getAsJsonObject("pos1")?.get("set")?.asBoolean ?: false
            val p2 = a.getAsJsonObject("pos2")?.get("set")?.asBoolean ?: false
            // The same visibility test as the announcement rows, measured with 22 here although
            // the drawn rows are 20 tall.
            if (y + 22 > top - 2 && y < bottom + 2) {
            GameUi.soft(g, px + 12, y, px + pw - 12, y + 20, -14803422)
            TUi.t(g, field_22793, "§fArena $id", px + 18, y + 6, 0xFFFFFF)
            // P1 and P2 show "OK" when that position's "set" flag is true; a click sends a request
            // for slot 1 or 2 of this arena.
            button(g, mouseX, mouseY, px + 72, y + 2, 74, 16, if (p1) "§aP1 OK" else "§7Set P1", if (p1) -1154581190 else -1148688862, -2250172) {
                GardaRenClient.send("adminSetArena", """{"id":"","arena":$id,"slot":1}""")
            }
            button(g, mouseX, mouseY, px + 150, y + 2, 74, 16, if (p2) "§aP2 OK" else "§7Set P2", if (p2) -1154581190 else -1148688862, -2250172) {
                GardaRenClient.send("adminSetArena", """{"id":"","arena":$id,"slot":2}""")
            }
            button(g, mouseX, mouseY, px + pw - 62, y + 2, 40, 16, "§cDel", -1144254191, -39322) {
                GardaRenClient.send("adminDelArena", """{"id":"","arena":$id}""")
            }
            }
            y += 24
        }
        g.method_44380()
        keepWhole(rowsFrom, top, bottom)
        arenaBar.render(g, px + pw - 11, top, bottom - top, mouseX, mouseY)

        // The two point buttons show "OK" from the "set" flags of "readyRoom" and
        // "spectatorPoint"; a missing object counts as not set.
        val readySet = g2?.getAsJsonObject("readyRoom")?.get("set")?.asBoolean ?: false
        val specSet = g2?.getAsJsonObject("spectatorPoint")?.get("set")?.asBoolean ?: false
        val by = py + ph - 46
        button(g, mouseX, mouseY, px + 14, by, 116, 16,
            if (readySet) "§aReady Room OK" else "§7Set Ready Room",
            if (readySet) -1154581190 else -1155373432, -12277027) {
            GardaRenClient.send("adminSetPoint", """{"id":"","point":"ready"}""")
        }
        button(g, mouseX, mouseY, px + 136, by, 116, 16,
            if (specSet) "§aSpectator OK" else "§7Set Spectator",
            if (specSet) -1154581190 else -1155373432, -12277027) {
            GardaRenClient.send("adminSetPoint", """{"id":"","point":"spectator"}""")
        }
    }

    private fun soundTab(g: class_332, mouseX: Int, mouseY: Int) {
        TUi.t(g, field_22793, trim("§7กด Pick เพื่อค้นหาเสียง หรือพิมพ์ id เอง (ว่าง = ปิดเสียงนั้น)", pw - 28), px + 14, py + 47, 0xAAAAAA)
        val labels = listOf("§aชนะ (Win)", "§cแพ้ (Lose)", "§eเจอคู่ (Match)", "§bเริ่มสู้ (Start)")
        // Fields and labels pair by index, so `labels` must follow the order win, lose, turn,
        // start used in `soundFields`.
        soundFields.forEachIndexed { i, f ->
            val ry = py + 54 + i * 30
            // Centres the label against the 15-pixel field using field_22793.field_2000. With a
            // value of 9, the text sits at ry + 4.
            TUi.t(g, field_22793, trim(labels[i], 112), px + 14, ry + (15 - field_22793.field_2000) / 2 + 1, 0xFFFFFF)
            f.render(g, field_22793)
            val bx = px + 130 + f.w + 4
            button(g, mouseX, mouseY, bx, ry, 44, 15, "§fPick", -1154189096, -8408321) {
                // SoundPickScreen gets this screen and the current trimmed id. Its callback writes
                // the chosen id straight into this field.
                class_310.method_1551().method_1507(SoundPickScreen(this, f.text.trim(), 1f, 1f) { f.text = it })
            }
            button(g, mouseX, mouseY, bx + 48, ry, 44, 15, "§fTest", -1152035489, -6710870) {
                SoundPreview.play(f.text.trim())
            }
        }
        TUi.t(g, field_22793, trim("§8เจอคู่ = ตอนการ์ด Ready ขึ้นในเมนู G", pw - 28), px + 14, py + 178, 0x888888)
        TUi.t(g, field_22793, trim("§8Test = ฟังเฉพาะคุณ · ต้องกด Save ถึงจะมีผลกับผู้เล่น", pw - 28), px + 14, py + 190, 0x888888)
    }

    private fun scheduleTab(g: class_332, mouseX: Int, mouseY: Int) {
        // open
        val on1 = annEnabled["registerOpen"] ?: true
        // Both schedule toggles use the same `annEnabled` map as the Announce tab, under the keys
        // "registerOpen" and "registerReminder".
        TUi.t(g, field_22793, "§aเปิดรับสมัคร §7(ประกาศทั้งเซิร์ฟเป็นระยะ)", px + 14, py + 50, 0xFFFFFF)
        button(g, mouseX, mouseY, px + pw - 58, py + 48, 42, 16,
            if (on1) "§aON" else "§7OFF", if (on1) -1154581190 else -1152035489, -7816312) {
            annEnabled["registerOpen"] = !on1
        }
        TUi.t(g, field_22793, "§7ทุก", px + 14, py + 68, 0xAAAAAA)
        openIntervalF.render(g, field_22793)
        TUi.t(g, field_22793, "§7นาที §8(เวลาจริง xx:00 / xx:30)", px + 124, py + 68, 0xAAAAAA)
        openTextF.render(g, field_22793)
        // reminder
        val on2 = annEnabled["registerReminder"] ?: true
        TUi.t(g, field_22793, "§bเตือนผู้สมัคร §7(เฉพาะคนที่สมัคร)", px + 14, py + 134, 0xFFFFFF)
        button(g, mouseX, mouseY, px + pw - 58, py + 132, 42, 16,
            if (on2) "§aON" else "§7OFF", if (on2) -1154581190 else -1152035489, -7816312) {
            annEnabled["registerReminder"] = !on2
        }
        TUi.t(g, field_22793, "§7ทุก", px + 14, py + 152, 0xAAAAAA)
        remindIntervalF.render(g, field_22793)
        TUi.t(g, field_22793, "§7นาที §8(เวลาจริง xx:00)", px + 124, py + 152, 0xAAAAAA)
        remindTextF.render(g, field_22793)
        TUi.t(g, field_22793, "ตัวแปร: {name} {start} {end} · ว่าง = ข้อความค่าเริ่มต้น", px + 14, py + 196, 0x888888)
    }

    /**
     * Flushes all three text fields into `annText` first; otherwise the latest edits would be
     * missing from the JSON.
     */
    private fun save() {
        annText[selKey] = editField.text
        annText["registerOpen"] = openTextF.text
        annText["registerReminder"] = remindTextF.text
        val ann = JsonObject()
        // Writes all 15 keys, each with a flag and a text. An empty text is kept as an empty
        // string.
        for (k in ANNOUNCE.map { it.first } + listOf("registerOpen", "registerReminder")) {
            ann.add(k, JsonObject().apply {
                addProperty("enabled", annEnabled[k] ?: true)
                addProperty("text", annText[k] ?: "")
            })
        }
        val sounds = JsonObject().apply {
            addProperty("win", winF.text.trim())
            addProperty("lose", loseF.text.trim())
            addProperty("yourTurn", turnF.text.trim())
            addProperty("start", startF.text.trim())
        }
        val json = JsonObject().apply {
            add("announcements", ann)
            add("sounds", sounds)
            // An interval that does not parse falls back to the default. For example, "abc" is
            // saved as 30 and "" as 60.
            addProperty("registerOpenInterval", openIntervalF.text.trim().toIntOrNull() ?: 30)
            addProperty("registerReminderInterval", remindIntervalF.text.trim().toIntOrNull() ?: 60)
        }.toString()
        GardaRenClient.send("adminSaveSettings", json)
        // Confirms the save to the local player through method_7353; nothing happens when
        // field_1724 is null.
        class_310.method_1551().field_1724?.method_7353(class_2561.method_43470("§6[Tournament] §aบันทึกตั้งค่าแล้ว"), true)
    }

    /**
     * Tabs have a fixed height of 15. The hit only sets `tab`, and the new tab draws on the next
     * frame.
     */
    private fun tabBtn(g: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, label: String, id: Int) {
        val active = tab == id
        TUi.btn(g, field_22793, x, y, w, 15, mx, my,
            if (active) -2056144 else -2010107824,
            if (active) -8408321 else -11180391,
            (if (active) "§f" else "§7") + label)
        hits.add(Hit(x, y, w, 15) { tab = id })
    }

    /**
     * Draws the button and registers its hit in the same call, so the clickable area always
     * matches what was drawn.
     */
    private fun button(g: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int, label: String, base: Int, bright: Int, act: () -> Unit) {
        TUi.btn(g, field_22793, x, y, w, h, mx, my, base, bright, label)
        hits.add(Hit(x, y, w, h, act))
    }

    /**
     * Removes one character at a time until the text plus "…" fits. If nothing fits, only "…" is
     * returned.
     */
    private fun trim(s: String, maxW: Int): String {
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727(t + "\u2026") > maxW) t = t.dropLast(1)
        return "$t\u2026"
    }

    private val hits = ArrayList<Hit>()
    /**
     * A screen rectangle and the action run when a left click lands inside it (right and bottom
     * edges excluded).
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    /**
     * The Arenas tab has no text fields, so it gets an empty list.
     */
    private fun activeFields() = when (tab) {
        0 -> listOf(editField)
        2 -> soundFields
        3 -> listOf(openIntervalF, remindIntervalF, openTextF, remindTextF)
        else -> emptyList()
    }

    /**
     * For the left button, the visible tab's scrollbar is checked first. Then every active field
     * gets the click, and finally the first matching hit runs.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (tab == 0 && annBar.clicked(mouseX, mouseY)) return true
            if (tab == 1 && arenaBar.clicked(mouseX, mouseY)) return true
            activeFields().forEach { it.click(mouseX, mouseY) }
            for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
                TournamentSounds.click(); h.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Tabs 0 and 1 take the wheel wherever the pointer is; other tabs pass it on.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hh: Double, v: Double): Boolean {
        if (tab == 0) { annBar.wheel(v); return true }
        if (tab == 1) { arenaBar.wheel(v); return true }
        return super.method_25401(mouseX, mouseY, hh, v)
    }

    /**
     * Both bars get the drag whatever tab is shown; it is consumed when either reports true.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (annBar.dragged(mouseY) || arenaBar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // release both bars, even when the first one was being dragged
        val a = annBar.released()
        val b = arenaBar.released()
        if (a || b) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Stops at the first active field that takes the character.
     */
    override fun method_25400(c: Char, modifiers: Int): Boolean {
        if (activeFields().any { it.charTyped(c) }) return true
        return super.method_25400(c, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // keyCode 256 leaves for TournamentEditScreen before any field sees the key.
        if (keyCode == 256) { class_310.method_1551().method_1507(TournamentEditScreen()); return true }
        if (activeFields().any { it.keyPressed(keyCode) }) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Goes to the same TournamentEditScreen as Back and keyCode 256.
     */
    override fun method_25419() {
        class_310.method_1551().method_1507(TournamentEditScreen())
    }
}
