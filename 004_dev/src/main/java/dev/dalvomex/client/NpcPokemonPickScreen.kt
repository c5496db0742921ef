/*
 * Client-side screen for picking a species and its trade settings. The user filters species names
 * by prefix, selects one row, and sets the level, perfect-IV count and flag toggles. Confirm
 * builds an NpcTradeEntry of kind POKEMON, passes it to onPick and returns to the parent screen.
 * Each render pass rebuilds the list of clickable rectangles, and mouse clicks are matched against
 * the set drawn by the last frame. Typed keys go to the search text or to one of the two NumBoxes,
 * depending on focus. The SmoothBar owns the list scroll state.
 */
package dev.dalvomex.client

import dev.dalvomex.config.NpcTradeEntry
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothBar
import dev.melrito.mail.CobblemonHelper
import kotlin.math.max
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * หน้าเลือก Pokemon — เสิร์ชชื่อ species → เลือก → Confirm คืนเป็น NpcTradeEntry(POKEMON).
 * [forOutput] = ให้ตั้ง Alpha ได้.
 */
@Environment(EnvType.CLIENT)
class NpcPokemonPickScreen(
    private val parent: class_437,
    private val forOutput: Boolean = true,
    private val onPick: (NpcTradeEntry) -> Unit,
) : class_437(class_2561.method_43470("Pick Pokemon")) {

    /**
     * Panel rectangle, recomputed in the layout method: capped at 300x240, kept 6px inside each
     * window edge and centred. For example, a 320x200 window gives pw 300, ph 188, px 10 and py 6.
     */
    private var px = 0; private var py = 0; private var pw = 0; private var ph = 0
    /**
     * Cleared and refilled on every render, so clicks only reach areas the latest frame actually
     * drew.
     */
    private val hits = ArrayList<Hit>()
    /**
     * Pixel offset of the list, copied from the bar's tick each frame.
     */
    private var scroll = 0
    private val bar = SmoothBar(14f)

    /**
     * Tooltip for the hovered row; reset every frame and drawn last so it sits above everything
     * else.
     */
    private var hoverLines: List<class_2561>? = null
    private var hoverX = 0; private var hoverY = 0

    private var query = ""
    /**
     * An empty value means nothing is chosen, and the Confirm hit area is only registered when
     * this is non-blank.
     */
    private var selected = ""
    /**
     * Re-read from the box text on every access. Empty or non-numeric text gives 1, then the value
     * is clamped, so "0" becomes 1 and "999" becomes 100.
     */
    private val level: Int get() = (lvBox.text.toIntOrNull() ?: 1).coerceIn(1, 100)
    private var shiny = false
    private var hiddenAbility = false
    /**
     * The box holds one digit. Empty text counts as 0, and 7 to 9 clamp to 6.
     */
    private val perfectIvs: Int get() = (ivBox.text.toIntOrNull() ?: 0).coerceIn(0, 6)
    private var unbreed = false
    private var alpha = false

    /** 0=ไม่โฟกัส · 1=ช่อง search · 2=Lv · 3=IV (คุมว่าช่องไหนรับการพิมพ์) */
    private var focus = FOCUS_QUERY
    private val lvBox = NumBox("1", 3)   // เลเวล 1–100
    private val ivBox = NumBox("0", 1)   // perfect IV 0–6

    /** รายชื่อ species ทั้งหมด (โหลดครั้งเดียว) */
    private var all: List<String> = emptyList()

    /**
     * Header and footer heights are subtracted from ph to size the list. With ph 240 the list is
     * 240-46-74 = 120px, about 8 rows of 14px.
     */
    private val headH = 46          // back + search
    private val rowH = 14
    private val footH = 74          // Lv/IV + toggles + summary/confirm

    override fun method_25426() {
        pw = minOf(300, field_22789 - 12)
        ph = minOf(240, field_22790 - 12)
        px = (field_22789 - pw) / 2
        py = (field_22790 - ph) / 2
        // Only loaded while the list is still empty, so a failed or empty load is retried on the
        // next layout pass. Any exception becomes an empty list.
        if (all.isEmpty()) all = runCatching { CobblemonHelper.listSpeciesNames() }.getOrDefault(emptyList())
    }

    /**
     * The query is trimmed and lowercased, then matched with startsWith against the stored names.
     * Both branches cap the result at 400 rows.
     */
    private fun rows(): List<String> {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return all.take(400)
        // เฉพาะชื่อที่ขึ้นต้นด้วยคำค้น
        return all.filter { it.startsWith(q) }.take(400)
    }

    private fun listH() = ph - headH - footH
    private fun maxScroll() = max(0, rows().size * rowH - listH())

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        // Reset per-frame state before any hit areas or tooltip are registered below.
        hits.clear()
        hoverLines = null
        npcPanel(ctx, px, py, pw, ph)

        // back + ชื่อ
        ctx.method_25303(field_22793, "§7‹ Back", px + 10, py + 9, 0xFFFFFF)
        hits.add(Hit(px + 8, py + 6, 44, 14) { back() })
        GameUi.title(ctx, field_22793, "PICK POKEMON", px + pw / 2, py + 9)

        // ── ช่อง search ──
        val sx = px + 10; val sw = pw - 20; val sy = py + 26
        ctx.method_25294(sx - 1, sy - 1, sx + sw + 1, sy + 15, if (focus == FOCUS_QUERY) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        ctx.method_25294(sx, sy, sx + sw, sy + 14, 0xFF101013.toInt())
        val qtxt = if (query.isEmpty()) "§8พิมพ์ชื่อ Pokemon…" else "§f$query"
        ctx.method_25303(field_22793, qtxt, sx + 4, sy + 3, 0xFFFFFF)
        hits.add(Hit(sx, sy, sw, 14) { focus = FOCUS_QUERY })

        // Sync the NumBox highlight from focus before the boxes render in the footer.
        lvBox.focused = (focus == FOCUS_LV); ivBox.focused = (focus == FOCUS_IV)

        // ── รายการ (smooth scroll) ──
        val lx = px + 10; val lw = pw - 22; val ly = py + headH; val lh = listH()
        val list = rows()
        if (all.isEmpty()) {
            ctx.method_25300(field_22793, "§cไม่พบ Cobblemon", px + pw / 2, ly + 20, 0xFFFFFF)
        } else if (list.isEmpty()) {
            ctx.method_25300(field_22793, "§7ไม่พบชื่อที่ขึ้นต้นด้วยนี้", px + pw / 2, ly + 20, 0xFFFFFF)
        }
        // The bar receives content height and viewport height and returns the current offset.
        scroll = bar.tick(list.size * rowH, lh)
        // Row drawing until the matching call after the loop is clipped to the list rectangle.
        ctx.method_44379(lx, ly, lx + lw, ly + lh)
        var y = ly - scroll
        for (name in list) {
            // Rows overlapping the viewport are drawn; partly visible ones are cut by the clip.
            if (y + rowH >= ly && y <= ly + lh) {
                // Only fully visible rows get hover and a hit area, so a half-hidden edge row
                // can't be clicked.
                val whole = y >= ly && y + rowH <= ly + lh
                val hov = whole && mouseX in lx..(lx + lw) && mouseY in y..(y + rowH)
                if (name == selected) ctx.method_25294(lx, y, lx + lw, y + rowH, 0xFF33302A.toInt())
                else if (hov) ctx.method_25294(lx, y, lx + lw, y + rowH, 0xFF27272C.toInt())
                // The preview uses the current footer settings, so the tooltip reflects the level
                // and flags as they are set now.
                if (hov) { hoverX = mouseX; hoverY = mouseY; hoverLines = NpcPokeCard.lines(name, "", level, shiny, hiddenAbility, perfectIvs, unbreed, false, alpha) }
                val disp = name.replaceFirstChar { it.uppercase() }
                ctx.method_25303(field_22793, "§f$disp", lx + 4, y + 3, 0xFFFFFF)
                // Clicking a row only records the name; nothing is returned until Confirm.
                if (whole) hits.add(Hit(lx, y, lw, rowH) { selected = name })
            }
            y += rowH
        }
        ctx.method_44380()
        bar.render(ctx, px + pw - 9, ly, lh, mouseX, mouseY)

        // ── footer ──
        var fy = py + ph - footH + 4
        ctx.method_25303(field_22793, "§7Lv", px + 10, fy + 4, 0xFFFFFF)
        lvBox.x = px + 30; lvBox.y = fy; lvBox.w = 40; lvBox.render(ctx, field_22793)
        hits.add(Hit(lvBox.x, lvBox.y, lvBox.w, 14) { focus = FOCUS_LV })

        ctx.method_25303(field_22793, "§7IV", px + 82, fy + 4, 0xFFFFFF)
        ivBox.x = px + 100; ivBox.y = fy; ivBox.w = 28; ivBox.render(ctx, field_22793)
        hits.add(Hit(ivBox.x, ivBox.y, ivBox.w, 14) { focus = FOCUS_IV })
        ctx.method_25303(field_22793, "§8/6 ตัวสูงสุด", px + 132, fy + 4, 0xFFFFFF)

        fy += 17
        // ── toggle flags ──
        val rowRight = px + pw - 10
        var bx = px + 10
        // Each flag returns the x for the next button, chaining left to right. With pw 300, Shiny,
        // HA, Unbreed and Alpha end at px+64, px+112, px+188 and px+248, all within rowRight
        // px+290.
        bx = flag(bx, rowRight, ctx, fy, mouseX, mouseY, shiny, if (shiny) "Shiny ✔" else "Shiny", 54, 0x99885511.toInt(), 0xCCC79A22.toInt()) { shiny = !shiny }
        bx = flag(bx, rowRight, ctx, fy, mouseX, mouseY, hiddenAbility, if (hiddenAbility) "HA ✔" else "HA", 44, 0x99551155.toInt(), 0xCCAA22AA.toInt()) { hiddenAbility = !hiddenAbility }
        bx = flag(bx, rowRight, ctx, fy, mouseX, mouseY, unbreed, if (unbreed) "Unbreed ✔" else "Unbreed", 72, 0x99551122.toInt(), 0xCCAA2244.toInt()) { unbreed = !unbreed }
        // Alpha ตั้งได้เฉพาะเมื่อ forOutput
        if (forOutput) bx = flag(bx, rowRight, ctx, fy, mouseX, mouseY, alpha, if (alpha) "Alpha ✔" else "Alpha", 56, 0x99442288.toInt(), 0xCC8844CC.toInt()) { alpha = !alpha }

        fy += 19
        // ── summary + confirm ──
        val ok = selected.isNotBlank()
        val summary = if (ok) "§7เลือก: §f" + selected.replaceFirstChar { it.uppercase() } else "§8เลือกชื่อก่อน"
        // Width pw-104 leaves room for the Confirm button, which starts at pw-84.
        ctx.method_25303(field_22793, trimW(summary, pw - 104), px + 10, fy + 5, 0xFFFFFF)
        npcBtn(ctx, px + pw - 84, fy, 74, 16, "Confirm",
            if (ok) 0x99115533.toInt() else 0x99333333.toInt(),
            if (ok) 0xCC22AA44.toInt() else 0xCC555555.toInt(), mouseX, mouseY)
        // While nothing is selected the button is drawn grey but has no hit area, so clicks on it
        // do nothing.
        if (ok) hits.add(Hit(px + pw - 84, fy, 74, 16) { confirm() })

        hoverLines?.let { ctx.method_51434(field_22793, it, hoverX, hoverY) }
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun confirm() {
        // The this@ qualifier is needed because the apply receiver has properties with the same
        // names; level and perfectIvs go through the clamped getters.
        val entry = NpcTradeEntry().apply {
            kind = "POKEMON"
            species = selected
            level = this@NpcPokemonPickScreen.level
            shiny = this@NpcPokemonPickScreen.shiny
            hiddenAbility = this@NpcPokemonPickScreen.hiddenAbility
            perfectIvs = this@NpcPokemonPickScreen.perfectIvs
            unbreed = this@NpcPokemonPickScreen.unbreed
            alpha = this@NpcPokemonPickScreen.alpha
            count = 1
            // Here shiny, alpha and level refer to the entry's fields just assigned. For example,
            // shiny and alpha "pikachu" at level 5 gives "§e★ §dα Pikachu §7Lv.5".
            display = (if (shiny) "§e★ " else "") + (if (alpha) "§dα " else "") +
                selected.replaceFirstChar { it.uppercase() } + " §7Lv.$level"
        }
        // The callback runs before navigation, while this screen is still current.
        onPick(entry)
        back()
    }

    /**
     * Returns s unchanged if it fits. Otherwise it drops characters from the end until the text
     * plus "…" fits, and widths of 8 or less give an empty string.
     */
    private fun trimW(s: String, maxW: Int): String {
        if (maxW <= 8) return ""
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    private fun back() { NpcSounds.close(); class_310.method_1551().method_1507(parent) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The scrollbar gets first claim on left clicks.
        if (button == 0 && bar.clicked(mouseX, mouseY)) return true
        if (button == 0) {
            // Every left click clears focus first, so clicking outside any field leaves none
            // focused.
            focus = FOCUS_NONE
            // Searched newest-first, so areas drawn later win where they overlap.
            for (i in hits.indices.reversed()) {
                val h = hits[i]
                if (mouseX in h.x.toDouble()..(h.x + h.w).toDouble() && mouseY in h.y.toDouble()..(h.y + h.h).toDouble()) {
                    NpcSounds.click(); h.action(); return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Wheel input is always consumed and only moves the list.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        bar.wheel(vAmount); return true
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (bar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean = when (focus) {
        // Accepts printable characters (code 32 and up) up to 24 characters. Each edit jumps the
        // bar to the top because the filtered list changes.
        FOCUS_QUERY -> { if (chr.code >= 32 && query.length < 24) { query += chr; bar.jump(0); true } else super.method_25400(chr, modifiers) }
        FOCUS_LV -> lvBox.charTyped(chr)
        FOCUS_IV -> ivBox.charTyped(chr)
        else -> super.method_25400(chr, modifiers)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape always bypasses the fields, so a focused box can't swallow it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return super.method_25404(keyCode, scanCode, modifiers)
        when (focus) {
            FOCUS_QUERY -> if (keyCode == GLFW.GLFW_KEY_BACKSPACE && query.isNotEmpty()) { query = query.dropLast(1); bar.jump(0); return true }
            FOCUS_LV -> if (lvBox.keyPressed(keyCode)) return true
            FOCUS_IV -> if (ivBox.keyPressed(keyCode)) return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() = back()
    override fun method_25421() = false

    private fun flag(bx: Int, rowRight: Int, ctx: class_332, fy: Int, mouseX: Int, mouseY: Int, on: Boolean, label: String, bw: Int, bg: Int, bgH: Int, act: () -> Unit): Int {
        // A button that would pass rowRight is skipped and bx is returned unchanged, so later
        // narrower buttons can still fit.
        if (bx + bw > rowRight) return bx   // ล้น → ข้าม
        npcBtn(ctx, bx, fy, bw, 14, label,
            if (on) bg else 0x99333333.toInt(), if (on) bgH else 0xCC555555.toInt(), mouseX, mouseY)
        hits.add(Hit(bx, fy, bw, 14, act))
        return bx + bw + 4
    }

    /** พื้นที่คลิกได้พื้นฐาน */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    /** ช่องพิมพ์ตัวเลข */
    class NumBox(var text: String, private val maxLen: Int) {
        var x = 0; var y = 0; var w = 40
        var focused = false
        fun render(ctx: class_332, tr: class_327) {
            ctx.method_25294(x - 1, y - 1, x + w + 1, y + 15, if (focused) 0xFFDDDDDD.toInt() else 0xFF303036.toInt())
            ctx.method_25294(x, y, x + w, y + 14, 0xFF101013.toInt())
            val shown = if (text.isEmpty()) "§80" else "§f$text"
            ctx.method_25303(tr, shown, x + 4, y + 3, 0xFFFFFF)
        }
        /**
         * Only digits are appended, up to maxLen. It always returns true, so rejected characters
         * are still consumed.
         */
        fun charTyped(c: Char): Boolean { if (c.isDigit() && text.length < maxLen) text += c; return true }
        fun keyPressed(code: Int): Boolean {
            // Returns false for every other key so the screen falls back to its default handling.
            if (code == GLFW.GLFW_KEY_BACKSPACE && text.isNotEmpty()) { text = text.dropLast(1); return true }
            return false
        }
    }

    private companion object {
        /**
         * Values stored in focus; FOCUS_NONE matches no branch of the typing handlers.
         */
        const val FOCUS_NONE = 0
        const val FOCUS_QUERY = 1
        const val FOCUS_LV = 2
        const val FOCUS_IV = 3
    }
}
