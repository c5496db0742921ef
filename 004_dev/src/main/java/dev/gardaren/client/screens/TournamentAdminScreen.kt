/*
 * Draws a centered admin panel that lists the tournaments in TournamentClientState.adminJson and
 * gives each row buttons that either send admin commands through GardaRenClient.send or put a JSON
 * draft in TournamentClientState.editing and open TournamentEditScreen. Each render rebuilds the
 * hits list, and the click handler tests the mouse against that list, so only the buttons drawn in
 * the last frame can be clicked. Cancelling takes two clicks: the first stores the row id in
 * pendingCancel, and the second on the same row sends adminCancel.
 */
package dev.gardaren.client.screens

import com.google.gson.JsonObject

import dev.gardaren.client.GardaRenClient
import dev.gardaren.client.TColor
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** รายการทัวร์นาเมนต์ + ปุ่มหลัก: +New, Start, Prep, Cancel, Del, Edit */
@Environment(EnvType.CLIENT)
class TournamentAdminScreen : class_437(class_2561.method_43470("Tournament Admin")) {
    /**
     * A clickable rectangle in screen pixels and the action it runs; the right and bottom edges
     * are exclusive.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()
    private val pw = 360; private val ph = 250
    /**
     * The panel is recentred on every access from the current screen size, e.g. width 480 gives px
     * = (480 - 360) / 2 = 60.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    /** id ของทัวร์นาเมนต์ที่กำลังรอยืนยันการยกเลิก (กดครั้งแรก = ขอยืนยัน) */
    private var pendingCancel: String? = null

    /**
     * Drops any half-finished cancel confirmation.
     */
    fun refresh() { pendingCancel = null }

    override fun method_25421() = false

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        // Clearing here keeps the hit areas matched to this frame, so rows that have disappeared
        // cannot still be clicked.
        hits.clear()
        TUi.panel(context, px, py, pw, ph)
        GameUi.title(context, field_22793, "TOURNAMENT ADMIN", px + pw / 2, py + 4)
        // This button is registered before the empty-list check, so it also works when no
        // tournaments exist.
        button(context, mouseX, mouseY, px + pw - 82, py + 6, 74, 16, "§f+ New", 0xBB11AA33.toInt(), 0xFF55FF77.toInt()) {
            // A new draft starts from these default settings.
            TournamentClientState.editing = JsonObject().apply {
                addProperty("name", "Valnorix Cup"); addProperty("battleType", "SINGLE")
                addProperty("teamMode", "BEST4"); addProperty("levelMode", 50)
                addProperty("prepMinutes", 10); addProperty("checkinLeadMinutes", 30)
                addProperty("walkoverMinutes", 5); addProperty("disconnectMode", "FORFEIT")
                addProperty("itemUseMode", "OFF"); addProperty("noShowExtraMinutes", 2)
                addProperty("noChampionKeepEmpty", false)
            }
            class_310.method_1551().method_1507(TournamentEditScreen())
        }
        val tournaments = TournamentClientState.adminJson?.getAsJsonArray("tournaments")
        if (tournaments == null || tournaments.size() == 0) {
            TUi.c(context, field_22793, "§7ยังไม่มีทัวร์ — กด §f+ New", px + pw / 2, py + ph / 2, 0xAAAAAA)
            // When the list is missing or empty, only the hint is drawn and the method returns
            // early, still calling super.
            super.method_25394(context, mouseX, mouseY, delta); return
        }
        var y = py + 30
        for (t in tournaments) {
            val o = t.asJsonObject
            // Rows are 28px tall on a 32px pitch starting at py + 30, and a row is drawn only
            // while y <= py + 214; that allows offsets 30, 62, 94, 126, 158 and 190, so at most
            // six rows show.
            if (y + 30 > py + ph - 6) break
            val nm = o.get("name")?.asString ?: "?"; val id = o.get("id")?.asString ?: ""; val state = o.get("state")?.asString ?: ""
            val cnt = o.getAsJsonArray("registered")?.size() ?: 0
            GameUi.soft(context, px + 10, y, px + pw - 10, y + 28, 0xFF1E1E22.toInt())
            context.method_25294(px + 10, y, px + 12, y + 28, 0xFFF2C94C.toInt())
            // clip ด้วยพิกเซลให้ไม่ทับกัน
            val maxW = pw - 200
            TUi.tT(context, field_22793, TColor.toText(TColor.clipRaw(nm, maxW, field_22793)), px + 18, y + 5, 0xFFFFFF)
            val startTime = o.get("startTime")?.asString ?: "-"
            TUi.t(context, field_22793,
                TColor.clipRaw("§7[$state] §8· §f$cnt §7คน §8· §7$startTime", maxW, field_22793), px + 18, y + 16, 0xFFFFFF)
            // Actions: Prep, Start, Edit / Cancel, Del (แถวสอง)
            button(context, mouseX, mouseY, px + pw - 166, y + 2, 50, 12, "§ePrep", 0xBB8A5A1E.toInt(), 0xFFE7B75A.toInt()) {
                // Prep sends the same message as Start Now with an extra prep flag.
                GardaRenClient.send("adminForceStart", "{\"id\":\"$id\",\"prep\":true}")
            }
            button(context, mouseX, mouseY, px + pw - 114, y + 2, 62, 12, "§aStart Now", 0xBB11994D.toInt(), 0xFF66E6A0.toInt()) {
                GardaRenClient.send("adminForceStart", "{\"id\":\"$id\"}")
                val player = class_310.method_1551().field_1724
                player?.method_7353(class_2561.method_43470("§6[Tournament] §aForce-start ส่งแล้ว"), true)
            }
            button(context, mouseX, mouseY, px + pw - 50, y + 2, 40, 12, "§fEdit", 0xBB3478D8.toInt(), 0xFF7FB2FF.toInt()) {
                // A deep copy lets the editor change the draft without changing the listed object.
                TournamentClientState.editing = o.deepCopy()
                class_310.method_1551().method_1507(TournamentEditScreen())
            }
            // Only the row whose id matches shows Confirm?, and pressing Cancel on another row
            // moves the pending confirmation there.
            val ask = pendingCancel == id
            button(context, mouseX, mouseY, px + pw - 114, y + 15, 62, 12, if (ask) "§fConfirm?" else "§eCancel",
                if (ask) 0xBBCC3333.toInt() else 0xBB6A5A2A.toInt(), 0xFFE0B060.toInt()) {
                if (ask) { GardaRenClient.send("adminCancel", "{\"id\":\"$id\"}"); pendingCancel = null }
                else pendingCancel = id
            }
            button(context, mouseX, mouseY, px + pw - 50, y + 15, 40, 12, "§cDel", 0xBBCC1111.toInt(), 0xFFFF6666.toInt()) {
                // Delete is sent at once, with no confirmation step.
                GardaRenClient.send("adminDelete", "{\"id\":\"$id\"}")
            }
            y += 32
        }
        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun button(c: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int, label: String, base: Int, bright: Int, act: () -> Unit) {
        // Drawing and registering happen together, so each visible button has exactly one hit
        // area.
        TUi.btn(c, field_22793, x, y, w, h, mx, my, base, bright, label); hits.add(Hit(x, y, w, h, act))
    }
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled, and the first registered match wins if areas overlap. A
        // hit plays a click, runs the action and consumes the event.
        if (button == 0) hits.firstOrNull { mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h }?.let {
            TournamentSounds.click(); it.action(); return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Closing sets no screen instead of returning to a parent screen.
     */
    override fun method_25419() { class_310.method_1551().method_1507(null as class_437?) }
}
