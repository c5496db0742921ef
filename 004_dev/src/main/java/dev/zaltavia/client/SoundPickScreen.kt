/*
 * Shows a searchable, sorted list of sound ids from the `class_7923.field_41172` registry and
 * returns the one the user clicks through `onPick`. Each frame, `content` calls `refilter`, which
 * rebuilds `filtered` only when the normalised query changes and then resets the scroll and
 * `RowList`. Each drawn row registers a `Hit`, and hits falling outside the visible list are
 * clipped away. The footer's Test button replays the current selection at the `volume` and `pitch`
 * passed in.
 */
package dev.zaltavia.client

import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import java.util.Locale

/** Searchable list of every registered sound id. Picking a row applies it and
 *  closes; the Test button replays the selected sound. */
@Environment(EnvType.CLIENT)
class SoundPickScreen(
    parent: class_437?,
    private val current: String,
    private val volume: Float,
    private val pitch: Float,
    private val onPick: (String) -> Unit,
) : EssScreen("Pick Sound", parent) {

    override val ph = 250
    override val showSave = false
    private lateinit var search: TField
    /**
     * Sentinel that no typed query is expected to equal, so the first `refilter` after init always
     * builds the list.
     */
    private var lastQuery = "\u0000"
    private var filtered: List<String> = emptyList()
    private var scroll = 0
    private var selected = current
    private val rowH = 14
    private val visibleRows = 10
    private val rl = RowList(rowH, visibleRows)

    private val listTop: Int get() = py + 52

    override fun method_25426() {
        super.method_25426()
        fields.clear()
        search = field(px + 14, py + 28, pw - 28, "", "พิมพ์เพื่อค้นหา เช่น horn, bell, pling", 48)
        search.focused = true
        // `init` can run again on the same screen, and `search` is then recreated empty, so the
        // sentinel is reset to force a fresh filter.
        lastQuery = "\u0000"
    }

    private fun refilter() {
        val q = search.text.trim().lowercase(Locale.ROOT)
        if (q == lastQuery) return
        lastQuery = q
        // Matches by substring on the full id, prefix included, so typing "minecraft" matches
        // every id carrying that prefix.
        filtered = if (q.isEmpty()) ALL else ALL.filter { it.contains(q) }
        scroll = 0
        rl.reset()
    }

    override val rowList: RowList get() = rl

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        refilter()
        val lw = pw - 24 - 14 - 6
        GameUi.well(ctx, px + 14 - 1, listTop - 1, lw + 2, rl.viewH + 2)
        // Records the hit count before the rows are added, so `clipHits` trims only this frame's
        // row hits.
        val hitFrom = hits.size
        rl.draw(ctx, filtered.size, px + 14, listTop, lw, px + pw - 18, mouseX, mouseY) { idx, ry, mx, my ->
            val id = filtered[idx]
            val hov = mx >= px + 14 && mx < px + 14 + lw && my >= ry && my < ry + rowH
            // A hovered or selected row gets a dark background plus a 2-pixel accent stripe on its
            // left edge.
            if (hov || id == selected) { ctx.method_25294(px + 14, ry, px + 14 + lw, ry + rowH, 0xFF27272C.toInt()); ctx.method_25294(px + 14, ry, px + 14 + 2, ry + rowH, 0xFFF2C94C.toInt()) }
            // Text is white when hovered, yellow when selected and grey otherwise, and the
            // "minecraft:" prefix is dropped for display only.
            TUi.t(ctx, field_22793, (if (hov) "§f" else if (id == selected) "§e" else "§7") + clip(id.removePrefix("minecraft:"), pw - 60), px + 14 + 6, ry + 3, 0xFFFFFF)
            // On click the selection is updated and the sound is previewed, then the caller is
            // notified, then the screen closes.
            hits.add(Hit(px + 14, ry, lw, rowH) { selected = id; playSound(id, volume, pitch); onPick(id); method_25419() })
        }
        clipHits(hitFrom, listTop, listTop + rl.viewH)
        hint(ctx, py + ph - 46, "ผลลัพธ์ ${filtered.size} เสียง · เลื่อนล้อเพื่อดูต่อ · คลิกเพื่อเลือก")
        TUi.t(ctx, field_22793, "§7ตอนนี้: §f" + clip(selected.removePrefix("minecraft:"), pw - 40), px + 14, py + ph - 34, 0xFFFFFF)
    }

    override fun footerExtras(ctx: class_332, x: Int, y: Int, mouseX: Int, mouseY: Int): Int {
        button(ctx, x, y, 54, 16, "Test", 0xCC2E6DAA.toInt(), mouseX, mouseY) { playSound(selected, volume, pitch) }
        // The button is 54 wide, and returning `x + 58` leaves a 4-pixel gap before the next
        // footer item.
        return x + 58
    }

    companion object {
        /** Full sound registry id list, resolved lazily and cached. */
        private val ALL: List<String> by lazy {
            // Computed once, on first use, and shared by every instance of the screen.
            class_7923.field_41172.method_10235().map { it.toString() }.sorted()
        }
    }
}
