/*
 * Draws a client screen that lists the player's Pokémon from the "mons" array of EvTbClient.mine
 * and shows a detail panel for the selected one. The fields selected and editing survive between
 * frames, and drawBody checks them against the data on every frame. A click on a move button opens
 * an inline picker over that mon's "bench" array, which the shared GridScroller scrolls. Picking a
 * move sends "tb_move" through EvClientState.send, and an evolve button sends "tb_evolve". Mouse
 * wheel, click, drag and release events reach the bench scroller before the base screen.
 */
package dev.jalnolia.client

import com.google.gson.JsonObject

import dev.valmeza.client.DxCobblemonClient
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** "My Pokémon": list + detail with move editing and evolve actions. */
@Environment(EnvType.CLIENT)
class EvTbMineScreen(parent: class_437?) : EvBaseScreen("My Pokémon", parent) {

    /**
     * LIST_W and ROW_H size the left list. The three BENCH values set the picker grid's columns,
     * visible rows and row pitch, and BENCH_PITCH also sets each picker cell's height.
     */
    companion object {
        private const val LIST_W = 130
        private const val ROW_H = 26
        private const val BENCH_COLS = 3
        private const val BENCH_ROWS = 5
        private const val BENCH_PITCH = 18
    }

    /**
     * Index into mons. It can point past the end after the data shrinks, until drawBody clamps it.
     */
    private var selected = 0
    /** Currently editing move slot: (pokemon index, move slot 0..3). */
    private var editing: Pair<Int, Int>? = null
    /**
     * One scroller serves whichever slot is being edited. It is reset whenever the selected mon or
     * the edited slot changes, so a new pool starts at the top.
     */
    private val bench = GridScroller(BENCH_COLS, BENCH_ROWS, BENCH_PITCH)
    private var benchTop = 0
    private var benchBottom = 0

    override fun panelWidth(): Int = 440
    override fun contentHeight(): Int = 300.coerceAtMost(availableContentH())

    /** Moves and evolutions can only be changed when the mon mode is "RANDOM". */
    private val canEdit: Boolean
        get() = EvTbClient.state?.get("monMode")?.asString == "RANDOM"

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val d = EvTbClient.mine
        val mons = d?.getAsJsonArray("mons")
        // With no data or an empty array, only a centered message is drawn and no detail panel
        // appears.
        if (mons == null || mons.size() == 0) {
            GameUi.centerText(ctx, field_22793, "ยังไม่มีโปเกม่อน", contentLeft, contentTop, contentW, contentBottom - contentTop, 0x8A8A92)
            return
        }
        // Clamp example: if the list drops from 5 mons to 3 while selected is 4, selected becomes
        // 2.
        selected = selected.coerceIn(0, mons.size() - 1)
        // An editor left open for a different mon is closed.
        editing?.let { if (it.first != selected) editing = null }

        // ── left selectable list ──
        val lx = contentLeft; val lw = LIST_W; val ly = contentTop + 2
        GameUi.well(ctx, lx, ly, lw, contentBottom - ly - 2)
        mons.forEachIndexed { i, el ->
            val m = el.asJsonObject
            // Rows step by ROW_H + 2 = 28 px, so row 2 starts at ly + 59.
            val y = ly + 3 + i * (ROW_H + 2)
            // Rows that would cross contentBottom are skipped before hit is registered. The list
            // does not scroll, so those mons cannot be drawn or selected.
            if (y + ROW_H > contentBottom) return@forEachIndexed
            val hov = mouseX in (lx + 3) until (lx + lw - 3) && mouseY in y until (y + ROW_H)
            GameUi.inset(ctx, lx + 3, y, lw - 6, ROW_H, hov || i == selected)
            if (i == selected) ctx.method_25294(lx + 4, y + 1, lx + 6, y + ROW_H - 1, -865972)
            // "ns:name" yields "name". A species with no colon is kept whole, and a missing one
            // becomes "".
            val species = m.get("species")?.asString?.substringAfter(':').orEmpty()
            val icon = DxCobblemonClient.pokemonItem(species)
            if (!icon.method_7960()) ctx.method_51427(icon, lx + 9, y + 5)
            val nameCol = if (i == selected) 0xF2C94C else 0xFFFFFF
            ctx.method_51433(field_22793, EvUi.trimW(m.get("name")?.asString ?: "?", lw - 40), lx + 29, y + 4, nameCol, false)
            ctx.method_51433(field_22793, "Lv.${m.get("level")?.asInt ?: 0}", lx + 29, y + 14, 0x8A8A92, false)
            // Selecting a row closes any open editor and resets the picker scroll.
            hit(lx + 3, y, lw - 6, ROW_H) { selected = i; editing = null; bench.reset() }
        }

        // ── right detail panel ──
        val rx = contentLeft + LIST_W + 8
        val rw = contentRight - rx
        // This index is in range because of the clamp above.
        detail(ctx, mouseX, mouseY, selected, mons[selected].asJsonObject, rx, ly, rw)
    }

    private fun detail(ctx: class_332, mx: Int, my: Int, slot: Int, m: JsonObject, x: Int, top: Int, w: Int) {
        var y = top
        // Each type gets its first letter upper-cased, so ["fire","flying"] gives "Fire / Flying".
        val types = m.getAsJsonArray("types")?.joinToString(" / ") { t ->
            val s = t.asString; if (s.isNotEmpty()) s[0].uppercase() + s.substring(1) else s
        } ?: ""
        ctx.method_51433(field_22793, EvUi.trimW("§f${m.get("name")?.asString} §7Lv.${m.get("level")?.asInt}", w - 4), x, y, 0xFFFFFF, false)
        // The type text is measured so that it ends at the panel's right edge.
        if (types.isNotBlank()) ctx.method_51433(field_22793, types, x + w - field_22793.method_1727(types), y, 0x8A8A92, false)
        y += 12

        // Nature · ability
        ctx.method_51433(field_22793, EvUi.trimW("§7นิสัย §f${m.get("nature")?.asString} §8· §7ความสามารถ §f${m.get("ability")?.asString}", w), x, y, 0xFFFFFF, false); y += 10
        val item = m.get("itemName")?.asString?.ifBlank { "-" }
        ctx.method_51433(field_22793, EvUi.trimW("§7ถือ §f$item", w), x, y, 0xFFFFFF, false); y += 11

        // IVs
        m.getAsJsonObject("ivs")?.let { ivo ->
            val order = listOf("hp", "atk", "def", "spa", "spd", "spe")
            // Each stat is looked up by a lower-cased key prefix, so "SpA" matches "spa". The
            // first match in entry order wins, and a missing stat shows 0.
            val vals = order.map { k ->
                ivo.entrySet().firstOrNull { it.key.lowercase().startsWith(k) }?.value?.asInt ?: 0
            }
            ctx.method_51439(field_22793, GameUi.colorize("§8IV  " + GameUi.ivLine(vals)), x, y, 0xFFFFFF, false); y += 12
        }

        // Locked-team note shown when moves can't be changed
        if (!canEdit) {
            ctx.method_51433(field_22793, EvUi.trimW("§8โหมดพกเอง: ใช้ทีมที่ล็อกไว้ (แก้ไม่ได้)", w), x, y, 0x6A6A70, false); y += 11
        }

        // Moves 4-grid
        y += 2
        GameUi.header(ctx, field_22793, "Moves", x, y); y += 11
        val moves = m.getAsJsonArray("moves")
        // Slot s goes in column s % 2 and row s / 2, with rows 22 px apart. Slot 3 is therefore
        // the right column of the second row.
        val bw = (w - 4) / 2
        for (s in 0 until 4) {
            // Slots beyond the moves array show a dash.
            val mv = if (moves != null && s < moves.size()) moves[s].asJsonObject else null
            val txt = mv?.get("name")?.asString ?: "§8—"
            val bx = x + (s % 2) * (bw + 4); val by = y + (s / 2) * 22
            // Pair compares by value, so only the slot being edited is highlighted.
            val on = editing == Pair(slot, s)
            button(ctx, bx, by, bw, 18, mx, my,
                if (on) -298551080 else -1440599474,
                txt, canEdit) {
                // Clicking the active slot closes the picker, and clicking another slot switches
                // the editor to it.
                editing = if (on) null else Pair(slot, s); bench.reset()
            }
        }
        // 44 px covers the two button rows of 22 px each.
        y += 44

        // Inline move picker (this slot only)
        if (editing?.first == slot) {
            val pool = m.getAsJsonArray("bench")?.toList().orEmpty()
            ctx.method_51433(field_22793, "§7เลือกท่าใหม่ §8(${pool.size} ท่า)", x, y, 0xC8C8CC, false); y += 11
            // Six rows at 18 px is 108 px, which is more than the 88 px view. Partly visible rows
            // are drawn and then clipped.
            val visRows = 6; val viewH = 88
            benchTop = y; benchBottom = y + viewH
            GameUi.well(ctx, x - 1, y - 1, w + 2, viewH + 2)
            bench.update(pool.size)
            // Cells leave room on the right for the scroller drawn at x + w - 4.
            val cellW = (w - 8 - 4) / BENCH_COLS
            ctx.method_44379(x, y, x + w - 6, y + viewH)
            clipped(y, y + viewH) {
                for (r in 0 until visRows) for (c in 0 until BENCH_COLS) {
                    // Example: with firstRow 2, r 1 and c 0, idx is (2 + 1) * 3 + 0 = 9. Indexes
                    // past the pool's end are skipped.
                    val idx = (bench.firstRow + r) * BENCH_COLS + c
                    val mm = pool.getOrNull(idx)?.asJsonObject ?: continue
                    // subPx shifts every row up by the scroller's partial-row offset.
                    val cy = y + r * BENCH_PITCH - bench.subPx
                    // When the cursor is outside the view, -1 coordinates go to button, so cells
                    // scrolled out of view do not react to the cursor.
                    val live = my in y until (y + viewH)
                    button(ctx, x + 1 + c * (cellW + 2), cy + 1, cellW, BENCH_PITCH - 3, if (live) mx else -1, if (live) my else -1,
                        -1153810346, mm.get("name")?.asString + " §8" + (mm.get("type")?.asString ?: "")) {
                        // The target slot is read when the click happens. If the editor has
                        // already closed, nothing is sent.
                        val sel = editing ?: return@button
                        // Payload shape: slot is the mon index, at is the move slot (0..3) and
                        // value is the chosen move's id.
                        EvClientState.send("tb_move", JsonObject().apply {
                            addProperty("slot", sel.first); addProperty("at", sel.second)
                            addProperty("value", mm.get("id")?.asString)
                        }.toString())
                        editing = null
                    }
                }
            }
            ctx.method_44380()
            bench.render(ctx, x + w - 4, y, viewH, mx, my)
            y += viewH + 6
        }

        // Evolution options
        val evo = m.getAsJsonArray("evolve")
        // The evolve section appears only in editable mode and only when at least one option
        // exists.
        if (canEdit && evo != null && evo.size() > 0) {
            GameUi.header(ctx, field_22793, "Evolve", x, y); y += 11
            var bx = x
            for (eo in evo) {
                val o = eo.asJsonObject
                val label = o.get("name")?.asString ?: "?"
                val bw2 = EvUi.width(label) + 16
                // A label too wide for the remaining space is skipped with continue, so a later,
                // shorter label can still fit.
                if (bx + bw2 > x + w) continue
                button(ctx, bx, y, bw2, 18, mx, my, -870406580, label) {
                    EvClientState.send("tb_evolve", JsonObject().apply {
                        addProperty("slot", slot); addProperty("value", o.get("id")?.asString)
                    }.toString())
                    // The status text is set right away on click.
                    status = "§aพัฒนาร่างเป็น $label"
                }
                bx += bw2 + 4
            }
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // The wheel event is always reported as handled, but it scrolls the picker only while a
        // slot is being edited.
        if (editing != null) bench.scrolled(vAmount)
        return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A left click goes to the scroller first, and only while editing; anything else falls
        // through to the base screen.
        if (button == 0 && editing != null && bench.clicked(mouseX, mouseY)) return true
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Drag and release are offered to the scroller whether or not a slot is being edited.
        if (bench.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (bench.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }
}
