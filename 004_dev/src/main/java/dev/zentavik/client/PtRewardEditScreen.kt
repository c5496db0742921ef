/*
 * Provides an editor for the reward list of one playtime milestone or one leaderboard prize,
 * drawing a centred panel and turning left clicks into list edits. Money and command rewards are
 * built from the two text fields and appended directly to the shared rewards list. Item rewards
 * are appended by a picker that receives that same list and then calls back through onRewardAdded.
 * The minutes-or-rank field is written back to the milestone or prize only by applyTimeField,
 * which runs before opening the picker, before saving and before leaving with Escape. Saving is
 * delegated to the parent screen.
 */
package dev.zentavik.client

import dev.zentavik.config.PtMilestone
import dev.zentavik.config.PtPrize
import dev.zentavik.config.PtReward
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class PtRewardEditScreen(
    private val parent: PlaytimeAdminScreen,
    private val milestone: PtMilestone?,
    private val prize: PtPrize?,
) : class_437(class_2561.method_43470("Edit Reward")) {

    /**
     * Resolves to the milestone's list when one is given, otherwise to the prize's, so the prize
     * must be non-null whenever the milestone is null or every access throws. Edits go straight
     * into that object and are not copied.
     */
    private val rewards: MutableList<PtReward>
        get() = milestone?.rewards ?: prize!!.rewards

    private var timeField: class_342? = null      // minutes or rank
    private var moneyField: class_342? = null
    private var commandField: class_342? = null
    private var status = ""

    // panel layout: rewards list, add-row fields, save, status
    private val pw = 420; private val ph = 292; private val px get() = (field_22789 - pw) / 2; private val py get() = (field_22790 - ph) / 2
    private val rowH = 20; private val maxVisible = 4
    private val listY get() = py + 62
    /**
     * Four rows of 20 pixels with 2-pixel gaps give 4 * 22 - 2 = 86 pixels, so the list ends at py
     * + 148, just above the divider drawn at py + 152.
     */
    private val listH get() = maxVisible * (rowH + 2) - 2
    /**
     * Rows are 22 pixels apart, so the scroller can shift the first drawn row up by subPx pixels
     * for smooth scrolling.
     */
    private val bar = GridScroller(1, maxVisible, rowH + 2)
    private val barX get() = px + pw - 9   // thin scrollbar at the panel's right edge
    private val addItemY get() = py + 160
    private val addMoneyY get() = py + 182
    private val addCmdY get() = py + 204
    private val statusY get() = py + 232

    override fun method_25426() {
        super.method_25426()
        timeField = class_342(field_22793, px + 150, py + 30, 60, 14, class_2561.method_43470("")).apply {
            // The starting text is the milestone's minutes, else the prize's rank, else 1.
            method_1880(7); method_1852((milestone?.minutes ?: prize?.rank ?: 1).toString())
        }
        method_37063(timeField!!)
        moneyField = class_342(field_22793, px + 96, addMoneyY + 1, 80, 14, class_2561.method_43470("")).apply { method_47404(class_2561.method_43470("§7จำนวนเงิน")); method_1880(10) }
        method_37063(moneyField!!)
        commandField = class_342(field_22793, px + 96, addCmdY + 1, 220, 14, class_2561.method_43470("")).apply { method_47404(class_2561.method_43470("§7เช่น give %player% diamond 1")); method_1880(200) }
        method_37063(commandField!!)
    }

    /** called after rewards were added elsewhere (item picker) — drop cached stacks and show the message */
    fun onRewardAdded(message: String) { stackCache.clear(); status = message }

    // cache ItemStacks so we aren't re-parsing SNBT on every frame
    private val stackCache = HashMap<Int, class_1799>()
    /**
     * Only non-empty stacks that parse successfully are cached, so a reward whose SNBT fails to
     * parse is parsed again on each call. The cache is keyed by list position, which is why any
     * change that shifts indices must clear it.
     */
    private fun stackFor(idx: Int, r: PtReward): class_1799? {
        stackCache[idx]?.let { return it }
        if (r.type == "ITEM" && r.itemSnbt.isNotBlank()) {
            // When this chain yields null, the method returns null without caching, so the item is
            // tried again on a later frame.
            val rm = class_310.method_1551().field_1687?.method_30349() ?: return null
            return try {
                val tag = class_2522.method_10718(r.itemSnbt)
                val opt = class_1799.method_57360(rm, tag)
                if (opt.isPresent && !opt.get().method_7960()) { stackCache[idx] = opt.get(); opt.get() } else null
            } catch (e: Exception) { null }
        }
        return null
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partial: Float) {
        method_25420(g, mouseX, mouseY, partial)
        val px = px; val py = py
        ptPanel(g, px, py, pw, ph)
        g.method_51433(field_22793, "‹ Back", px + 10, py + 7, 0x8A8A92, false)
        // A prize with rank 0 gets the consolation heading; any other rank gets the leaderboard
        // heading.
        GameUi.title(g, field_22793, if (milestone != null) "MILESTONE" else if (prize?.rank == 0) "CONSOLATION PRIZE" else "LEADERBOARD PRIZE", px + pw / 2, py + 5)

        // time/rank field
        g.method_25303(field_22793, if (milestone != null) "§7Minutes §8(เวลาออนไลน์)" else "§7Rank §8(0 = ปลอบใจ)", px + 14, py + 33, 0xFFFFFF)
        // rewards list
        g.method_25303(field_22793, "§6Rewards §8(ชี้ไอเทมดูชื่อ+lore จริง, คลิก ✖ ลบ)", px + 14, py + 50, 0xFFFFFF)
        var hoverStack: class_1799? = null
        bar.update(rewards.size)
        val fr = bar.firstRow; val sub = bar.subPx
        g.method_44379(px + 10, listY, px + pw - 9, listY + listH)
        // The inclusive range visits five slots rather than four, so a partly scrolled row can
        // still fill the bottom edge. Drawing between the paired calls at 91 and 112 is bounded to
        // the list area.
        for (i in 0..maxVisible) {
            val idx = i + fr; if (idx >= rewards.size) break
            val r = rewards[idx]; val ry = listY + i * (rowH + 2) - sub
            // Only rows lying wholly inside the list can be hovered. With subPx 5, slot 0 starts 5
            // pixels above listY and slot 4 ends at listY + 103, past listY + 86, so neither is
            // full.
            val full = ry >= listY && ry + rowH <= listY + listH
            val hov = full && mouseX in (px + 10)..(px + pw - 10) && mouseY in ry..(ry + rowH)
            GameUi.soft(g, px + 10, ry, px + pw - 10, ry + rowH, if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            if (hov) g.method_25294(px + 10, ry, px + 10 + 2, ry + rowH, 0xFFF2C94C.toInt()) // gold accent
            when (r.type) {
                "ITEM" -> {
                    val stack = stackFor(idx, r)
                    if (stack != null) { g.method_51427(stack, px + 14, ry + 2); if (hov) hoverStack = stack }
                    // prefer the stored display name; fall back to the item's own name
                    val base = r.displayName.ifBlank { stack?.method_7964()?.string ?: "Item" }.let { if (it.length > 30) it.take(29) + "…" else it }
                    g.method_25303(field_22793, "§f$base §7x${r.itemCount}", px + 36, ry + 6, 0xFFFFFF)
                }
                "MONEY" -> g.method_25303(field_22793, "§6${String.format("%,.0f", r.moneyAmount)} §f:pokedollar:", px + 16, ry + 6, 0xFFFFFF)
                else -> g.method_25303(field_22793, "§d/ §f${r.command.let { if (it.length > 40) it.take(39) + "…" else it }}", px + 16, ry + 6, 0xFFFFFF)
            }
            // This mark sits inside the removal hit area checked by the click handler, which spans
            // px + pw - 32 to px + pw - 14.
            if (hov) g.method_25303(field_22793, "§c✖", px + pw - 26, ry + 6, 0xFFFFFF)
        }
        g.method_44380()
        bar.render(g, barX, listY, listH, mouseX, mouseY)
        if (rewards.isEmpty()) g.method_25303(field_22793, "§8ยังไม่มีรางวัล — เพิ่มจากปุ่มด้านล่าง", px + 16, listY + 6, 0xFFFFFF)

        // divider
        g.method_25294(px + 12, py + 152, px + pw - 12, py + 153, 0xFF2C2C32.toInt())
        // add item button
        drawBtn(g, px + 14, addItemY, 130, 16, "§b+ Item", 0x99113355.toInt(), 0xCC2244AA.toInt(), mouseX, mouseY)
        g.method_25303(field_22793, "§8เลือกไอเทมจากกระเป๋า (รวม AW)", px + 152, addItemY + 4, 0xFFFFFF)
        // add money
        drawBtn(g, px + 14, addMoneyY, 76, 16, "§6+ Money", 0x99553311.toInt(), 0xCCAA6622.toInt(), mouseX, mouseY)
        // add command
        drawBtn(g, px + 14, addCmdY, 76, 16, "§d+ Command", 0x99551155.toInt(), 0xCCAA22AA.toInt(), mouseX, mouseY)

        // save
        drawBtn(g, px + pw - 120, py + ph - 28, 110, 18, "§a✔ Save", 0x99115533.toInt(), 0xCC22AA44.toInt(), mouseX, mouseY)
        if (status.isNotBlank()) g.method_25303(field_22793, status, px + 14, statusY, 0xFFFFFF)
        super.method_25394(g, mouseX, mouseY, partial)
        hoverStack?.let { g.method_51446(field_22793, it, mouseX, mouseY) } // item tooltip (post-super -> on top)
    }

    /**
     * Only the hover colour reaches the shared button helper.
     */
    private fun drawBtn(g: class_332, x: Int, y: Int, w: Int, h: Int, label: String, bg: Int, bgH: Int, mx: Int, my: Int) {
        GameUi.legacyButton(g, field_22793, x, y, w, h, mx, my, bgH, label)
    }

    /**
     * Every scroll event is consumed, whatever the pointer position.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { bar.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean { if (bar.dragged(my)) return true; return super.method_25403(mx, my, b, dx, dy) }
    override fun method_25406(mx: Double, my: Double, b: Int): Boolean { if (bar.released()) return true; return super.method_25406(mx, my, b) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        // The scrollbar is checked before any button, so a click on it is never treated as a row
        // or button click.
        if (bar.clicked(mouseX, mouseY)) return true
        // add item -> open picker
        if (mx in (px + 14)..(px + 144) && my in addItemY..(addItemY + 16)) {
            // The typed minutes or rank is stored before leaving, because the field is rebuilt
            // from the model the next time this screen initialises.
            PtSounds.click(); applyTimeField()
            class_310.method_1551().method_1507(PtItemPickerScreen(this, rewards)); return true
        }
        // add money
        if (mx in (px + 14)..(px + 90) && my in addMoneyY..(addMoneyY + 16)) {
            val amt = moneyField?.method_1882()?.trim()?.toDoubleOrNull()
            // NaN and infinity are rejected as well as zero and negatives.
            if (amt != null && amt > 0 && amt.isFinite()) {
                rewards.add(PtReward().apply { type = "MONEY"; moneyAmount = amt }); PtSounds.click()
                status = "§aเพิ่มเงิน ${String.format("%,.0f", amt)} แล้ว"
            } else { PtSounds.error(); status = "§cใส่จำนวนเงินก่อน" }
            return true
        }
        // add command
        if (mx in (px + 14)..(px + 90) && my in addCmdY..(addCmdY + 16)) {
            val c = commandField?.method_1882()?.trim().orEmpty()
            if (c.isBlank()) { PtSounds.error(); status = "§cใส่คำสั่งก่อน" }
            else { rewards.add(PtReward().apply { type = "COMMAND"; command = c }); PtSounds.click(); status = "§aเพิ่มคำสั่งแล้ว" }
            return true
        }
        // save
        if (mx in (px + pw - 120)..(px + pw - 10) && my in (py + ph - 28)..(py + ph - 10)) {
            PtSounds.click(); applyTimeField(); parent.saveToServer()
            status = "§aส่งบันทึกแล้ว"; return true
        }
        // remove a reward
        for (i in 0..maxVisible) {
            val idx = i + bar.firstRow; if (idx >= rewards.size) break
            // This repeats the fullness test used when drawing, so a row that is only partly
            // visible cannot be removed.
            val ry = listY + i * (rowH + 2) - bar.subPx; if (ry < listY || ry + rowH > listY + listH) continue
            if (mx in (px + pw - 32)..(px + pw - 14) && my in ry..(ry + rowH)) {
                // Removing a reward shifts every later index down by one, so the cache is cleared
                // to stop it returning the wrong stack for a position.
                PtSounds.click(); rewards.removeAt(idx); stackCache.clear(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun applyTimeField() {
        // Text that is not an integer leaves the stored value unchanged.
        val v = timeField?.method_1882()?.trim()?.toIntOrNull() ?: return
        // Minutes are clamped to 1 through 525600, and rank to 0 through 100. For example, 0
        // minutes becomes 1 and rank 150 becomes 100.
        if (milestone != null) milestone.minutes = v.coerceIn(1, 525600) else prize?.rank = v.coerceIn(0, 100)
    }

    override fun method_25404(key: Int, s: Int, m: Int): Boolean {
        // Escape keeps the typed minutes or rank on the model and returns to the parent, but does
        // not save to the server.
        if (key == GLFW.GLFW_KEY_ESCAPE) { PtSounds.click(); applyTimeField(); class_310.method_1551().method_1507(parent); return true }
        return super.method_25404(key, s, m)
    }
    override fun method_25421() = false
}
