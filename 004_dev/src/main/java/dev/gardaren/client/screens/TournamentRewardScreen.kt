/*
 * Lets an admin edit the reward lists of the tournament being edited, one JSON array per placement
 * key under "rewards" in TournamentClientState.editing. Each render pass clears and refills hits
 * with clickable rectangles and their actions, and the mouse handler only acts on what the last
 * frame registered. Add buttons either open a picker screen whose callback appends an entry, or
 * append a currency entry directly. Row buttons remove entries. Nothing reaches the server until
 * Save sends the whole editing object as "adminSave".
 */
package dev.gardaren.client.screens

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import dev.braralin.client.ClientCobblemonBridge
import dev.braralin.client.screens.admin.RankAddPokemonScreen
import dev.gardaren.client.GardaRenClient
import dev.gardaren.client.TField
import dev.gardaren.client.TUi
import dev.gardaren.client.TournamentClientState
import dev.gardaren.client.TournamentSounds
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

@Environment(EnvType.CLIENT)
class TournamentRewardScreen : class_437(class_2561.method_43470("Rewards")) {

    /**
     * A click counts when it lies in [x, x+w) by [y, y+h).
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    private val pw = 420
    private val ph = 250
    /**
     * The panel is a fixed 420 by 250 and is centred on every use, e.g. a screen 854 wide gives px
     * = (854 - 420) / 2 = 217.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    /**
     * Clicks are tested in insertion order, so the first registered rectangle under the cursor
     * wins.
     */
    private val hits = ArrayList<Hit>()

    /**
     * Each key names the array under rewards that its tab edits.
     */
    private val places = listOf("first" to "1st", "second" to "2nd", "third" to "3rd", "top8" to "4th-8th", "participation" to "Played")
    private val placeHint = mapOf(
        "first" to "แชมป์ · แต่ละคนได้ชั้นเดียว ไม่ทับกัน",
        "second" to "รองแชมป์ (ที่ 2)",
        "third" to "ที่ 3 (ผู้ชนะแมตช์ชิงที่ 3)",
        "top8" to "อันดับ 4-8 (ที่ 4 = ผู้แพ้ชิงที่ 3, ที่ 5-8 = ผู้แพ้รอบ 8 คน)",
        "participation" to "เฉพาะคนที่ลงแข่งจริง · สมัครแล้วไม่มา = ไม่ได้อะไรเลย",
    )
    /**
     * Add and remove actions read this at click time, so they target whichever tab is selected
     * then.
     */
    private var sel = "first"
    /**
     * Always used modulo the currency count, e.g. curIdx 3 with two currencies picks index 1.
     */
    private var curIdx = 0

    private lateinit var amount: TField

    /**
     * Creates editing and its rewards member on first use, so callers mutate the shared object
     * directly.
     */
    private fun rewards(): JsonObject {
        val e = TournamentClientState.editing ?: JsonObject().also { TournamentClientState.editing = it }
        return e.getAsJsonObject("rewards") ?: JsonObject().also { e.add("rewards", it) }
    }

    /**
     * Viewing a tab adds an empty array for its key, which is then included in a later save.
     */
    private fun listFor(k: String): JsonArray {
        val r = rewards()
        return r.getAsJsonArray(k) ?: JsonArray().also { r.add(k, it) }
    }

    /**
     * Missing admin data or a missing array gives an empty list, which turns the currency button
     * into a no-op.
     */
    private fun currencies(): List<String> {
        val root = TournamentClientState.adminJson ?: return emptyList()
        val arr = root.getAsJsonArray("currencies") ?: return emptyList()
        return arr.map { it.asString }
    }

    /**
     * The field position is fixed here from the panel origin at init time.
     */
    override fun method_25426() {
        amount = TField(px + pw - 118, py + ph - 44, 60, placeholder = "จำนวน")
        amount.text = "100"
    }

    override fun method_25421(): Boolean = false

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(g, mouseX, mouseY, partialTick)
        // Must run before anything registers, or rectangles from earlier frames would pile up and
        // fire stale actions.
        hits.clear()
        TUi.panel(g, px, py, pw, ph)
        TUi.c(g, field_22793, "§bตั้งรางวัล", px + pw / 2, py + 7, 0xFFFFFF)

        var tx = px + 10
        places.forEach { (k, label) ->
            val on = k == sel
            // Tabs are sized to their label plus 12 pixels and spaced 4 apart.
            val w = field_22793.method_1727(label) + 12
            TUi.gbtn(g, field_22793, tx, py + 26, w, 14, mouseX, mouseY, if (on) 0xFF2E7D3A.toInt() else 0xFF33335A.toInt(), (if (on) "§f" else "§7") + label)
            hits.add(Hit(tx, py + 26, w, 14) { sel = k })
            tx += w + 4
        }
        TUi.t(g, field_22793, "§7" + field_22793.method_27523(placeHint[sel] ?: "", pw - 24), px + 12, py + 44, 0xFFFFFF)

        val list = listFor(sel)
        var ry = py + 58
        if (list.size() == 0) TUi.t(g, field_22793, "§7ยังไม่มีรางวัล — กดปุ่มด้านล่างเพื่อเพิ่ม", px + 12, ry + 6, 0xFFFFFF)
        // Rows are 20 pixels tall and stop 52 above the panel bottom, so rows at py+58 through
        // py+178 fit 7 entries. Later entries stay in the JSON but are not shown.
        list.forEachIndexed { i, el ->
            if (ry + 20 > py + ph - 52) return@forEachIndexed
            val o = el.asJsonObject
            g.method_25294(px + 10, ry, px + pw - 10, ry + 18, if (mouseX in (px+10)..(px+pw-10) && mouseY in ry..ry+18) 0xFF27272C.toInt() else 0xFF1E1E22.toInt())
            drawRewardIcon(g, o, px + 12, ry + 1)
            // rx is the left edge of the 14-pixel remove button. The name is trimmed to the gap
            // between px+32 and 8 pixels before it.
            val rx = px + pw - 24
            TUi.t(g, field_22793, "§f" + field_22793.method_27523(rewardName(o), rx - 8 - (px + 32)), px + 32, ry + 5, 0xFFFFFF)
            val hov = mouseX in rx..rx + 14 && mouseY in ry+2..ry+16
            g.method_25294(rx, ry + 2, rx + 14, ry + 16, if (hov) 0xFFD24545.toInt() else 0xFFB03030.toInt())
            TUi.c(g, field_22793, "§fx", rx + 7, ry + 5, 0xFFFFFF)
            // i is the position at render time, and the click acts before the next frame rebuilds
            // the list.
            hits.add(Hit(rx, ry + 2, 14, 14) { removeRewardAt(i) })
            ry += 20
        }

        val by = py + ph - 44
        btn(g, mouseX, mouseY, px + 10, by, 78, 16, "§a+ Item", 0xFF208A38.toInt()) {
            // The callback appends an item entry with a count of at least 1 to the tab selected
            // when it runs.
            class_310.method_1551().method_1507(TournamentItemPickScreen(this) { itemId, snbt, count ->
                val arr = listFor(sel)
                arr.add(JsonObject().apply {
                    addProperty("type", "item")
                    addProperty("itemId", itemId); addProperty("stackNbt", snbt)
                    addProperty("amount", count.coerceAtLeast(1))
                })
            })
        }
        btn(g, mouseX, mouseY, px + 92, by, 78, 16, "§b+ Pokemon", 0xFF2A6AAA.toInt()) {
            // Pokemon entries always get amount 1. rewardName reads these keys back.
            class_310.method_1551().method_1507(RankAddPokemonScreen(this, true, { species, iv, shiny, unbreed, ha, alpha ->
                val arr = listFor(sel)
                arr.add(JsonObject().apply {
                    addProperty("type", "pokemon"); addProperty("isPokemon", true)
                    addProperty("pokemonSpecies", species); addProperty("minPerfectIv", iv)
                    addProperty("isShiny", shiny); addProperty("isUnbreed", unbreed)
                    addProperty("hiddenAbility", ha); addProperty("isAlpha", alpha); addProperty("amount", 1)
                })
            }))
        }
        val curs = currencies()
        // Only the part after the last colon is shown, e.g. shop:gems shows gems.
        val curLabel = if (curs.isEmpty()) "No currency" else curs[curIdx % curs.size].substringAfterLast(':')
        btn(g, mouseX, mouseY, px + 174, by, 96, 16, "§e+ $curLabel", 0xFF8A6A22.toInt()) {
            if (curs.isNotEmpty()) {
                val arr = listFor(sel)
                arr.add(JsonObject().apply {
                    addProperty("type", "currency")
                    addProperty("isCurrency", true)
                    addProperty("currencyId", curs[curIdx % curs.size])
                    // Read at click time. Text that is not a whole number is stored as 0.
                    addProperty("currencyAmount", amount.text.toLongOrNull() ?: 0L)
                })
            }
        }
        // Shown only with two or more currencies, and wraps back to the first.
        if (curs.size > 1) btn(g, mouseX, mouseY, px + 274, by, 14, 16, "§f»", 0xFF444466.toInt()) { curIdx = (curIdx + 1) % curs.size }

        btn(g, mouseX, mouseY, px + pw - 150, py + ph - 22, 70, 16, "§aSave", 0xFF208A38.toInt()) {
            // With no editing object an empty JSON object is sent. The confirmation is shown
            // without waiting for any reply.
            GardaRenClient.send("adminSave", (TournamentClientState.editing ?: JsonObject()).toString())
            class_310.method_1551().field_1724?.method_7353(class_2561.method_43470("§6[Tournament] §aบันทึกรางวัลแล้ว"), true)
        }
        btn(g, mouseX, mouseY, px + pw - 74, py + ph - 22, 62, 16, "§7Back", 0xFF444455.toInt()) {
            // Sends nothing. Unsaved edits remain only in TournamentClientState.editing.
            class_310.method_1551().method_1507(TournamentEditScreen())
        }

        // Drawn last so it sits above the button row.
        amount.render(g, field_22793)
    }

    /**
     * Rebuilds the array without index i and stores it under the same key. Indexes out of range
     * are ignored.
     */
    private fun removeRewardAt(i: Int) {
        val cur = listFor(sel)
        if (i !in 0 until cur.size()) return
        val kept = JsonArray()
        cur.forEachIndexed { j, el -> if (j != i) kept.add(el) }
        rewards().add(sel, kept)
    }

    /**
     * Entries without a type are drawn as items, currencies use a gold nugget, and an empty stack
     * draws nothing.
     */
    private fun drawRewardIcon(g: class_332, o: JsonObject, x: Int, y: Int) {
        val type = o.get("type")?.asString ?: "item"
        val stack = when (type) {
            "pokemon" -> ClientCobblemonBridge.pokemonItem(o.get("pokemonSpecies")?.asString ?: "")
            "currency" -> class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "gold_nugget")))
            else -> decode(o.get("stackNbt")?.asString ?: "")
        }
        if (!stack.method_7960()) g.method_51427(stack, x, y)
    }

    /**
     * An alpha marker also appears when alphaChance is above 0. Items use the decoded stack's
     * name, or else itemId, then the count (default 1), e.g. "Diamond x3".
     */
    private fun rewardName(o: JsonObject): String = when (o.get("type")?.asString) {
        "pokemon" -> (o.get("pokemonSpecies")?.asString ?: "?").replaceFirstChar { it.uppercase() }
            .let { n ->
                n +
                (if (o.get("isShiny")?.asBoolean == true) " §eShiny§f" else "") +
                (if (o.get("hiddenAbility")?.asBoolean == true) " §dHA§f" else "") +
                (if (o.get("isAlpha")?.asBoolean == true || (o.get("alphaChance")?.asInt ?: 0) > 0) " §dα§f" else "") + " §7IV${o.get("minPerfectIv")?.asInt ?: 0}"
            }
        "currency" -> "${o.get("currencyAmount")?.asLong ?: 0} ${o.get("currencyId")?.asString.orEmpty().substringAfterLast(':')}"
        else -> { val s = decode(o.get("stackNbt")?.asString ?: ""); (if (!s.method_7960()) s.method_7964().string else o.get("itemId")?.asString ?: "?") + " x${o.get("amount")?.asInt ?: 1}" }
    }

    /**
     * Blank text, no loaded world, or any parse exception all give the empty stack.
     */
    private fun decode(snbt: String): class_1799 {
        if (snbt.isBlank()) return class_1799.field_8037
        return try {
            val lvl = class_310.method_1551().field_1687 ?: return class_1799.field_8037
            class_1799.method_57360(lvl.method_30349(), class_2522.method_10718(snbt)).orElse(class_1799.field_8037)
        } catch (_: Exception) { class_1799.field_8037 }
    }

    /**
     * Drawing and registering in one call keeps the drawn area and the clickable area identical.
     */
    private fun btn(g: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int, label: String, base: Int, act: () -> Unit) {
        TUi.gbtn(g, field_22793, x, y, w, h, mx, my, base, label)
        hits.add(Hit(x, y, w, h, act))
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Any button-0 click resets focus, so clicking elsewhere unfocuses the field. A click
        // inside it never reaches the buttons.
        amount.focused = amount.inside(mouseX, mouseY)
        if (amount.focused) return true
        for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) { TournamentSounds.click(); h.action(); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean { if (amount.charTyped(chr)) return true; return super.method_25400(chr, modifiers) }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Checked before the field, so key code 256 leaves even while the field is focused.
        if (keyCode == 256) { method_25419(); return true }
        if (amount.keyPressed(keyCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    /**
     * Opens a new TournamentEditScreen rather than a stored parent, and saves nothing.
     */
    override fun method_25419() { class_310.method_1551().method_1507(TournamentEditScreen()) }
}
