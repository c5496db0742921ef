/*
 * Draws a centered admin panel with two tabs listing the NPC and quest definitions held in
 * data.config, and turns presses into edits of those lists or packets to the server. Rendering and
 * the press handler each work out the same geometry from px, py and the shared scroller bar, so
 * the tab, footer and row rectangles must stay identical in both. Adding or picking a row stores
 * its id in NpcNav and opens NpcEditScreen or NpcQuestScreen with this screen as parent. Deletions
 * change only the local config until Save sends the whole config as JSON.
 */
package dev.dalvomex.client

import com.google.gson.Gson
import dev.dalvomex.config.NpcAdminData
import dev.dalvomex.config.NpcDef
import dev.dalvomex.config.NpcQuestDef
import dev.dalvomex.network.NpcAdminSavePayload
import dev.dalvomex.network.NpcCapturePayload
import dev.dalvomex.network.NpcKillPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class NpcAdminScreen(val data: NpcAdminData) : class_437(class_2561.method_43470("NPC Admin")) {
    private var tab = NpcNav.mainTab   // 0 = NPC, 1 = Quest — remembers between screens
    /**
     * Drawn above the footer. It is set right after the kill or save packet is sent, not on any
     * reply, and stays until this screen is left.
     */
    private var status = ""

    private val pw = 420
    private val ph = 258
    /**
     * These getters recompute on every read, so the panel stays centered after a resize; for
     * example, with field_22789 = 854, px = (854 - 420) / 2 = 217.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    init {
        // share menu/quest lists through NpcNavData
        NpcNavData.menus = data.menus
        // This snapshot of id/name pairs is taken once, at construction, so quests added or
        // renamed later reach NpcNavData only when a new NpcAdminScreen is built.
        NpcNavData.quests = data.config.quests.map { it.id to it.name }
    }

    fun saveToServer() {
        // Sends the entire config rather than a diff, so every pending add, edit and delete goes
        // out together.
        ClientPlayNetworking.send(NpcAdminSavePayload(gson.toJson(data.config)))
    }

    fun capture(kind: String, targetId: String, index: Int = 0) {
        // Carries the full config JSON along with kind, targetId and index, so the request
        // includes edits that have not been saved yet.
        ClientPlayNetworking.send(NpcCapturePayload(kind, targetId, index, gson.toJson(data.config)))
    }

    fun kill(defId: String) {
        ClientPlayNetworking.send(NpcKillPayload(defId))
    }

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        npcPanel(g, px, py, pw, ph)
        // ESC hint
        g.method_51433(field_22793, "‹ ESC", px + 10, py + 7, 0x8A8A92, false)
        // title
        GameUi.title(g, field_22793, "NPC ADMIN", px + pw / 2, py + 7 - 4)
        // tabs
        val tabs = listOf("NPCs", "Quests")
        tabs.forEachIndexed { i, n ->
            val tx = px + 10 + i * 82; val on = tab == i
            // Tab i sits at px + 10 + 82 * i and is 78 wide, leaving a 4 px gap; the press handler
            // tests the same rectangles.
            val hov = hit(mx, my, tx, py + 26, 78, 14)
            val bg = if (on) 0xCC40352A.toInt() else if (hov) 0x8840352A.toInt() else 0xFF1E1E22.toInt()
            g.method_25296(tx, py + 26, tx + 78, py + 40, bg, npcDarker(bg))
            if (on) g.method_25294(tx, py + 39, tx + 78, py + 40, 0xBBE1A04D.toInt())
            g.method_25300(field_22793, "§f$n", tx + 39, py + 29, 0xFFFFFF)
        }
        if (tab == 0) renderNpcs(g, mx, my) else renderQuests(g, mx, my)
        if (status.isNotBlank()) g.method_25300(field_22793, status, px + pw / 2, py + ph - 44, 0xFFFFFF)
        // footer
        npcBtn(g, px + 10, py + ph - 28, 100, 18, "§b+ Add", 0x99113355.toInt(), 0xCC2244AA.toInt(), mx, my)
        // The press handler repeats these footer rectangles exactly. The middle button is
        // centered, for example at x = px + (420 - 130) / 2 = px + 145.
        npcBtn(g, px + (pw - 130) / 2, py + ph - 28, 130, 18, "§c⟳ Kill/Resync All", 0x99553311.toInt(), 0xCCAA6622.toInt(), mx, my)
        npcBtn(g, px + pw - 110, py + ph - 28, 100, 18, "§a✔ Save", 0x99115533.toInt(), 0xCC22AA44.toInt(), mx, my)
        super.method_25394(g, mx, my, pt)
    }

    private fun renderNpcs(g: class_332, mx: Int, my: Int) {
        g.method_25303(field_22793, "§7NPC ทั้งหมด §f${data.config.npcs.size} §7ตัว — คลิกเพื่อแก้ไข", px + 10, py + 44, 0xFFFFFF)
        val list = data.config.npcs
        beginList(g, list.size)
        // The loop runs 0..maxVisible inclusive, which is 8 rows for a 7-row viewport. When
        // bar.subPx shifts the rows up, the partly shown next row is still drawn and then cut off
        // at the viewport edge.
        for (i in 0..maxVisible) {
            val idx = i + bar.firstRow
            if (idx >= list.size) break
            val n = list[idx]; val ry = listY + i * (rowH + 2) - bar.subPx
            // Hover requires wholeRow, so a row cut by the viewport edge neither highlights nor
            // shows the ✖; the press handler applies the same test.
            val hov = wholeRow(ry) && hit(mx, my, px + 10, ry, pw - 28, rowH)
            GameUi.soft(g, px + 10, ry, px + pw - 18, ry + rowH, if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            if (hov) g.method_25294(px + 10, ry, px + 10 + 2, ry + rowH, 0xFFF2C94C.toInt())
            // Names are converted from '&' to '§' formatting codes for display only; the stored
            // name is unchanged.
            g.method_25303(field_22793, n.name.replace('&', '§'), px + 16, ry + 6, 0xFFFFFF)
            val sp = if (n.home != null) "§aวางแล้ว" else "§8ยังไม่วาง"
            g.method_25303(field_22793, "$sp §7| skin: §f${n.skin.ifBlank { "-" }}${if (n.slim) " §7(slim)" else ""}", px + 170, ry + 6, 0xFFFFFF)
            if (hov) g.method_25303(field_22793, "§c✖", px + pw - 34, ry + 6, 0xFFFFFF)
        }
        endList(g, mx, my)
        if (list.isEmpty()) g.method_25303(field_22793, "§8ยังไม่มี NPC — กด + Add", px + 16, listY + 6, 0xFFFFFF)
    }

    // Shared draggable scroller for both tabs; fixed viewport, buttons stay visible.
    private val rowH = 20
    private val maxVisible = 7
    private val listY get() = py + 56
    private val listBottom get() = listY + maxVisible * (rowH + 2)
    /**
     * The 7 and 22 here match maxVisible and the row pitch rowH + 2 used in the loops.
     */
    private val bar = GridScroller(1, 7, 22)

    /**
     * Example: listY = py + 56 and listBottom = py + 210. With subPx = 5, row 0 starts at py + 51
     * and row 7 ends at py + 225, so both fail and only rows 1 to 6 count as whole.
     */
    private fun wholeRow(ry: Int) = ry >= listY && ry + rowH <= listBottom

    private fun beginList(g: class_332, size: Int) {
        bar.update(size)
        // bar.update runs before the row loop so that firstRow and subPx reflect the current size.
        // The rectangle given to method_44379 is the viewport the rows are cut to, and endList
        // closes it with method_44380 before drawing the bar outside it.
        g.method_44379(px + 10, listY, px + pw - 10, listBottom)
    }

    private fun endList(g: class_332, mx: Int, my: Int) {
        g.method_44380()
        bar.render(g, px + pw - 14, listY, maxVisible * (rowH + 2), mx, my)
    }

    private fun renderQuests(g: class_332, mx: Int, my: Int) {
        g.method_25303(field_22793, "§7เควสทั้งหมด §f${data.config.quests.size} §7— คลิกเพื่อแก้ไข", px + 10, py + 44, 0xFFFFFF)
        val list = data.config.quests
        beginList(g, list.size)
        for (i in 0..maxVisible) {
            val idx = i + bar.firstRow
            if (idx >= list.size) break
            val q = list[idx]; val ry = listY + i * (rowH + 2) - bar.subPx
            val hov = wholeRow(ry) && hit(mx, my, px + 10, ry, pw - 28, rowH)
            GameUi.soft(g, px + 10, ry, px + pw - 18, ry + rowH, if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            if (hov) g.method_25294(px + 10, ry, px + 10 + 2, ry + rowH, 0xFFF2C94C.toInt())
            g.method_25303(field_22793, "§f${q.name}", px + 16, ry + 6, 0xFFFFFF)
            // Shows how many steps and rewards the quest has, plus a tag when repeatDaily is set.
            g.method_25303(field_22793, "§7${q.steps.size} ขั้น | รางวัล ${q.rewards.size}" + (if (q.repeatDaily) " §e(รายวัน)" else ""), px + 190, ry + 6, 0xFFFFFF)
            if (hov) g.method_25303(field_22793, "§c✖", px + pw - 34, ry + 6, 0xFFFFFF)
        }
        endList(g, mx, my)
        if (list.isEmpty()) g.method_25303(field_22793, "§8ยังไม่มีเควส — กด + Add", px + 16, listY + 6, 0xFFFFFF)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Scrolling is consumed wherever the pointer is and whichever tab is shown, because one
        // scroller serves both lists.
        bar.scrolled(v); return true
    }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
        // The bar gets first claim on the drag; the base class sees it only when dragged returns
        // false, and the release handler below follows the same rule.
        if (bar.dragged(my)) return true; return super.method_25403(mx, my, b, dx, dy)
    }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        if (bar.released()) return true; return super.method_25406(mx, my, b)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // Only button 0 acts here. The scrollbar is tested before the tabs, footer and rows, so a
        // press on it never selects a row.
        if (button != 0) return super.method_25402(mx, my, button)
        if (bar.clicked(mx, my)) return true
        // The tab test also writes NpcNav.mainTab and calls bar.reset, so the other list starts
        // unscrolled.
        val ix = mx.toInt(); val iy = my.toInt()
        // tabs
        for (i in 0..1) { val tx = px + 10 + i * 82; if (hit(ix, iy, tx, py + 26, 78, 14)) { NpcSounds.click(); tab = i; NpcNav.mainTab = i; bar.reset(); return true } }
        // add
        if (hit(ix, iy, px + 10, py + ph - 28, 100, 18)) {
            NpcSounds.click()
            if (tab == 0) {
                // The new definition is appended before the editor opens, so it stays in the list
                // even if the editor is left untouched; it reaches the server only on Save.
                val n = NpcDef(); data.config.npcs.add(n)
                NpcNav.npcId = n.id
                class_310.method_1551().method_1507(NpcEditScreen(this, n)); return true
            } else {
                val q = NpcQuestDef(); data.config.quests.add(q)
                NpcNav.questId = q.id
                class_310.method_1551().method_1507(NpcQuestScreen(this, q)); return true
            }
        }
        // kill + resync all spawned NPCs (empty id = all)
        if (hit(ix, iy, px + (pw - 130) / 2, py + ph - 28, 130, 18)) {
            NpcSounds.click(); kill(""); status = "§eเคลียร์ NPC ทั้งหมด + รีสปอวน์..."
            return true
        }
        // save
        if (hit(ix, iy, px + pw - 110, py + ph - 28, 100, 18)) {
            NpcSounds.click(); saveToServer(); status = "§aส่งบันทึกแล้ว"; return true
        }
        // rows: click body = edit, click ✖ = delete
        val list = (if (tab == 0) data.config.npcs else data.config.quests)
        for (i in 0..maxVisible) {
            val idx = i + bar.firstRow
            if (idx >= list.size) break
            val ry = listY + i * (rowH + 2) - bar.subPx
            if (!wholeRow(ry) || iy !in ry..(ry + rowH)) continue
            // The ✖ zone (px + pw - 40 to px + pw - 18) lies inside the edit zone, so it must be
            // tested first. Removal is immediate, has no confirmation, and changes only the local
            // list.
            if (ix in (px + pw - 40)..(px + pw - 18)) { NpcSounds.click(); list.removeAt(idx); return true }
            if (ix in (px + 10)..(px + pw - 18)) {
                NpcSounds.click()
                // The editors get this screen as parent, and NpcNav keeps the chosen id.
                if (tab == 0) { val n = data.config.npcs[idx]; NpcNav.npcId = n.id; class_310.method_1551().method_1507(NpcEditScreen(this, n)) }
                else { val q = data.config.quests[idx]; NpcNav.questId = q.id; class_310.method_1551().method_1507(NpcQuestScreen(this, q)) }
                return true
            }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25404(key: Int, scan: Int, mods: Int): Boolean {
        // 256 is GLFW's Escape key code. It plays the close sound, clears NpcNav and closes by
        // setting no screen.
        if (key == 256) { NpcSounds.close(); NpcNav.reset(); class_310.method_1551().method_1507(null); return true }
        return super.method_25404(key, scan, mods)
    }

    override fun method_25421(): Boolean = false
    /**
     * A single Gson instance is shared by the send methods; being internal, it is also reachable
     * from elsewhere in the module.
     */
    companion object { internal val gson: Gson = Gson() }
}
