/*
 * Lets the player edit the server's quest config, shown as a scrolling list of key/value rows, and
 * sends the whole object back. The list has eight text fields that never move. They show the rows
 * from index `scroll` onward, and `rows` holds the text that is the source of truth. Typed text is
 * copied into `rows` before a scroll and before a save, so each move of the window starts with
 * commitFields and ends with refreshFields. Clicks go to the scrollbar first and then to the Back
 * and Save areas, which are rebuilt on every frame.
 */
package dev.ixnedor.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * Server config editor: one row a top-level value of the config JSON (text, number or
 * true/false), edited in a text field; other entries (objects, lists) go back unchanged.
 * Save sends the whole JSON as `config_save`.
 */
@Environment(EnvType.CLIENT)
class WqConfigScreen(private val parent: class_437, cfgJson: String) : class_437(class_2561.method_43470("Quest Config")) {

    /**
     * JSON that is bad or not an object becomes an empty object. The list then shows its empty
     * message, and Save would send "{}".
     */
    private val cfg: JsonObject = try {
        JsonParser.parseString(cfgJson).asJsonObject
    } catch (e: Exception) { JsonObject() }

    /** Keys with a plain value and their text as edited. */
    private val rows: MutableList<Pair<String, String>> =
        cfg.entrySet().filter { it.value.isJsonPrimitive }.map { it.key to it.value.asString }.toMutableList()

    private val pw = 360
    private val ph = 230
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    /**
     * Eight rows of 18 pixels make a list 144 pixels tall, from py+28 down to py+172.
     */
    private val rowH = 18
    private val maxVisible = 8
    private val listY get() = py + 28
    /**
     * This is the index of the row shown in field 0, and it follows bar.firstRow.
     */
    private var scroll = 0
    private val bar = GridScroller(1, maxVisible, 0)
    /**
     * These fields are reused for every scroll position; only their text and visibility change.
     */
    private val fields = ArrayList<class_342>()
    private var status = ""

    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()

    override fun method_25421() = false

    override fun method_25426() {
        super.method_25426()
        // Init runs again on a resize, so the old fields are dropped and new ones are built at the
        // new panel position.
        fields.clear()
        repeat(maxVisible) {
            // Field i sits at the right half of row i, for example field 3 at listY + 3×18 + 2 =
            // listY + 56.
            val f = class_342(field_22793, px + 170, listY + it * rowH + 2, 170, 14, class_2561.method_43470(""))
            f.method_1880(200)
            method_37063(f); fields += f
        }
        // The new fields are filled from `rows` at the current scroll.
        refreshFields()
    }

    /**
     * Field i shows row i + scroll. With 5 rows, fields 5–7 are switched off through field_22764
     * and emptied.
     */
    private fun refreshFields() {
        for (i in 0 until maxVisible) {
            val idx = i + scroll
            fields[i].field_22764 = idx < rows.size
            fields[i].method_1852(rows.getOrNull(idx)?.second ?: "")
        }
    }

    /**
     * This must run before `scroll` changes, while each field still shows the row it will be saved
     * into. It stops at the first index past the end.
     */
    private fun commitFields() {
        for (i in 0 until maxVisible) {
            val idx = i + scroll; if (idx >= rows.size) break
            rows[idx] = rows[idx].first to fields[i].method_1882()
        }
    }

    override fun method_25394(ctx: class_332, mx: Int, my: Int, delta: Float) {
        hits.clear()
        method_25420(ctx, mx, my, delta)
        val x = px; val y = py
        GameUi.panel(ctx, x, y, pw, ph)
        ctx.method_51433(field_22793, "‹ Back", x + 8, y + 7, 0x8A8A92, false)
        hits.add(Hit(x + 8, y + 4, 40, 12) { back() })
        GameUi.title(ctx, field_22793, "QUEST CONFIG", x + pw / 2, y + 5)

        // The bar is told the row count every frame, so it always knows how far the list can
        // scroll.
        bar.update(rows.size)
        // The fields stay in place; a scroll saves what was typed and refills them for the new rows.
        if (bar.firstRow != scroll) { commitFields(); scroll = bar.firstRow; refreshFields() }
        for (i in 0 until maxVisible) {
            val idx = i + scroll; if (idx >= rows.size) break
            val ry = listY + i * rowH
            // Stripes follow the absolute row index, so each row keeps its shade while the list
            // scrolls.
            ctx.method_25294(x + 10, ry, x + pw - 10, ry + rowH - 1, if (idx % 2 == 0) 0x33000000 else 0x22000000)
            ctx.method_25303(field_22793, "§7" + rows[idx].first, x + 16, ry + 5, 0xFFFFFF)
        }
        bar.render(ctx, x + pw - 8, listY, maxVisible * rowH, mx, my)
        if (rows.isEmpty()) ctx.method_25303(field_22793, "§8ไม่มีค่าตั้งจากเซิร์ฟ", x + 16, listY + 5, 0x777777)

        GameUi.legacyButton(ctx, field_22793, x + pw - 110, y + ph - 26, 96, 18, mx, my, 0xCC1EA64C.toInt(), "§fSave")
        hits.add(Hit(x + pw - 110, y + ph - 26, 96, 18) { save() })
        if (status.isNotBlank()) ctx.method_25303(field_22793, status, x + 14, y + ph - 21, 0xFFFFFF)
        // The base call comes last, after the labels, stripes and buttons have been drawn.
        super.method_25394(ctx, mx, my, delta)
    }

    /** Each value keeps its kind: a number or true/false that does not read as one stops the save. */
    private fun save() {
        // Text still in the fields is copied into `rows` first, so what is on screen is what gets
        // checked.
        commitFields()
        for ((k, text) in rows) {
            // Every row key came from a primitive entry of cfg, so this lookup always finds a
            // primitive.
            val old = cfg.get(k).asJsonPrimitive
            val t = text.trim()
            val v = when {
                // The check is strict: only "true" or "false" pass, so "True" or "yes" give null
                // and stop the save.
                old.isBoolean -> t.toBooleanStrictOrNull()?.let { JsonPrimitive(it) }
                // It tries a whole number first, then a decimal: "5" stays 5, "2.5" becomes 2.5,
                // and "abc" gives null.
                old.isNumber -> t.toLongOrNull()?.let { JsonPrimitive(it) } ?: t.toDoubleOrNull()?.let { JsonPrimitive(it) }
                else -> JsonPrimitive(text)
            }
            if (v == null) { status = "§cค่าไม่ถูกต้อง: $k"; return }
            cfg.add(k, v)
        }
        // cfg still holds every entry that is not a primitive, unchanged, so the whole config goes
        // out.
        WqNet.send("config_save", cfg.toString())
        // The status only says the config was sent; no reply from the server is awaited here.
        status = "§aส่งบันทึกแล้ว"
    }

    private fun back() { WqSounds.click(); class_310.method_1551().method_1507(parent) }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // The scrollbar takes the first look at left clicks, before the button areas.
        if (button == 0 && bar.clicked(mx, my)) return true
        // The loop goes over a copy, so an action that changes `hits` cannot disturb it.
        if (button == 0) for (h in hits.toList())
            if (mx >= h.x && mx <= h.x + h.w && my >= h.y && my <= h.y + h.h) { WqSounds.click(); h.action(); return true }
        return super.method_25402(mx, my, button)
    }

    /**
     * Wheel input is always consumed and passed to the bar as the vertical amount.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { bar.scrolled(v); return true }
    /**
     * Drag and release go to the bar first; the base screen handles them only when the bar does
     * not.
     */
    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean =
        bar.dragged(my) || super.method_25403(mx, my, button, dx, dy)
    override fun method_25406(mx: Double, my: Double, button: Int): Boolean = bar.released() || super.method_25406(mx, my, button)

    /** Escape (256) goes back to the quest screen without saving. */
    override fun method_25404(k: Int, s: Int, m: Int): Boolean { if (k == 256) { back(); return true }; return super.method_25404(k, s, m) }
}
