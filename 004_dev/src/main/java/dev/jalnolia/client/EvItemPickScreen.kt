/*
 * Shows a searchable, scrollable list of items and toggles each one on or off for one event. Each
 * click sends a `tb_items` add or del op, then asks for the event detail again. The green "on"
 * state comes from that server reply, not from local state, so a click only shows after the reply
 * arrives. Each frame, drawBody reads the filtered rows() and the chosen() set, updates the scroll
 * offset and draws the rows with their click areas. The footer shows the count and a Done button.
 */
package dev.jalnolia.client

import com.google.gson.JsonObject
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_6862
import net.minecraft.class_7923
import net.minecraft.class_7924

/**
 * Picker for an event's held items.
 *
 * Source: the item registry filtered to the `cobblemon:held/is_held_item` tag, falling back to every
 * item in the `cobblemon` namespace if the tag yields nothing.
 *
 * Every click sends an immediate `tb_items` op (add/del) and re-requests the event detail.
 * The currently-held items for this event are read from [EvClientState.detail] (`team.heldItems`).
 */
@Environment(EnvType.CLIENT)
class EvItemPickScreen(private val eventId: String, parent: class_437?) :
    EvBaseScreen("Held Items", parent) {

    private val search = EvField(placeholder = "พิมพ์ชื่อไอเทม เช่น Leftovers", maxLength = 32)
    private val rowH = 20
    /**
     * Pixel offset into the list, reset from smooth.tick every frame and kept between 0 and
     * content height minus view height.
     */
    private var scroll = 0
    /**
     * Holds the search text from the previous frame, so drawBody can tell when the query has
     * changed.
     */
    private var lastQuery = ""

    @Environment(EnvType.CLIENT)
    class Entry(val id: String, val stack: class_1799, val name: String)

    /** Built lazily on first use. Prefers the held-item tag. */
    private val all: List<Entry> by lazy {
        /**
         * Goes through every registry id, builds a stack for it and drops empty stacks and ids
         * that pick rejects; the name is the stack's display name.
         */
        fun buildEntries(pick: (class_1799, class_2960) -> Boolean): List<Entry> =
            class_7923.field_41178.method_10235().mapNotNull { id ->
                val st = class_1799(class_7923.field_41178.method_10223(id))
                if (st.method_7960() || !pick(st, id)) null
                else Entry(id.toString(), st, st.method_7964().string)
            }

        val heldTag = class_6862.method_40092(
            class_7924.field_41197,
            class_2960.method_60655("cobblemon", "held/is_held_item"),
        )
        /**
         * An exception while checking the tag gives an empty list, which then falls through to the
         * namespace fallback below.
         */
        val tagged = try {
            buildEntries { st, _ -> st.method_31573(heldTag) }
        } catch (e: Exception) {
            emptyList()
        }
        // Tag may be unpopulated client-side — fall back to the cobblemon namespace.
        val vanillaChoice =
            if (tagged.isEmpty()) buildEntries { _, id -> id.method_12836() == "cobblemon" } else tagged
        /**
         * Sorted by lowercased display name; the lazy block runs only once, so the list never
         * changes while this screen exists.
         */
        vanillaChoice.sortedBy { it.name.lowercase() }
    }

    /** Items currently on this event (straight from the detail the server last sent). */
    private fun chosen(): Set<String> =
        (EvClientState.detail.takeIf { it?.id == eventId }?.team
            ?.getAsJsonArray("heldItems")?.map { it.asString }?.toSet()) ?: emptySet()

    /**
     * A blank or all-space query returns the full list; otherwise an entry matches on its
     * lowercased name, or on the id path with underscores turned into spaces, so "choice band"
     * matches "cobblemon:choice_band".
     */
    private fun rows(): List<Entry> {
        val q = search.text.trim().lowercase()
        return if (q.isEmpty()) all
        else all.filter {
            it.name.lowercase().contains(q) ||
                it.id.substringAfter(':').replace('_', ' ').contains(q)
        }
    }

    override fun panelWidth() = 320
    /**
     * Ten rows plus room for the search box is 22 + 10 × 20 = 222, shrunk to whatever height is
     * available.
     */
    override fun contentHeight() = (22 + 10 * rowH).coerceAtMost(availableContentH())

    override fun method_25426() {
        super.method_25426()
        search.focused = true
    }

    override fun fieldsClicked(mouseX: Double, mouseY: Double) =
        search.mouseClicked(mouseX, mouseY)

    override fun keysHandled(keyCode: Int) = search.keyPressed(keyCode)

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (search.focused && search.charTyped(chr)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun drawBody(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val w = contentW - 8
        var y = contentTop + 4
        search.setBounds(contentLeft, y, w, 14); search.render(ctx); y += 20
        // A new query snaps the scroll back to the top, so the filtered list is never left
        // scrolled past its end.
        if (search.text != lastQuery) { lastQuery = search.text; scroll = 0; smooth.jump(0) }

        val listTop = y
        val listBottom = contentBottom - 2
        // The view is at least one row tall, even if the content area is very small.
        val viewH = (listBottom - listTop).coerceAtLeast(rowH)
        val list = rows()
        val have = chosen()
        val contentH = list.size * rowH
        // Maximum scroll is content height minus view height; for example, 30 rows with a
        // 200-pixel view gives 600 − 200 = 400, and a list that fits gives 0.
        scroll = smooth.tick((contentH - viewH).coerceAtLeast(0))
        EvUi.drawWell(ctx, contentLeft - 1, listTop - 1, w + 2, viewH + 2)

        if (list.isEmpty()) {
            GameUi.centerText(
                ctx, field_22793,
                if (all.isEmpty()) "ไม่พบไอเทมของ Cobblemon" else "ไม่พบไอเทมชื่อนี้",
                contentLeft, listTop, w, viewH, 0x8A8A92,
            )
        }

        ctx.method_44379(contentLeft, listTop, contentLeft + w, listBottom)
        clipped(listTop, listBottom) {
            var ry = listTop - scroll
            for (e in list) {
                // Only rows that overlap the visible band are drawn and given click areas.
                if (ry + rowH >= listTop && ry <= listBottom) {
                    val on = e.id in have
                    // The hover range is cut to the list bounds, so a partly hidden row can't
                    // highlight from outside the list.
                    val hot = mouseX in contentLeft until contentLeft + w &&
                            mouseY in maxOf(ry, listTop) until minOf(ry + rowH, listBottom)
                    if (on || hot) {
                        ctx.method_25294(contentLeft, ry, contentLeft + w, ry + rowH - 1, 0xFF27272C.toInt())
                        ctx.method_25294(
                            contentLeft, ry, contentLeft + 2, ry + rowH - 1,
                            if (on) 0xFF4CBF5A.toInt() else 0xFFF2C94C.toInt(),
                        )
                    }
                    ctx.method_51427(e.stack, contentLeft + 5, ry + (rowH - 16) / 2)
                    val nc = if (on) 0x7FD68A else if (hot) 0xFFFFFF else 0xC8C8CC
                    ctx.method_51433(
                        field_22793, EvUi.trimW(e.name, w - 50),
                        contentLeft + 26, EvUi.centerY(ry, rowH - 1), nc, false,
                    )
                    if (on) {
                        val m = "✔ อยู่ในลิสต์"
                        ctx.method_51433(
                            field_22793, m, contentLeft + w - 8 - field_22793.method_1727(m),
                            EvUi.centerY(ry, rowH - 1), 0x7FD68A, false,
                        )
                    }
                    // The op follows the on state from this frame's drawing; the detail request
                    // after it is what refreshes chosen().
                    rowHit(contentLeft, ry, w, rowH - 1, listTop, listBottom) {
                        val op = if (on) "del" else "add"
                        EvClientState.send("tb_items", JsonObject().apply {
                            addProperty("id", eventId); addProperty("op", op); addProperty("value", e.id)
                        }.toString())
                        EvClientState.simple("event", "id" to eventId)
                        status = if (on) "§eเอา ${e.name} ออกแล้ว" else "§aเพิ่ม ${e.name} แล้ว"
                    }
                }
                ry += rowH
            }
        }
        ctx.method_44380()
        // Dragging the scrollbar goes through smooth, so the next tick picks up the new offset.
        scrollbar(ctx, contentLeft + w + 3, listTop, viewH, contentH, viewH, scroll) { smooth.drag(it) }
    }

    override fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val n = chosen().size
        ctx.method_51433(
            field_22793,
            "§7ในลิสต์ §f$n §7ชิ้น §8· คลิกซ้ำเพื่อเอาออก",
            contentLeft, EvUi.centerY(footerY, 18), 0xFFFFFF, false,
        )
        // Done only goes back; changes were already sent one click at a time.
        button(ctx, contentRight - 80, footerY, 80, 18, mouseX, mouseY, 0xEE3478D8.toInt(), "Done") { back() }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, hAmount: Double, vAmount: Double): Boolean {
        // The wheel amount is scaled by 20/16, so one notch (1.0) moves the smooth scroll by 1.25.
        smooth.wheel(vAmount * rowH / 16.0)
        return true
    }
}
