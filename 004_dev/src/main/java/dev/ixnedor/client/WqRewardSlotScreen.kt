/*
 * Edits one reward slot, a JsonObject taken from the parent screen, by changing its "items" array
 * in place and writing its money fields back when the screen is left. Each method_25394 pass
 * rebuilds the list of clickable zones, and method_25402 checks clicks against the zones from the
 * most recent pass. Row icons are resolved lazily and cached by row index. Every change to the
 * array (add, delete, picker) clears that cache, because deleting or adding shifts the indices.
 * The money fields are read only in back(), which Done, Back and keyCode 256 all call.
 */
package dev.ixnedor.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7225
import net.minecraft.class_7923

/**
 * Reward Slot Screen: scrollable item rows (each shows the stack icon + an
 * "✖" delete), "+ Add" by id+count or through the item picker, and the money
 * fields. Everything writes straight into the slot JsonObject.
 *
 * Money is stored as `amount` + an optional `currencyId`.
 */
@Environment(EnvType.CLIENT)
class WqRewardSlotScreen(
    private val parent: WqQuestEditScreen,
    slotKey: String,
    private val slotLabel: String,
) : class_437(class_2561.method_43470("Reward Slot")) {

    private val slot: JsonObject = parent.slotObj(slotKey)
    /**
     * If the slot has no "items" array, a new one is attached to the slot right away, so later
     * edits land in the parent's data.
     */
    private val items: JsonArray = slot.getAsJsonArray("items") ?: JsonArray().also { slot.add("items", it) }

    private val pw = 380
    private val ph = 250

    private val rowH = 18
    private val maxVisible = 5

    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    /**
     * The list starts 40px below the panel top and shows maxVisible rows of rowH, so its area is
     * 90px tall.
     */
    private val listY get() = py + 40

    private var idF: class_342? = null
    private var cntF: class_342? = null
    private var curF: class_342? = null
    private var amtF: class_342? = null

    /** Scrollbar for the item rows. */
    private val bar = GridScroller(1, maxVisible, rowH)
    private var status = ""

    /**
     * Called with a status message after the item picker returns; the picker was given the same
     * items array, so the cached row stacks are dropped and rebuilt.
     */
    fun onPicked(message: String) {
        stackCache.clear()
        status = message
    }

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        // Creates a text field, sets its max length, text and grey placeholder, and registers it
        // as a child in one step.
        fun field(fx: Int, fy: Int, w: Int, text: String, max: Int, holder: String): class_342 =
            class_342(field_22793, fx, fy, w, 14, class_2561.method_43470("")).apply {
                method_1880(max)
                method_1852(text)
                method_47404(class_2561.method_43470("§8$holder"))
                method_37063(this)
            }
        // When method_25426 runs again, each field starts from the text typed into the previous
        // field. Only on first creation does it fall back to the slot's stored values.
        val x = px; val y = py
        // Items add row.
        idF = field(x + 14, y + 148, 200, idF?.method_1882() ?: "", 120, "minecraft:diamond")
        cntF = field(x + 218, y + 148, 36, cntF?.method_1882() ?: "1", 4, "x")
        // Money row.
        curF = field(
            x + 60, y + 186, 160,
            curF?.method_1882() ?: (slot.get("currencyId")
                ?.takeIf { it.isJsonPrimitive }?.asString ?: ""),
            60, "currency id (ว่าง = ไม่มี)",
        )
        // A stored amount of 5.0 shows as "5" and 2.5 shows as "2.5"; zero, a negative or a
        // non-primitive value leaves the field empty.
        amtF = field(
            x + 224, y + 186, 70,
            amtF?.method_1882() ?: (slot.get("amount")
                ?.takeIf { it.isJsonPrimitive }?.asDouble
                ?.let { v -> if (v > 0) (if (v % 1.0 == 0.0) "${v.toLong()}" else "$v") else "" } ?: ""),
            10, "จำนวน",
        )
    }

    private fun darker(c: Int, f: Float = 0.66f): Int {
        val a = c ushr 24; val rr = (((c shr 16) and 0xFF) * f).toInt()
        val gg = (((c shr 8) and 0xFF) * f).toInt(); val b = ((c and 0xFF) * f).toInt()
        return (a shl 24) or (rr shl 16) or (gg shl 8) or b
    }

    private fun btn(g: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int, base: Int, label: String) =
        GameUi.legacyButton(g, field_22793, x, y, w, h, mx, my, base, label)

    @Environment(EnvType.CLIENT)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()

    /** Row index → resolved stack. */
    private val stackCache = HashMap<Int, class_1799>()

    /**
     * The string form of the resolved entry must match the input exactly, so an id that resolves
     * to some other entry gives null; any parse exception also gives null.
     */
    private fun stackFor(id: String): class_1799? = try {
        val rid = class_2960.method_12829(id)
        if (rid != null) {
            val i = class_7923.field_41178.method_10223(rid)
            if (class_7923.field_41178.method_10221(i).toString() == id)
                class_1799(i)
            else null
        } else null
    } catch (_: Exception) { null }

    /**
     * Row icon. When `itemSnbt` is present it is parsed into the full stack
     * with the live registries; otherwise (or if that fails) the stack is
     * looked up by `itemId`.
     */
    private fun rowStack(idx: Int, o: JsonObject): class_1799? {
        // The cache is keyed by row position, not item, so it is valid only until the array
        // changes.
        stackCache[idx]?.let { return it }
        val snbt = o.get("itemSnbt")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        if (snbt.isNotBlank()) {
            // SNBT parsing needs the registries of the loaded world; with none loaded, it goes
            // straight to the itemId lookup.
            val ra = class_310.method_1551().field_1687?.method_30349()
            if (ra != null) {
                try {
                    val stack = class_1799.method_57360(
                        ra as class_7225.class_7874,
                        class_2522.method_10718(snbt),
                    )
                    if (stack.isPresent && !stack.get().method_7960()) {
                        stackCache[idx] = stack.get()
                        return stack.get()
                    }
                } catch (_: Throwable) { /* fall through to the id lookup */ }
            }
        }
        // A row with no itemId looks up the empty string, which normally yields null, and the row
        // then falls back to text.
        return stackFor(o.get("itemId")?.asString ?: "")?.also { stackCache[idx] = it }
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Zones are rebuilt from scratch each frame, so a click can only hit what was drawn last.
        hits.clear()
        method_25420(g, mouseX, mouseY, delta)
        val x = px; val y = py
        GameUi.panel(g, x, y, pw, ph)

        g.method_51433(field_22793, "‹ Back", x + 8, y + 7, 0x8A8A92, false)
        hits.add(Hit(x + 8, y + 4, 40, 12) { back() })
        GameUi.title(g, field_22793, "REWARD ${slotLabel.uppercase()}", x + pw / 2, y + 5)

        // ── Items (scrollable) ──
        g.method_25303(field_22793, "§6Items §8(✖ ลบ)", x + 14, y + 28, 0xFFFFFF)
        bar.update(items.size())
        val visBottom = listY + maxVisible * rowH
        var hovered: class_1799? = null
        // Rows are clipped to the list area; hit zones of rows that are not
        // fully inside it are dropped after the loop.
        val hitsFrom = hits.size
        g.method_44379(x + 12, listY, x + pw - 12, visBottom)
        // The range is inclusive, so up to maxVisible + 1 rows are drawn: with subPx of 7, row 0
        // starts 7px above the list and row 5 ends 11px below it, and the scissor trims both.
        for (i in 0..maxVisible) {
            val idx = i + bar.firstRow
            if (idx >= items.size()) break
            val o = items.get(idx).asJsonObject
            // A missing or non-numeric count is shown as 1.
            val cnt = o.get("count")?.let { try { it.asInt } catch (_: Exception) { null } } ?: 1
            val ry = listY + i * rowH - bar.subPx
            val clipped = ry < listY || ry + rowH > visBottom
            // Forcing the x to -1 keeps a partly hidden row from highlighting or showing a
            // tooltip.
            val mxHit = if (clipped) -1 else mouseX
            val hov = mxHit in (x + 12)..(x + pw - 12) && mouseY in ry..(ry + rowH - 2)
            g.method_25294(x + 12, ry, x + pw - 12, ry + rowH - 2, if (hov) 0x55253040 else 0x33000000)
            val st = rowStack(idx, o)
            if (st != null) {
                g.method_51427(st, x + 14, ry)
                if (hov) hovered = st
                g.method_27535(field_22793, class_2561.method_43470("")
                    .method_10852(st.method_7964()).method_10852(class_2561.method_43470(" §7x$cnt")), x + 34, ry + 4, 0xFFFFFF)
            } else {
                g.method_25303(field_22793, "§f${o.get("itemId")?.asString ?: "?"} §7x$cnt", x + 34, ry + 4, 0xFFFFFF)
            }
            g.method_25303(field_22793, "§c✖", x + pw - 28, ry + 4, 0xFFFFFF)
            // The delete action captures idx when the row is drawn; removing shifts later rows up,
            // hence the cache clear.
            hits.add(Hit(x + pw - 32, ry, 18, rowH - 2) { items.remove(idx); stackCache.clear(); status = "§aลบแล้ว" })
        }
        g.method_44380()
        // Drop hit zones for rows that were half-clipped (scrolled out of mask).
        val kept = hits.filterIndexed { i, h -> i < hitsFrom || (h.y >= listY && h.y + rowH <= visBottom) }
        hits.clear(); hits.addAll(kept)
        bar.render(g, x + pw - 9, listY, maxVisible * rowH, mouseX, mouseY)
        if (items.size() == 0)
            g.method_25303(field_22793, "§8ยังไม่มีไอเทม — เพิ่มด้านล่าง", x + 16, listY + 4, 0x777777)
        if (items.size() > maxVisible)
            g.method_25303(field_22793, "§8(${items.size()} ชิ้น)", x + pw - 120, y + 28, 0x777777)

        // ── Add row ──
        val aY = y + 136
        g.method_25294(x + 12, aY, x + pw - 12, aY + 1, 0x33FFFFFF)
        g.method_25303(field_22793, "§7Add Item §8(id + จำนวน หรือเลือกจากกระเป๋า)", x + 14, aY + 2, 0xFFFFFF)
        // The Add and Pick buttons sit beside the id and count fields created at y + 148.
        btn(g, x + 258, aY + 12, 44, 14, mouseX, mouseY, 0xCC1EA64C.toInt(), "§f+ Add")
        hits.add(Hit(x + 258, aY + 12, 44, 14) { addItem() })
        btn(g, x + 306, aY + 12, 60, 14, mouseX, mouseY, 0xCC7A38C6.toInt(), "§fPick…")
        hits.add(Hit(x + 306, aY + 12, 60, 14) {
            // The picker gets this screen and the live items array, so anything it adds appears
            // here without a copy.
            class_310.method_1551().method_1507(WqItemPickerScreen(this, items))
        })

        // ── Money ──
        val mY = y + 176
        g.method_25303(field_22793, "§7Money", x + 14, mY + 13, 0xFFFFFF)
        g.method_25303(field_22793, "§8(Impactor เช่น impactor:dollars — ว่าง = ไม่ให้เงิน)",
            x + 14, mY + 29, 0x777777)

        // ── Footer ──
        btn(g, x + pw - 110, y + ph - 24, 96, 16, mouseX, mouseY, 0xEE3478D8.toInt(), "§fDone")
        hits.add(Hit(x + pw - 110, y + ph - 24, 96, 16) { back() })
        if (status.isNotBlank()) g.method_25303(field_22793, status, x + 14, y + ph - 20, 0xFFFFFF)

        super.method_25394(g, mouseX, mouseY, delta)
        // The tooltip is drawn after super so it sits above the text fields.
        hovered?.let { g.method_51446(field_22793, it, mouseX, mouseY) }
    }

    private fun addItem() {
        val id = idF?.method_1882()?.trim().orEmpty()
        if (id.isBlank()) { status = "§cใส่ไอดีไอเทมก่อน"; return }
        // The id is checked against the registry before it is stored, so unknown ids never enter
        // the array.
        if (stackFor(id) == null) { status = "§cไม่รู้จักไอเทม '$id'"; return }
        val o = JsonObject()
        o.addProperty("itemId", id)
        val c = cntF?.method_1882()?.trim()?.toIntOrNull() ?: 1
        // Count examples: "0" becomes 1, "99999" becomes 6400, and blank or "abc" becomes 1.
        o.addProperty("count", c.coerceIn(1, 6400))
        items.add(o)
        stackCache.clear()
        status = "§aเพิ่ม $id แล้ว"
    }

    private fun back() {
        // Money always overwrites; a blank or invalid amount is stored as 0.
        slot.addProperty("currencyId", curF?.method_1882()?.trim().orEmpty())
        // If method_25426 never ran, the fields are null, so currencyId is written as empty and
        // amount as 0.0.
        slot.addProperty("amount", amtF?.method_1882()?.trim()?.toDoubleOrNull() ?: 0.0)
        WqSounds.click()
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // The scrollbar gets the click first, so its track wins over any zone under it.
        if (button == 0 && bar.clicked(mx, my)) return true
        if (button == 0) {
            // Checks a copy of the zones and stops at the first match, so zones added earlier take
            // priority where they overlap.
            for (h in hits.toList()) {
                if (mx >= h.x && mx <= h.x + h.w && my >= h.y && my <= h.y + h.h) {
                    WqSounds.click(); h.action(); return true
                }
            }
        }
        return super.method_25402(mx, my, button)
    }

    override fun method_25401(mx: Double, my: Double, sx: Double, sy: Double): Boolean {
        // Scrolling is always consumed, wherever the pointer is.
        bar.scrolled(sy); return true
    }

    override fun method_25403(
        mx: Double, my: Double, button: Int, dx: Double, dy: Double,
    ): Boolean {
        // Drag and release go to the scrollbar first and reach the superclass only when it does
        // not claim them.
        if (bar.dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }

    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (bar.released()) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // keyCode 256 runs back(), so it saves the money fields exactly like Done.
        if (keyCode == 256) { back(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
}
