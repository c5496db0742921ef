/*
 * Edits a ComboConfigData parsed from the JSON handed to the constructor, and sends it back as
 * JSON in a ComboAdminPayload only when Save is pressed. Each frame rebuilds a list of typed rows
 * from the config, draws the visible ones inside a clipped, scrolling area and records a hit
 * rectangle with a string id for every control. The mouse handlers then walk those hits in draw
 * order and dispatch on the id prefix. Typed text goes into one shared buffer tied to the focused
 * field tag. commit() parses that buffer back into the config before most actions, so an edit
 * reaches cfg only once it is committed.
 */
package dev.obdanix.client

import com.google.gson.Gson
import dev.obdanix.ComboAdminPayload
import dev.obdanix.ComboConfigData
import dev.obdanix.ComboHudAnchors
import dev.obdanix.ComboTier
import dev.melrito.client.SmoothBar
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * The Catch Combo admin panel.
 *
 *   - size fixed (452 × 246); inner content scrolls via the mouse wheel, with
 *     the SmoothBar thumb drawn at the right edge of the content area
 *   - reuses the client `Ui` helper for buttons / panel / click sounds
 *
 * Layout is a vertical list of typed [Row]s. Each row's y-coordinate is
 * computed at draw time so heights can differ. Click handling uses the hit
 * areas registered while drawing, so coordinates stay consistent.
 */
@Environment(EnvType.CLIENT)
class AdminScreen(json: String) : class_437(class_2561.method_43470("Catch Combo Admin")) {
    private val gson = Gson()
    /**
     * Parsed once at construction and mutated in place by every handler below. Gson can return
     * null for blank input, hence the fallback. The three list fields are replaced with empty
     * lists when absent, so buildRows and the index-based edits can iterate them without null
     * checks. Any exception while parsing yields a fresh ComboConfigData().
     */
    private var cfg: ComboConfigData = try {
        (gson.fromJson(json, ComboConfigData::class.java) ?: ComboConfigData()).also {
            if (it.tiers == null) it.tiers = ArrayList()
            if (it.partyTiers == null) it.partyTiers = ArrayList()
            if (it.excludedSpecies == null) it.excludedSpecies = ArrayList()
        }
    } catch (e: Throwable) { ComboConfigData() }

    // ── layout ────────────────────────────────────────────────────────────
    private val panelW = 452
    /**
     * method_25426 derives the content box from these sizes: 452 - 2×10 - 3 - 2 = 427 px wide and
     * 246 - 26 - 30 = 190 px tall.
     */
    private val panelH = 246
    private val padX = 10
    private val headerH = 26
    private val footerH = 30
    private val scrollbarW = 3
    private var panelX = 0; private var panelY = 0

    /**
     * Content box in screen coordinates, recomputed by method_25426; drawRow, hovering and the
     * click handler all measure against it.
     */
    private var contentX = 0; private var contentY = 0
    private var contentW = 0; private var contentH = 0
    /**
     * Pixel offset taken from sbar.tick each frame; rows are laid out starting at contentY -
     * scroll.
     */
    private var scroll = 0
    private val sbar = SmoothBar(14f)

    /**
     * Footer message set by the handlers; an empty string hides it.
     */
    private var status = ""

    /**
     * Clickable rectangles registered while drawing and cleared at the start of each frame. Only
     * controls drawn in the latest frame can be clicked.
     */
    private val hits = ArrayList<Ui.Hit>(64)
    /**
     * Tag of the field being edited, such as timerSeconds, tier.2.shiny or speciesAdd; null when
     * nothing has focus. While set, that field shows buffer instead of the config value, and
     * commit() writes buffer back into the setting the tag names.
     */
    private var focused: String? = null
    private var buffer = StringBuilder()

    // ── row model ─────────────────────────────────────────────────────────
    /** A row in the scrollable content. Each variant carries its own state. */
    private sealed class Row(val h: Int) {
        class Header(val text: String) : Row(17)
        class Note(val text: String) : Row(15)
        class Num(val label: String, val id: String, val value: String, val suffix: String) : Row(20)
        class Toggle(val label: String, val id: String, val value: Boolean) : Row(20)
        class Choice(val label: String, val id: String, val value: String) : Row(20)
        class TierHead : Row(15)
        class TierRow(val index: Int, val tier: ComboTier, val party: Boolean) : Row(20)
        class SpeciesRow(val index: Int, val name: String) : Row(18)
        class SpeciesAdd : Row(22)
        class Action(val label: String, val id: String, val colour: Int) : Row(22)
        class Slider(val label: String, val id: String, val value: Int) : Row(20)
    }

    /** Build the row list from the current config; rebuilt every frame. */
    private fun buildRows(): List<Row> {
        // Because rows are rebuilt from cfg on every draw, any handler's change appears on the
        // next frame without extra refresh code. The id strings given here must match the keys
        // handled by toggle, commit and currentValueOf; an id none of them knows draws a control
        // that changes nothing.
        val r = ArrayList<Row>(48)

        // ── Self Combo ────────────────────────────────────────────────────
        r.add(Row.Header("§6Self Combo §7(ตอนเล่นคนเดียว)"))
        r.add(Row.Num("§7เวลาที่ combo อยู่ได้ถ้าไม่จับต่อ", "timerSeconds",
            num(cfg.timerSeconds.toDouble()), "sec"))
        r.add(Row.Note("§8ใส่ 0 = ไม่จำกัดเวลา combo อยู่จนกว่าจะจับผิดสาย"))
        // Shown inverted: the button reads ON when keepComboOnLogout is false, and
        // toggle("breakOnLogout") flips keepComboOnLogout, so display and storage stay consistent.
        r.add(Row.Toggle("§7combo แตกตอนออกเกม / หลุด", "breakOnLogout",
            !cfg.keepComboOnLogout))
        r.add(Row.Note("§8ปิด = เก็บ combo ไว้ให้ เวลาหยุดนับตอนออฟไลน์ และรอดตอนเซิร์ฟรีสตาร์ท"))

        // ── Self Tiers ────────────────────────────────────────────────────
        // Iterate by source index so each field key maps back to its tier.
        r.add(Row.Header("§6Self Tiers §7(ทุกค่าเป็น % ที่บวกเพิ่มจากเลขเดิมของเกม)"))
        r.add(Row.TierHead())
        cfg.tiers.forEachIndexed { i, t -> r.add(Row.TierRow(i, t, false)) }
        // An Action row's id becomes its hit id unchanged, which is how the click handler
        // recognises addTier and addPartyTier.
        r.add(Row.Action("+ Add Tier", "addTier", 0xEE3478D8.toInt()))

        r.add(Row.Header("§6Party"))
        r.add(Row.Toggle("§7เปิดระบบ Party Combo", "partyEnabled", cfg.partyEnabled))
        r.add(Row.Num("§7เวลาที่ combo ของปาร์ตี้อยู่ได้", "partyTimerSeconds",
            num(cfg.partyTimerSeconds.toDouble()), "sec"))
        r.add(Row.Note("§8ใส่ 0 = ไม่จำกัดเวลาเช่นกัน"))
        r.add(Row.Num("§7เวลาให้สมาชิกตอบรับ", "partyConsentSeconds",
            num(cfg.partyConsentSeconds.toDouble()), "sec"))
        r.add(Row.Num("§7ระยะรอบหัวหน้าปาร์ตี้ที่ยังได้บัฟ", "partyRadius",
            num(cfg.partyRadius), "block"))
        r.add(Row.Note("§8ออกนอกระยะ = บัฟดับ และจับได้ก็ไม่นับ combo ให้ปาร์ตี้"))
        r.add(Row.Toggle("§7ลด combo เมื่อมีคนเข้าร่วมทีหลัง", "partyLateJoinPenaltyEnabled",
            cfg.partyLateJoinPenaltyEnabled))
        r.add(Row.Num("§7ลดกี่ % ต่อคนที่เข้าทีหลัง", "partyLateJoinPenaltyPct",
            num(cfg.partyLateJoinPenaltyPct), "%"))
        r.add(Row.Note("§8ปัดขึ้น ไม่ต่ำกว่า 1 · เข้าหลายคน = ลดซ้อนกันทีละคน"))
        r.add(Row.Note("§8มีผลกับทุกคนที่เข้าหลังเริ่มแล้ว ไม่ว่าจะถูกชวนหรือเพิ่งเข้าตี้ · รอบแรกไม่ลด"))

        // Party tiers use the same layout as Self Tiers above.
        r.add(Row.Header("§6Party Tiers §7(คนละชุดกับ Self Tiers)"))
        r.add(Row.Note("§8ตั้งเลข combo และ % ได้อิสระ ไม่เกี่ยวกับตารางข้างบนเลย"))
        r.add(Row.TierHead())
        // party=true makes drawRow prefix field tags with ptier and emit delPartyTier hits, which
        // routes edits to cfg.partyTiers instead of cfg.tiers.
        cfg.partyTiers.forEachIndexed { i, t -> r.add(Row.TierRow(i, t, true)) }
        r.add(Row.Action("+ Add Tier", "addPartyTier", 0xEE3478D8.toInt()))

        // ── Spawn Weight ─────────────────────────────────────────────────────
        r.add(Row.Header("§6Spawn Weight"))
        r.add(Row.Num("§7ปรับแรงบัฟการเกิด (แก้สายที่กว้างมาก)", "familyBoostScalePct",
            num(cfg.familyBoostScalePct), "%"))

        // ── HUD ────────────────────────────────────────────────────────────
        r.add(Row.Header("§6HUD"))
        r.add(Row.Toggle("§7แสดงกล่อง combo บนหน้าจอ", "hudEnabled", cfg.hudEnabled))
        r.add(Row.Choice("§7ตำแหน่งกล่อง", "hudAnchor", cfg.hudAnchor))
        r.add(Row.Toggle("§7ซ่อนกล่องตอนอยู่ในแบทเทิล", "hudHideInBattle", cfg.hudHideInBattle))
        // Slider ids are applied in applySlider, which only handles hudOpacityPct.
        r.add(Row.Slider("§7ความทึบของกล่อง", "hudOpacityPct", cfg.hudOpacityPct))
        r.add(Row.Note("§8ยิ่งน้อยยิ่งใส · 0 = ไม่มีกล่อง เหลือแต่ตัวหนังสือกับแถบสี"))

        // ── Excluded ───────────────────────────────────────────────────────
        r.add(Row.Header("§6Excluded"))
        r.add(Row.Note("§8combo จะไม่มีผลกับตัวที่ติ๊กไว้เลย ทั้งเกิด จับ shiny และ HA"))
        r.add(Row.Toggle("§7Legendary", "excludeLegendary", cfg.excludeLegendary))
        r.add(Row.Toggle("§7Mythical", "excludeMythical", cfg.excludeMythical))
        r.add(Row.Toggle("§7Ultra Beast", "excludeUltraBeast", cfg.excludeUltraBeast))
        r.add(Row.Toggle("§7Paradox", "excludeParadox", cfg.excludeParadox))
        // One removable row per excluded species, followed by the input row that appends to the
        // list.
        cfg.excludedSpecies.forEachIndexed { i, sp -> r.add(Row.SpeciesRow(i, sp)) }
        r.add(Row.SpeciesAdd())

        return r
    }

    override fun method_25426() {
        // Centres the panel; with 854 × 480 in field_22789 × field_22790, panelX = (854 - 452) / 2
        // = 201 and panelY = (480 - 246) / 2 = 117.
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
        contentX = panelX + padX
        contentY = panelY + headerH
        // Leaves 5 px right of the content for the 3 px scrollbar and a 2 px gap: 452 - 20 - 5 =
        // 427.
        contentW = panelW - padX * 2 - scrollbarW - 2
        contentH = panelH - headerH - footerH
        Ui.open()
    }

    override fun method_25421(): Boolean = false

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        // Clearing here drops rectangles of rows that have since scrolled or been removed; drawing
        // below re-registers the live ones.
        hits.clear()

        Ui.panel(ctx, panelX, panelY, panelW, panelH)

        val tr = field_22793
        // ESC ‹ hint top-left.
        val esc = "§7‹ ESC"
        ctx.method_25303(tr, esc, panelX + padX, panelY + 8, 0xAAAAAA)
        // The ESC label is clickable as the close hit, which the click handler exempts from the
        // content-area check.
        hits.add(Ui.Hit(panelX + padX, panelY + 6, tr.method_1727(esc) + 2, tr.field_2000 + 3, "close"))
        val title = "§6Catch Combo — Admin"
        val tw = tr.method_1727(title)
        ctx.method_25303(tr, title, panelX + (panelW - tw) / 2, panelY + 8, 0xFFFFFF)

        // Total scrollable height, then draw only the rows that intersect
        // the content area.
        val rows = buildRows()
        // Total row height and the 190 px viewport height go to sbar.tick, whose result becomes
        // the scroll offset used below.
        val totalH = rows.sumOf { it.h }
        scroll = sbar.tick(totalH, contentH)
        // Clip the content area, including the scrollbar gutter.
        ctx.method_44379(contentX, contentY, contentX + contentW + scrollbarW + 2, contentY + contentH)
        var y = contentY - scroll
        for (row in rows) {
            // Draws every row that overlaps the viewport, including partly visible ones, and
            // relies on the scissor to cut the overflow. With scroll 30 the leading 17 px header
            // sits at contentY - 30 and is skipped, since -30 + 17 < 0.
            if (y + row.h >= contentY && y <= contentY + contentH) {
                drawRow(ctx, row, y, mouseX, mouseY)
            }
            y += row.h
        }
        // Ends the clip so the scrollbar's position call and the footer below draw without the
        // scissor.
        ctx.method_44380()
        sbar.render(ctx, contentX + contentW + 2, contentY, contentH, mouseX, mouseY)

        // ── Footer ───────────────────────────────────────────────────────
        val footY = panelY + panelH - footerH + 6
        if (status.isNotEmpty()) {
            // The status is trimmed to 452 - 140 = 312 px so it stops before the Save button.
            ctx.method_25303(tr, Ui.trimW(tr, status, panelW - 140), panelX + padX, footY + 5, 0xFFFFFF)
        }
        val saveW = 110; val saveH = 18
        val saveX = panelX + panelW - padX - saveW
        // Save uses its own hover test, because hovering() rejects anything below the content
        // area.
        val hovS = mouseX >= saveX && mouseX < saveX + saveW && mouseY >= footY && mouseY < footY + saveH
        Ui.button(ctx, tr, saveX, footY, saveW, saveH, "Save", 0xCC1EA64C.toInt(), hovS)
        hits.add(Ui.Hit(saveX, footY, saveW, saveH, "save"))
    }

    /** Draw one row at y, using its own layout constants. */
    private fun drawRow(ctx: class_332, row: Row, y: Int, mouseX: Int, mouseY: Int) {
        val tr = field_22793
        when (row) {
            is Row.Header -> {
                // A 1 px faint line along the bottom of the header row separates sections.
                ctx.method_25294(contentX, y + row.h - 2, contentX + contentW, y + row.h - 1, 0x33FFFFFF)
                ctx.method_25303(tr, Ui.trimW(tr, row.text, contentW), contentX, y + 3, 0xFFFFFF)
            }
            is Row.Note -> {
                ctx.method_25303(tr, Ui.trimW(tr, row.text, contentW - 2), contentX + 2, y + 3, 0x888888)
            }
            is Row.Num -> {
                // Suffix width plus 4 px of spacing is reserved only when a suffix exists. The 62
                // px field is right-aligned before it, and the label gets what remains minus 8 px.
                // A suffix measuring 15 px gives sufW 19 and a field at contentX + 427 - 62 - 19 =
                // contentX + 346.
                val sufW = if (row.suffix.isEmpty()) 0 else tr.method_1727(row.suffix) + 4
                val fieldW = 62
                val lblW = contentW - fieldW - sufW - 8
                ctx.method_25303(tr, Ui.trimW(tr, row.label, lblW), contentX + 2, y + 6, 0xFFFFFF)
                val fx = contentX + contentW - fieldW - sufW
                field(ctx, fx, y + 2, fieldW, 16, row.id, row.value)
                if (sufW > 0) ctx.method_25303(tr, "§8${row.suffix}", fx + fieldW + 4, y + 6, 0x888888)
            }
            is Row.Toggle -> {
                val onW = 46
                val onX = contentX + contentW - onW
                ctx.method_25303(tr, Ui.trimW(tr, row.label, contentW - onW - 8), contentX + 2, y + 6, 0xFFFFFF)
                val hov = hovering(mouseX, mouseY, onX, y + 2, onW, 16)
                Ui.button(ctx, tr, onX, y + 2, onW, 16, if (row.value) "ON" else "OFF", if (row.value) 0xCC1EA64C.toInt() else 0xAA22324E.toInt(), hov)
                // Hit ids carry the row id after a prefix that the click handler matches and
                // strips: toggle:, cycle:, slider:, field: or text:.
                hits.add(Ui.Hit(onX, y + 2, onW, 16, "toggle:${row.id}"))
            }
            is Row.Choice -> {
                val btnW = 96
                val btnX = contentX + contentW - btnW
                ctx.method_25303(tr, Ui.trimW(tr, row.label, contentW - btnW - 8), contentX + 2, y + 6, 0xFFFFFF)
                val hov = hovering(mouseX, mouseY, btnX, y + 2, btnW, 16)
                Ui.button(ctx, tr, btnX, y + 2, btnW, 16, row.value, 0xAA22324E.toInt(), hov)
                // The click handler recognises only cycle:hudAnchor, which advances cfg.hudAnchor
                // through ComboHudAnchors.next.
                hits.add(Ui.Hit(btnX, y + 2, btnW, 16, "cycle:${row.id}"))
            }
            is Row.Slider -> {
                // Drag the track to set an integer percentage. A swatch at the
                // right edge previews the HUD box's glass at the selected
                // opacity over a checkerboard of dark/light cells.
                val swatchW = SWATCH_W
                // Laid out right to left from the 427 px content width: swatch at contentX + 383,
                // read-out at contentX + 343, track at contentX + 217, leaving the label 209 px.
                val swX = contentX + contentW - swatchW
                val readW = SLIDER_NUM_W
                val readX = swX - 6 - readW
                val trackW = SLIDER_TRACK_W
                val trackX = readX - 6 - trackW
                ctx.method_25303(tr, Ui.trimW(tr, row.label, trackX - contentX - 8), contentX + 2, y + 6, 0xFFFFFF)
                // Track: dark rail + filled portion + thumb marking the
                // current value.
                val trackY = y + 7
                ctx.method_25294(trackX, trackY, trackX + trackW, trackY + 6, 0x66000000)
                ctx.method_25294(trackX, trackY, trackX + trackW, trackY + 1, 0xFF2C2C32.toInt())
                // Fill is proportional to the clamped value: 50 on the 120 px track fills 60 px.
                // The thumb is clamped to start at most 3 px before the right end, so at 100 it
                // stays inside the track.
                val filledW = trackW * row.value.coerceIn(0, 100) / 100
                if (filledW > 0) ctx.method_25296(trackX, trackY, trackX + filledW, trackY + 6, 0xEE3478D8.toInt(), Ui.darker(0xEE3478D8.toInt()))
                val thumbX = (trackX + filledW).coerceIn(trackX, trackX + trackW - 3)
                ctx.method_25294(thumbX, trackY - 2, thumbX + 3, trackY + 8, 0xFFFFFFFF.toInt())
                // Read-out
                val numStr = "${row.value}%"
                ctx.method_25303(tr, numStr, readX + readW - tr.method_1727(numStr), y + 6, 0xFFFFFF)
                // Tinted "glass" swatch showing live box opacity over a
                // checkerboard so transparency is obvious.
                var sx = swX
                var dark = false
                // Alternating 5 px cells; the last one is cut to fit, so 44 px gives eight full
                // cells and one of 4 px.
                while (sx < swX + swatchW) {
                    val cellEnd = minOf(sx + 5, swX + swatchW)
                    ctx.method_25294(sx, y + 2, cellEnd, y + 2 + 16, if (dark) 0xFF6E747C.toInt() else 0xFFB6BCC4.toInt())
                    sx = cellEnd; dark = !dark
                }
                // ComboHud.previewGlass paints over the checkerboard using the row's percentage.
                ComboHud.previewGlass(ctx, swX, y + 2, swatchW, 16, row.value)
                hits.add(Ui.Hit(trackX, y + 2, trackW, 16, "slider:${row.id}"))
                // Stash track geometry so the mouse handlers can map
                // x → percentage.
                sliderTrackX = trackX; sliderTrackW = trackW
            }
            is Row.TierHead -> {
                // Header labels positioned to line up with the five tier
                // cells underneath.
                val labels = listOf("Combo", "Shiny %", "Catch %", "Spawn %", "HA %")
                var cx = contentX + 2
                // Labels step by TIER_COL_W + TIER_GAP, the same stride TierRow uses for its
                // cells.
                for (lb in labels) { ctx.method_25303(tr, "§8$lb", cx, y + 3, 0x888888); cx += TIER_COL_W + TIER_GAP }
            }
            is Row.TierRow -> {
                val pre = if (row.party) "ptier" else "tier"
                var cx = contentX + 2
                // Field tags have the form <pre>.<index>.<column>, such as ptier.1.catch; tierAt
                // splits them back into list and index, and commit/currentValueOf pick the column
                // by suffix. After five cells cx is contentX + 2 + 5 × 62 = contentX + 312, where
                // the delete button goes.
                field(ctx, cx, y + 2, TIER_COL_W, 16, "${pre}.${row.index}.combo", num(row.tier.combo.toDouble())); cx += TIER_COL_W + TIER_GAP
                field(ctx, cx, y + 2, TIER_COL_W, 16, "${pre}.${row.index}.shiny", num(row.tier.shinyPct)); cx += TIER_COL_W + TIER_GAP
                field(ctx, cx, y + 2, TIER_COL_W, 16, "${pre}.${row.index}.catch", num(row.tier.catchPct)); cx += TIER_COL_W + TIER_GAP
                field(ctx, cx, y + 2, TIER_COL_W, 16, "${pre}.${row.index}.spawn", num(row.tier.spawnPct)); cx += TIER_COL_W + TIER_GAP
                field(ctx, cx, y + 2, TIER_COL_W, 16, "${pre}.${row.index}.ha", num(row.tier.haPct)); cx += TIER_COL_W + TIER_GAP
                val hov = hovering(mouseX, mouseY, cx, y + 2, 16, 16)
                Ui.button(ctx, tr, cx, y + 2, 16, 16, "§c✖", 0xCCC0303E.toInt(), hov)
                hits.add(Ui.Hit(cx, y + 2, 16, 16, if (row.party) "delPartyTier:${row.index}" else "delTier:${row.index}"))
            }
            is Row.SpeciesRow -> {
                // The name is trimmed to leave 30 px for the delete button at the right edge.
                ctx.method_25303(tr, Ui.trimW(tr, "§f${row.name}", contentW - 30), contentX + 6, y + 4, 0xFFFFFF)
                val bx = contentX + contentW - 16
                val hov = hovering(mouseX, mouseY, bx, y + 1, 16, 15)
                Ui.button(ctx, tr, bx, y + 1, 16, 15, "§c✖", 0xCCC0303E.toInt(), hov)
                hits.add(Ui.Hit(bx, y + 1, 16, 15, "delSpecies:${row.index}"))
            }
            is Row.SpeciesAdd -> {
                val addW = 52; val boxW = 140
                ctx.method_25303(tr, "§7เพิ่มชื่อ species", contentX + 2, y + 6, 0xFFFFFF)
                // The input box ends 4 px before the Add button: contentX + 427 - 140 - 52 - 4 =
                // contentX + 231.
                val fx = contentX + contentW - boxW - addW - 4
                // An empty value is passed, so the unfocused box is blank and the focused box
                // shows the buffer. numeric=false gives the hit a text: prefix.
                field(ctx, fx, y + 2, boxW, 16, "speciesAdd", "", numeric = false)
                val bx = contentX + contentW - addW
                val hov = hovering(mouseX, mouseY, bx, y + 2, addW, 16)
                Ui.button(ctx, tr, bx, y + 2, addW, 16, "Add", 0xEE3478D8.toInt(), hov)
                hits.add(Ui.Hit(bx, y + 2, addW, 16, "addSpecies"))
            }
            is Row.Action -> {
                val w = 96
                val hov = hovering(mouseX, mouseY, contentX + 2, y + 2, w, 18)
                Ui.button(ctx, tr, contentX + 2, y + 2, w, 18, row.label, row.colour, hov)
                hits.add(Ui.Hit(contentX + 2, y + 2, w, 18, row.id))
            }
        }
    }

    /** Draw a flat dark text field (outlined while focused) and register its hit. */
    private fun field(ctx: class_332, x: Int, y: Int, w: Int, h: Int, id: String, value: String, numeric: Boolean = true) {
        val tr = field_22793
        val active = focused == id
        // While focused, the buffer is shown instead of the config value, so uncommitted typing is
        // visible.
        val display = if (active) buffer.toString() else value
        ctx.method_25294(x, y, x + w, y + h, 0x66000000)
        ctx.method_25294(x, y, x + w, y + 1, 0xFF2C2C32.toInt())
        if (active) {
            // Four 1 px edges form the focus outline over the normal top border.
            ctx.method_25294(x, y, x + w, y + 1, 0xEE3478D8.toInt())
            ctx.method_25294(x, y + h - 1, x + w, y + h, 0xEE3478D8.toInt())
            ctx.method_25294(x, y, x + 1, y + h, 0xEE3478D8.toInt())
            ctx.method_25294(x + w - 1, y, x + w, y + h, 0xEE3478D8.toInt())
        }
        val text = Ui.trimW(tr, display, w - 8)
        ctx.method_25303(tr, text, x + 4, y + (h - tr.field_2000) / 2, 0xFFFFFF)
        if (active) {
            // The caret follows the trimmed text and is omitted when it would land within 2 px of
            // the right edge.
            val cx = x + 4 + tr.method_1727(text)
            if (cx < x + w - 2) ctx.method_25294(cx, y + 3, cx + 1, y + h - 3, 0xFFFFFFFF.toInt())
        }
        // Both prefixes lead to the same focus handling; the tag after ':' is what becomes
        // focused.
        hits.add(Ui.Hit(x, y, w, h, if (numeric) "field:$id" else "text:$id"))
    }

    /** Hover test for a row control; only counts inside the visible content area. */
    private fun hovering(mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int): Boolean =
        mx >= x && mx < x + w && my >= y && my < y + h && my >= contentY && my < contentY + contentH

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // Every wheel event is consumed and passed to sbar, wherever the pointer is.
        sbar.wheel(vertical); return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button drives the controls; other buttons go straight to super.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // The scrollbar gets the press before any row control.
        if (sbar.clicked(mouseX, mouseY)) return true
        // Hits are tested in registration order and the first match that passes the clip check
        // acts. A matching row control outside the viewport is skipped, so the press can fall
        // through to later hits or the end.
        for (hit in hits) {
            if (hit.contains(mouseX, mouseY)) {
                // Close and Save sit outside the scrolling area, so they are
                // exempt from the content clip.
                val anchored = hit.id == "close" || hit.id == "save"
                if (!anchored && (mouseY < contentY || mouseY >= contentY + contentH)) continue
                when {
                    // Close commits a pending edit into cfg but does not send it.
                    hit.id == "close" -> { commit(); method_25419(); return true }
                    // Commit first so a value still being typed is included in the JSON.
                    hit.id == "save" -> { commit(); save(); return true }
                    hit.id == "addTier" -> {
                        commit(); Ui.click()
                        // Default the new combo to the highest combo so far + 10.
                        val next = (cfg.tiers.maxOfOrNull { it.combo } ?: 0) + 10
                        cfg.tiers.add(ComboTier(next, 0.0, 0.0, 0.0, 0.0))
                        status = "§aเพิ่ม tier ของ Self แล้ว - อย่าลืมกด Save"
                        return true
                    }
                    hit.id == "addPartyTier" -> {
                        commit(); Ui.click()
                        val next = (cfg.partyTiers.maxOfOrNull { it.combo } ?: 0) + 10
                        cfg.partyTiers.add(ComboTier(next, 0.0, 0.0, 0.0, 0.0))
                        status = "§aเพิ่ม tier ของ Party แล้ว - อย่าลืมกด Save"
                        return true
                    }
                    hit.id == "addSpecies" -> { Ui.click(); addSpecies(); return true }
                    hit.id.startsWith("toggle:") -> { commit(); Ui.click(); toggle(hit.id.removePrefix("toggle:")); return true }
                    hit.id == "cycle:hudAnchor" -> { commit(); Ui.click(); cfg.hudAnchor = ComboHudAnchors.next(cfg.hudAnchor); return true }
                    // Focus is cleared after removal because field tags carry list indices. Once
                    // later tiers shift down, the old tag would point at a different tier.
                    hit.id.startsWith("delPartyTier:") -> { commit(); Ui.click(); val i = hit.id.removePrefix("delPartyTier:").toIntOrNull(); if (i != null && i in cfg.partyTiers.indices) cfg.partyTiers.removeAt(i); focused = null; status = "§7ลบ tier ของ Party แล้ว - อย่าลืมกด Save"; return true }
                    hit.id.startsWith("delTier:") -> { commit(); Ui.click(); val i = hit.id.removePrefix("delTier:").toIntOrNull(); if (i != null && i in cfg.tiers.indices) cfg.tiers.removeAt(i); focused = null; status = "§7ลบ tier ของ Self แล้ว - อย่าลืมกด Save"; return true }
                    hit.id.startsWith("delSpecies:") -> { commit(); Ui.click(); val i = hit.id.removePrefix("delSpecies:").toIntOrNull(); if (i != null && i in cfg.excludedSpecies.indices) cfg.excludedSpecies.removeAt(i); return true }
                    hit.id.startsWith("slider:") -> {
                        // Starting a drag commits and unfocuses any field, and applies the value
                        // at once so a plain click also sets it.
                        commit(); focused = null; Ui.click()
                        draggingSlider = hit.id.removePrefix("slider:")
                        applySlider(mouseX)
                        return true
                    }
                    hit.id.startsWith("field:") || hit.id.startsWith("text:") -> {
                        val tag = hit.id.substringAfter(':')
                        // Switching fields commits the old one first, then seeds buffer with the
                        // new field's current text. Clicking the field that already has focus
                        // keeps the typed buffer. The species box always starts empty.
                        if (focused != tag) { commit(); focused = tag; buffer = StringBuilder(if (tag == "speciesAdd") "" else currentValueOf(tag)); Ui.click() }
                        return true
                    }
                }
            }
        }
        // A press that reaches no control commits and drops focus before going to super.
        commit(); focused = null
        return super.method_25402(mouseX, mouseY, button)
    }

    /** While a slider is held, drags update its value; otherwise the scrollbar gets them. */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // While draggingSlider is set, left-button drags go to the slider ahead of the scrollbar.
        // The cursor may leave the track; applySlider clamps the result.
        if (draggingSlider != null && button == 0) { applySlider(mouseX); return true }
        if (sbar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    /** Release of a slider drag clears the dragging flag. */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Ending a slider drag sets a reminder status, since the new value lives only in cfg until
        // Save.
        if (draggingSlider != null && button == 0) { draggingSlider = null; status = "§7ปรับความทึบแล้ว - อย่าลืมกด Save"; return true }
        if (sbar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    /** Convert the cursor's x position into an integer 0..100 and write it
     *  back to the setting that owns the active drag. */
    private fun applySlider(mouseX: Double) {
        val id = draggingSlider ?: return
        if (sliderTrackW <= 0) return
        // With trackX 300, width 120 and mouseX 390, pct is 0.75 and the stored value 75. Left of
        // the track gives 0 and right of it gives 100.
        val pct = ((mouseX - sliderTrackX) / sliderTrackW).coerceIn(0.0, 1.0)
        val rounded = Math.round(pct * 100.0).toInt()
        // Only hudOpacityPct is written; any other dragging id leaves cfg unchanged.
        when (id) { "hudOpacityPct" -> cfg.hudOpacityPct = rounded }
    }

    /** Slider geometry stashed at draw time so the mouse handlers can map x → value. */
    private var sliderTrackX = 0
    private var sliderTrackW = 0
    private var draggingSlider: String? = null

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        val f = focused ?: return false
        val numeric = f != "speciesAdd"
        if (numeric) {
            // Numeric fields accept digits and at most one '.', so no minus sign can be typed;
            // other characters are dropped. Every character is consumed while a field has focus.
            if (chr.isDigit() || (chr == '.' && !buffer.contains('.'))) buffer.append(chr)
        } else {
            // The species box accepts letters, digits, '_' and '-'.
            if (chr.isLetterOrDigit() || chr == '_' || chr == '-') buffer.append(chr)
        }
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (focused != null) {
            when (keyCode) {
                // ESC with a field focused only commits and unfocuses; a second ESC reaches the
                // close below.
                GLFW.GLFW_KEY_ESCAPE -> { commit(); focused = null; return true }
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    // Enter in the species box adds the name; in any other field it commits and
                    // unfocuses.
                    if (focused == "speciesAdd") addSpecies() else { commit(); focused = null }
                    return true
                }
                GLFW.GLFW_KEY_BACKSPACE -> {
                    // Other keys, and ESC when nothing has focus, continue past this block.
                    if (buffer.isNotEmpty()) buffer.setLength(buffer.length - 1)
                    return true
                }
            }
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // ── Data helpers ───────────────────────────────────────────────────
    /** Reverse lookup `ptier.<i>.<combo|shiny|catch|spawn|ha>` or
     *  `tier.<i>.<…>` to the underlying [ComboTier] row, or null. */
    private fun tierAt(tag: String): ComboTier? {
        // "tier.3.ha" splits into [tier, 3, ha], giving index 3 in cfg.tiers. Any first part other
        // than ptier selects cfg.tiers, and an out-of-range or non-numeric index yields null.
        val parts = tag.split('.')
        if (parts.size < 3) return null
        val idx = parts[1].toIntOrNull() ?: return null
        val list = if (parts[0] == "ptier") cfg.partyTiers else cfg.tiers
        return list.getOrNull(idx)
    }

    /**
     * Formats the stored value with num so the edit buffer starts from the text the row displays.
     * Unknown tags, missing tiers and the species box yield an empty string.
     */
    private fun currentValueOf(tag: String): String = when (tag) {
        "timerSeconds" -> num(cfg.timerSeconds.toDouble())
        "partyTimerSeconds" -> num(cfg.partyTimerSeconds.toDouble())
        "partyConsentSeconds" -> num(cfg.partyConsentSeconds.toDouble())
        "partyRadius" -> num(cfg.partyRadius)
        "partyLateJoinPenaltyPct" -> num(cfg.partyLateJoinPenaltyPct)
        "familyBoostScalePct" -> num(cfg.familyBoostScalePct)
        else -> when {
            tag.startsWith("tier.") || tag.startsWith("ptier.") -> {
                val t = tierAt(tag) ?: return ""
                when {
                    tag.endsWith(".combo") -> num(t.combo.toDouble())
                    tag.endsWith(".shiny") -> num(t.shinyPct)
                    tag.endsWith(".catch") -> num(t.catchPct)
                    tag.endsWith(".spawn") -> num(t.spawnPct)
                    tag.endsWith(".ha") -> num(t.haPct)
                    else -> ""
                }
            }
            else -> ""
        }
    }

    private fun commit() {
        // Parses the buffer as a Double; empty or unparsable text such as "." leaves cfg
        // untouched. Integer settings truncate toward zero, so 2.9 stores 2, and within this
        // method only the late-join percentage is clamped to 0..100. Focus and buffer are left for
        // the caller to change.
        val tag = focused ?: return
        // Species text is only applied by addSpecies.
        if (tag == "speciesAdd") return
        val v = buffer.toString().toDoubleOrNull() ?: return
        when (tag) {
            "timerSeconds" -> cfg.timerSeconds = v.toInt()
            "partyTimerSeconds" -> cfg.partyTimerSeconds = v.toInt()
            "partyConsentSeconds" -> cfg.partyConsentSeconds = v.toInt()
            "partyRadius" -> cfg.partyRadius = v
            "partyLateJoinPenaltyPct" -> cfg.partyLateJoinPenaltyPct = v.coerceIn(0.0, 100.0)
            "familyBoostScalePct" -> cfg.familyBoostScalePct = v
            else -> when {
                tag.startsWith("tier.") || tag.startsWith("ptier.") -> {
                    val t = tierAt(tag) ?: return
                    when {
                        tag.endsWith(".combo") -> t.combo = v.toInt()
                        tag.endsWith(".shiny") -> t.shinyPct = v
                        tag.endsWith(".catch") -> t.catchPct = v
                        tag.endsWith(".spawn") -> t.spawnPct = v
                        tag.endsWith(".ha") -> t.haPct = v
                    }
                }
            }
        }
    }

    private fun addSpecies() {
        val n = buffer.toString().trim().lowercase()
        // Names are trimmed and lowercased before the duplicate check, so " Eevee " and "eevee"
        // count as the same entry. Requiring focused == speciesAdd means the Add button changes
        // nothing unless the box had focus.
        if (focused == "speciesAdd" && n.isNotEmpty() && !cfg.excludedSpecies.contains(n)) {
            cfg.excludedSpecies.add(n)
            status = "§aเพิ่ม $n ในรายการยกเว้นแล้ว - อย่าลืมกด Save"
        }
        // Focus and buffer are reset whether or not a name was added.
        focused = null; buffer = StringBuilder()
    }

    private fun toggle(key: String) {
        // Each key flips one boolean; a key not listed leaves cfg unchanged.
        when (key) {
            "hudEnabled" -> cfg.hudEnabled = !cfg.hudEnabled
            "excludeUltraBeast" -> cfg.excludeUltraBeast = !cfg.excludeUltraBeast
            "excludeParadox" -> cfg.excludeParadox = !cfg.excludeParadox
            "excludeMythical" -> cfg.excludeMythical = !cfg.excludeMythical
            "excludeLegendary" -> cfg.excludeLegendary = !cfg.excludeLegendary
            "breakOnLogout" -> cfg.keepComboOnLogout = !cfg.keepComboOnLogout
            "partyEnabled" -> cfg.partyEnabled = !cfg.partyEnabled
            "partyLateJoinPenaltyEnabled" -> cfg.partyLateJoinPenaltyEnabled = !cfg.partyLateJoinPenaltyEnabled
            "hudHideInBattle" -> cfg.hudHideInBattle = !cfg.hudHideInBattle
        }
    }

    private fun save() {
        // Callers commit before this. Clearing focus makes the next frame show config values
        // instead of the buffer.
        focused = null
        try {
            val json = gson.toJson(cfg)
            // The whole config is serialised and sent. The success status is set as soon as send
            // returns without throwing, not on any reply.
            ClientPlayNetworking.send(ComboAdminPayload(true, json))
            status = "§aส่งค่าไปเซิร์ฟเวอร์แล้ว"
        } catch (e: Throwable) {
            status = "§cส่งไม่สำเร็จ: ${e.message}"
        }
        Ui.click()
    }

    /**
     * Whole values print without a decimal part: 30.0 gives "30", while 2.5 gives "2.5".
     * Infinities keep Double's own text.
     */
    private fun num(d: Double): String = if (d == Math.floor(d) && !d.isInfinite()) d.toLong().toString() else d.toString()

    override fun method_25419() {
        // Ui.close pairs with the Ui.open in method_25426 before the client's screen is set to
        // null.
        Ui.close()
        class_310.method_1551().method_1507(null)
    }

    /**
     * TIER_COL_W + TIER_GAP = 62 px is the step shared by TierHead labels and TierRow cells, so
     * changing either moves both. The slider widths set the right-to-left layout in drawRow.
     */
    private companion object {
        // Tier table column geometry.
        const val TIER_COL_W = 58
        const val TIER_GAP = 4
        // Slider row geometry: track, % read-out and opacity swatch.
        const val SLIDER_TRACK_W = 120
        const val SLIDER_NUM_W = 34
        const val SWATCH_W = 44
        const val SWATCH_H = 16
    }
}
