/*
 * Edits the dialogue pages of one NPC in a panel, with a scrollable page list on the left and, for
 * the selected page, three line fields and up to four choice rows on the right. A toggle switches
 * between the npc.pages and npc.postTourPages lists. Every toggle, page switch, add, delete or
 * navigation first calls applyFields, so typed text is written into the page being left before
 * selected changes. The draw and click methods each recompute the same row geometry from
 * pageBar.firstRow and pageBar.subPx, so any layout change must be made in both. Opening a choice
 * passes this screen to NpcChoiceScreen and stores the page and choice indexes in NpcNav.
 */
package dev.dalvomex.client

import dev.dalvomex.config.NpcChoice
import dev.dalvomex.config.NpcDef
import dev.dalvomex.config.NpcPage
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class NpcDialogueScreen(private val parent: NpcEditScreen, private val npc: NpcDef) :
    class_437(class_2561.method_43470("Dialogue")) {

    // First-time ↔ Post-tour toggle edits either npc.pages or npc.postTourPages.
    private var postTour = false
    /**
     * Indexes whichever list pages() returns. It is reset to 0 on toggle and clamped after a
     * delete, and page() yields null when it is out of range.
     */
    private var selected = 0           // index of page being edited
    private val pageBar = GridScroller(1, 9, 20)  // page list scrollbar (sub-row smooth)
    /**
     * Holds exactly three fields after each widget build, and loadPage and applyFields index them
     * 0..2.
     */
    private val lineFields = mutableListOf<class_342>()
    private var status = ""

    /**
     * Set on construction and cleared only in the key handler that returns to parent.
     */
    init { NpcNav.dialogueOpen = true }

    private val pw = 460; private val ph = 270
    /**
     * px and py are getters, so the panel recentres whenever the screen size changes.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    private val leftW = 130; private val rowH = 18; private val maxVisible = 9
    /**
     * With 9 rows of 18+2 px, the visible list spans 180 px down from here.
     */
    private val listY get() = py + 46

    private fun pages(): MutableList<NpcPage> =
        if (postTour) npc.postTourPages else npc.pages
    private fun page(): NpcPage? = pages().getOrNull(selected)

    override fun method_25426() {
        super.method_25426()
        // Widget building can run more than once. Without this clear the list would grow and
        // indexes 0..2 would point at stale fields.
        lineFields.clear()
        for (i in 0 until 3) {
            val e = class_342(field_22793, px + leftW + 24, py + 62 + i * 22, pw - leftW - 40, 14,
                class_2561.method_43470(""))
            // Each field accepts at most 300 characters.
            e.method_1880(300); method_37063(e); lineFields.add(e)
        }
        loadPage()
    }

    private fun loadPage() {
        val p = page()
        // Missing lines become empty fields, so a one-line page leaves fields 2 and 3 blank. With
        // no page, all three fields are cleared.
        for (i in 0 until 3) lineFields[i].method_1852(p?.lines?.getOrNull(i) ?: "")
    }

    /** Save line fields into the current page (called before switching). */
    fun applyFields() {
        val p = page() ?: return
        // Blank fields are dropped rather than saved as empty lines, so text in fields 1 and 3
        // saves as a two-line list.
        p.lines = lineFields.mapNotNull { it.method_1882().trim().ifBlank { null } }.toMutableList()
        // A page always keeps at least one line, so all-blank fields save as "...".
        if (p.lines.isEmpty()) p.lines.add("...")
    }

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        method_25420(g, mx, my, pt)
        npcPanel(g, px, py, pw, ph)
        g.method_51433(field_22793, "‹ Back", px + 10, py + 7, 9079442, false)
        g.method_25300(field_22793, "Dialogue — ${npc.name.replace('&', '§')}",
            px + pw / 2, py + 7, 16777215)
        // Mode toggle (top-right): edits First-time or Post-tour page list.
        npcBtn(g, px + pw - 104, py + 5, 92, 14, if (postTour) "Post-tour" else "First-time",
            -1722469615, -861247966, mx, my)

        // LEFT: page list
        g.method_25303(field_22793, "§7หน้า (คลิกเลือก)", px + 12, py + 30, 16777215)
        g.method_25294(px + leftW + 12, py + 26, px + leftW + 13, py + ph - 36, 872415231)
        // Given the page count every frame, so the scroll range follows adds and deletes.
        pageBar.update(pages().size)
        val listBottom = listY + maxVisible * (rowH + 2)
        g.method_44379(px + 12, listY, px + 12 + leftW - 6, listBottom)
        // 0..maxVisible draws ten rows, one more than fit, so the row sliding in by subPx pixels
        // still shows; the scissor set above clips it at the list edges.
        for (i in 0..maxVisible) {
            val idx = i + pageBar.firstRow
            if (idx >= pages().size) break
            val ry = listY + i * (rowH + 2) - pageBar.subPx
            val sel = idx == selected
            // Only rows wholly inside the list can hover or show the delete mark, which matches
            // the click handler ignoring partial rows.
            val fullyIn = ry >= listY && ry + rowH <= listBottom
            val hov = fullyIn && hit(mx, my, px + 12, ry, leftW - 6, rowH)
            val c = if (sel) -868207318 else if (hov) -14211284 else -14803422
            g.method_25296(px + 12, ry, px + 12 + leftW - 6, ry + rowH, c, npcDarker(c))
            val pg = pages()[idx]
            g.method_25303(field_22793, "§fหน้า ${idx + 1} §7(${pg.choices.size} ปุ่ม)", px + 18, ry + 5, 16777215)
            // The delete mark appears only when more than one page exists, so this list can never
            // be emptied.
            if (hov && pages().size > 1) g.method_25303(field_22793, "§c✖", px + leftW - 8, ry + 5, 16777215)
        }
        g.method_44380()
        pageBar.render(g, px + leftW + 7, listY, maxVisible * (rowH + 2), mx, my)
        npcBtn(g, px + 12, py + ph - 30, leftW - 6, 16, "§b+ Add Page", -1726925995, -870169430, mx, my)

        // RIGHT: selected page editor
        val p = page()
        if (p != null) {
            g.method_25303(field_22793, "§7ข้อความ NPC (สูงสุด 3 บรรทัด/หน้า):", px + leftW + 24, py + 48, 16777215)

            // Choice list for this page
            g.method_25303(field_22793, "§7ปุ่มตัวเลือกของหน้านี้ §8(คลิกแก้ไข)", px + leftW + 24, py + 134, 16777215)
            // Only the first four choices are drawn, and the add button refuses a fifth.
            p.choices.take(4).forEachIndexed { ci, c ->
                val cy = py + 146 + ci * 20
                val delX = px + pw - 34
                val rowRight = delX - 2
                // The hover area stops 2 px left of the X button, so the two never overlap.
                val chover = hit(mx, my, px + leftW + 24, cy, rowRight - (px + leftW + 24), 18)
                GameUi.soft(g, px + leftW + 24, cy, rowRight, cy + 18,
                    if (chover) -14211284 else -14803422)
                if (chover) g.method_25294(px + leftW + 24, cy, px + leftW + 24 + 2, cy + 18, 0xFFF2C94C.toInt())
                g.method_25303(field_22793, "§f${c.label.replace('&', '§')} §7(${c.actions.size})",
                    px + leftW + 30, cy + 5, 16777215)
                npcBtn(g, delX, cy + 1, 18, 16, "§cX", -1722478302, -861265340, mx, my)
            }
            npcBtn(g, px + leftW + 24, py + ph - 40, 110, 16, "§b+ Choice", -1726925995, -870169430, mx, my)
        }

        if (status.isNotBlank()) g.method_25303(field_22793, status, px + leftW + 140, py + ph - 36, 16777215)
        // Super draws last, so the text fields paint over the panel.
        super.method_25394(g, mx, my, pt)
    }

    override fun method_25421() = false

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // Wheel input always scrolls the page list and always reports handled, wherever the
        // pointer is.
        pageBar.scrolled(v); return true
    }

    override fun method_25403(mx: Double, my: Double, btn: Int, dx: Double, dy: Double): Boolean {
        // While pageBar is dragging, drag events go to it and not to the text fields.
        if (pageBar.dragged(my)) return true
        return super.method_25403(mx, my, btn, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, btn: Int): Boolean {
        if (pageBar.released()) return true
        return super.method_25406(mx, my, btn)
    }

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        if (btn != 0) return super.method_25402(mx, my, btn)
        // The scrollbar gets the click before any row hit test.
        if (pageBar.clicked(mx, my)) return true
        val mxi = mx.toInt(); val myi = my.toInt()

        if (hit(mxi, myi, px + pw - 104, py + 5, 92, 14)) {
            // applyFields runs before postTour flips, so the text lands in the list being left.
            NpcSounds.click(); applyFields(); postTour = !postTour; selected = 0
            pageBar.reset(); loadPage(); return true
        }

        // page list (pixel-accurate across the partially visible rows)
        val listBottom = listY + maxVisible * (rowH + 2)
        for (i in 0..maxVisible) {
            val idx = i + pageBar.firstRow
            if (idx >= pages().size) break
            val ry = listY + i * (rowH + 2) - pageBar.subPx
            // With subPx 7, the top row sits at listY-7 and cannot be clicked.
            if (ry < listY || ry + rowH > listBottom) continue   // skip the partial band
            if (myi !in ry..(ry + rowH)) continue
            if (mxi !in (px + 12)..(px + 12 + leftW - 6)) continue
            // A row spans px+12 to px+136, and clicks from px+116 onward delete, so the rightmost
            // 20 px act as the delete zone.
            if (mxi >= px + leftW - 14 && pages().size > 1) {
                NpcSounds.click(); applyFields(); pages().removeAt(idx)
                // applyFields has already saved into the old page. Example: deleting the selected
                // third of three pages leaves two pages, and selected clamps from 2 to 1.
                selected = selected.coerceIn(0, pages().size - 1); loadPage()
            } else {
                NpcSounds.click(); applyFields(); selected = idx; loadPage()
            }
            return true
        }
        if (hit(mxi, myi, px + 12, py + ph - 30, leftW - 6, 16)) {
            // New pages start with "...", satisfying the one-line rule that applyFields keeps.
            NpcSounds.click(); applyFields(); pages().add(NpcPage().also { it.lines.add("...") })
            selected = pages().size - 1; loadPage(); return true
        }

        // With no selected page the choice area is not drawn, so clicks fall through to super.
        val p = page() ?: return super.method_25402(mx, my, btn)

        // Choice rows: click (not the X) opens the choice editor; X deletes.
        p.choices.take(4).forEachIndexed { ci, _ ->
            val cy = py + 146 + ci * 20
            val delX = px + pw - 34
            if (hit(mxi, myi, delX, cy + 1, 18, 16)) {
                // This return leaves method_25402 itself from the inline lambda, so iteration
                // stops after the removal.
                NpcSounds.click(); p.choices.removeAt(ci); return true
            }
            if (hit(mxi, myi, px + leftW + 24, cy, delX - 2 - (px + leftW + 24), 18)) {
                NpcSounds.click()
                applyFields()      // don't drop unsaved page lines when switching
                // Stored alongside the choice object passed to NpcChoiceScreen.
                NpcNav.pageIndex = selected
                NpcNav.choiceIndex = ci
                class_310.method_1551().method_1507(NpcChoiceScreen(this, npc, p.choices[ci]))
                return true
            }
        }
        if (hit(mxi, myi, px + leftW + 24, py + ph - 40, 110, 16)) {
            // The limit matches the four drawn rows, and the status text appears through the draw
            // method.
            if (p.choices.size >= 4) { NpcSounds.error(); status = "§cสูงสุด 4 ปุ่ม/หน้า"; return true }
            NpcSounds.click(); applyFields()
            val c = NpcChoice()
            // The choice is added before its editor opens, so it stays on the page even if left
            // empty.
            p.choices.add(c)
            class_310.method_1551().method_1507(NpcChoiceScreen(this, npc, c)); return true
        }
        return super.method_25402(mx, my, btn)
    }

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        // Saves the fields before handing control back to parent.
        if (k == 256) { NpcSounds.click(); applyFields(); NpcNav.dialogueOpen = false; class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(k, s, m)
    }
}
