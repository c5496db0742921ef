/*
 * Shows a modal grid of type buttons that toggle entries in a selected set, seeded from the
 * typeFilter array of parent.q and written back when the screen closes. Each render rebuilds a
 * list of click rectangles with actions, and a left click runs the first rectangle containing the
 * point. Clicks therefore only work after a frame has been drawn. When the quest type is FISHING,
 * only the client's fishable types can be toggled, or every type if that list is empty. Back, Done
 * and key code 256 all go through back(), which saves the selection and reopens the parent.
 */
package dev.ixnedor.client

import com.google.gson.JsonArray
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/** Modal type-picker for a quest's type filter. For FISHING quests only fishable types can be picked. */
@Environment(EnvType.CLIENT)
class WqTypeEditScreen(private val parent: WqQuestEditScreen) : class_437(class_2561.method_43470("Type Filter")) {

    private val types = listOf("normal","fire","water","electric","grass","ice","fighting","poison","ground",
        "flying","psychic","bug","rock","ghost","dragon","dark","steel","fairy")
    /**
     * Entries that are not strings or are not in types are dropped, and a missing array gives an
     * empty set. Disallowed but known types survive, so they can stay selected without being
     * toggleable.
     */
    private val selected = parent.q.getAsJsonArray("typeFilter")?.mapNotNull {
        runCatching { it.asString.lowercase() }.getOrNull()?.takeIf { s -> s in types }
    }?.toMutableSet() ?: mutableSetOf()

    private val fishingOnly = (parent.q.get("type")?.takeIf { it.isJsonPrimitive }?.asString ?: "") == "FISHING"
    /**
     * This is computed once at construction, so changes to the fishable list while the screen is
     * open are not picked up.
     */
    private val allowed = if (fishingOnly) ClientWqState.view.fishableTypes.map { it.lowercase() }.toSet().ifEmpty { types.toSet() } else types.toSet()

    private val pw = 360; private val ph = 210; private val cols = 3; private val bw = 106; private val bh = 18; private val gap = 6
    /**
     * These are getters so the panel stays centred after the window is resized.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()

    override fun method_25421(): Boolean = false
    private fun darker(c: Int, f: Float = 0.66f): Int { val a = c ushr 24 and 0xFF; return (a shl 24) or (((c ushr 16 and 0xFF)*f).toInt() shl 16) or (((c ushr 8 and 0xFF)*f).toInt() shl 8) or ((c and 0xFF)*f).toInt() }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Rectangles are cleared every frame so that clicks only hit the current layout.
        hits.clear(); method_25420(ctx, mouseX, mouseY, delta)
        val x = px; val y = py
        GameUi.panel(ctx, x, y, pw, ph)
        val tr = field_22793
        ctx.method_51433(tr, "‹ Back", x + 8, y + 7, 0x8A8A92, false); hits.add(Hit(x + 8, y + 4, 40, 12) { back() })
        GameUi.title(ctx, tr, "PICK TYPES", x + pw / 2, y + 5)
        GameUi.centerText(ctx, tr, "§8ว่าง = ทุกธาตุ · เลือกได้หลายอัน", x, y + ph - 40, pw, 9, 0xFFFFFF)
        val totalW = cols * bw + (cols - 1) * gap
        val sx = x + (pw - totalW) / 2; val sy = y + 28
        types.forEachIndexed { i, t ->
            val bx = sx + (i % cols) * (bw + gap); val by = sy + (i / cols) * (bh + gap)
            val isAllowed = t in allowed; val on = t in selected
            val hovered = isAllowed && mouseX in bx..(bx + bw) && mouseY in by..(by + bh)
            val fill = when { !isAllowed -> 0xFF1E1E22.toInt(); on -> 0xCC1EA64C.toInt(); else -> 0xAA22324E.toInt() }
            val label = t.replaceFirstChar { it.uppercase() }.let { if (!isAllowed) "§8$it" else if (on) "✔ $it" else it }
            GameUi.legacyButton(ctx, tr, bx, by, bw, bh, mouseX, mouseY, if (on) 0xFFE0A030.toInt() else fill, label)
            // add returns false when the type is already present, which turns the call into a
            // toggle.
            if (isAllowed) hits.add(Hit(bx, by, bw, bh) { if (!selected.add(t)) selected.remove(t) })
        }
        if (fishingOnly) ctx.method_25303(tr, "§8สีเทา = ไม่มีตัวไหนตกได้", x + 14, y + ph - 34, 0x777777)
        // For example, an empty set shows "All" and five types show "5 types".
        val summary = if (selected.isEmpty()) "All" else if (selected.size <= 4) selected.joinToString(", ") else "${selected.size} types"
        ctx.method_25303(tr, "§7Selected: §f$summary", x + 14, y + ph - 21, 0xFFFFFF)
        val bbx = x + pw - 110; val bby = y + ph - 26
        GameUi.button(ctx, tr, bbx, bby, 96, 16, "Done", GameUi.Style.PRIMARY, mouseX, mouseY); hits.add(Hit(bbx, bby, 96, 16) { back() })
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    /**
     * The whole set replaces the old array, so an empty selection stores an empty array.
     */
    private fun back() { val arr = JsonArray().apply { selected.forEach { add(it) } }; parent.q.add("typeFilter", arr); WqSounds.click(); class_310.method_1551().method_1507(parent) }
    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // The list is copied before the action runs because an action may switch screens. When
        // rectangles overlap, the one added first wins.
        if (button == 0) hits.toList().firstOrNull { mx >= it.x && mx <= it.x + it.w && my >= it.y && my <= it.y + it.h }?.let { WqSounds.click(); it.action(); return true }
        return super.method_25402(mx, my, button)
    }
    override fun method_25404(k: Int, s: Int, m: Int): Boolean { if (k == 256) { back(); return true }; return super.method_25404(k, s, m) }
}
