/*
 * Edits one quest held as a mutable JSON object `q`, parsed once from the preset string. Each init
 * rebuilds the input boxes, seeding each one from the old box's text when there is one and
 * otherwise from `q`. Each render redraws the panel and rebuilds `hits`, the list of click
 * rectangles and their actions, and the mouse handler runs the first rectangle that contains the
 * click. Buff and reward-slot edits go straight into `q`. The box text reaches `q` only through
 * `collect()`, which runs before any sub-screen opens (each sub-screen receives this editor) and
 * before Save sends `q.toString()`.
 */
package dev.ixnedor.client

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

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
 * Client-side quest editor. Loads a preset JSON into [q], lets the player edit
 * small fields inline, opens sub-screens for species, types, donate points,
 * reward slots and bosses, and sends the JSON to the server on Save.
 */
@Environment(EnvType.CLIENT)
class WqQuestEditScreen(private val parent: class_437, presetJson: String) :
    class_437(class_2561.method_43470("Quest Editor")) {

    /**
     * A blank preset, a parse failure or a root that is not an object all give an empty object, so
     * there is always a JsonObject to write into.
     */
    internal val q: JsonObject = try {
        if (presetJson.isBlank()) JsonObject() else JsonParser.parseString(presetJson).asJsonObject
    } catch (e: Exception) { JsonObject() }

    /**
     * The panel is a fixed 440×300; `px` and `py` are recomputed on every read, so the panel stays
     * centred after a resize. For example, `field_22789` = 640 gives `px` = (640 - 440) / 2 = 100.
     */
    private val pw = 440
    private val ph = 300
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2

    /**
     * These are nullable and kept across init calls: each re-init reads the old box's text first,
     * so typed but uncollected edits survive a rebuild.
     */
    private var nameF: class_342? = null
    private var descF: class_342? = null
    private var targetF: class_342? = null
    private var titleF: class_342? = null
    private var colorsF: class_342? = null
    private var pctAF: class_342? = null
    private var pctBF: class_342? = null
    private var buffValF: class_342? = null
    private var buffHrsF: class_342? = null
    private var buffArgF: class_342? = null
    /**
     * Read from `q` once at construction; the type chip cycles it, and only `collect()` writes it
     * back.
     */
    private var qtype = jstr("type", "CATCH")
    /**
     * This and the `buffValF`/`buffHrsF`/`buffArgF` boxes describe the pending buff in the add
     * row; nothing is stored until "+" is clicked.
     */
    private var buffType = "WORKER_SPEED"
    /**
     * Scroll state for the buff list; its `firstRow` and `subPx` decide which buff rows render and
     * how far they are shifted.
     */
    private val buffBar = GridScroller(1, 2, 16)
    private var status = ""
    /**
     * Rebuilt on every frame; the click handler tests the entries in insertion order, and the
     * first match wins.
     */
    private val hits = ArrayList<Hit>()

    /**
     * The list order is the cycle order of the add-buff type chip.
     */
    private val buffTypes = listOf(
        "WORKER_SPEED", "VANILLA_EXP", "POKEMON_EXP", "SHINY_RATE", "BOSS_FINALE", "SHOP_DISCOUNT", "LEGENDARY_RATE"
    )
    /**
     * Each pair is the slot's key in `q` and its button label; the first five go on the top row.
     */
    private val slots = listOf(
        "r1" to "R1", "r2" to "R2", "r3" to "R3", "r4" to "R4", "r5" to "R5",
        "r6to10" to "R6-10", "tierA" to "Tier A", "tierB" to "Tier B", "tierC" to "Tier C"
    )

    /**
     * The click test includes both edges, so a 40-wide hit covers x through x+40.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)

    override fun method_25421() = false

    /**
     * Gives `d` when the key is missing or is not a primitive; numbers come back as text, so a
     * stored target of 1000 yields "1000".
     */
    private fun jstr(k: String, d: String = "") = q.get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: d

    /**
     * Creates and attaches an empty "buffs" array on first use, so even rendering an empty list
     * adds that key to `q`.
     */
    private fun buffs(): JsonArray { val arr = q.getAsJsonArray("buffs") ?: JsonArray().also { q.add("buffs", it) }; return arr }

    /**
     * Unlike the read in render, which leaves a missing slot absent, this adds an empty object
     * under `k` and returns it.
     */
    internal fun slotObj(k: String): JsonObject = q.getAsJsonObject(k) ?: JsonObject().also { q.add(k, it) }

    override fun method_25426() {
        super.method_25426()
        // An id is assigned only when missing, so repeated saves from this screen keep the same
        // id.
        if (jstr("id").isBlank()) q.addProperty("id", "quest_${System.currentTimeMillis()}")
        val x = px; val y0 = py + 24
        // Row 1 — basics
        nameF = createField(x + 46, y0, 164, nameF?.method_1882() ?: jstr("name"), 60, "ชื่อเควส")
        targetF = createField(x + 348, y0, 70, targetF?.method_1882() ?: jstr("target", "1000"), 10, "เป้า")
        // Row 1b — description
        descF = createField(x + 70, y0 + 22, 348, descF?.method_1882() ?: jstr("desc"), 120, "คำอธิบายเควส")
        // Row 2 — title, color, pct A, pct B
        titleF = createField(x + 46, y0 + 66, 150, titleF?.method_1882() ?: jstr("titleText"), 40, "ฉายาแชมป์")
        // Stored colours are joined with commas for editing; when the array is absent, three
        // default hex colours are shown.
        colorsF = createField(x + 226, y0 + 66, 100, colorsF?.method_1882() ?: q.getAsJsonArray("titleColors")?.joinToString(",") { it.asString } ?: "#FF5555,#FFD700,#55FFFF", 30, "#hex,#hex,#hex")
        pctAF = createField(x + 350, y0 + 66, 24, pctAF?.method_1882() ?: jstr("pctA", "20"), 3, "A")
        pctBF = createField(x + 398, y0 + 66, 24, pctBF?.method_1882() ?: jstr("pctB", "10"), 3, "B")
        // Row 3 — advanced add fields for buffs (mult, hours, boss arg)
        buffValF = createField(x + 136, y0 + 134, 40, buffValF?.method_1882() ?: "1.5", 6, "x")
        // Defaults for the add-buff row: multiplier 1.5, 24 hours and an empty boss id.
        buffHrsF = createField(x + 180, y0 + 134, 40, buffHrsF?.method_1882() ?: "24", 6, "hrs")
        buffArgF = createField(x + 248, y0 + 134, 120, buffArgF?.method_1882() ?: "", 60, "boss id")
        // Request the boss list so boss names can be shown (only when a boss-finale buff is present).
        if (buffs().any { it.asJsonObject.get("type")?.takeIf { t -> t.isJsonPrimitive }?.asString == "BOSS_FINALE" }) {
            // Sent on every initialisation that finds a stored BOSS_FINALE buff, so returning from
            // a sub-screen asks again.
            dev.ixnedor.client.WqNet.send("bosslist", "")
        }
    }

    /** Sets the boss id field of the add-buff row. */
    internal fun setBuffArg(id: String) { buffArgF?.method_1852(id) }

    private fun darker(c: Int, f: Float = 0.66f): Int {
        val a = (c ushr 24) and 0xFF; val r = (((c ushr 16) and 0xFF) * f).toInt()
        val g = (((c ushr 8) and 0xFF) * f).toInt(); val b = ((c and 0xFF) * f).toInt()
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    private fun panel(c: class_332, x: Int, y: Int, w: Int, h: Int) = GameUi.panel(c, x, y, w, h)

    private fun btn(c: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int, base: Int, label: String) =
        GameUi.legacyButton(c, field_22793, x, y, w, h, mx, my, base, label)

    /**
     * Drops trailing characters until the width fits; the result is empty when even one character
     * is too wide.
     */
    private fun trimW(s: String, maxW: Int): String {
        var t = s; while (t.isNotEmpty() && field_22793.method_1727(t) > maxW) t = t.dropLast(1); return t
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Clearing `hits` first keeps each frame's click targets matched to what is drawn.
        hits.clear(); method_25420(ctx, mouseX, mouseY, delta)
        val x = px; val y = py; val y0 = y + 24
        panel(ctx, x, y, pw, ph)
        ctx.method_51433(field_22793, "‹ Back", x + 8, y + 7, 0x8A8A92, false)
        hits.add(Hit(x + 8, y + 4, 40, 12) { back() })
        GameUi.title(ctx, field_22793, "QUEST EDITOR", x + pw / 2, y + 5)

        // Row 1 — type chip + target; species/type pickers (or donate list)
        ctx.method_25303(field_22793, "§7Name", x + 14, y0 + 3, 0xFFFFFF)
        // The type chip only shows `qtype`; its hit below cycles the value.
        btn(ctx, x + 220, y0, 90, 14, mouseX, mouseY, 0xEE3478D8.toInt(), "§f$qtype")
        hits.add(Hit(x + 220, y0, 90, 14) {
            // Cycles CATCH → DEFEAT → DONATE → FISHING → CATCH. An unknown preset type gives index
            // -1, which is coerced to 0, so the next click yields DEFEAT.
            val ss = listOf("CATCH", "DEFEAT", "DONATE", "FISHING"); qtype = ss[(ss.indexOf(qtype).coerceAtLeast(0) + 1) % ss.size]
        })
        ctx.method_25303(field_22793, "§7Goal", x + 318, y0 + 3, 0xFFFFFF)
        // Row 1b — description
        ctx.method_25303(field_22793, "§7Desc", x + 14, y0 + 25, 0xFFFFFF)

        // Species / type filters (every type except DONATE)
        val filterLabel = if (qtype == "DONATE") "§7Donate" else "§7Species"
        ctx.method_25303(field_22793, filterLabel, x + 14, y0 + 47, 0xFFFFFF)
        if (qtype != "DONATE") {
            // Species and Type filters are mutually exclusive: setting one locks the other.
            val nSp = q.getAsJsonArray("speciesFilter")?.size() ?: 0
            val nTy = q.getAsJsonArray("typeFilter")?.size() ?: 0
            // For example, a typeFilter with 2 entries gives `nTy` = 2, so the species button is
            // greyed and gets no hit. If both filters are non-empty, both buttons are locked.
            val spLocked = nTy > 0; val tyLocked = nSp > 0
            btn(ctx, x + 90, y0 + 44, 132, 14, mouseX, mouseY,
                if (spLocked) 0x66222430 else 0xAA1E6FB0.toInt(),
                if (spLocked) "§8Species… (Locked)" else "§fSpecies… §7(${if (nSp == 0) "All" else "$nSp"})")
            // `collect()` runs first so the sub-screen sees the current box text already in `q`.
            if (!spLocked) hits.add(Hit(x + 90, y0 + 44, 132, 14) { collect(); class_310.method_1551().method_1507(WqSpeciesEditScreen(this)) })
            ctx.method_25303(field_22793, "§7Type", x + 234, y0 + 47, 0xFFFFFF)
            btn(ctx, x + 264, y0 + 44, 132, 14, mouseX, mouseY,
                if (tyLocked) 0x66222430 else 0xAA1E6FB0.toInt(),
                if (tyLocked) "§8Type… (Locked)" else "§fType… §7(${if (nTy == 0) "All" else "$nTy"})")
            if (!tyLocked) hits.add(Hit(x + 264, y0 + 44, 132, 14) { collect(); class_310.method_1551().method_1507(WqTypeEditScreen(this)) })
        }

        // Donate points editor (only for DONATE quests)
        if (qtype == "DONATE") {
            // Counts the entries of the donatePoints object; a missing object shows 0.
            val n = q.getAsJsonObject("donatePoints")?.size() ?: 0
            btn(ctx, x + 90, y0 + 44, 150, 14, mouseX, mouseY, 0xCC7A38C6.toInt(), "§fEdit List… §7($n)")
            hits.add(Hit(x + 90, y0 + 44, 150, 14) { collect(); class_310.method_1551().method_1507(WqDonateEditScreen(this)) })
            // hint: [1] [2] in name/description show the icon of that entry
            ctx.method_25303(field_22793, "§8ใส่ [1] [2] ในชื่อ/คำอธิบาย = ไอคอนชิ้นนั้น", x + 248, y0 + 47, 0x777777)
        }

        // Row 2 — title + color + A/B pct
        ctx.method_25303(field_22793, "§7Title", x + 14, y0 + 69, 0xFFFFFF)
        ctx.method_25303(field_22793, "§7Color", x + 196, y0 + 69, 0xFFFFFF)
        ctx.method_25303(field_22793, "§7A%", x + 332, y0 + 69, 0xFFFFFF)
        ctx.method_25303(field_22793, "§7B%", x + 380, y0 + 69, 0xFFFFFF)
        // preview of title with gradient
        previewTitle(ctx, x + 14, y0 + 81)

        // Buffs — scrollable mini-list. Only 2 rows show at once so the Rewards section
        // below stays visible; mouse-wheel / scrollbar reveals the rest.
        ctx.method_25303(field_22793, "§6Buffs §8(ได้เมื่อเควสสำเร็จ · ✖ ลบ)", x + 14, y0 + 92, 0xFFFFFF)
        val arr = buffs()
        // The scroller is told the current count on every frame, because buffs can be added or
        // removed between frames.
        buffBar.update(arr.size())
        val bTop = y0 + 102; val bBottom = y0 + 134
        // Marks where the buff-row hits begin, so the filter below touches only those.
        val bFrom = hits.size
        ctx.method_44379(x + 14, bTop, x + pw - 14, bBottom)
        // Up to three rows are drawn although only two fit in the 32 px viewport, so a partly
        // scrolled row still shows. With `subPx` 6, the rows sit at bTop-6, bTop+10 and bTop+26.
        for (i in 0 until 3) {
            val idx = i + buffBar.firstRow; if (idx >= arr.size()) break
            val o = arr.get(idx).asJsonObject
            val ry = bTop + i * 16 - buffBar.subPx
            ctx.method_25294(x + 14, ry, x + pw - 20, ry + 14, 0xFF27272C.toInt())
            // Each missing field falls back: type "?", value 1.0, hours 24.0, empty arg.
            val t = o.get("type")?.asString ?: "?"
            val v = o.get("value")?.asDouble ?: 1.0
            val h = o.get("hours")?.asDouble ?: 24.0
            val a = o.get("arg")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
            // BOSS_FINALE: resolve the id to its boss name so the editor is readable;
            // the raw id is shown while the boss list has not loaded yet.
            val bName = if (t == "BOSS_FINALE" && a.isNotBlank()) WqBossList.nameOf(a) else null
            // Checked in order: a blank arg shows a warning, a known name is shown, a raw id is
            // shown while the list is unloaded, and otherwise a not-found warning appears.
            val bossDesc = if (t == "BOSS_FINALE") {
                " §d→ " + when {
                    a.isBlank() -> "§c(ยังไม่ได้เลือกบอส)"
                    bName != null -> "§f$bName"
                    !WqBossList.loaded -> "§7$a"
                    else -> "§c(ไม่พบบอส id นี้)"
                }
            } else ""
            // The line is trimmed to pw - 56 = 384 px so it stops before the ✖ mark.
            ctx.method_25303(field_22793, trimW("§f$t §7x$v · ${h}h${bossDesc}", pw - 56), x + 18, ry + 3, 0xFFFFFF)
            ctx.method_25303(field_22793, "§c✖", x + pw - 32, ry + 3, 0xFFFFFF)
            // The action removes index `idx` from the live array in `q`. The click loop returns
            // after one action, so the index shift cannot misfire within that click.
            hits.add(Hit(x + pw - 36, ry, 16, 14) { arr.remove(idx) })
        }
        ctx.method_44380()
        // keep the inner ✖ from being clickable when its row is scrolled past the viewport
        val bKept = hits.filterIndexed { k, h -> !(k >= bFrom && (h.y < bTop || h.y + h.h > bBottom)) }
        hits.clear(); hits.addAll(bKept)
        buffBar.render(ctx, x + pw - 18, bTop, bBottom - bTop, mouseX, mouseY)
        if (arr.size() == 0) ctx.method_25303(field_22793, "§8ยังไม่มีบัฟ", x + 18, y0 + 105, 0x777777)
        if (arr.size() > 2) ctx.method_25303(field_22793, "§8(${arr.size()} บัฟ)", x + pw - 100, y0 + 92, 0x777777)
        // add-buff row
        btn(ctx, x + 14, y0 + 134, 118, 14, mouseX, mouseY, 0xAA22324E.toInt(), "§b$buffType")
        hits.add(Hit(x + 14, y0 + 134, 118, 14) {
            // `buffType` only ever takes values from `buffTypes`, so `indexOf` never returns -1
            // here.
            buffType = buffTypes[(buffTypes.indexOf(buffType) + 1) % buffTypes.size]
        })
        // BOSS_FINALE picks the boss from a picker screen. Active only for that type.
        val bossPick = buffType == "BOSS_FINALE"
        btn(ctx, x + 372, y0 + 134, 54, 14, mouseX, mouseY,
            if (bossPick) 0xCC7A38C6.toInt() else 0xFF1E1E22.toInt(),
            if (bossPick) "§fBoss…" else "§8Boss…")
        if (bossPick) hits.add(Hit(x + 372, y0 + 134, 54, 14) {
            // The picker receives the current boss-id text from the add row.
            class_310.method_1551().method_1507(WqBossPickScreen(this, buffArgF?.method_1882()?.trim() ?: ""))
        })
        btn(ctx, x + 224, y0 + 134, 20, 14, mouseX, mouseY, 0xCC1EA64C.toInt(), "§f+")
        hits.add(Hit(x + 224, y0 + 134, 20, 14) {
            val o = JsonObject().apply {
                // Unparsable value text falls back to 1.5, and unparsable hours to 24.0.
                addProperty("type", buffType); addProperty("value", buffValF?.method_1882()?.trim()?.toDoubleOrNull() ?: 1.5)
                addProperty("hours", buffHrsF?.method_1882()?.trim()?.toDoubleOrNull() ?: 24.0)
                // The arg is stored for every buff type, not only BOSS_FINALE.
                addProperty("arg", buffArgF?.method_1882()?.trim() ?: "")
            }
            buffs().add(o); status = "§aเพิ่มบัฟแล้ว"
        })

        // Rewards section — slot buttons in 2 rows: 5 rank slots, then 4 wider slots.
        ctx.method_25303(field_22793, "§6Rewards §8(คลิกช่องเพื่อแก้ · A/B ใช้กับ Tier)", x + 14, y0 + 156, 0xFFFFFF)
        // For example, i = 6 ("tierA") goes to row 1, column 1, with width 98, so bx = x + 14 +
        // 102 and byy = y0 + 186.
        slots.forEachIndexed { i, p ->
            val row = if (i < 5) 0 else 1; val col = if (i < 5) i else i - 5
            val bw = if (row == 0) 78 else 98
            val bx = x + 14 + col * (bw + 4); val byy = y0 + 168 + row * 18
            // A read-only lookup: drawing a slot never creates it. The $ mark shows when the slot
            // has a non-blank currencyId.
            val so = q.getAsJsonObject(p.first)
            val n = so?.getAsJsonArray("items")?.size() ?: 0
            val cur = so?.get("currencyId")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
            val mark = if (cur.isNotBlank()) "§6$" else ""
            btn(ctx, bx, byy, bw, 14, mouseX, mouseY, 0xAA1E6FB0.toInt(), "§f${p.second} §7($n)$mark")
            hits.add(Hit(bx, byy, bw, 14) { collect(); class_310.method_1551().method_1507(WqRewardSlotScreen(this, p.first, p.second)) })
        }

        // Save
        btn(ctx, x + pw - 124, y + ph - 26, 110, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "§fSave")
        // Save is checked with the other hits; no separate handler exists.
        hits.add(Hit(x + pw - 124, y + ph - 26, 110, 18) { save() })
        if (status.isNotBlank()) ctx.method_25303(field_22793, status, x + 14, y + ph - 21, 0xFFFFFF)
        // Called last, so the boxes registered in `createField` draw over the panel.
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    // ─── Title preview with gradient ──────────────────────────────────────────

    private fun previewTitle(ctx: class_332, x: Int, y: Int) {
        // Returns early when the title box is not yet built or its text is blank.
        val txt = (titleF?.method_1882() ?: return).trim()
        if (txt.isBlank()) return
        val lbl = "§7Preview: "; ctx.method_25303(field_22793, lbl, x, y, 0xFFFFFF)
        var cx = x + field_22793.method_1727(lbl)
        // Each comma part has "#" removed and is parsed as hex; invalid parts are skipped, and if
        // none are valid, three defaults are used.
        val cols = (colorsF?.method_1882() ?: "").split(",").mapNotNull { runCatching { it.trim().removePrefix("#").toInt(16) }.getOrNull() }
            .ifEmpty { listOf(0xFF5555, 0xFFD700, 0x55FFFF) }
        val n = txt.length
        txt.forEachIndexed { i, ch ->
            val t = if (n <= 1) 0f else i.toFloat() / (n - 1); val seg = t * (cols.size - 1)
            val ia = seg.toInt().coerceIn(0, cols.size - 1); val ib = (ia + 1).coerceAtMost(cols.size - 1); val f = seg - ia
            fun lerp(sh: Int): Int { val a = (cols[ia] shr sh) and 0xFF; val b = (cols[ib] shr sh) and 0xFF; return (a + (b - a) * f).toInt() }
            // Alpha is forced to 0xFF whatever the parsed colours hold.
            val c = (0xFF shl 24) or (lerp(16) shl 16) or (lerp(8) shl 8) or lerp(0)
            val s = ch.toString(); ctx.method_25303(field_22793, s, cx, y, c); cx += field_22793.method_1727(s)
        }
    }

    // ─── Collect + Save ───────────────────────────────────────────────────────

    private fun collect() {
        q.addProperty("name", nameF?.method_1882()?.trim() ?: "")
        q.addProperty("desc", descF?.method_1882()?.trim() ?: "")
        q.addProperty("type", qtype)
        // Unparsable text falls back: a target of "abc" becomes 1000, and the percentages become
        // 20 and 10.
        q.addProperty("target", targetF?.method_1882()?.trim()?.toLongOrNull() ?: 1000L)
        q.addProperty("pctA", pctAF?.method_1882()?.trim()?.toIntOrNull() ?: 20)
        q.addProperty("pctB", pctBF?.method_1882()?.trim()?.toIntOrNull() ?: 10)
        q.addProperty("titleText", titleF?.method_1882()?.trim() ?: "")
        val cols = JsonArray()
        (colorsF?.method_1882() ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }.take(3).forEach { cols.add(it) }
        if (cols.size() > 0) q.add("titleColors", cols)
    }

    private fun save() {
        collect()
        // The name check runs after `collect()`, so `q` is already updated even when the save is
        // refused.
        if ((nameF?.method_1882() ?: "").isBlank()) { status = "§cต้องตั้งชื่อเควสก่อน"; return }
        dev.ixnedor.client.WqSounds.click()
        // Sends the whole object, including changes made in the sub-screens.
        dev.ixnedor.client.WqNet.send("quest_save", q.toString())
        status = "§aส่งบันทึกแล้ว — แก้ต่อแล้วกด Save ได้อีก"
    }

    internal fun back() { dev.ixnedor.client.WqSounds.click(); class_310.method_1551().method_1507(parent) }

    override fun method_25402(mx: Double, my: Double, button: Int): Boolean {
        // A left click goes to the buff scrollbar before any hit rectangle.
        if (button == 0 && buffBar.clicked(mx, my)) return true
        // The first rectangle containing the point plays the click sound, runs its action and
        // consumes the click.
        if (button == 0) for (h in hits.toList()) if (mx >= h.x && mx <= h.x + h.w && my >= h.y && my <= h.y + h.h) { dev.ixnedor.client.WqSounds.click(); h.action(); return true }
        return super.method_25402(mx, my, button)
    }
    /**
     * Every wheel movement scrolls the buff list, wherever the pointer is.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { buffBar.scrolled(v); return true }
    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean { if (buffBar.dragged(my)) return true; return super.method_25403(mx, my, button, dx, dy) }
    override fun method_25406(mx: Double, my: Double, button: Int): Boolean { if (buffBar.released()) return true; return super.method_25406(mx, my, button) }
    /**
     * 256 is the GLFW Escape key code; it goes through `back()`, so the sound plays and the parent
     * screen returns.
     */
    override fun method_25404(k: Int, sc: Int, m: Int): Boolean { if (k == 256) { back(); return true }; return super.method_25404(k, sc, m) }

    private fun createField(fx: Int, fy: Int, w: Int, text: String, max: Int, holder: String): class_342 {
        val box = class_342(field_22793, fx, fy, w, 14, class_2561.method_43470(""))
        box.method_1880(max)
        box.method_1852(text)
        box.method_47404(class_2561.method_43470("§8$holder"))
        // Registering the box with the screen gives it input and lets the super render call draw
        // it.
        method_37063(box)
        return box
    }
}
